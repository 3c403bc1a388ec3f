/*
 * Holds one media item's duration, album, name, file path, thumbnail and modification date, all
 * kept as strings. Callers fill it through the six-argument constructor, or through the setters
 * after the empty constructor. The four fields without an access modifier can also be read
 * directly from this package.
 */
package com.talritra.storyeditor.videostorymaker.VideoFetcher;

public class YRD_ModelVideo {
    String dateModify;
    String duration;
    private String songAlbum;
    private String songName;
    String songPath;
    String songThumb;

    public YRD_ModelVideo() {
    }

    /**
     * The argument order differs from the field order: duration comes first and dateModify last,
     * so callers must pass values in this order.
     */
    public YRD_ModelVideo(String duration, String songAlbum, String songName, String songPath, String songThumb, String dateModify) {
        this.duration = duration;
        this.songAlbum = songAlbum;
        this.songName = songName;
        this.songPath = songPath;
        this.songThumb = songThumb;
        this.dateModify = dateModify;
    }

    public String getDateModify() {
        return this.dateModify;
    }

    public void setDateModify(String dateModify) {
        this.dateModify = dateModify;
    }

    public String getSongName() {
        return this.songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSongAlbum() {
        return this.songAlbum;
    }

    public void setSongAlbum(String songAlbum) {
        this.songAlbum = songAlbum;
    }

    public String getSongPath() {
        return this.songPath;
    }

    public void setSongPath(String songPath) {
        this.songPath = songPath;
    }

    public String getSongThumb() {
        return this.songThumb;
    }

    public void setSongThumb(String songThumb) {
        this.songThumb = songThumb;
    }

    /**
     * Duration is stored as text, so a caller comparing lengths has to parse it to a number first.
     */
    public String getDuration() {
        return this.duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
