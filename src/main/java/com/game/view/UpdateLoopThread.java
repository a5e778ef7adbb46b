/*
 * Runs BoardView.drawFrame in a loop with a 1 ms sleep per pass and stops once running is seen
 * false.
 */
package com.game.view;

final class UpdateLoopThread extends Thread {
	/** 所属View */
	private BoardView owner;

	UpdateLoopThread(BoardView boardView) {
		owner = boardView;
	}

	@Override
	public final void run() {
		while (owner.running) {
			owner.drawFrame();
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
