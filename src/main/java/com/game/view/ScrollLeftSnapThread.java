/*
 * Undoes a short rightward drag on SlideView by lowering scrollX 3 px per millisecond over
 * |dragDistance|, so a drag of 30 takes 10 steps; tileIndex is left unchanged.
 */
package com.game.view;

final class ScrollLeftSnapThread extends Thread {
	/** 所属View */
	private SlideView owner;

	ScrollLeftSnapThread(SlideView slideView) {
		this.owner = slideView;
	}

	@Override
	public final void run() {
		owner.animating = true;
		// 拖动距离
		for (float remaining = Math.abs(owner.dragDistance); remaining > 0;) {
			owner.scrollX -= 3.0F;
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
