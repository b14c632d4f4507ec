/*
 * Binds a list of VideoItem entries to a RecyclerView: items of type 1 become video rows and any
 * other type gets an ad layout that is never bound. Each video row shows a thumbnail, name,
 * formatted size and duration, opens the player on tap and offers a popup menu to delete, unhide,
 * share or show details. A static handler lets other screens select or clear all video rows,
 * keeping each item's flag in step with the shared MyApplication.selectedVideos list. Unhiding
 * runs in UnhideTask, which copies files back, updates the media store, then removes the row and
 * shows or hides the empty view.
 */
package com.zenlavex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenlavex.Activity.HiddenVideoActivity;
import com.zenlavex.Activity.MainActivity;
import com.zenlavex.Activity.VideoPlayerActivity;
import com.zenlavex.MyApplication;
import com.zenlavex.Utils.FileDeleteTask;
import com.zenlavex.hdvideo.hotvideos.videodownloader.R;
import com.zenlavex.model.VideoItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class VideoListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Kept by reference to the caller's list, not copied; the handler, the bind code and
     * UnhideTask all index into it, and UnhideTask removes from it.
     */
    public ArrayList<VideoItem> videos;
    private boolean allSelected;
    /**
     * Static, so each new adapter replaces the handler of the one before and senders reach only
     * the latest adapter. It is created in the constructor, so it is tied to the Looper of the
     * thread that builds the adapter.
     */
    public static Handler handler;
    /**
     * Shown by UnhideTask when the list ends up empty and hidden otherwise.
     */
    LinearLayout emptyView;

    @Override
    public int getItemViewType(int position) {
        // Any item type other than 1, not only 2, maps to view type 2, so onCreateViewHolder never
        // reaches its default throw through this method.
        if(videos.get(position).getType() == 1){
            return 1;
        }
        return 2;
    }
    public VideoListAdapter2(final Activity activity, final ArrayList<VideoItem> videoList, LinearLayout emptyView) {
        this.activity = activity;
        this.videos = videoList;
        this.emptyView = emptyView;

        // Message 100 selects every video item, any other message clears the selection
        VideoListAdapter2.handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message message) {
                // The shared list is cleared before refilling, so a second message 100 does not
                // add duplicates. Only type-1 items are flagged and added, and each one is redrawn
                // on its own.
                if (message.what == 100) {
                    VideoListAdapter2.this.allSelected = true;
                    MyApplication.selectedVideos.clear();
                    for (int i = 0; i < videoList.size(); i++) {
                        if (videoList.get(i).getType() == 1) {
                            videoList.get(i).setSelected(true);
                            MyApplication.selectedVideos.add(videoList.get(i));
                            notifyItemChanged(i);
                        }
                    }
                } else {
                    // Flags are reset item by item, then a new list object replaces the shared one
                    // instead of clearing it, and HiddenVideoActivity's selectionHandler is sent
                    // an empty message.
                    for (int i = 0; i < videoList.size(); i++) {
                        if (videoList.get(i).isSelected()) {
                            videoList.get(i).setSelected(false);
                            notifyItemChanged(i);
                        }
                    }
                    VideoListAdapter2.this.allSelected = false;
                    MyApplication.selectedVideos = new ArrayList<>();
                    HiddenVideoActivity.selectionHandler.sendMessage(new Message());
                }
                // Returning false lets the Handler go on to its own handleMessage, which does
                // nothing for a plain Handler.
                return false;
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 1:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_videolist, parent,false);
                viewHolder = new VideoViewHolder(v1);
                break;
            case 2:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ads, parent,false);
                viewHolder = new AdsViewHolder(v2);
                break;
            default:
                throw new RuntimeException("The type has to be ONE or TWO");

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Only video rows are bound here; ad rows keep the layout as inflated.
        switch (holder.getItemViewType()) {
            case 1:
                // The binding work is posted to the current thread's Looper and runs after
                // onBindViewHolder returns. The listeners inside use the position captured at this
                // bind, not the holder's current adapter position.
                new Handler().post(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                        final ImageView videoImage = (ImageView) videoViewHolder.itemView.findViewById(R.id.videoThumb);
                        final ImageView videoMore = (ImageView) videoViewHolder.itemView.findViewById(R.id.videolistmoreOption);
                        final TextView videoName = (TextView) videoViewHolder.itemView.findViewById(R.id.videoName);
                        final TextView videoSize = (TextView) videoViewHolder.itemView.findViewById(R.id.videoSize);
                        final TextView videoDuration = (TextView) videoViewHolder.itemView.findViewById(R.id.videoDuration);
                        RelativeLayout videoLayout = (RelativeLayout) videoViewHolder.itemView.findViewById(R.id.videoLayout);
                        RelativeLayout selectLayout = (RelativeLayout) videoViewHolder.itemView.findViewById(R.id.selectLayout);

                        Typeface title = Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat-SemiBold.otf");
                        videoName.setTypeface(title);
                        Typeface desc = Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat-Light.otf");
                        videoSize.setTypeface(desc);
                        videoDuration.setTypeface(desc);
                        // Glide draws a frame of the local video as the thumbnail and caches both
                        // source and transformed data on disk.
                        Glide.with(activity).load(videos.get(position).getPath()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(videoImage);
                        videoName.setText(videos.get(position).getName());
                        // Unlike the duration below, a size that is not a decimal whole number is
                        // not caught, so parseLong's NumberFormatException leaves this Runnable.
                        videoSize.setText(formatFileSize(Long.parseLong(videos.get(position).getSize())));
                        try {
                            // A missing or unparsable duration leaves the field empty, not the
                            // text the recycled view held before.
                            videoDuration.setText(formatDuration(Long.parseLong(videos.get(position).getDuration())));
                        } catch (Exception e) {
                            videoDuration.setText("");
                        }
                        // The overlay is set on every bind, in both directions, so a recycled view
                        // never keeps another item's selection mark.
                        if(videos.get(position).isSelected()){
                            selectLayout.setVisibility(View.VISIBLE);
                        } else {
                            selectLayout.setVisibility(View.GONE);
                        }
                        videoLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The player gets the whole list through a static setter and the
                                // tapped index as the "position" extra.
                                VideoPlayerActivity.setVideoList(videos);
                                Intent intent = new Intent(activity, VideoPlayerActivity.class);
                                intent.setAction("New");
                                intent.putExtra("position", position);
                                activity.startActivity(intent);
                            }
                        });
                        videoMore.setOnClickListener(new View.OnClickListener() {
                            @SuppressLint({"WrongConstant", "SetTextI18n"})
                            public void onClick(View view) {
                                showPopupMenu(videos.get(position).getPath(), position, videoMore);
                            }
                        });
                    }
                });
                break;
        }

    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @SuppressLint("DefaultLocale")
    private String formatDuration(long durationMs) {
        // Splits milliseconds into hours, the minutes left after whole hours and the seconds left
        // after whole minutes. For example, 3,725,000 ms gives 1 h, 62 − 60 = 2 min and 3725 −
        // 3720 = 5 s, so "01:02:05". Hours are not capped, so 100 hours prints "100:00:00".
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(durationMs),
                TimeUnit.MILLISECONDS.toMinutes(durationMs) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durationMs)),
                TimeUnit.MILLISECONDS.toSeconds(durationMs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMs)));

    }
    /**
     * Divides by 1024 per step and picks the largest unit whose value is strictly above 1, printed
     * with two decimals in the default locale's number format. For example, 1,572,864 bytes gives
     * kilo 1536, mega 1.5 and giga below 1, so "1.50 mb". Exactly 1024 bytes gives kilo = 1, which
     * is not above 1, so it falls to "1024.00 b".
     */
    private String formatFileSize(long size) {
        double size_ = (double) size;
        double kilo = size_ / 1024;
        double mega = kilo / 1024;
        double giga = mega / 1024;
        double tera = giga / 1024;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        if (tera > 1) {
            return decimalFormat.format(tera).concat(" tb");
        } else if (giga > 1) {
            return decimalFormat.format(giga).concat(" gb");
        } else if (mega > 1) {
            return decimalFormat.format(mega).concat(" mb");
        } else if (kilo > 1) {
            return decimalFormat.format(kilo).concat(" kb");
        } else {
            return decimalFormat.format(size).concat(" b");
        }
    }

    @SuppressLint("ServiceCast")
    private void showPopupMenu(final String path, final int position, ImageView videoMore) {
        PopupMenu popupMenu = new PopupMenu(activity, videoMore);
        popupMenu.getMenuInflater().inflate(R.menu.menu_hideitem, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int i = item.getItemId();
                // The nested checks resolve in this order: delete, the hide entry (which here
                // unhides), share, then details. Any other id does nothing but still consumes the
                // click by returning true.
                if (i != R.id.deleteVideo) {
                    if (i != R.id.hideVideo) {
                        if (i != R.id.shareVideo) {
                            if (i == R.id.videoDetail) {
                                try {
                                    // Every lookup, parse and metadata read for the dialog sits in
                                    // this try, so a failure such as a non-numeric size or
                                    // duration only prints a stack trace and the dialog is not
                                    // shown.
                                    final Dialog dialog = new Dialog(activity);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.details_dialog);
                                    TextView folderdetail_name = (TextView) dialog.findViewById(R.id.nameDetail);
                                    TextView folderdetail_total_duration = (TextView) dialog.findViewById(R.id.durationDetail);
                                    TextView folderdetail_path = (TextView) dialog.findViewById(R.id.pathDetail);
                                    TextView folderdetail_size = (TextView) dialog.findViewById(R.id.sizeDetail);
                                    TextView folderdetail_dim = (TextView) dialog.findViewById(R.id.resolutionDetail);
                                    TextView folderdetail_mdate = (TextView) dialog.findViewById(R.id.dateDetail);
                                    final TextView ppp = (TextView) dialog.findViewById(R.id.ppp);
                                    final TextView folderdetail_name_sub_head = (TextView) dialog.findViewById(R.id.nameDetail1);
                                    final TextView folderdetail_path_sub_head = (TextView) dialog.findViewById(R.id.pathDetail1);
                                    final TextView folderdetail_total_duration_sub_head = (TextView) dialog.findViewById(R.id.durationDetail1);
                                    final TextView folderdetail_size_sub_head = (TextView) dialog.findViewById(R.id.sizeDetail1);
                                    final TextView folderdetail_dim_sub_head = (TextView) dialog.findViewById(R.id.resolutionDetail1);
                                    final TextView folderdetail_mdate_sub_head = (TextView) dialog.findViewById(R.id.dateDetail1);
                                    TextView cancel = (TextView) dialog.findViewById(R.id.dismice);
                                    cancel.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                    Typeface title = Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat-SemiBold.otf");
                                    folderdetail_name.setTypeface(title);
                                    folderdetail_path.setTypeface(title);
                                    folderdetail_size.setTypeface(title);
                                    folderdetail_dim.setTypeface(title);
                                    folderdetail_mdate.setTypeface(title);
                                    folderdetail_total_duration.setTypeface(title);
                                    ppp.setTypeface(title);
                                    Typeface desc = Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat-Light.otf");
                                    folderdetail_name_sub_head.setTypeface(desc);
                                    folderdetail_path_sub_head.setTypeface(desc);
                                    folderdetail_size_sub_head.setTypeface(desc);
                                    folderdetail_dim_sub_head.setTypeface(desc);
                                    folderdetail_mdate_sub_head.setTypeface(desc);
                                    folderdetail_total_duration_sub_head.setTypeface(desc);
                                    folderdetail_name.setText(videos.get(position).getName());
                                    folderdetail_path.setText(videos.get(position).getPath());
                                    folderdetail_size.setText(formatFileSize(Long.parseLong(videos.get(position).getSize())));
                                    folderdetail_total_duration.setText(formatDuration(Long.parseLong(videos.get(position).getDuration())));
                                    File file = new File(videos.get(position).getPath());
                                    // The date comes from the file's last-modified time in the
                                    // default locale. A file that no longer exists reports 0,
                                    // which formats as the epoch.
                                    folderdetail_mdate.setText((new SimpleDateFormat("MMM dd,yyyy")).format(new Date(file.lastModified())));
                                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                    int width, height;
                                    try {
                                        mediaMetadataRetriever.setDataSource(videos.get(position).getPath());
                                        // If the resolution metadata is missing, parseInt fails. The
                                        // catch below then swallows the error, and the dialog is never
                                        // shown; the retriever is released all the same.
                                        width = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                                        height = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                                    } finally {
                                        mediaMetadataRetriever.release();
                                    }
                                    // Shown as width, an asterisk and height, for example
                                    // "1920*1080".
                                    folderdetail_dim.setText(width + "*" + height);
                                    dialog.show();
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                        } else {
                            try {
                                // FileProvider encodes the path into the URI itself, spaces included.
                                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                intent.setType("video/*");
                                activity.startActivity(Intent.createChooser(intent, "Share with"));
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                Toast.makeText(activity, "Can't share this video", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        (new android.app.AlertDialog.Builder(activity)).setTitle("Confirmation").setMessage("Do you want to Unhide this video?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // The shared selection is cut down to this one item and handed to
                                // UnhideTask by reference, not copied, so the task walks whatever
                                // that list holds when doInBackground runs.
                                MyApplication.selectedVideos.clear();
                                MyApplication.selectedVideos.add(videos.get(position));
                                (new UnhideTask(MyApplication.selectedVideos, position, activity)).execute();
                            }
                        }).setNegativeButton("Cancel", null).create().show();
                    }
                } else {
                    (new android.app.AlertDialog.Builder(activity)).setTitle("Confirmation").setMessage("Do you want to Delete this video?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Deletion goes to FileDeleteTask with a one-file list and
                            // HiddenVideoActivity's callback; this adapter does not remove the row
                            // itself.
                            ArrayList<File> files=new ArrayList<>();
                            files.add(new File(path));
                            (new FileDeleteTask(activity,files, HiddenVideoActivity.deleteCallback)).execute();
                        }
                    }).setNegativeButton("Cancel", null).create().show();
                }
                return true;
            }
        });
        popupMenu.show();
    }
    /**
     * Restores each video in hiddenVideos on a background thread behind a non-cancelable spinner,
     * then, back on the main thread, removes the row at position and updates the empty view.
     * failed is set when any file throws IOException and stays set for the rest of the run, while
     * the loop moves on to the next file.
     */
    public class UnhideTask extends AsyncTask<Void, Integer, Void> {

        Activity context;
        ProgressDialog progressDialog;
        ArrayList<VideoItem> hiddenVideos = new ArrayList<>();
        int position;
        boolean failed;


        public UnhideTask(ArrayList<VideoItem> hiddenVideos, int position, Activity context) {
            // This replaces the empty list from the field initializer, so the task works on the
            // caller's list itself.
            this.hiddenVideos = hiddenVideos;
            this.context = context;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Unhidding...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (progressDialog != null) {
                // values[0] is the zero-based index of the video just restored, so after the first
                // file the message reads "Unhiding Videos 0".
                progressDialog.setProgress(values[0]);
                progressDialog.setMessage("Unhiding Videos " + values[0]);
            }

        }

        // Copies each hidden video back to its original folder (or DCIM) and deletes the hidden copy
        @Override
        protected Void doInBackground(Void... voids) {
            FileChannel src = null;
            FileChannel dst = null;

            for (int i = 0; i < hiddenVideos.size(); i++) {

                File fileToSpecificFolder;
                // The destination is the folder recorded in MainActivity.hiddenPaths under the
                // file's name, used only when the map exists and holds that name. Otherwise DCIM
                // under the external storage root is used.
                if (MainActivity.hiddenPaths != null && MainActivity.hiddenPaths.containsKey(hiddenVideos.get(i).getName())) {
                    fileToSpecificFolder = new File(MainActivity.hiddenPaths.get(hiddenVideos.get(i).getName()));


                } else {
                    File unHide = Environment.getExternalStorageDirectory();
                    fileToSpecificFolder = new File(unHide + "/DCIM/");


                }
                // If mkdirs fails, opening the output stream below throws FileNotFoundException,
                // an IOException, so the file is marked failed rather than skipped silently.
                if (!fileToSpecificFolder.exists()) {
                    fileToSpecificFolder.mkdirs();
                }
                // A file already at the destination with the same name is kept: the restored copy
                // is numbered, as a hidden copy is.
                MainActivity.unhiddenFile = new File(fileToSpecificFolder, hiddenVideos.get(i).getName());
                // For example, if clip.mp4 is taken, 1_clip.mp4 is tried, then 2_clip.mp4, until a
                // free name turns up.
                for (int n = 1; MainActivity.unhiddenFile.exists(); n++) {
                    MainActivity.unhiddenFile = new File(fileToSpecificFolder, n + "_" + hiddenVideos.get(i).getName());
                }
                Log.e("", "doInBackground: "+hiddenVideos.get(i).getName());
                try {
                    // Channels are opened for each file and closed in the finally below, whichever
                    // way this iteration ends.
                    src = new FileInputStream(hiddenVideos.get(i).getPath()).getChannel();
                    dst = new FileOutputStream(MainActivity.unhiddenFile).getChannel();
                    // A short copy (a full disk) counts as a failure, so the hidden file is kept.
                    if (dst.transferFrom(src, 0, src.size()) < src.size()) {
                        throw new IOException("Incomplete copy of " + hiddenVideos.get(i).getPath());
                    }
                    File hiddenCopy = new File(hiddenVideos.get(i).getPath());
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    long time = 0;
                    // A file the retriever cannot read, or without a duration, is unhidden all the same.
                    try {
                        retriever.setDataSource(context, Uri.fromFile(hiddenCopy));
                        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        time = Long.parseLong(duration);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } finally {
                        retriever.release();
                    }
                    // The hidden file is deleted only once the full copy is in place, and its
                    // media store row is then removed by its absolute path.
                    hiddenCopy.delete();
                    String absolutePath = hiddenCopy.getAbsolutePath();
                    // The _data column holds the file's path.
                    context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{absolutePath});

                    ContentValues content = new ContentValues();
                    long current = (long) MainActivity.unhiddenFile.lastModified();
                    content.put("_data", MainActivity.unhiddenFile.getPath());
                    content.put("datetaken", Long.valueOf(current));
                    content.put("duration", Long.valueOf(time));
                    Uri authority;
                    // From API 24 the change notice uses a content URI from the app's FileProvider
                    // authority; earlier versions use a plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        authority = FileProvider.getUriForFile(context, "com.zenlavex.hdvideo.hotvideos.videodownloader.provider", MainActivity.unhiddenFile);
                    } else {
                        authority = Uri.fromFile(MainActivity.unhiddenFile);
                    }
                    context.getContentResolver().notifyChange(authority, null);

                    // The entry is removed only after success, so a file that fails keeps its
                    // recorded folder for a later try.
                    if (MainActivity.hiddenPaths != null)

                        MainActivity.hiddenPaths.remove(hiddenVideos.get(i).getName());

                    // Progress is published only for files that were fully restored.
                    publishProgress(i);
                } catch (IOException ex) {
                    failed = true;
                    ex.printStackTrace();
                } finally {
                    if (src != null) {
                        try {
                            src.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (dst != null) {
                        try {
                            dst.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onUnhideComplete(aVoid);
        }

        protected void onUnhideComplete(Void result) {
            super.onPostExecute(result);
            // On API 19 and later the single-file scan action is sent for the restored file (the
            // last one, when the task handled several).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File f = MainActivity.unhiddenFile;
                Uri contentUri = Uri.fromFile(f);
                mediaScanIntent.setData(contentUri);
                context.sendBroadcast(mediaScanIntent);
            } else {
                // Before API 19, a media-mounted broadcast for the whole external storage root is
                // sent instead.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }

            // One toast covers the whole run; a single failed file turns it into the failure
            // message even when others succeeded.
            Toast.makeText(context, failed ? "Can't unhide this video" : "UnHide videos successfully.", Toast.LENGTH_SHORT).show();
            MyApplication.selectedVideos.clear();
            MyApplication.refreshNeeded = true;
            // Only the item at position is removed, however many videos the task handled, and
            // only when none failed. This matches the single-item call from the menu.
            if (!failed) {
                videos.remove(position);
                notifyItemRemoved(position);
                // Rebinding from position to the end refreshes the rows that moved up, so their
                // posted binds capture the new indices.
                notifyItemRangeChanged(position,videos.size());
            }
            MyApplication.refreshNeeded = true;
            if(videos.size() > 0){
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            // Dismiss throws when the screen was closed or rotated meanwhile; that is only printed.
            try {
                // The spinner is dismissed last, after the list and empty view are updated.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A plain holder: each bind looks its views up by id on itemView instead of caching them here.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder{

        VideoViewHolder(View view) {
            super(view);
        }
    }
    /**
     * Never bound, so the ad layout shows exactly as inflated.
     */
    private class AdsViewHolder extends RecyclerView.ViewHolder{

        AdsViewHolder(View view) {
            super(view);
        }
    }
}
