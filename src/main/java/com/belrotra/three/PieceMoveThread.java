package com.belrotra.three;

import android.util.Log;

import com.game.view.BoardView;

/**
 * 方片移動アニメ
 */
final class PieceMoveThread extends Thread
{
	private Piece piece;

	private float targetX;

	private float targetY;
	
	private float startX;
	private float startY;
	PieceMoveThread(final Piece _piece, final float _targetX,
			final float _targetY,final float _startX,final float _startY)
	{
		super();
		piece = _piece;
		targetX = _targetX;
		targetY = _targetY;
		startX =_startX;
		startY =_startY;
	}

	/**
	 * Step size per frame grows with screen scale. Example: scale 1.5 moves 1.5 px per step.
	 */
	private float speed = 1*Layout.scale;

	@Override
	public final void run()
	{

		BoardView.paused = true;
		// The offset starts at the full distance and is counted toward zero, so the piece is drawn
		// approaching x, y.
		float targetOffsetX = targetX - startX;
		float targetOffsetY = targetY - startY;
		// A purely horizontal move. Example: 150 px at speed 1.5 stops after 99 steps, each with
		// at least 1 ms of sleep.
		if(targetOffsetY==0)
		{
			//横向移动
			float currentOffset = targetOffsetX;
			while (!piece.stopped)
			{
				if (targetOffsetX > 0)
				{
					currentOffset = currentOffset - speed;
				}
				else
				{
					currentOffset = currentOffset + speed;
				}
				piece.setOffset(currentOffset, 0);
				// The loop stops within one step of zero. The last offset is not reset to 0.
				if (Math.abs(currentOffset) <= speed)
				{
					break;
				}
				try
				{
					sleep(1);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}else if(targetOffsetX==0){
			//纵向移动
			float currentOffset = targetOffsetY;
			while (!piece.stopped)
			{
				if (targetOffsetY > 0)
				{
					currentOffset = currentOffset - speed;
				}
				else
				{
					currentOffset = currentOffset + speed;
				}
				Log.i("print", "setY:"+currentOffset+" offset_y"+targetOffsetY);
				piece.setOffset(0,currentOffset);
				if (Math.abs(currentOffset) <= speed)
				{
					break;
				}
				try
				{
					sleep(1);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}else{
			//纵横移动
			float xPerY = Math.abs(targetOffsetX)/Math.abs(targetOffsetY);
			float yPerX = Math.abs(targetOffsetY)/Math.abs(targetOffsetX);
			float currentOffsetX=targetOffsetX;
			float currentOffsetY=targetOffsetY;
			while (!piece.stopped)
			{
				// Example: dx 200, dy 100 gives xPerY 2, so y steps speed × 0.5.
				if(xPerY>1){
					Log.i("print", "+++++++++++++++++");
					 if (targetOffsetX > 0)
					 {
						 currentOffsetX = currentOffsetX - speed;
					 }else{
						 currentOffsetX = currentOffsetX + speed;
					 }
					 if (targetOffsetY > 0)
					 {
						 currentOffsetY = currentOffsetY - speed*yPerX;
					 }else{
						 currentOffsetY = currentOffsetY + speed*yPerX;
					}
				}else{
					Log.i("print", "-----------------");
					if (targetOffsetX > 0)
					{
						currentOffsetX = currentOffsetX - speed*xPerY;
					 }else{
						 currentOffsetX = currentOffsetX + speed*xPerY;
					 }
					if (targetOffsetY > 0)
					{
						currentOffsetY = currentOffsetY - speed;
					 }else{
						 currentOffsetY = currentOffsetY + speed;
					}
				
				}
					piece.setOffset(currentOffsetX,currentOffsetY);
				// Both axes must be within one step before the loop ends. Setting piece.stopped
				// ends it early.
				if (Math.abs(currentOffsetX) <= speed && Math.abs(currentOffsetY) <= speed)
				{
					break;
				}
				try
				{
					sleep(1);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		// Cleared even when stopped early, so the board resumes after any move.
		BoardView.paused = false;
	}
}
