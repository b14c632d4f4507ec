package com.zenlavex.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlavex.SecurityFun.SecurityQuestion;
import com.zenlavex.Utils.PrefKeys;
import com.zenlavex.Utils.PrefsHelper;
import com.zenlavex.adapter.TabsPagerAdapter;
import com.zenlavex.hdvideo.hotvideos.videodownloader.R;

import java.io.File;
import java.util.HashMap;

/**
 * Home screen: the Video, Folder and Hidden tabs, and the way into the private vault.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The last file copied into the vault (HideVideosTask) and out of it (UnhideTask).
     */
    public static File hiddenFile, unhiddenFile;
    /**
     * Hidden file name to the folder it came from; HideVideosTask saves it with
     * PrefsHelper.setPrefList and onCreate loads it back.
     */
    public static HashMap<String, String> hiddenPaths;
    public static Gson gson;
    ViewPager viewPager;
    TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        gson = new Gson();
        // getPrefList gives null until a map has been saved; hiddenPaths is then left as it was,
        // which is null on a first start.
        String savedPaths = PrefsHelper.getPrefList(this);
        if (savedPaths != null) {
            // The TypeToken keeps the generic HashMap<String, String> type, which erasure would
            // otherwise lose, so Gson builds a map of strings.
            hiddenPaths = gson.fromJson(savedPaths, new TypeToken<HashMap<String, String>>() {
            }.getType());
        }
        titleText = findViewById(R.id.txt_appname);
        // The font file must exist in assets under this exact path, or createFromAsset throws.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-SemiBold.otf");
        titleText.setTypeface(typeface);
        viewPager = findViewById(R.id.viewPager);
        // All three tabs stay created: VideoListFragment.onResume messages the handlers of all
        // three.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager(), this));
        findViewById(R.id.privateFolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The vault is locked by the pattern, which is set after the security question.
                if (PrefsHelper.getBoolean(MainActivity.this, PrefKeys.isQuestionSetKey)) {
                    Intent intent = new Intent(MainActivity.this, PatternLoakActivity.class);
                    // The extra's key and value have to match what PatternLoakActivity reads.
                    intent.putExtra("Activity", "HiddenFolder");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(MainActivity.this, SecurityQuestion.class));
                }
            }
        });
    }
}
