/*
 * When the attached dialog is cancelled while radio.imageTask exists, it cancels that task with
 * interruption. It then clears the track-info task and item and removes dialog 3.
 */
package com.mivorio.dev315366.app311032;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener  {

	final Radio48607 radio;
	
	DownloadCancelListener( final Radio48607 radio ) {
		this.radio = radio;
	}
	
	@Override
  public final void onCancel( final DialogInterface dialog ) {
	  if( radio.imageTask != null ) {
		  radio.imageTask.cancel( true );
		  Radio48607.clearTrackInfoTask( radio );
		  Radio48607.clearTrackInfoItem( radio );
		  radio.removeDialog( 3 );
	  }
  }

}
