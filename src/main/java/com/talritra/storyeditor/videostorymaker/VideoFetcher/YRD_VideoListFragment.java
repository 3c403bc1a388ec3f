/*
 * Shows one media folder's videos as a three-column grid of thumbnails and opens the trimming
 * screen for a tapped video. onCreateView reads the folder id and name from its arguments, builds
 * a MediaStore selection, and fills videoList through getVideoList. The inner VideosAdapter and
 * the click listener both read that same field. getVideoList turns each row's content URI into a
 * file path with getVideoPathFromUri. If the fragment has no arguments, nothing is queried or
 * shown.
 */
package com.talritra.storyeditor.videostorymaker.VideoFetcher;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chootdev.recycleclick.RecycleClick;
import com.talritra.storyeditor.videostorymaker.GetVideos.YRD_ModelVideos;
import com.talritra.storyeditor.videostorymaker.MyViews.YRD_HelperResizer;
import com.talritra.storyeditor.videostorymaker.R;
import com.talritra.storyeditor.videostorymaker.YRD_Constant;
import com.talritra.storyeditor.videostorymaker.YRD_TrimVideoActivity;
import com.talritra.storyeditor.videostorymaker.YRD_VideoFetchActivity;

import java.util.ArrayList;

public class YRD_VideoListFragment extends Fragment {

