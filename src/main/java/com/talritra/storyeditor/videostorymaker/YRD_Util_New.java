/*
 * Holds app-wide state in public static fields that any screen can read or overwrite, such as
 * paths, flags and two shared lists. Two helpers read the screen size in pixels.
 */
package com.talritra.storyeditor.videostorymaker;

import android.content.res.Resources;

import java.util.ArrayList;

public class YRD_Util_New {

    public static String AppName = "Mbit";
    public static String APPDIRECTORY = "";
    public static String audiopath = "";
    public static String apath = "";
    public static String slideaudiopath = "";
    /**
     * Kept as a string, defaulting to "10".
     */
    public static String videolength = "10";
    public static String finalvideopath = "";

    public static int currentitem = 0;
    public static String slidevideopath = "";

    public static String imgpath = "";
    public static String maskpath = "";
    public static boolean crop = true;
    public static int openscene = 0;

    public static boolean dat = false;


    public static int actfrom = 0;
    public static boolean exitads = false;
    public static String bundlepath = "";
    public static String bundlename = "";
    /**
     * Both lists start empty and persist for the life of the process, shared by every class that
     * touches them.
     */
    public static ArrayList<String> dwvideo = new ArrayList<>();
    public static ArrayList<String> swvideo = new ArrayList<>();

    public static boolean fromnotification = false;

    public static boolean creation = false;

    public static boolean vid = true;
    public static boolean txtedit = false;
    public static boolean slideedit = false;
    /**
     * Uses system Resources, so no Context is needed; the values come from the system display
     * metrics rather than any activity's window.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

}
