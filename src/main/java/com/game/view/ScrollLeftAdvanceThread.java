/*
 * Finishes a leftward swipe: scrollX falls 3 px per millisecond over the tile width less
 * |dragDistance|, then tileIndex grows by one. Width 480 and drag -120 give 120 steps, or 360 px.
 */
package com.game.view;

final class ScrollLeftAdvanceThread extends Thread {

	/** 所属View */
	private SlideView owner;

	ScrollLeftAdvanceThread(SlideView slideView) {
		this.owner = slideView;
	}

	@Override
	public final void run() {
		owner.animating = true;
		// 图宽 - 拖动距离
		for (float remaining = SlideView.tileBitmaps[0].getWidth()
				- Math.abs(owner.dragDistance); remaining > 0;) {
			owner.scrollX -= 3.0F;
			remaining -= 3.0F;
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		owner.tileIndex++;
		owner.animating = false;
	}
}
