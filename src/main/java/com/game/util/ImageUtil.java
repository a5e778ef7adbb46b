/*
 * Resizes bitmaps: by a factor, to the screen size kept in Layout, or to a screen-sized mutable
 * ARGB_8888 copy that can be drawn onto.
 */
package com.game.util;

import android.graphics.Bitmap;

import com.belrotra.three.Layout;

public final class ImageUtil {
	/** 按比例缩放 */
	public static Bitmap scale(Bitmap bitmap, float scale) {
		// The int casts truncate: a width of 101 at 0.5 gives 50.
		return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
				(int) (bitmap.getHeight() * scale), true);
	}

	/** 缩放到屏幕大小 */
	public static Bitmap scaleToScreen(Bitmap bitmap) {
		return Bitmap.createScaledBitmap(bitmap, Layout.screenWidth,
				Layout.screenHeight, true);
	}

	/** 屏幕大小的可绘制缓冲图 */
	public static Bitmap createBuffer(Bitmap bitmap) {
		return scaleToScreen(bitmap).copy(Bitmap.Config.ARGB_8888, true);
	}
}
