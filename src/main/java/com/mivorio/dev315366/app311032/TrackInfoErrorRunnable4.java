/*
 * Fallback when track info for one item fails. It closes dialog 3 and clears the pending item and
 * task. It fills the fields with only the item's title and image, still opens dialog 2, and logs
 * the error path to analytics.
 */
package com.mivorio.dev315366.app311032;

final class TrackInfoErrorRunnable4 implements Runnable  {
	
	final AudioItem item;
	final Radio48607 radio;
	
	TrackInfoErrorRunnable4( final Radio48607 radio, final AudioItem item ) {
		this.radio = radio;
		this.item = item;
	}
	
  @Override
  public final void run() {
	  this.radio.removeDialog( 3 );
	  Radio48607.clearTrackInfoItem( this.radio );
	  // Unlike the listeners, clearTrackInfoTask runs here before the fields are set.
	  Radio48607.clearTrackInfoTask( this.radio );  
	  this.radio.trackInfoTitle = this.item.getTitle();
	  this.radio.trackInfoArtist = "";
	  this.radio.trackInfoAlbum = "";
	  this.radio.trackInfoYear = "";
	  // The stream summary is blank because no info was read.
	  this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoImage = this.item.getImage();
	  Radio48607.resetTrackInfoScroll( this.radio );
	  this.radio.showingTrackInfo = true;
	  this.radio.showDialog( 2 );           
	  Analytics.sendTrackerEvent( "Radio", "Show Track Info", "Error (AssetFileDescriptor)" );
  }

}
