/*
 * Handles metadata loaded for one item. It closes dialog 3 and fills the activity's track info
 * fields from the item and metadata. It then resets the scroll, marks info as showing, clears the
 * task, opens dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app311032;

final class RadioMetadataListener implements MetadataListener  {

	final AudioItem item;
	final Radio48607 radio;
	
	RadioMetadataListener( final Radio48607 radio, final AudioItem item ) {
		this.radio = radio;
		this.item = item;
	}
	
  @Override
  public final void onMetadataLoaded( final MediaMetadata metadata ) {
	  this.radio.removeDialog( 3 );
	  Radio48607.clearTrackInfoItem( radio );
	  this.radio.trackInfoTitle = this.item.getTitle();
	  // Null metadata blanks artist, album and year, so values from an earlier item are not kept.
	  if( metadata != null ) {
		  this.radio.trackInfoArtist = metadata.getArtist();
		  this.radio.trackInfoAlbum = metadata.getAlbum();
		  this.radio.trackInfoYear = metadata.getYear();
	  }
	  else {
		  this.radio.trackInfoArtist = "";
		  this.radio.trackInfoAlbum = "";
		  this.radio.trackInfoYear = "";
	  }
	  this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoImage = this.item.getImage();
	  Radio48607.resetTrackInfoScroll( this.radio );
	  this.radio.showingTrackInfo = true;
	  Radio48607.clearTrackInfoTask( this.radio );  
	  this.radio.showDialog( 2 );           
	  Analytics.sendTrackerEvent( "Radio", "Show Track Info", "MediaMetadata" );
  }

}
