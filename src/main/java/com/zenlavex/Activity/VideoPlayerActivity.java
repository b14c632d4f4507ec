/*
 * Plays a list of local or streamed videos full screen with ExoPlayer, concatenated into one
 * source and started at the index given by the launching intent. The list comes from the static
 * videoList, which setVideoList must fill before the activity starts with action "New". The player
 * is built in onStart or onResume and torn down in onPause; the window index and position recorded
 * there are used to seek back when it is rebuilt. Touch gestures on the player view seek
 * (horizontal drag), change volume (vertical drag on the right half) or change brightness
 * (vertical drag on the left half). Each gesture shows an overlay, and hideHandler applies the
 * pending seek and hides the overlays after the finger lifts. Audio, video and text buttons appear
 * for each track type the current media has, and each opens a track selection dialog.
 */
package com.zenlavex.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.zenlavex.Utils.PrefKeys;
import com.zenlavex.Utils.PrefsHelper;
import com.zenlavex.hdvideo.hotvideos.videodownloader.R;
import com.zenlavex.model.VideoItem;
import com.zenlavex.player.TrackSelectionHelper;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.UUID;

public class VideoPlayerActivity extends AppCompatActivity implements View.OnClickListener, Player.EventListener, com.google.android.exoplayer2.ui.PlayerControlView.VisibilityListener {
    /**
     * Tracks which orientation the rotation lock button last requested; each click flips it and
     * requests the other orientation.
     */
    boolean landscape = true;
    /**
     * Shared by all instances; only buildDataSourceFactory(true) passes it to the application's
     * factory, while the HTTP factories get null.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * Installed as the process-wide default CookieHandler in onCreate, so HTTP loads made through
     * java.net keep cookies between requests.
     */
    private static final CookieManager cookieManager = new CookieManager();

