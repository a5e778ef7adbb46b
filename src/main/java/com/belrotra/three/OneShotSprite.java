package com.belrotra.three;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * One-pass frame effect placed on a board cell with the same formula as Piece. Equality goes by id
 * only.
 */
public final class OneShotSprite
{
	private float width;

	private float height;

	private float x;

	private float y;

	private int row;

	private int col;

	Bitmap[] frames;

	Bitmap currentFrame;

	private Thread fadeThread;

	boolean stopRequested = false;

	public boolean hidden = false;

	private long id;

	public OneShotSprite(final Bitmap[] _frames, final int _row,
			final int _col)
	{
		// The id comes from a shared counter, so each sprite is distinct in sets and maps even at
		// the same cell.
		id = Layout.nextEffectId++;
		frames = _frames;
		row = _row;
		col = _col;
		width = frames[0].getWidth();
		height = frames[0].getHeight();
		currentFrame = frames[0];
		x = Layout.boardLeft + col * width-Layout.boardOffsetX;
		y = Layout.boardTop + row * height-Layout.boardOffsetY;
		// Cells overlap by gapWidth/10.25 per column. Example: col 2, gapWidth 41 gives 8 px
		// further left.
		if(col>0)x=x-col*(Layout.gapWidth/10.25f);
		if(row>0)y=y-row*(Layout.gapHeight/30.0f);
	}

	public final void play()
	{
		fadeThread = new OneShotSpriteThread(this);
		fadeThread.start();
	}

	public final void draw(final Canvas canvas)
	{
		if (!hidden)
		{
			// currentFrame is swapped by OneShotSpriteThread while this draws.
			canvas.drawBitmap(currentFrame, x, y, null);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		OneShotSprite other = (OneShotSprite) obj;
		if (id != other.id)
		{
			return false;
		}
		return true;
	}
}
