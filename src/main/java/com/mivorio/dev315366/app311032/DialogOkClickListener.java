/*
 * Clears radio's showingTrackInfo flag on a button click, whichever button index arrives.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DialogOkClickListener
	implements DialogInterface.OnClickListener
{
	final Radio48636 radio;
	
	DialogOkClickListener(Radio48636 arg1)
	{
		this.radio = arg1;
	}
	
	@Override
	public void onClick(DialogInterface arg1, int arg2)
	{
		radio.showingTrackInfo = false;
	}
}
