/*
 * Carries an audio album's id, album name, artist name and song count, all as strings. Each field
 * has a getter and a setter, so an object can be built empty and filled field by field, or filled
 * at once by the constructor.
 */
package com.talritra.storyeditor.videostorymaker.MusicFetcher;

public class YRD_ModelAudioAlbum {
    private String _ID;
    private String albumName;
    private String artistName;
    /**
     * The count is stored as a String, so it must be parsed before any arithmetic.
     */
    private String songCount;

    public YRD_ModelAudioAlbum() {
    }

    public YRD_ModelAudioAlbum(String _id, String albumName, String artistName, String songCount) {
        this._ID = _id;
        this.albumName = albumName;
        this.artistName = artistName;
        this.songCount = songCount;
    }

    public String get_ID() {
        return _ID;
    }

    public void set_ID(String _ID) {
        this._ID = _ID;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getSongCount() {
        return songCount;
    }

    public void setSongCount(String songCount) {
        this.songCount = songCount;
    }
}
