/*
 * Lowers scrollX by 3 px each millisecond until |dragDistance| is covered, so a 60 px drag returns
 * in 20 steps; tileIndex stays as it was.
 */
package com.game.view;

// 向左划回,从第一个小图回到第一个小图
final class ScrollLeftThread extends Thread {
	private SlideView owner;

	ScrollLeftThread(SlideView owner) {
		this.owner = owner;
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
