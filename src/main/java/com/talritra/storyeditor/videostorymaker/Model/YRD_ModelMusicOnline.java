/*
 * Pairs an online music file's path with its size, both kept as strings and set only by the
 * two-argument constructor.
 */
package com.talritra.storyeditor.videostorymaker.Model;

public class YRD_ModelMusicOnline {

    String filepath;
    String fileSize;

    public YRD_ModelMusicOnline() {
    }

    public YRD_ModelMusicOnline(String filepath, String fileSize) {
        this.filepath = filepath;
        this.fileSize = fileSize;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getFileSize() {
        return fileSize;
    }
}
