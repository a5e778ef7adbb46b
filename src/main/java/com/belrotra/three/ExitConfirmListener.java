package com.belrotra.three;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener
{
	private LittleThreeActivity activity;

	ExitConfirmListener(final LittleThreeActivity _activity)
	{
		this.activity = _activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog,
			final int which)
	{
		// 保存游戏状态
		if (activity.gameView != null)
		{
			if (!activity.gameView.stuck)
			{
				activity.gameView.saveGameState(false);
			}
			else
			{
				activity.gameView.markLastEnded();
			}

		}
		System.exit(0);
	}
}
