/*
 * Follows the app from launch through the splash to the menu, and between menu, game and the help
 * and about pages: resuming versus a new board after a finished round, the sound toggle, the
 * pager's page and offset after drags, and the exit dialog on the back key. stopLoops ends the
 * surfaces and turns sound back on, since soundEnabled is static and would carry into the next
 * test.
 */
package com.game.view;

import static com.game.view.Play.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.belrotra.three.Layout;
import com.belrotra.three.LittleThreeActivity;
import com.belrotra.threemod.R;
import com.raldeza.SoundManager;

import java.security.Permission;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private LittleThreeActivity activity;

	@After
	public void stopLoops() {
		stop(activity);
		MenuView.soundEnabled = true;
	}

	@Test
	public void startShowsFullScreenSplashWhileTheMenuLoadsThenTheMenu() {
		// Built directly rather than with launch, so the splash is seen before the menu replaces
		// it.
		activity = Robolectric.buildActivity(LittleThreeActivity.class).setup().get();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		GameSurfaceView splash = activity.loadingView;
		assertSame(splash, shadowOf(activity).getContentView());
		// the splash draws the mobile image until the menu is built, then the logo
		splash.surfaceCreated(splash.getHolder());
		// Its render thread draws image 1 until a MenuView is constructed, which switches it to 2.
		assertEquals(1, splash.renderThread.image);
		new MenuView(activity);
		assertEquals(2, splash.renderThread.image);
		splash.surfaceDestroyed(splash.getHolder());

		await(() -> activity.menuView != null);
		// The menu's delayed message is due a second after construction, so 1500 ms of idle covers
		// it.
		idle(1500);
		assertSame(activity.menuView, shadowOf(activity).getContentView());
		assertNull(activity.loadingView);
	}

	@Test
	public void startOpensTheGameWithItsIntroAndLaterReturnsToTheUnfinishedOne() {
		activity = launch();
		BoardView board = startGame(activity);
		assertSame(board, shadowOf(activity).getContentView());
		assertTrue(board.showHelpIntro);

		// Back, then Start again: the kept board returns, without the intro.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		idle(0);
		assertSame(activity.menuView, shadowOf(activity).getContentView());

		tap(activity.menuView, button(activity.menuView, "startButton"));
		idle(0);
		assertSame(board, activity.gameView);
		assertSame(board, shadowOf(activity).getContentView());
		assertFalse("no intro on resuming", board.showHelpIntro);
	}

	@Test
	public void startAfterAFinishedRoundDealsANewBoardThatTakesSwipes() {
		activity = launch();
		BoardView board = openGame(activity);
		gameOver(board, STUCK_ONES);
		tap(board, button(board, "cancelButton"));
		assertTrue(board.hideNext);
		// Back after the round ended marks menuView.roundEnded, so the next Start deals a new
		// board and clears the flag.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		idle(0);
		assertTrue(activity.menuView.roundEnded);
		board.surfaceDestroyed(board.getHolder());

		BoardView next = openGame(activity);
		assertNotSame(board, next);
		assertFalse(next.hideNext);
		assertFalse(activity.menuView.roundEnded);
		// The new board still takes swipes: a lone 3 swiped left reaches (0,0).
		deal(next, new int[][] { { 0, 3, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } });
		swipe(next, -Layout.cellWidth, 0);
		assertEquals(3, next.grid[0][0]);
	}

	@Test
	public void helpShowsFivePagesAndAboutOnePageAndBackReturnsToTheMenu() {
		activity = launch();
		tap(activity.menuView, button(activity.menuView, "helpButton"));
		idle(0);
		SlideView help = activity.helpView;
		assertSame(help, shadowOf(activity).getContentView());
		assertEquals(1, help.mode);
		// Help images are stretched to the screen width; index 4 is the fifth page.
		assertEquals(Layout.screenWidth, SlideView.tileBitmaps[4].getWidth());
		tap(help, button(help, "button"));
		idle(0);
		assertSame(activity.menuView, shadowOf(activity).getContentView());

		tap(activity.menuView, button(activity.menuView, "aboutButton"));
		idle(0);
		assertEquals(2, activity.helpView.mode);
		assertNotNull(SlideView.backgroundBitmap);
		tap(activity.helpView, button(activity.helpView, "button"));
		idle(0);
		assertSame(activity.menuView, shadowOf(activity).getContentView());
	}

	@Test
	public void theTwentyOneSoundsLoadAndTheSoundButtonSilencesThem() {
		activity = launch();
		SoundManager sounds = LittleThreeActivity.soundManager;
		assertEquals(21, ((Map<?, ?>) field(sounds, "soundIds")).size());
		ShadowSoundPool pool = shadowOf((android.media.SoundPool) field(sounds, "soundPool"));
		MenuView menu = activity.menuView;

		tap(menu, button(menu, "soundButton"));
		assertFalse(MenuView.soundEnabled);
		// clearPlayed discards earlier plays, so only the muted About press is checked.
		pool.clearPlayed();
		tap(menu, button(menu, "aboutButton"));
		assertFalse(pool.wasResourcePlayed(R.raw.clickbutton));
		idle(0);
		tap(activity.helpView, button(activity.helpView, "button"));
		idle(0);

		tap(menu, button(menu, "soundButton"));
		assertTrue(MenuView.soundEnabled);
		tap(menu, button(menu, "aboutButton"));
		assertTrue(pool.wasResourcePlayed(R.raw.clickbutton));
	}

	@Test
	public void thePagerMovesAPageAtATimeAndSpringsBackAtBothEnds() {
		activity = launch();
		// showIndex 1 gives two pages; surfaceCreated reads it again.
		activity.getSharedPreferences("loggg12", 0).edit().putInt("showIndex", 1).commit();
		MenuView menu = activity.menuView;
		menu.surfaceCreated(menu.getHolder());
		int width = Layout.screenWidth;

		// The drags run in order, each starting where the previous one settled.
		drag(menu, 100, 0, 0);      // right on the first page: back
		drag(menu, -20, 0, 0);      // too short: back
		drag(menu, -100, 1, -width); // left: next page
		drag(menu, -100, 1, -width); // left on the last page: back
		drag(menu, 100, 0, 0);      // right: previous page
	}

	private static void drag(MenuView menu, float dx, int page, float offset) {
		// Touches at a tenth of the height, above every button, so each press starts a drag; the
		// MOVE check confirms offset = dx - page * width before release.
		float x = Layout.screenWidth / 2, y = 0.1F * Layout.screenHeight;
		touch(menu, MotionEvent.ACTION_DOWN, x, y);
		touch(menu, MotionEvent.ACTION_MOVE, x + dx, y);
		assertEquals(dx - menu.page * Layout.screenWidth, menu.offset, 0);
		touch(menu, MotionEvent.ACTION_UP, x + dx, y);
		// Waits for the animation thread to clear animating and leave offset at the page's rest
		// value.
		await(() -> !menu.animating && menu.offset == offset);
		assertEquals(page, menu.page);
	}

	@Test
	public void backKeyOnTheMenuAsksToExitCancelClosesConfirmSavesTheGame() {
		activity = launch();
		BoardView board = openGame(activity);
		tap(board, button(board, "menuButton"));
		idle(0);
		// data is removed first so the last check shows that the exit path saved the board.
		activity.getSharedPreferences("loggg12", 0).edit().remove("data").commit();

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// The back key on the menu opens a confirm dialog; its negative button only dismisses it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button exits the process; a security manager that refuses only exit turns
		// that into a SecurityException the test catches, and is removed afterwards.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle(0);
			fail("the game should exit");
		} catch (SecurityException e) {
			// exited
		} finally {
			System.setSecurityManager(null);
		}
		assertNotNull(activity.getSharedPreferences("loggg12", 0).getString("data", null));
	}
}
