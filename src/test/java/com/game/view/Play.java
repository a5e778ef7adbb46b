package com.game.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.belrotra.three.Button;
import com.belrotra.three.Layout;
import com.belrotra.three.LittleThreeActivity;
import com.belrotra.three.Piece;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Drives the game as a player and the system would: launch, surfaces, touches, waiting. */
final class Play {
	/** Launches the activity and lets the splash pass until the menu shows. */
	static LittleThreeActivity launch() {
		LittleThreeActivity activity = Robolectric.buildActivity(LittleThreeActivity.class).setup().get();
		// The menu appears asynchronously, so this waits in real time; the 1500 ms idle covers the
		// one-second message that shows it.
		await(() -> activity.menuView != null);
		idle(1500);
		return activity;
	}

	/** Full boards with no move left: a shuffle finds one in the first, none in the second. */
	static final int[][] STUCK = { { 3, 6, 3, 6 }, { 6, 3, 6, 3 }, { 3, 6, 3, 6 }, { 6, 3, 6, 3 } };
	/**
	 * One 3 among 1s: no pair can join and a shuffle cannot make one.
	 */
	static final int[][] STUCK_ONES = { { 3, 1, 1, 1 }, { 1, 1, 1, 1 }, { 1, 1, 1, 1 }, { 1, 1, 1, 1 } };

	/** From the menu, Start; the game's surface is created. */
	static BoardView startGame(LittleThreeActivity activity) {
		tap(activity.menuView, button(activity.menuView, "startButton"));
		idle(0);
		BoardView board = activity.gameView;
		// Nothing creates the surface in these tests, so it is created by hand to start the
		// board's loop.
		board.surfaceCreated(board.getHolder());
		return board;
	}

	/** Start, then the intro pages of a new game tapped through. */
	static BoardView openGame(LittleThreeActivity activity) {
		BoardView board = startGame(activity);
		// The intro takes two taps.
		if (board.showHelpIntro) {
			tap(board, 5f, 5f);
			tap(board, 5f, 5f);
		}
		return board;
	}

	/** Puts values on the board as a saved game would hold them. */
	static void deal(BoardView board, int[][] grid) {
		for (int i = 0; i < 4; i++)
			board.grid[i] = grid[i].clone();
		board.syncTiles(board.tiles, board.grid);
	}

	/** Deals a board with no move left and swipes: the game-over panel slides in; a tap shows retry. */
	static void gameOver(BoardView board, int[][] stuck) {
		deal(board, stuck);
		swipe(board, -Layout.cellWidth, 0);
		// The panel has started sliding once popupOffsetY is below 0.
		await(() -> !BoardView.paused && board.popupOffsetY < 0);
		// a full board has brought the tutorial up first
		while ((Boolean) field(board, "showTutorial"))
			tap(board, 5f, 5f);
		tap(board, 5f, 5f);
		await(() -> board.showRetry);
	}

	/** Lets the animation threads just started run to their end. */
	static void settle() {
		try {
			// Gives just-started threads time to set paused before waiting for it to clear.
			Thread.sleep(50);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		await(() -> !BoardView.paused);
	}

	static void idle(long ms) {
		// Runs main-looper messages due within ms of simulated time; 0 runs only those already
		// due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.onTouchEvent(event);
		event.recycle();
	}

	static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	static void tap(View view, Button button) {
		tap(view, button.getX() + button.getWidth() / 2, button.getY() + button.getHeight() / 2);
	}

	static void tap(BoardView board, int row, int col) {
		Piece piece = board.tiles[row][col];
		tap(board, piece.getX() + Layout.cellWidth / 2, piece.getY() + Layout.cellHeight / 2);
	}

	/** A drag of (dx, dy) from the middle of the board. */
	static void swipe(View view, float dx, float dy) {
		float x = Layout.boardX + Layout.boardWidth / 2, y = Layout.boardY + Layout.boardHeight / 2;
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		// Moves in two steps, half then full, before the release.
		touch(view, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
		touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	/** Waits, in real time, for the animation threads to reach a state. */
	static void await(BooleanSupplier condition) {
		// Ten seconds of real time, then the test fails.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static Button button(Object view, String name) {
		return (Button) field(view, name);
	}

	static Object field(Object owner, String name) {
		try {
			// getDeclaredField sees only the object's own class, not its superclasses.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Ends the views' draw loops, as the system does when their surfaces go. */
	static void stop(LittleThreeActivity activity) {
		// Null entries are views not created or already dropped.
		for (SurfaceView view : new SurfaceView[] { activity.loadingView, activity.menuView,
				activity.gameView, activity.helpView })
			if (view != null)
				((android.view.SurfaceHolder.Callback) view).surfaceDestroyed(view.getHolder());
		// paused is static and would otherwise carry into the next test.
		BoardView.paused = false;
	}
}
