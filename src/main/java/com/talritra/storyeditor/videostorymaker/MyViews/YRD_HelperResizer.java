package com.talritra.storyeditor.videostorymaker.MyViews;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Entry points for the list items: reads the screen size into YRD_Help and sizes views with it.
 */
public class YRD_HelperResizer {

    public static void getheightandwidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        YRD_Help.width = metrics.widthPixels;
        YRD_Help.height = metrics.heightPixels;
    }

    public static void setSize(View view, int w, int h, boolean sameRatio) {
        YRD_Help.setSize(view, w, h, sameRatio);
    }

    /**
     * Makes the view a square whose side is the design width w scaled to the screen width.
     */
    public static void setHeightByWidth(Context context, View view, int w) {
        YRD_Help.setSize(view, w, w, true);
    }
}
