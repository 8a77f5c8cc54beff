/*
 * Checks the activity's screen through Player: screen() holds the promo image, the AdView banner
 * and the DrawingView in that order. view() reads the last child, so it still finds the game after
 * the promo image is removed. Each test builds a new Player, and stop() destroys the current
 * view's surface to end its render loop.
 */
package com.bririmex.hotdppuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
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
	public void stop() {
		player.surfaceDestroyed();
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
		// On the main menu the options menu has no hint item, unlike in a game.
		assertEquals(Arrays.asList(R.id.help, R.id.options), player.optionsMenu());
	}

	@Test
	public void thePromoImageGoesWhenAnAdComesAndEnteringAGameShowsTheBanner() {
		player = new Player();
		View banner = player.screen().getChildAt(1);
		// The AdView here reports every load as failed, so the test calls onReceiveAd itself to
		// bring an ad.
		player.activity.onReceiveAd((AdView) banner);
		assertEquals(2, player.screen().getChildCount());
		assertSame(banner, player.screen().getChildAt(0));

		player.waitFor("the main menu", player::onMainMenu);
		player.tap(240, 325);
		player.waitFor("the game", player::inGame);
		assertTrue(banner.isShown());
	}

	@Test
	public void tappingThePromoImageOpensTheOtherGamesStorePage() {
		player = new Player();
		player.screen().getChildAt(0).performClick();
		Intent intent = shadowOf(player.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.example.blockbreaker", intent.getDataString());
	}

	@Test
	public void aRelaunchRebuildsTheScreenWithAFreshGameView() {
		player = new Player();
		DrawingView first = player.view();
		player.controller.newIntent(new Intent(player.activity, HotDPPuzzle.class));
		// Only the old view's surface is destroyed here, so its render loop ends before the new
		// view is checked.
		Player.surfaceDestroyed(first);
		assertNotSame(first, player.view());
		assertEquals(3, player.screen().getChildCount());

		// surface() also clears the frame the old view drew, so the main-menu check reads only the
		// new view's drawing.
		player.surface();
		player.waitFor("the main menu", player::onMainMenu);
	}
}
