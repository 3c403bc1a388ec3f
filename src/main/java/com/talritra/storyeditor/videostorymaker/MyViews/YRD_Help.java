package com.talritra.storyeditor.videostorymaker.MyViews;

import android.view.View;
import android.view.ViewGroup;

/**
 * Scales view sizes designed for a 1080 x 1920 layout to the present screen. The activities set
 * width and height from the display metrics before any setSize call.
 */
public class YRD_Help {

    /**
     * Screen size in pixels.
     */
    public static int width, height;

    /**
     * Sets the view's LayoutParams to the design size w x h scaled to the screen. With sameRatio
     * both sides scale by the screen width, so the design aspect ratio is kept; otherwise the
     * height scales by the screen height.
     */
    public static void setSize(View view, int w, int h, boolean sameRatio) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width * w / 1080;
        params.height = sameRatio ? width * h / 1080 : height * h / 1920;
        view.setLayoutParams(params);
    }
}