    /**
     * Taken from the fetch activity's static getInstance rather than from getActivity(). It serves
     * as the context for the query, the grid, Glide and starting the next screen.
     */
    YRD_VideoFetchActivity activity;
    String folderName;
    String mSelection;
    String[] mSelectionArgs;
    /**
     * Shared by the adapter and the click listener. onCreateView replaces it with the query
     * result, and tapped positions index into it.
     */
    ArrayList<YRD_ModelVideos> videoList=new ArrayList<>();
    private RecyclerView rvVideos;
    VideosAdapter videosAdapter;
    long folderId;
    FragmentManager fragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_fetch_video,container,false);
        activity = YRD_VideoFetchActivity.getInstance();
        Bundle bundle = this.getArguments();

        // Without arguments the inflated view is returned as it is: there is no query, no adapter
        // and no click handling.
        if (bundle != null) {


            folderName = bundle.getString("folderNameForFetch");
            folderId=bundle.getLong("folderIdForFetch");

            // From Android Q on, videos are matched by bucket id. Earlier versions match by bucket
            // display name. Neither adds wildcards to its LIKE pattern.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mSelection = MediaStore.Video.Media.BUCKET_ID + " like ? ";
                // The long folder id becomes the string argument by concatenation, so 12345
                // becomes "12345".
                mSelectionArgs = new String[]{"" + folderId};
            } else {

                mSelection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " like?";
                mSelectionArgs = new String[]{folderName};
            }
            // The query runs on the calling thread before the RecyclerView is set up, so the
            // adapter sees the full list from its first layout.
            videoList = getVideoList();

            rvVideos=(RecyclerView)view.findViewById(R.id.rvVideos);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false);
            rvVideos.setLayoutManager(gridLayoutManager);
            videosAdapter = new VideosAdapter(activity);
            rvVideos.setAdapter(videosAdapter);
            fragmentManager = getFragmentManager();

            RecycleClick.addTo(rvVideos).setOnItemClickListener(new RecycleClick.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int i, View view) {
                    // MediaStore durations are in milliseconds, so 2000 means two seconds. For
                    // example, a 1500 ms clip shows the toast, while a 2000 ms clip opens the
                    // trimmer.
                    if(videoList.get(i).getDuration()>=2000){
                    Intent intent = new Intent(activity, YRD_TrimVideoActivity.class);
                    // The path and duration travel under the keys "videoPathh" and "videoDurra",
                    // which the trimming activity must read back unchanged. The fetch activity is
                    // then finished, so it leaves the back stack.
                    intent.putExtra("videoPathh", videoList.get(i).getImagepath());
                    intent.putExtra("videoDurra", videoList.get(i).getDuration());
                    activity.startActivity(intent);
                    activity.finish();
                        Log.d("tagVideoPath","onItefgmClicked: "+videoList.get(i).getImagepath()+ "  "+videoList.get(i).getDuration());
                    }else {
                        Toast.makeText(activity,"Please select video more than 2 seconds",Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }
        return view;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private ArrayList<YRD_ModelVideos> getVideoList() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            ArrayList<YRD_ModelVideos> arrayList = new ArrayList<>();
            String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};
            Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, mSelection, mSelectionArgs, MediaStore.Video.Media.DATE_TAKEN + " DESC");
            if (cursor != null) {
                try {
                    // moveToPosition(0) fails on an empty cursor, so an empty folder skips the
                    // loop entirely. moveToFirst then starts the iteration at that same first row.
                    if (cursor.moveToPosition(0)) {

                        if (cursor.moveToFirst()) {
                            do {
                                // The id is read as a long and turned into a string, then parsed
                                // back into a long for both the content URI and the model.
                                String id = Long.toString(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
                                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                                int size = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                // This uses getColumnIndex rather than the throwing variant, but
                                // DURATION is in the projection, so the index is found.
                                int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                                Uri contentUri = ContentUris.withAppendedId(
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,Long.parseLong(id));

                                // On Q and later no DATA column is read, so the only path stored
                                // comes from resolving the row's content URI.
                                arrayList.add(new YRD_ModelVideos(Long.parseLong(id), title, size, getVideoPathFromUri(activity,contentUri),duration));

                            } while (cursor.moveToNext());
                        }
                    }
                } finally {
                    // Closing in finally releases the cursor even when a column lookup throws
                    // partway through the rows.
                    cursor.close();
                }
            }
            return arrayList;

        }
        else {


        ArrayList<YRD_ModelVideos> arrayList = new ArrayList<>();
        // Before Q the DATA column is queried too, and its value is passed to the model alongside
        // the path resolved from the content URI.
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};
        Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, mSelection, mSelectionArgs, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            try {
                if (cursor.moveToPosition(0)) {

                    if (cursor.moveToFirst()) {
                        do {
                            String datapath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                            Long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                            String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                            int size = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                            Uri contentUri = ContentUris.withAppendedId(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,id);

                            int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));

                            arrayList.add(new YRD_ModelVideos(id, title,datapath, size,getVideoPathFromUri(activity,contentUri),duration));

                        } while (cursor.moveToNext());
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return arrayList;
        }
    }

    /**
     * Turns a URI into a filesystem path. Document URIs are handled by provider type, other
     * content URIs by reading their data column, and file URIs by taking their path. The result is
     * null when no branch produces a value.
     */
    public static String getVideoPathFromUri(Context context, Uri uri) {
        String videoPath = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            if (YRD_Constant.isExternalStorageDocument(uri)) {
                // External-storage document ids have the form volume:relative path, so
                // "primary:DCIM/a.mp4" becomes the external storage directory plus "/DCIM/a.mp4".
                // Any other volume leaves the path null.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String volume = split[0];
                if ("primary".equalsIgnoreCase(volume)) {
                    videoPath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (YRD_Constant.isDownloadsDocument(uri)) {
                // The document id is parsed as a numeric row id and appended to the public
                // downloads URI. An id that is not a number throws NumberFormatException.
                videoPath = YRD_Constant.getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri))), null, null);
            } else if (YRD_Constant.isMediaDocument(uri)) {
                // Media document ids have the form type:id, so "video:42" selects the video table
                // and row 42.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // split[1] is the row id. For a type other than image, video or audio, contentUri
                // stays null.
                videoPath = YRD_Constant.getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A content URI that is not a document is queried directly for its data column, with
            // no selection.
            videoPath = YRD_Constant.getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            videoPath = uri.getPath();
        }
        return videoPath;
    }

    /**
     * Reads the enclosing fragment's videoList rather than a copy, so its item count and bound
     * items follow whatever that field holds.
     */
    private class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.ViewHolder> {
        Activity activity;

        public VideosAdapter(Activity activity) {
            this.activity = activity;
        }


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view=  LayoutInflater.from(activity).inflate(R.layout.item_videolist,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            try {


                // Glide loads the item's getImagepath value into the cell. Any exception thrown
                // here is caught and ignored, which leaves the cell without an image.
                Glide.with(activity).load(videoList.get(position).getImagepath()).into(holder.imgVideo);

            }
            catch (Exception e) {

            }

        }

        @Override
        public int getItemCount() {
            return videoList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imgVideo;
            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                imgVideo=(ImageView)itemView.findViewById(R.id.imgVideo);
                // Every new holder recomputes the resizer's measurements from the activity before
                // setting the image view's height from its width.
                YRD_HelperResizer.getheightandwidth(activity);
                YRD_HelperResizer.setHeightByWidth(activity,imgVideo,318);
            }
        }
    }
}
