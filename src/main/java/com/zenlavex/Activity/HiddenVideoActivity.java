/*
 * Shows the videos kept in the .vidplayer folder of external storage and lets the user select and
 * delete them in bulk. onCreate wires the header buttons and two static handlers, then calls
 * loadVideos, which rebuilds the whole list and a fresh VideoListAdapter2 each time. The selection
 * lives in the shared MyApplication.selectedVideos list and changes through messages to
 * VideoListAdapter2.handler. Deletion runs in FileDeleteTask, which empties that list and messages
 * deleteCallback so the list is loaded again.
 */
package com.zenlavex.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlavex.MyApplication;
import com.zenlavex.Utils.FileDeleteTask;
import com.zenlavex.adapter.VideoListAdapter2;
import com.zenlavex.hdvideo.hotvideos.videodownloader.R;
import com.zenlavex.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The private vault: lists the videos hidden in external storage's ".vidplayer" folder, with
 * select all and delete; each row's menu unhides or deletes its video.
 */
public class HiddenVideoActivity extends AppCompatActivity {

    RecyclerView videoRecyclerView;
    /**
     * Static so that VideoListAdapter2 and FileDeleteTask can message this screen; each onCreate
     * replaces them with handlers bound to the newest instance.
     */
    public static Handler selectionHandler, deleteCallback;
    ImageView selectAllButton, deleteButton;
    /**
     * Tracks the select-all icon state; only the select-all button sets it to true, and only the
     * two handlers set it back to false.
     */
    boolean allSelected = false;
    private LinearLayout noVideoLayout;
    TextView headerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        findViewById(R.id.backArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        selectAllButton = findViewById(R.id.selectall);
        deleteButton = findViewById(R.id.deleteSelectedVideo);
        selectAllButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        headerText = findViewById(R.id.headerTxt);
        headerText.setText("Private Videos");
        noVideoLayout = findViewById(R.id.privatenovideolayout);
        videoRecyclerView = findViewById(R.id.privaterecyclerview);
        videoRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // VideoListAdapter2 calls this after it cleared the selection.
        selectionHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                allSelected = false;
                selectAllButton.setImageResource(R.drawable.ic_unselectall);
                return false;
            }
        });
        // FileDeleteTask calls this when the files are gone: the list is loaded again.
        deleteCallback = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                allSelected = false;
                selectAllButton.setImageResource(R.drawable.ic_unselectall);
                loadVideos();
                return false;
            }
        });
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Message 100 selects every video, any other clears the selection.
                if (!allSelected) {
                    allSelected = true;
                    selectAllButton.setImageResource(R.drawable.ic_selectall);
                    VideoListAdapter2.handler.sendEmptyMessage(100);
                } else {
                    // allSelected stays true here; it is reset only when the adapter answers
                    // through selectionHandler.
                    VideoListAdapter2.handler.sendEmptyMessage(0);
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection shows a toast instead of the dialog, so FileDeleteTask never
                // starts with no files.
                if (MyApplication.selectedVideos.size() > 0) {
                    new AlertDialog.Builder(HiddenVideoActivity.this)
                            .setTitle("Confirmation")
                            .setMessage("Are you sure you want to delete video?")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Files are built from the shared selection when OK is
                                    // pressed, so what is deleted is whatever is selected at that
                                    // moment, not when the dialog opened.
                                    ArrayList<File> files = new ArrayList<>();
                                    for (int i = 0; i < MyApplication.selectedVideos.size(); i++) {
                                        files.add(new File(MyApplication.selectedVideos.get(i).getPath()));
                                    }
                                    new FileDeleteTask(HiddenVideoActivity.this, files, deleteCallback).execute();
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .create()
                            .show();
                } else {
                    Toast.makeText(HiddenVideoActivity.this, "Please select video", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The first load; after this, only deleteCallback calls loadVideos again.
        loadVideos();
    }

    /**
     * Lists the hidden folder, sorted by name, and binds it; the duration is read from each file
     * as the other lists do, "" when it cannot be read.
     */
    private void loadVideos() {
        ArrayList<VideoItem> videos = new ArrayList<>();
        // listFiles returns null when the folder does not exist or cannot be read, which leaves
        // the list empty and shows the no-video layout; every entry found becomes a row, with no
        // filter on file type.
        File[] files = new File(Environment.getExternalStorageDirectory() + "/.vidplayer").listFiles();
        if (files != null) {
            // File compares by pathname, and all entries share one parent, so this orders the rows
            // by file name, case-sensitively on Android.
            Arrays.sort(files);
            for (File file : files) {
                VideoItem videoItem = new VideoItem();
                videoItem.setType(1);
                videoItem.setTitle(file.getName());
                videoItem.setPath(file.getAbsolutePath());
                // Size is the byte count as text, e.g. "1048576" for a 1 MiB file.
                videoItem.setSize(String.valueOf(file.length()));
                String duration;
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    // The URI goes through the app's FileProvider under this authority; if the
                    // file lies outside the provider's configured paths, getUriForFile throws and
                    // the duration falls back to "".
                    Uri uri = FileProvider.getUriForFile(this, "com.zenlavex.hdvideo.hotvideos.videodownloader.provider", file);
                    retriever.setDataSource(this, uri);
                    // The duration metadata is milliseconds as text, e.g. "65000" for 65 seconds;
                    // a missing value makes parseLong throw, which also ends in "".
                    duration = String.valueOf(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                    retriever.release();
                } catch (Exception exception) {
                    duration = "";
                }
                videoItem.setDuration(duration);
                videos.add(videoItem);
            }
        }
        noVideoLayout.setVisibility(videos.size() > 0 ? View.GONE : View.VISIBLE);
        // A new adapter replaces the old one on each load, and the items are new, so every
        // selection flag starts false; the adapter also receives the empty-state layout.
        videoRecyclerView.setAdapter(new VideoListAdapter2(this, videos, noVideoLayout));
    }
}
