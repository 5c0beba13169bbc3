/*
 * Clears radio.showingTrackInfo when the dialog it listens to is cancelled, so the info no longer
 * counts as shown.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class CancelFlagReset implements DialogInterface.OnCancelListener
{
	final Radio48634 radio;
	
	CancelFlagReset(Radio48634 radio)
	{
		this.radio = radio;
	}
	
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
