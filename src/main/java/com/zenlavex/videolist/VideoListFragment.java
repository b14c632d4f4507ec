/*
 * Lists every video the media store knows of whose file still exists, sorted by file name, and
 * loads a native ad when the network is up. onCreateView starts a LoadVideosTask. Its background
 * step calls loadVideos to replace and fill the shared videos field. Its main-thread steps show
 * the progress bar, then sort and bind the result. Only the path column of each row is used;
 * title, size and duration come from the file itself. On resume, a set MyApplication.refreshNeeded
 * flag makes this fragment post to its own handler and to those of the other two list fragments,
 * and each of them starts a reload.
 */
package com.zenlavex.videolist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.NativeAdLayout;
import com.zenlavex.MyApplication;
import com.zenlavex.Utils.NativeAdHelper;
import com.zenlavex.adapter.VideoListAdapter;
import com.zenlavex.hdvideo.hotvideos.videodownloader.R;
import com.zenlavex.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("ValidFragment")
public class VideoListFragment extends Fragment {

    RecyclerView recyclerView;
    LinearLayout emptyLayout;
    ProgressBar progressBar;
    /**
     * Written by loadVideos on the background thread and read by the task after it returns; each
     * load assigns a new list.
     */
    ArrayList<VideoItem> videos;
    Activity activity;
    /**
     * Static so onResume can post a reload to it; null until the first onCreateView and replaced
     * by each later one.
     */
    public static Handler refreshHandler;

    FrameLayout adContainer;
    NativeAdLayout nativeAdContainer;

    public VideoListFragment() {
    }

    /**
     * Kept alongside the no-argument constructor that the framework needs to re-create the
     * fragment; onAttach sets activity either way.
     */
    public VideoListFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an Activity, or the cast throws.
        this.activity = (Activity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload all three lists once when the application flagged a change
        if (MyApplication.refreshNeeded) {
            // Cleared before posting, so one set flag leads to one round of reloads.
            MyApplication.refreshNeeded = false;
            // All three static handlers must already be set by their fragments' onCreateView, or
            // sendMessage is called on null.
            HandlerHolder.refreshHandler.sendMessage(new Message());
            refreshHandler.sendMessage(new Message());
            FileScanFragment.refreshHandler.sendMessage(new Message());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        emptyLayout = view.findViewById(R.id.noLayout);
        progressBar = view.findViewById(R.id.progressBar);

        // A new task each time, since an AsyncTask instance can be executed only once.
        new LoadVideosTask().execute();
        refreshHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Each message starts a separate load, whose result replaces the adapter when it
                // finishes.
                new LoadVideosTask().execute();
                return false;
            }
        });
        NativeAdHelper nativeAdHelper = new NativeAdHelper(getActivity());
        adContainer = view.findViewById(R.id.adContainer);
        nativeAdContainer = view.findViewById(R.id.native_ad_container);
        if (nativeAdHelper.isNetworkAvailable()) {
            nativeAdHelper.showNativeAd(adContainer,R.layout.big_native_adavance,nativeAdContainer,R.layout.native_small);
        }
        return view;
    }

    /**
     * doInBackground fills the videos field off the main thread. Sorting and binding of the list
     * this load made happen afterwards on the main thread, where views may be touched. Loads run
     * one at a time, so a later load fills a new list, not the one bound here.
     */
    private class LoadVideosTask extends AsyncTask<Void, Void, ArrayList<VideoItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before loadVideos starts, so the bar shows during the load;
            // onPostExecute hides it.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<VideoItem> doInBackground(Void... voids) {
            loadVideos();
            // Returns the list loadVideos just assigned to the field.
            return videos;
        }

        @Override
        protected void onPostExecute(ArrayList<VideoItem> videos) {
            super.onPostExecute(videos);
            progressBar.setVisibility(View.GONE);
            // The videos field is assigned in loadVideos before doInBackground returns, so this
            // list is non-null.
            if (videos.size() > 0) {
                Collections.sort(videos, new Comparator<VideoItem>() {
                    @Override
                    public int compare(VideoItem o1, VideoItem o2) {
                        return compareByTitle(o1, o2);
                    }

                    public int compareByTitle(VideoItem v1, VideoItem v2) {
                        // The title is the file name, so this is a case-sensitive order by name
                        // with extension; 'B.mp4' comes before 'a.mp4'.
                        return v1.getTitle().compareTo(v2.getTitle());
                    }
                });
                // A separate copy, so the adapter receives two distinct list objects holding the
                // same sorted items.
                ArrayList<VideoItem> filteredVideos = new ArrayList<>(videos);
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setAdapter(new VideoListAdapter(activity, videos, filteredVideos));
            } else {
                // Also shown when the query returned no rows or none of their files exist.
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    public void loadVideos() {
        // A new list for each load, so a list already bound is never refilled.
        videos = new ArrayList<>();
        // Several columns are requested, but only DATA is read below.
        String[] projection = {MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.RESOLUTION,
                MediaStore.Video.Media.SIZE,
        };

        Uri videosURI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = activity.getContentResolver().query(videosURI,
                projection,
                null,
                null,
                null);
        // An empty result or a null cursor adds nothing.
        if (cursor != null && cursor.moveToFirst()) {
            // Looked up once, outside the row loop.
            int column_index_data = cursor.getColumnIndex(MediaStore.Video.Media.DATA);

            do {
                String path = cursor.getString(column_index_data);
                File file = new File(path);
                String duration = "";
                // The item is built before the existence check but added only when the file
                // exists.
                VideoItem videoItem = new VideoItem();
                videoItem.setTitle(file.getName());
                videoItem.setPath(file.getAbsolutePath());
                // Byte length as a decimal string; a 5 MiB file gives '5242880'.
                videoItem.setSize(String.valueOf(file.length()));
                videoItem.setType(1);
                if (file.exists()) {
                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            // Any failure leaves duration empty, such as a path outside the
                            // provider's configured roots, or parseLong on a missing duration tag.
                            Uri uri = FileProvider.getUriForFile(activity, "com.zenlavex.hdvideo.hotvideos.videodownloader.provider", file);
                            retriever.setDataSource(activity, uri);
                            // The duration is in milliseconds; parsing and reformatting keeps the
                            // digits, so '83000' stays '83000'.
                            duration = String.valueOf(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                        } finally {
                            // Freed in finally whether or not the read succeeds.
                            retriever.release();
                        }
                    } catch (Exception exception) {
                        duration = "";
                    }
                    videoItem.setDuration(duration);
                    videos.add(videoItem);
                }
            } while (cursor.moveToNext());
        }
        // Closed after the loop, and also when the result was empty.
        if (cursor != null) {
            cursor.close();
        }
    }

}
