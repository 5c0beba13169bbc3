package com.mivorio.dev315366.app311032;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import java.io.IOException;

/**
 * Reads the tags of a bundled asset and reports them to its listener, or null when the asset
 * can't be read. The task closes the descriptor it is given.
 */
final class AssetInfoTask extends TrackInfoTask2<AssetFileDescriptor, MediaMetadata> {
    private final MetadataListener listener;

    AssetInfoTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected MediaMetadata doInBackground(AssetFileDescriptor... assets) {
        AssetFileDescriptor asset = assets[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An asset may sit inside a larger file, so only its offset and length are handed to
            // the retriever.
            retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
            return new MediaMetadata(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Runs on both outcomes; an IOException from closing the asset is ignored.
            try {
                retriever.release();
                asset.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    protected void onPostExecute(MediaMetadata metadata) {
        // Runs on the UI thread.
        listener.onMetadataLoaded(metadata);
    }
}
