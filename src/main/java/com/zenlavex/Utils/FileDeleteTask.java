/*
 * Shows a non-cancelable progress dialog on the main thread and removes each file and its
 * MediaStore row on a background thread. Back on the main thread, it closes the dialog, empties
 * MyApplication.selectedVideos and then notifies the handler, in that order, so the handler's
 * owner sees an empty selection when it reacts.
 */
package com.zenlavex.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.zenlavex.MyApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * Deletes the given files and their media-store rows in the background, empties the selection,
 * then sends the handler an empty message.
 */
@SuppressLint("StaticFieldLeak")
public class FileDeleteTask extends AsyncTask<Void, Void, Void> {

    private Activity activity;
    private ArrayList<File> files;
    private Handler handler;
    private ProgressDialog progressDialog;

    public FileDeleteTask(Activity activity, ArrayList<File> files, Handler handler) {
        this.activity = activity;
        this.files = files;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Deleting...");
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            // The result of delete is not checked; the MediaStore row is removed either way by
            // matching its DATA column to the absolute path, and a failure there is printed while
            // the loop goes on.
            file.delete();
            try {
                activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        progressDialog.dismiss();
        MyApplication.selectedVideos.clear();
        handler.sendMessage(new Message());
    }
}
