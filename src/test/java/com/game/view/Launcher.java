package com.game.view;

import static org.robolectric.Shadows.shadowOf;

import com.belrotra.three.LittleThreeActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game in its host, Robolectric, and prints what shows; not a test (the README's start
 * command runs it by name).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() {
		// Play.launch waits out the splash, so the first print shows the menu.
		LittleThreeActivity activity = Play.launch();
		System.out.println("after the splash: " + shadowOf(activity).getContentView().getClass().getSimpleName());
		Play.tap(activity.menuView, Play.button(activity.menuView, "startButton"));
		// Runs the posted message that swaps in the game view.
		Play.idle(0);
		System.out.println("after Start: " + shadowOf(activity).getContentView().getClass().getSimpleName());
		for (int[] row : activity.gameView.grid)
			System.out.println(Arrays.toString(row));
	}
}
