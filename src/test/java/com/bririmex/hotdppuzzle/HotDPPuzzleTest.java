package com.bririmex.hotdppuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.ads.AdView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HotDPPuzzleTest {
	private Player player;

	@After
	public void stop() throws Exception {
		player.stop();
	}

	@Test
	public void startsFullScreenWithPromoBannerAndGameThenShowsTheMainMenu() {
		player = new Player();
		ViewGroup screen = player.screen();
		assertTrue(screen.getChildAt(0) instanceof ImageView);
		assertTrue(screen.getChildAt(1) instanceof AdView);
		assertTrue(screen.getChildAt(2) instanceof DrawingView);
		assertTrue(screen.getChildAt(2).getHeight() > 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.activity.getRequestedOrientation());
		assertTrue((player.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		player.waitFor("the main menu", player::onMainMenu);
		assertEquals(Arrays.asList(R.id.help, R.id.options), player.optionsMenu());
	}
}
