/*
 * Clears the activity's showingTrackInfo flag when its dialog is cancelled, so the track info no
 * longer counts as shown.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener
{
	final Radio48628 radio;

	DialogCancelListener4(Radio48628 context)
	{
		radio = context;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
