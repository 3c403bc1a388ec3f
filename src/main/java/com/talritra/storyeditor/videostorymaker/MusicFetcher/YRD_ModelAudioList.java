/*
 * A plain holder filled through its setters, one media-store row at a time; only the track name,
 * duration and song path can be read back, so the other fields are stored but not exposed.
 */
package com.talritra.storyeditor.videostorymaker.MusicFetcher;

/**
 * One device track as read from the media store. duration is in milliseconds.
 */
public class YRD_ModelAudioList {
    /**
     * Both ids are kept as strings, as handed to their setters.
     */
    private String trackID;
    private String trackName;
    private String artistName;
    /**
     * In milliseconds, so a 30 s track holds 30000.
     */
    private long duration;
    private String albumName;
    private String albumID;
    private String songPath;
    private long dateAdded;

    public void setTrackID(String trackID) {
        this.trackID = trackID;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setAlbumID(String albumID) {
        this.albumID = albumID;
    }

    public String getSongPath() {
        return songPath;
    }

    public void setSongPath(String songPath) {
        this.songPath = songPath;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }
}
