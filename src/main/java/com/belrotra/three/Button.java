package com.belrotra.three;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Image button drawn at (x + offset, y). The size comes from the image passed to the constructor.
 */
public final class Button
{
	/**
	 * @param _image
	 *            ボタンの画像
	 * @param _x
	 *            ボタンのX座標
	 * @param _y
	 *            ボタンのY座標
	 */
	public Button(final Bitmap _image, final float _x,
			final float _y)
	{
		this.image = _image;
		x = _x;
		y = _y;
		// Width and height are read once here. setImage does not update them, so a replacement
		// image must be the same size or hits will not match the picture.
		width = image.getWidth();
		height = image.getHeight();
	}

	/** ボタンの画像 */
	private Bitmap image;

	/** ボタンのX座標 */
	private float x;

	/** ボタンのY座標 */
	private float y;

	/** ボタンの幅 */
	private float width;

	/** ボタンの高さ */
	private float height;

	/** オフッセトX */
	private float offset;

	/** 許可状態 */
	private boolean enabled = false;

	/** 見る状態 */
	private boolean visible = true;

	/**
	 * 功能简述:オフッセト
	 * 
	 * @param _offset
	 */
	public final void setOffset(final float _offset)
	{
		// This shifts only the drawn position. isHit still tests the unshifted x.
		offset = _offset;
	}

	/**
	 * 功能简述:画像の変更
	 * 
	 * @param newImage
	 */
	public final void setImage(final Bitmap newImage)
	{
		this.image = newImage;
	}

	/**
	 * 功能简述:ボタンの描く
	 * 
	 * @param canvas
	 */
	public final void draw(final Canvas canvas)
	{
		canvas.drawBitmap(image, x + offset, y, null);
	}

	/**
	 * 功能简述:許可状態の設定
	 * 
	 * @param _enabled
	 */
	public final void setEnabled(final boolean _enabled)
	{
		this.enabled = _enabled;
	}

	/**
	 * 功能简述:許可状態のチェック
	 * 
	 * @return boolean アクティブかチェック
	 */
	public final boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * 功能简述:タッチしたかチェック
	 * 
	 * @param _x
	 *            タッチのX座標
	 * @param _y
	 *            タッチのY座標
	 * @return boolean タッチ有無フラグ
	 */
	public final boolean isHit(final float _x, final float _y)
	{
		// The bounds are strict, so a touch exactly on an edge is a miss.
		return _x > x && _x < x + width && _y > y && _y < y + height;
	}

	/**
	 * @return the x
	 */
	public final float getX()
	{
		return x;
	}

	/**
	 * @return the y
	 */
	public final float getY()
	{
		return y;
	}

	/**
	 * @return the width
	 */
	public final float getWidth()
	{
		return width;
	}

	/**
	 * @return the height
	 */
	public final float getHeight()
	{
		return height;
	}
}
