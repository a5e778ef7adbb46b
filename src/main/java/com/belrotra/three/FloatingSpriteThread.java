package com.belrotra.three;

/**
 * アニメーション
 */
final class FloatingSpriteThread extends Thread
{
	private FloatingSprite sprite;

	FloatingSpriteThread(final FloatingSprite _sprite)
	{
		super();
		this.sprite = _sprite;

	}

	@Override
	public final void run()
	{
		sprite.visible = true;
		sprite.started = true;
		// The position is chosen so the whole first frame stays on screen: x is in [0, screenWidth
		// − frameWidth).
		sprite.x = (float) (Math.random() * (Layout.screenWidth - sprite.frames[0].getWidth()));
		sprite.y = (float) (Math.random() * (Layout.screenHeight - sprite.frames[0].getHeight()));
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
			// Each frame stays about 100 ms. After the last one the sprite hides itself and cannot
			// be shown again without a new thread.
			sprite.currentFrame = sprite.frames[i];
		}
		sprite.currentFrame = null;
		sprite.visible = false;
	}
}
