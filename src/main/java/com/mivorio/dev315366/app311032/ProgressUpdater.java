/*
 * Copies the player's position into the seek bar and time text. While playback continues, it
 * reposts radio.progressRunnable one second later: on the seek bar, or on timeCurrentView when
 * there is no seek bar. Once isPlaying is false, the chain stops until something posts it again.
 */
package com.mivorio.dev315366.app311032;

final class ProgressUpdater implements Runnable  {
	
	final Radio48607 radio;
	
	ProgressUpdater( final Radio48607 radio ) {
		this.radio = radio;
	}
	
  @Override
  public final void run() {
    if( this.radio.audioService != null ) {
      if( this.radio.seekBar != null ) {
        final int position = this.radio.audioService.getPosition();
        // A position of -1 is still passed to the seek bar, but the text shows 0:00 instead of a
        // formatted time.
        if( position != -1 ) {
          this.radio.seekBar.setProgress( position );
          Radio48607.showTime( this.radio, Radio48607.formatTime( position ) );
        }
        else {
          this.radio.seekBar.setProgress( position );
          Radio48607.showTime( this.radio, "0:00" );
        }
	    	if( this.radio.audioService.isPlaying() ) {
	        this.radio.seekBar.postDelayed( this.radio.progressRunnable, 1000L );
	    	}
      }
      else {
        final int position = this.radio.audioService.getPosition();
        if( position != -1 ) {
          Radio48607.showTime( this.radio, Radio48607.formatTime( position ) );
        }
        else {
          Radio48607.showTime( this.radio, "0:00" );
        }
	    	if( this.radio.audioService.isPlaying() ) {
          // Without a seek bar, timeCurrentView is posted to unchecked, so it must exist here.
          this.radio.timeCurrentView.postDelayed( this.radio.progressRunnable, 1000L );
	    	}
      }
    }
  }

}
