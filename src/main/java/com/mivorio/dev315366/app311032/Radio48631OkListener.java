/*
 * Any click on the dialog button this is attached to clears Radio48631's showingTrackInfo flag,
 * whichever button was pressed.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class Radio48631OkListener implements DialogInterface.OnClickListener {

	final Radio48631 radio;
	
	Radio48631OkListener(Radio48631 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
		
}
