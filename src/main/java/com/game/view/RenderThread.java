/*
 * Repaints GameSurfaceView about every 40 ms until its running flag clears: the mobile bitmap when
 * image is 1, the logo when it is 2.
 */
package com.game.view;

import android.graphics.Canvas;

final class RenderThread extends Thread {
	/**
	 * Public and read on every frame, so other code can switch the picture; any other value paints
	 * nothing onto the locked canvas.
	 */
	public int image = 1;
	/** 所属View */
	private GameSurfaceView surfView;

	RenderThread(GameSurfaceView gameSurfaceView) {
		super();
		surfView = gameSurfaceView;
	}

	@Override
	public final void run() {
		while (surfView.running) {
			drawFrame(image);
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	private void drawFrame(int image) {
		Canvas canvas = null;
		// synchronized 锁定 ""
		// 锁定canvas
		try {
			canvas = surfView.getHolder().lockCanvas();
			// String literals are interned, so this locks the same object as the synchronized
			// block in SlideView.drawFrame.
			synchronized ("") {
				System.out.println("image:" + image);
				if (image == 1 && surfView.mobileBitmap != null)
					canvas.drawBitmap(surfView.mobileBitmap, 0.0F, 0.0F, null);
				if (image == 2 && surfView.logoBitmap != null)
					canvas.drawBitmap(surfView.logoBitmap, 0.0F, 0.0F, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null) {
				// 解（开）锁并提交压入
				surfView.getHolder().unlockCanvasAndPost(canvas);
			}
		}
	}

}
