/*
 * Lists the videos in one MediaStore bucket, named by the "FolderName" intent extra, and lets the
 * user delete a selection of them. LoadVideosTask runs loadVideos in the background over every
 * video on external storage. It keeps the rows whose bucket matches, then sorts them and binds
 * them to a VideoListAdapter while a ProgressDialog covers the wait. The selection lives in
 * MyApplication.selectedVideos. The static updateHandler shows or hides the select-all, hide and
 * delete buttons depending on whether that selection is empty. deleteHandler, handed to
 * FileDeleteTask, hides those buttons and reruns LoadVideosTask. A native ad is requested into the
 * top containers when a network is available.
 */
package com.zenlavex.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.NativeAdLayout;
import com.zenlavex.MyApplication;
import com.zenlavex.Utils.FileDeleteTask;
import com.zenlavex.Utils.NativeAdHelper;
import com.zenlavex.adapter.VideoListAdapter;
import com.zenlavex.hdvideo.hotvideos.videodownloader.R;
import com.zenlavex.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

public class VideoListActivity extends AppCompatActivity {

    /**
     * Kept as a plain Activity reference so the anonymous listeners and LoadVideosTask can reach
     * this screen without a qualified this.
     */
    Activity activity;
    private String folderName;
    RecyclerView videoRecyclerView;
    /**
     * Static so they can be reached without a reference to this activity; each onCreate replaces
     * them, so the most recently created instance receives the messages.
     */
    public static Handler updateHandler, deleteHandler;
    ImageView selectAllButton, hideButton, deleteButton;
    boolean allSelected = false;
    private LinearLayout noVideoLayout;
    TextView headerText;
    FrameLayout adContainer;
    NativeAdLayout nativeAdContainer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        activity = this;
        findViewById(R.id.backArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        NativeAdHelper nativeAdHelper=new NativeAdHelper(this);
        adContainer=findViewById(R.id.adContainer);
        nativeAdContainer=findViewById(R.id.native_ad_container);
        // Without a network, no ad request is made and both ad containers stay as laid out.
        if(nativeAdHelper.isNetworkAvailable()){
            nativeAdHelper.showNativeAd(adContainer,R.layout.big_native_adavance,nativeAdContainer,R.layout.native_small);
        }
        selectAllButton = findViewById(R.id.selectall);
        hideButton = (ImageView) findViewById(R.id.unhideSelectedVideo);
        deleteButton = (ImageView) findViewById(R.id.deleteSelectedVideo);
        headerText = findViewById(R.id.headerTxt);
        noVideoLayout = (LinearLayout) findViewById(R.id.privatenovideolayout);
        videoRecyclerView = (RecyclerView) findViewById(R.id.privaterecyclerview);
        videoRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Null if the extra is absent; LoadVideosTask compares it with Objects.equals, so null
        // then matches videos whose bucket name is null.
        folderName = getIntent().getStringExtra("FolderName");
        headerText.setText(folderName);
        Typeface face1 = Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat-SemiBold.otf");
        headerText.setTypeface(face1);

        // A non-empty selection shows the three action buttons. An empty one hides them and resets
        // the select-all icon, so the next selection starts from the unselected look.
        updateHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (MyApplication.selectedVideos.size() != 0) {
                    selectAllButton.setVisibility(View.VISIBLE);
                    hideButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    selectAllButton.setVisibility(View.GONE);
                    hideButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    selectAllButton.setImageResource(R.drawable.ic_unselectall);

                }
                return false;
            }
        });
        // After deletion, the buttons are hidden and the list is rebuilt from MediaStore rather
        // than edited in place, so removed files drop out on the next query.
        deleteHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                selectAllButton.setVisibility(View.GONE);
                hideButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                selectAllButton.setImageResource(R.drawable.ic_unselectall);
                new LoadVideosTask().execute();
                return false;
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion needs at least one selected item; otherwise only a toast is shown.
                if (MyApplication.selectedVideos.size() > 0) {
                    new AlertDialog.Builder(VideoListActivity.this)
                            .setTitle("Confirmation")
                            .setMessage("Are you sure you want to delete video?")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The File list is built from each selected item's path, in
                                    // selection order, and handed to FileDeleteTask together with
                                    // deleteHandler.
                                    ArrayList<File> files = new ArrayList<>();
                                    for (int i = 0; i < MyApplication.selectedVideos.size(); i++) {
                                        File file = new File(MyApplication.selectedVideos.get(i).getPath());
                                        files.add(file);
                                    }
                                    new FileDeleteTask(VideoListActivity.this, files, deleteHandler).execute();
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .create()
                            .show();
                } else {
                    Toast.makeText(activity, "Please select video", Toast.LENGTH_SHORT).show();
                }
            }
        });
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same empty-selection check guards the hide confirmation.
                if (MyApplication.selectedVideos.size() > 0) {
                    new AlertDialog.Builder(VideoListActivity.this)
                            .setTitle("Confirmation")
                            .setMessage("Do you want to Hide the video?")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .create()
                            .show();
                } else {
                    Toast.makeText(activity, "Please select video", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The first load runs as soon as the views and handlers are set up, so the handlers exist
        // before any deletion can call back.
        new LoadVideosTask().execute();
    }

    /**
     * Appends one VideoItem per row whose file still exists and never clears videoList first. It
     * runs on the task's background thread, so it touches no views.
     */
    public void loadVideos(Context context, ArrayList<VideoItem> videoList) {
        // Define the columns to retrieve
        String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.RESOLUTION,
                MediaStore.Video.Media.SIZE
        };

        // With no selection, arguments or sort order, the query returns every video row in the
        // external store.
        Uri mediaStoreVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(mediaStoreVideoUri, projection, null, null, null);

        // A null or empty cursor adds nothing.
        if (cursor != null && cursor.moveToFirst()) {

            // Column indexes are looked up once and reused for every row.
            int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int titleColumn = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
            int pathColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int folderColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int dateColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
            int durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            int resolutionColumn = cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
            int sizeColumn = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
            do {

                String id = cursor.getString(idColumn);
                String name = cursor.getString(titleColumn);
                String path = cursor.getString(pathColumn);
                String folder = cursor.getString(folderColumn);
                String date = cursor.getString(dateColumn);
                String duration = cursor.getString(durationColumn);
                String resolution = cursor.getString(resolutionColumn);
                String size = cursor.getString(sizeColumn);
                File file = new File(path);
                // Rows whose file is gone from disk are skipped, so stale MediaStore entries never
                // reach the list.
                if (file.exists()) {
                    // When MediaStore has no duration, it is read from the file itself through a
                    // FileProvider URI. Example: a reading of "12345" parses and stays "12345"; a
                    // null reading makes parseLong throw, and the duration becomes "000".
                    if (duration == null) {
                        try {
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            try {
                                mediaMetadataRetriever.setDataSource(context, FileProvider.getUriForFile(context, "com.zenlavex.hdvideo.hotvideos.videodownloader.provider", file));
                                duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                duration = String.valueOf(Long.parseLong(duration));
                            } finally {
                                // The retriever is released in finally, whether or not extraction
                                // succeeded.
                                mediaMetadataRetriever.release();
                            }
                        } catch (Exception e) {
                            duration = "000";
                        }
                    }
                    VideoItem videoItem = new VideoItem(id, name, path, folder, date, duration, resolution, size);
                    videoList.add(videoItem);
                }


            } while (cursor.moveToNext());
        }
        // The cursor is closed on both the empty and the filled path.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * A fresh task is created for each load, so folderVideos and allVideos start empty every time.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        ArrayList<VideoItem> folderVideos = new ArrayList<>();
        ArrayList<VideoItem> allVideos = new ArrayList<>();
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created even when the activity is finishing, so onPostExecute always
            // has one to dismiss.
            progressDialog = new ProgressDialog(activity);
            if (!activity.isFinishing()) {
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Please wait !");
                progressDialog.show();
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The MediaStore query runs here, off the UI thread, and fills allVideos before the
            // loop filters it.
            loadVideos(activity, allVideos);
            for (int i = 0; i < allVideos.size(); i++) {
                // A null folderName matches the videos with none, those at the top of storage.
                if (Objects.equals(folderName, allVideos.get(i).getFolderName())) {
                    // Only type, id, title, path, date, duration and size are copied. The bucket
                    // name and resolution are not carried into this list.
                    VideoItem videoItem = new VideoItem();
                    // Every item in this list is marked type 1 before it reaches the adapter.
                    videoItem.setType(1);
                    videoItem.setId(allVideos.get(i).getId());
                    videoItem.setTitle(allVideos.get(i).getTitle());
                    videoItem.setPath(allVideos.get(i).getPath());
                    videoItem.setDate(allVideos.get(i).getDate());
                    videoItem.setDuration(allVideos.get(i).getDuration());
                    videoItem.setSize(allVideos.get(i).getSize());
                    folderVideos.add(videoItem);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the list is bound or the empty view is shown.
            progressDialog.dismiss();
            if (folderVideos.size() > 0) {
                // The sort uses String.compareTo on getName, which is case-sensitive. Example:
                // "B.mp4" sorts before "a.mp4" because uppercase letters come first.
                Collections.sort(folderVideos, new Comparator<VideoItem>() {
                    @Override
                    public int compare(VideoItem item1, VideoItem item2) {
                        return item1.getName().compareTo(item2.getName());
                    }
                });
                // This is a second list holding the same items in the same order; adding or
                // removing entries in one does not change the other.
                ArrayList<VideoItem> hiddenVideoList = new ArrayList<>(folderVideos);
                noVideoLayout.setVisibility(View.GONE);
                videoRecyclerView.setAdapter(new VideoListAdapter(activity, folderVideos, hiddenVideoList));
            } else {
                // An empty folder shows the no-video layout and hides the list.
                noVideoLayout.setVisibility(View.VISIBLE);
                videoRecyclerView.setVisibility(View.GONE);
            }

        }
    }
}
