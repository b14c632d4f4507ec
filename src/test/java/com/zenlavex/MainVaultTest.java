/*
 * Checks the main screen and the hidden-video vault against real files that TestStorage creates
 * under a storage root. Rows are driven through their more-option popup. pick hands the chosen
 * item to the popup's listener, menu also confirms the dialog that item opens, and names reads
 * back what each row shows. The same hideVideo item hides a file on the Video tab and unhides it
 * in the vault. Static lists and flags in MainActivity and MyApplication outlive an activity, so
 * tearDown resets them after each test.
 */
package com.zenlavex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.zenlavex.Activity.HiddenVideoActivity;
import com.zenlavex.Activity.MainActivity;
import com.zenlavex.Activity.PatternLoakActivity;
import com.zenlavex.SecurityFun.SecurityQuestion;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs and vault control, and the hidden-video vault with hide, unhide and delete. */
@RunWith(RobolectricTestRunner.class)
public class MainVaultTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Root returned by TestStorage.setUp; expected paths such as .vidplayer/Beach.mp4 and
     * DCIM/Lost.mp4 are built under it.
     */
    private File storage;

    @Before
    public void setUp() throws Exception {
        storage = TestStorage.setUp();
    }

    @After
    public void tearDown() {
        // These statics are held outside any activity, so without the reset one test's hidden
        // paths, selection or refresh flag would be seen by the next.
        MainActivity.hiddenPaths = null;
        MyApplication.selectedVideos = new ArrayList<>();
        MyApplication.refreshNeeded = false;
    }

    private static void idle() {
        // Advances the main looper 100 ms so list reloads, dialog results and other posted work
        // run before a check.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The names the list's rows show. */
    private static List<String> names(RecyclerView list) {
        // Lets pending adapter changes lay out first; every row must be laid out, since
        // findViewHolderForAdapterPosition returns null for one that is not.
        idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            names.add(((TextView) row.findViewById(R.id.videoName)).getText().toString());
        }
        return names;
    }

    /** Picks an item of the row's menu and confirms the dialog it opens. */
    private static void menu(RecyclerView list, int row, int item) {
        pick(list, row, item);
        ok();
    }

    private static void pick(RecyclerView list, int row, int item) {
        idle();
        // Opens the row's popup through its more-option button, then takes that popup from
        // ShadowPopupMenu and calls its item listener directly instead of clicking a menu view.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.videolistmoreOption).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private static void ok() {
        // Confirms the most recently shown alert dialog, then idles so the confirmed action
        // reaches the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static RecyclerView videoTab(MainActivity main) {
        // The Video tab's list is found by fragment type, since the manager also holds the other
        // tabs.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoListFragment) {
                return fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no video tab");
    }

    @Test
    public void mainShowsTheVideoFolderAndHiddenTabs() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.viewPager);
        // All three tabs are made at once: VideoListFragment.onResume messages each of them.
        assertEquals(3, main.getSupportFragmentManager().getFragments().size());
        PagerTabStrip strip = (PagerTabStrip) pager.getChildAt(0);
        // PagerTabStrip keeps three title views, for the previous, current and next pages, so
        // making the middle page current puts all three tab titles in children 0 to 2.
        pager.setCurrentItem(1, false);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        assertEquals(asList("Video", "Folder", "Hidden"), titles);
    }

    @Test
    public void vaultControlAsksForTheQuestionUntilItIsSetThenOpensTheLock() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Before isQuestionSetKey is set, the vault control sends the user to set a security
        // question.
        main.findViewById(R.id.privateFolder).performClick();
        assertEquals(SecurityQuestion.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        PrefsHelper.putBoolean(ctx, PrefKeys.isQuestionSetKey, true);
        // Once it is set, the same control opens the pattern lock with the HiddenFolder extra.
        main.findViewById(R.id.privateFolder).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PatternLoakActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("HiddenFolder", intent.getStringExtra("Activity"));
    }

    @Test
    public void unhideAfterANewStartRestoresTheOriginElseDcimAndMainReloads() throws Exception {
        // Lost.mp4 is placed straight into .vidplayer, so no hide ever recorded where it came
        // from.
        File beach = TestStorage.video("Camera", "Beach.mp4");
        File lost = TestStorage.video(".vidplayer", "Lost.mp4");
        // Hiding the Video tab's first row moves Beach from Camera into .vidplayer.
        menu(videoTab(Robolectric.setupActivity(MainActivity.class)), 0, R.id.hideVideo);
        File hidden = new File(storage, ".vidplayer/Beach.mp4");
        assertTrue(hidden.exists());
        assertFalse(beach.exists());

        // A new start: only what the hide saved is left.
        MainActivity.hiddenPaths = null;
        // The controller is kept so the main screen can be paused and resumed after the vault's
        // changes.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Registers a 3000 ms duration for each hidden file, keyed by its file URI, so the vault
        // reads one for both; the next test covers a file with none.
        for (File file : new File[]{hidden, lost}) {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(ctx, Uri.fromFile(file)),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        }
        HiddenVideoActivity vault = Robolectric.setupActivity(HiddenVideoActivity.class);
        RecyclerView list = vault.findViewById(R.id.privaterecyclerview);
        // Unhiding Beach returns it to Camera, the origin saved by the hide, and drops its row.
        menu(list, 0, R.id.hideVideo);
        assertTrue(beach.exists());
        assertFalse(hidden.exists());
        assertEquals(asList("Lost.mp4"), names(list));
        // Lost has no saved origin, so it goes to DCIM, and with no rows left the empty layout
        // shows.
        menu(list, 0, R.id.hideVideo);
        assertTrue(new File(storage, "DCIM/Lost.mp4").exists());
        assertFalse(lost.exists());
        assertEquals(View.VISIBLE, vault.findViewById(R.id.privatenovideolayout).getVisibility());

        // Resuming the main screen reloads its Video tab, which now lists both restored files, and
        // the refresh flag is expected to be cleared by that reload.
        main.pause().resume();
        assertEquals(asList("Beach.mp4", "Lost.mp4"), names(videoTab(main.get())));
        assertFalse(MyApplication.refreshNeeded);
    }

    @Test
    public void unhideOfAVideoWithoutDurationKeepsAFileOfThatNameAtItsDestination() throws Exception {
        File there = TestStorage.video("DCIM", "Clip.mp4");
        // A one-byte file already holds the name Clip.mp4 in DCIM, where the unhide of the hidden
        // Clip.mp4 will send it.
        Files.write(there.toPath(), new byte[]{1});
        File hidden = TestStorage.video(".vidplayer", "Clip.mp4");
        HiddenVideoActivity vault = Robolectric.setupActivity(HiddenVideoActivity.class);
        menu(vault.findViewById(R.id.privaterecyclerview), 0, R.id.hideVideo);
        assertFalse(hidden.exists());
        assertEquals(1, there.length());
        // The existing file keeps its single byte, and the moved video lands beside it as
        // 1_Clip.mp4 with the full length of TestStorage.SAMPLE.
        assertEquals(TestStorage.SAMPLE.length(), new File(storage, "DCIM/1_Clip.mp4").length());
    }

    @Test
    public void unhideThatCannotOpenTheHiddenFileSaysSoAndKeepsTheRow() throws Exception {
        File hidden = TestStorage.video(".vidplayer", "Clip.mp4");
        HiddenVideoActivity vault = Robolectric.setupActivity(HiddenVideoActivity.class);
        RecyclerView list = vault.findViewById(R.id.privaterecyclerview);
        // The file is removed after the vault has listed it, so the row exists but the unhide
        // cannot open its file.
        hidden.delete();
        menu(list, 0, R.id.hideVideo);
        assertEquals("Can't unhide this video", ShadowToast.getTextOfLatestToast());
        // The failed unhide leaves the row in place.
        assertEquals(asList("Clip.mp4"), names(list));
    }

    @Test
    public void shareFromTheVaultSendsTheFileWhoseNameHasASpace() throws Exception {
        File clip = TestStorage.video(".vidplayer", "My Clip.mp4");
        HiddenVideoActivity vault = Robolectric.setupActivity(HiddenVideoActivity.class);
        pick(vault.findViewById(R.id.privaterecyclerview), 0, R.id.shareVideo);
        // The started intent wraps the send intent under EXTRA_INTENT. Its stream must be the
        // FileProvider URI for the file, with the package name plus .provider as authority, even
        // though the name has a space.
        Intent send = shadowOf(vault).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", clip), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void vaultListsHiddenFilesAndDeletesByRowOrSelection() throws Exception {
        File a = TestStorage.video(".vidplayer", "A.mp4");
        File b = TestStorage.video(".vidplayer", "B.mp4");
        File c = TestStorage.video(".vidplayer", "C.mp4");
        HiddenVideoActivity vault = Robolectric.setupActivity(HiddenVideoActivity.class);
        RecyclerView list = vault.findViewById(R.id.privaterecyclerview);
        assertEquals(asList("A.mp4", "B.mp4", "C.mp4"), names(list));
        // Deleting through row 0's menu and confirming removes A.mp4 from disk and from the list.
        menu(list, 0, R.id.deleteVideo);
        assertFalse(a.exists());
        assertEquals(asList("B.mp4", "C.mp4"), names(list));

        ImageView select = vault.findViewById(R.id.selectall);
        // Select-all toggles: the first click selects both remaining rows and shows ic_selectall,
        // and the second clears the selection and shows ic_unselectall.
        select.performClick();
        idle();
        assertEquals(2, MyApplication.selectedVideos.size());
        assertEquals(R.drawable.ic_selectall, shadowOf(select.getDrawable()).getCreatedFromResId());
        select.performClick();
        idle();
        assertEquals(0, MyApplication.selectedVideos.size());
        assertEquals(R.drawable.ic_unselectall, shadowOf(select.getDrawable()).getCreatedFromResId());

        // Selecting all again and then confirming delete-selected removes both files, empties the
        // list and shows the empty layout.
        select.performClick();
        idle();
        vault.findViewById(R.id.deleteSelectedVideo).performClick();
        ok();
        assertFalse(b.exists() || c.exists());
        assertEquals(asList(), names(list));
        assertEquals(View.VISIBLE, vault.findViewById(R.id.privatenovideolayout).getVisibility());
    }
}
