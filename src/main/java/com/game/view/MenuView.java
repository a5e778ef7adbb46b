/*
 * Runs the menu screen: a horizontal pager of tile pictures plus start, help, about and sound
 * buttons. The constructor loads and scales every bitmap, fills SlideView's static help and about
 * images and moves the splash on. onTouchEvent either arms a button on press and fires it on
 * release, or tracks a drag in offset and on release starts an Offset thread to settle offset and
 * page, the state update draws from. surfaceCreated resets the pager and starts a
 * RenderLoopThread; surfaceDestroyed clears running.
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

/**
 * Menu: a pager of the tiles reached so far (one screen-wide page each), and the start, help,
 * about and sound buttons.
 */
public final class MenuView extends SurfaceView implements
		SurfaceHolder.Callback {
	/** 声音开关 */
	public static boolean soundEnabled = true;
	/** Set when the back key left a game whose round had ended: Start then deals a new board. */
	public boolean roundEnded = false;

	/**
	 * Cast from the context, so only a LittleThreeActivity can host this view.
	 */
	private LittleThreeActivity activity;

	/** 第 k 页显示第 k 个方块 (box(k+1).png) */
	private Bitmap[] pages = new Bitmap[14];
	/** 最后一页 */
	private int showIndex = 3;

	private Button startButton;
	private Button helpButton;
	private Button aboutButton;
	private Button soundButton;
	private Bitmap soundOn;
	private Bitmap soundOff;

	public MenuView(Context context) {
		super(context);
		activity = (LittleThreeActivity) context;
		getHolder().addCallback(this);
		try {
			// pages[k] holds box(k+1).png; an IOException is only printed and stops loading at the
			// asset that failed.
			for (int i = 0; i < pages.length; i++)
				pages[i] = load("box" + (i + 1) + ".png");
			// 帮助页和关于页 (SlideView 用)
			for (int i = 0; i < SlideView.tileBitmaps.length; i++)
				SlideView.tileBitmaps[i] = ImageUtil.scaleToScreen(BitmapFactory
						.decodeStream(activity.getAssets().open("ui_help" + (i + 1) + ".png")));
			// Stretched to exactly the screen size, not scaled by Layout.scale, so each image
			// fills one SlideView page.
			SlideView.backgroundBitmap = ImageUtil.scaleToScreen(BitmapFactory
					.decodeStream(activity.getAssets().open("ui_about.png")));

			Bitmap start = load("button_start.png");
			// Centred: on a 640-wide screen a 200-wide bitmap gets x = 320 - 100 = 220.
			startButton = new Button(start, Layout.screenWidth / 2 - start.getWidth() / 2,
					0.5F * Layout.screenHeight);
			Bitmap help = load("button_help.png");
			helpButton = new Button(help, Layout.screenWidth / 4 - help.getWidth() / 2,
					0.65F * Layout.screenHeight);
			Bitmap about = load("button_about.png");
			aboutButton = new Button(about, Layout.screenWidth * 3 / 4 - about.getWidth() / 2,
					0.65F * Layout.screenHeight);
			soundOn = load("button_sound_on.png");
			soundOff = load("button_sound_off.png");
			// The image follows the static soundEnabled, so a new MenuView keeps the last choice.
			soundButton = new Button(soundEnabled ? soundOn : soundOff, Layout.screenWidth / 2
					- soundOn.getWidth() / 2, 0.8F * Layout.screenHeight);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 闪屏: 先换成 logo, 稍后显示菜单
		if (activity.loadingView != null) {
			// Only when the splash's render thread exists does image become 2; the delayed message
			// 2 is sent either way, and MenuTest sees it make the menu the content view.
			if (activity.loadingView.renderThread != null)
				activity.loadingView.renderThread.image = 2;
			activity.viewHandler.sendEmptyMessageDelayed(2, 1000);
		}
	}

	private Bitmap load(String name) throws IOException {
		return ImageUtil.scale(BitmapFactory.decodeStream(activity.getAssets().open(name)),
				Layout.scale);
	}

	/** 标志位 */
	boolean running = true;
	boolean animating = false;
	/** 页面偏移, 拖动距离, 当前页 */
	float offset = 0;
	float distance = 0;
	int page = 0;
	private boolean dragging = false;
	private float touchDownX;

	/**
	 * 重新绘制
	 */
	public final void update() {
		Canvas canvas = null;
		try {
			canvas = getHolder().lockCanvas();
			synchronized ("") {
				canvas.drawRGB(240, 255, 255);
				// Page k is centred one screen right of page k-1: width 640, bitmap 300, k = 1,
				// offset -640 gives x = 170; showIndex must stay below 14.
				for (int k = 0; k <= showIndex; k++)
					canvas.drawBitmap(pages[k], k * Layout.screenWidth + offset
							+ (Layout.screenWidth - pages[k].getWidth()) / 2,
							0.2F * Layout.screenHeight, null);
				startButton.draw(canvas);
				helpButton.draw(canvas);
				aboutButton.draw(canvas);
				soundButton.draw(canvas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// If lockCanvas returned null the draw throws into the catch and nothing is posted.
			if (canvas != null) {
				getHolder().unlockCanvasAndPost(canvas);
			}
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// 翻页动画中忽略触摸
		if (animating)
			return true;
		float x = event.getX(), y = event.getY();
		Button[] buttons = { startButton, helpButton, aboutButton, soundButton };

		// A press on a button only arms it; a press anywhere else starts a drag.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			for (Button button : buttons) {
				if (button.isHit(x, y)) {
					button.setEnabled(true);
					return true;
				}
			}
			dragging = true;
			touchDownX = x;
			return true;
		}
		if (dragging) {
			distance = x - touchDownX;
			// Offset follows the finger from the page's rest position: on page 1 of a 640-wide
			// screen, a drag of -100 gives -740.
			offset = distance - page * Layout.screenWidth;
		}
		if (event.getAction() != MotionEvent.ACTION_UP)
			return true;

		if (dragging) {
			// 超过屏宽的十分之一翻页, 首页和末页弹回; 否则回到原位
			if (Math.abs(distance) > Layout.screenWidth / 10) {
				// The threshold uses integer division, 64 px on a 640 screen; the end pages spring
				// back so page stays within 0 to showIndex.
				if (distance < 0) {
					if (page == showIndex)
						new OffsetAdvanceThread(this).start();
					else
						new OffsetDecreaseAndCountThread(this).start();
				} else {
					if (page == 0)
						new OffsetRetreatThread(this).start();
					else
						new OffsetIncreaseAndCountThread(this).start();
				}
			} else if (distance < 0) {
				new OffsetIncreaseThread(this).start();
			} else {
				new OffsetDecreaseThread(this).start();
			}
			dragging = false;
		}
		// Fires only a button armed by this touch's press and still under the finger; all are then
		// disarmed, so a drag never fires one.
		for (Button button : buttons) {
			if (button.isEnabled() && button.isHit(x, y)) {
				LittleThreeActivity.soundManager.play(1);
				press(button);
			}
			button.setEnabled(false);
		}
		return true;
	}

	private void press(Button button) {
		if (button == startButton) {
			// 上一局已结束: 丢掉旧的游戏画面, 新建的 BoardView 会发新牌
			if (roundEnded || (activity.gameView != null && activity.gameView.hideNext)) {
				// With gameView cleared the message's arg1 is 1 and a new board is dealt;
				// otherwise arg1 is 2 and the kept board shows again.
				activity.gameView = null;
				roundEnded = false;
			}
			activity.viewHandler.obtainMessage(1, activity.gameView == null ? 1 : 2, 0)
					.sendToTarget();
		} else if (button == helpButton) {
			// arg2 becomes the SlideView's mode: 1 for help, 2 for about.
			activity.viewHandler.obtainMessage(3, 2, 1).sendToTarget();
		} else if (button == aboutButton) {
			activity.viewHandler.obtainMessage(3, 2, 2).sendToTarget();
		} else {
			soundEnabled = !soundEnabled;
			soundButton.setImage(soundEnabled ? soundOn : soundOff);
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		// 从第一页开始; 已达到的方块数由 BoardView 保存
		running = true;
		page = 0;
		offset = 0;
		// Defaults to 3, so four pages show until a stored index says otherwise.
		showIndex = activity.getSharedPreferences("loggg12", Context.MODE_PRIVATE).getInt("showIndex", 3);
		new RenderLoopThread(this).start();
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		running = false;
	}
}
