/*
 * Static fields carry state between screens and tasks without passing it in intents, and two
 * factory methods build the ExoPlayer data sources.
 */
package com.zenlavex;

import android.app.Application;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.zenlavex.model.VideoItem;

import java.util.ArrayList;

/**
 * Holds the state the screens share: the current selection, and whether the lists must reload.
 */
public class MyApplication extends Application {
    /**
     * HiddenVideoActivity turns these items' paths into files to delete, and FileDeleteTask
     * empties the list once deletion ends.
     */
    public static ArrayList<VideoItem> selectedVideos = new ArrayList<>();
    public static boolean selectionMode;
    public static boolean refreshNeeded;

    /**
     * The default factory reads local files and content URIs itself and hands http and https URIs
     * to the HTTP factory built below; the same bandwidth meter is given to both.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(this, getPackageName()), bandwidthMeter);
    }
}
