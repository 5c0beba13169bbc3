package com.mivorio.dev315366.app311032;

import android.media.MediaMetadataRetriever;

/**
 * The artist, album and year tags of a track; a tag the file lacks is null.
 */
final class MediaMetadata {
    private final String artist;
    private final String album;
    private final String year;

    /**
     * Reads all three tags here, and only the strings are kept. A later read does not go back to
     * the retriever.
     */
    MediaMetadata(MediaMetadataRetriever retriever) {
        artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
