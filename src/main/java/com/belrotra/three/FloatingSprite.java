package com.belrotra.three;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.view.BoardView;

/**
 * One-shot effect that reuses BoardView.bestWinEffects. That array must be non-empty before
 * construction.
 */
public final class FloatingSprite
{
	private float size;

	float x;

	float y;

	Bitmap[] frames;

	private Thread moveThread;

	Bitmap currentFrame;

	boolean started = true;

	boolean visible = true;

	public FloatingSprite(final float _size)
	{
		frames = BoardView.bestWinEffects;
		size = _size;
		currentFrame = frames[0];
	}

	public final void startAnimation()
	{
		moveThread = new FloatingSpriteThread(this);
		moveThread.start();
	}

	public final void draw(final Canvas canvas)
	{
		// The thread sets currentFrame to null when it finishes, so null means nothing to draw.
		if (visible && currentFrame != null)
		{
			canvas.drawBitmap(currentFrame, x, y, null);
		}
	}
}
