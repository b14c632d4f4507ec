/*
 * Drives the lock screens under Robolectric: the security-question form, the pattern set screen,
 * the pattern lock and the forgotten-answer screen. The draw helper turns dot numbers into touch
 * events on a lock view. Each test then checks a toast, a label, a saved preference or the next
 * activity started. The next helper takes each started intent off the activity's queue, so a later
 * call sees only a newer intent or null.
 */
package com.zenlavex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlavex.Activity.HiddenVideoActivity;
import com.zenlavex.Activity.MainActivity;
import com.zenlavex.Activity.PatternLoakActivity;
import com.zenlavex.SecurityFun.PasswordChange;
import com.zenlavex.SecurityFun.PasswordForgot;
import com.zenlavex.SecurityFun.SecurityQuestion;
import com.zenlavex.Utils.PrefKeys;
import com.zenlavex.Utils.PrefsHelper;
import com.zenlavex.hdvideo.hotvideos.videodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The security question, the pattern set/change screen, the lock screen and the recovery screen. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Drags a finger over the given dots (1..9, row by row) of the lock view, then lifts it. */
    private static void draw(View lock, int... cells) {
        // The view is split into a 3 by 3 grid of equal cells, so a 300-pixel-wide view gives a
        // step of 100.
        float step = lock.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < cells.length; i++) {
            // Dot n sits at column (n - 1) % 3 and row (n - 1) / 3, aimed at the cell's centre:
            // dot 6 on a 300-pixel view gives column 2 and row 1, so x = 250 and y = 150.
            x = (cells[i] - 1) % 3 * step + step / 2;
            y = (cells[i] - 1) / 3 * step + step / 2;
            // The first dot starts the gesture with ACTION_DOWN and every later one is an
            // ACTION_MOVE, so the view sees one continuous stroke.
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The lift is sent at the last dot's point; with no cells given no DOWN is sent and the
        // lift lands at (0, 0).
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** The class name of the screen the activity started, or null. */
    private static String next(Activity activity) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // returns the one started after it, or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Runs create, start and resume with the Activity extra, which picks the screen opened after a
     * correct pattern: HiddenFolder leads to HiddenVideoActivity and SplashActivity leads to
     * MainActivity.
     */
    private PatternLoakActivity lock(String extra) {
        return Robolectric.buildActivity(PatternLoakActivity.class,
                new Intent(ctx, PatternLoakActivity.class).putExtra("Activity", extra)).setup().get();
    }

    @Test
    public void securityQuestionRefusesEmptyAnswerThenSavesTheLastChosenAndOpensPasswordChange() {
        SecurityQuestion activity = Robolectric.setupActivity(SecurityQuestion.class);
        Spinner spinner = activity.findViewById(R.id.spinner1);
        // Each selection is followed by an idle so the spinner's selection callback runs, and the
        // later choice, position 2, is the one expected to be saved.
        spinner.setSelection(1);
        shadowOf(getMainLooper()).idle();
        spinner.setSelection(2);
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter SecurityFun answer", ShadowToast.getTextOfLatestToast());
        assertNull(next(activity));

        ((EditText) activity.findViewById(R.id.edt_answer)).setText("Rex");
        activity.findViewById(R.id.btn_submit).performClick();
        // The stored question is the spinner item itself, and saving the answer also turns
        // appLockKey on.
        assertEquals(spinner.getItemAtPosition(2), PrefsHelper.getString(ctx, PrefKeys.securityQuestionKey));
        assertEquals("Rex", PrefsHelper.getString(ctx, PrefKeys.securityAnswerKey));
        assertTrue(PrefsHelper.getBoolean(ctx, PrefKeys.appLockKey));
        assertEquals(PasswordChange.class.getName(), next(activity));
    }

    @Test
    public void passwordChangeSavesOnlyARepeatedPattern() {
        PasswordChange activity = Robolectric.setupActivity(PasswordChange.class);
        View lock = activity.findViewById(R.id.changepattern_lock);
        draw(lock, 1, 2, 3, 6);
        assertEquals("Redraw Your Pattern", ((TextView) activity.findViewById(R.id.txt)).getText().toString());
        // A different second stroke: even after a second of looper time nothing is saved and no
        // screen opens.
        draw(lock, 1, 4, 7);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(PrefsHelper.getString(ctx, PrefKeys.patternPasswordKey));
        assertNull(next(activity));

        // Drawing the first pattern again is accepted, so the mismatch did not discard it, and the
        // dots are stored as the digit string 1236.
        draw(lock, 1, 2, 3, 6);
        assertEquals("1236", PrefsHelper.getString(ctx, PrefKeys.patternPasswordKey));
        assertEquals(MainActivity.class.getName(), next(activity));
    }

    @Test
    public void lockOpensTheNamedScreenOnlyForTheSavedPattern() {
        PrefsHelper.putString(ctx, PrefKeys.patternPasswordKey, "1236");
        PatternLoakActivity activity = lock("HiddenFolder");
        View lock = activity.findViewById(R.id.privatepattern_lock);
        draw(lock, 1, 5, 9);
        assertEquals("Enter Correct Pattern", ((TextView) activity.findViewById(R.id.private_title)).getText().toString());
        assertNull(next(activity));

        draw(lock, 1, 2, 3, 6);
        // The correct stroke starts nothing at once; the next screen appears only after 200 ms of
        // looper time.
        assertNull(next(activity));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(HiddenVideoActivity.class.getName(), next(activity));

        activity = lock("SplashActivity");
        draw(activity.findViewById(R.id.privatepattern_lock), 1, 2, 3, 6);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), next(activity));
    }

    @Test
    public void lockWithNoSavedPatternAsksToSetOne() {
        PatternLoakActivity activity = lock("HiddenFolder");
        draw(activity.findViewById(R.id.privatepattern_lock), 1, 2, 3);
        // No pattern is written in this test, so any stroke ends in the toast asking to set one.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Please Set Pattern First!", ShadowToast.getTextOfLatestToast());
        assertNull(next(activity));
    }

    @Test
    public void forgotOpensPasswordForgot() {
        PatternLoakActivity activity = lock("HiddenFolder");
        activity.findViewById(R.id.btn_forgotpassword).performClick();
        assertEquals(PasswordForgot.class.getName(), next(activity));
    }

    @Test
    public void passwordForgotAcceptsTheSavedAnswerInAnyCase() {
        PrefsHelper.putString(ctx, PrefKeys.securityQuestionKey, "What is your favourite food?");
        PrefsHelper.putString(ctx, PrefKeys.securityAnswerKey, "Rice");
        PasswordForgot activity = Robolectric.setupActivity(PasswordForgot.class);
        EditText answer = activity.findViewById(R.id.forgetedt_answer);
        answer.setText("bread");
        activity.findViewById(R.id.forgatbtn_submit).performClick();
        assertEquals("Enter correct answer", ShadowToast.getTextOfLatestToast());
        assertNull(next(activity));

        // rICE matches the saved Rice, so the answer check ignores letter case.
        answer.setText("rICE");
        activity.findViewById(R.id.forgatbtn_submit).performClick();
        assertEquals(PasswordChange.class.getName(), next(activity));
    }
}
