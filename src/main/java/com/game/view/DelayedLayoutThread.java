/*
 * Waits about 500 ms on its own thread, then copies the board grid into its tiles through
 * syncTiles; an interrupt only cuts the wait short.
 */
package com.game.view;

final class DelayedLayoutThread extends Thread {
	private BoardView owner;
	
	DelayedLayoutThread(BoardView boardView) {
		this.owner = boardView;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		owner.syncTiles(owner.tiles, owner.grid);
	}
	
}
