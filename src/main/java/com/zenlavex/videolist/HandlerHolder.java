/*
 * Groups the device's videos by folder and shows one row per folder with its video count, then
 * loads a native ad when the network is up. queryVideos reads every video row from the media
 * store. It keeps rows whose file exists and fills a missing duration from the file itself.
 * refreshFolders runs on the main thread from onCreateView and from the static refreshHandler. It
 * builds folder entries from one query and sorts them with nameless folders first. Each new folder
 * triggers countVideosInFolder, which runs its own full query, so a refresh with F folders queries
 * the media store F + 1 times.
 */
package com.zenlavex.videolist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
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
import com.zenlavex.Utils.NativeAdHelper;
import com.zenlavex.adapter.FolderAdapter;
import com.zenlavex.hdvideo.hotvideos.videodownloader.R;
import com.zenlavex.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

@SuppressLint("ValidFragment")
public class HandlerHolder extends Fragment {
    RecyclerView recyclerView;
    LinearLayout emptyLayout;
    ProgressBar progressBar;
    Activity activity;
    /**
     * Static so other code can post a message that rebuilds the folder list; null until the first
     * onCreateView and replaced by each later one.
     */
    public static Handler refreshHandler;

    FrameLayout adContainer;
    NativeAdLayout nativeAdContainer;

    public HandlerHolder() {
    }

    /**
     * Kept alongside the no-argument constructor that the framework needs to re-create the
     * fragment; onAttach sets activity either way.
     */
    public HandlerHolder(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an Activity, or the cast throws.
        this.activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        emptyLayout = view.findViewById(R.id.noLayout);
        progressBar = view.findViewById(R.id.progressBar);
        // Runs synchronously on the main thread, including every media-store query and any
        // metadata reads.
        refreshFolders();
        refreshHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The refresh runs directly in the callback, on the thread whose looper the
                // handler took in onCreateView.
                refreshFolders();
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

    private void refreshFolders() {
        progressBar.setVisibility(View.VISIBLE);
        // Fresh lists for each refresh, so nothing carries over from an earlier one.
        ArrayList<VideoItem> videos = new ArrayList<>();
        ArrayList<VideoItem> folders = new ArrayList<>();
        queryVideos(videos);
        // One entry per distinct folder, holding the number of videos in it
        for (int i = 0; i < videos.size(); i++) {
            int j = 0;
            // Linear search by folder name, which is null for videos at the top of storage. j ends
            // equal to folders.size() when no row matches yet.
            while (j < folders.size() && !Objects.equals(folders.get(j).getFolderName(), videos.get(i).getFolder())) {
                j++;
            }
            // A new folder name gets an entry, and later videos in the same folder find it and add
            // nothing. With buckets Camera, Camera, Movies the result is Camera with count 2 and
            // Movies with count 1, in first-seen order before sorting.
            if (j == folders.size()) {
                VideoItem videoItem = new VideoItem();
                videoItem.setFolderName(videos.get(i).getFolder());
                // The count comes from a new query rather than from videos, so a change between
                // the two queries can make it differ from the rows grouped here.
                videoItem.setVideoCount("" + countVideosInFolder(videos.get(i).getFolder()));
                videoItem.setType(1);
                folders.add(videoItem);
            }
        }
        if (folders.size() > 0) {
            Collections.sort(folders, new Comparator<VideoItem>() {
                @Override
                public int compare(VideoItem o1, VideoItem o2) {
                    return compareFolders(o1, o2);
                }

                public int compareFolders(VideoItem videoItem, VideoItem videoItem2) {
                    // A folder with no name comes first.
                    if (videoItem.getFolderName() == null || videoItem2.getFolderName() == null) {
                        // With one null, the null side scores 0 and the other 1, so (null, Camera)
                        // gives 0 - 1 = -1; two nulls give 0.
                        return (videoItem.getFolderName() == null ? 0 : 1) - (videoItem2.getFolderName() == null ? 0 : 1);
                    }
                    // Both names present: case-sensitive String order, so 'Movies' sorts before
                    // 'camera'.
                    return videoItem.getFolderName().compareTo(videoItem2.getFolderName());
                }
            });
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Folder entries carry only name, count and type; the per-video rows are not passed
            // on.
            recyclerView.setAdapter(new FolderAdapter(activity, folders));
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Counts the videos whose folder equals folderName; a null folderName counts those with none.
     */
    private int countVideosInFolder(String folderName) {
        int count = 0;

        // Reruns queryVideos in full, including any metadata reads for rows without a duration.
        ArrayList<VideoItem> videos = new ArrayList<>();
        queryVideos(videos);
        for (int i = 0; i < videos.size(); i++) {
            // Objects.equals makes null match null, so videos with no bucket name are counted
            // together.
            if (Objects.equals(folderName, videos.get(i).getFolder())) {
                count++;
            }
        }
        return count;
    }

    public void queryVideos(ArrayList<VideoItem> videos) {
        String duration;

        // Selection, arguments and sort order below are all null, so every video row comes back,
        // in the provider's default order.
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
        // moveToFirst is false for an empty result, so no rows are read; a null cursor is skipped
        // too.
        if (cursor != null && cursor.moveToFirst()) {
            // Column indexes are looked up once, outside the row loop.
            int idColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int titleColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
            int pathColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int folderColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int dateColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
            int durationColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            int resolutionColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
            int sizeColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);

            do {
                String id = cursor.getString(idColumnIndex);
                String title = cursor.getString(titleColumnIndex);
                String path = cursor.getString(pathColumnIndex);
                String folder = cursor.getString(folderColumnIndex);
                String date = cursor.getString(dateColumnIndex);
                duration = cursor.getString(durationColumnIndex);
                String resolution = cursor.getString(resolutionColumnIndex);
                String size = cursor.getString(sizeColumnIndex);

                // Rows whose file no longer exists on disk are dropped.
                File f = new File(path);
                if (f.exists()) {
                    // Read the duration from the file when the media store has none
                    if (duration == null) {
                        try {
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            try {
                                Uri uri = FileProvider.getUriForFile(activity, "com.zenlavex.hdvideo.hotvideos.videodownloader.provider", f);
                                mmr.setDataSource(activity, uri);
                                duration = String.valueOf(Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                            } finally {
                                // Freed in finally whether or not the read succeeds.
                                mmr.release();
                            }
                        } catch (Exception ex) {
                            // A failed read, such as parseLong on a missing tag, stores '000'
                            // rather than leaving the value null.
                            duration = "000";
                        }
                    }
                    // Argument order follows the projection: id, title, path, folder, date,
                    // duration, resolution, size.
                    videos.add(new VideoItem(id, title, path, folder, date, duration, resolution, size));
                }
            } while (cursor.moveToNext());
        }
        // Closed after the loop, and also when the result was empty.
        if (cursor != null) {
            cursor.close();
        }
    }

}
