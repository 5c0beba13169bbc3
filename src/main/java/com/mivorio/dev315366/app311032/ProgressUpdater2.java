/*
 * Updates the seek bar and time text from the player's position for the activity held in radio.
 * While playing, it reposts radio.positionUpdater every 1000 ms on the seek bar, or on
 * currentTimeView when there is no seek bar. The chain ends once isPlaying returns false.
 */
package com.mivorio.dev315366.app311032;

final class ProgressUpdater2 implements Runnable  {
	
	final Radio48608 radio;
	
	ProgressUpdater2( final Radio48608 radio ) {
		this.radio = radio;
	}
	
  @Override
  public final void run() {
    if( this.radio.audioService != null ) {
      if( this.radio.seekBar != null ) {
        final int position = this.radio.audioService.getPosition();
        // -1 is still set as progress, but the label falls back to 0:00.
        if( position != -1 ) {
          this.radio.seekBar.setProgress( position );
          this.radio.setTimeText( TimeFormatter.format( position ) );
        }
        else {
          this.radio.seekBar.setProgress( position );
          this.radio.setTimeText( "0:00" );
        }
          if( this.radio.audioService.isPlaying() ) {
            this.radio.seekBar.postDelayed( this.radio.positionUpdater, 1000L );
          }
      }
      else {
        final int position = this.radio.audioService.getPosition();
        if( position != -1 ) {
          this.radio.setTimeText( TimeFormatter.format( position ) );
        }
        else {
          this.radio.setTimeText( "0:00" );
        }
          if( this.radio.audioService.isPlaying() ) {
            // currentTimeView is used unchecked when the seek bar is null.
            this.radio.currentTimeView.postDelayed( this.radio.positionUpdater, 1000L );
          }
      }
    }
  }

}
