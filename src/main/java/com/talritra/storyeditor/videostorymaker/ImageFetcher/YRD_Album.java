package com.talritra.storyeditor.videostorymaker.ImageFetcher;

/**
 * An image album, named by its bucket.
 */
public class YRD_Album {

    private String bucket;

    public YRD_Album(String bucket) {
        this.bucket = bucket;
    }

    public String getBucket() {
        return bucket;
    }
}
