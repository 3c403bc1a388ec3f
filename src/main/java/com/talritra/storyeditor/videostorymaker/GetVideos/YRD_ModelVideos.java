/*
 * Holds one video entry as a plain value object: a numeric id, a name, a data string, an int size,
 * a path, an int duration and an optional thumbnail bitmap. Each field is read and written through
 * a matching getter and setter, with no checks.
 */
package com.talritra.storyeditor.videostorymaker.GetVideos;

import android.graphics.Bitmap;

import java.io.Serializable;

public class YRD_ModelVideos implements Serializable {

    private long ID;
    private String imagename;
    private String data;
    private int imagesize;
    private String imagepath;
    private int duration;
    /**
     * Neither constructor sets this, so it stays null until setThumb is called.
     */
    private Bitmap thumb;

    public YRD_ModelVideos() {
    }

    /**
     * Fills every field except the thumbnail, with the parameters in the same order as the fields.
     */
    public YRD_ModelVideos(long ID, String imagename, String data, int imagesize, String imagepath, int duration) {
        this.ID = ID;
        this.imagename = imagename;
        this.data = data;
        this.duration = duration;
        this.imagesize = imagesize;
        this.imagepath = imagepath;
    }

    /**
     * Matches the six-argument constructor without data, which is left null, so callers of getData
     * must allow for null on objects built this way.
     */
    public YRD_ModelVideos(long ID, String imagename, int imagesize, String imagepath, int duration) {
        this.ID = ID;
        this.imagename = imagename;
        this.imagesize = imagesize;
        this.imagepath = imagepath;
        this.duration = duration;
    }

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getImagename() {
        return imagename;
    }

    public void setImagename(String imagename) {
        this.imagename = imagename;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getImagesize() {
        return imagesize;
    }

    public void setImagesize(int imagesize) {
        this.imagesize = imagesize;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public Bitmap getThumb() {
        return thumb;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }


    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
