package com.game.view;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * Shuffles the 4x4 grid by swapping 8 random disjoint cell pairs until a move exists.
 */
final class BoardShuffleThread extends Thread {
	/** 所属View */
	private BoardView board;
	/** 临时表 (存放坐标点) */
	private final ArrayList<Point> pool;
	/** 临时表 (存放交换的坐标对) */
	private final Point[][] pairs;

	BoardShuffleThread(BoardView boardView, ArrayList<Point> pool,
			Point[][] pairs) {
		board = boardView;
		this.pool = pool;
		this.pairs = pairs;
	}

	@Override
	public final void run() {
		// Repeats while the board is stuck; updateMoveFlags clears stuck once a move exists.
		while (board.stuck) {
			// 填充中间临时表
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 4; j++) {
					// The pool holds all 16 cells, so 8 pairs use every cell exactly once.
					pool.add(new Point(i, j));
				}
			}

			// 8次，每次获取一对方块
			for (int j = 0; j < 8; j++) {
				// 获取随机数
				int first = (int) (Math.random() * pool.size());
				// 获取点坐标
				pairs[j][0] = pool.get(first);
				// 删除已取出的点
				pool.remove(first);
				// 再获取随机数
				int second = (int) (Math.random() * pool.size());
				// 获取点坐标
				pairs[j][1] = pool.get(second);
				// 删除已取出的点
				pool.remove(second);
			}

			// 交换标定值
			for (int i = 0; i < 8; i++) {
				int value = board.grid[pairs[i][0].x][pairs[i][0].y];
				board.grid[pairs[i][0].x][pairs[i][0].y] = board.grid[pairs[i][1].x][pairs[i][1].y];
				board.grid[pairs[i][1].x][pairs[i][1].y] = value;
			}

			board.updateMoveFlags();
			// Emptied so the next round refills it with exactly 16 points.
			pool.clear();
		}

		// Tiles are synced from the grid before animations start from the swapped positions.
		board.syncTiles(board.tiles, board.grid);

		// 更新 方块列表 中标定值
		for (int i = 0; i < 8; i++) {
			// Each tile of a pair animates from its partner's old cell to its own.
			board.tiles[pairs[i][0].x][pairs[i][0].y].moveTo(pairs[i][1].x, pairs[i][1].y, pairs[i][0].x, pairs[i][0].y);
			board.tiles[pairs[i][1].x][pairs[i][1].y].moveTo(pairs[i][0].x, pairs[i][0].y, pairs[i][1].x, pairs[i][1].y);
		}
		// Spends one shuffle charge and persists it as skill 4.
		board.coins -= 1;
		board.storage.setSkill4(board.coins);
		board.refreshCounters();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}
}