    static {
        // ACCEPT_ORIGINAL_SERVER accepts a cookie only when its domain matches the server that
        // sent it.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Playback position in milliseconds recorded by onPause and written to the saved-state bundle;
     * it is used with currentIndex to seek when the player is rebuilt.
     */
    long savedPosition;
    /**
     * Window index to resume in; -1 means no recorded place, so initializePlayer starts at the
     * intent's "position" extra instead.
     */
    int currentIndex = -1;
    int position;
    /**
     * Static, so it is shared by every instance and must be set through setVideoList before a
     * "New" intent reaches initializePlayer, which reads items by index.
     */
    static ArrayList<VideoItem> videoList;
    Uri uri;
    private Handler mainHandler;
    private DataSource.Factory dataSourceFactory;
    private DefaultTrackSelector trackSelector;
    private DrmSessionManager drmSessionManager;
    private SimpleExoPlayer player;
    private TrackSelectionHelper trackSelectionHelper;
    private EventLogger eventLogger;
    private PlayerView playerView;
    private LinearLayout controlsRoot;
    private ImageButton audioButton;
    private ImageButton textButton;
    private ImageButton videoButton;
    private ImageButton rotationLockButton;
    private ImageButton ratioButton;
    TextView videoNameView;
    ImageView backButton;
    /**
     * Index into the PlayerView resize modes; the ratio button cycles it through 0 to 3 (fit,
     * fixed width, fixed height, fill).
     */
    private int resizeMode = 0;

    /**
     * Set by onPlayerError so that the next initializePlayer with an existing player prepares the
     * source again; cleared once that is done.
     */
    private boolean needSourceReload;
    private boolean playWhenReady;
    private int resumeWindow;
    private long resumePosition;
    /**
     * Replaces the list for every instance, including one already playing; that one only sees the
     * new list on its next prepare.
     */
    public static void setVideoList(ArrayList<VideoItem> videoList) {
        VideoPlayerActivity.videoList = videoList;
    }
    /**
     * Fluent helper used by the gesture code to find, fill, show and hide the overlay views by id.
     */
    private OverlayViews controls;
    private int screenWidth;
    private AudioManager audioManager;
    private int maxVolume;
    /**
     * Window brightness at the start of the current vertical drag; -1 means not yet captured, and
     * scheduleOverlayHide resets it after each gesture.
     */
    private float startBrightness = -1;
    /**
     * Music stream volume at the start of the current vertical drag; -1 means not yet captured.
     */
    private int startVolume = -1;
    /**
     * Target of a horizontal drag in milliseconds, held until the finger lifts; -1 means no seek
     * is pending.
     */
    private long pendingSeekPosition = -1;

    /**
     * Bound to the main looper, so both messages run on the UI thread: what 3 applies the pending
     * seek and what 4 hides the gesture overlays.
     */
    private Handler hideHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3: {
                    // apply the seek collected during the gesture
                    if (pendingSeekPosition >= 0) {
                        // The pending value is reset only after the seek is issued, so a second
                        // message 3 with nothing pending does nothing.
                        playerView.getPlayer().seekTo(pendingSeekPosition);
                        pendingSeekPosition = -1;
                    }
                    break;
                }
                case 4: {
                    // hide the gesture overlays
                    controls.find(R.id.app_video_volume_box).hide();
                    controls.find(R.id.app_video_brightness_box).hide();
                    controls.find(R.id.app_video_fastForward_box).hide();
                    controls.find(R.id.app_video_ratio_box).hide();
                    break;
                }
            }
        }
    };
    /**
     * Last track groups seen by onTracksChanged, compared by reference so the unsupported-track
     * toasts appear once per new set of tracks and not on every selection change.
     */
    private TrackGroupArray lastTrackGroups;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window starts full screen; the rotation lock button later clears or restores this
        // flag together with the orientation.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        playWhenReady = true;
        clearResumeState();
        // Built once per activity with the shared bandwidth meter and used for every media source,
        // including chunk loading for DASH and SmoothStreaming.
        dataSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();
        // Only replaces the default handler when another one is installed, so repeated onCreate
        // calls do not reset it.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        setContentView(R.layout.activity_player);
        View rootView = findViewById(R.id.root);
        audioButton = (ImageButton) findViewById(R.id.btnAudio);
        videoButton = (ImageButton) findViewById(R.id.btnVideo);
        textButton = (ImageButton) findViewById(R.id.btnText);
        rotationLockButton = (ImageButton) findViewById(R.id.btnrotationlock);
        rotationLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Portrait also drops full screen so the status bar shows; landscape restores
                // both.
                if (landscape) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    landscape= false;
                } else {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    landscape = true;
                }
            }
        });

        rootView.setOnClickListener(this);
        controlsRoot = (LinearLayout) findViewById(R.id.controls_root);
        ratioButton =(ImageButton) findViewById(R.id.btnRatio);
        backButton = (ImageView) findViewById(R.id.back_button);
        videoNameView = (TextView) findViewById(R.id.video_name);

        Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/Montserrat-Light.otf");
        videoNameView.setTypeface(typeface);

        //Back Button on Click
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //Aspect Ratio Button on Click
        ratioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wraps from 3 back to 0, so resize mode 4 (zoom) is never reached.
                resizeMode++;
                if (resizeMode > 3) {
                    resizeMode = 0;
                }
                playerView.setResizeMode(resizeMode);
            }
        });

        playerView = (PlayerView) findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);
        playerView.requestFocus();

        controls = new OverlayViews(this);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // The detector sees every touch first; only events it does not consume fall through to the
        // up check below.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureListener());
        playerView.setClickable(true);
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Taps and double taps return true from GestureListener, so their events are
                // consumed here and never reach scheduleOverlayHide.
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                int action = event.getAction();
                int actionCode = action & MotionEvent.ACTION_MASK;
                // Masking drops the pointer index bits, so the end of a drag is recognised however
                // the action was encoded.
                if (actionCode == MotionEvent.ACTION_UP) {
                    scheduleOverlayHide();
                }
                return false;
            }
        });

    }

    @Override
    public void onNewIntent(Intent intent) {
        // The old player is released, the place kept by onPause dropped and the intent replaced so
        // that the next initializePlayer starts at the new extras' position.
        releasePlayer();
        playWhenReady = true;
        clearResumeState();
        currentIndex = -1;
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // On SDK above 17 the player is built here, so the following onResume finds it non-null
        // and does not build a second one.
        if (Util.SDK_INT > 17) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause releases the player and sets it to null, and a pause/resume cycle does not pass
        // through onStart, so the null check is what rebuilds it here. When Util.SDK_INT is 17 or less,
        // the player is only ever built here.
        if (Util.SDK_INT <= 17 || player == null) {
            initializePlayer();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // C.TIME_UNSET is the same "no position" marker that clearResumeState uses.
        savedPosition = C.TIME_UNSET;
        if (savedState != null) {
            // Missing keys fall back to C.TIME_UNSET and index 0; with index 0 a later rebuild
            // seeks to the first window instead of the intent's position.
            savedPosition = savedState.getLong("selectedposition", C.TIME_UNSET);
            currentIndex = savedState.getInt("currentSongIndex", 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the place onPause recorded; if the activity is saved while playing, these are the
        // values from the last pause.
        outState.putLong("selectedposition", savedPosition);
        outState.putInt("currentSongIndex", currentIndex);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // The place is read before the player is released, because it cannot be queried
            // afterwards; onResume then rebuilds and seeks back to it.
            currentIndex = player.getCurrentWindowIndex();
            savedPosition = player.getCurrentPosition();
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked; a denial shows a toast and closes the player.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer();
        } else {
            showToastResource(R.string.storage_permission_denied);
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key, media or not, shows the controller; the activity handles the event first and
        // the player view gets it only when the activity did not.
        playerView.showController();
        return super.dispatchKeyEvent(event) || playerView.dispatchMediaKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        // Each button's tag holds the renderer index set by updateTrackButtons, and the dialog is
        // opened for that renderer with the current mapping.
        if (trackSelector.getCurrentMappedTrackInfo() != null) {
            if (view.getId() == R.id.btnAudio) {
                trackSelectionHelper.showSelectionDialog(this, "Audio", trackSelector.getCurrentMappedTrackInfo(), (Integer) view.getTag());
            } else if (view.getId() == R.id.btnVideo) {
                trackSelectionHelper.showSelectionDialog(this, "Video", trackSelector.getCurrentMappedTrackInfo(), (Integer) view.getTag());
            } else if (view.getId() == R.id.btnText) {
                trackSelectionHelper.showSelectionDialog(this, "Text", trackSelector.getCurrentMappedTrackInfo(), (Integer) view.getTag());
            }
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Keeps the custom controls in step with ExoPlayer's controller, so they show and hide
        // together.
        controlsRoot.setVisibility(visibility);
        ratioButton.setVisibility(visibility);
        rotationLockButton.setVisibility(visibility);
    }

    private void initializePlayer() {
        try {
            Intent intent = getIntent();
            // A new player is needed after onPause or releasePlayer set player to null; with a
            // live player only a source reload after an error reaches the second block.
            boolean needNewPlayer = player == null;
            if (needNewPlayer) {
                AdaptiveTrackSelection.Factory original = new AdaptiveTrackSelection.Factory();
                trackSelector = new DefaultTrackSelector(original);
                trackSelectionHelper = new TrackSelectionHelper(trackSelector, original);
                drmSessionManager = null;
                lastTrackGroups = null;
                eventLogger = new EventLogger(trackSelector);

                // A malformed UUID string makes fromString throw IllegalArgumentException, which
                // the outer catch only logs, leaving no player built.
                UUID drmSchemeUuid = intent.hasExtra("drm_scheme_uuid")
                        ? UUID.fromString(intent.getStringExtra("drm_scheme_uuid")) : null;
                if (drmSchemeUuid != null) {
                    String drmLicenseUrl = intent.getStringExtra("drm_license_url");
                    String[] keyRequestPropertiesArray = intent.getStringArrayExtra("drm_key_request_properties");
                    try {
                        // On failure a toast is shown and no player is built, so the track buttons
                        // and source stay as they were.
                        drmSessionManager = createDrmSessionManager(drmSchemeUuid, drmLicenseUrl,keyRequestPropertiesArray);
                    } catch (com.google.android.exoplayer2.drm.UnsupportedDrmException drmException) {
                        showToastResource(Util.SDK_INT < 18 ? R.string.error_drm_not_supported
                                : drmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);
                        return;
                    }
                }

                // EXTENSION_RENDERER_MODE_PREFER puts extension decoders ahead of the platform
                // ones when both can play a format.
                player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER))
                        .setTrackSelector(trackSelector).build();
                player.addListener(this);
                player.addAnalyticsListener(eventLogger);
                playerView.setPlayer(player);
                player.setPlayWhenReady(playWhenReady);
            }
            // Sources are only prepared for the "New" action; any other action leaves the player
            // without media but still clears the reload flag.
            if (needNewPlayer || needSourceReload) {
                if ("New".equals(intent.getAction())) {
                    // A missing extra gives -1, and get(-1) throws, so the outer catch logs it and
                    // nothing is prepared.
                    position = intent.getIntExtra("position", -1);
                    String fileName = videoList.get(position).getName();
                    videoNameView.setText(fileName);
                    // One source is built per list item in list order, so window index i of the
                    // player maps to videoList index i, which onBackPressed relies on.
                    MediaSource[] mediaSources = new MediaSource[videoList.size()];
                    for (int i = 0; i < videoList.size(); i++) {
                        mediaSources[i] = buildMediaSource(Uri.parse(videoList.get(i).getPath()));
                    }
                    // A single item is played directly; two or more are joined so the player can
                    // move from one video to the next.
                    MediaSource mediaSource = mediaSources.length == 1 ? mediaSources[0]
                            : new com.google.android.exoplayer2.source.ConcatenatingMediaSource(mediaSources);
                    // Neither position nor state is reset on prepare, because the seek that
                    // follows sets the place.
                    player.prepare(mediaSource, false, false);
                    // A recorded place from onPause wins over the intent's position; for example
                    // after pausing in window 2 at 40000 ms, the rebuilt player seeks to window 2
                    // at 40000 ms even if the intent said 0.
                    if (currentIndex >= 0) {
                        player.seekTo(currentIndex, savedPosition);
                    } else {
                        player.seekTo(position, C.TIME_UNSET);
                    }
                }
                needSourceReload = false;
                updateTrackButtons();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private MediaSource buildMediaSource(Uri uri) {
        this.uri = uri;
        // Codes 0 to 2 and 4 (other; 3 is RTSP) are handled. Any other code throws, and
        // initializePlayer catches it.
        int type = Util.inferContentType(uri);
        switch (type) {
            case 0: // DASH
                return new com.google.android.exoplayer2.source.dash.DashMediaSource.Factory(
                        new com.google.android.exoplayer2.source.dash.DefaultDashChunkSource.Factory(dataSourceFactory),
                        buildHttpDataSourceFactory(false)).setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri));
            case 1: // SmoothStreaming
                return new com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(dataSourceFactory), buildHttpDataSourceFactory(false))
                        .setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri));
            case 2: // HLS
                return new HlsMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drmSessionManager)
                        .createMediaSource(MediaItem.fromUri(uri));
            case 4: // other
                return new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                        .setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri));
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    private DrmSessionManager createDrmSessionManager(UUID uuid,
            String licenseUrl, String[] keyRequestPropertiesArray) throws com.google.android.exoplayer2.drm.UnsupportedDrmException {
        if (Util.SDK_INT < 18) {
            return null;
        }
        com.google.android.exoplayer2.drm.HttpMediaDrmCallback drmCallback =
                new com.google.android.exoplayer2.drm.HttpMediaDrmCallback(licenseUrl, buildHttpDataSourceFactory(false));
        if (keyRequestPropertiesArray != null) {
            // Entries are read as key/value pairs and a trailing unpaired entry is skipped; for
            // example a length of 5 handles indexes 0-1 and 2-3 and ignores index 4.
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
            }
        }
        return new com.google.android.exoplayer2.drm.DefaultDrmSessionManager(uuid, com.google.android.exoplayer2.drm.FrameworkMediaDrm.newInstance(uuid), drmCallback,
                null);
    }

    @Override
    public void onBackPressed() {
        // The path of the item now playing, if a player was built, is stored under
        // lastPlayedPathKey before the player is released.
        if (player != null)
            PrefsHelper.putString(this, PrefKeys.lastPlayedPathKey, videoList.get(player.getCurrentWindowIndex()).getPath());
        releasePlayer();
        super.onBackPressed();
    }

    private void releasePlayer() {
        if (player != null) {
            // Kept so a player rebuilt after onNewIntent continues in the same play or pause
            // state.
            playWhenReady = player.getPlayWhenReady();
            saveResumeState();
            player.release();
            player = null;
            trackSelector = null;
            trackSelectionHelper = null;
            eventLogger = null;
        }
    }

    private void saveResumeState() {
        resumeWindow = player.getCurrentWindowIndex();
        // An unseekable window stores C.TIME_UNSET, and a negative position is raised to 0.
        resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition())
                : C.TIME_UNSET;
    }

    private void clearResumeState() {
        resumeWindow = -1;
        resumePosition = C.TIME_UNSET;
    }

    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        // Both builders delegate to the application class, passing the shared meter or null.
        return ((com.zenlavex.MyApplication) getApplication()).buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return ((com.zenlavex.MyApplication) getApplication()).buildHttpDataSourceFactory(useBandwidthMeter ? bandwidthMeter
                : null);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {}

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The end of playback forces the custom controls visible.
        if (playbackState == Player.STATE_ENDED) {
            showControls();
        }
        // Runs on every state change because the mapped track info can appear or change once the
        // player becomes ready.
        updateTrackButtons();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        if (needSourceReload) {
            saveResumeState();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        String errorString = null;
        // Only renderer errors whose cause is a decoder initialisation failure get a specific
        // message; every other error shows no toast but still takes the recovery path below.
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException) {
                com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.codecInfo == null) {
                    if (decoderInitializationException.getCause()
                            instanceof com.google.android.exoplayer2.mediacodec.MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = getString(R.string.error_no_secure_decoder,
                                decoderInitializationException.mimeType);
                    } else {
                        errorString = getString(R.string.error_no_decoder,
                                decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = getString(R.string.error_instantiating_decoder,
                            decoderInitializationException.codecInfo.name);
                }
            }
        }
        if (errorString != null) {
            showToast(errorString);
        }
        // Set for every error, so whichever branch follows, the next initializePlayer with a live
        // player prepares the source again.
        needSourceReload = true;
        // Falling behind a live window drops the saved place and prepares again at once, since the
        // old position no longer exists in the stream.
        if (isBehindLiveWindow(e)) {
            clearResumeState();
            initializePlayer();
        } else {
            saveResumeState();
            updateTrackButtons();
            showControls();
        }
    }

    @Override
    public void onTimelineChanged(com.google.android.exoplayer2.Timeline timeline, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
        updateTrackButtons();
        // Reference comparison: the toasts fire when the player reports a different
        // TrackGroupArray object, not when only the selection changes.
        if (trackGroups != lastTrackGroups) {
            com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                    showToastResource(R.string.error_unsupported_video);
                }
                if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                    showToastResource(R.string.error_unsupported_audio);
                }
            }
            lastTrackGroups = trackGroups;
        }
    }

    @Override
    public void onPlaybackParametersChanged(com.google.android.exoplayer2.PlaybackParameters playbackParameters) {}

    private void updateTrackButtons() {
        // All three are hidden first, so a track type missing from the new media leaves its button
        // hidden.
        videoButton.setVisibility(View.GONE);
        audioButton.setVisibility(View.GONE);
        textButton.setVisibility(View.GONE);
        if (player == null) {
            return;
        }
        com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            return;
        }

        // Renderers with no track groups are skipped; if two renderers have the same type, the
        // later index ends up in the button's tag.
        for (int i = 0; i < trackInfo.getRendererCount(); i++) {
            if (trackInfo.getTrackGroups(i).length == 0) {
                continue;
            }
            switch (player.getRendererType(i)) {
                case C.TRACK_TYPE_VIDEO: {
                    // The index is boxed into the tag, which onClick casts back to Integer to pick
                    // the renderer.
                    videoButton.setTag(i);
                    videoButton.setOnClickListener(this);
                    videoButton.setVisibility(View.VISIBLE);
                    break;
                }
                case C.TRACK_TYPE_AUDIO: {
                    audioButton.setTag(i);
                    audioButton.setVisibility(View.VISIBLE);
                    audioButton.setOnClickListener(this);
                    break;
                }
                case C.TRACK_TYPE_TEXT: {
                    textButton.setTag(i);
                    textButton.setOnClickListener(this);
                    textButton.setVisibility(View.VISIBLE);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        // Only source errors can carry a BehindLiveWindowException.
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        // Walks the whole cause chain, since the exception may be wrapped by other exceptions.
        while (cause != null) {
            if (cause instanceof com.google.android.exoplayer2.source.BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    private void showControls() {
        controlsRoot.setVisibility(View.VISIBLE);
        ratioButton.setVisibility(View.VISIBLE);
        rotationLockButton.setVisibility(View.VISIBLE);
    }

    private void showToastResource(int resourceId) {
        showToast(getString(resourceId));
    }

    @SuppressWarnings("ResourceType")
    private void showToast(String message) {
        Toast.makeText(VideoPlayerActivity.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    private void adjustBrightness(float deltaRatio){
        if(startBrightness <0){
            startBrightness = getWindow().getAttributes().screenBrightness;
            // A value of 0 or below, such as -1 when the window does not override brightness,
            // starts from 0.5; a tiny positive value is raised to 0.01.
            if(startBrightness <= 0.00f){
                startBrightness = 0.50f;
            }else if(startBrightness <0.01f){
                startBrightness = 0.01f;
            }
        }
        Log.d(this.getClass().getSimpleName(),"brightness:"+ startBrightness+",percent:"+ deltaRatio);
        controls.find(R.id.app_video_brightness_box).show();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // deltaRatio is the total drag since the gesture began, so it is added to the start value
        // and not to the current brightness; for example start 0.5 and delta 0.3 give 0.8, shown
        // as "80%", and the result is clamped to 0.01 to 1.0.
        layoutParams.screenBrightness = startBrightness +deltaRatio;
        if(layoutParams.screenBrightness>1.0f){
            layoutParams.screenBrightness =1.0f;
        }else if(layoutParams.screenBrightness < 0.01f){
            layoutParams.screenBrightness =0.01f;
        }
        controls.find(R.id.app_video_brightness).setText( (int)(layoutParams.screenBrightness*100) + "%");
        getWindow().setAttributes(layoutParams);
    }

    private void adjustVolume(float deltaRatio){
        if (startVolume == -1) {
            // Read once per gesture, because later calls add the whole drag so far to this start
            // value.
            startVolume = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            if (startVolume < 0)
                startVolume = 0;
        }
        // For example maxVolume 15, start 5 and delta 0.4 give (int) 6.0 + 5 = 11, then clamped to
        // 0 to maxVolume.
        int index = (int) (maxVolume* deltaRatio) + startVolume;
        if (index > maxVolume)
            index = maxVolume;
        else if (index < 0)
            index = 0;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        // Continuing the example, 11 / 15 * 100 truncates to 73, shown as "73%"; 0 shows "off"
        // with the mute icon.
        int percent = (int) (index * 1.0 / maxVolume * 100);
        String s = percent +"%";
        if (percent == 0) {
            s = "off";
        }
        int volumeIconRes = percent==0? R.drawable.ic_volume_off_white_36dp:R.drawable.ic_volume_up_white_36dp;
        controls.find(R.id.app_video_volume_icon).setIcon(volumeIconRes);
        // Hides the other overlays so only the volume box is visible while dragging.
        controls.find(R.id.app_video_brightness_box).hide();
        controls.find(R.id.app_video_ratio_box).hide();
        controls.find(R.id.app_video_volume_box).show();
        controls.find(R.id.app_video_volume).setText(s).show();
    }

    private void seekBy(float deltaRatio){
        long currentPosition = playerView.getPlayer().getCurrentPosition();
        long duration = playerView.getPlayer().getDuration();
        // The step is scaled by the smaller of 100 s and the time left; for example width 1000 and
        // a 250 px right drag give 0.25, and at 60000 ms of 600000 ms that is 0.25 * 100000 =
        // 25000 ms, so the target is 85000 ms.
        long delta = (long) (deltaRatio * Math.min(100 * 1000, duration - currentPosition));
        pendingSeekPosition = currentPosition + delta;
        // The target is clamped to 0 to duration; at the lower bound delta becomes the full
        // distance back to the start, so the label shows the real jump.
        if (pendingSeekPosition > duration) {
            pendingSeekPosition = duration;
        } else if (pendingSeekPosition <= 0) {
            pendingSeekPosition = 0;
            delta = -currentPosition;
        }
        // delta is cast to int before the division, so the label is whole seconds and a jump under
        // one second shows no overlay.
        int showDelta = (int) delta / 1000;
        if (showDelta != 0) {
            controls.find(R.id.app_video_fastForward_box).show();
            String text = showDelta > 0 ? ("+" + showDelta) : "" + showDelta;
            controls.find(R.id.app_video_fastForward)
                    .setText(text + "s");
            controls.find(R.id.app_video_fastForward_target)
                    .setText(formatTime(pendingSeekPosition) + "/");
            controls.find(R.id.app_video_fastForward_all)
                    .setText(formatTime(duration));
        }
    }

    private String formatTime(long timeMs) {
        // Whole seconds are split into parts; for example 3725000 ms gives "01:02:05" and 85000 ms
        // gives "01:25", with hours shown only when non-zero.
        int position = (int) (timeMs / 1000);
        int seconds = position % 60;
        int minutes = (position / 60) % 60;
        int hours = position / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String
                .format("%02d:%02d", minutes, seconds);
    }

    private void scheduleOverlayHide(){
        // Resetting the start values makes the next drag read the current volume and brightness
        // again.
        startVolume = -1;
        startBrightness = -1;
        // Message 3 is sent at once, replacing any queued one, so the seek lands as soon as the
        // finger lifts.
        if (pendingSeekPosition >= 0) {
            hideHandler.removeMessages(3);
            hideHandler
                    .sendEmptyMessage(3);
        }
        hideHandler.removeMessages(4);
        // Any earlier hide is removed first, so the overlays stay up until 500 ms after the last
        // lift.
        hideHandler.sendEmptyMessageDelayed(4, 500);
    }

    /**
     * Chooses the gesture kind once per drag and converts total finger travel since the down event
     * into a ratio of the player view's size.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private boolean gestureStart;
        private boolean scanning;
        private boolean fromRight;

        @Override
        public boolean onDown(MotionEvent event) {
            gestureStart = true;

            return super.onDown(event);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float deltaX, float deltaY) {
            float mOldX = e1.getX(), mOldY = e1.getY();
            float x = mOldX - e2.getX();
            float y = mOldY - e2.getY();
            if (gestureStart) {
                // Decided from the first scroll step only: a horizontal or equal move means
                // seeking for the rest of the drag.
                scanning = Math.abs(deltaX) >= Math.abs(deltaY);
                // The side is taken from the down point against half the display width, not the
                // view width.
                fromRight = mOldX > screenWidth * 0.5f;
                gestureStart = false;
            }
            if (scanning) {
                // x is start minus current, so a drag to the right gives a positive ratio and
                // seeks forward.
                seekBy(-x / playerView.getWidth());
            } else {
                // y is start minus current, so dragging up gives a positive ratio and raises
                // volume or brightness.
                float percent = y / playerView.getHeight();
                if (fromRight) {
                    adjustVolume(percent);
                } else {
                    adjustBrightness(percent);
                }
            }
            return super.onScroll(e1, e2, deltaX, deltaY);
        }

    }

    /**
     * Holds one current view: find replaces it, and the other calls act on it, doing nothing when
     * the id was not found or the view is the wrong type.
     */
    class OverlayViews {

        private final Activity activity;
        private View currentView;

        public OverlayViews(Activity activity) {
            this.activity = activity;
        }

        /**
         * Looks the id up in the activity's content view and returns this so calls can be chained.
         */
        public OverlayViews find(int viewId) {
            currentView = findViewById(viewId);
            return this;
        }

        /**
         * Only ImageView targets are changed; other view types keep their content.
         */
        public OverlayViews setIcon(int resId) {
            if (currentView instanceof ImageView) {
                ((ImageView) currentView).setImageResource(resId);
            }
            return this;
        }

        public OverlayViews show() {
            if (currentView != null) {
                currentView.setVisibility(View.VISIBLE);
            }
            return this;
        }

        public OverlayViews hide() {
            if (currentView != null) {
                currentView.setVisibility(View.GONE);
            }
            return this;
        }

        public OverlayViews setText(CharSequence text) {
            if (currentView != null && currentView instanceof TextView) {
                ((TextView) currentView).setText(text);
            }
            return this;
        }
    }
}
