package com.belrotra.three;

import android.os.Handler;
import android.os.Message;

import com.game.view.BoardView;
import com.game.view.MenuView;
import com.game.view.SlideView;

final class ViewSwitchHandler extends Handler
{
	private LittleThreeActivity activity;

	ViewSwitchHandler(final LittleThreeActivity _activity)
	{
		this.activity = _activity;
	}

	@Override
	public final void handleMessage(final Message msg)
	{
		System.out.println("what:" + msg.what);
		switch (msg.what)
		{
			// 1: 游戏界面
			case 1:
				if (activity.gameView == null)
				{
					activity.gameView = new BoardView(activity);
				}
				if (msg.arg1 == 1)
				{
					activity.gameView.showHelpIntro = true;
				}
				else if (msg.arg1 == 2)
				{
					activity.gameView.showHelpIntro = false;
				}
				activity.currentView = ViewState.GameView;
				activity.setContentView(activity.gameView);
				activity.helpView = null;
				break;
				
			// 2: 菜单
			case 2:
				if (activity.menuView == null)
				{
					activity.menuView = new MenuView(activity);
				}
				activity.currentView = ViewState.MenuView;
				activity.setContentView(activity.menuView);
				// Loading and help views are dropped once the menu shows. The menu is kept for
				// later returns.
				activity.loadingView = null;
				activity.helpView = null;
				break;
				
			// 3: 帮助
			case 3:
				// An existing helpView is reused, so arg1 and arg2 apply only when it is first
				// built.
				if (activity.helpView == null)
				{
					activity.helpView = new SlideView(activity, msg.arg1, msg.arg2);
				}
				activity.currentView = ViewState.HelpView;
				activity.setContentView(activity.helpView);
				break;
				
			default:
				break;
		}
	}
}
