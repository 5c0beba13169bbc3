package com.mivorio.dev315366.app311032;

/**
 * The kind of track a station entry is, named in its track_types array ("stream", "file", "asset").
 */
enum StreamMode {
    /** A live stream: no fixed file, so it is neither downloaded nor set as a ringtone. */
    STREAM,
    /** A file on a web server, which can be downloaded. */
    FILE,
    /** A file in the app's assets, under the playlist's folder. */
    ASSET;

    /** True for a live stream. */
    boolean isLiveStream() {
        // Only STREAM counts, since FILE and ASSET both have a fixed file.
        return this == STREAM;
    }
}
