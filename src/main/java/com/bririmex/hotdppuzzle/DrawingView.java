/*
 * Runs a sliding-tile picture puzzle on a SurfaceView. A render thread loops every `tempo` ms.
 * Each pass calls Tick to advance the current step (loading, main menu, start animation, game,
 * gallery) and Draw to paint that step into a fixed 480x725 offscreen bitmap, which is then scaled
 * onto the surface. Touches are converted into the same 480x725 space and routed by step to
 * down/move/up handlers, which hit-test buttons laid out by initPositions or pick board cells. The
 * board is TILED_Image, a grid of tile numbers in which rows*cols marks the empty cell. Progress
 * goes through SharedPreferences in saveDatas and loadDatas. setActivity must run before the first
 * surfaceChanged, because ChangeStep rebuilds the activity's options menu.
 */
package com.bririmex.hotdppuzzle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

/**
 * Runnable supplies the render loop, and SurfaceHolder.Callback starts the loop when the surface
 * changes and ends it when the surface is destroyed.
 */
public class DrawingView  extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
	/**
	 * Written to preferences by saveDatas; loadDatas overwrites it with the stored value, or 0
	 * when none is stored.
	 */
	int Version = 1;
	// STEP DEFINITION
	private static final int STEP_LOADING = 0;
	/**
	 * Step values choose the branch in Tick, Draw, the touch dispatchers, onKeyDown and
	 * CreateOptionsMenu.
	 */
	private static final int STEP_MENU_MAIN = 1;
	private static final int STEP_GAME = 2;
	private static final int STEP_STARTGAMEANIM = 3;
	private static final int STEP_GALLERY = 5;

	// IMAGES DEFINITION
	private static final int IMG_fond_ingame = 0;
	/**
	 * Indexes into RefBitmaps and PoolBitmaps; each constant must equal the position of its
	 * drawable in RefBitmaps, or the wrong image is drawn.
	 */
	private static final int IMG_bandeauGallery = 1;

	private static final int IMG_menuplay = 2;
	private static final int IMG_menumoregames = 3;
	private static final int IMG_menugallery = 4;

	private static final int IMG_mask = 5;
	private static final int IMG_menuplayflat = 6;
	private static final int IMG_menumoregamesflat = 7;
	
	private static final int IMG_pause = 8;
	private static final int IMG_cadrepause = 9;
	private static final int IMG_menuPresume = 10;					//	BOUTON RESUME MENU
	private static final int IMG_menuPrestart = 11;					//	BOUTON RESTART MENU
	private static final int IMG_menuPmenu = 12;					//	BOUTON MENU PAUSE
	private static final int IMG_mini = 13;							//	IMG DECO MIN
	private static final int IMG_menuPresumeflat = 14;				//	BOUTON RESUME FLAT MENU
	private static final int IMG_menuPrestartflat = 15;				//	BOUTON RESTART FLAT MENU
	private static final int IMG_menuPmenuflat = 16;				//	BOUTON MENU FLAT PAUSE
	private static final int IMG_menugalleryflat = 17;				//	BOUTON GALLERY FLAT MENU
	private static final int IMG_fond_ingamelock = 18;				//	IMG LOCK GALLERY
	private static final int IMG_grid = 19;							//	IMG GRID MASK
	private static final int IMG_fondgame = 20;						//	FOND GAME

	// GAME DEFINITION
	private static final int MODE_EASY = 0;
	/**
	 * modePack holds one of these: MODE_EASY gives a 3x3 board and thegrid3 overlay, any other
	 * value gives 4x4 and thegrid4. The same number is the preselected row of the difficulty
	 * dialog.
	 */
	private static final int MODE_HARD = 1;


	// STATIC VALUES FOR PREFERENCES
	private static final String PrefName="com.hedonygames.hotdppuzzle" ;


	/**
	 * Returned by getDirectionEmpty to name the side of a cell where the empty cell lies; callers
	 * only compare the result against -1.
	 */
	private static int DIR_HAUT=1;
	private static int DIR_DROITE=2;
	private static int DIR_GAUCHE=3;
	private static int DIR_BAS=4;

	/**
	 * Milliseconds the render loop sleeps before each frame; entering STEP_GAME lowers it from 35
	 * to 30.
	 */
	long tempo= 35;
	
	int countpubli = 25;

	private SurfaceHolder holder;
	private Thread cv_thread;


	/**
	 * Read by the render thread in Tick and Draw, and changed from touch and key handlers through
	 * ChangeStep.
	 */
	private int CurrentStep = STEP_LOADING;


	// Image en memoire
	private Bitmap PoolBitmaps[];
	/**
	 * Offscreen 480x725 frame, created again at the start of each run; Draw paints into it and run
	 * scales it onto the real surface.
	 */
	static Bitmap bitmap2 = null;

	// Liste de chargement
	private int RefBitmaps[] = {R.drawable.bg01,	//IMG_fond_ingame = 0;
								R.drawable.bandeau_gallery,	//IMG_bandeauGallery = 1;

								R.drawable.btn_play,	//IMG_menuplay = 2;
								R.drawable.b_mg,	//IMG_menumoregames = 3;
								R.drawable.btn_gallery,	//IMG_menugallery = 4;

			
								R.drawable.mask,	//IMG_mask = 5;
								R.drawable.btn_playflat,	//IMG_menuplayflat = 6;
								R.drawable.b_mgflat,	//IMG_menumoregamesflat = 7;

								R.drawable.pause,	//IMG_pause = 8;
								R.drawable.cadre_pause,	//IMG_cadrepause = 9;
								R.drawable.btn_resume,	//IMG_menuPresume = 10;					//	BOUTON RESUME MENU
								R.drawable.btn_restart,	//IMG_menuPrestart = 11;					//	BOUTON RESTART MENU
								R.drawable.btn_menu,	//IMG_menuPmenu					//	BOUTON MENU PAUSE
								R.drawable.mini,	//IMG_mini								IMG DECO MIN
								R.drawable.btn_resumeflat,	//IMG_menuPresumeflat				//	BOUTON RESUME FLAT MENU
								R.drawable.btn_restartflat,	//IMG_menuPrestartflat				//	BOUTON RESTART FLAT MENU
								R.drawable.btn_menuflat,	//IMG_menuPmenuflat					//	BOUTON MENU FLAT PAUSE
								R.drawable.btn_galleryflat, //IMG_menugalleryflat	//	BOUTON GALLERY FLAT MENU
								R.drawable.fond_ingame_lock, //IMG_fond_ingamelock	//	IMG LOCK GALLERY
								R.drawable.thegrid4, //IMG_grid	//	GRID
								R.drawable.bggame, //IMG_fondgame	//	BACKGROUND GAME

								R.drawable.mask
								
								
								
								};

	// VARIABLES DE CHARGEMENT
	private int cptLoad = 0;


	/**
	 * Pictures that can be solved or browsed. currentBabe and currentShowBabe index this array,
	 * and BabesBitmapsUnlocked runs parallel to it.
	 */
	private int[] BabesBitmaps = {R.drawable.bg01,
			R.drawable.bg02,
			R.drawable.bg03,
			R.drawable.bg04,
			R.drawable.bg05,
			R.drawable.bg06,
			R.drawable.bg07,
			R.drawable.bg08,
			R.drawable.bg09,
			R.drawable.bg10,
			R.drawable.bg11,
			R.drawable.bg12,
			R.drawable.bg13,
			R.drawable.bg14,
			R.drawable.bg15,
			R.drawable.bg16,
			R.drawable.bg17,
			R.drawable.bg18,
			R.drawable.bg19,
			R.drawable.bg20,
			R.drawable.bg21,
			R.drawable.bg22,
			R.drawable.bg23,
			R.drawable.bg24,
			R.drawable.bg25,
			R.drawable.bg26,
			R.drawable.bg27,
			R.drawable.bg28,
			R.drawable.bg29,
			R.drawable.bg30};

	/**
	 * Index of the picture being solved, in 0..maxBabe-1. It is saved and restored so a resumed
	 * game shows the same picture.
	 */
	private int currentBabe = 0;
	/**
	 * Thirty pictures; every random pick and gallery wrap uses this bound.
	 */
	private int maxBabe = BabesBitmaps.length;
	
	/**
	 * Gallery page being shown; it wraps at both ends in onTouchEventUpGallery.
	 */
	private int currentShowBabe = 0;
	
	/**
	 * Entries 0 and 1 are forced true in the constructor and again in loadDatas; any other entry
	 * turns true when its puzzle is solved.
	 */
	private boolean[] BabesBitmapsUnlocked = new boolean[BabesBitmaps.length]; //pour chaque image, on stocke si elle est déjà dévérouillée ou non

	// DEF DU MENU
	public int SpaceBetweenItemMenu;

	/**
	 * Game-over button positions, all filled by initPositions from bitmap sizes.
	 */
	public int posTopMenuGOMenu;
	public int posTopMenuGOMenu2;
	public int posTopMenuGOMenuMG;
	public int posLeftMenuGOMenu;

	public int posTopMenuGOMoreGames;
	public int posLeftMenuGOMoreGames;
	public int posTopMenuGORestart;
	public int posLeftMenuGORestart;
	public int posTopMenuGOFacebook;
	public int posLeftMenuGOFacebook;


	private int TabMGMenu [][] = {	{IMG_menuPmenu,IMG_menuPmenuflat}};

	/**
	 * Rows are the Play, More games and Gallery buttons; the column is ItemSelected+1. Column 0
	 * (nothing selected) shows every button normal; for example ItemSelected 1 picks column 2,
	 * where only the More games row uses its flat image.
	 */
	private int TabMainMenuState [][] = { {IMG_menuplay,IMG_menuplayflat,IMG_menuplay,IMG_menuplay},
										{IMG_menumoregames,IMG_menumoregames,IMG_menumoregamesflat,IMG_menumoregames},
										{IMG_menugallery,IMG_menugallery,IMG_menugallery,IMG_menugalleryflat},
										};
	
	/**
	 * Pause-menu images by the same scheme. Six columns cover ItemSelected from -1 to 4, the full
	 * range getItemSelectedMenuPausedGame can return.
	 */
	private int TabGameMenuStatePause [][] = {{IMG_menuPresume,IMG_menuPresumeflat,IMG_menuPresume,IMG_menuPresume,IMG_menuPresume,IMG_menuPresume},
										{IMG_menuPrestart,IMG_menuPrestart,IMG_menuPrestartflat,IMG_menuPrestart,IMG_menuPrestart,IMG_menuPrestart },
										{IMG_menuPmenu,IMG_menuPmenu,IMG_menuPmenu,IMG_menuPmenuflat,IMG_menuPmenu,IMG_menuPmenu},
										};
	/**
	 * Game-over button images, indexed like the other tables by the hit-test result plus one.
	 */
	private int TabGameMenuStateGameOver [][] = {	{IMG_menumoregames,IMG_menumoregamesflat,IMG_menumoregames,IMG_menumoregames},
										{IMG_menuPrestart,IMG_menuPrestart,IMG_menuPrestartflat,IMG_menuPrestart},
										{IMG_menuPmenu,IMG_menuPmenu,IMG_menuPmenu,IMG_menuPmenuflat}};
	
	
	public int posTopMenuPRestart;
	public int posLeftMenuPRestart;

	public int posTopMenuPMenu;
	public int posLeftMenuPMenu;



	// VARIABLES DE MENU
	public int posTopMenuMoreGames;
	public int posTopMenuGallery;
	public int posTopMenuFacebook;
	public int posLeftSkinSelection;

	public int posTopSkinSelection;

	public int posLeftSkinItems;

	public int posTopSkinItems;
	public int spaceBetwennSkinItems;
	public int posTopMenuPlay;
	public int posLeftMenuPlay;
	public int posTopHighScore;
	public int posLeftHighScore;

	public int posLeftMenuFacebook;
	public int posLeftMenuMoreGames;
	public int posLeftMenuGallery;


	public int posTopMenuPResume;
	public int posLeftMenuPResume;


	public boolean pubLoaded = false;

	//		SLIDE GAME ZONE

	//		TILED_IMAGE Fields
	private int TILED_Image [][];

	//		Bitmap size -> (TILE_NBinWidth*TILE_Width) x (TILE_NBinHeight*TILE_Height)
	private int TILE_NBinWidth = 4;
	/**
	 * Tile counts per row and column; initgameparameters and loadDatas set them to 3 or 4 from
	 * modePack.
	 */
	private int TILE_NBinHeight = 4;
	/**
	 * Starting values only; load and init_TILED_Image replace them by dividing the picture size by
	 * the tile counts.
	 */
	private int TILE_Width = 117;
	private int TILE_Height = 171;


	//		Number of random swaps when shuffling the tiles
	private int NB_Shake = 100;


	//		Le menu est gere ainsi : item selctionne ( soit en cours de selection ), et une matrice mxn.
	//		m etant le nombre d'item, n, le nombre d'item	
	private int ItemSelected = -1;

	/**
	 * Loop flag of the render thread, which reads it every frame; surfaceDestroyed and the back
	 * key clear it from the UI thread.
	 */
	private volatile boolean in = true;
	
	
	/**
	 * Cleared on each entry into STEP_GAME; while true, game touches go to the game-over buttons
	 * instead of the board.
	 */
	private boolean gameOver = false;
	/**
	 * Set by the pause zone of the top band, cleared by Resume or by entering STEP_GAME. While
	 * set, the pause overlay is drawn and touches go to its buttons.
	 */
	private boolean paused = false;
	/**
	 * Toggled by the hint menu item; while set, a half-size preview is drawn, and the next touch
	 * release only clears it.
	 */
	private boolean advice = false;
	
	
	/**
	 * True once the game step is entered and false after a win. TickLoading uses it to go back
	 * into the game, and Play uses it to choose between a new shuffle and a resume. It is saved
	 * with the board.
	 */
	private boolean gameInProgress;
	
	private int modePack = 0;
	/**
	 * tmpPackMode follows the radio choice in the difficulty dialog; newPackMode holds the mode
	 * the dialog opened with, so OK applies only a real change.
	 */
	private int tmpPackMode = 0;
	private int newPackMode = 0;

	HotDPPuzzle activityparent;


	          String template = "<?xml version=\"1.0\"?>" +
	"<!DOCTYPE si PUBLIC \"-//WAPFORUM//DTD SI 1.0//EN\" " +
	"\"http://www.wapforum.org/DTD/si.dtd\">" +
	"<si><indication href=http://www.google.com si-id=\"6532\">" +
	  "Google is Fun !" +
	"</indication></si>";


	// variables generiques
	Paint paint;
	Paint pt_1;
	Paint pt_2;
	Paint pt_3;
	Paint pt2;
	Paint paintco;
	Paint paint3;
	Rect rect;
	private Resources mRes;
	private Context mContext;


	private Bitmap splash;
	private Bitmap title;

	//	UTILS
	private static Random rd = new Random();

	DisplayMetrics metrics;




	//	DEF GAME_ZONE
	//	PLAYER position
	private int currentCol=-1;
	/**
	 * Cell pressed at touch-down, kept only when the empty cell is next to it; otherwise all three
	 * are -1. Row and column are reset after every release.
	 */
	private int currentRow=-1;
	private int currentCell=-1;

	/**
	 * Set when playerWin succeeds. While true, the whole picture replaces the tile board, the grid
	 * is hidden and the new-picture tap is ignored; initgameparameters clears it.
	 */
	private boolean win = false;


	/**
	 * Registers for surface callbacks so that surfaceChanged can start the render thread. splash
	 * and title are decoded here because the loading screen draws them before the bitmap pool is
	 * filled.
	 */
	public DrawingView(Context context)
	{
		super(context);

		// the first two pictures are always unlocked
		BabesBitmapsUnlocked[0] = true;
		BabesBitmapsUnlocked[1] = true;

		holder = getHolder();
		holder.addCallback(this);

		mContext = context;
		mRes = mContext.getResources();
		cv_thread = new Thread(this);
		
		splash = BitmapFactory.decodeResource(mRes, R.drawable.splash);
		title = BitmapFactory.decodeResource(mRes, R.drawable.title);
		
		rd = new Random();
		setFocusable(true);
		setFocusableInTouchMode(true);

		pt_1 = new Paint();
        pt_1.setStyle(Style.FILL);
        pt_1.setColor(Color.WHITE);
        pt_1.setTextSize(20);
        pt_1.setTextAlign(Align.LEFT);
        pt_1.setAntiAlias(true);

		pt_2 = new Paint();
        pt_2.setStyle(Style.FILL);
        pt_2.setColor(Color.WHITE);
        pt_2.setTextSize(30);
        pt_2.setTextAlign(Align.LEFT);
        pt_2.setAntiAlias(true);

        pt_3 = new Paint();
        pt_3.setStyle(Style.FILL);
        pt_3.setColor(0xFF999999);
        pt_3.setTextSize(20);
        pt_3.setTextAlign(Align.LEFT);
        pt_3.setAntiAlias(true);
        
        pt2 = new Paint();
        pt2.setStyle(Style.FILL);
        pt2.setColor(Color.BLACK);
        
        paintco = new Paint();
        paintco.setStyle(Style.FILL_AND_STROKE);
        paintco.setColor(Color.argb(0xFF, 0xFF, 0x40, 0x40));
        
        
	}

	public void setM(DisplayMetrics p_metrics)
	{
		metrics = p_metrics;
	}

	/**
	 * Restores saved progress at once; the activity must be set before any ChangeStep, since that
	 * touches its menu.
	 */
	public void setActivity(HotDPPuzzle p_act)
	{
		activityparent = p_act;
		loadDatas();
	}

	/**
	 * Decodes every RefBitmaps entry in one pass, sizes the tiles from the first picture, then
	 * replaces the grid overlay to match modePack. If a decode throws, the index reached is logged
	 * and the step still moves to the main menu.
	 */
	public void load()
	{
		cptLoad = 0;
		int i = 0;
		try
		{
			PoolBitmaps = new Bitmap[RefBitmaps.length];

			for (i=0;i<RefBitmaps.length;i++)
			{
				PoolBitmaps[i]=BitmapFactory.decodeResource(mRes, RefBitmaps[i]);
				RefreshLoad();
			}

			TILE_Width = PoolBitmaps[IMG_fond_ingame].getWidth()/TILE_NBinWidth;
			TILE_Height = PoolBitmaps[IMG_fond_ingame].getHeight()/TILE_NBinHeight;

			if(modePack == MODE_EASY)
			{
				PoolBitmaps[IMG_grid] = BitmapFactory.decodeResource(mRes, R.drawable.thegrid3);
			}
			else
			{
				PoolBitmaps[IMG_grid] = BitmapFactory.decodeResource(mRes, R.drawable.thegrid4);
			}
		}
		catch (Exception e)
		{
			Log.i(" - OoO - ","-- ERROR --" +i);
		}
		ChangeStep(STEP_MENU_MAIN);
	}

	

	private void RefreshLoad()
	{
		cptLoad++;
	}
	
	
	/**
	 * Top-left corner of the board on the 480x725 surface, shared by paintGameZone, paint_gallery,
	 * the hint-free win view and the board hit tests.
	 */
	private int xAnchBilles=7;
	private int yAnchBilles=39;
	
	/**
	 * Lays out menu buttons from decoded bitmap sizes, so it needs the whole pool; TickLoading
	 * calls it only after the last image is in. Centring uses (480 - width) / 2, so a 200 px
	 * button starts at x 140.
	 */
	public void initPositions()
	{
		SpaceBetweenItemMenu = 35;
		
		// initPositions Menu Main
		posTopMenuPlay = 295;
		posLeftMenuPlay = (myWidth()-PoolBitmaps[IMG_menuplay].getWidth())/2;

		// More games sits one Play height plus 35 px below Play; Gallery sits one more button
		// height plus 35 px below that.
		posTopMenuMoreGames = posTopMenuPlay + PoolBitmaps[IMG_menuplay].getHeight()+SpaceBetweenItemMenu;
		posLeftMenuMoreGames = (myWidth()-PoolBitmaps[IMG_menumoregames].getWidth())/2;

		posTopMenuGallery = posTopMenuPlay + PoolBitmaps[IMG_menuplay].getHeight() + PoolBitmaps[IMG_menumoregames].getHeight()+2*SpaceBetweenItemMenu;
		posLeftMenuGallery = (myWidth()-PoolBitmaps[IMG_menuplay].getWidth())/2;

		posTopMenuFacebook = posTopMenuPlay + PoolBitmaps[IMG_menuplay].getHeight() + PoolBitmaps[IMG_menumoregames].getHeight()+2*SpaceBetweenItemMenu;
		posLeftMenuFacebook = myWidth()/2+(myWidth()/2-PoolBitmaps[IMG_menugallery].getWidth())/2;

		posTopHighScore = 251;
		posLeftHighScore = 315;

		
		// Pause buttons reuse the main-menu columns; Resume is lifted one button height above
		// Play, and Restart and Menu are shifted 35 px down from Play and More games.
		posTopMenuPResume = posTopMenuPlay - PoolBitmaps[IMG_menumoregames].getHeight();
		posLeftMenuPResume = posLeftMenuPlay;

		posTopMenuPRestart = posTopMenuPlay + SpaceBetweenItemMenu;
		posLeftMenuPRestart = posLeftMenuPlay;

		posTopMenuPMenu = posTopMenuMoreGames + SpaceBetweenItemMenu;
		posLeftMenuPMenu = posLeftMenuMoreGames;
		

		// menugameover
		posTopMenuGOMoreGames = (myHeight())/4+153;
		posLeftMenuGOMoreGames = (myWidth()-PoolBitmaps[IMG_menumoregames].getWidth())/2;

		posTopMenuGORestart = 0;
		posLeftMenuGORestart = (myWidth() - PoolBitmaps[IMG_menuPrestart].getWidth())/2;
		
		
		
		posTopMenuGOMenu2 = posTopMenuGORestart+PoolBitmaps[IMG_menumoregames].getHeight()*3/2;
		posTopMenuGOMenuMG = posTopMenuGORestart+PoolBitmaps[IMG_menumoregames].getHeight()*3/2+40;


		
		posTopMenuGOMenu = posTopMenuGORestart+PoolBitmaps[IMG_menumoregames].getHeight()*3/2-40;
		posLeftMenuGOMenu = (myWidth()-PoolBitmaps[IMG_menuPmenu].getWidth())/2;


	}


	// PAINT initialisation
	public void initparameters()
	{
		// Rebuilds the paints and the full-surface rect on every surface change, then starts a
		// render thread if none is running.
		paint = new Paint();
		paint.setColor(0xFF0000);
		paint.setDither(true);
		paint.setColor(Color.YELLOW);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(3);
		paint.setTextAlign(Align.LEFT);
		paint3 = new Paint();
        paint3.setColor(Color.WHITE);
        paint3.setTextSize(30);
        paint3.setTextAlign(Align.LEFT);
        paint3.setAntiAlias(true);
		// Covers the whole virtual surface; paint_backgroundmenu stretches the splash into it.
		rect = new Rect(0,0, myWidth(),myHeight());
		if (cv_thread!=null)
		{
			if(cv_thread.isAlive()==false)
			{
				// The render thread starts on the first surfaceChanged, and again on the first one
				// after surfaceDestroyed has ended it. Other surface changes only rebuild the paints
				// and rect. A finished thread can't be started again, so each start takes a new one.
				cv_thread = new Thread(this);
				in = true;
				cv_thread.start();
				// Each new thread starts at the loading step, which clears the pool and decodes it
				// again one image per frame.
				ChangeStep(STEP_LOADING);
			}
		}
	}

	//	INIT FOR GAME PURPOSE
	public void initgameparameters()
	{
		// Sets the tile counts and grid overlay from modePack, rebuilds the board, then decodes
		// the picture to solve. It runs from TickLoading, from each entry into STEP_GAME and from
		// initDifficulty.
		advice = false;
		win = false;
		
		Log.i("initgameparameters","ENTER");
		if(modePack == MODE_EASY)
		{
			Log.i("initgameparameters","MODE_EASY");
			TILE_NBinWidth = 3;
			TILE_NBinHeight = 3;
			PoolBitmaps[IMG_grid] = BitmapFactory.decodeResource(mRes, R.drawable.thegrid3);
		}
		else //modePack == MODE_HARD)
		{
			Log.i("initgameparameters","MODE_HARD");

			TILE_NBinWidth = 4;
			TILE_NBinHeight = 4;
			PoolBitmaps[IMG_grid] = BitmapFactory.decodeResource(mRes, R.drawable.thegrid4);
		}

		// The board and tile size are built from the picture already in the slot, before the new
		// picture is decoded below. A 468x684 picture on 4x4 gives 117x171 tiles.
		// A game in progress keeps its board when it is resumed; a start or a restart, which
		// passes through STEP_STARTGAMEANIM, gets a new shuffle.
		int l_board[][] = TILED_Image;
		init_TILED_Image(PoolBitmaps[IMG_fond_ingame]);
		if(gameInProgress && CurrentStep != STEP_STARTGAMEANIM)
			TILED_Image = l_board;

		// The branches differ only in whether a new random picture is chosen or the saved
		// currentBabe is kept.
		if (gameInProgress==false)
		{
			Log.i("initgameparameters","!gameInProgress");

			// Math.abs of the remainder keeps the index in 0..29; for example nextInt -47 gives
			// -17 % ... -47 % 30 = -17, which becomes 17.
			currentBabe = Math.abs(rd.nextInt() % maxBabe);
			PoolBitmaps[IMG_fond_ingame] = BitmapFactory.decodeResource(mRes, BabesBitmaps[currentBabe]);
			
		}
		else
		{

			PoolBitmaps[IMG_fond_ingame] = BitmapFactory.decodeResource(mRes, BabesBitmaps[currentBabe]);
		}
	}



	/**
	 * Maps a remaining count of 0 to 5 onto 200, 100, 80, 60, 40 or 20 points; any other value,
	 * negatives included, gives 0.
	 */
	public int addScoreRemainingBubbles(int p_RemainingBubbles)
	{
		int l_res = 0;
		switch(p_RemainingBubbles)
		{
			case 0:
				l_res = 200;
			break;

			case 1:
				l_res = 100;
			break;

			case 2:
				l_res = 80;
			break;

			case 3:
				l_res = 60;
			break;

			case 4:
				l_res = 40;
			break;

			case 5:
				l_res = 20;
			break;

			default:
				
			break;
		}
		return l_res;
	}

	private boolean isGameblocked()
	{
		return false;
	}


	// GESTION DU STEP
	private void ChangeStep(int p_step)
	{
		// Runs the entry actions of the new step, then records the step and rebuilds the options
		// menu for it.
		switch (p_step)
		{
			case STEP_LOADING:
				cptLoad = 0;
				// A fresh empty pool and zero counter make TickLoading decode from index 0 again.
				PoolBitmaps = new Bitmap[RefBitmaps.length];
				break;

			// Every entry into the game rebuilds the board (kept when a game in progress is
			// resumed) and re-decodes the game picture. This also replaces any gallery picture held
			// in the shared IMG_fond_ingame slot.
			case STEP_GAME:
				// Each game entry also asks the activity to show its ad before the board is
				// prepared.
				activityparent.ShowAd();
				tempo = 30;
				gameOver = false;
				initgameparameters();
				paused = false;
				gameInProgress = true;
				break;
				
			// The gallery always opens on picture 0, decoded into the IMG_fond_ingame slot it
			// shares with the game.
			case STEP_GALLERY:
				currentShowBabe = 0;
				PoolBitmaps[IMG_fond_ingame] = BitmapFactory.decodeResource(mRes, BabesBitmaps[currentShowBabe]);
				break;


			default :
				break;
		}
		// CurrentStep changes only after the entry actions, so initgameparameters still sees the
		// previous step. That lets its STEP_STARTGAMEANIM check tell a restart from a resume.
		CurrentStep = p_step;
		RefreshOptionsMenu();
	}


	private void Tick()
	{
		// TickMenuMain and TickGame have empty bodies, and STEP_GALLERY has no case, so only
		// loading and the start animation change state here.
		switch (CurrentStep)
		{
			case STEP_LOADING:
				TickLoading();
				break;
			case STEP_MENU_MAIN:
				TickMenuMain();
				break;
			case STEP_GAME:
				TickGame();
				break;
			case STEP_STARTGAMEANIM:
				TickStartGameAnim();
				break;

			default :
				break;
		}
	}
	
	/**
	 * Index of the last entry in the leading run of unlocked pictures: with 0 and 1 unlocked and 2
	 * locked it returns 1, with entry 0 locked it returns -1, and with all unlocked it returns 29.
	 */
	private int lastBabeUnblocked()
	{
		int l_ind = 0;
		while(l_ind< BabesBitmapsUnlocked.length && BabesBitmapsUnlocked[l_ind])
			l_ind++;
		
		return l_ind-1;
	}
	
	
	/**
	 * Index of the first locked picture, clamped to the last index; with 0 and 1 unlocked it
	 * returns 2, and with all thirty unlocked it returns 29.
	 */
	private int firstBabeBlocked()
	{
		int l_ind = 0;
		
		
		while(l_ind< BabesBitmapsUnlocked.length && BabesBitmapsUnlocked[l_ind])
			l_ind++;
		
		return Math.min(l_ind,BabesBitmapsUnlocked.length-1);
	}


	private void TickMenuMain()
	{

	}

	private void TickGame()
	{

	}

	/**
	 * Decodes one pool image per frame so the loading screen keeps drawing. Once the counter
	 * reaches the table length, it sets up the game and menu layout and goes to the saved game or
	 * the main menu.
	 */
	private void TickLoading()
	{
		try
		{
			PoolBitmaps[cptLoad] = BitmapFactory.decodeResource(mRes, RefBitmaps[cptLoad]);
			RefreshLoad();
		}
		catch(Exception e)
		{
			// A failed decode does not advance cptLoad, so the same index is tried again on the
			// next frame.
			System.out.println("Failure: "+RefBitmaps[cptLoad]);
		}
		if(cptLoad>=RefBitmaps.length)
		{
			initgameparameters();
			initPositions();
			if(gameInProgress)
			{
				ChangeStep(STEP_GAME);
			}
			else
			{
				ChangeStep(STEP_MENU_MAIN);
			}
		}
	}


	/**
	 * STEP_STARTGAMEANIM lasts one tick, during which Draw paints nothing. Passing through it
	 * makes the game entry build a new shuffle instead of keeping the board.
	 */
	private void TickStartGameAnim()
	{
		ChangeStep(STEP_GAME);
	}

	private void Draw (Canvas canvas)
	{
		switch (CurrentStep)
		{
			case STEP_LOADING:
				paint_loading(canvas);
				break;

			case STEP_MENU_MAIN:
				paint_menu_main(canvas);
				break;
				
			case STEP_GAME:
				paint_game(canvas);				
				break;
				
			case STEP_GALLERY:
				paint_gallery(canvas);				
				break;

			default :
				break;
		}
	}
	


	/**
	 * Stretches the splash over the whole surface and centres the title horizontally, 55 px from
	 * the top.
	 */
	private void paint_backgroundmenu (Canvas canvas)
	{
		canvas.drawBitmap(splash, null, rect, null);
		canvas.drawBitmap(title, (myWidth()-title.getWidth())/2, 55, null);
		
	}
	
	/**
	 * Later draws cover earlier ones: the picture at the board anchor, the frame image, the
	 * banner, then the lock overlay when the page picture is still locked.
	 */
	private void paint_gallery(Canvas canvas)
	{
		canvas.drawBitmap(PoolBitmaps[IMG_fond_ingame], xAnchBilles, yAnchBilles, null);
		canvas.drawBitmap(PoolBitmaps[IMG_fondgame], 0, 0, null);
		canvas.drawBitmap(PoolBitmaps[IMG_bandeauGallery], 0, 0, null);
		if(BabesBitmapsUnlocked[currentShowBabe] == false)
		{
			canvas.drawBitmap(PoolBitmaps[IMG_fond_ingamelock], 0, 0, null);
		}
	}
	
	
	/**
	 * The title is centred on both axes over the splash; nothing is drawn before splash exists.
	 */
	private void paint_loading(Canvas canvas)
	{
		if (splash!=null)
		{
			canvas.drawBitmap(splash, 0, 0, null);

			canvas.drawBitmap(title, (myWidth()-title.getWidth())/2, (myHeight()-title.getHeight())/2, null);
		}
	}
	

	/**
	 * l_dec selects the column of TabMainMenuState, so the hovered button is drawn with its flat
	 * image.
	 */
	private void paint_menu_main(Canvas canvas)
	{
		int l_dec = 0;

		if(ItemSelected != -1)
		{
			l_dec = ItemSelected+1;
		}

		paint_backgroundmenu(canvas);

		// The pause frame image doubles as the menu panel, centred and moved 47 px below the
		// middle.
		canvas.drawBitmap(PoolBitmaps[IMG_cadrepause], (myWidth()-PoolBitmaps[IMG_cadrepause].getWidth()) / 2, (myHeight()-PoolBitmaps[IMG_cadrepause].getHeight())/2+50-3, null);

		canvas.drawBitmap(PoolBitmaps[TabMainMenuState[0][l_dec]], posLeftMenuPlay, posTopMenuPlay, pt2);
		canvas.drawBitmap(PoolBitmaps[TabMainMenuState[1][l_dec]], posLeftMenuMoreGames, posTopMenuMoreGames, pt2);
		canvas.drawBitmap(PoolBitmaps[TabMainMenuState[2][l_dec]], posLeftMenuGallery, posTopMenuGallery, pt2);
	}

	/**
	 * Alpha 170 darkens the game frame beneath before the pause title and the three buttons are
	 * drawn in their ItemSelected state.
	 */
	private void paint_game_gamepaused(Canvas canvas)
	{
		
		int l_dec = 0;

		if(ItemSelected != -1)
		{
			l_dec = ItemSelected+1;
		}

		canvas.drawARGB(170, 0x00, 0x00, 0x00);
		
		canvas.drawBitmap(PoolBitmaps[IMG_pause],(myWidth()-PoolBitmaps[IMG_pause].getWidth())/2, 50, null);

		canvas.drawBitmap(PoolBitmaps[IMG_cadrepause], (myWidth()-PoolBitmaps[IMG_cadrepause].getWidth()) / 2, (myHeight()-PoolBitmaps[IMG_cadrepause].getHeight())/2-3, null);

		canvas.drawBitmap(PoolBitmaps[TabGameMenuStatePause[0][l_dec]], posLeftMenuPResume, posTopMenuPResume, pt2);
		canvas.drawBitmap(PoolBitmaps[TabGameMenuStatePause[1][l_dec]], posLeftMenuPRestart, posTopMenuPRestart, pt2);
		canvas.drawBitmap(PoolBitmaps[TabGameMenuStatePause[2][l_dec]], posLeftMenuPMenu, posTopMenuPMenu, pt2);



	}

	/**
	 * Draw order matters: background, then the tiles (or the whole picture once won), the frame
	 * image over them, the grid overlay while unsolved, the hint preview, and the pause layer
	 * last.
	 */
	private void paint_game(Canvas canvas)
	{
		canvas.drawRGB(51, 51, 51);

		if(win == false)
		{
			paintGameZone(canvas, xAnchBilles, yAnchBilles);
		}
		else
		{
			canvas.drawBitmap(PoolBitmaps[IMG_fond_ingame], xAnchBilles, yAnchBilles, null);
		}
		
		canvas.drawBitmap(PoolBitmaps[IMG_fondgame], 0, 0, null);

		if(win == false)
		{
			canvas.drawBitmap(PoolBitmaps[IMG_grid], 0, 0, null);
		}

		if(advice == true)
		{
			canvas.drawBitmap(PoolBitmaps[IMG_mini], 0, 0, null);
			
			// The preview is the picture at half size with its corner at (123,191); a 468x684
			// picture fills a 234x342 area ending at (357,533).
			canvas.drawBitmap(PoolBitmaps[IMG_fond_ingame], null, new Rect(123, 191, 123+PoolBitmaps[IMG_fond_ingame].getWidth()/2, 191+PoolBitmaps[IMG_fond_ingame].getHeight()/2), null);
		}


		if (paused==true)
		{
			paint_game_gamepaused(canvas);
		}
	
	}

	/**
	 * For each cell holding a real tile, the canvas is clipped to that cell and the whole picture
	 * is drawn shifted so the tile's source area lands in it. On 4x4, tile 5 in cell (0,0) is at
	 * source column 1, row 1, so the picture is drawn at x-117, y-171.
	 */
	private void paintGameZone(Canvas canvas, int x, int y)
	{
		for(int i = 0; i < TILE_NBinHeight;i++)
		{
			for(int j = 0; j < TILE_NBinWidth;j++)
			{				
				if(TILED_Image[i][j] != getNumeroEmptyTile())
				{
					canvas.save();
					canvas.clipRect(TILE_Width*j+x,TILE_Height*i+y,(j+1)*TILE_Width+x,(i+1)*TILE_Height+y);
					canvas.drawBitmap(PoolBitmaps[IMG_fond_ingame], TILE_Width*j+x-getCol(TILED_Image[i][j])*TILE_Width,TILE_Height*i+y-getRow(TILED_Image[i][j])*TILE_Height, null);
					// dessiner masque si current case selectionnee
					if(i==currentRow && j==currentCol)
					{
						Log.i(" - ------------------------ - paintGameZone","in ze place");
						// The mask is stretched over the cell pressed at touch-down, inside the
						// same clip.
						canvas.drawBitmap(PoolBitmaps[IMG_mask], null, new Rect(TILE_Width*j+x,TILE_Height*i+y,(j+1)*TILE_Width+x,(i+1)*TILE_Height+y), null);
					}
					
					// Drops the clip before the next cell; without it every later tile would be
					// clipped to this cell.
					canvas.restore();
				}
			}
		}
	}




	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		initparameters();
	}


	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) 
	{
		// Progress is persisted whenever the surface goes away, and the render thread ends with it.
		saveDatas();
		in = false;
		try
		{
			// Blocks the UI thread until the loop sees in=false, which can take up to one sleep
			// plus the frame in progress.
			cv_thread.join();
		}
		catch (InterruptedException e)
		{
			Log.e("surfaceDestroyed", "interrupted");
		}
	}

	/**
	 * Drawing and touch coordinates use a fixed 480x725 virtual surface; run scales it to the view
	 * size.
	 */
	private int myWidth()
	{
		return 480;
	}

	private int myHeight()
	{
		return 725;
	}

	/**
	 * Each frame sleeps, ticks, paints into bitmap2, then locks the surface and scales bitmap2
	 * onto it; on a 960x1450 view each virtual pixel covers 2x2 real pixels. Any exception in a
	 * frame is logged and the loop goes on.
	 */
	public void run() {
		Canvas c = null;
		bitmap2 = Bitmap.createBitmap(myWidth(), myHeight(), Bitmap.Config.ARGB_8888);
		Canvas c2 = new Canvas(bitmap2);
		
		while (in) {
			try {
				Thread.sleep(tempo);
				Tick();
				
				try {
					Draw(c2);
					c = holder.lockCanvas(null);
					c.drawBitmap(bitmap2, new Rect(0,0,myWidth(),myHeight()),new Rect(0,0,getWidth(),getHeight()), null);
					
				} 
				finally 
				{
					// unlockCanvasAndPost is called only after a successful lock; lockCanvas
					// returns null when the surface is not available.
					if (c != null) 
					{
						holder.unlockCanvasAndPost(c);
					}
					c=null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("-> RUN <-", "PB DANS RUN");		
			}
		}
	}

	/**
	 * Only the back key is handled. From loading or the main menu it ends the loop and finishes
	 * the activity. From the game, start animation or gallery it returns to the main menu, leaving
	 * gameInProgress as it is, so Play resumes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		if (keyCode != KeyEvent.KEYCODE_BACK)
		{
			return super.onKeyDown(keyCode, event);
		}
		
		switch (CurrentStep) 
		{
			case STEP_LOADING:
			case STEP_MENU_MAIN:
				in = false;
				activityparent.finish();
				break;

			case STEP_GAME:
			case STEP_STARTGAMEANIM:
				ChangeStep(STEP_MENU_MAIN);
				break;
				
			case STEP_GALLERY:
				ChangeStep(STEP_MENU_MAIN);
				break;

			default :
				break;
		}
		
		return result;
	}

	
	
	/**
	 * Bounds are strict, so a point exactly on a bitmap edge is outside; positions and the point
	 * must both be in virtual coordinates.
	 */
	public boolean isIn(final float p_x, final float p_y,final int start_x,final int start_y, final int refImg)
	{
		return (p_x > start_x
				&& p_x < (start_x + PoolBitmaps[refImg].getWidth())
				&& p_y > start_y
				&& p_y < (start_y + PoolBitmaps[refImg].getHeight()));
	}

	private int getItemSelectedMenuMain()
	{
		// Returns 0, 1 and 2 for the Play, More games and Gallery buttons, where paint_menu_main
		// draws them. Any other point gives -1.
		return isIn(myx,myy,posLeftMenuPlay,posTopMenuPlay,IMG_menuplay)?0:
		isIn(myx,myy,posLeftMenuMoreGames,posTopMenuMoreGames,IMG_menumoregames)?1:
		isIn(myx,myy,posLeftMenuGallery,posTopMenuGallery,IMG_menugallery)?2:-1;
	}
	
	/**
	 * Returns 0 when the point is on the menu button at the game-over menu's left position and
	 * GOMenuMG height, otherwise -1.
	 */
	private int getItemSelectedMoreGames()
	{

		return 
		isIn(myx,myy,posLeftMenuGOMenu,posTopMenuGOMenuMG,IMG_menuPmenu)?0:-1;
	}
	
	
	/**
	 * Tests Resume, Restart and Menu in that order for 0, 1 and 2, then the main-menu Gallery and
	 * Facebook spots for 3 and 4; the first match wins. The release handler acts only on 0 to 2.
	 */
	private int getItemSelectedMenuPausedGame()
	{
		return isIn(myx,myy,posLeftMenuPResume,posTopMenuPResume,IMG_menuplay)?0:
		isIn(myx,myy,posLeftMenuPRestart,posTopMenuPRestart,IMG_menuplay)?1:
		isIn(myx,myy,posLeftMenuPMenu,posTopMenuPMenu,IMG_menugallery)?2:
		isIn(myx,myy,posLeftMenuGallery,posTopMenuGallery,IMG_menuplay)?3:
		isIn(myx,myy,posLeftMenuFacebook,posTopMenuFacebook,IMG_menugallery)?4:
		-1;

	}
	
	/**
	 * Returns 0 for More games, 1 for Restart and 2 for Menu at its GOMenu2 height, or -1.
	 */
	private int getItemSelectedMenuGameOverGame()
	{
		return isIn(myx,myy,posLeftMenuGOMoreGames,posTopMenuGOMoreGames,IMG_menumoregames)?0:
		isIn(myx,myy,posLeftMenuGORestart,posTopMenuGORestart,IMG_menuPrestart)?1:
		isIn(myx,myy,posLeftMenuGOMenu,posTopMenuGOMenu2,IMG_menuPmenu)?2:-1;
	}


	/**
	 * Touch-down point in virtual coordinates.
	 */
	float startmyx;
	float startmyy;
	
	/**
	 * Latest touch point in virtual coordinates; every hit test reads these fields instead of the
	 * event.
	 */
	float myx;
	float myy;
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		int action = event.getAction();
		
		myx = event.getX();
	    myy = event.getY();
	    
	    // convert screen coordinates to the 480x725 virtual surface
	    myx = myx/((float)getWidth()/myWidth());
	    myy = myy/((float)getHeight()/myHeight());
	    
		switch(action)
		{
			case MotionEvent.ACTION_DOWN :

				onTouchEventDown(event);
				result = true;
				break;

			case MotionEvent.ACTION_UP :
				onTouchEventUp(event);
				result = true;
				break;

			case MotionEvent.ACTION_MOVE :
				onTouchEventMove(event);
				result = true;
				break;

			default :
				// Actions other than down, up and move are passed to the superclass, and its
				// answer is returned.
				result = super.onTouchEvent(event);
				break;
		}

		return result;
	}
	
	
	
	/**
	 * Moves only update highlighting; the loading and gallery steps ignore them.
	 */
	public void onTouchEventMove(MotionEvent event)
	{
		switch(CurrentStep)
		{
			case STEP_LOADING:
				break;

			case STEP_MENU_MAIN:
				onTouchEventMoveMenuMain(event);
				break;

			case STEP_GAME:
				onTouchEventMoveGame(event);
				break;

			default :

				break;
		}
	}
	
	
	public void onTouchEventMoveMoreGames(MotionEvent event)
	{
		ItemSelected = getItemSelectedMoreGames();

		if(ItemSelected!=-1)
		{

		}
	}
	
	public void onTouchEventMoveGame(MotionEvent event)
	{
		if(paused)
		{
			// During play a move changes nothing, so the cell pressed at touch-down stays selected
			// until release.
			ItemSelected = getItemSelectedMenuPausedGame();
		}
		else if (gameOver==true)
		{
			ItemSelected = getItemSelectedMenuGameOverGame();
		}
		else
		{

		}
	}
	
	public void onTouchEventMoveMenuMain(MotionEvent event)
	{
		ItemSelected = getItemSelectedMenuMain();

		if(ItemSelected!=-1)
		{

		}
	}
	
	/**
	 * Releases do the actual work of each step: menu choices, gallery paging and tile moves.
	 */
	public void onTouchEventUp(MotionEvent event)
	{
		switch(CurrentStep)
		{
			case STEP_LOADING:
				break;

			case STEP_MENU_MAIN:
				onTouchEventUpMenuMain(event);
				break;

			case STEP_GALLERY:
				onTouchEventUpGallery(event);
				break;
				
			case STEP_GAME:
				onTouchEventUpGame(event);
				break;

			default :
				break;
		}
	}
	
	/**
	 * Only the top 30 px band reacts. x in 4..112 steps back, wrapping from 0 to 29; x in 368..476
	 * steps forward modulo 30; the middle zone does nothing. Each step decodes the new page into
	 * the shared picture slot.
	 */
	public void onTouchEventUpGallery(MotionEvent event)
	{
		if(myy < 30)
		{
			if(myx > 4 && myx < 112)
			{
				currentShowBabe--;
				if(currentShowBabe == -1)
				{
					currentShowBabe = maxBabe - 1;
				}
				PoolBitmaps[IMG_fond_ingame] = BitmapFactory.decodeResource(mRes, BabesBitmaps[currentShowBabe]);
			}
			else if(myx > 137 && myx < (473-131))
			{
				
			}
			else if(myx > (480-112) && myx < 476)
			{
				currentShowBabe = (currentShowBabe+1)%maxBabe;
				PoolBitmaps[IMG_fond_ingame] = BitmapFactory.decodeResource(mRes, BabesBitmaps[currentShowBabe]);
			}
		}
		Log.i("onTouchEventUpGallery","currentShowBabe: "+currentShowBabe);
	}
	
	
	
	
	/**
	 * A release first closes an open hint, else serves the pause menu, else the game-over menu,
	 * else tries a tile move. Restart goes through STEP_STARTGAMEANIM, so the entry to the game
	 * reshuffles.
	 */
	public void onTouchEventUpGame(MotionEvent event)
	{
		if(advice == true)
		{
			advice = false;
		}
		else if (paused)
		{
			ItemSelected = getItemSelectedMenuPausedGame();

			switch (ItemSelected)
			{
				case 0:
					// return to game;
					paused = false;
					break;

				case 1:
					// restart game
					ChangeStep(STEP_STARTGAMEANIM);
					break;

				case 2:
					ChangeStep(STEP_MENU_MAIN);
					break;


				default:
					break;
			}
		}
		else if (gameOver==true)
		{
			ItemSelected = getItemSelectedMenuGameOverGame();

			switch (ItemSelected)
			{
				case 0:
					// MORE GAMES
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=\"Example Studio\""));
					activityparent.startActivity(browserIntent);
					break;

				case 1:

					// restart game
					ChangeStep(STEP_STARTGAMEANIM);
					break;

				case 2:
					ChangeStep(STEP_MENU_MAIN);
					break;


				default:
					break;
			}
		}
		else
		{
			
			if(myy > yAnchBilles && myx > xAnchBilles
			&& myy < (yAnchBilles + TILE_NBinHeight*TILE_Height)
			&& myx < (xAnchBilles + TILE_NBinWidth*TILE_Width))
			{
				int l_currentCol = -1;
				int l_currentRow = -1;
				int l_currentCel = -1;
				
				// Column of the release point: at myx 250 on 117 px tiles, (250-7)/117 = 2. The
				// clamp keeps it in 0..cols-1.
				l_currentCol = Math.max(0, Math.min((int)(myx-xAnchBilles)/TILE_Width, TILE_NBinWidth-1));
				l_currentRow = Math.max(0, Math.min((int)(myy-yAnchBilles)/TILE_Height, TILE_NBinHeight-1));
				
				int xcasevide = getFreeX();
				int ycasevide = getFreeY();



				{
					// code permutation des 2 cases avec calcul de currentcel et currentcol/currentrow
					if(l_currentCol != -1 && l_currentRow != -1)
						l_currentCel = TILED_Image[l_currentRow][l_currentCol];
					else
						l_currentCel = -1;

					// A move needs a tile accepted at touch-down, a release on the empty cell, and
					// different contents in the pressed and released cells. So the player drags
					// from a tile onto the empty cell next to it.
					if(currentRow != -1 && currentCol != -1 &&	currentCell != -1 && currentCell != l_currentCel && l_currentCel != -1 &&
						l_currentCol == xcasevide && l_currentRow == ycasevide)
					{
						// This swaps the empty cell with the pressed tile.
						permut(ycasevide,xcasevide,currentRow,currentCol);

						// The board is checked after each move. A win clears gameInProgress so the
						// next Play starts a new puzzle, and unlocks the picture being solved.
						if(playerWin())
						{
							gameInProgress = false;
							win = true;
							
							// The toast appears only the first time a picture becomes unlocked.
							if(BabesBitmapsUnlocked[currentBabe] == false)
							{
								BabesBitmapsUnlocked[currentBabe] = true;
								
								activityparent.runOnUiThread(new Runnable() {
	
									@Override
									public void run()
									{
										Toast l_toast = Toast.makeText(mContext, Html.fromHtml("<center><b>New Babe unlocked!</b></center>"), Toast.LENGTH_LONG);
										l_toast.show();
									}
									
								});
	
							}
						}
					}
				}
			}

		}

		// After every release the highlight and pressed cell are cleared, so each move needs a new
		// press.
		ItemSelected = -1;
		currentRow=-1;
		currentCol=-1;
	}

	

	private void onTouchEventUpMenuMain(MotionEvent event)
	{
		// Play starts a new shuffle through STEP_STARTGAMEANIM when no game is in progress, and
		// otherwise goes straight to STEP_GAME, which keeps the board. More games opens a store
		// search with an ACTION_VIEW intent, and Gallery opens the gallery.
		ItemSelected = getItemSelectedMenuMain();

		switch (ItemSelected)
		{
			case 0:
				if(gameInProgress == false)
				{
					ChangeStep(STEP_STARTGAMEANIM);
				}
				else
				{
					ChangeStep(STEP_GAME);
				}
				break;

			case 1:
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=\"Example Studio\""));
				activityparent.startActivity(browserIntent);
				break;

			case 2:
				ChangeStep(STEP_GALLERY);
				break;

			default:
				break;
		}

		ItemSelected = -1;
	}
	

	
	public void onTouchEventDown(MotionEvent event)
	{

	    // The touch position was already converted by onTouchEvent before this handler runs.
	    startmyx = myx;
	    startmyy = myy;
	    
		switch(CurrentStep)
		{
			case STEP_LOADING:
				break;

			case STEP_MENU_MAIN:
				onTouchEventDownMenuMain(event);
				break;

			case STEP_GAME:
				onTouchEventDownGame(event);
				break;

			default :
				break;
		}
	}
	

	public void onTouchEventDownMoreGames(MotionEvent event)
	{
		ItemSelected = getItemSelectedMoreGames();

		if(ItemSelected!=-1)
		{

		}
	}
	
	/**
	 * On the board, a press is kept only when the empty cell is next to it; pressing the empty
	 * cell itself returns -1 from getDirectionEmpty. In the top band, x 10..120 goes to the main
	 * menu, 145..335 picks another random picture while unsolved, and 360..465 pauses.
	 */
	public void onTouchEventDownGame(MotionEvent event)
	{
		if(paused)
		{
			ItemSelected = getItemSelectedMenuPausedGame();
		}
		else if (gameOver==true)
		{
			ItemSelected = getItemSelectedMenuGameOverGame();
		}
		else
		{
			if(myy > yAnchBilles && myx > xAnchBilles
					&& myy < (yAnchBilles + TILE_NBinHeight*TILE_Height)
					&& myx < (xAnchBilles + TILE_NBinWidth*TILE_Width))
			{
				currentCol = Math.max(0, Math.min((int)(myx-xAnchBilles)/TILE_Width, TILE_NBinWidth-1));
				currentRow = Math.max(0, Math.min((int)(myy-yAnchBilles)/TILE_Height, TILE_NBinHeight-1));

				if(currentCol != -1 && currentRow != -1 &&
					getDirectionEmpty(currentCol,currentRow) != -1)
				{
					currentCell = TILED_Image[currentRow][currentCol];
				}
				else
				{
					currentCell = -1;
					currentCol = -1;
					currentRow = -1;
				}
				Log.i("onTouchEventDownGame","currentRow: "+currentRow);
				Log.i("onTouchEventDownGame","currentCol: "+currentCol);
			}
			else if(myy < 30)
			{
				if(myx > 10 && myx < 120)
				{
					ChangeStep(STEP_MENU_MAIN);
				}
				else if((myx > 145 && myx < 335))
				{
					if(win == false)
					{
						// Only the picture changes here; the board keeps its current shuffle, now
						// applied to the new image.
						currentBabe = Math.abs(rd.nextInt() % maxBabe);
						PoolBitmaps[IMG_fond_ingame] = BitmapFactory.decodeResource(mRes, BabesBitmaps[currentBabe]);
					}
				}
				else if((myx > 360 && myx < 465))
				{
					paused = true;
				}
			}
		}
	}

	public void onTouchEventDownMenuMain(MotionEvent event)
	{
		ItemSelected = getItemSelectedMenuMain();

		if(ItemSelected!=-1)
		{

		}
	}
	
	


	/**
	 * Writes the flag, picture index, difficulty, unlock flags and board; nothing is written
	 * before the activity is set. commit writes the changes synchronously before returning.
	 */
	public void saveDatas()
	{
		if(activityparent!=null)
		{
		    // We need an Editor object to make preference changes.
		    // All objects are from android.context.Context
		    SharedPreferences settings = activityparent.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit();

		    int index=0;
		    
		    editor.putInt("Version", Version);
		    editor.putBoolean("gameInProgress",gameInProgress);
		    editor.putInt("currentBabe",currentBabe);
		    editor.putInt("modePack",modePack);  
		    
		    Log.i("saveDatas","modePack: " + modePack);
		    
		    for(index=0;index< BabesBitmapsUnlocked.length;index++)
		    {
		    	// Keys run from "BabesBitmapsUnlocked0" to "BabesBitmapsUnlocked29".
		    	editor.putBoolean("BabesBitmapsUnlocked"+index,BabesBitmapsUnlocked[index]);
		    }

		    //current Image
		    for(index=0;index<=TILE_NBinHeight-1;index++)
		    {
		    	for(int j = 0; j <= TILE_NBinWidth-1; j++)
		    	{
		    		// index*100 is computed first and then joined as text: row 1, column 2 gives
		    		// "img100" then "img1002", and row 0, column 3 gives "img03".
		    		editor.putInt("img"+index*100+j,TILED_Image[index][j]);
		    		Log.i("saveDatas","TILED_Image["+index+"]["+j+"]: " +TILED_Image[index][j]);
		    	}
		    }

		    // Commit the edits!
		    editor.commit();
		}
	}
	
	
	

	/**
	 * Restores progress with defaults for a fresh install: no game in progress, picture 0, easy
	 * mode and all board cells 0. The board is sized from the stored difficulty first, so the read
	 * loop asks for exactly the keys saveDatas wrote for that size.
	 */
	public void loadDatas()
	{
		if(activityparent!=null)
		{
		    SharedPreferences settings = activityparent.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
		    
	    	Version = settings.getInt("Version", 0);
	    	
	    	gameInProgress = settings.getBoolean("gameInProgress",false);
	    	currentBabe = settings.getInt("currentBabe",0);
	    	modePack = settings.getInt("modePack",0);
	    	
	    	
	    	Log.i("loadDatas","modePack: " + modePack);
	        if(modePack == MODE_EASY)
	        {
	            Log.i("initgameparameters","MODE_EASY");
	            TILE_NBinWidth = 3;
	            TILE_NBinHeight = 3;
	        }
	        else
	        {
	            Log.i("initgameparameters","MODE_HARD");
	            TILE_NBinWidth = 4;
	            TILE_NBinHeight = 4;
	        }
	        TILED_Image = new int[TILE_NBinHeight][TILE_NBinWidth]; 
	        Log.i("loadDatas","TILED_Image");

	        int index=0;
	        
		    for(index=0;index< BabesBitmapsUnlocked.length;index++)
		    {
		    	BabesBitmapsUnlocked[index]= settings.getBoolean("BabesBitmapsUnlocked"+index,false);
		    }
		    // Pictures 0 and 1 stay unlocked whatever the preferences hold.
		    BabesBitmapsUnlocked[0] = true;
		    BabesBitmapsUnlocked[1] = true;

		    //current Image
		    for(index=0;index<=TILE_NBinHeight-1;index++)
		    {
		    	for(int j = 0; j <= TILE_NBinWidth-1; j++)
		    	{
		    		TILED_Image[index][j]= settings.getInt("img"+index*100+j,0);
			    	
		    		Log.i("loadDatas","TILED_Image["+index+"]["+j+"]: " +TILED_Image[index][j]);
		    	}
		    }
	        
		}
	}
	



	/**
	 * Inflates main_menu for the main menu and game_menu for the game; any other step leaves the
	 * already cleared menu empty and returns false.
	 */
	private boolean CreateOptionsMenu(Menu menu, int p_step)
	{
		MenuInflater inflater = activityparent.getMenuInflater();

		boolean result = true;

		switch (p_step)
		{
			case STEP_MENU_MAIN:
				inflater.inflate(R.menu.main_menu, menu);
				break;
			case STEP_GAME:               
				inflater.inflate(R.menu.game_menu, menu);
				break;
			
			default:
				result = false;
				break;
		}
		
		return result;
	}

	/**
	 * Acts only once the activity holds a menu in mMenu; it clears that menu and inflates the one
	 * for the current step.
	 */
	public void RefreshOptionsMenu()
	{
		if(activityparent.mMenu!=null)
		{
			activityparent.mMenu.clear();
			CreateOptionsMenu(activityparent.mMenu,CurrentStep);
		}
	}
	
	/**
	 * Help opens the help dialog, the hint item toggles the preview and options opens the
	 * difficulty dialog. Unknown ids return false so the caller can handle them.
	 */
	public boolean OptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		boolean consumed = true;

	    switch (item.getItemId())
	    {
		    case R.id.help:
		    	showHelp();
		    	break;
		    case R.id.indice:
		    	advice = !advice;
		    	break;
		    	
		    case R.id.options:
		    	showOptionsPack();
		    	break;
		    	
		    default :
		    	consumed = false;
		    	break;
	    }
		
	    return consumed;
	}
	
	/**
	 * Shows a single-choice list from R.array.gamemode, preselected at the current mode. A tap
	 * only records tmpPackMode; OK applies and saves the difficulty only when the choice differs
	 * from the mode the dialog opened with.
	 */
	private void showOptionsPack()
	{
		AlertDialog.Builder options = new AlertDialog.Builder(activityparent);
		ListView l_viewoptions = new ListView(mContext);

		l_viewoptions.setScrollContainer(false);
		l_viewoptions.setItemsCanFocus(false);
		l_viewoptions.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		l_viewoptions.setAdapter(new ArrayAdapter<String>(mContext,R.array.gamemode));

		tmpPackMode = modePack;
		newPackMode = modePack;
		options.setTitle(Html.fromHtml("<b>"+"Select Difficulty"+"</b>"));
		options.setIcon(R.drawable.ic_options);
		options.setInverseBackgroundForced(true);
		options.setSingleChoiceItems(R.array.gamemode,modePack, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				tmpPackMode = whichButton;
			}
		});

		options.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Log.i("onClick","newPackMode: "+newPackMode + "tmpPackMode: "+tmpPackMode);
				if(newPackMode != tmpPackMode)
				{
					newPackMode = tmpPackMode;
					initDifficulty();

					saveDatas();
				}
			}
		});
		options.show();
	}
	
	/**
	 * Clearing gameInProgress around the call makes initgameparameters drop the old board and pick
	 * a new random picture, so the new size gets a fresh shuffle. Setting it back marks that
	 * puzzle as the game in progress.
	 */
	private void initDifficulty()
	{
		modePack = newPackMode;
		gameInProgress = false;
		initgameparameters();
		gameInProgress = true;
	}

	/**
	 * Both listeners are empty, so OK or cancel simply dismisses the dialog.
	 */
	private void showHelp()
	{
		AlertDialog.Builder help = new AlertDialog.Builder(activityparent);
		TextView l_viewhelp = new TextView(mContext);
		l_viewhelp.setScrollContainer(true);
		
		help.setTitle(Html.fromHtml("<b>"+"Help on Hot Puzzle"+"</b>"));
		help.setIcon(R.drawable.ic_help);
		help.setMessage(Html.fromHtml("<b><u>Hot to play:</u></b><br/><small>To play, simply swap tiles to reform the picture. Each puzzle solved unlock the picture in the gallery<br/>Enjoy and try to solve all puzzles to unlock all pictures!</small>"
										+"<br/><br/><b><u>In game:</u></b><br/><small>In game you can try another puzzle by changing current Babes. For this, use New girl button.</small>"
										+"<br/><br/><b><u>Gallery:</u></b><br/><small>To unlock all babes, play and solve all puzzles.</small>"));
		
		help.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{}
		});
		
		help.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{}
		});
		help.show();
	
	}






	// GAME FUNCTIONS
	
	//	GET Row
	public int getRow(int numimg)
	{
		// Row of a tile number in the solved picture; on 4x4, tile 6 is in row 1 and, by getCol,
		// column 2.
		return  numimg / TILE_NBinWidth;
	}
	
	//	GET X
	public int getX(int indexCell)
	{
		// Linear scan for the first cell holding indexCell; returns its column, or -1 when no cell
		// holds it.
		int l_res = -1;
		for(int i = 0; i < TILE_NBinHeight;i++)
		{
			for(int j = 0; j < TILE_NBinWidth;j++)
			{
				if(TILED_Image[i][j] == indexCell)
				{
					l_res = j;
					return l_res;
				}
			}
		}
		
		return l_res;
	}

	//	GET Y
	public int getY(int indexCell)
	{
		int l_res = -1;
		for(int i = 0; i < TILE_NBinHeight;i++)
		{
			for(int j = 0; j < TILE_NBinWidth;j++)
			{
				if(TILED_Image[i][j] == indexCell)
				{
					l_res = i;
					return l_res;
				}				
			}
		}
		
		return l_res;
	}
	
	//	GET free X
	public int getFreeX()
	{
		// Column of the empty marker, found by the same scan; -1 if the board holds no marker.
		int l_res = -1;
		for(int i = 0; i < TILE_NBinHeight;i++)
		{
			for(int j = 0; j < TILE_NBinWidth;j++)
			{
				if(TILED_Image[i][j] == getNumeroEmptyTile())
				{
					l_res = j;
					return l_res;
				}
			}
		}
		
		return l_res;
	}

	//	GET free Y
	public int getFreeY()
	{
		int l_res = -1;
		for(int i = 0; i < TILE_NBinHeight;i++)
		{
			for(int j = 0; j < TILE_NBinWidth;j++)
			{
				if(TILED_Image[i][j] == getNumeroEmptyTile())
				{
					l_res = i;
					return l_res;
				}				
			}
		}
		
		return l_res;
	}

	//get Numero Tile
	public int getNumeroTile(int i, int j)
	{
		// Row-major numbering: cell (2,1) on 3x3 is 7.
		return (i)*TILE_NBinWidth+(j);
	}

	//get Empty Tile
	public int getNumeroEmptyTile()
	{
		// The marker is one past the largest tile number. On 3x3 it is 9, while the solved board
		// holds 0..7 and the marker in the last cell.
		return TILE_NBinHeight*TILE_NBinWidth;
	}

	//	GET Col
	public int getCol(int numimg)
	{
		return numimg % TILE_NBinWidth;
	}

	/**
	 * Fills the board in solved order, puts the marker in the last cell and shuffles. A null
	 * bitmap leaves the board and tile sizes unchanged.
	 */
	public void init_TILED_Image(Bitmap tiledImage)
	{
		if(tiledImage != null)
		{
			TILE_Width = tiledImage.getWidth()/TILE_NBinWidth;
			TILE_Height = tiledImage.getHeight()/TILE_NBinHeight;


			System.out.println("TILE_Width: "+TILE_Width + " TILE_Height: "+TILE_Height);


			TILED_Image = new int[TILE_NBinHeight][TILE_NBinWidth]; 

			for(int i = 0; i < TILE_NBinHeight;i++)
			{
				for(int j = 0; j < TILE_NBinWidth;j++)
				{
					TILED_Image[i][j] = getNumeroTile(i, j);

					System.out.println("TILED_Image["+i+"]["+j+"]: "+TILED_Image[i][j]);
				}
			}

			TILED_Image[TILE_NBinHeight-1][TILE_NBinWidth-1] = getNumeroEmptyTile();

			shake_TILED_Image();

			for(int i = 0; i < TILE_NBinHeight;i++)
			{
				for(int j = 0; j < TILE_NBinWidth;j++)
				{
					System.out.println("shake_TILED_Image["+i+"]["+j+"]: "+TILED_Image[i][j]);
				}
			}
		}
	}

	/**
	 * Gives 0..limit-1; a limit of 0 throws ArithmeticException from the remainder.
	 */
	public static final int getRandomInt(int limit)
	{
		return Math.abs(rd.nextInt() % limit);
	}

	/**
	 * Each check compares the empty cell with one neighbour. For example, empty at column 1, row 2
	 * and a query for column 2, row 2 gives DIR_GAUCHE. A diagonal empty cell, or the cell being
	 * the empty one, gives -1.
	 */
	public int getDirectionEmpty(int col, int row)
	{
		int l_res = -1;
		int l_freeX = getFreeX();
		int l_freeY = getFreeY();

		/**
		 * if a move is possible, it means a tile is free
		 */
		if(l_freeX == (col-1) && l_freeY == row)
		{
			l_res = DIR_GAUCHE;
		}

		if(l_freeX == (col+1) && l_freeY == row)
		{
			l_res = DIR_DROITE;
		}

		if(l_freeX == col && l_freeY == (row+1))
		{
			l_res = DIR_BAS;
		}

		if(l_freeX == col && l_freeY == (row-1))
		{
			l_res = DIR_HAUT;
		}


		return l_res;
	}

	/**
	 * Does NB_Shake random exchanges of any two cells, not slides, and counts those that move
	 * something.
	 */
	public void shake_TILED_Image()
	{
		int l_swaps = 0;
		for(int i = 0; i < NB_Shake; i++)
		{
			int tmpsrcX = getRandomInt(TILE_NBinWidth);
			int tmpsrcY = getRandomInt(TILE_NBinHeight);
			int tmpdstX = getRandomInt(TILE_NBinWidth);
			int tmpdstY = getRandomInt(TILE_NBinHeight);
			int tmp = TILED_Image[tmpsrcY][tmpsrcX];
			TILED_Image[tmpsrcY][tmpsrcX] = TILED_Image[tmpdstY][tmpdstX];
			TILED_Image[tmpdstY][tmpdstX] = tmp;
			if(tmpsrcX != tmpdstX || tmpsrcY != tmpdstY)
				l_swaps++;
		}

		// If the marker ended elsewhere, the corner tile moves into the marker's cell, one more
		// exchange; for example marker at (0,2) with tile 5 in the corner sends tile 5 to (0,2).
		if(TILED_Image[TILE_NBinHeight-1][TILE_NBinWidth-1] != getNumeroEmptyTile())
		{
			TILED_Image[getFreeY()][getFreeX()] = TILED_Image[TILE_NBinHeight-1][TILE_NBinWidth-1];
			l_swaps++;
		}
		TILED_Image[TILE_NBinHeight-1][TILE_NBinWidth-1] = getNumeroEmptyTile();
		// With the empty cell in its corner, slides can solve only a board made by an even number
		// of swaps: one more swap of two tiles makes an odd one solvable.
		if(l_swaps % 2 == 1)
			permut(0,0,0,1);
	}
	
	/**
	 * Exchanges two cells; it serves both the shuffle parity fix and player moves.
	 */
	private void permut(int row1, int col1, int row2, int col2)
	{
		int tmp = TILED_Image[row1][col1];
		TILED_Image[row1][col1] = TILED_Image[row2][col2];
		TILED_Image[row2][col2] = tmp;
	}

	/**
	 * Solved means the marker is in the last cell and every other cell (i,j) holds i*cols+j; on
	 * 3x3 that is 0..7 followed by 9.
	 */
	private boolean playerWin()
	{
		if(TILED_Image[TILE_NBinHeight-1][TILE_NBinWidth-1] == getNumeroEmptyTile())
		{
			for(int i = 0; i < TILE_NBinHeight;i++)
			{
				for(int j = 0; j < TILE_NBinWidth;j++)
				{
					if(TILED_Image[i][j] != getNumeroTile(i, j))
					{
						if(!(i==(TILE_NBinHeight-1) && j==(TILE_NBinWidth-1)))
						{
							return false;
						}
					}
				}
			}
			return true;
		}
		return false;
	}
}
