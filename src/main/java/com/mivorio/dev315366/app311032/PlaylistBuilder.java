package com.mivorio.dev315366.app311032;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds a Playlist: a station screen from its four track arrays, a playlist manager from the
 * current playlist's fields and the arrays' strings. A manager may cancel it from another thread.
 */
final class PlaylistBuilder {
    String id;
    String name;
    String owner;
    final List<AudioItem> tracks = new ArrayList<AudioItem>();
    /**
     * Defaults: automatic load, sequential, no repeat, and -1 for no current track.
     */
    PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
    PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    int currentIndex = -1;
    String description;
    String imageUrl;
    String author;
    String link;
    String category;
    long createdTime;
    boolean editable;
    String options;
    String settings;
    String metadata;
    /**
     * Volatile so that a cancel from another thread is seen by build and the state checks.
     */
    private volatile TaskState state = TaskState.PENDING;

    /**
     * Ignores the context; the id and name come later through setName.
     */
    PlaylistBuilder(Context context) {
    }

    PlaylistBuilder(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The name, e.g. "Radio48605/radio_playlist_…", is also the id unless one was given. */
    PlaylistBuilder setName(String name) {
        this.name = name;
        return this;
    }

    /** The class name of the screen the playlist belongs to. */
    PlaylistBuilder setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    PlaylistBuilder setLoadMode(PlaylistLoadMode loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    PlaylistBuilder setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        return this;
    }

    /** The tracks named by a station's four index-aligned string arrays. */
    PlaylistBuilder setTracks(Context context, int filesId, int titlesId, int descriptionsId, int trackTypesId) {
        Resources res = context.getResources();
        // Replaces any earlier tracks rather than appending to them.
        tracks.clear();
        return addTracks(res.getStringArray(filesId), res.getStringArray(titlesId),
                res.getStringArray(descriptionsId), res.getStringArray(trackTypesId));
    }

    PlaylistBuilder setTracks(List<AudioItem> tracks) {
        this.tracks.clear();
        // Copies the given list, so later changes to it do not reach the builder.
        this.tracks.addAll(tracks);
        return this;
    }

    /** Appends one track for each entry of the index-aligned arrays; a type is a StreamMode in lower case. */
    PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
        // Each array must be at least as long as files. A type that names no StreamMode throws
        // IllegalArgumentException.
        for (int i = 0; i < files.length; i++) {
            tracks.add(new AudioItem(files[i], titles[i], descriptions[i],
                    StreamMode.valueOf(trackTypes[i].toUpperCase(Locale.ROOT))));
        }
        return this;
    }

    PlaylistBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    PlaylistBuilder setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    PlaylistBuilder setAuthor(String author) {
        this.author = author;
        return this;
    }

    PlaylistBuilder setLink(String link) {
        this.link = link;
        return this;
    }

    PlaylistBuilder setCategory(String category) {
        this.category = category;
        return this;
    }

    PlaylistBuilder setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
        return this;
    }

    PlaylistBuilder setEditable(boolean editable) {
        this.editable = editable;
        return this;
    }

    PlaylistBuilder setOptions(String options) {
        this.options = options;
        return this;
    }

    PlaylistBuilder setSettings(String settings) {
        this.settings = settings;
        return this;
    }

    PlaylistBuilder setMetadata(String metadata) {
        this.metadata = metadata;
        return this;
    }

    Playlist build() {
        // A cancelled builder stays cancelled, yet build still returns a playlist; callers check
        // isCancelled.
        if (state == TaskState.PENDING) {
            state = TaskState.RUNNING;
        }
        // The name becomes the id and stays set on the builder for later builds.
        if (id == null) {
            id = name;
        }
        Playlist playlist = new Playlist(this);
        if (state == TaskState.RUNNING) {
            state = TaskState.FINISHED;
        }
        return playlist;
    }

    void cancel() {
        // Only marks the state; a build under way still finishes.
        state = TaskState.CANCELLED;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
