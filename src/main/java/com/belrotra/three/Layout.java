package com.belrotra.three;

/**
 * 画面と盤面の寸法 (screen size, scale, board and cell geometry, id counters)
 */
public final class Layout
{
	/** 画面の幅 */
	public static int screenWidth;

	/** 画面の高さ */
	public static int screenHeight;

	/** 640x1139 に対する倍率 */
	public static float scaleX;

	public static float scaleY;

	/**
	 * The one factor MenuView.load passes to ImageUtil.scale for every menu image.
	 */
	public static float scale;

	/** セルの幅と高さ */
	public static float cellWidth;

	public static float cellHeight;

	/** コンソール画像の位置とサイズ */
	public static float boardX;

	/**
	 * Play.swipe starts its drags at the middle of this rectangle.
	 */
	public static float boardY;

	public static float boardWidth;

	public static float boardHeight;

	/** 左上の方片の位置 */
	public static float boardLeft;

	public static float boardTop;

	public static float boardOffsetX;

	public static float boardOffsetY;

	/** 方片の間隔 */
	public static float gapWidth;

	public static float gapHeight;

	/** ID */
	public static long nextPieceId;

	public static long nextEffectId;
}
