/*
 * Raises scrollX 3 px per millisecond through |dragDistance|, which brings the strip back after a
 * leftward swipe on the last page; -90 takes 30 steps.
 */
package com.game.view;

final class ScrollRightThread extends Thread {
	private SlideView owner;
	
	ScrollRightThread(SlideView owner) {
		this.owner = owner;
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
