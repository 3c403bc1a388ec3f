/*
 * Binds a list of albums to a RecyclerView, one row per entry, and each row shows only the album's
 * bucket name from the item_folderlist layout. Each holder looks up its name view once, so binding
 * a row is a single setText.
 */
package com.talritra.storyeditor.videostorymaker.ImageFetcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talritra.storyeditor.videostorymaker.R;

import java.util.ArrayList;

public class YRD_AlbumAdapter extends RecyclerView.Adapter<YRD_AlbumAdapter.ItemAlbum>{

    private Context mContext;
    /**
     * Kept by reference, not copied, so changes the owner makes to the list appear only after it
     * calls one of the adapter's notify methods.
     */
    private ArrayList<YRD_Album> albumList;

    public class ItemAlbum extends RecyclerView.ViewHolder{

        TextView txtFolderName;
        public ItemAlbum(@NonNull View itemView) {
            super(itemView);
            txtFolderName=(TextView)itemView.findViewById(R.id.txtFolderName);
        }
    }


    public YRD_AlbumAdapter(Context mContext, ArrayList<YRD_Album> albumList){
        this.mContext=mContext;
        this.albumList=albumList;
    }

    @NonNull
    @Override
    public ItemAlbum onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context rather than mContext, and passes false so
        // RecyclerView attaches the row itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folderlist,parent,false);

        return new ItemAlbum(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemAlbum holder, int position) {

        holder.txtFolderName.setText(albumList.get(position).getBucket());


    }

    @Override
    public int getItemCount() {
        // An empty album list gives zero rows.
        return albumList.size();
    }
}
