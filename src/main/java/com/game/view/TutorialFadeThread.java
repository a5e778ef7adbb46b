/*
 * Pauses the board and shows the fadedHelpImages frames one by one, 50 ms each, for as many frames
 * as fadedBackgrounds holds. It then drops that array, shows helpPages[3] and unpauses.
 */
package com.game.view;

final class TutorialFadeThread extends Thread {
	/** 所属View */
	private BoardView owner;

	TutorialFadeThread(BoardView boardView) {
		owner = boardView;
	}

	@Override
	public final void run() {
		owner.paused = true;
		for (int i = 0; i < owner.fadedBackgrounds.length; i++) {
			owner.tutorialImage = owner.fadedHelpImages[i];
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		owner.fadedHelpImages = null;
		owner.tutorialImage = owner.helpPages[3];
		owner.paused = false;
	}
}
