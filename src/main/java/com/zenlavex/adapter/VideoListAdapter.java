/*
 * Shows a list of videos, with ad rows mixed in, in a RecyclerView and offers per-row actions.
 * `videos` holds the displayed rows, indexed by adapter position, and `allVideos` is the full list
 * handed to the player. A video row shows a Glide thumbnail, the name, the size and the duration.
 * Tapping the row starts VideoPlayerActivity, and the overflow icon opens a menu to delete, hide,
 * share or show details. Delete and hide each run as an AsyncTask: the file and MediaStore work
 * happens in the background, then the row is removed from `videos` and a message goes to
 * HandlerHolder.refreshHandler. Hiding also writes shared static state in MainActivity
 * (hiddenFile, hiddenPaths) and MyApplication (selectedVideos, selectionMode), and saves
 * hiddenPaths as JSON through PrefsHelper.
 */
package com.zenlavex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenlavex.Activity.MainActivity;
import com.zenlavex.Activity.VideoPlayerActivity;
import com.zenlavex.MyApplication;
import com.zenlavex.Utils.PrefsHelper;
import com.zenlavex.videolist.HandlerHolder;
import com.zenlavex.model.VideoItem;
import com.zenlavex.hdvideo.hotvideos.videodownloader.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for assets, Glide, dialogs, intents, broadcasts and the content resolver; every action
     * below depends on it.
     */
    private Activity activity;
    /**
     * The caller's list is stored by reference, so rows removed here by delete or hide are removed
     * from the caller's list as well.
     */
    private ArrayList<VideoItem> videos;
    /**
     * Passed as a whole to the player; a tapped row is found in it with indexOf, which uses
     * VideoItem.equals and gives -1 when the item is absent.
     */
    private ArrayList<VideoItem> allVideos;

    public VideoListAdapter(Activity activity, ArrayList<VideoItem> videos, ArrayList<VideoItem> allVideos) {

        this.activity = activity;
        this.videos = videos;
        this.allVideos = allVideos;
    }

    @Override
    public int getItemViewType(int position) {
        // Only type 1 becomes a video row; every other item type maps to 2, an ad row, so this
        // method returns only 1 or 2.
        if(videos.get(position).getType() == 1)
            return 1;
        else
            return 2;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Video rows inflate item_videolist and ad rows inflate layout_ads; both holders keep only
        // the root view.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_videolist, parent, false);
            return new VideoViewHolder(itemView);
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_ads, parent, false);
            return new AdViewHolder(itemView);
        } else {
            throw new RuntimeException("The type has to be ONE or TWO");
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Ad holders get no binding, so layout_ads shows exactly as inflated.
        if (holder.getItemViewType() == 1) {
            // The binding work is posted to the current thread's looper and runs after
            // onBindViewHolder returns. The `position` captured here may be out of date by then,
            // for example after a delete shrinks the list; the range check below handles that
            // case.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    // Views are looked up on every bind because the holder does not cache them.
                    VideoViewHolder videoViewHolder = (VideoViewHolder) holder;

                    final ImageView videoThumb = (ImageView) videoViewHolder.itemView.findViewById(R.id.videoThumb);
                    final ImageView videoMoreOp = (ImageView) videoViewHolder.itemView.findViewById(R.id.videolistmoreOption);
                    final TextView videoName = (TextView) videoViewHolder.itemView.findViewById(R.id.videoName);
                    final TextView videoSize = (TextView) videoViewHolder.itemView.findViewById(R.id.videoSize);
                    final TextView videoDuration = (TextView) videoViewHolder.itemView.findViewById(R.id.videoDuration);
                    final RelativeLayout videoLayout = (RelativeLayout) videoViewHolder.itemView.findViewById(R.id.videoLayout);
                    final RelativeLayout selectLayout = (RelativeLayout) videoViewHolder.itemView.findViewById(R.id.selectLayout);
                    // A new Typeface is loaded from assets on each bind.
                    Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat-SemiBold.otf");
                    videoName.setTypeface(typeface);

                    typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat-Light.otf");
                    videoSize.setTypeface(typeface);
                    videoDuration.setTypeface(typeface);

                    // Skips the binding when the posted run finds `position` outside the list.
                    // Example: with 5 rows, binding position 4 and then deleting a row leaves size
                    // 4, so this run does nothing.
                    if (videos != null && position < videos.size()) {

                        // Avoids starting a Glide load or setting listeners for an activity that
                        // is finishing.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        // Glide reads a frame from the file at the video path for the thumbnail;
                        // DiskCacheStrategy.ALL caches both the source data and the resized
                        // result.
                        Glide.with(activity)
                                .load(videos.get(position).getPath())
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                                .into(videoThumb);
                        videoName.setText(videos.get(position).getName());
                        // The size string is parsed as a byte count and shown in the largest unit
                        // that fits.
                        videoSize.setText(formatSize(Long.parseLong(videos.get(position).getSize())));
                        // A duration that does not parse leaves the field empty, not showing what the
                        // recycled view held before; the size parse above has no such guard.
                        try {
                            // The duration string is taken as milliseconds and shown as HH:MM:SS.
                            videoDuration.setText(formatDuration(Long.parseLong(videos.get(position).getDuration())));
                        } catch (Exception e) {
                            videoDuration.setText("");
                            e.printStackTrace();
                        }
                        videoLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The static list must be set before startActivity, because the
                                // intent carries only an index into it, not the list.
                                VideoPlayerActivity.setVideoList(allVideos);


                                Intent intent = new Intent(activity, VideoPlayerActivity.class);
                                // The player receives action "New" and an index into allVideos,
                                // not into the displayed list `videos`.
                                intent.setAction("New");
                                intent.putExtra("position", allVideos.indexOf(videos.get(position)));
                                activity.startActivity(intent);
                            }
                        });
                        videoMoreOp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The popup gets the path and position captured at bind time, not
                                // values read when it is tapped.
                                showPopupMenu(videos.get(position).getPath(), position, videoMoreOp);
                            }
                        });

                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * A plain holder; its child views are looked up in each bind instead of being stored.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder {
        VideoViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the ad layout's root view; nothing is bound to it.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(final View itemView) {
            super(itemView);
        }


    }

    /**
     * Splits milliseconds into hours, minutes and seconds. Hours are not wrapped at 24. Example:
     * 3,725,000 ms gives toHours 1, toMinutes 62 minus 60 = 2, toSeconds 3725 minus 3720 = 5, so
     * "01:02:05".
     */
    @SuppressLint("DefaultLocale")
    private String formatDuration(long duration) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
    }

    /**
     * Uses the largest unit whose value is strictly above 1, with two decimals. Example: 1,572,864
     * bytes gives kb 1536 and mb 1.5, so "1.50 mb". Exactly 1024 bytes gives kb = 1.0, which is
     * not above 1, so the result is "1024.00 b".
     */
    private String formatSize(long size) {
        double kb = size / 1024.0;
        double mb = kb / 1024.0;
        double gb = mb / 1024.0;
        double tb = gb / 1024.0;

        // DecimalFormat uses the default locale, so the decimal separator may be a comma.
        DecimalFormat df = new DecimalFormat("0.00");
        String formattedSize = "";
        if (tb > 1)
            formattedSize = df.format(tb).concat(" tb");
        else if (gb > 1)
            formattedSize = df.format(gb).concat(" gb");
        else if (mb > 1)
            formattedSize = df.format(mb).concat(" mb");
        else if (kb > 1)
            formattedSize = df.format(kb).concat(" kb");
        else
            formattedSize = df.format(size).concat(" b");


        return formattedSize;
    }

    /**
     * Builds the overflow menu anchored to the row's icon. `path` and `position` are the values
     * from the bind that set the listener.
     */
    private void showPopupMenu(final String path, final int position, ImageView videoMoreOp) {
        PopupMenu popupMenu = new PopupMenu(activity, videoMoreOp);
        popupMenu.getMenuInflater().inflate(R.menu.menu_listitem, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.deleteVideo:
                        // Deletion starts only when OK is pressed; Cancel just closes the dialog.
                        AlertDialog dialog = new AlertDialog.Builder(activity)
                                .setTitle("Confirmation")
                                .setMessage("Do you want to Delete this video?")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new DeleteVideoTask(path, position).execute();
                                    }
                                }).setNegativeButton("Cancel", null).create();
                        dialog.show();
                        break;
                    case R.id.hideVideo:
                        dialog = new AlertDialog.Builder(activity)
                                .setTitle("Confirmation")
                                .setMessage("Do you want to Hide this video?")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The shared selection is reduced to this one item, and
                                        // that same list object is passed to the task, which reads
                                        // it in the background and clears it when done.
                                        MyApplication.selectedVideos.clear();
                                        MyApplication.selectedVideos.add(videos.get(position));
                                        new HideVideosTask(MyApplication.selectedVideos, position, activity).execute();

                                    }
                                }).setNegativeButton("Cancel", null).create();
                        dialog.show();
                        break;
                    case R.id.shareVideo:

                        try {
                            // The share URI comes from FileProvider with the authority
                            // "<package>.provider"; getUriForFile throws for a file outside the
                            // provider's configured paths, and that case reaches the catch and its
                            // toast.
                            File file = new File(path);

                            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.setType("video/*");
                            activity.startActivity(Intent.createChooser(intent, "Share with"));

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "Can't share this video", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Any exception while building the details, such as a size or duration that
                    // does not parse, or missing width or height metadata, is caught and printed,
                    // and no dialog appears.
                    case R.id.videoDetail:
                        try {
                            {

                                //Find all TextView
                                TextView nameDetail, pathDetail, durationDetail, sizeDetail, resolutionDetail, dateDetail,
                                        nameDetail1, pathDetail1, durationDetail1, sizeDetail1, resolutionDetail1, dateDetail1, dismice;
                                TextView ppp;

                                // The dialog has no title bar and uses details_dialog. The views
                                // with ids ending in 1 get only the light typeface; no text is set
                                // on them here.
                                final Dialog detailsDialog = new Dialog(activity);
                                detailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                detailsDialog.setContentView(R.layout.details_dialog);
                                nameDetail = (TextView) detailsDialog.findViewById(R.id.nameDetail);
                                ppp = (TextView) detailsDialog.findViewById(R.id.ppp);
                                pathDetail = (TextView) detailsDialog.findViewById(R.id.pathDetail);
                                durationDetail = (TextView) detailsDialog.findViewById(R.id.durationDetail);
                                sizeDetail = (TextView) detailsDialog.findViewById(R.id.sizeDetail);
                                resolutionDetail = (TextView) detailsDialog.findViewById(R.id.resolutionDetail);
                                dateDetail = (TextView) detailsDialog.findViewById(R.id.dateDetail);
                                nameDetail1 = (TextView) detailsDialog.findViewById(R.id.nameDetail1);
                                pathDetail1 = (TextView) detailsDialog.findViewById(R.id.pathDetail1);
                                durationDetail1 = (TextView) detailsDialog.findViewById(R.id.durationDetail1);
                                sizeDetail1 = (TextView) detailsDialog.findViewById(R.id.sizeDetail1);
                                resolutionDetail1 = (TextView) detailsDialog.findViewById(R.id.resolutionDetail1);
                                dateDetail1 = (TextView) detailsDialog.findViewById(R.id.dateDetail1);
                                dismice = (TextView) detailsDialog.findViewById(R.id.dismice);
                                // The view with id `dismice` acts as the close button.
                                dismice.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        detailsDialog.dismiss();
                                    }
                                });
                                //Font Set
                                Typeface boldTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat-SemiBold.otf");
                                nameDetail.setTypeface(boldTypeface);
                                pathDetail.setTypeface(boldTypeface);
                                sizeDetail.setTypeface(boldTypeface);
                                resolutionDetail.setTypeface(boldTypeface);
                                dateDetail.setTypeface(boldTypeface);
                                durationDetail.setTypeface(boldTypeface);
                                dismice.setTypeface(boldTypeface);
                                ppp.setTypeface(boldTypeface);

                                Typeface lightTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat-Light.otf");
                                nameDetail1.setTypeface(lightTypeface);
                                pathDetail1.setTypeface(lightTypeface);
                                sizeDetail1.setTypeface(lightTypeface);
                                resolutionDetail1.setTypeface(lightTypeface);
                                dateDetail1.setTypeface(lightTypeface);
                                durationDetail1.setTypeface(lightTypeface);

                                //Dialog Set Text
                                nameDetail.setText(videos.get(position).getName());
                                pathDetail.setText(videos.get(position).getPath());
                                sizeDetail.setText(formatSize(Long.parseLong(videos.get(position).getSize())));
                                durationDetail.setText(formatDuration(Long.parseLong(videos.get(position).getDuration())));
                                // lastModified returns 0 for a file that does not exist, so a
                                // missing file shows the epoch date. The pattern "MMM dd,yyyy" is
                                // formatted in the default locale.
                                File videoFile = new File(videos.get(position).getPath());
                                dateDetail.setText(new SimpleDateFormat("MMM dd,yyyy").format(new Date(videoFile.lastModified())));
                                MediaMetadataRetriever m = new MediaMetadataRetriever();
                                Integer width, height;
                                try {
                                    m.setDataSource(videos.get(position).getPath());
                                    // extractMetadata returns null when a key is missing;
                                    // Integer.valueOf then throws NumberFormatException, which the
                                    // outer catch handles.
                                    width = Integer.valueOf(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                                    height = Integer.valueOf(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                                } finally {
                                    // Released before the dialog is shown so the retriever is not kept
                                    // alive while it is open, and also when reading it failed.
                                    m.release();
                                }
                                // Shown as width, an asterisk, then height, for example
                                // "1920*1080".
                                resolutionDetail.setText(width + "*" + height);
                                // The dialog appears only after every field above has been set
                                // without error.
                                detailsDialog.show();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                }
                // Every menu click is reported as handled, including ids that match no case.
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Deletes one video. onPreExecute shows a modal dialog, doInBackground deletes the file and
     * its MediaStore row, and onPostExecute removes the row from the list on the main thread.
     */
    public class DeleteVideoTask extends AsyncTask<Void, Void, Void> {

        private String path;
        private ProgressDialog progressDialog;
        /**
         * The adapter index to remove from `videos` after a successful delete.
         */
        int position = 0;
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
         * visible to the main thread.
         */
        boolean deleted;


        public DeleteVideoTask(String path, int position) {
            this.path = path;
            this.position = position;

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(activity);
            // Setting cancelable to false stops the user from dismissing the dialog while the
            // delete runs.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Deleting...");
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            File file = new File(path);
            // The MediaStore row is removed whether or not the file delete succeeded; a failed
            // delete keeps the list row.
            deleted = file.delete();
            Uri uri = null;
            // This URI is used only for notifyChange. On Android N and later it is a FileProvider
            // content URI with a fixed authority; earlier versions use a file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, "com.zenlavex.hdvideo.hotvideos.videodownloader.provider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            try {
                // Removes the MediaStore row whose DATA column equals the absolute path. Failures
                // here are ignored, so they do not affect `deleted`.
                activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
                activity.getContentResolver().notifyChange(uri, null);
            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // The dialog is dismissed before the check on `deleted`, so it closes on failure
                // too. Any exception in this block is swallowed.
                progressDialog.dismiss();
                if (!deleted) {
                    Toast.makeText(activity, "Can't delete this video", Toast.LENGTH_SHORT).show();
                    return;
                }
                // After the removal, notifyItemRangeChanged rebinds the rows that follow, so their
                // click listeners capture their new positions. Example: removing index 2 of 5
                // shifts old rows 3 and 4 to indexes 2 and 3.
                videos.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, videos.size());
                // An empty Message (what = 0) tells the refresh handler to reload.
                HandlerHolder.refreshHandler.sendMessage(new Message());
            } catch (Exception e) {

            }

        }
    }

    /**
     * Hides the videos in `list` by copying them into a hidden folder and deleting the originals.
     * The constructor shows the dialog, so the task must be built on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class HideVideosTask extends AsyncTask<Void, Integer, Void> {

        /**
         * The initial empty list is replaced in the constructor by the caller's list object
         * itself, here MyApplication.selectedVideos.
         */
        ArrayList<VideoItem> list = new ArrayList<>();
        /**
         * This field shadows the adapter's activity inside the task.
         */
        Activity activity;
        ProgressDialog progressDialog;
        int position;
        /**
         * Set by an IOException on any item, so one failed copy marks the whole run as failed.
         */
        boolean failed;


        public HideVideosTask(ArrayList<VideoItem> videosToHide, int position, Activity activity) {
            this.list = videosToHide;
            this.activity = activity;
            this.position = position;
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Hidding...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The result of mkdirs is not checked; if the folder cannot be made, opening the
            // output stream throws FileNotFoundException, which sets `failed`.
            File dir = new File(Environment.getExternalStorageDirectory() + "/.vidplayer");
            if (!dir.exists()) {


                dir.mkdirs();
            }
            // Copy each video into the hidden folder, delete the original and remember its source directory
            for (int i = 0; i < list.size(); i++) {
                // The hidden copy takes the source file's name (a folder list shows titles without
                // the extension), numbered when that name is already hidden so no earlier copy is
                // overwritten; the restore map below is keyed by the copy's name.
                String name = new File(list.get(i).getPath()).getName();
                MainActivity.hiddenFile = new File(dir, name);
                // Example: if clip.mp4 is already hidden, the loop tries 1_clip.mp4, then
                // 2_clip.mp4, and stops at the first name that does not exist.
                for (int n = 1; MainActivity.hiddenFile.exists(); n++) {
                    MainActivity.hiddenFile = new File(dir, n + "_" + name);
                }
                FileChannel inChannel = null, outChannel = null;
                try {
                    // Reports a 1-based count of the item being copied.
                    publishProgress(i + 1);
                    String path = list.get(i).getPath();
                    // A missing source file throws FileNotFoundException here, before anything is
                    // deleted.
                    inChannel = new FileInputStream(list.get(i).getPath()).getChannel();
                    outChannel = new FileOutputStream(MainActivity.hiddenFile).getChannel();
                    // The original is deleted only after transferFrom has copied every byte; a short
                    // copy (a full disk) or an IOException skips the delete and the map entry,
                    // leaving the original in place.
                    if (outChannel.transferFrom(inChannel, 0, inChannel.size()) < inChannel.size()) {
                        throw new IOException("Incomplete copy of " + path);
                    }
                    File file = new File(list.get(i).getPath());
                    // The result of delete is not checked; the MediaStore row is removed either
                    // way.
                    file.delete();

                    Uri uri = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(activity, "com.zenlavex.hdvideo.hotvideos.videodownloader.provider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    // These calls are outside the IOException catch, so other exceptions thrown
                    // here are not turned into `failed`.
                    activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
                    activity.getContentResolver().notifyChange(uri, null);

                    // The original's parent folder, kept as the value so the hidden copy can be
                    // matched back to where it came from.
                    String sourceFolder = new File(list.get(i).getPath()).getParent();

                    Log.e("TAG", "doInBackground: " + sourceFolder);

                    // The static map is created on first use; entries from earlier runs stay in
                    // it.
                    if (MainActivity.hiddenPaths != null) {
                        // Keyed by the hidden copy's name, which is unique in the hidden folder.
                        MainActivity.hiddenPaths.put(MainActivity.hiddenFile.getName(), sourceFolder);
                    } else {
                        MainActivity.hiddenPaths = new HashMap<>();
                        MainActivity.hiddenPaths.put(MainActivity.hiddenFile.getName(), sourceFolder);
                    }

                } catch (IOException e) {
                    failed = true;
                    Log.e("TAG", "IOException: " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Each channel is closed separately, so an error closing one still lets the
                    // other close, on every iteration.
                    if (inChannel != null) {
                        try {
                            inChannel.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (outChannel != null) {
                        try {
                            outChannel.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }


                }

            }


            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (progressDialog != null) {
                // Spinner style shows no bar, so the message is what shows the count.
                progressDialog.setProgress(values[0]);
                progressDialog.setMessage("Hiding Videos.. " + values[0]);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The whole static map, including earlier entries, is saved as JSON. An empty or null
            // map is never written, so it cannot overwrite the saved value.
            if (MainActivity.hiddenPaths != null && MainActivity.hiddenPaths.size() > 0) {
                PrefsHelper.setPrefList(activity, MainActivity.gson.toJson(MainActivity.hiddenPaths));
            }

            // Asks the media scanner to rescan the external storage root; releases before KitKat
            // get a media-mounted broadcast instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                i.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                activity.sendBroadcast(i);
            } else {
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse(
                                "file://" + Environment.getExternalStorageDirectory()
                        )));
            }
            // The toast reports the run as a whole, based only on `failed`.
            Toast.makeText(activity, failed ? "Can't hide this video" : "Hide videos successfully.", Toast.LENGTH_SHORT).show();

            // When the shared selection is non-empty it is cleared, and
            // MyApplication.selectionMode is set to true.
            if (MyApplication.selectedVideos.size() != 0) {
                MyApplication.selectedVideos.clear();
                MyApplication.selectionMode = true;


            }
            // Removes the row at the recorded position, which is the item hidden from the popup
            // menu, unless its copy failed.
            if (!failed) {
                videos.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, videos.size());
            }
            // The refresh message is sent whether or not hiding succeeded.
            HandlerHolder.refreshHandler.sendMessage(new Message());

            try {
                // Dismissed last, inside a try so an exception during dismiss is printed and not
                // thrown.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
