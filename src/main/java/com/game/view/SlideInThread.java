/*
 * Drops popupImages[0] into view while the board is paused: popupOffsetY starts at minus twice the
 * height of popupImages[1] and rises 2 px per millisecond until it reaches minus that height. A
 * height of 200 goes from -400 to -200 in 100 steps.
 */
package com.game.view;

final class SlideInThread extends Thread {
	/** 所属View */
	private BoardView owner;

	SlideInThread(BoardView boardView) {
		owner = boardView;
	}

	@Override
	public final void run() {
		owner.paused = true;
		owner.popupImage = owner.popupImages[0];
		owner.showRetry = false;
		owner.popupOffsetY = -2 * owner.popupImages[1].getHeight();

		while (owner.popupOffsetY < -1 * owner.popupImages[1].getHeight()) {
			owner.popupOffsetY += 2.0F;
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		owner.paused = false;
	}
}
