package com.belrotra.three;

import android.os.Looper;

import com.game.view.MenuView;

final class MenuLoaderThread extends Thread
{
	private LittleThreeActivity activity;
	MenuLoaderThread(final LittleThreeActivity _activity)
	{
		super();
		this.activity = _activity;
	}
	
	@Override
	public final void run()
	{
		// Gives this worker thread a Looper. Without one, creating a Handler on it throws.
		Looper.prepare();
		activity.menuView = new MenuView(activity);
	}
}
