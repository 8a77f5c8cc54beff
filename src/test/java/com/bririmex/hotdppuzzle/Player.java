package com.bririmex.hotdppuzzle;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays the device's and the user's part for HotDPPuzzle under Robolectric: the surface, focus,
 * keys and taps in the game's 480x725 space, and the pixels of the frame it draws.
 */
final class Player {
	// Colours of the placeholder art at points that tell the screens apart.
	static final int PLAY_BUTTON = 0xFF1E5AA8;
	static final int GAME_BAR = 0xFF202020;
	static final int GALLERY_BAR = 0xFF00695C;
	static final int PAUSE_LABEL = 0xFF6A1B9A;
	static final int LOCK = 0xFFB71C1C;
	static final int HINT_PANEL = 0xFFFAFAFA;

	private static int[] pictureColours;

	final ActivityController<HotDPPuzzle> controller;
	final HotDPPuzzle activity;

	Player() {
		controller = Robolectric.buildActivity(HotDPPuzzle.class).setup();
		activity = controller.get();
		surface();
	}

	/** Starts as the program does with a game of that picture in progress, saved on 3x3. */
	static Player inSavedGame(int picture) {
		SharedPreferences.Editor saved = saved().edit().putBoolean("gameInProgress", true).putInt("currentBabe", picture);
		// The top row turned by one, the empty cell (9) in its corner.
		int[] board = {1, 2, 0, 3, 4, 5, 6, 7, 9};
		for (int cell = 0; cell < 9; cell++) {
			saved.putInt("img" + cell / 3 * 100 + cell % 3, board[cell]);
		}
		saved.commit();
		Player player = new Player();
		player.waitFor("the saved game", () -> player.inGame() && player.picture() == picture);
		return player;
	}

	ViewGroup screen() {
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The game view, last on the screen: the promo image above it goes when an ad comes. */
	DrawingView view() {
		return (DrawingView) screen().getChildAt(screen().getChildCount() - 1);
	}

	/** What a device's window does once the game view is laid out. */
	void surface() {
		// The frame is a static field: drop the one that an earlier game view drew.
		DrawingView.bitmap2 = null;
		DrawingView view = view();
		view.requestFocus();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		}
	}

	/** Also ends the render loop, so the tests end with it and no thread outlives them. */
	void surfaceDestroyed() {
		surfaceDestroyed(view());
	}

	/** What a device's window does when the view leaves it or the app goes to the background. */
	static void surfaceDestroyed(DrawingView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
	}

	void key(int keyCode) {
		activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
	}

	/** Runs what is posted to the main thread, such as a dialog button's listener. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the options menu with the MENU key, closes it again as a user does, and lists its items. */
	List<Integer> optionsMenu() {
		key(KeyEvent.KEYCODE_MENU);
		activity.closeOptionsMenu();
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < activity.mMenu.size(); i++) {
			ids.add(activity.mMenu.getItem(i).getItemId());
		}
		return ids;
	}

	void touch(int action, float x, float y) {
		DrawingView view = view();
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action,
				x * view.getWidth() / 480f, y * view.getHeight() / 725f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		idle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	static SharedPreferences saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.hedonygames.hotdppuzzle", 0);
	}

	/** Tiles in a row of the board: 3 or 4. */
	int side() {
		return (int) Math.round(Math.sqrt(view().getNumeroEmptyTile()));
	}

	float cellX(int col) {
		return 7 + (col + 0.5f) * 468 / side();
	}

	float cellY(int row) {
		return 39 + (row + 0.5f) * 684 / side();
	}

	/** The tile standing in that cell, read through getX/getY. */
	int tileAt(int col, int row) {
		int tile = 0;
		while (view().getX(tile) != col || view().getY(tile) != row) {
			tile++;
		}
		return tile;
	}

	/** The cell of each tile, then of the empty cell, as the game keeps the board. */
	List<Integer> board() {
		DrawingView view = view();
		int n = side();
		List<Integer> cells = new ArrayList<>();
		for (int tile = 0; tile < n * n - 1; tile++) {
			cells.add(view.getY(tile) * n + view.getX(tile));
		}
		cells.add(view.getFreeY() * n + view.getFreeX());
		return cells;
	}

	/** The picture on the board, told by its bottom-left tile (-1 while no whole frame shows it). */
	int picture() {
		int n = side();
		int tile = (n - 1) * n;
		return pictureOf(pixel((int) cellX(view().getX(tile)), (int) cellY(view().getY(tile))));
	}

	/** The picture whose triangle has that colour, or -1. */
	int pictureOf(int colour) {
		if (pictureColours == null) {
			pictureColours = new int[30];
			for (int i = 0; i < 30; i++) {
				pictureColours[i] = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg01 + i).getPixel(23, 661);
			}
		}
		for (int i = 0; i < 30; i++) {
			if (pictureColours[i] == colour) {
				return i;
			}
		}
		return -1;
	}

	static int pixel(int x, int y) {
		return DrawingView.bitmap2 == null ? 0 : DrawingView.bitmap2.getPixel(x, y);
	}

	boolean onMainMenu() {
		return pixel(240, 300) == PLAY_BUTTON;
	}

	boolean inGame() {
		return pixel(2, 2) == GAME_BAR && pixel(240, 55) != PAUSE_LABEL;
	}

	/** Waits, while the main thread runs what the render thread posts, until the frame shows it. */
	void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}
}
