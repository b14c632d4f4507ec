/*
 * Robolectric tests that drive the app's main screen, its per-folder list screen and the per-row
 * video menu against real files under test external storage. Each test first copies the sample
 * video into folders through TestStorage, whose MediaStoreProvider answers the app's media queries
 * by walking those files. The tests then open a tab or activity, idle the main looper so
 * background results reach the lists, and read row texts, dialogs, started intents, preferences
 * and recorded content-resolver deletes. Static app state is reset after each test so that
 * selections and hidden paths do not carry over between tests.
 */
package com.zenlavex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zenlavex.Activity.MainActivity;
import com.zenlavex.Activity.VideoListActivity;
import com.zenlavex.Utils.PrefsHelper;
import com.zenlavex.hdvideo.hotvideos.videodownloader.R;
import com.zenlavex.videolist.FileScanFragment;
import com.zenlavex.videolist.HandlerHolder;
import com.zenlavex.videolist.VideoListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Video, Folder and Hidden tabs, one folder's list, and the menu of a video row. */
@RunWith(RobolectricTestRunner.class)
public class VideoListsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private File storage;
    /**
     * Created lazily by tab() and reused, so every tab in one test comes from the same activity;
     * JUnit builds a new test instance per test, so each test starts with null.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Kept so tests can check where hidden files land, such as storage/.vidplayer.
        storage = TestStorage.setUp();
    }

    @After
    public void tearDown() {
        // These statics outlive the activity, so a test that hides or selects videos would
        // otherwise leak that state into the next test.
        MainActivity.hiddenPaths = null;
        MyApplication.selectedVideos = new ArrayList<>();
        MyApplication.selectionMode = false;
    }

    private static void idle() {
        // Runs main-looper messages due within 100 ms, which is where background list results are
        // bound to their views.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Starts the main screen and returns the list of the tab the fragment class shows. */
    private RecyclerView tab(Class<? extends Fragment> type) {
        if (main == null) {
            main = Robolectric.setupActivity(MainActivity.class);
        }
        // Tabs are matched by fragment class, so the Folder tab is found through HandlerHolder and
        // the Hidden tab through FileScanFragment.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /** The text of view id in each row, in list order. */
    private static List<String> texts(RecyclerView list, int id) {
        idle();
        List<String> texts = new ArrayList<>();
        // findViewHolderForAdapterPosition returns null for rows not laid out, so this relies on
        // the short lists these tests build.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Opens the first row's menu on the Video tab and picks an item. */
    private void menu(int item) {
        menu(tab(VideoListFragment.class), item);
    }

    private static void menu(RecyclerView list, int item) {
        idle();
        // Opens the row's overflow popup; the latest popup menu is then driven directly by item id
        // instead of by clicking a menu view.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.videolistmoreOption).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    /** The path of the media-store row the app last asked to delete. */
    private String mediaRowDeleted() {
        List<ShadowContentResolver.DeleteStatement> deletes = shadowOf(ctx.getContentResolver()).getDeleteStatements();
        // The first selection argument is the file path that MediaStoreProvider.delete matches
        // against its _data column.
        return deletes.get(deletes.size() - 1).getSelectionArgs()[0];
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles after the click so the list refresh posted by the confirmed action is bound before
        // the next assertion.
        idle();
    }

    @Test
    public void videoTabListsVideosByNameWithTheirSizes() throws Exception {
        TestStorage.video("Camera", "Cake.mp4");
        // Alps.mp4 gets the larger Nature.mp4 content, so the size column must differ per file:
        // 31.30 kb against 21.02 kb for the sample. Files are created out of name order, so the
        // expected list checks sorting by name.
        Files.copy(Paths.get("stubs/videos/Movies/Nature.mp4"), TestStorage.video("Movies", "Alps.mp4").toPath(), REPLACE_EXISTING);
        TestStorage.video("Camera", "Beach.mp4");
        RecyclerView list = tab(VideoListFragment.class);
        assertEquals(asList("Alps.mp4", "Beach.mp4", "Cake.mp4"), texts(list, R.id.videoName));
        assertEquals(asList("31.30 kb", "21.02 kb", "21.02 kb"), texts(list, R.id.videoSize));
    }

    @Test
    public void folderTabCountsEachFolderAndATapListsThatFolderOnly() throws Exception {
        TestStorage.video("Movies", "Nature.mp4");
        TestStorage.video("Camera", "Cake.mp4");
        TestStorage.video("Camera", "Beach.mp4");
        RecyclerView folders = tab(HandlerHolder.class);
        // Folders come back sorted by name, and Camera holds two of the three videos.
        assertEquals(asList("Camera", "Movies"), texts(folders, R.id.folderName));
        assertEquals(asList("2", "1"), texts(folders, R.id.videoCount));

        folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), intent.getComponent().getClassName());
        // Building the activity from the captured intent checks that the tap passes enough for the
        // folder screen to filter to Camera.
        VideoListActivity camera = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        assertEquals("Camera", ((TextView) camera.findViewById(R.id.headerTxt)).getText().toString());
        // Rows on the folder screen show names without the extension, unlike the Video tab.
        assertEquals(asList("Beach", "Cake"), texts(camera.findViewById(R.id.privaterecyclerview), R.id.videoName));
    }

    @Test
    public void folderListQueriesTheMediaStoreInItsBackgroundWorkNotOnOpening() throws Exception {
        TestStorage.video("Camera", "Beach.mp4");
        List<Runnable> background = new ArrayList<>();
        // Background work is captured rather than run, so nothing queries the media store until
        // the list is run below.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        VideoListActivity camera = Robolectric.buildActivity(VideoListActivity.class,
                new Intent(ctx, VideoListActivity.class).putExtra("FolderName", "Camera")).setup().get();
        TestStorage.video("Camera", "Cake.mp4");
        // Cake.mp4 was added after the activity opened; it shows up only if the query runs in this
        // background work rather than during setup.
        background.forEach(Runnable::run);
        assertEquals(asList("Beach", "Cake"), texts(camera.findViewById(R.id.privaterecyclerview), R.id.videoName));
    }

    @Test
    public void folderTabCountsVideosAtTheTopOfStorage() throws Exception {
        // The media store gives these no folder name.
        TestStorage.video("", "Top.mp4");
        TestStorage.video("Camera", "Beach.mp4");
        RecyclerView folders = tab(HandlerHolder.class);
        // MediaStoreProvider returns a null bucket name for a top-level file, and the tab expects
        // it as an empty folder name that sorts before Camera.
        assertEquals(asList("", "Camera"), texts(folders, R.id.folderName));
        assertEquals(asList("1", "1"), texts(folders, R.id.videoCount));
        folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        VideoListActivity top = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        assertEquals(asList("Top"), texts(top.findViewById(R.id.privaterecyclerview), R.id.videoName));
    }

    @Test
    public void hiddenTabRescanShowsTheListOnceVideosAppear() throws Exception {
        RecyclerView list = tab(FileScanFragment.class);
        TestStorage.video(".secret", "Clip.mp4");
        // sendMessage only queues the rescan; it runs when texts() idles the looper.
        FileScanFragment.refreshHandler.sendMessage(new Message());
        assertEquals(asList("Clip.mp4"), texts(list, R.id.videoName));
        // The no-videos placeholder must hide once a rescan finds a video.
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.noLayout).getVisibility());
    }

    @Test
    public void hiddenTabShowsItsScanWhileARescanRuns() throws Exception {
        TestStorage.video(".secret", "Clip.mp4");
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        RecyclerView list = tab(FileScanFragment.class);
        // Runs the first scan synchronously, so its result is posted before the rescan starts.
        tasks.forEach(Runnable::run);
        // dispatchMessage handles the message at once, so the rescan's task is the last one
        // captured.
        FileScanFragment.refreshHandler.dispatchMessage(new Message());
        Thread rescan = new Thread(tasks.get(tasks.size() - 1));
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        // Holding FileProvider's cache lock on this thread makes the rescan block as soon as it
        // touches FileProvider.
        synchronized (roots.get(null)) {
            // The rescan waits at its first file while the first scan's result is bound.
            rescan.start();
            // Spinning until the rescan thread is BLOCKED ensures the assertion below runs while
            // the rescan is midway.
            while (rescan.getState() != Thread.State.BLOCKED) {
                Thread.yield();
            }
            assertEquals(asList("Clip.mp4"), texts(list, R.id.videoName));
        }
        // After the lock is released the rescan finishes, and its result must leave the same
        // single row.
        rescan.join();
        assertEquals(asList("Clip.mp4"), texts(list, R.id.videoName));
    }

    @Test
    public void hiddenTabFindsVideosInHiddenFoldersButNotTheVault() throws Exception {
        // Only Clip.mp4 qualifies: .vidplayer is excluded, Camera is not hidden, and Cover.jpg is
        // not a video.
        TestStorage.video(".secret", "Clip.mp4");
        TestStorage.video(".vidplayer", "Vault.mp4");
        TestStorage.video("Camera", "Beach.mp4");
        TestStorage.video("Camera", "Trip.3gp");
        TestStorage.video(".movies", "Cover.jpg");
        assertEquals(asList("Clip.mp4"), texts(tab(FileScanFragment.class), R.id.videoName));
    }

    @Test
    public void menuDeleteRemovesTheFileAndItsRow() throws Exception {
        File beach = TestStorage.video("Camera", "Beach.mp4");
        TestStorage.video("Camera", "Cake.mp4");
        menu(R.id.deleteVideo);
        ok();
        assertFalse(beach.exists());
        // The app must also remove the media-store row for the deleted path, not only the file.
        assertEquals(beach.getAbsolutePath(), mediaRowDeleted());
        assertEquals(asList("Cake.mp4"), texts(tab(VideoListFragment.class), R.id.videoName));
        // The Folder tab count drops from 2 to 1, so deletion refreshes both tabs.
        assertEquals(asList("1"), texts(tab(HandlerHolder.class), R.id.videoCount));
    }

    @Test
    public void menuHideMovesTheFileIntoTheVaultAndSavesItsFolder() throws Exception {
        File beach = TestStorage.video("Camera", "Beach.mp4");
        TestStorage.video("Movies", "Nature.mp4");
        menu(R.id.hideVideo);
        ok();
        assertTrue(new File(storage, ".vidplayer/Beach.mp4").exists());
        assertFalse(beach.exists());
        assertEquals(beach.getAbsolutePath(), mediaRowDeleted());
        assertEquals(asList("Nature.mp4"), texts(tab(VideoListFragment.class), R.id.videoName));
        // The preference holds a JSON map from each hidden file name to the folder it came from,
        // used to restore it.
        Map<?, ?> saved = new Gson().fromJson(PrefsHelper.getPrefList(ctx), Map.class);
        assertEquals(beach.getParent(), saved.get("Beach.mp4"));
    }

    @Test
    public void menuHideFromAFolderKeepsTheFileNameAndAnEarlierHiddenVideoOfThatName() throws Exception {
        File camera = TestStorage.video("Camera", "Beach.mp4");
        menu(R.id.hideVideo);
        ok();
        File movies = TestStorage.video("Movies", "Beach.mp4");
        Intent intent = new Intent(ctx, VideoListActivity.class).putExtra("FolderName", "Movies");
        // The Movies folder screen is built by hand and its list is passed to the static menu
        // overload.
        menu(Robolectric.buildActivity(VideoListActivity.class, intent).setup().get().findViewById(R.id.privaterecyclerview), R.id.hideVideo);
        ok();
        String[] hidden = new File(storage, ".vidplayer").list();
        Arrays.sort(hidden);
        // The second Beach.mp4 is stored as 1_Beach.mp4, so the first hidden copy is not
        // overwritten.
        assertEquals(asList("1_Beach.mp4", "Beach.mp4"), asList(hidden));
        Map<?, ?> saved = new Gson().fromJson(PrefsHelper.getPrefList(ctx), Map.class);
        assertEquals(camera.getParent(), saved.get("Beach.mp4"));
        // Each hidden name maps to its own source folder, so unhiding can return both files.
        assertEquals(movies.getParent(), saved.get("1_Beach.mp4"));
    }

    @Test
    public void menuShareStartsAChooserWithAContentUri() throws Exception {
        File beach = TestStorage.video("Camera", "Beach.mp4");
        menu(R.id.shareVideo);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Sharing must use a content URI from the package's ".provider" authority instead of a
        // file path.
        assertEquals(FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", beach), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void menuDetailsShowsNameSizeAndResolution() throws Exception {
        File beach = TestStorage.video("Camera", "Beach.mp4");
        Uri uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", beach);
        // Metadata is keyed by data source, so duration is registered for the content URI and
        // resolution for the file path, matching how the details dialog reads each value.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(ctx, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaMetadataRetriever.addMetadata(beach.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(beach.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        menu(R.id.videoDetail);
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        assertEquals("Beach.mp4", ((TextView) details.findViewById(R.id.nameDetail)).getText().toString());
        assertEquals("21.02 kb", ((TextView) details.findViewById(R.id.sizeDetail)).getText().toString());
        assertEquals("640*360", ((TextView) details.findViewById(R.id.resolutionDetail)).getText().toString());
        // 65000 ms is 65 s, which is 1 minute 5 seconds and formats as 00:01:05.
        assertEquals("00:01:05", ((TextView) details.findViewById(R.id.durationDetail)).getText().toString());
    }
}
