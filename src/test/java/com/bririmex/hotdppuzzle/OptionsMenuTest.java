/*
 * Works the options menu of a saved 3x3 game of picture 5. choose() fires a menu item through the
 * activity's menu and returns the dialog it opened. ok() presses the positive button and then runs
 * the main looper, so the listener's work is done before the checks.
 */
package com.bririmex.hotdppuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsMenuTest {
	private Player player;

	@Before
	public void start() {
		player = Player.inSavedGame(5);
		// The saved game must already show the hint item, or the hint test could not choose it.
		assertEquals(Arrays.asList(R.id.help, R.id.indice, R.id.options), player.optionsMenu());
	}

	@After
	public void stop() {
		player.surfaceDestroyed();
	}

	private AlertDialog choose(int item) {
		player.activity.mMenu.performIdentifierAction(item, 0);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Player.idle();
	}

	@Test
	public void helpOpensTheHelpDialog() {
		AlertDialog help = choose(R.id.help);
		assertTrue(help.isShowing());
		assertEquals("Help on Hot Puzzle", shadowOf(help).getTitle().toString());
	}

	@Test
	public void hintShowsThePictureAndTheNextReleaseOnlyHidesIt() {
		choose(R.id.indice);
		player.waitFor("the hint", () -> Player.pixel(120, 188) == Player.HINT_PANEL);

		List<Integer> board = player.board();
		int freeCol = player.view().getFreeX();
		int freeRow = player.view().getFreeY();
		// A slide that would normally move the tile beside the empty cell; with the hint up, its
		// release only hides the hint.
		player.touch(MotionEvent.ACTION_DOWN, player.cellX(freeCol - 1), player.cellY(freeRow));
		player.touch(MotionEvent.ACTION_UP, player.cellX(freeCol), player.cellY(freeRow));
		player.waitFor("the hint to go", () -> player.inGame() && Player.pixel(120, 188) != Player.HINT_PANEL);
		assertEquals(board, player.board());
	}

	@Test
	public void optionsResizesTheBoardAndSavesOnlyOnANewChoice() {
		List<Integer> board = player.board();
		// Confirming without picking a new size changes nothing and writes no modePack.
		ok(choose(R.id.options));
		assertEquals(board, player.board());
		assertFalse(Player.saved().contains("modePack"));

		AlertDialog options = choose(R.id.options);
		// Item 1 is the 4x4 size: it rebuilds the board and saves modePack 1 with the game still
		// marked in progress.
		shadowOf(options).clickOnItem(1);
		ok(options);
		assertEquals(4, player.side());
		assertEquals(1, Player.saved().getInt("modePack", 0));
		assertTrue(Player.saved().getBoolean("gameInProgress", false));
	}
}
