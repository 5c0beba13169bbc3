/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.mivorio.dev315366.app311032;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable  {
	
	final Radio48607 radio;
	
	ToastErrorRunnable( final Radio48607 radio ) {
		this.radio = radio;
	}
	
  @Override
  public final void run() {
	  this.radio.removeDialog( 3 );
	  Toast.makeText( this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
  }

}
