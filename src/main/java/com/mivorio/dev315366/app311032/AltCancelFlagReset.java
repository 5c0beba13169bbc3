/*
 * Clears radio.showingTrackInfo when the dialog it listens to is cancelled, marking the track info
 * as no longer shown.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class AltCancelFlagReset implements DialogInterface.OnCancelListener
{
	final Radio48635 radio;
	
	AltCancelFlagReset(Radio48635 radio)
	{
		this.radio = radio;
	}
	
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
