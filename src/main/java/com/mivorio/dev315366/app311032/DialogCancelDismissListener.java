/*
 * Clears radio's showingTrackInfo flag when the dialog is cancelled, the same effect
 * DialogOkClickListener has on a click.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DialogCancelDismissListener
	implements DialogInterface.OnCancelListener
{
	final Radio48636 radio;
	
	DialogCancelDismissListener(Radio48636 arg1)
	{
		this.radio = arg1;
	}
	
	@Override
	public void onCancel(DialogInterface arg1)
	{
		radio.showingTrackInfo = false;
	}
}
