/*
 * Runs a pattern-lock screen that checks a drawn pattern against the one stored in preferences. On
 * a match it opens the screen named by the launching intent's "Activity" extra. All behaviour
 * hangs off the MaterialLockView listener: starting a stroke changes the title, and each finished
 * pattern is checked against PrefsHelper under PrefKeys.patternPasswordKey. A mismatch marks the
 * view wrong and clears it, and a missing stored pattern clears it and shows a toast. The forgot
 * button hands off to PasswordForgot and closes this screen.
 */
package com.zenlavex.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlavex.SecurityFun.PasswordForgot;
import com.zenlavex.Utils.MaterialLockView;
import com.zenlavex.Utils.PrefKeys;
import com.zenlavex.Utils.PrefsHelper;
import com.zenlavex.hdvideo.hotvideos.videodownloader.R;

import java.util.List;

public class PatternLoakActivity extends AppCompatActivity {

    /**
     * Doubles as the status line: the listener below rewrites it when a stroke starts and when a
     * pattern is wrong.
     */
    TextView titleText;
    Button forgotButton;
    private MaterialLockView patternLock;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_loak);
        titleText = (TextView) findViewById(R.id.private_title);
        TextView textView = (TextView) findViewById(R.id.txt_appname);
        Typeface face = Typeface.createFromAsset(PatternLoakActivity.this.getAssets(), "fonts/Montserrat-Light.otf");
        titleText.setTypeface(face);
        Typeface face1 = Typeface.createFromAsset(PatternLoakActivity.this.getAssets(), "fonts/Montserrat-SemiBold.otf");
        textView.setTypeface(face1);
        patternLock = (MaterialLockView) findViewById(R.id.privatepattern_lock);
        forgotButton = (Button) findViewById(R.id.btn_forgotpassword);
        // Closing this screen after starting PasswordForgot removes the lock from the back stack,
        // so backing out of recovery does not return here.
        forgotButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(PatternLoakActivity.this, PasswordForgot.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }
        });
        patternLock.setOnPatternListener(new MaterialLockView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                super.onPatternStart();
                titleText.setText("Pattern Recognizing..");

            }

            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String SimplePattern) {
                try {
                    // A null result means no pattern was ever saved, which the outer else reports
                    // with a toast instead of treating as a mismatch.
                    String patternString = PrefsHelper.getString(PatternLoakActivity.this, PrefKeys.patternPasswordKey);
                    if (patternString != null) {
                        // The saved string and the view's SimplePattern string are compared
                        // case-insensitively.
                        if (patternString.equalsIgnoreCase(SimplePattern)) {
                            patternLock.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                            // The 200 ms delay keeps the Correct display mode on screen briefly
                            // before the next screen replaces this one.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // "HiddenFolder" leads to HiddenVideoActivity and
                                    // "SplashActivity" to MainActivity; any other value leaves
                                    // this screen open after a correct pattern.
                                    if (getIntent().getStringExtra("Activity").equals("HiddenFolder")) {
                                        startActivity(new Intent(PatternLoakActivity.this, HiddenVideoActivity.class));
                                        finish();
                                    } else if (getIntent().getStringExtra("Activity").equals("SplashActivity")) {
                                        startActivity(new Intent(PatternLoakActivity.this, MainActivity.class));
                                        finish();
                                    }

                                }
                            }, 200);
                        } else {
                            titleText.setText("Enter Correct Pattern");
                            patternLock.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                            patternLock.clearPattern();
                        }
                    } else {
                        patternLock.clearPattern();
                        Toast.makeText(PatternLoakActivity.this, "Please Set Pattern First!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    patternLock.clearPattern();
                }

                // The superclass callback runs after every branch above, including the one that
                // caught an exception.
                super.onPatternDetected(pattern, SimplePattern);
            }
        });
    }
}
