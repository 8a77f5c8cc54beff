/*
 * Checks both sides of saving. Destroying the surface of a running game must write the game to the
 * shared preferences and stop the render thread, and preferences written before startup must bring
 * the game back. Board keys are "img" + row*100 + col built by string concatenation, so row 1,
 * column 2 is "img1002" and row 0, column 1 is "img01".
 */
package com.bririmex.hotdppuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.util.List;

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
	public void stop() {
		player.surfaceDestroyed();
	}

	@Test
	public void theSurfaceGoingAwaySavesTheGameAndEndsTheRenderLoopUntilItComesBack() throws Exception {
		player = new Player();
		player.waitFor("the main menu", player::onMainMenu);
		player.tap(240, 325);
		player.waitFor("the game", () -> player.inGame() && player.picture() >= 0);

		Field renderThread = DrawingView.class.getDeclaredField("cv_thread");
		renderThread.setAccessible(true);
		Thread thread = (Thread) renderThread.get(player.view());
		List<Integer> board = player.board();
		player.surfaceDestroyed();
		// Checked right after the call, so the thread must have ended before surfaceDestroyed
		// returns.
		assertFalse(thread.isAlive());
		SharedPreferences saved = Player.saved();
		assertTrue(saved.getBoolean("gameInProgress", false));
		assertEquals(player.picture(), saved.getInt("currentBabe", -1));
		assertEquals(0, saved.getInt("modePack", -1));
		// A new game has picture 1 unlocked and picture 2 still locked.
		assertTrue(saved.getBoolean("BabesBitmapsUnlocked1", false));
		assertFalse(saved.getBoolean("BabesBitmapsUnlocked2", true));
		for (int tile = 0; tile < 8; tile++) {
			// Each tile's own number is saved under the key of the cell it stands in.
			assertEquals(tile, saved.getInt("img" + player.view().getY(tile) * 100 + player.view().getX(tile), -1));
		}

		player.surface();
		player.waitFor("the same game", () -> player.inGame() && player.board().equals(board));
	}

	@Test
	public void aNewStartRestoresModePictureUnlocksAndBoardAndGoesIntoTheGame() {
		SharedPreferences.Editor saved = Player.saved().edit().putBoolean("gameInProgress", true).putInt("currentBabe", 7).putInt("modePack", 1).putBoolean("BabesBitmapsUnlocked7", true);
		// A 4x4 board with the empty cell (16) top left and every tile one cell further on.
		for (int cell = 0; cell < 16; cell++) {
			// Cell 0 (key img00) holds 16, the empty value, and cell 5 (key img1001) holds tile 4.
			saved.putInt("img" + cell / 4 * 100 + cell % 4, cell == 0 ? 16 : cell - 1);
		}
		saved.commit();
		player = new Player();
		player.waitFor("the saved game", () -> player.inGame() && player.picture() == 7);
		assertEquals(4, player.side());
		// The board's last entry is the empty cell, at cell 0.
		assertEquals(0, (int) player.board().get(15));
		assertEquals(0, player.tileAt(1, 0));

		player.surfaceDestroyed();
		assertTrue(Player.saved().getBoolean("BabesBitmapsUnlocked7", false));
	}
}
