package com.bririmex.hotdppuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavingTest {
	private Player player;

	@After
	public void stop() throws Exception {
		player.stop();
	}

	@Test
	public void theSurfaceGoingAwaySavesTheGame() {
		player = new Player();
		player.waitFor("the main menu", player::onMainMenu);
		player.tap(240, 325);
		player.waitFor("the game", () -> player.inGame() && player.picture() >= 0);

		player.surfaceDestroyed();
		SharedPreferences saved = Player.saved();
		assertTrue(saved.getBoolean("gameInProgress", false));
		assertEquals(player.picture(), saved.getInt("currentBabe", -1));
		assertEquals(0, saved.getInt("modePack", -1));
		assertTrue(saved.getBoolean("BabesBitmapsUnlocked1", false));
		assertFalse(saved.getBoolean("BabesBitmapsUnlocked2", true));
		for (int tile = 0; tile < 8; tile++) {
			assertEquals(tile, saved.getInt("img" + player.view().getY(tile) * 100 + player.view().getX(tile), -1));
		}
	}

	@Test
	public void aNewStartRestoresModePictureAndUnlocksAndGoesIntoTheGame() {
		Player.saved().edit().putInt("modePack", 1).putBoolean("BabesBitmapsUnlocked7", true).commit();
		player = Player.inSavedGame(7);
		assertEquals(4, player.side());

		player.surfaceDestroyed();
		assertTrue(Player.saved().getBoolean("BabesBitmapsUnlocked7", false));
	}
}
