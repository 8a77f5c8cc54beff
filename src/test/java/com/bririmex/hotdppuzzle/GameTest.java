/*
 * Plays a saved 3x3 game of picture 5 through Player: each test starts from Player.inSavedGame(5),
 * presses and releases in the game's 480x725 space, and checks the board through DrawingView's
 * getters and the screen through pixels of the drawn frame. stop() destroys the surface after
 * every test, ending the render loop. Two tests set the private board field by reflection so that
 * one slide solves it.
 */
package com.bririmex.hotdppuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
	private Player player;
	private DrawingView view;

	@Before
	public void start() {
		// The saved board has the empty cell in column 2, row 2, and tile 7 beside it in column 1.
		player = Player.inSavedGame(5);
		view = player.view();
	}

	@After
	public void stop() {
		player.surfaceDestroyed();
	}

	/** Presses the cell (col,row) and releases on the cell (toCol,toRow). */
	private void slide(int col, int row, int toCol, int toRow) {
		player.touch(MotionEvent.ACTION_DOWN, player.cellX(col), player.cellY(row));
		player.touch(MotionEvent.ACTION_UP, player.cellX(toCol), player.cellY(toRow));
	}

	private void solveFromOneMoveAway() throws Exception {
		Field board = DrawingView.class.getDeclaredField("TILED_Image");
		board.setAccessible(true);
		// Going by the slide below, 9 is the empty cell just left of tile 7 in the last row, so
		// moving tile 7 left completes the picture.
		board.set(view, new int[][] {{0, 1, 2}, {3, 4, 5}, {6, 9, 7}});
		slide(2, 2, 1, 2);
	}

	@Test
	public void aPressedTileBesideTheEmptyCellIsMaskedThenSlidesIntoIt() {
		int freeCol = view.getFreeX();
		int freeRow = view.getFreeY();
		int tile = player.tileAt(freeCol - 1, freeRow);
		int x = (int) player.cellX(freeCol - 1);
		int y = (int) player.cellY(freeRow);
		// Read before the press so the wait below sees the mask arrive; here x = 7 + 1.5 * 156 =
		// 241 and y = 39 + 2.5 * 228 = 609.
		int unmasked = Player.pixel(x, y);

		player.touch(MotionEvent.ACTION_DOWN, x, y);
		player.waitFor("the mask", () -> Player.pixel(x, y) != unmasked);
		player.touch(MotionEvent.ACTION_UP, player.cellX(freeCol), player.cellY(freeRow));

		assertEquals(freeCol, view.getX(tile));
		assertEquals(freeCol - 1, view.getFreeX());
	}

	@Test
	public void otherPressesAndReleasesMoveNothing() {
		List<Integer> board = player.board();
		// A far tile dropped on the empty cell, a neighbour released where it was pressed, and a
		// neighbour released on another tile.
		slide(0, 0, 2, 2);
		slide(1, 2, 1, 2);
		slide(1, 2, 0, 2);
		assertEquals(board, player.board());
	}

	@Test
	public void theLastMoveShowsThePictureEndsTheGameAndUnlocksItOnce() throws Exception {
		solveFromOneMoveAway();
		player.waitFor("the whole picture", () -> player.pictureOf(Player.pixel(327, 719)) == 5);
		assertEquals("New Babe unlocked!", ShadowToast.getTextOfLatestToast().trim());

		// Once the game has ended, these top-bar taps must not change the saved picture.
		for (int i = 0; i < 5; i++) {
			player.tap(240, 15);
		}
		player.surfaceDestroyed();
		assertFalse(Player.saved().getBoolean("gameInProgress", true));
		assertEquals(5, Player.saved().getInt("currentBabe", -1));
		assertTrue(Player.saved().getBoolean("BabesBitmapsUnlocked5", false));

		// A second win still moves the tile but shows no second toast.
		solveFromOneMoveAway();
		assertEquals(2, view.getFreeX());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void topBarChangesThePictureOnTheSameBoardAndGoesToTheMenu() {
		List<Integer> board = player.board();
		// The tap is inside the condition, so it repeats until a readable picture other than 5
		// shows.
		player.waitFor("another picture", () -> {
			player.tap(240, 15);
			return player.picture() != 5 && player.picture() >= 0;
		});
		assertEquals(board, player.board());

		player.tap(65, 15);
		player.waitFor("the main menu", player::onMainMenu);
	}

	private void pause() {
		player.tap(412, 15);
		player.waitFor("the pause menu", () -> Player.pixel(240, 55) == Player.PAUSE_LABEL);
	}

	/**
	 * Slides can solve a board only when its permutation and the empty cell's distance from the
	 * corner have the same parity.
	 */
	private boolean solvable() {
		List<Integer> cells = player.board();
		// Starts at the empty cell's distance from the bottom-right corner, and each cycle of
		// length L adds L - 1 swaps. On the saved board the cells are [2,0,1,3,...,8] and the
		// distance is 0. The cycle 0-2-1 adds 2, so the parity is even and the board is solvable.
		int parity = 2 * (player.side() - 1) - view.getFreeX() - view.getFreeY();
		boolean[] seen = new boolean[cells.size()];
		for (int tile = 0; tile < cells.size(); tile++) {
			if (!seen[tile]) {
				parity--;
				for (int t = tile; !seen[t]; t = cells.get(t)) {
					seen[t] = true;
					parity++;
				}
			}
		}
		return parity % 2 == 0;
	}

	@Test
	public void pauseMenuResumesRestartsWithANewSolvableShuffleAndGoesToTheMenu() {
		pause();
		player.tap(240, 265);
		player.waitFor("the game", player::inGame);

		// Random swaps alone leave about half of all boards unsolvable: restart enough to meet one.
		for (int i = 0; i < 12; i++) {
			List<Integer> board = player.board();
			pause();
			player.tap(240, 360);
			player.waitFor("a new shuffle of the same picture",
					() -> player.inGame() && !player.board().equals(board) && player.picture() == 5);
			assertTrue(solvable());
		}

		pause();
		player.tap(240, 455);
		player.waitFor("the main menu", player::onMainMenu);
	}
}
