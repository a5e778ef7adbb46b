/*
 * Lowers MenuView's offset one pixel about every millisecond for |distance| steps and keeps
 * animating true until the full amount has been moved.
 */
package com.game.view;

final class OffsetRetreatThread extends Thread {

	private MenuView owner;

	OffsetRetreatThread(MenuView menuView) {
		owner = menuView;
	}

	@Override
	public final void run() {
		owner.animating = true;
		for (float remaining = Math.abs(owner.distance); remaining > 0;) {
			owner.offset -= 1.0F;
			remaining -= 1.0F;
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		owner.animating = false;
	}
}
