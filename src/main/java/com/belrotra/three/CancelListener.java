package com.belrotra.three;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener
{
	private LittleThreeActivity activity;

	CancelListener(final LittleThreeActivity _activity)
	{
		this.activity = _activity;
	}

	/**
	 * Does nothing. The AlertDialog button closes the dialog by itself, so the current screen
	 * stays.
	 */
	@Override
	public final void onClick(final DialogInterface dialog,
			final int which)
	{

	}
}
