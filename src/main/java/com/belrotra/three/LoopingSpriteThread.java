package com.belrotra.three;

final class LoopingSpriteThread extends Thread
{
	private LoopingSprite sprite;

	LoopingSpriteThread(final LoopingSprite _sprite)
	{
		super();
		this.sprite = _sprite;
	}

	@Override
	public final void run()
	{
		int i = 0;
		while (sprite.running)
		{
			try
			{
				sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			sprite.currentFrame = sprite.frames[i++];
			// This wraps at six, so frames must hold at least six bitmaps. Extra frames are never
			// shown.
			if (6 == i)
			{
				i = 0;
			}
		}
	}
}
