package com.mivorio.dev315366.app311032;

import android.media.MediaMetadataRetriever;
import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track at a uri (a file or a URL) and reports them to its listener, or null
 * when they can't be read.
 */
final class StreamInfoTask extends TrackInfoTask2<String, MediaMetadata> {
    private final MetadataListener listener;

    StreamInfoTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected MediaMetadata doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only uris[0] is read. With no uri, the index error is a RuntimeException and also
            // gives null.
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            return new MediaMetadata(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Runs on success and failure alike. Its IOException is swallowed so the result still
            // returns.
            try {
                retriever.release();
            } catch (IOException e) {
            }
        }
    }

    @Override
    protected void onPostExecute(MediaMetadata metadata) {
        listener.onMetadataLoaded(metadata);
    }
}
