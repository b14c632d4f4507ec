/*
 * Runs SplashActivity with the network on or off and storage permissions granted or refused, and
 * checks which screen it starts. Offline it goes to MainActivity after two seconds, or straight to
 * the pattern lock when a security question is set. Online it first sends an ad-id request with
 * Volley, and answer feeds that request a chosen body through reflection. A storage refusal either
 * shows the rationale dialog or closes the app. The last test opens a folder's list screen online
 * and checks that its ad containers stay empty while the video is listed.
 */
package com.zenlavex;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import com.zenlavex.Activity.MainActivity;
import com.zenlavex.Activity.PatternLoakActivity;
import com.zenlavex.Activity.SplashActivity;
import com.zenlavex.Activity.VideoListActivity;
import com.zenlavex.Utils.PrefKeys;
import com.zenlavex.Utils.PrefsHelper;
import com.zenlavex.hdvideo.hotvideos.videodownloader.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash flow (storage, lock, ad-id fetch) and the ad stand-ins on a list screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void network(boolean connected) {
        // Offline means no active network at all; online is a connected Wi-Fi NetworkInfo set on
        // the shadow ConnectivityManager.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(!connected ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static String next(SplashActivity activity) {
        // peekNextStartedActivity leaves the intent queued, so a test can still read its extras
        // with getNextStartedActivity afterwards.
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void offlineOpensMainAfterTwoSeconds() {
        // Tests about the next screen call TestStorage.setUp first; the permission tests skip it
        // and see the storage request instead.
        TestStorage.setUp();
        network(false);
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        // At 1900 ms nothing has started; 100 ms more reaches two seconds, when MainActivity
        // starts and the splash finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(next(activity));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedAdIdRequestOpensMain() throws InterruptedException {
        TestStorage.setUp();
        network(true);
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        // Volley fails on its own threads (the host is a placeholder) and answers on the main looper.
        long end = System.currentTimeMillis() + 20000;
        // Each round sleeps 50 ms of real time for Volley's threads, then advances the looper 2 s
        // so the delivered error and any two-second delay can run. The loop gives up after 20 s of
        // wall time.
        while (next(activity) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        assertEquals(MainActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    /** Answers the splash's pending ad-id request with body, as the server would, then cancels it. */
    private static void answer(SplashActivity activity, String body) throws Exception {
        // requestQueue is private to SplashActivity and deliverResponse is protected in
        // StringRequest, so both are reached by reflection.
        Field queue = SplashActivity.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        Method deliver = StringRequest.class.getDeclaredMethod("deliverResponse", String.class);
        deliver.setAccessible(true);
        List<Request<?>> pending = new ArrayList<>();
        ((RequestQueue) queue.get(activity)).cancelAll(request -> !pending.add(request));
        // deliverResponse hands the body to the request's listener on this thread, as a successful
        // response would.
        deliver.invoke(pending.get(0), body);
        ((RequestQueue) queue.get(activity)).cancelAll(request -> true);
    }

    @Test
    public void adIdAnswerOpensTheLockWhenSetAndAnUnreadableOneStillMovesOn() throws Exception {
        TestStorage.setUp();
        network(true);
        JSONObject ids = new JSONObject();
        // Twelve ad keys, each set to NA, sent as the single element of the result array.
        for (String key : new String[]{"admob_appid", "admob_banner", "admob_ineterstitial", "admob_native", "appnext_native",
                "appnext_inter", "appnext_banner", "admob_reward", "fb_native", "fb_interstitial", "fb_nativeBanner", "privacy_policy"}) {
            ids.put(key, "NA");
        }
        PrefsHelper.putBoolean(app, PrefKeys.isQuestionSetKey, true);
        // Only onCreate runs, and that already queues the request; the answer then starts the next
        // screen with no looper time.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).create().get();
        answer(activity, new JSONObject().put("result", new JSONArray().put(ids)).toString());
        assertEquals(PatternLoakActivity.class.getName(), next(activity));
        // The lock is told it came from the splash, which selects where a correct pattern leads.
        assertEquals("SplashActivity", shadowOf(activity).getNextStartedActivity().getStringExtra("Activity"));

        PrefsHelper.putBoolean(app, PrefKeys.isQuestionSetKey, false);
        activity = Robolectric.buildActivity(SplashActivity.class).create().get();
        // A body without result still moves on: MainActivity starts once two seconds of looper
        // time pass.
        answer(activity, "{}");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), next(activity));
    }

    @Test
    public void lockSetOpensLockScreenFirst() {
        TestStorage.setUp();
        network(false);
        PrefsHelper.putBoolean(app, PrefKeys.isQuestionSetKey, true);
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        // Offline with the question set, the lock starts right after setup, with no waiting.
        assertEquals(PatternLoakActivity.class.getName(), next(activity));
        assertEquals("SplashActivity", shadowOf(activity).getNextStartedActivity().getStringExtra("Activity"));
    }

    @Test
    public void refusedStorageShowsRationaleAndOkAsksAgain() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        // Without TestStorage.setUp the splash asks for both read and write storage when it
        // starts.
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(storage, first.requestedPermissions);
        for (String permission : storage) {
            // With the shadow package manager reporting that a rationale should be shown, the
            // denial below opens a dialog instead of closing.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        activity.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // OK asks again with a new request for the same permissions and code 1, and the splash
        // stays open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(first, again);
        assertArrayEquals(storage, again.requestedPermissions);
        assertEquals(1, again.requestCode);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void storageRefusedForGoodOrCancelClosesTheApp() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        // Without the rationale flag, a denial closes the splash at once.
        activity.onRequestPermissionsResult(1, storage, denied);
        assertTrue(activity.isFinishing());

        activity = Robolectric.setupActivity(SplashActivity.class);
        for (String permission : storage) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        activity.onRequestPermissionsResult(1, storage, denied);
        // When the rationale dialog is shown, its negative button also closes the splash.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listScreenOnlineShowsNoAdAndListsVideos() throws Exception {
        TestStorage.setUp();
        TestStorage.video("Camera", "Beach.mp4");
        network(true);
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class,
                new Intent(app, VideoListActivity.class).putExtra("FolderName", "Camera")).setup().get();
        RecyclerView list = activity.findViewById(R.id.privaterecyclerview);
        long end = System.currentTimeMillis() + 10000;
        // The adapter is set only once the folder has been read, so the loop sleeps and idles for
        // up to 10 s of wall time.
        while (list.getAdapter() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // Online, neither ad container gets a child view, while the one Camera file is listed.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adContainer)).getChildCount());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.native_ad_container)).getChildCount());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
