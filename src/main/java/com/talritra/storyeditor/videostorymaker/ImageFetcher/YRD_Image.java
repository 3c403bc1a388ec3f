package com.talritra.storyeditor.videostorymaker.ImageFetcher;

/**
 * A device image and its album (bucket). clicked and clickCount record how often it was picked.
 * Passed between screens as Gson, so the fields stay plain.
 */
public class YRD_Image {

    private String path;
    private String bucket;
    private boolean clicked;
    private int clickCount;

    public YRD_Image(String path, String bucket) {
        this.path = path;
        this.bucket = bucket;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBucket() {
        return bucket;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }
}
