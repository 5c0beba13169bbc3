/*
 * Clears radio.showingTrackInfo on any button click in the dialog it listens to, whatever the
 * value of which.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class ClickFlagReset implements DialogInterface.OnClickListener
{
	final Radio48634 radio;

	ClickFlagReset(Radio48634 radio)
	{
		this.radio = radio;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
