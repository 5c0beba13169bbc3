/*
 * Clears the activity's showingTrackInfo flag whenever the attached dialog is cancelled.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener  {

	final Radio48607 radio;
	
	DialogCancelListener2( final Radio48607 radio ) {
		this.radio = radio;
	}
	
	@Override
  public final void onCancel( final DialogInterface dialog ) {
		radio.showingTrackInfo = false;
  }

}
