/*
 * Lists the device's audio tracks for one album and passes a tapped track to
 * YRD_TrimMusicActivity. onCreateView takes the album name from the fragment arguments, fills
 * musicList with a MediaStore query in getSongsPerAlbum, then attaches AudiolistAdapter, which
 * reads that list by position. A track is accepted only if its length in whole seconds is greater
 * than the span between YRD_TrimVideoActivity's static start and end positions. The picker
 * activity then finishes.
 */
package com.talritra.storyeditor.videostorymaker.MusicFetcher;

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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talritra.storyeditor.videostorymaker.R;
import com.talritra.storyeditor.videostorymaker.YRD_MusicFetchVideoActivity;
import com.talritra.storyeditor.videostorymaker.YRD_TrimMusicActivity;
import com.talritra.storyeditor.videostorymaker.YRD_TrimVideoActivity;

import java.util.ArrayList;

public class YRD_MusicListVideoFragment extends Fragment {

    /**
     * getSongsPerAlbum fills this list and the adapter reads it by position; it starts empty, so
     * getItemCount is 0 until a query runs.
     */
    public ArrayList<YRD_ModelAudioList> musicList = new ArrayList<>();
    /**
     * Comes from YRD_MusicFetchVideoActivity.getInstance(); the content resolver, the toasts and
     * finish() all go through it.
     */
    YRD_MusicFetchVideoActivity activity;
    FragmentManager fragmentManager;
    AudiolistAdapter audiolistAdapter;
    private RecyclerView rvVideos;
    String folderName;
    long folderId;

    public YRD_MusicListVideoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fetch_video, container, false);
        // Must be set before getSongsPerAlbum runs, since the query calls getContentResolver() on
        // it.
        activity = YRD_MusicFetchVideoActivity.getInstance();
        Bundle arguments = this.getArguments();
        // Without arguments the list stays empty and no adapter or layout manager is attached, so
        // the inflated layout is shown as is.
        if (arguments != null) {
            this.folderName = arguments.getString("folderNameForFetch");
            this.folderId = arguments.getLong("folderIdForFetch");
            // The list is filled before the adapter is created, so the first getItemCount already
            // sees every row and no notify call is needed.
            this.getSongsPerAlbum(folderName);
            this.rvVideos = view.findViewById(R.id.rvVideos);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            this.rvVideos.setLayoutManager(layoutManager);
            this.audiolistAdapter = new AudiolistAdapter(activity);
            this.rvVideos.setAdapter(audiolistAdapter);
            this.fragmentManager = getFragmentManager();
        }
        return view;
    }

    /**
     * albumName is compared with the ALBUM column, which holds the album's name. If it is null or
     * empty, all external audio tracks are returned. Results are sorted by track number, and the
     * cleared list avoids duplicates on repeat calls.
     */
    public void getSongsPerAlbum(String albumName) {
        this.musicList.clear();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String projection[] = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.COMPOSER,
                MediaStore.Audio.Media.YEAR,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DATE_ADDED};

        Cursor cursor;
        // The selection "album=?" binds the name as a selection argument, so quotes in an album
        // name are passed as a value, not as query text.
        if (albumName != null && albumName.length() >= 1) {
            cursor = this.activity.getContentResolver().query(uri, projection, "album=?", new String[]{albumName}, MediaStore.Audio.Media.TRACK);
        } else {
            cursor = this.activity.getContentResolver().query(uri, projection, null, null, MediaStore.Audio.Media.TRACK);
        }

        // Logs every column name the cursor returns under the tag SONGCOLUMN, before any row is
        // read.
        for (String column : cursor.getColumnNames()) {
            Log.d("SONGCOLUMN", "Column = " + column);
        }
        // Each row becomes one YRD_ModelAudioList in cursor order, so list position follows the
        // track-number order of the query.
        while (cursor.moveToNext()) {

            String tid = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String tname = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String tartist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            // MediaStore DURATION is in milliseconds; the tap handler divides it by 1000 to
            // compare in whole seconds.
            long tduration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            String talbum = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            String talbumid = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            String tpath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            long tdateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));

            YRD_ModelAudioList track = new YRD_ModelAudioList();
            track.setTrackID(tid);
            track.setTrackName(tname);
            track.setArtistName(tartist);
            track.setDuration(tduration);
            track.setAlbumName(talbum);
            track.setAlbumID(talbumid);
            track.setSongPath(tpath);
            track.setDateAdded(tdateAdded);

            this.musicList.add(track);

            Log.d("sgd", "------->getSdfongAlbumsLists: id=" + tid + " name=" + tname + " artist=" + tartist + " duration=" + tduration + " album=" + talbum + " id=" + talbumid + " path=" + tpath + " date=" + tdateAdded);
        }
        // The cursor is closed after the loop, once every row's data is held in musicList.
        cursor.close();
    }

    private class AudiolistAdapter extends RecyclerView.Adapter<AudiolistAdapter.ViewHolder> {
        Context context;

        public AudiolistAdapter(Activity activity) {
            this.context = activity;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audiolist, null));
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            // Only the track title is shown; the other fields are read when the row is tapped.
            holder.txt_musicName.setText(musicList.get(position).getTrackName());

            // The listener captures this bind's position, so on a tap it reads musicList at that
            // index.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception here, such as one from a null path, is only printed, and the
                    // tap then has no visible effect.
                    try {
                        String path = musicList.get(position).getSongPath();
                        String name = musicList.get(position).getTrackName();
                        long duration = musicList.get(position).getDuration();

                        if (!path.equals("")) {
                            // The span comes from two static fields of YRD_TrimVideoActivity and
                            // is read at tap time; it is compared as seconds, as the toast text
                            // shows.
                            int totalTime = YRD_TrimVideoActivity.mEndPosition - YRD_TrimVideoActivity.mStartPosition;
                            // The test is strict. With start 5 and end 20 the span is 15, so 15999
                            // ms (15 s after integer division) is refused and 16000 ms (16 s)
                            // opens the trimmer.
                            if ((duration / 1000) <= totalTime) {
                                Toast.makeText(activity, "Please select audio, more than " + (totalTime) + " seconds.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Intent intent = new Intent(activity, YRD_TrimMusicActivity.class);
                            intent.putExtra("namefortrim", name);
                            intent.putExtra("pathfortrim", path);
                            intent.putExtra("durationtrim", duration);
                            startActivity(intent);
                            // Finishing the picker after startActivity means going back from the
                            // trimmer skips this list.
                            activity.finish();
                        } else {
                            Toast.makeText(activity, "Please select music", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads musicList directly, so changes to the list after the adapter is set need a
            // notify call before they show.
            return musicList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView img_check;
            TextView txt_musicName;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                img_check = itemView.findViewById(R.id.img_check);
                txt_musicName = itemView.findViewById(R.id.txt_musicName);
            }
        }
    }
}
