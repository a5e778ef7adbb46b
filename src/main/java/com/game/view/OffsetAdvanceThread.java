/*
 * Moves MenuView's offset forward one pixel about every millisecond for |distance| steps, rounded
 * up (-37.5 gives 38 steps), and keeps animating true until it is done.
 */
package com.game.view;

final class OffsetAdvanceThread extends Thread {
	private MenuView owner;

	OffsetAdvanceThread(MenuView menuView) {
		owner = menuView;
	}

	@Override
	public final void run() {
		owner.animating = true;
		for (float remaining = Math.abs(owner.distance); remaining > 0;) {
			owner.offset += 1.0F;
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
