/*
 * Shows the images of one album in a three-column grid and lets the user pick them. onCreateView
 * reads the album index from the "folderPos" argument, filters the activity's static image list
 * down to the entries whose bucket equals that album's name, and hands the result to an inner
 * adapter. A tap is passed to the activity's onClickImage only while the static pickedList holds
 * fewer than six entries, and then it raises the tapped image's click count shown on its badge.
 * refreshImageAdapter lets other code redraw the grid.
 */
package com.talritra.storyeditor.videostorymaker.ImageFetcher;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talritra.storyeditor.videostorymaker.MyViews.YRD_CircularTextView;
import com.talritra.storyeditor.videostorymaker.MyViews.YRD_HelperResizer;
import com.talritra.storyeditor.videostorymaker.R;
import com.talritra.storyeditor.videostorymaker.YRD_FetchImagesActivity;

import java.io.File;
import java.util.ArrayList;

public class YRD_ImageListFragment extends Fragment {

    YRD_FetchImagesActivity activity;
    RecyclerView rv_images;
    public ArrayList<YRD_Image> imagesList = new ArrayList<>();
    private ImageAdapter imageAdapter;
    /**
     * Index into arrBucketAlbum; it stays 0, the first album, when no arguments bundle is set.
     */
    int posFolder = 0;

    /**
     * Public and written on each accepted tap; nothing in this class reads it.
     */
    public int oldClickCount = 0;

    public YRD_ImageListFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_image_list, container, false);

        // Comes from the activity's static getInstance rather than getActivity, and serves as the
        // context for the layout manager, the adapter and the toast.
        activity = YRD_FetchImagesActivity.getInstance();

        rv_images = view.findViewById(R.id.rv_images);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3, LinearLayoutManager.VERTICAL, false);
        rv_images.setLayoutManager(gridLayoutManager);


        Bundle bundle = this.getArguments();
        if (bundle != null) {
            posFolder = bundle.getInt("folderPos");

        }

        // imagesList is a field that outlives the view, so clearing it stops a recreated view from
        // adding the same images twice.
        imagesList.clear();
        // For example, with arrBucketAlbum holding "Camera" and "Download" and folderPos 1, only
        // images whose bucket equals "Download" are kept, in their arrImagesAlbum order.
        for (int i = 0; i < YRD_FetchImagesActivity.arrImagesAlbum.size(); i++) {

            if (YRD_FetchImagesActivity.arrBucketAlbum.get(posFolder).equals(YRD_FetchImagesActivity.arrImagesAlbum.get(i).getBucket())) {
                imagesList.add(YRD_FetchImagesActivity.arrImagesAlbum.get(i));
            }
        }

        imageAdapter = new ImageAdapter(imagesList, activity);
        rv_images.setAdapter(imageAdapter);

        return view;
    }

    /**
     * imageAdapter is created only in onCreateView, so a call made before the view exists does
     * nothing.
     */
    public void refreshImageAdapter() {
        if (imageAdapter != null) {
            imageAdapter.notifyDataSetChanged();
        }
    }

    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ItemImage> {

        private ArrayList<YRD_Image> imageNewList;
        private Context mContext;


        public class ItemImage extends RecyclerView.ViewHolder {

            ImageView thumbnail;
            RelativeLayout checkedOverlay;
            RelativeLayout rSelecr;
            LinearLayout lbgMain;
            YRD_CircularTextView txtxCount;


            public ItemImage(@NonNull View itemView) {
                super(itemView);

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                checkedOverlay = (RelativeLayout) itemView.findViewById(R.id.iv_checked);
                txtxCount = (YRD_CircularTextView) itemView.findViewById(R.id.txtxCount);
                lbgMain = (LinearLayout) itemView.findViewById(R.id.lbgMain);
                rSelecr = (RelativeLayout) itemView.findViewById(R.id.rSelecr);

                YRD_HelperResizer.getheightandwidth(activity);
                YRD_HelperResizer.setSize(thumbnail, 301, 301, true);
                YRD_HelperResizer.setSize(checkedOverlay, 326, 326, true);
                YRD_HelperResizer.setSize(rSelecr, 326, 326, true);
                YRD_HelperResizer.setSize(lbgMain, 326, 326, true);
            }
        }

        public ImageAdapter(ArrayList<YRD_Image> imageList, Context mContext) {
            // This is the same list object the fragment passed in, and binding below reads the
            // fragment's imagesList directly.
            this.imageNewList = imageList;
            this.mContext = mContext;
        }

        @NonNull
        @Override
        public ItemImage onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_inside_image, parent, false);
            return new ItemImage(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ItemImage holder, final int position) {

            Glide.with(mContext).load(new File(imagesList.get(position).getPath())).into(holder.thumbnail);

            // The overlay follows the image's clicked flag, so a recycled holder is hidden again
            // when it is bound to an unclicked image.
            if (imagesList.get(position).isClicked()) {
                holder.checkedOverlay.setVisibility(View.VISIBLE);
                holder.txtxCount.setText(String.valueOf(imagesList.get(position).getClickCount()));
            } else {
                holder.checkedOverlay.setVisibility(View.GONE);
            }
            Log.d("df", "onItwemClivdcked: " + imagesList.get(position).isClicked());


            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The limit checks the activity's static pickedList, not this grid's list, so
                    // once that list holds six entries a tap only shows the toast and changes
                    // nothing.
                    if (YRD_FetchImagesActivity.pickedList.size() >= 6) {

                        Toast.makeText(activity, "Maximum is 6 photos", Toast.LENGTH_SHORT).show();
                    } else {
                        activity.onClickImage(position, imagesList.get(position));
                        // notifyDataSetChanged only schedules a rebind, so the count increment
                        // below is already in place when the rows are redrawn.
                        imageAdapter.notifyDataSetChanged();

                        // Saves the count before the increment. For example, a count of 2 leaves
                        // oldClickCount at 2 and the badge showing 3.
                        oldClickCount = imagesList.get(position).getClickCount();
                        Log.d("df", "onItemClivdcked: " + position + " " + imagesList.get(position));
                        imagesList.get(position).setClickCount(imagesList.get(position).getClickCount() + 1);
                        // Sets this holder's badge right away instead of waiting for the rebind.
                        holder.txtxCount.setText(String.valueOf(imagesList.get(position).getClickCount()));

                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the same list that binding reads, so an album with no matching images shows
            // an empty grid.
            return imagesList.size();
        }
    }

}
