/*
 * Clears the activity's showingTrackInfo flag on a click of any dialog button, whichever one was
 * pressed.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener
{
	final Radio48628 radio;

	DialogClickListener3(Radio48628 context)
	{
		radio = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
