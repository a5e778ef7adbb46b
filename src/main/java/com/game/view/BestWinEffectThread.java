/*
 * Starts the board's effect pulses one row at a time: both entries of each row are added to the
 * board's animations list and started, and then the thread waits a random time before the next
 * row.
 */
package com.game.view;

final class BestWinEffectThread extends Thread {
	/** 所属View */
	private BoardView owner;
	BestWinEffectThread(BoardView boardView) {
		owner = boardView;
	}

	@Override
	public final void run() {
		for (int i = 0; i < owner.effectPulses.length; i++) {
			owner.animations.add(owner.effectPulses[i][0]);
			// 将动画启动
			owner.effectPulses[i][0].startAnimation();
			owner.animations.add(owner.effectPulses[i][1]);
			owner.effectPulses[i][1].startAnimation();
			System.out.println("加载到:!" + i);
			try {
				// The wait is 100 to 599 ms, because Math.random()*500 lies in [0, 500) and the
				// cast truncates it.
				Thread.sleep((long) (Math.random() * 500) + 100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.out.println("animations.size():"+owner.animations.size());
		}
	}
}
