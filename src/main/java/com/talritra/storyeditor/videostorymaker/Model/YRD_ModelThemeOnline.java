/*
 * Describes one online theme by four strings: its file path, its size, an image path and a music
 * path. The constructor fills them and getters read them back, while the no-argument constructor
 * leaves all four null.
 */
package com.talritra.storyeditor.videostorymaker.Model;

public class YRD_ModelThemeOnline {

    String filepath;
    String fileSize;
    String imagePath;
    String musicPath;

    public YRD_ModelThemeOnline() {
    }

    public YRD_ModelThemeOnline(String filepath, String fileSize, String imagePath, String musicPath) {
        this.filepath = filepath;
        this.fileSize = fileSize;
        this.imagePath = imagePath;
        this.musicPath = musicPath;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getMusicPath() {
        return musicPath;
    }
}
