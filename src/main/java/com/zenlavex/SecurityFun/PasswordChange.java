/*
 * Lets the user set a new lock pattern by drawing it twice on a MaterialLockView. The first
 * drawing is held in firstPattern. A second drawing whose string form matches it, ignoring case,
 * is written to preferences under the pattern password key, and then MainActivity opens and this
 * screen closes. A mismatch shows the wrong state and clears the grid after half a second, but
 * keeps the first drawing so the user can retry only the confirmation.
 */
package com.zenlavex.SecurityFun;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlavex.Activity.MainActivity;
import com.zenlavex.Utils.MaterialLockView;
import com.zenlavex.Utils.MaterialLockView.Cell;
import com.zenlavex.Utils.MaterialLockView.DisplayMode;
import com.zenlavex.Utils.MaterialLockView.OnPatternListener;
import com.zenlavex.Utils.PrefKeys;
import com.zenlavex.Utils.PrefsHelper;
import com.zenlavex.hdvideo.hotvideos.videodownloader.R;

import java.util.List;

public class PasswordChange extends AppCompatActivity {

    TextView instructionText, subtitleText, titleText;
    MaterialLockView patternLock;
    /**
     * Null means no first drawing has been taken yet. Once set, it stays through failed
     * confirmations and is cleared only in onDestroy.
     */
    String firstPattern = null;
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // Views must be bound before the listener is attached, because setupPatternListener
        // dereferences patternLock.
        initViews();
        setupPatternListener();
    }

    private void initViews() {
        instructionText = (TextView) findViewById(R.id.txt);
        subtitleText = (TextView) findViewById(R.id.txt_subtitle);
        patternLock = (MaterialLockView) findViewById(R.id.changepattern_lock);
        backButton = (ImageView) findViewById(R.id.passwordback);
        titleText = (TextView) findViewById(R.id.txt_title);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void setupPatternListener() {
        patternLock.setOnPatternListener(new OnPatternListener() {
            @Override
            public void onPatternStart() {
                super.onPatternStart();
                // Runs at the start of every stroke, on both the first and the confirming drawing.
                titleText.setText("Pattern Recognizing..");
            }

            @Override
            public void onPatternDetected(List<Cell> pattern, String SimplePattern) {
                // First drawing is remembered, second drawing must match it before saving
                if (firstPattern == null) {
                    patternLock.setDisplayMode(DisplayMode.Correct);
                    instructionText.setText("Redraw Your Pattern");
                    firstPattern = SimplePattern;
                    // Empties the grid so the confirming drawing starts from a blank board.
                    patternLock.clearPattern();
                } else if (firstPattern != null) {
                    // Only the SimplePattern strings are compared; the Cell list is not used for
                    // the match.
                    if (firstPattern.equalsIgnoreCase(SimplePattern)) {
                        patternLock.setDisplayMode(DisplayMode.Correct);

                        PrefsHelper.putString(getApplicationContext(), PrefKeys.patternPasswordKey, SimplePattern);
                        // finish() after starting MainActivity removes this screen from the back
                        // stack.
                        startActivity(new Intent(PasswordChange.this, MainActivity.class));
                        finish();
                    } else {
                        patternLock.setDisplayMode(DisplayMode.Wrong);

                        // new Handler() binds to the looper of the calling UI thread. The 500 ms
                        // delay keeps the wrong state visible before the grid is cleared for
                        // another confirmation attempt.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                patternLock.clearPattern();
                            }
                        }, 500L);
                    }
                }
                // Reached on every branch, after this screen's own handling.
                super.onPatternDetected(pattern, SimplePattern);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        firstPattern = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the screen the same way back does, without saving
        // anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
