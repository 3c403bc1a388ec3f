package com.talritra.storyeditor.videostorymaker.GetVideos;

/**
 * One video folder: its bucket, how many videos it holds, and the uri, path and thumb of the
 * last video added to it.
 */
public class YRD_ModelFolders {

    private long image_ID;
    private long BUCKET_ID;
    private String bucket_name;
    private int imagecount;
    private String bucketuri;
    private String imageuri;
    private String thumb;
    private String bucketpath;
    private String imagepath;

    public void setImage_ID(long image_ID) {
        this.image_ID = image_ID;
    }

    public long getBUCKET_ID() {
        return BUCKET_ID;
    }

    public void setBUCKET_ID(long BUCKET_ID) {
        this.BUCKET_ID = BUCKET_ID;
    }

    public String getBucket_name() {
        return bucket_name;
    }

    public void setBucket_name(String bucket_name) {
        this.bucket_name = bucket_name;
    }

    /**
     * Counts one more video in this folder.
     */
    public void addImagecount() {
        imagecount++;
    }

    public String getBucketuri() {
        return bucketuri;
    }

    public void setBucketuri(String bucketuri) {
        this.bucketuri = bucketuri;
    }

    public void setImageuri(String imageuri) {
        this.imageuri = imageuri;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getBucketpath() {
        return bucketpath;
    }

    public void setBucketpath(String bucketpath) {
        this.bucketpath = bucketpath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }
}
