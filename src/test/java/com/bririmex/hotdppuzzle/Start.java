/*
 * Runs a Player up to the main menu, then compresses the shared static frame DrawingView.bitmap2
 * to a lossless PNG.
 */
package com.bririmex.hotdppuzzle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts the game as a device would and writes what it shows to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Player player = new Player();
		// Waiting for the main menu makes sure the frame already shows it before it is written.
		player.waitFor("the end of loading", player::onMainMenu);
		try (OutputStream out = new FileOutputStream(new File("target/screen.png"))) {
			DrawingView.bitmap2.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		player.surfaceDestroyed();
	}
}
