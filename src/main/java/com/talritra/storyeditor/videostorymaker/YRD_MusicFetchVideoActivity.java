/*
 * Lists the device's audio albums from MediaStore as a horizontal strip of album names above a
 * ViewPager that holds one song-list page per album. onCreate fills musicAlbumList first, and both
 * the strip adapter and the pager adapter read that list by index, so their positions match one to
 * one. The static pagerPos holds the shared selection. Tapping a name sets it and moves the pager,
 * while swiping the pager sets it, scrolls the strip and rebinds it so the highlight follows. Back
 * leads to YRD_FetchOnlineMusicImageActivity rather than to the caller.
 */
package com.talritra.storyeditor.videostorymaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chootdev.recycleclick.RecycleClick;
import com.talritra.storyeditor.videostorymaker.MusicFetcher.YRD_ModelAudioAlbum;
import com.talritra.storyeditor.videostorymaker.MusicFetcher.YRD_MusicListVideoFragment;
import com.talritra.storyeditor.videostorymaker.MyViews.YRD_Help;

import java.util.ArrayList;

public class YRD_MusicFetchVideoActivity extends AppCompatActivity {

    /**
     * Selected album index, shared by the strip and the pager. Because it is static it outlives
     * this activity, so a reopened screen starts on the page last selected.
     */
    public static int pagerPos;
    public ArrayList<YRD_ModelAudioAlbum> musicAlbumList = new ArrayList<>();
    LinearLayoutManager manager;
    TextView txtNoSong;
    RecyclerView rvFolders;
    ImageView img_close;
    FoldersAdapter foldersAdapter;
    private ArrayList<Fragment> mFragmentList;
    private ViewPager viewPager;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the instance being
     * destroyed, so an older instance going away does not wipe a newer one.
     */
    public static YRD_MusicFetchVideoActivity musicFetchVideoActivity;

    /**
     * Returns the instance from the most recent onCreate, or null if none has run yet or it has
     * been destroyed.
     */
    public static YRD_MusicFetchVideoActivity getInstance() {
        return musicFetchVideoActivity;
    }

    /**
     * Starts this screen with a plain intent that carries no extras; the page shown comes from
     * pagerPos alone.
     */
    public static void callAndroid(Activity mActivity) {
        mActivity.startActivity(new Intent(mActivity, YRD_MusicFetchVideoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screen size in pixels is stored in YRD_Help's static fields before any YRD_Help.setSize
        // call further down.
        YRD_Help.width = getResources().getDisplayMetrics().widthPixels;
        YRD_Help.height = getResources().getDisplayMetrics().heightPixels;
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_music_fetch);
        musicFetchVideoActivity = this;
        viewPager = findViewById(R.id.viewPager);
        rvFolders = findViewById(R.id.rvFolders);
        txtNoSong = findViewById(R.id.txtNoSong);
        img_close = findViewById(R.id.img_close);

        manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvFolders.setLayoutManager(manager);
        // The album query has to run before either adapter is built, because both take their item
        // counts and names from musicAlbumList.
        getSongAlbumsLists();
        foldersAdapter = new FoldersAdapter(this);
        rvFolders.setAdapter(foldersAdapter);
        // One page per album, so pager position i and strip position i name the same album.
        mFragmentList = getFragmentList(musicAlbumList);
        SectionsPagerAdapter pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), mFragmentList);
        viewPager.setAdapter(pagerAdapter);
        // Restores the last selection; on a first visit pagerPos is 0, which is the first album.
        viewPager.setCurrentItem(pagerPos);

