/*
 * Shows a full-screen, portrait puzzle screen made of one vertical layout: a clickable promo
 * image, a banner ad and a DrawingView. Both onCreate and onNewIntent build that layout through
 * StartVersusPanel, which replaces any earlier banner and drawing view. Menu preparation and item
 * selection are passed to the current DrawingView. The activity listens to its own banner so that
 * the promo image is removed once an ad arrives, and onDestroy tears down the banner and the ad
 * SDK float.
 */
package com.bririmex.hotdppuzzle;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.iinmobi.adsdklib.AdSdk;

public class HotDPPuzzle extends Activity implements  AdListener  {	
	public Menu mMenu;
	private DrawingView mMainView;
    private AdView advertising;
    private String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    private ImageView mImage;
    private LinearLayout rl;
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

  	 AdSdk.initSdk(this);

  	// Must run before setContentView, because Android rejects requestWindowFeature once content
  	// has been added.
  	setFullScreen(); 

    	setContentView(R.layout.main);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	
        // Builds the real layout, which replaces the main layout content set just above.
        StartVersusPanel(getIntent().getExtras());
    }
	
    
    @Override
    public void onActivityResult(int requestCode, int resultCode,  final Intent data) {
       
        super.onActivityResult(requestCode, resultCode, data);
    }

  
	public void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	getWindow().setWindowAnimations(android.R.style.Animation_Toast);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false while no drawing view exists keeps the options menu from being shown.
		if(mMainView!=null){
			mMainView.RefreshOptionsMenu();
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(mMainView!=null){
			mMainView.OptionsItemSelected(item);
			return true;
		}else{
			return false;
		}				
	}
	
	@Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Stores the new intent so that getIntent returns it. The panel is then rebuilt from
        // scratch, so the previous DrawingView and its state are dropped.
        setIntent(newIntent);
        StartVersusPanel(getIntent().getExtras());
        
    }
	public void StartVersusPanel(Bundle levelBundle){
	    // Create an ad, in place of the previous banner, which is destroyed.
	    if(advertising != null)
	    	advertising.destroy();
	    // This activity is set as the new banner's listener below, which lets onReceiveAd later
	    // remove the promo image.
	    advertising = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);

	    // Register for ad events.
	    advertising.setAdListener(this);

	    mImage=new ImageView(this);
	    mImage.setImageResource(R.drawable.bandeaupub);
		mMainView = new DrawingView(this);

			mMainView.setActivity(this);
		rl=new LinearLayout(this);
		rl.setOrientation(LinearLayout.VERTICAL);
		
			advertising.loadAd(new AdRequest());
			mImage.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.blockbreaker"));
					HotDPPuzzle.this.startActivity(browserIntent);
			    }
			});
			// Children stack from top to bottom: promo image, banner, then the drawing view.
			rl.addView(mImage);
	        rl.addView(advertising);	    
	        rl.addView(mMainView);

	    setContentView(rl);
	}

	public void ShowAd() {
		Log.i("ShowAd","in da place");
		advertising.setVisibility(View.VISIBLE);
		}
	
	/*
	 * Overrides of AdListener methods.
	 */
	@Override
	public void onReceiveAd(Ad ad) {
		Log.e("-- onReceiveAd --", "onReceiveAd");
		// Once an ad has arrived the promo image is taken out of the layout; if no ad arrives, it
		// stays above the banner.
		rl.removeView(mImage);
		}
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
	    Log.e("-- onFailedToReceiveAd --", "onFailedToReceiveAd");
	}

	@Override
	public void onPresentScreen(Ad ad) {
	    Log.e("-- onPresentScreen --", "onPresentScreen");
	}

	@Override
	public void onDismissScreen(Ad ad) {
	    Log.e("-- onDismissScreen --", "onDismissScreen");
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	    Log.e("-- onLeaveApplication --", "onLeaveApplication");
	}
	 @Override
	protected void onDestroy() {
 		super.onDestroy();
         AdSdk.dismissFloat(this);
         // Releases the banner created by the last StartVersusPanel call.
         advertising.destroy();
 	}	
}
