/*
 * On create it stores the screen size for YRD_Help, may reread the media store into static lists,
 * and builds an album strip and a ViewPager whose page for each album is a YRD_ImageListFragment
 * given that album's index. Tapping a strip item turns the pager to the same index. Picks arrive
 * through onClickImage and collect in the static pickedList. Done sends them as JSON to
 * YRD_CropImageActivity and closes; back returns to the splash screen.
 */
package com.talritra.storyeditor.videostorymaker;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chootdev.recycleclick.RecycleClick;
import com.google.gson.Gson;
import com.talritra.storyeditor.videostorymaker.ImageFetcher.YRD_Album;
import com.talritra.storyeditor.videostorymaker.ImageFetcher.YRD_AlbumAdapter;
import com.talritra.storyeditor.videostorymaker.ImageFetcher.YRD_Image;
import com.talritra.storyeditor.videostorymaker.ImageFetcher.YRD_ImageListFragment;
import com.talritra.storyeditor.videostorymaker.MyViews.YRD_Help;
import com.talritra.storyeditor.videostorymaker.MyViews.YRD_MyConstant;

import java.util.ArrayList;

/**
 * Photo picker: a strip of the device's image albums above a ViewPager with one grid per album.
 * The picks, in tap order, go to the crop screen.
 */
public class YRD_FetchImagesActivity extends AppCompatActivity {

    /**
     * Every image in the media store, and the distinct album names in the order of the strip.
     * Static, so the pages and a reopened picker read the same lists.
     */
    public static ArrayList<YRD_Image> arrImagesAlbum = new ArrayList<>();
    /**
     * Album names in first-seen order; a strip position and a pager page share the same index into
     * this list.
     */
    public static ArrayList<String> arrBucketAlbum = new ArrayList<>();
    /**
     * Kept across picker instances until a fresh session clears it.
     */
    public static ArrayList<YRD_Image> pickedList = new ArrayList<>();
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null when no picker is
     * alive.
     */
    public static YRD_FetchImagesActivity activity;
    ArrayList<YRD_Album> albumList = new ArrayList<>();
    RecyclerView rvFolders;
    private ViewPager viewPager;

    public static YRD_FetchImagesActivity getInstance() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These must be set before the setSize calls further down, which scale by them.
        YRD_Help.width = getResources().getDisplayMetrics().widthPixels;
        YRD_Help.height = getResources().getDisplayMetrics().heightPixels;
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_fetch_images);
        activity = this;

        // The theme screen opens this with FirstTimeImage true, which starts over. The crop
        // screen's back clears isImageSelectionFirstTime, so the earlier picks stay.
        if (getIntent().getBooleanExtra("FirstTimeImage", YRD_MyConstant.isImageSelectionFirstTime)) {
            // When this branch is skipped, the album lists from the previous read are reused as
            // they are.
            pickedList.clear();
            getAllImages();
        }
        // albumList belongs to this instance, so it is rebuilt each time from the static names.
        for (String bucket : arrBucketAlbum) {
            albumList.add(new YRD_Album(bucket));
        }

        viewPager = findViewById(R.id.viewPager);
        rvFolders = findViewById(R.id.rvFolders);
        rvFolders.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvFolders.setAdapter(new YRD_AlbumAdapter(this, albumList));
        viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));

        RecycleClick.addTo(rvFolders).setOnItemClickListener(new RecycleClick.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                // Works because the strip and the pager are both built from arrBucketAlbum in the
                // same order.
                viewPager.setCurrentItem(position);
            }
        });

        ImageView imgHeader = findViewById(R.id.imgHeader);
        ImageView imgBack = findViewById(R.id.imgBack);
        ImageView imgDone = findViewById(R.id.imgDone);
        YRD_Help.setSize(imgHeader, 307, 138, true);
        YRD_Help.setSize(imgBack, 100, 100, true);
        YRD_Help.setSize(imgDone, 100, 100, true);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        imgDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops an empty selection from reaching the crop screen.
                if (pickedList.isEmpty()) {
                    Toast.makeText(YRD_FetchImagesActivity.this, "Please select at least one photo", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(YRD_FetchImagesActivity.this, YRD_CropImageActivity.class);
                // Each tap appends, so an image tapped twice is sent twice, in tap order.
                intent.putExtra("pickedSendList", new Gson().toJson(pickedList));
                intent.putExtra("musicDefaultPaTH", YRD_SplashActivity.musicOnlinePath);
                startActivity(intent);
                // Closing the picker leaves pickedList in its static field.
                finish();
            }
        });
    }

    /**
     * Reads every image's path and album from the media store, newest first.
     */
    private void getAllImages() {
        // Both lists are cleared first so a second read does not add every image again.
        arrImagesAlbum.clear();
        arrBucketAlbum.clear();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // try-with-resources closes the cursor; a null cursor is not closed and the loop test
        // skips it.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                String bucket = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                arrImagesAlbum.add(new YRD_Image(path, bucket));
                // contains keeps the first appearance, and since rows come newest first, albums
                // are ordered by their newest image: rows A, B, A give [A, B].
                if (!arrBucketAlbum.contains(bucket)) {
                    arrBucketAlbum.add(bucket);
                }
            }
        }
    }

    /**
     * Marks the tapped image and appends it to the picks; the page raises its count.
     */
    public void onClickImage(int position, YRD_Image image) {
        // Marking only sets the flag; it is never cleared here.
        image.setClicked(true);
        pickedList.add(image);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer picker may already have set activity in its onCreate, so only this instance
        // clears it.
        if (activity == this) {
            activity = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back starts the splash screen anew rather than returning to the screen before.
        startActivity(new Intent(this, YRD_SplashActivity.class));
        finish();
    }

    private class ImagePagerAdapter extends FragmentPagerAdapter {

        ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            YRD_ImageListFragment fragment = new YRD_ImageListFragment();
            Bundle bundle = new Bundle();
            // folderPos is the album's index in arrBucketAlbum.
            bundle.putInt("folderPos", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows arrBucketAlbum, so a device with no images gives an empty
            // pager.
            return arrBucketAlbum.size();
        }
    }
}
