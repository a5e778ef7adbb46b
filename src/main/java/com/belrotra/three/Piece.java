package com.belrotra.three;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

/**
 * Board tile. Kind 0 draws only once shown, and kinds 1 and 2 ignore flipped. Equality goes by id
 * only.
 */
public final class Piece
{
	/** Piece種類 */
	private int kind;

	/** 普通画像 */
	private Bitmap normalImage;

	/** 反転画像 */
	private Bitmap flippedImage;

	/** X座標 */
	private float x;

	/** Y座標 */
	private float y;

	/** 始め行数 */
	private int startRow = -1;

	/** 終わり行数 */
	private int endRow = -1;

	/** 始め列数 */
	private int startCol = -1;

	/** 終わり列数 */
	private int endCol = -1;

	/** 行 */
	private float row;

	/** 列 */
	private float col;

	/** 横幅 */
	private float width;

	/** 縦幅 */
	private float height;

	private float shrinkWidth;

	private float shrinkHeight;

	/** 選択index */
	private int selectedIndex = -1;

	/** アクティブ */
	private boolean active = true;
	

	/** 選択 */
	private boolean selected = false;

	/** X軸移動 */
	private float offsetX = 0;

	/** Y軸移動 */
	private float offsetY = 0;

	/** ドラッグ中 */
	private boolean moving = false;
	
	private boolean pressed = false;
	

	/** ドラッグ中止 */
	public boolean stopped = false;

	/** 反転画像を使う */
	private boolean flipped = false;

	public boolean shown = false;

	/** 移動渦中 */
	private PieceMoveThread moveThread;

	/** ID */
	private long id;

	public Piece(final int _kind, final Bitmap _normalImage,
			final Bitmap _flippedImage, final float _row,
			final float _col)
	{
		// The id comes from a shared counter, so two pieces of the same kind at the same cell are
		// still unequal.
		id = Layout.nextPieceId++;
		kind = _kind;
		normalImage = _normalImage;
		flippedImage = _flippedImage;
		
		row = _row;
		col = _col;
		width = normalImage.getWidth();
		height = normalImage.getHeight();
		
		shrinkWidth = 0.71f * width;
		shrinkHeight = 0.87f * height;
		// Pixel position of the cell before overlap is removed.
		x = Layout.boardLeft + col * width-Layout.boardOffsetX;
		y = Layout.boardTop + row * height-Layout.boardOffsetY;
		//横向行间管  x轴
		if(col>0)x=x-col*(Layout.gapWidth/10.25f);
		//纵向行间管   y轴
		if(row>0)y=y-row*(Layout.gapHeight/30.0f);
	}

	public final void shake()
	{
		Thread animThread = new PieceShakeThread(this);
		animThread.start();
	}

	/**
	 * 设置X偏移量
	 * 
	 * @param _offsetX
	 */
	public final void setOffsetX(final float _offsetX)
	{
		this.offsetX = _offsetX;
	}

	/**
	 * 设置Y偏移量
	 * 
	 * @param _offsetY
	 */
	public final void setOffsetY(final float _offsetY)
	{
		this.offsetY = _offsetY;
	}

	/**
	 * 设置X,Y偏移量
	 * 
	 * @param _offsetX
	 * @param _offsetY
	 */
	public final void setOffset(final float _offsetX,
			final float _offsetY)
	{
		this.offsetX = _offsetX;
		this.offsetY = _offsetY;
	}

	/**
	 * Computes both cell positions with the constructor's formula and lets PieceMoveThread animate
	 * offsetX/offsetY between them. x and y never change here.
	 */
	public final void moveTo(int _endRow, int _endCol,int _startRow,int _startCol)
	{
		//计算结束点
		float endX = Layout.boardLeft + _endCol * width-Layout.boardOffsetX;
		float endY = Layout.boardTop + _endRow * height-Layout.boardOffsetY;
		//横向行间管  x轴
		if(_endCol>0)endX=endX-_endCol*(Layout.gapWidth/10.25f);
		//纵向行间管   y轴
		if(_endRow>0)endY=endY-_endRow*(Layout.gapHeight/30.0f);
		//计算起始点
		float startX=Layout.boardLeft+_startCol*width-Layout.boardOffsetX;
		float startY=Layout.boardTop+_startRow*height-Layout.boardOffsetY;
		//横向行间管  x轴
		if(_startCol>0)startX=startX-_startCol*(Layout.gapWidth/10.25f);
		//纵向行间管   y轴
		if(_startRow>0)startY=startY-_startRow*(Layout.gapHeight/30.0f);
		Log.i("print",_endRow+","+_endRow+"to:"+_startRow+","+_startCol);
		moveThread = new PieceMoveThread(this, endX, endY, startX,startY);
		moveThread.start();
	}

	public final void draw(final Canvas canvas)
	{
		// A kind-0 piece is invisible until shown is set.
		if (!shown && kind == 0)
		{
			return;
		}
		Bitmap image = flipped ? flippedImage : normalImage;
		// Kinds 1 and 2 always use normalImage, whatever flipped holds.
		if (kind == 1 || kind == 2)
		{
			image = normalImage;
		}
		canvas.drawBitmap(image, x + offsetX, y + offsetY, null);
	}

	public final void setFlipped(final boolean _flipped)
	{
		flipped = _flipped;
	}
	
	public final void resetOffset()
	{
		offsetX=0;
		offsetY=0;
	}

	public final boolean isHit(final float _x, final float _y)
	{
		// The touch area is inset a quarter on the left, right and top, and a fifteenth at the
		// bottom. Example: width 100 hits only x+25 to x+75.
		return _x > x + width / 4 && _x < x + width - width / 4
		&& _y > y + height / 4 && _y < y + height - height / 15;
	}

	/**
	 * 获得KIND
	 *
	 * @return the kind
	 */
	public final int getKind()
	{
		return kind;
	}

	/**
	 * @return the offsetX
	 */
	public final float getOffsetX()
	{
		return offsetX;
	}

	/**
	 * @return the offsetY
	 */
	public final float getOffsetY()
	{
		return offsetY;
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
	 * {@inheritDoc}
	 */
	@Override
	public final int hashCode()
	{
		// Only id takes part, matching equals.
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
		Piece other = (Piece) obj;
		if (id != other.id)
		{
			return false;
		}
		return true;
	}

}
