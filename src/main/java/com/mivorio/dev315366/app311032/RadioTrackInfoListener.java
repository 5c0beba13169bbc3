/*
 * Turns stream info for one item into track info dialog text. It closes dialog 3 and builds the
 * title and a listener summary. Artist, album and year are blanked. It resets the scroll, marks
 * info as showing, clears the task, opens dialog 2 and sends an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class RadioTrackInfoListener implements TrackInfoListener  {

	final AudioItem item;
	final Radio48607 radio;
	
	RadioTrackInfoListener( final Radio48607 radio, final AudioItem item ) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
    public final void onTrackInfo( final StreamInfo info ) {
    this.radio.removeDialog( 3 );
	  Radio48607.clearTrackInfoItem( this.radio );
	  // Both null and the StreamInfo.empty() instance, compared by reference, fall back to the
	  // bare title with no stream text.
	  if( info != null && info != StreamInfo.empty() ) {
		  final String newLine = System.getProperty( "line.separator" );
		  // For item "A" with song "B", the title becomes A, two line separators, then B, so the
		  // song sits after a blank line.
		  if( info.getSongTitle().length() > 0 ) {
			  this.radio.trackInfoTitle = this.item.getTitle() + newLine + newLine + info.getSongTitle();
		  }
		  else {
			  this.radio.trackInfoTitle = this.item.getTitle();
		  }
			final String status;
			// Any nonzero status counts as online.
			if( info.getStatus() != 0 ) {
				status = this.radio.getString( R.string.metadata_status_online );
			}
			else {
				status = this.radio.getString( R.string.metadata_status_offline );
			}
		  // Builds five lines: status, current and unique listeners, peak, max, and bitrate, with
		  // no separator after the last.
		  this.radio.trackInfoShoutcast = new StringBuilder().append( status ).append( newLine )
				  .append( this.radio.getString( R.string.metadata_current_listeners, 
						  info.getCurrentListeners(), info.getUniqueListeners() ) ).append( newLine )
				  .append( this.radio.getString( R.string.metadata_peak_listeners, 
						  info.getPeakListeners() ) ).append( newLine )
				  .append( this.radio.getString( R.string.metadata_max_listeners, 
						  info.getMaxListeners() ) ).append( newLine )
				  .append( this.radio.getString( R.string.metadata_bitrate, 
						  info.getBitrate() ) ).toString();
	  }
	  else {
		  this.radio.trackInfoTitle = this.item.getTitle();
		  this.radio.trackInfoShoutcast = "";
	  }
	  // Stream info has no artist, album or year, so these are always cleared.
	  this.radio.trackInfoArtist = "";
	  this.radio.trackInfoAlbum = "";
	  this.radio.trackInfoYear = "";
    this.radio.trackInfoImage = this.item.getImage();
	  Radio48607.resetTrackInfoScroll( this.radio );
	  this.radio.showingTrackInfo = true;
	  Radio48607.clearTrackInfoTask( this.radio );
	  this.radio.showDialog( 2 );
	  Analytics.sendTrackerEvent( "Radio", "Show Track Info", "7.html" );
  }

}
