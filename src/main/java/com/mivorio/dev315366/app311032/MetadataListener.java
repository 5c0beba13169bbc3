package com.mivorio.dev315366.app311032;

/**
 * Receives a track's tags from AssetInfoTask or StreamInfoTask; null when they could not be read.
 */
interface MetadataListener {
    /**
     * Implementations must accept null, as LocalTrackInfoListener does.
     */
    void onMetadataLoaded(MediaMetadata metadata);
}
