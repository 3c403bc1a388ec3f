package com.talritra.storyeditor.videostorymaker;

import androidx.fragment.app.Fragment;

import com.talritra.storyeditor.videostorymaker.MusicFetcher.YRD_MusicListImageFragment;

/**
 * The device-music screen for an image video: YRD_MusicFetchVideoActivity's album tabs, with pages
 * that take tracks of 30 s or more.
 */
public class YRD_MusicFetchImageActivity extends YRD_MusicFetchVideoActivity {

    public static YRD_MusicFetchImageActivity getInstance() {
        return (YRD_MusicFetchImageActivity) musicFetchVideoActivity;
    }

    @Override
    protected Fragment newPage() {
        return new YRD_MusicListImageFragment();
    }
}
