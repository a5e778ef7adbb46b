/*
 * Turns MenuView back a page: offset rises one pixel per millisecond for screenWidth minus
 * distance steps, then page drops by one; 480 and 120 give 360 steps.
 */
package com.game.view;

import com.belrotra.three.Layout;

final class OffsetIncreaseAndCountThread extends Thread {
	private MenuView owner;

	OffsetIncreaseAndCountThread(MenuView menuView) {
		owner = menuView;
	}

	@Override
	public final void run() {
		owner.animating = true;
		for (float remaining = Layout.screenWidth - owner.distance; remaining > 0;) {
			owner.offset += 1.0F;
			remaining -= 1.0F;
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		owner.page -= 1;
		owner.animating = false;
	}
}
