package com.talritra.storyeditor.videostorymaker.MyViews;

/**
 * Receives thumb changes from YRD_CustomRangeSeekBar. index is 0 for the start thumb and 1 for
 * the end thumb; value is the thumb's position in percent of the bar (0-100).
 */
public interface OnRangeSeekBarChangeListener {

    void onCreate(YRD_CustomRangeSeekBar customRangeSeekBar, int index, float value);

    void onSeek(YRD_CustomRangeSeekBar customRangeSeekBar, int index, float value);

    void onSeekStart(YRD_CustomRangeSeekBar customRangeSeekBar, int index, float value);

    void onSeekStop(YRD_CustomRangeSeekBar customRangeSeekBar, int index, float value);
}
