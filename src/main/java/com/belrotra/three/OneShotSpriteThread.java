package com.belrotra.three;

import com.game.view.BoardView;

final class OneShotSpriteThread extends Thread
{
	private OneShotSprite sprite;

	OneShotSpriteThread(final OneShotSprite _sprite)
	{
		super();
		this.sprite = _sprite;
	}

	@Override
	public final void run()
	{
		// The board stays paused until the last frame or a stop request. Either way the sprite
		// ends hidden.
		BoardView.paused = true;
		for (int i = 0; i < sprite.frames.length; i++)
		{
			try
			{
				sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			// The stop flag is checked after each sleep, so a stop takes effect within about 100
			// ms.
			if (sprite.stopRequested)
			{
				break;
			}
			sprite.currentFrame = sprite.frames[i];
		}
		sprite.hidden = true;
		BoardView.paused = false;
	}
}
