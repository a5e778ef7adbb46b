/*
 * Shows either a strip of five tile images that the user swipes page by page or a single
 * background, with a back button on top. surfaceCreated returns to page 0 and starts
 * RedrawLoopThread, which calls drawFrame until running clears. A drag moves scrollX, and on
 * release one scroll thread animates it while animating blocks touches. tileBitmaps must be filled
 * before drawing or touching.
 */
package com.game.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.game.util.ImageUtil;
import com.belrotra.three.Button;
import com.belrotra.three.Layout;
import com.belrotra.three.LittleThreeActivity;

import java.io.IOException;

public final class SlideView extends SurfaceView implements
		SurfaceHolder.Callback {
	
	public int returnMessage;
	/**
	 * 1 draws the tile strip and 2 draws backgroundBitmap; any other value leaves only the fill
	 * colour and the button.
	 */
	public int mode = 1;

	private LittleThreeActivity activity;
	/** 重画线程 */
	private Thread redrawThread;

	private Button button;

	private Bitmap buttonBack;

	private Bitmap buttonBackPress;

	public SlideView(Context context, int returnMessage, int mode) {
		super(context);
		activity = (LittleThreeActivity) context;
		getHolder().addCallback(this);
		this.returnMessage = returnMessage;
		this.mode = mode;
		try {
			tileBackground = tileBitmaps[0];
			buttonBack = BitmapFactory.decodeStream(activity.getAssets().open(
					"button_back.png"));
			buttonBack = ImageUtil.scale(buttonBack, Layout.scale);
			
			buttonBackPress = BitmapFactory.decodeStream(activity.getAssets()
					.open("button_back_press.png"));
			buttonBackPress = ImageUtil.scale(buttonBackPress, Layout.scale);

			// The position comes from the pressed image's size with integer division: width 100
			// gives 100/3*4 = 132, so x is screenWidth - 132, and height 60 gives y = 20.
			button = new Button(buttonBack, Layout.screenWidth
					- buttonBackPress.getWidth() / 3 * 4, buttonBackPress
					.getHeight() / 3);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 标志位 */
	boolean running = true;
	/**
	 * 重新绘制
	 */
	public final void drawFrame() {
		Canvas canvas = null;
		try {
			// 锁定 canvas (解锁会压入提交)
			canvas = getHolder().lockCanvas();
			// 锁定 ""
			synchronized ("") {
				// Each frame first fills the whole canvas, so tiles from an earlier scroll
				// position do not remain.
				canvas.drawRGB(240, 255, 255);
				// 主页面
				if(mode == 1){
					// Tile i is drawn at i*width + scrollX, so scrollX = -tileIndex*width puts the
					// current tile at x 0; width 480 on page 2 gives -960.
					for (int i = 0; i < tileBitmaps.length; i++)
						canvas.drawBitmap(tileBitmaps[i], i
						* tileBitmaps[i].getWidth() + scrollX, 0, null);
					
				}
				if(mode == 2){
					canvas.drawBitmap(backgroundBitmap, 0, 0, null);
				}
				
				button.draw(canvas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null) {
				getHolder().unlockCanvasAndPost(canvas);
			}
		}
	}
	private float touchX, touchY;
	
	private Bitmap tileBackground;

	/**
	 * Every page step and threshold uses the width of tileBitmaps[0].
	 */
	public static Bitmap[] tileBitmaps = new Bitmap[5];
	public static Bitmap backgroundBitmap;

	int tileIndex = 1;
	// //////////////////////////////////////////////////////////////////////////滑动触摸事件
	float scrollX = 0;
	private boolean dragging = false;
	float dragDistance = 0;
	boolean animating = false;
	private float touchDownX, touchDownY;

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// While a scroll thread runs, every touch is consumed unread, so scrollX and dragDistance
		// stay as the thread uses them.
		if (animating)
			return true;
		float x = event.getX(), y = event.getY();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 判断点击位置: 是否点击到按钮
			if (button.isHit(x, y)) {
				button.setEnabled(true);
				// 按下状态
				button.setImage(buttonBackPress);
			}
			this.dragging = true;
			this.touchDownX = x;
			this.touchDownY = y;
			
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (button.isEnabled()) {
				if (button.isHit(x, y)) {
					button.setImage(buttonBackPress);
				} else {
					button.setImage(buttonBack);
				}
			} 
			if (this.dragging) {
				touchX = x;
				touchY = y;
				// Follows the finger from the current page: page 1, width 480 and a finger 100 px
				// left of touch-down give scrollX -580.
				this.scrollX = x - this.touchDownX
						- tileIndex * tileBitmaps[0].getWidth();
				this.dragDistance = x - this.touchDownX;
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Only when the release point lies under half of the last move distance from
			// touch-down is the drag dropped and scrollX put back on the current page.
			if (Math.abs(x - this.touchDownX) < Math
					.abs(this.dragDistance) / 2) {
				this.dragDistance = 0;
				this.scrollX = -tileIndex * tileBitmaps[0].getWidth();
			}
			// The return message is sent only when the press also started on the button.
			if(button.isHit(x, y)){
				if(button.isEnabled()){
					button.setImage(buttonBack);
					LittleThreeActivity.soundManager.play(1);
					activity.viewHandler.sendEmptyMessage(returnMessage);
				}
				button.setEnabled(false);
				
			}
			if (this.dragging) {
				// Drags longer than a tenth of a tile width (48 px at width 480) change page;
				// shorter ones snap back.
				if (Math.abs(this.dragDistance) > tileBitmaps[0]
						.getWidth()
						/ 10) {
					if (this.dragDistance < 0) {
						// Page 4 is the last, so a leftward swipe there bounces back instead of
						// advancing; page 0 does the same for rightward swipes.
						if (tileIndex == 4) {
							new ScrollRightThread(this).start();
						} else {
							new ScrollLeftAdvanceThread(this)
									.start();
						}
					} else {
						if (tileIndex == 0) {
							new ScrollLeftThread(this).start();
						} else {
							new ScrollAdvanceThread(this).start();
						}
					}
				} else {
					if (this.dragDistance < 0) {
						new ScrollRightSnapThread(this).start();
					} else {
						new ScrollLeftSnapThread(this).start();
					}
				}
				this.dragging = false;
			}
		}
		// Always returns true, so this view receives every event of the gesture.
		return true;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		scrollX = 0.0F;
		running = true;
		tileIndex = 0;
		// 开启view重画线程
		redrawThread = new RedrawLoopThread(this);
		redrawThread.start();

	}
	/**
	 * 发出停止线程的指令
	 */
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		running = false;
	}
}
