/*
 * Redraws the SlideView through drawFrame about every millisecond until running turns false; the
 * flag is checked once per frame.
 */
package com.game.view;

final class RedrawLoopThread extends Thread {
	/** 所属View */
	private SlideView owner;

	RedrawLoopThread(SlideView slideView) {
		owner = slideView;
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
