/*
 * Starts each test on the main menu of a fresh Player and taps its buttons at fixed points in the
 * 480x725 space: Play at (240,325), More games at (240,420) and the gallery at (240,515). Screens
 * are recognised by colours of the frame at chosen pixels.
 */
package com.bririmex.hotdppuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuTest {
	private Player player;

	@Before
	public void start() {
		player = new Player();
		player.waitFor("the main menu", player::onMainMenu);
	}

	@After
	public void stop() {
		player.surfaceDestroyed();
	}

	@Test
	public void playStartsAGameThenGoesBackIntoIt() {
		player.tap(240, 325);
		player.waitFor("the game", () -> player.inGame() && player.picture() >= 0);
		// A game adds the hint item between help and options.
		assertEquals(Arrays.asList(R.id.help, R.id.indice, R.id.options), player.optionsMenu());
		int picture = player.picture();
		List<Integer> board = player.board();

		player.key(KeyEvent.KEYCODE_BACK);
		player.waitFor("the main menu", player::onMainMenu);
		player.tap(240, 325);
		// Play after Back resumes the same picture and board instead of shuffling a new one.
		player.waitFor("the same picture", () -> player.inGame() && player.picture() == picture);
		assertEquals(board, player.board());
	}

	@Test
	public void moreGamesOpensTheStoreSearch() {
		player.tap(240, 420);
		Intent intent = shadowOf(player.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString().startsWith("market://search?q="));
	}

	@Test
	public void galleryStepsBackAndForthOverThePicturesWithTheLockOnLockedOnes() {
		player.tap(240, 515);
		player.waitFor("picture 0", () -> Player.pixel(2, 2) == Player.GALLERY_BAR && player.pictureOf(Player.pixel(30, 700)) == 0);

		// Stepping back from picture 0 wraps round to picture 29, which is still locked.
		player.tap(50, 15);
		player.waitFor("the locked last picture", () -> player.pictureOf(Player.pixel(30, 700)) == 29 && Player.pixel(150, 400) == Player.LOCK);
		// Stepping forward from 29 wraps back to picture 0, shown without the lock.
		player.tap(420, 15);
		player.waitFor("picture 0 unlocked", () -> player.pictureOf(Player.pixel(30, 700)) == 0 && Player.pixel(150, 400) != Player.LOCK);

		player.key(KeyEvent.KEYCODE_BACK);
		player.waitFor("the main menu", player::onMainMenu);
	}

	@Test
	public void backFinishesTheActivity() {
		player.key(KeyEvent.KEYCODE_BACK);
		// Back on the main menu finishes the activity at once, with no frame to wait for.
		assertTrue(player.activity.isFinishing());
	}
}
