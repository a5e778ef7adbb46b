package com.belrotra.three;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Draws a string of digit bitmaps. Bitmap arrays need at least 11 entries: index 0–9 for digits
 * and 10 for '+'.
 */
public final class DigitDisplay
{
	private Bitmap[] digitBitmaps;

	private Bitmap[] scaledBitmaps;

	private String text;

	private float x;

	private float y;

	private float digitWidth;

	private float digitHeight;

	public boolean compact = false;

	private Thread animThread;

	float offset;

	public boolean animationDone = false;

	public boolean scaled = false;

	public float totalWidth;

	public DigitDisplay(final Bitmap[] digitBitmaps,
			final Bitmap[] scaledBitmaps, final float _x, final float _y,
			final String _text)
	{
		this.digitBitmaps = digitBitmaps;
		this.scaledBitmaps = scaledBitmaps;
		digitWidth = digitBitmaps[0].getWidth();
		digitHeight = digitBitmaps[0].getHeight();
		x = _x;
		y = _y;
		// Width is measured from the first bitmap, so all digit bitmaps are assumed to be the same
		// width.
		totalWidth = digitWidth * _text.length();
		text = _text;
	}

	private static int digitIndex(char c )
	{
		switch (c)
		{
			case '+':
				return 10;
				
			case '9':
				return 9;
				
			case '8':
				return 8;
				
			case '7':
				return 7;
				
			case '6':
				return 6;
				
			case '5':
				return 5;
				
			case '4':
				return 4;
				
			case '3':
				return 3;
				
			case '2':
				return 2;
				
			case '1':
				return 1;

			// Any character other than '+' or '1'–'9' draws the bitmap at index 0.
			default:
				return 0;
		}
	}

	public final void startAnimation()
	{
		animThread = new DigitSlideThread(this);
		animThread.start();
	}

	public final void setOffset(final float _offset)
	{
		offset = _offset;
	}

	public final void draw(final Canvas canvas)
	{
		if (compact)
		{
			for (int i = 0; i < text.length(); i++)
			{
				char c = text.charAt(i);
				int digit = digitIndex(c);
				canvas.drawBitmap(digitBitmaps[digit], x + i * digitWidth
						+ offset, y, null);
			}
		}
		else if (scaled)
		{
			float textWidth = text.length() * digitWidth;
			// This fits the string to 80% of a cell. Example: cellWidth 100 and 4 digits of 40 px
			// give 80 / 160 = 0.5.
			float scale = Layout.cellWidth * 0.8f / textWidth;
			int digit = 0;
			for (int i = 0; i < text.length(); i++)
			{
				canvas.save();
				// 垂直居中按上一个字符的图片高度计算
				canvas.translate(x, y
						- scaledBitmaps[digit].getHeight() * scale / 2);
				canvas.scale(scale, scale);
				char c = text.charAt(i);
				digit = digitIndex(c);
				canvas.drawBitmap(scaledBitmaps[digit],
						i * digitWidth, offset / scale, null);
				canvas.restore();
			}
		}
		else
		{
			float textWidth = text.length() * digitWidth;
			float scale = Layout.cellWidth * 0.8f / textWidth;
			int digit = 0;
			for (int i = 0; i < text.length(); i++)
			{
				canvas.save();
				// As in the scaled branch, this uses the previous character's height, and index 0
				// for the first character.
				canvas.translate(x, y - digitBitmaps[digit].getHeight() * scale
						/ 2);
				canvas.scale(scale, scale);
				char c = text.charAt(i);
				digit = digitIndex(c);
				canvas.drawBitmap(digitBitmaps[digit],
						i * digitWidth, offset / scale, null);
				canvas.restore();
			}
		}
	}

}
