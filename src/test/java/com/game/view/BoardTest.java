/*
 * Plays a BoardView through the Play helpers as a user would and checks the outcome: merges in
 * four directions, the intro and the one-time tutorial, free and paid retries, scoring and the
 * saved best, the 6144 cap, the skills and their purchase prompts, saving on leaving, help,
 * persistence across a relaunch and stuck detection. Steps that run on the game's own threads are
 * waited on with await, settle or join before asserting.
 */
package com.game.view;

import static com.game.view.Play.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.belrotra.three.DigitDisplay;
import com.belrotra.three.Layout;
import com.belrotra.three.LittleThreeActivity;

import java.util.Arrays;

import cn.egame.terminal.paysdk.p;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {
	private LittleThreeActivity activity;
	private BoardView board;
	private SharedPreferences prefs;

	@Before
	public void startAGame() {
		activity = launch();
		board = openGame(activity);
		prefs = activity.getSharedPreferences("loggg12", 0);
	}

	@After
	public void stopLoops() {
		stop(activity);
		p.setPaid(false);
	}

	/** The board as it looks when swiped in direction d (0 left, 1 right, 2 up, 3 down) from the left-swipe case. */
	private static int[][] turn(int[][] g, int d) {
		// Maps the left-swipe frame onto direction d: right sends (r,c) to (r,3-c), up to (c,r),
		// down to (3-c,r), so the leading end of each row always faces the swipe.
		int[][] t = new int[4][4];
		for (int r = 0; r < 4; r++)
			for (int c = 0; c < 4; c++)
				t[d == 0 ? r : d == 1 ? r : d == 2 ? c : 3 - c][d == 0 ? c : d == 1 ? 3 - c : r] = g[r][c];
		return t;
	}

	@Test
	public void swipesInFourDirectionsMergeByTheRulesAndTheNextTileEntersOnTheOppositeEdge() {
		int[][] before = { { 1, 2, 0, 0 }, { 2, 2, 1, 1 }, { 3, 3, 6, 6 }, { 0, 6, 3, 1 } };
		// Left-swipe results, one merge per row from the leading edge: 1+2 makes 3; in {2,2,1,1}
		// the 2s cannot join, so 2+1 makes 3 and the last 1 shifts; 3+3 makes 6; {0,6,3,1} only
		// shifts.
		int[][] after = { { 3, 0, 0, 0 }, { 2, 3, 1, 0 }, { 6, 6, 6, 0 }, { 6, 3, 1, 0 } };
		float w = Layout.cellWidth, h = Layout.cellHeight;
		float[][] moves = { { -w, 0 }, { w, 0 }, { 0, -h }, { 0, h } };
		for (int d = 0; d < 4; d++) {
			deal(board, turn(before, d));
			int next = (Integer) field(board, "nextTileValue");
			swipe(board, moves[d][0], moves[d][1]);
			int[][] expected = turn(after, d);
			int added = 0;
			for (int r = 0; r < 4; r++)
				for (int c = 0; c < 4; c++)
					if (board.grid[r][c] != expected[r][c]) {
						// the new tile: the preview's value, on the edge the tiles left
						assertEquals(next, board.grid[r][c]);
						// The entering cell is on the far edge: column 3 for left, column 0 for
						// right, row 3 for up, row 0 for down.
						assertEquals(3, d == 0 ? c : d == 1 ? 3 - c : d == 2 ? r : 3 - r);
						added++;
					}
			assertEquals("direction " + d, 1, added);
		}
		// the biggest tiles show their flipped image
		for (int r = 0; r < 4; r++)
			for (int c = 0; c < 4; c++)
				assertEquals(board.grid[r][c] == 6, field(board.tiles[r][c], "flipped"));
	}

	@Test
	public void theIntroIsTappedThroughAndTheTutorialShowsOnceWhenTwelveCellsAreFilled() {
		// A fresh launch through startGame keeps the intro up; it takes two taps to close.
		stop(activity);
		activity = launch();
		board = startGame(activity);
		assertTrue(board.showHelpIntro);
		tap(board, 5f, 5f);
		assertTrue(board.showHelpIntro);
		tap(board, 5f, 5f);
		assertFalse(board.showHelpIntro);
		// Eleven tiles: the left swipe shifts row 0 to {3,6,12,0}, rows 1 and 2 cannot move, and
		// the entering tile makes twelve.
		int[][] eleven = { { 0, 3, 6, 12 }, { 3, 6, 12, 24 }, { 6, 12, 24, 48 }, { 0, 0, 0, 0 } };
		deal(board, eleven);
		swipe(board, -Layout.cellWidth, 0);
		assertTrue((Boolean) field(board, "showTutorial"));
		settle();
		for (int i = 0; i < 3; i++)
			tap(board, 5f, 5f);
		assertFalse((Boolean) field(board, "showTutorial"));
		assertTrue(prefs.getBoolean("isShowed", false));

		deal(board, eleven);
		swipe(board, -Layout.cellWidth, 0);
		assertFalse("only once", (Boolean) field(board, "showTutorial"));
	}

	@Test
	public void gameOverRetryIsFreeOnceThenCostsACoinWhichIsBought() throws Exception {
		// STUCK alternates 3 and 6, so no pair can merge.
		gameOver(board, STUCK);
		assertTrue(board.stuck);
		assertTrue((Boolean) field(board, "showPanel"));
		// The first retry is free: it clears isRePlayFree and leaves skill4 at 0; the join waits
		// for the reshuffle.
		tap(board, button(board, "playButton"));
		((Thread) field(board, "shuffleThread")).join();
		assertFalse("shuffled into a board with a move", board.stuck);
		assertFalse(prefs.getBoolean("isRePlayFree", true));
		assertEquals(0, board.storage.getSkill4());

		// no coin: payment 141887 is asked for, and unpaid nothing happens
		gameOver(board, STUCK);
		tap(board, button(board, "playButton"));
		assertEquals("141887", activity.gameCode);
		assertTrue(board.stuck);
		assertEquals(0, board.storage.getSkill4());

		p.setPaid(true);
		gameOver(board, STUCK);
		tap(board, button(board, "playButton"));
		((Thread) field(board, "shuffleThread")).join();
		assertFalse(board.stuck);
		assertEquals("the bought coin is spent on the retry", 0, board.storage.getSkill4());
	}

	@Test
	public void cancelEndsTheRoundScoresEachTileAndKeepsTheBestScoreWithItsBoard() {
		// Each tile from 3 to 6144 once plus four 1s: the best, 797160, equals 3^1 + ... + 3^12,
		// and only the twelve tiles above 1 get popups.
		int[][] all = { { 3, 6, 12, 24 }, { 48, 96, 192, 384 }, { 768, 1536, 3072, 6144 }, { 1, 1, 1, 1 } };
		gameOver(board, all);
		// Saved form: deepToString gives "[[3, 6, ...], ...]", brackets and spaces are removed,
		// commas become ";" and one ";" is appended, giving "3;6;12;...;1;".
		String best = Arrays.deepToString(all).replaceAll("[\\[\\] ]", "").replace(',', ';') + ";";
		tap(board, button(board, "cancelButton"));
		assertTrue(board.hideNext);
		assertTrue(prefs.getBoolean("theLastIsEnd", false));
		assertEquals(12, board.scorePopups.size());
		// the popups slide in on their own threads, not on the touch's
		DigitDisplay last = board.scorePopups.get(11);
		assertFalse(last.animationDone);
		await(() -> last.animationDone);
		assertEquals(797160L, prefs.getLong("highestScore", 0));
		assertEquals(best, prefs.getString("highestData", null));
		await(() -> !board.animations.isEmpty()); // the best-win effects

		// a lower score leaves the best as it was
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		idle(0);
		// Leaving the finished round and reopening gives a new board; the single popup of
		// STUCK_ONES scores lower and changes nothing saved.
		board.surfaceDestroyed(board.getHolder());
		board = openGame(activity);
		gameOver(board, STUCK_ONES);
		tap(board, button(board, "cancelButton"));
		assertEquals(1, board.scorePopups.size());
		assertEquals(797160L, prefs.getLong("highestScore", 0));
		assertEquals(best, prefs.getString("highestData", null));
	}

	@Test
	public void aTilePast6144IsClampedAndTheRoundEndsOnThePerfectScreen() {
		// The two 6144s merge but stay at 6144; the round is won and the stored best is 531441,
		// which is 3^12.
		deal(board, new int[][] { { 6144, 6144, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } });
		swipe(board, -Layout.cellWidth, 0);
		assertEquals(6144, board.grid[0][0]);
		assertTrue((Boolean) field(board, "won"));
		assertTrue(board.scoreVisible);
		assertEquals(531441L, prefs.getLong("highestScore", 0));
	}

	@Test
	public void eachSkillSpendsACharge() {
		deal(board, new int[][] { { 1, 2, 3, 0 }, { 6, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 2, 0 } });
		// Skill 1 clears the tapped 3 at (0,2); its charge falls to 1 on another thread.
		tap(board, button(board, "skill1Button"));
		tap(board, 0, 2);
		assertEquals(0, board.grid[0][2]);
		await(() -> board.storage.getSkill1() == 1);
		settle();

		tap(board, button(board, "skill2Button"));
		// Skill 2 swaps the 6 at (1,0) with the 1 at (0,0).
		tap(board, 1, 0);
		tap(board, 0, 0);
		assertEquals(1, board.grid[1][0]);
		assertEquals(6, board.grid[0][0]);
		assertEquals(1, board.storage.getSkill2());
		settle();

		// Skill 3 clears every 1 and 2: row 0, now {6,2,0,0}, keeps only the 6, and the swapped 1
		// and the 2 at (3,2) go.
		tap(board, button(board, "skill3Button"));
		assertArrayEquals(new int[] { 6, 0, 0, 0 }, board.grid[0]);
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, board.grid[1]);
		assertEquals(0, board.grid[3][2]);
		assertEquals(1, board.storage.getSkill3());
		await(() -> board.tiles[0][1].getKind() == 0);
		settle();
		// with no 1 or 2 left, nothing is spent
		tap(board, button(board, "skill3Button"));
		assertEquals(1, board.storage.getSkill3());

		// every digit of a count can be drawn
		board.storage.setSkill1(89);
		// 89 has two digits, so the draw below covers more than one digit image.
		board.refreshCounters();
		((DigitDisplay[]) field(board, "counterSprites"))[0].draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void withNoChargeLeftASkillOpensThePurchasePromptWhichPaysOnlyWhenPaid() {
		String[] buttons = { "skill1Button", "skill2Button", "skill3Button" };
		String[] codes = { "141888", "141889", "141890" };
		board.storage.setSkill1(0);
		board.storage.setSkill2(0);
		board.storage.setSkill3(0);
		board.refreshCounters();
		// For each skill i: with no charges it opens prompt i + 2; cancel closes it; Play unpaid
		// sends codes[i] and adds nothing; Play paid adds five, which are reset for the next
		// skill.
		for (int i = 0; i < 3; i++) {
			tap(board, button(board, buttons[i]));
			assertEquals(i + 2, field(board, "payPrompt"));
			tap(board, button(board, "cancelButton"));
			assertEquals(0, field(board, "payPrompt"));

			p.setPaid(false);
			tap(board, button(board, buttons[i]));
			tap(board, button(board, "playButton"));
			assertEquals(codes[i], activity.gameCode);
			assertEquals(0, field(board, "payPrompt"));
			assertEquals(0, board.storage.getSkill1() + board.storage.getSkill2() + board.storage.getSkill3());

			p.setPaid(true);
			tap(board, button(board, buttons[i]));
			tap(board, button(board, "playButton"));
			assertEquals(5, board.storage.getSkill1() + board.storage.getSkill2() + board.storage.getSkill3());
			board.storage.setSkill1(0);
			board.storage.setSkill2(0);
			board.storage.setSkill3(0);
			board.refreshCounters();
		}
	}

	@Test
	public void theMenuButtonAndTheBackKeySaveTheBoardAndShowTheMenu() {
		deal(board, new int[][] { { 0, 3, 0, 0 }, { 0, 1, 0, 0 }, { 0, 0, 0, 0 }, { 2, 0, 0, 0 } });
		swipe(board, -Layout.cellWidth, 0);
		String saved = "";
		for (int[] row : board.grid)
			for (int v : row)
				saved += v + ";";
		tap(board, button(board, "menuButton"));
		idle(0);
		assertSame(activity.menuView, shadowOf(activity).getContentView());
		assertFalse(prefs.getBoolean("theLastIsEnd", true));
		assertEquals(saved, prefs.getString("data", null));

		startGame(activity);
		// Removing data shows that the back key writes the board again.
		prefs.edit().remove("data").commit();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		idle(0);
		assertSame(activity.menuView, shadowOf(activity).getContentView());
		assertEquals(saved, prefs.getString("data", null));

		// after a finished round the menu button deals a new board
		startGame(activity);
		// After a finished round the menu button stores theLastIsEnd, clears the popups and deals
		// a board other than STUCK_ONES.
		gameOver(board, STUCK_ONES);
		tap(board, button(board, "cancelButton"));
		settle(); // the score popups slide in
		tap(board, button(board, "menuButton"));
		idle(0);
		assertTrue(prefs.getBoolean("theLastIsEnd", false));
		assertTrue(board.scorePopups.isEmpty());
		assertFalse(Arrays.deepEquals(STUCK_ONES, board.grid));
	}

	@Test
	public void theHelpButtonOpensFivePagesWhoseBackButtonReturnsToTheGame() {
		// Help opens in mode 1; a 100 px left drag reaches page 1 with scrollX within 3 px of
		// -screenWidth, and its back button returns to this board, dropping helpView.
		tap(board, button(board, "helpButton"));
		idle(0);
		SlideView help = activity.helpView;
		assertSame(help, shadowOf(activity).getContentView());
		assertEquals(1, help.mode);
		help.surfaceCreated(help.getHolder());
		float y = Layout.screenHeight / 2;
		touch(help, MotionEvent.ACTION_DOWN, 200, y);
		touch(help, MotionEvent.ACTION_MOVE, 100, y);
		touch(help, MotionEvent.ACTION_UP, 100, y);
		await(() -> !help.animating && help.tileIndex == 1);
		assertEquals(-Layout.screenWidth, help.scrollX, 3);
		help.surfaceDestroyed(help.getHolder());

		tap(help, button(help, "button"));
		idle(0);
		assertSame(board, shadowOf(activity).getContentView());
		assertNull(activity.helpView);
	}

	@Test
	public void anUnfinishedBoardItsChargesAndTheRetryAndTutorialFlagsSurviveARelaunch() throws Exception {
		// Sets up what must persist: the tutorial closed, the free retry used, one skill-2 charge
		// spent; the menu button saves, then a relaunch must bring it all back.
		deal(board, new int[][] { { 0, 3, 6, 12 }, { 3, 6, 12, 24 }, { 6, 12, 24, 48 }, { 0, 0, 0, 0 } });
		swipe(board, -Layout.cellWidth, 0);
		settle();
		for (int i = 0; i < 3; i++)
			tap(board, 5f, 5f);
		gameOver(board, STUCK);
		tap(board, button(board, "playButton"));
		((Thread) field(board, "shuffleThread")).join();
		settle();
		tap(board, button(board, "skill2Button"));
		tap(board, 0, 0);
		tap(board, 0, 1);
		settle();
		tap(board, button(board, "menuButton"));
		idle(0);
		int[][] saved = board.grid;
		stop(activity);

		activity = launch();
		board = openGame(activity);
		assertTrue(Arrays.deepEquals(saved, board.grid));
		assertEquals(1, field(board, "skill2Count"));
		assertFalse((Boolean) field(board, "canRetryFree"));
		assertTrue((Boolean) field(board, "tutorialShown"));
	}

	@Test
	public void gameOverOnlyWhenNoDirectionCanMove() {
		// Movable: a 6 pair, a 2 beside a 1, an empty cell. Stuck: a lone 1 among 3s and 6s, all
		// 1s, all 2s, since equal 1s or equal 2s do not merge here.
		int[][][] boards = {
				{ { 3, 6, 3, 6 }, { 6, 3, 6, 3 }, { 3, 6, 3, 6 }, { 6, 3, 6, 1 } },
				{ { 3, 6, 3, 6 }, { 6, 3, 6, 3 }, { 3, 6, 3, 6 }, { 6, 3, 6, 6 } },
				{ { 3, 6, 3, 6 }, { 6, 3, 6, 3 }, { 3, 6, 3, 2 }, { 6, 3, 6, 1 } },
				{ { 3, 6, 3, 6 }, { 6, 3, 6, 3 }, { 3, 6, 3, 6 }, { 6, 3, 6, 0 } },
				{ { 1, 1, 1, 1 }, { 1, 1, 1, 1 }, { 1, 1, 1, 1 }, { 1, 1, 1, 1 } },
				{ { 2, 2, 2, 2 }, { 2, 2, 2, 2 }, { 2, 2, 2, 2 }, { 2, 2, 2, 2 } } };
		boolean[] stuck = { true, false, false, false, true, true };
		for (int i = 0; i < boards.length; i++) {
			deal(board, boards[i]);
			board.updateMoveFlags();
			assertEquals("board " + i, stuck[i], board.stuck);
		}
	}

	@Test
	public void aNewBoardGetsAtMostNineTilesOf1To3AndKeepsTakenCells() {
		// The 48 placed first must survive; fillRandomTiles adds at most nine tiles of 1 to 3
		// elsewhere.
		int[][] cells = new int[4][4];
		cells[3][3] = 48;
		BoardView.fillRandomTiles(cells);
		int tiles = 0;
		for (int r = 0; r < 4; r++)
			for (int c = 0; c < 4; c++)
				if (cells[r][c] != 0 && cells[r][c] != 48) {
					assertTrue(cells[r][c] >= 1 && cells[r][c] <= 3);
					tiles++;
				}
		assertTrue(tiles <= 9);
		assertEquals(48, cells[3][3]);
	}
}
