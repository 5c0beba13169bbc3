package com.mivorio.dev315366.app311032;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * A station's tracks with the current position, the playlist and repeat modes and the player
 * state. Built by PlaylistBuilder or read back by PlaylistStorage.
 */
final class Playlist {
    /**
     * One generator shared by all playlists, used for shuffle moves.
     */
    private static final Random random = new Random();

    private final String id;
    private final String name;
    private final List<AudioItem> items;
    private final PlaylistLoadMode loadMode;
    private final String description;
    private final String imageUrl;
    private final String author;
    private final String link;
    private final String category;
    private final long createdTime;
    private final boolean editable;
    private final String options;
    private final String settings;
    private final String metadata;
    private int currentIndex;
    private PlaylistMode playlistMode;
    private RepeatMode repeatMode;
    /**
     * A new playlist always starts Stopped; this state is not taken from the builder.
     */
    private PlayerState playerState = PlayerState.Stopped;

    Playlist(PlaylistBuilder builder) {
        id = builder.id;
        name = builder.name;
        // A copy, so later changes to the builder's list do not reach this playlist.
        items = new ArrayList<AudioItem>(builder.tracks);
        loadMode = builder.loadMode;
        playlistMode = builder.playlistMode;
        repeatMode = builder.repeatMode;
        currentIndex = builder.currentIndex;
        description = builder.description;
        imageUrl = builder.imageUrl;
        author = builder.author;
        link = builder.link;
        category = builder.category;
        createdTime = builder.createdTime;
        editable = builder.editable;
        options = builder.options;
        settings = builder.settings;
        metadata = builder.metadata;
    }

    /**
     * Decides from the track type and file arrays whether the playlist is expandable: one that
     * holds files (assets or downloads) goes through the playlist manager, which builds it in the
     * background and saves it; one of live streams only is built in place.
     */
    static boolean isExpandable(Context context, int trackTypesArrayId, int trackFilesArrayId) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(trackTypesArrayId);
        String[] files = res.getStringArray(trackFilesArrayId);
        // Arrays of unequal length are checked only up to the shorter one.
        for (int i = 0; i < types.length && i < files.length; i++) {
            // An empty file entry is skipped. Types are upper-cased, e.g. "stream" becomes STREAM,
            // and an unknown type throws IllegalArgumentException.
            if (files[i].length() > 0 && StreamMode.valueOf(types[i].toUpperCase(Locale.ROOT)) != StreamMode.STREAM) {
                return true;
            }
        }
        return false;
    }

    /** Called before playlists are compared; they need no preparation. */
    static void checkState() {
    }

    int size() {
        return items.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** Null for an index outside the list. */
    AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    String getUri(int index) {
        // Null for an index outside the list.
        return isValidIndex(index) ? items.get(index).getUri() : null;
    }

    /** -1 when there is no current track. */
    int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Not range-checked; -1 stands for no current track.
     */
    void setCurrentIndex(int index) {
        currentIndex = index;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    /** Looks the item up by identity. */
    int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // Returns the first match; -1 when no track has this uri.
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves to the next track: a random other one when shuffling, else the one after, wrapping
     * round only when repeating all tracks. At the end a manual move stays on the last track and an
     * automatic one leaves no current track. A track that ended while repeating one track is kept.
     */
    void moveToNext(AdvanceMode advanceMode) {
        // An empty list never moves. An automatic move while repeating one track keeps a valid
        // current track.
        if (items.isEmpty()
                || (advanceMode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex))) {
            return;
        }
        if (playlistMode == PlaylistMode.SHUFFLE) {
            // Shuffle ignores the end of the list and the repeat mode.
            currentIndex = randomOtherIndex();
        } else if (currentIndex + 1 < items.size()) {
            currentIndex++;
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = 0;
        } else if (advanceMode == AdvanceMode.AUTOMATIC) {
            currentIndex = -1;
        }
    }

    /**
     * Moves to the previous track: a random other one when shuffling, else the one before, wrapping
     * round to the last only when repeating all tracks.
     */
    void previous() {
        if (items.isEmpty()) {
            return;
        }
        if (playlistMode == PlaylistMode.SHUFFLE) {
            currentIndex = randomOtherIndex();
        } else if (currentIndex > 0) {
            currentIndex--;
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = items.size() - 1;
        } else {
            currentIndex = 0;
        }
    }

    /**
     * Picks among the other tracks. E.g. size 5, current 2: nextInt(4) gives 0 to 3, and 2 and 3
     * shift up, giving 0, 1, 3 or 4.
     */
    private int randomOtherIndex() {
        if (items.size() == 1) {
            // A single track is returned even though it is the current one.
            return 0;
        }
        int index = random.nextInt(items.size() - 1);
        return (currentIndex >= 0 && index >= currentIndex) ? index + 1 : index;
    }

    /** The same playlist (same id) with the same tracks in the same order. */
    boolean matches(Object other) {
        if (!isSameAs(other)) {
            return false;
        }
        // isSameAs has already checked that other is a Playlist.
        List<AudioItem> otherItems = ((Playlist) other).items;
        if (otherItems.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            // Tracks are compared by uri, not identity, so separately built copies can match.
            if (!items.get(i).getUri().equals(otherItems.get(i).getUri())) {
                return false;
            }
        }
        return true;
    }

    /** The same playlist: the other one has this one's id, whatever its tracks. */
    boolean isSameAs(Object other) {
        return other instanceof Playlist && id.equals(((Playlist) other).id);
    }

    String getId() {
        return id;
    }

    String getName() {
        return name;
    }

    /** The part of the id before "/", e.g. "Radio48613" for "Radio48613/radio_playlist_…". */
    String getFolder() {
        int slash = id.indexOf('/');
        // An id without a slash gives "".
        return slash < 0 ? "" : id.substring(0, slash);
    }

    List<AudioItem> getTracks() {
        // The live list, not a copy.
        return items;
    }

    PlaylistLoadMode getSource() {
        return loadMode;
    }

    PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    void setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    PlayerState getPlayerState() {
        return playerState;
    }

    void setPlayerState(PlayerState playerState) {
        this.playerState = playerState;
    }

    String getDescription() {
        return description;
    }

    String getImageUrl() {
        return imageUrl;
    }

    String getAuthor() {
        return author;
    }

    String getLink() {
        return link;
    }

    String getCategory() {
        return category;
    }

    long getCreatedTime() {
        return createdTime;
    }

    boolean isEditable() {
        return editable;
    }

    String getOptions() {
        return options;
    }

    String getSettings() {
        return settings;
    }

    String getMetadata() {
        return metadata;
    }
}
