package com.belrotra.three;

/**
 *
 * 方片振動アニメ
 */
final class PieceShakeThread extends Thread
{
	/**
	 * Two bounces, each lifting the piece 10 px for 100 ms after a 100 ms wait, about 400 ms in
	 * all.
	 */
	private Piece piece;

	PieceShakeThread(final Piece _piece)
	{
		super();
		this.piece = _piece;
	}

	@Override
	public final void run()
	{
		for (int i = 0; i < 2; i++)
		{
			try
			{
				sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			// The offset is a fixed 10 px, not scaled by Layout.scale.
			piece.setOffsetY(-10);
			try
			{
				sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			piece.setOffsetY(0);
		}
	}
}
