/*
 * Raises MenuView's offset one pixel per millisecond for |distance| steps, rounded up, so 12.5
 * gives 13, and holds animating true for the whole run.
 */
package com.game.view;

final class OffsetIncreaseThread extends Thread {

	/** 所属对象 */
	private MenuView owner;

	OffsetIncreaseThread(MenuView menuView) {
		owner = menuView;
	}

	// 移动图片
	@Override
	public final void run() {
		owner.animating = true;
		for (float remaining = Math.abs(owner.distance); remaining > 0;) {
			owner.offset += 1.0F;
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
