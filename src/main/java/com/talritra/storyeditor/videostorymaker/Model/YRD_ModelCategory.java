/*
 * Holds one online category's file path, size text, name and theme list; the values come only
 * through the constructor and are read back by getters.
 */
package com.talritra.storyeditor.videostorymaker.Model;

import java.util.ArrayList;

public class YRD_ModelCategory {

    String filepath;
    String fileSize;
    String categoryName;
    ArrayList<YRD_ModelThemeOnline> themeList;

    public YRD_ModelCategory() {
    }

    public YRD_ModelCategory(String filepath, String fileSize, String categoryName, ArrayList<YRD_ModelThemeOnline> themeList) {
        this.filepath = filepath;
        this.fileSize = fileSize;
        this.categoryName = categoryName;
        this.themeList = themeList;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public ArrayList<YRD_ModelThemeOnline> getThemeList() {
        // Returns this list itself, not a copy, so a caller's edits show in the category.
        return themeList;
    }
}
