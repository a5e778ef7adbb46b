/*
 * After a 500 ms pause, syncs the board tiles to its grid, uses up one skill1Count, saves the new
 * count through storage.setSkill1 and then refreshes the counters.
 */
package com.game.view;

final class DelayedSetupThread extends Thread {
	private BoardView owner;

	DelayedSetupThread(BoardView boardView) {
		owner = boardView;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		owner.syncTiles(owner.tiles, owner.grid);
		owner.skill1Count--;
		owner.storage.setSkill1(owner.skill1Count);
		owner.refreshCounters();
	}
}
