/*
 * Clears showingTrackInfo on any button click of the attached dialog; which is ignored.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DialogOkListener2 implements DialogInterface.OnClickListener  {
	
	final Radio48607 radio; 
	
	DialogOkListener2( final Radio48607 radio ) {
		this.radio = radio;
	}
	
	@Override
  public final void onClick( final DialogInterface dialog, final int which ) {
		radio.showingTrackInfo = false;
  }

}
