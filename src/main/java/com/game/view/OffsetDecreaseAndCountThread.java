/*
 * Completes a page turn on MenuView: offset drops one pixel per millisecond for screenWidth minus
 * |distance| steps, then page goes up by one; 480 and -100 give 380 steps.
 */
package com.game.view;

import com.belrotra.three.Layout;

final class OffsetDecreaseAndCountThread extends Thread {
	private MenuView owner;

	OffsetDecreaseAndCountThread(MenuView menuView) {
		owner = menuView;
	}

	@Override
	public final void run() {
		owner.animating = true;
		for (float remaining = Layout.screenWidth - Math.abs(owner.distance); remaining > 0;) {
			owner.offset -= 1.0F;
			remaining -= 1.0F;
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		owner.page += 1;
		owner.animating = false;
	}
}
