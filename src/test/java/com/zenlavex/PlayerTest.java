/*
 * Opens the video player the way a user does, by tapping a row of the main screen's Video tab,
 * then checks the playlist it builds, its touch gestures, its buttons and Back. The three sample
 * files sort by name to Beach, Birthday and Nature, so row n plays files[n]. start keeps the
 * activity controller and its PlayerView, and ready later adds the player. tearDown uses the
 * controller to pause, stop and destroy the activity and also clears the static video list. ready
 * waits on both real time and the main looper, since the player prepares media on its own threads.
 */
package com.zenlavex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zenlavex.Activity.MainActivity;
import com.zenlavex.Activity.VideoPlayerActivity;
import com.zenlavex.Utils.PrefKeys;
import com.zenlavex.Utils.PrefsHelper;
import com.zenlavex.hdvideo.hotvideos.videodownloader.R;
import com.zenlavex.videolist.VideoListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player opened from the Video tab: the list it holds, touch gestures, its buttons and Back. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Kept in Video tab order, rows 0 to 2, so paths can be checked against the playing item.
     */
    private final File[] files = new File[3];
    private ActivityController<VideoPlayerActivity> controller;
    private VideoPlayerActivity activity;
    private PlayerView view;
    private Player player;

    @Before
    public void setUp() throws Exception {
        TestStorage.setUp();
        files[0] = TestStorage.video("Camera", "Beach.mp4");
        files[1] = TestStorage.video("Camera", "Birthday.mp4");
        files[2] = TestStorage.video("Movies", "Nature.mp4");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Taking the activity through pause, stop and destroy lets it release its player
            // before the next test.
            controller.pause().stop().destroy();
        }
        // The player's video list is static, so it is cleared to keep one test's list out of the
        // next.
        VideoPlayerActivity.setVideoList(null);
    }

    private static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Taps the Video tab's row (sorted by name) and returns the intent it starts the player with. */
    private Intent tap(int row) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Lets the Video tab load its rows before one is tapped.
        idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoListFragment) {
                RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
                // The tap goes to the row's videoLayout, and the intent the main screen starts in
                // response is what tap returns.
                list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.videoLayout).performClick();
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.player_view);
    }

    /** Starts the player for the Video tab's row, once it has read the files. */
    private void open(int row) throws InterruptedException {
        start(tap(row));
        ready();
    }

    private void ready() throws InterruptedException {
        player = view.getPlayer();
        // Polls up to 500 times, each round sleeping 5 ms of real time and advancing the looper 10
        // ms. That gives preparation about 2.5 s of wall time and 5 s of looper time to reach
        // STATE_READY before the assertion fails.
        for (int i = 0; i < 500 && player.getPlaybackState() != Player.STATE_READY; i++) {
            Thread.sleep(5);
            idle();
        }
        assertEquals(Player.STATE_READY, player.getPlaybackState());
    }

    /** A one-finger drag on the player view from (x0, y0) to (x1, y1), lifted at the end. */
    private void drag(float x0, float y0, float x1, float y1, boolean lift) {
        long t = SystemClock.uptimeMillis();
        // Three points 50 ms apart (the press, a midpoint move and the end move), so the gesture
        // sees movement in one direction before any lift.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
        // Leaving the finger down lets a test inspect what the gesture shows before it is applied.
        if (lift) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tappingARowOpensThePlayerOnItWithTheWholeList() throws Exception {
        open(1);
        assertEquals("Birthday.mp4", text(R.id.video_name));
        // Tapping row 1 gives the player all three files as windows and starts at window 1.
        assertEquals(3, player.getCurrentTimeline().getWindowCount());
        assertEquals(1, player.getCurrentWindowIndex());
        assertEquals(files[1].getPath(), player.getCurrentMediaItem().playbackProperties.uri.getPath());
    }

    @Test
    public void aNewIntentWhilePausedPlaysItsOwnPosition() throws Exception {
        open(0);
        controller.pause();
        // The copy keeps the first intent's extras and only changes position, so the player must
        // act on the new intent when it resumes.
        controller.newIntent(new Intent(activity.getIntent()).putExtra("position", 2));
        controller.resume();
        ready();
        assertEquals("Nature.mp4", text(R.id.video_name));
        assertEquals(2, player.getCurrentWindowIndex());
    }

    @Test
    public void dragsSeekOnLiftAndSetVolumeOnTheRightAndBrightnessOnTheLeft() throws Exception {
        open(0);
        // Pausing stops the position from moving, so the seek target can be computed from start.
        player.setPlayWhenReady(false);
        idle();
        long start = player.getCurrentPosition();
        // The sample runs 2000 ms, so from start 0 the 7/8 drag targets 1750 ms, shown as +1s,
        // 00:01 of 00:02.
        assertEquals(2000, player.getDuration());
        float w = view.getWidth(), h = view.getHeight();
        // 7/8 of the width to the right: 7/8 of the time left, applied only when the finger lifts.
        drag(w / 16, h / 2, w * 15 / 16, h / 2, false);
        assertTrue(shown(R.id.app_video_fastForward_box));
        assertEquals("+1s", text(R.id.app_video_fastForward));
        assertEquals("00:01/", text(R.id.app_video_fastForward_target));
        assertEquals("00:02", text(R.id.app_video_fastForward_all));
        // Nothing seeks while the finger is still down.
        assertEquals(start, player.getCurrentPosition());
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, w * 15 / 16, h / 2, 0));
        idle();
        assertEquals(start + (long) (0.875f * (2000 - start)), player.getCurrentPosition());
        // The seek box hides again within 500 ms of the lift.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(shown(R.id.app_video_fastForward_box));

        // Right half, up by half the height: half the music range on top of where it was.
        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // The music stream has 15 steps here, which the numbers below depend on.
        assertEquals(15, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        drag(w * 3 / 4, h * 3 / 4, w * 3 / 4, h / 4, true);
        // 3 plus half of 15 is 10.5, stored as 10, and 10 of 15 shows as 66%, so both values are
        // truncated.
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(shown(R.id.app_video_volume_box));
        assertEquals("66%", text(R.id.app_video_volume));

        // Left half, up by a quarter of the height: the window's unset brightness counts as half.
        drag(w / 4, h * 3 / 4, w / 4, h / 2, true);
        // Unset brightness counts as 0.5 and the quarter-height drag adds 0.25, giving 0.75 on the
        // window and 75% on screen.
        assertEquals(0.75f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertTrue(shown(R.id.app_video_brightness_box));
        assertEquals("75%", text(R.id.app_video_brightness));
    }

    @Test
    public void ratioButtonCyclesResizeModesAndRotationButtonSwitchesOrientation() throws Exception {
        open(0);
        View ratio = activity.findViewById(R.id.btnRatio);
        int[] modes = new int[4];
        for (int i = 0; i < 4; i++) {
            ratio.performClick();
            modes[i] = view.getResizeMode();
        }
        // From ExoPlayer's fit mode 0, clicks step through fixed width 1, fixed height 2 and fill
        // 3, then wrap back to 0.
        assertEquals("[1, 2, 3, 0]", java.util.Arrays.toString(modes));

        View rotation = activity.findViewById(R.id.btnrotationlock);
        rotation.performClick();
        // The first click locks portrait and clears full screen; the second goes to landscape and
        // sets FLAG_FULLSCREEN again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rotation.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void backStoresThePlayingItemsPath() throws Exception {
        open(2);
        activity.findViewById(R.id.back_button).performClick();
        // Back saves the path of the item playing, here Nature from row 2, then finishes.
        assertEquals(files[2].getPath(), PrefsHelper.getString(ctx, PrefKeys.lastPlayedPathKey));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithNoPlayerAfterAnUnreadableDrmSchemeStillCloses() {
        // With a drm_scheme_uuid the player cannot read, no player is attached to the view, and
        // Back must still finish without saving a path.
        start(tap(0).putExtra("drm_scheme_uuid", "widevine"));
        assertNull(view.getPlayer());
        activity.findViewById(R.id.back_button).performClick();
        assertNull(PrefsHelper.getString(ctx, PrefKeys.lastPlayedPathKey));
        assertTrue(activity.isFinishing());
    }
}
