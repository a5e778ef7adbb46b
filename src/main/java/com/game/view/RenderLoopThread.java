/*
 * Calls MenuView.update over and over, sleeping 1 ms between calls, for as long as the view's
 * running flag stays true.
 */
package com.game.view;

final class RenderLoopThread extends Thread {
	private MenuView owner;

	RenderLoopThread(MenuView menuView) {
		this.owner = menuView;
	}

	@Override
	public final void run() {
		while (owner.running) {
			owner.update();
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
