/*
 * A click on any dialog button, whatever which holds, clears the showingTrackInfo flag of
 * Radio48622.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {

	final Radio48622 radio;

	DialogClickListener2(Radio48622 radio) {
		this.radio = radio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
      radio.showingTrackInfo = false;
	}

}
