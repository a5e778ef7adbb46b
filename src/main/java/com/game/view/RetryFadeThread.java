/*
 * Plays the retry popup's fade: it resets popupOffsetY, pauses the board, hides retry and shows
 * each fadedBackgrounds frame for 50 ms, then settles on popupImages[1], unpauses and shows retry.
 */
package com.game.view;

final class RetryFadeThread extends Thread {
	private BoardView owner;

	RetryFadeThread(BoardView boardView) {
		owner = boardView;
	}

	@Override
	public final void run() {
		owner.popupOffsetY = 0.0F;
		owner.paused = true;
		owner.showRetry = false;
		// popupImage 会不断重设置
		for (int i = 0; i < owner.fadedBackgrounds.length; i++) {
			owner.popupImage = owner.fadedBackgrounds[i];
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		owner.popupImage = owner.popupImages[1];
		owner.paused = false;
		owner.showRetry = true;
	}
}
