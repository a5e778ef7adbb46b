/*
 * Moves MenuView's offset back by |distance| pixels, one per millisecond, and keeps animating true
 * until it is done; 50 and -50 both give 50 steps.
 */
package com.game.view;

final class OffsetDecreaseThread extends Thread {
	/** 所属对象 */
	private MenuView owner;

	OffsetDecreaseThread(MenuView menuView) {
		owner = menuView;
	}

	@Override
	public final void run() {
		owner.animating = true;
		for (float remaining = Math.abs(owner.distance); remaining > 0;) {
			owner.offset -= 1.0F;
			remaining -= 1;
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		owner.animating = false;
	}
}
