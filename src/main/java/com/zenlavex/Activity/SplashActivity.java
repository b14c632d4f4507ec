/*
 * Runs the launch screen: it gets storage permissions, fetches ad unit IDs from a server and shows
 * an interstitial ad before moving on. The IDs land in public static fields that other screens
 * read. Control runs from onCreate, or from onRequestPermissionsResult once both permissions are
 * granted, to a network check that calls fetchAds when online and openNextScreen when not.
 * fetchAds parses the reply and calls showAdmobInterstitial with a target chosen by the app-lock
 * preference. A failed AdMob load falls back to showFacebookInterstitial, and the end paths shown
 * call startAndFinish or openNextScreen. The lifecycle callbacks keep isVisible current, and it
 * decides whether a loaded ad is shown or skipped.
 */
package com.zenlavex.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.zenlavex.Utils.PrefKeys;
import com.zenlavex.Utils.PrefsHelper;
import com.zenlavex.hdvideo.hotvideos.videodownloader.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * These static IDs stay empty strings until fetchAds succeeds. The interstitial loaders below
     * treat the value "NA" as "no ad" and skip straight to the next screen.
     */
    public static String fbNativeBannerId = "";
    public static String appnextBannerId = "";
    public static String fbInterstitialId = "";
    public static String appnextInterId = "";
    public static String fbNativeId = "";
    public static String appnextNativeId = "";
    public static String admobBannerId = "";
    public static String admobInterstitialId = "";
    public static String admobNativeId = "";
    public static String privacyPolicyUrl = "";
    public static String admobAppId = "";
    public static String admobRewardId = "";
    RelativeLayout rootLayout;
    /**
     * The same array and request code 1 are used by requestStoragePermissions and by the rationale
     * dialog's re-request. onRequestPermissionsResult reads index 0 as read and index 1 as write.
     */
    String permissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * True between onStart/onResume and onPause/onStop/onDestroy. The ad callbacks use it so a
     * loaded ad is only shown while the splash is in front.
     */
    public boolean isVisible = true;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        requestQueue = Volley.newRequestQueue(this);
        rootLayout = findViewById(R.id.rootView);
        // Network and ad work start here only when permissions are already held; otherwise
        // onRequestPermissionsResult continues the flow after the user answers.
        if (!hasStoragePermissions()) {
            requestStoragePermissions();
        } else {
            if (isNetworkAvailable()) {
                fetchAds();
            } else {
                openNextScreen();

            }
        }
    }

    /**
     * With app lock on, the lock screen opens at once. Otherwise MainActivity opens after a 2000
     * ms pause, so the splash stays visible when no ad is shown.
     */
    private void openNextScreen() {
        if (PrefsHelper.getBoolean(this, PrefKeys.appLockKey)) {
            // The "SplashActivity" extra makes PatternLoakActivity open MainActivity after a
            // correct pattern.
            startActivity(new Intent(this, PatternLoakActivity.class).putExtra("Activity", "SplashActivity"));
            finish();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            }, 2000);
        }
    }

    /**
     * Both permissions must be granted; one without the other counts as missing and triggers a
     * request for both.
     */
    private boolean hasStoragePermissions() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result falls through to break without finishing or moving on, so the
                // splash stays where it is.
                if (grantResults.length > 0) {
                    boolean readStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (readStorage && writeStorage) {
                        if (isNetworkAvailable()) {
                            fetchAds();
                        }else{
                            openNextScreen();
                        }
                    } else {
                        // Before Android M there is no rationale check, so a denial there goes
                        // straight to finish().
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The rationale dialog shows only when both permissions may still be
                            // asked for; otherwise the app closes, as Cancel in the dialog does.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showPermissionDialog("You need to allow access to all the permissions", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(SplashActivity.this.permissions,
                                                    1);
                                        }
                                    }
                                });
                                return;
                            }
                        }
                        finish();
                    }
                }

                break;
        }
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * A network that is still connecting counts as available, so fetchAds may start before a
     * connection is fully up; its error path then falls back to openNextScreen.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public void fetchAds() {

        // Volley POSTs the package name (see getParams) and delivers the body as a string on the
        // main thread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://adserver.example/adsfolder/getAds.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The expected reply is an object whose "result" array holds the IDs in its
                    // first element; later elements are ignored.
                    JSONObject obj = new JSONObject(response);
                    JSONArray jsonArray = obj.getJSONArray("result");
                    admobAppId = jsonArray.getJSONObject(0).getString("admob_appid");
                    admobBannerId = jsonArray.getJSONObject(0).getString("admob_banner");
                    admobInterstitialId = jsonArray.getJSONObject(0).getString("admob_ineterstitial");
                    admobNativeId = jsonArray.getJSONObject(0).getString("admob_native");
                    appnextNativeId = jsonArray.getJSONObject(0).getString("appnext_native");
                    appnextInterId = jsonArray.getJSONObject(0).getString("appnext_inter");
                    appnextBannerId = jsonArray.getJSONObject(0).getString("appnext_banner");
                    admobRewardId = jsonArray.getJSONObject(0).getString("admob_reward");
                    fbNativeId = jsonArray.getJSONObject(0).getString("fb_native");
                    fbInterstitialId = jsonArray.getJSONObject(0).getString("fb_interstitial");
                    fbNativeBannerId = jsonArray.getJSONObject(0).getString("fb_nativeBanner");
                    privacyPolicyUrl = jsonArray.getJSONObject(0).getString("privacy_policy");
                    Log.d("Response", response);
                    // Ad setup runs only after all the fields above parsed; a missing key throws
                    // JSONException, which skips it and moves on as the offline branch does.
                    if (!response.equals("")) {
                        // AdMob is initialised with the fetched app ID before any interstitial is
                        // requested.
                        MobileAds.initialize(SplashActivity.this, admobAppId);
                        // The target follows the same rule as openNextScreen: the lock screen with
                        // the "SplashActivity" extra when app lock is on, otherwise MainActivity,
                        // but without the 2000 ms pause.
                        showAdmobInterstitial(PrefsHelper.getBoolean(SplashActivity.this, PrefKeys.appLockKey)
                                ? new Intent(SplashActivity.this, PatternLoakActivity.class).putExtra("Activity", "SplashActivity")
                                : new Intent(SplashActivity.this, MainActivity.class));

                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // A malformed or incomplete reply still moves on through openNextScreen,
                    // keeping its app-lock check and delay.
                    openNextScreen();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or server error takes the same path as being offline.
                openNextScreen();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("app_package", getPackageName());
                return params;

            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    public void onStart() {
        // isVisible is set before super here and after super in the other callbacks; every
        // callback runs before any later ad callback, so the order does not change the outcome.
        isVisible = true;
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isVisible = false;
    }

    /**
     * Loads an AdMob interstitial and moves on to the given intent when the ad closes, when it
     * cannot be shown, or when setup throws. A failed load hands over to the Facebook loader
     * instead of moving on.
     */
    private void showAdmobInterstitial(Intent intent) {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Example: if the user presses Home while the ad loads, onPause sets isVisible
                    // false, so the loaded ad is skipped and the target screen starts at once.
                    if (interstitialAd.isLoaded()) {
                        if (isVisible) {
                            interstitialAd.show();
                        } else {
                            startAndFinish(intent);

                        }
                    } else {
                        startAndFinish(intent);
                    }
                }

                @Override
                public void onAdClosed() {
                    // After the user closes a shown ad, the target opens and the splash finishes.
                    startAndFinish(intent);
                }

                // A failed AdMob load hands the same intent to the Facebook loader, which is the
                // second and last source in the chain.
                @Override
                public void onAdFailedToLoad(int i) {
                    // Code to be executed when an ad request fails.
                    showFacebookInterstitial(intent);
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when the ad is displayed.
                }
            });
            interstitialAd.setAdUnitId(admobInterstitialId);
            // An ad unit ID of "NA" from the server means no AdMob interstitial, so no request is
            // made.
            if (!interstitialAd.getAdUnitId().equals("NA")) {
                interstitialAd.loadAd(adRequest);
            } else {
                startAndFinish(intent);
            }

        } catch (Exception e) {
            // Any exception while building or loading the ad still moves on, so the splash does
            // not stall here.
            startAndFinish(intent);
            e.printStackTrace();
        }
    }

    /**
     * Finishing after the start removes the splash from the back stack, so Back from the next
     * screen does not return here.
     */
    public void startAndFinish(Intent intent) {
        startActivity(intent);
        finish();
    }

    /**
     * Follows the same pattern as the AdMob loader, using fbInterstitialId as the placement. Every
     * outcome here ends in startAndFinish, since there is no further fallback.
     */
    public void showFacebookInterstitial(Intent intent) {
        try {
            InterstitialAd interstitialAd = new InterstitialAd(this, fbInterstitialId);
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Closing the shown ad moves on to the target screen.
                    startAndFinish(intent);
                }

                // An error, including a failed load, still opens the target screen.
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Interstitial ad failed to load
                    startAndFinish(intent);

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The same visibility rule as the AdMob path applies: a loaded ad is shown
                    // only while the splash is in front.
                    if (interstitialAd.isAdLoaded()) {
                        if (isVisible) {
                            // Show the ad
                            interstitialAd.show();
                        } else {
                            startAndFinish(intent);
                        }

                    } else {
                        startAndFinish(intent);

                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };
            interstitialAd.buildLoadAdConfig()
                    .withAdListener(interstitialAdListener);

            // A placement ID of "NA" skips the Facebook request and goes straight to the target.
            if (!interstitialAd.getPlacementId().equals("NA")) {
                interstitialAd.loadAd();
            } else {
                startAndFinish(intent);

            }
        } catch (Exception e) {
            // A constructor or load failure still moves on to the target screen.
            startAndFinish(intent);
            e.printStackTrace();
        }


    }
}
