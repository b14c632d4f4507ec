/*
 * Binds a list of folder VideoItems to item_folder rows and sends taps to VideoListActivity, using
 * only the folder name and the video count. It keeps the list given to the constructor rather than
 * copying it, so later changes to that list show only after the adapter is notified.
 */
package com.zenlavex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlavex.Activity.VideoListActivity;
import com.zenlavex.hdvideo.hotvideos.videodownloader.R;
import com.zenlavex.model.VideoItem;

import java.util.ArrayList;

/**
 * One row per folder with its name and video count; a tap opens that folder's video list.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
    private Activity activity;
    private ArrayList<VideoItem> folders;

    public FolderAdapter(Activity activity, ArrayList<VideoItem> folders) {
        this.activity = activity;
        this.folders = folders;
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_folder, parent, false);
        return new FolderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        final VideoItem folder = folders.get(position);
        holder.folderName.setText(folder.getFolderName());
        // videoCount is a String, so the text is set directly; a null count shows an empty label.
        holder.videoCount.setText(folder.getVideoCount());
        // The listener is set on every bind because holders are recycled; the captured folder
        // makes a tap open the folder bound last, not the one first shown in this row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, VideoListActivity.class);
                // Only the name is passed, under the key "FolderName"; the target screen gets no
                // path and no video list.
                intent.putExtra("FolderName", folder.getFolderName());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    static class FolderViewHolder extends RecyclerView.ViewHolder {
        TextView folderName;
        TextView videoCount;

        FolderViewHolder(View itemView) {
            super(itemView);
            folderName = itemView.findViewById(R.id.folderName);
            videoCount = itemView.findViewById(R.id.videoCount);
        }
    }
}
