package com.mivorio.dev315366.app311032;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves a playlist as JSON in the app's private files, with the time it was saved, and reads it
 * back. A playlist manager may cancel it from another thread through state.
 */
final class PlaylistStorage {
    /**
     * Volatile so that a cancel or check from another thread sees the current state.
     */
    volatile TaskState state = TaskState.PENDING;
    /** When the playlist was saved, in milliseconds. */
    long timestamp;
    private Playlist playlist;

    PlaylistStorage() {
    }

    PlaylistStorage(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Reads the file; a missing one throws FileNotFoundException. */
    void load(Context context, String filename) throws IOException {
        start();
        InputStream in = context.openFileInput(filename);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            // UTF-8, matching the encoding that save writes.
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            timestamp = json.getLong("timestamp");
            PlaylistBuilder builder = new PlaylistBuilder(json.getString("id"), json.getString("name"))
                    .setLoadMode(PlaylistLoadMode.valueOf(json.getString("loadMode")))
                    .setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")))
                    .setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
            JSONArray tracks = json.getJSONArray("tracks");
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                // The type is read as the enum name in upper case, as save writes it, unlike the
                // lower-case resource arrays.
                builder.tracks.add(new AudioItem(track.getString("uri"), track.getString("title"),
                        track.getString("description"), StreamMode.valueOf(track.getString("type"))));
            }
            // The current index and player state are not stored, so a loaded playlist has no
            // current track and starts Stopped.
            playlist = builder.build();
        } catch (JSONException | IllegalArgumentException e) {
            state = TaskState.FAILED;
            throw new IOException(e);
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        } finally {
            in.close();
        }
        finish();
    }

    void save(Context context, String filename) throws IOException {
        start();
        try {
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.getTracks()) {
                tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                        .put("description", item.getDescription()).put("type", item.getSource().name()));
            }
            // The timestamp is set before the write, so it changes even if the write fails.
            timestamp = System.currentTimeMillis();
            JSONObject out = new JSONObject().put("timestamp", timestamp).put("id", playlist.getId())
                    .put("name", playlist.getName()).put("loadMode", playlist.getSource().name())
                    .put("playlistMode", playlist.getPlaylistMode().name())
                    .put("repeatMode", playlist.getRepeatMode().name()).put("tracks", tracks);
            // MODE_PRIVATE replaces any existing file of that name.
            OutputStream stream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                stream.write(out.toString().getBytes("UTF-8"));
            } finally {
                stream.close();
            }
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException(e);
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        }
        // Only a running state becomes FINISHED; a cancelled or failed one keeps its state.
        finish();
    }

    /** The playlist that load read. */
    Playlist getPlaylist(Context context) {
        // Ignores the context. Null until load succeeds, unless the playlist was given to the
        // constructor.
        return playlist;
    }

    private void start() {
        // Moves only from PENDING, so a later call on the same object keeps a FINISHED, FAILED or
        // CANCELLED state.
        if (state == TaskState.PENDING) {
            state = TaskState.RUNNING;
        }
    }

    private void finish() {
        if (state == TaskState.RUNNING) {
            state = TaskState.FINISHED;
        }
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isFailed() {
        return state == TaskState.FAILED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
