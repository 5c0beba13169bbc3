package com.mivorio.dev315366.app311032;

/**
 * A Shoutcast server's stats from its /7.html page. empty() is the shared "no stats" value,
 * compared by reference.
 */
final class StreamInfo {
    /**
     * Every caller gets this one instance, so "no stats" is tested with == against empty(). An
     * equal but separate instance would count as real stats.
     */
    private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    /**
     * Callers read songTitle with length(), so pass "" rather than null when there is no title.
     */
    StreamInfo(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners,
            int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    static StreamInfo empty() {
        return EMPTY;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    // Nonzero means the stream is online.
    int getStatus() {
        return status;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getBitrate() {
        return bitrate;
    }

    String getSongTitle() {
        return songTitle;
    }
}
