package com.mivorio.dev315366.app311032;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: a station entry's file (a url, or an asset name relative to the
 * playlist's folder), title, description and track type.
 */
public final class AudioItem implements Parcelable {
    private final String uri;
    private final String title;
    private final String description;
    private final StreamMode source;

    AudioItem(String uri, String title, String description, StreamMode source) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.source = source;
    }

    /** The empty item matches nothing. */
    static AudioItem empty() {
        // Its empty uri means isSameAs never matches it, not even against itself.
        return new AudioItem("", "", "", StreamMode.STREAM);
    }

    /** Either item may be null. */
    static boolean isSame(AudioItem a, AudioItem b) {
        // False when a is null; a null b is handled by isSameAs.
        return a != null && a.isSameAs(b);
    }

    /** Items are the same track when they name the same non-empty uri. */
    boolean isSameAs(AudioItem other) {
        return other != null && uri.length() > 0 && uri.equals(other.uri);
    }

    String getUri() {
        return uri;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    // The station arrays carry no track title tag, track number, artist, album, year, image or genre; the share text and track info leave them out.
    String getTrackTitle() {
        return null;
    }

    String getTrack() {
        return null;
    }

    String getArtist() {
        return null;
    }

    String getAlbum() {
        return null;
    }

    String getYear() {
        return null;
    }

    String getAlbumArtist() {
        return null;
    }

    String getImage() {
        return null;
    }

    String getGenre() {
        return null;
    }

    StreamMode getSource() {
        return source;
    }

    /**
     * Only FILE tracks can be downloaded; STREAM and ASSET tracks cannot.
     */
    boolean isDownloadable() {
        return source == StreamMode.FILE;
    }

    boolean isAsset() {
        return source == StreamMode.ASSET;
    }

    /** A url is worth sharing; an asset name is not. */
    boolean shouldShareUri() {
        return source != StreamMode.ASSET;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        // Written in createFromParcel's order: uri, title, description, then the source by
        // constant name.
        out.writeString(source.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // valueOf throws on a name that no StreamMode constant has.
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    StreamMode.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