        // A tap on strip item i selects page i, and the pager's page listener then moves the
        // highlight.
        RecycleClick.addTo(rvFolders).setOnItemClickListener(new RecycleClick.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int i, View view) {
                pagerPos = i;
                viewPager.setCurrentItem(pagerPos);
            }
        });

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        YRD_Help.setSize((ImageView) findViewById(R.id.imgHeader), 307, 138, true);
        YRD_Help.setSize(img_close, 100, 100, true);

    }

    /**
     * Binds album names into the horizontal strip and marks the item whose position equals
     * pagerPos with the viewTabInd indicator.
     */
    private class FoldersAdapter extends RecyclerView.Adapter<FoldersAdapter.ViewHolder> {

        Context activity;

        public FoldersAdapter(Context mcontext) {
            activity = mcontext;
        }

        @NonNull
        @Override
        public FoldersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_folderlist_music, parent, false);
            return new FoldersAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            // Only the item at pagerPos shows the indicator; with pagerPos 2, items 0, 1 and 3
            // hide it.
            if (position == pagerPos) {
                holder.viewTabInd.setVisibility(View.VISIBLE);
            } else {
                holder.viewTabInd.setVisibility(View.GONE);
            }
            holder.txtFolderName.setText(musicAlbumList.get(position).getAlbumName());
            // Each bind installs a new page listener that replaces the previous one, so the pager
            // holds a single listener at any time.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Storing the new index and then rebinding every item moves the indicator, and
                    // scrolling the layout manager keeps the selected name on screen.
                    pagerPos = i;
                    //Scroll position change with viewpager's position
                    manager.scrollToPosition(pagerPos);
                    foldersAdapter.notifyDataSetChanged();
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

        }

        @Override
        public int getItemCount() {
            return musicAlbumList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView txtFolderName;
            ImageView viewTabInd;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                txtFolderName = itemView.findViewById(R.id.txtFolderName);
                viewTabInd = itemView.findViewById(R.id.viewTabInd);

            }
        }
    }

    /**
     * Pages come from newPage() with the album name stored under "folderNameForFetch". getItem
     * builds a new fragment for each call instead of returning the prebuilt list entries, and that
     * list only supplies the page count.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> mFragmentList;

        public SectionsPagerAdapter(FragmentManager fm, ArrayList<Fragment> mFragmentList) {
            super(fm);
            this.mFragmentList = mFragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            Fragment fragment = newPage();
            bundle.putString("folderNameForFetch", musicAlbumList.get(position).getAlbumName());
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return musicAlbumList.get(position).getAlbumName();
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }
    }

    /**
     * Builds one fragment per album, in album order; the size of the result sets the pager's page
     * count.
     */
    public ArrayList<Fragment> getFragmentList(ArrayList<YRD_ModelAudioAlbum> arrayList) {
        mFragmentList = new ArrayList<>();
        Bundle bundle = new Bundle();
        for (int i = 0; i < arrayList.size(); i++) {
            Fragment fragment = newPage();
            bundle.putString("folderNameForFetch", musicAlbumList.get(i).getAlbumName());
            fragment.setArguments(bundle);
            mFragmentList.add(fragment);
        }
        return mFragmentList;
    }


    /**
     * The page shown for one album; YRD_MusicFetchImageActivity shows its own.
     */
    protected Fragment newPage() {
        return new YRD_MusicListVideoFragment();
    }

    /**
     * Reads the id, album name, artist and song count of every album on external storage. It
     * appends one YRD_ModelAudioAlbum per row to musicAlbumList, in the provider's order because
     * no sort order is passed. Rows are added to the existing entries rather than replacing them,
     * so a second call would duplicate albums.
     */
    public void getSongAlbumsLists() {
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        // Column names are only written to the log.
        String[] cols = cursor.getColumnNames();
        for (String col : cols) {
            Log.d("COLUMNS", "Column = " + col);
        }
        while (cursor.moveToNext()) {
            String folderId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
            String folderName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM)); //album name
            String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST)); //artist name
            String numSongs = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS)); //total num of songs
            YRD_ModelAudioAlbum model = new YRD_ModelAudioAlbum(folderId, folderName, artistName, numSongs);
            musicAlbumList.add(model);
        }
        cursor.close();
        for (int i = 0; i < musicAlbumList.size(); i++) {
            Log.d("sgd", "getSdfongAlbumsLists: " + musicAlbumList.get(i).getAlbumName());
            Log.d("sgd", "getSdfongAlbumsLists: " + "\n \n/n/n");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (musicFetchVideoActivity == this) {
            musicFetchVideoActivity = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens YRD_FetchOnlineMusicImageActivity and finishes this screen, so it does not
        // stay in the back stack.
        startActivity(new Intent(this, YRD_FetchOnlineMusicImageActivity.class));
        finish();
    }
}
