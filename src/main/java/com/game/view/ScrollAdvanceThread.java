/*
 * Finishes a rightward swipe on SlideView: scrollX rises 3 px per millisecond over the rest of a
 * tile width, then tileIndex drops by one. Width 480 and drag 120 give 360 px in 120 steps.
 */
package com.game.view;

final class ScrollAdvanceThread extends Thread {
	/** 所属View */
	private SlideView owner;

	ScrollAdvanceThread(SlideView slideView) {
		this.owner = slideView;
	}

	@Override
	public final void run() {
		owner.animating = true;
		for (float remaining = SlideView.tileBitmaps[0].getWidth()
				- owner.dragDistance; remaining > 0;) {
			owner.scrollX += 3.0F;
			remaining -= 3.0F;
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		owner.tileIndex--;
		owner.animating = false;
	}
}
