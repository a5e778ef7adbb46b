package com.belrotra.three;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public final class TileSprite {
	private float posX;
	private float posY;
	public boolean visible = false;
	private Bitmap bitmap;

	private float tileHeight;
	private float tileWidth;
	private int column;
	private int row;

	public TileSprite(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.row = 0;
		this.column = 0;

		this.tileWidth = bitmap.getWidth();
		this.tileHeight = bitmap.getHeight();
		this.updatePosition();
	}
	// Update the tile's screen position; all positioning depends on cell size
	// in pixels, the base position, the row and column.
	private void updatePosition() {
		// Cell size comes from the bitmap's own dimensions, so every tile sharing a Layout must
		// use bitmaps of equal size or the grid misaligns.
		this.posX = (Layout.boardLeft + (this.column * this.tileWidth)) - Layout.boardOffsetX;
		this.posY = (Layout.boardTop + (this.row * this.tileHeight)) - Layout.boardOffsetY;
		// Tiles after the first row or column are shifted back so that
		// neighbouring tiles overlap slightly
		if (this.column > 0)
			this.posX -= this.column * (Layout.gapWidth / 10.25f);
		// Each step back grows with the index, e.g. column 3 moves left by 3 * gapWidth /
		// 10.25.
		if (this.row > 0)
			this.posY -= this.row * (Layout.gapHeight / 10.0f);
	}

	/**
	 * Position is recomputed only here and in the constructor, so later changes to Layout fields
	 * take effect on the next setCell call.
	 */
	public final void setCell(int row, int column) {
		this.row = row;
		this.column = column;
		this.updatePosition();
	}

	public final void draw(Canvas canvas) {
		// Tiles start hidden; callers must set visible before anything is drawn.
		if (this.visible) {
			canvas.drawBitmap(this.bitmap, this.posX, this.posY, null);
		}
	}

}
