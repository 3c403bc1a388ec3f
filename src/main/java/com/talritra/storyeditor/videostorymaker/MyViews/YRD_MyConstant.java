package com.talritra.storyeditor.videostorymaker.MyViews;

/**
 * App-wide flags shared between screens.
 */
public class YRD_MyConstant {

    /**
     * True when the video picker was opened from Unity, so its back button returns there.
     */
    public static boolean isBackToUnity = false;

    /**
     * Cleared once the picked images have been cropped and sent to Unity.
     */
    public static boolean isImageSelectionFirstTime = true;
}
