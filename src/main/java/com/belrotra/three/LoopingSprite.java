package com.belrotra.three;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Loops six frames every 100 ms until stopAnimation is called.
 */
public final class LoopingSprite
{
	private float drawX;

	private float drawY;

	private float width;

	private float height;

	Bitmap[] frames;

	Bitmap currentFrame;

	private Thread animThread;

	volatile boolean running = true;

	public LoopingSprite(final Bitmap[] _frames, final float _x,
			final float _y)
	{
		frames = _frames;
		width = frames[0].getWidth();
		height = frames[0].getHeight();
		// The draw point is nudged left by width/25 and down by height/10. Example: 100×100 frames
		// at (200, 300) draw at (196, 310).
		drawX = _x - width / 25;
		drawY = height / 10 + _y;
		currentFrame = frames[0];
	}

	public final void startAnimation()
	{
		running = true;
		animThread = new LoopingSpriteThread(this);
		animThread.start();
	}

	public final void draw(final Canvas canvas)
	{
		canvas.drawBitmap(currentFrame, drawX, drawY, null);
	}

	public final void stopAnimation()
	{
		// The thread checks this flag once per 100 ms, so up to one more frame may change after
		// stopping.
		running = false;
	}
}
