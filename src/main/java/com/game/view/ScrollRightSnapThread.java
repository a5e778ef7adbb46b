/*
 * Undoes a short leftward drag by raising scrollX 3 px per millisecond over |dragDistance|; -30
 * gives 10 steps, and tileIndex does not change.
 */
package com.game.view;

final class ScrollRightSnapThread extends Thread {
	/** 所属View */
	private SlideView owner;

	ScrollRightSnapThread(SlideView slideView) {
		this.owner = slideView;
	}

	@Override
	public final void run() {
		owner.animating = true;
		for (float remaining = Math.abs(owner.dragDistance); remaining > 0;) {
			owner.scrollX += 3.0F;
			remaining -= 3.0F;
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		owner.animating = false;
	}
}
