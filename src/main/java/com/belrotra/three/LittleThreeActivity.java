package com.belrotra.three;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.game.util.SkillStore;
import com.game.view.BoardView;
import com.game.view.GameSurfaceView;
import com.game.view.MenuView;
import com.game.view.SlideView;
import com.raldeza.SoundManager;

/**
 * Holds the screens and routes the back key. a() and b() hand skill counters to payManager.
 */
public class LittleThreeActivity extends Activity implements cn.egame.terminal.paysdk.q
{
	public GameSurfaceView loadingView;
	public MenuView menuView;
	public BoardView gameView;
	public SlideView helpView;
	
	public static SoundManager soundManager;
	
	ViewState currentView;

	public String gameCode;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** 设置为全屏模式 */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Layout.screenWidth =  dm.widthPixels;
		Layout.screenHeight = dm.heightPixels;
		// Design size is 640×1139. scale takes the larger axis ratio when scaling up and the
		// smaller when scaling down.
		Layout.scaleX = (float) Layout.screenWidth / 640;
		Layout.scaleY = (float) Layout.screenHeight / 1139;
		float scale=Layout.scaleX;
		if(scale>=1){
			if(scale<Layout.scaleY)scale=Layout.scaleY;		
		}else{
			if(scale>Layout.scaleY)scale=Layout.scaleY;
		}
		// Examples: 1080×1920 gives 1.6875 and 1.686, so 1.6875. 480×800 gives 0.75 and 0.702, so
		// 0.702.
		Layout.scale=scale;
		Log.i("print", Layout.screenWidth+":"+Layout.screenHeight+":"+Layout.scaleX+":"+Layout.scaleY+":"+Layout.scale);

		currentView = ViewState.LoadingView;
		loadingView = new GameSurfaceView(this);
		// The menu is built off the UI thread while loadingView shows. menuView can still be null
		// when message 2 arrives, and the handler covers that.
		MenuLoaderThread threadMenu = new MenuLoaderThread(this);
		threadMenu.start();
		setContentView(loadingView);
		soundManager = new SoundManager();
		soundManager.loadSounds(this.getApplicationContext());
		payManager = new SkillStore(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		System.out.println("keyCode:" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			switch (currentView)
			{
				case LoadingView:
					break;

				case MenuView:
					new AlertDialog.Builder(this)
							.setTitle("提示!")
							.setMessage("是否退出游戏?")
							.setPositiveButton("确定", new ExitConfirmListener(this))
							.setNegativeButton("取消", new CancelListener(this))
							.create().show();
					break;
					
				case HelpView:
					break;

				case GameView:
					// When hideNext is set, the round is saved with true, the grid is refilled at
					// random and the round is flagged ended before the menu is shown.
					if (gameView.hideNext)
					{
						gameView.saveGameState(true);
						BoardView.clearGrid(gameView.grid);
						BoardView.fillRandomTiles(gameView.grid);
						gameView.syncTiles(gameView.tiles, gameView.grid);
						gameView.stuck = true;
						gameView.scorePopups.clear();
						menuView.roundEnded = true;
					}
					else
					{
						gameView.stuck = false;
						menuView.roundEnded = false;
						gameView.saveGameState(false);
					}
					// 2: 显示菜单
					viewHandler.sendEmptyMessage(2);
					break;
			}
		}
		return false;
	}

	/**
	 * Created during construction on the UI thread, so its messages run there.
	 */
	public Handler viewHandler = new ViewSwitchHandler(this);

	private SkillStore payManager;

	private int stateIndex = 1;

	@Override
	public final void a()
	{
		// Each known gameCode raises one skill counter and refreshes the counters. The first code
		// also restarts. Unknown codes do nothing. gameCode must be non-null here, or equals
		// throws.
		if (gameCode.equals("141887"))
		{
			payManager.incrementSkill4();
			gameView.refreshCounters();
			
			gameView.startRetry();
		}
		else if (gameCode.equals("141888"))
		{
			payManager.incrementSkill1();
			gameView.refreshCounters();
		}
		else if (gameCode.equals("141889"))
		{
			payManager.incrementSkill2();
			gameView.refreshCounters();
		}
		else if (gameCode.equals("141890"))
		{
			payManager.incrementSkill3();
			gameView.refreshCounters();
		}
	}

	@Override
	public final void b()
	{
		// Same body as a(). Keep both in step when adding codes.
		if (gameCode.equals("141887"))
		{
			payManager.incrementSkill4();
			gameView.refreshCounters();
			
			gameView.startRetry();
		}
		else if (gameCode.equals("141888"))
		{
			payManager.incrementSkill1();
			gameView.refreshCounters();
		}
		else if (gameCode.equals("141889"))
		{
			payManager.incrementSkill2();
			gameView.refreshCounters();
		}
		else if (gameCode.equals("141890"))
		{
			payManager.incrementSkill3();
			gameView.refreshCounters();
		}
	}

}
