package com.zenlavex.player;

import android.app.Activity;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;

/**
 * Shows the track choice for one renderer and applies it to the track selector.
 */
public class TrackSelectionHelper {
    private final DefaultTrackSelector selector;

    /**
     * The adaptive factory is not needed here: the selector already holds it.
     */
    public TrackSelectionHelper(DefaultTrackSelector selector, ExoTrackSelection.Factory adaptiveTrackSelectionFactory) {
        // Only the selector is kept; the factory argument is not stored.
        this.selector = selector;
    }

    /**
     * The dialog reads the renderer's tracks from the selector's current mapped track info.
     */
    public void showSelectionDialog(Activity activity, CharSequence title, MappedTrackInfo trackInfo,
            int rendererIndex) {
        // The builder reads the selector's current mapped track info and throws when there is
        // none, so call this only after tracks have been mapped. The choice is applied to the
        // selector's parameters.
        new TrackSelectionDialogBuilder(activity, title, selector, rendererIndex).build().show();
    }
}
