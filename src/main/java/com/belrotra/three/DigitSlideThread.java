package com.belrotra.three;

import com.game.view.BoardView;

/**
 * Slides a DigitDisplay into place while BoardView.paused is held true.
 */
final class DigitSlideThread extends Thread
{
	private DigitDisplay digitDisplay;

	DigitSlideThread(final DigitDisplay _digitDisplay)
	{
		digitDisplay = _digitDisplay;
	}

	@Override
	public final void run()
	{
		BoardView.paused = true;
		digitDisplay.setOffset(50);
		// The offset goes 50 → -1 in 51 steps of at least 5 ms each, about a quarter second.
		while (digitDisplay.offset >= 0)
		{
			digitDisplay.offset -= 1;
			try
			{
				sleep(5);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		digitDisplay.animationDone = true;
		BoardView.paused = false;
	}
}
