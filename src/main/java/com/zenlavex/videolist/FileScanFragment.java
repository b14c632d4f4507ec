/*
 * Finds video files by walking external storage directly, shows them in a title-sorted list and
 * loads a native ad when the network is up. onCreateView starts a ScanStorageTask. Its background
 * step replaces the shared videos field and fills it through recursive scanDirectory calls. Its
 * main-thread step sorts that list and binds it. The static refreshHandler is rebuilt with each
 * view and starts another scan whenever a message reaches it. Only files sitting directly inside a
 * hidden directory are kept.
 */
package com.zenlavex.videolist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import com.zenlavex.adapter.VideoListAdapter;
import com.zenlavex.hdvideo.hotvideos.videodownloader.R;
import com.zenlavex.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("ValidFragment")
public class FileScanFragment extends Fragment {

    RecyclerView recyclerView;
    LinearLayout emptyLayout;
    ProgressBar progressBar;
    /**
     * Shared between the task's background step and scanDirectory; scanStorage replaces it with a
     * new list at the start of each scan.
     */
    ArrayList<VideoItem> videos;
    Activity activity;
    /**
     * Static so other code can post a message that starts a new scan; it is null until the first
     * onCreateView and is replaced by each later one.
     */
    public static Handler refreshHandler;

    FrameLayout adContainer;
    NativeAdLayout nativeAdContainer;

    public FileScanFragment() {
    }

    /**
     * The framework re-creates fragments through the no-argument constructor, so activity cannot
     * depend on this one; onAttach sets it on every attach.
     */
    public FileScanFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an Activity, or this cast throws.
        this.activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        emptyLayout = view.findViewById(R.id.noLayout);
        progressBar = view.findViewById(R.id.progressBar);

        // A new task each time, since an AsyncTask instance can be executed only once.
        new ScanStorageTask().execute();
        // Built on the main thread during onCreateView, so its callback, and the execute call
        // inside it, run on the main thread.
        refreshHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                new ScanStorageTask().execute();

                return false;
            }
        });

        NativeAdHelper nativeAdHelper = new NativeAdHelper(getActivity());
        adContainer = view.findViewById(R.id.adContainer);
        nativeAdContainer = view.findViewById(R.id.native_ad_container);
        // No ad is requested while offline; the two containers then stay as the layout left them.
        if (nativeAdHelper.isNetworkAvailable()) {
            nativeAdHelper.showNativeAd(adContainer,R.layout.big_native_adavance,nativeAdContainer,R.layout.native_small);
        }

        return view;
    }

    /**
     * Runs scanStorage in the background, then sorts and binds on the main thread the list this
     * scan made. Scans run one at a time, so a later scan fills a new list, not the one bound here.
     */
    private class ScanStorageTask extends AsyncTask<Void, Void, ArrayList<VideoItem>> {

        @Override
        protected ArrayList<VideoItem> doInBackground(Void... voids) {
            scanStorage();
            // Returns the field itself, which scanStorage assigned in this same call, so it is the
            // list just filled.
            return videos;
        }

        @Override
        protected void onPostExecute(ArrayList<VideoItem> videos) {
            super.onPostExecute(videos);
            progressBar.setVisibility(View.GONE);
            if (videos.size()>0){
                // String.compareTo is case-sensitive, so 'Zoo.mp4' sorts before 'apple.mp4'.
                Collections.sort(videos, new Comparator<VideoItem>() {
                            @Override
                            public int compare(VideoItem o1, VideoItem o2) {
                                return compareByTitle(o1, o2);
                            }

                            public int compareByTitle(VideoItem v1, VideoItem v2) {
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
                // Also shown when the storage root could not be listed, since that scan adds
                // nothing.
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }

        private void scanStorage() {
            videos = new ArrayList<>();
            // The walk starts at the root of primary external storage and covers all its
            // subdirectories.
            File directory = Environment.getExternalStorageDirectory();
            scanDirectory(directory);
        }
    }

    private void scanDirectory(File directory) {
        File[] files = directory.listFiles();
        // Unreadable directories give no listing
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Every subdirectory is entered, hidden or not; the walk is depth-first with no depth
            // limit.
            if (f.isDirectory()) {
                scanDirectory(f);
            } else if (f.getParentFile().isHidden() &&
                    !(f.getAbsolutePath().contains(".vidplayer")) && (f.getName().contains(".mp4") ||
                    f.getName().contains(".3gp") ||
                    f.getName().contains(".avi") ||
                    f.getName().contains(".rmvb") ||
                    f.getName().contains(".wmv") ||
                    f.getName().contains(".webm") ||
                    f.getName().contains(".svi") ||
                    f.getName().contains(".m4v") ||
                    f.getName().contains(".mov") ||
                    f.getName().contains(".mkv"))) {

                // Reached only for a file whose parent directory is hidden, whose full path lacks
                // '.vidplayer' and whose name contains one of the ten extensions anywhere. So
                // 'clip.mp4.part' inside '.cache' qualifies, while 'clip.mp4' inside 'Movies' does
                // not.
                VideoItem videoItem = new VideoItem();
                videoItem.setTitle(f.getName());
                videoItem.setPath(f.getAbsolutePath());
                // Byte length as a decimal string; a 1 MiB file gives '1048576'.
                videoItem.setSize(String.valueOf(f.length()));
                videoItem.setType(1);

                // The file may have vanished since the listing; such files are left out of the
                // list.
                if (f.exists()) {
                    String duration = "";
                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            // Any failure here leaves duration empty, such as a path outside the
                            // provider's configured roots, or a missing duration tag making
                            // parseLong throw.
                            Uri uri = FileProvider.getUriForFile(activity, "com.zenlavex.hdvideo.hotvideos.videodownloader.provider", f);
                            retriever.setDataSource(activity, uri);
                            duration = String.valueOf(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                        } finally {
                            // Released in finally, so the retriever is freed even when reading
                            // fails.
                            retriever.release();
                        }
                    } catch (Exception exception) {
                        duration = "";
                    }
                    videoItem.setDuration(duration);
                    videos.add(videoItem);
                }
            }
        }
    }
}
