/*
 * Shows one fixed full-screen picture on a SurfaceView. The constructor loads logo.png and
 * mobile.jpg from the assets and scales each to the screen. surfaceCreated starts a RenderThread,
 * which reads these package-visible bitmaps and the running flag, and surfaceDestroyed clears that
 * flag so the thread's loop ends.
 */
package com.game.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.game.util.ImageUtil;
import com.belrotra.three.LittleThreeActivity;

import java.io.IOException;
import java.io.InputStream;

public final class GameSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {
	/** 绘制线程 */
	public RenderThread renderThread;
	Bitmap logoBitmap;
	Bitmap mobileBitmap;
	public GameSurfaceView(Context context) {
		super(context);
		// The context must be a LittleThreeActivity, or this cast throws.
		activity = (LittleThreeActivity) context;
		getHolder().addCallback(this);

		// 初始化 logo
		try {
			InputStream in = activity.getAssets().open("logo.png");
			logoBitmap = BitmapFactory.decodeStream(in);
			in.close();
			// If an asset fails to open, the IOException skips the remaining loads and leaves
			// those bitmaps null; RenderThread checks for null before it draws.
			logoBitmap = ImageUtil.scaleToScreen(logoBitmap);

			in = activity.getAssets().open("mobile.jpg");
			mobileBitmap = BitmapFactory.decodeStream(in);
			in.close();
			mobileBitmap = ImageUtil.scaleToScreen(mobileBitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private LittleThreeActivity activity;
	/** 标志位 */
	boolean running = true;

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/** 当SurfaceView被创建时，开启绘制线程 */
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		renderThread = new RenderThread(this);
		renderThread.start();
	}

	/** 当SurfaceView销毁，标志位置为FALSE */
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// The render thread is not joined; it stops at its next check of running, up to about 40
		// ms later.
		running = false;
	}
}
