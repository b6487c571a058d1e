/*
 * Hosts a bottom-navigation screen that swaps three fragments into one container, and exposes
 * static torch, sound and ad helpers that other code calls without holding the activity. onCreate
 * must run first: it fills the static preferences, sound, vibrator and appActivity fields that
 * those helpers read, and it opens the camera once through getCamera. turnOnFlash and turnOffFlash
 * share the static camera, params and isFlashOn state, which onDestroy clears. Ads are set up only
 * when the stored ADS_OFF flag is not true, and displayAd then alternates between showing the
 * requested interstitial and requesting the next one.
 */
package company.blackbird.flashlight;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity {

    /**
     * Default preferences, also read by the flash helpers for the CB2 checkbox that switches
     * vibration; its default of true means vibration until that box is unchecked.
     */
    public static SharedPreferences preferences;

    /**
     * Shared by every caller of the static flash helpers; null until getCamera opens it, and null
     * again after onDestroy.
     */
    public static Camera camera;
    public static Camera.Parameters params;
    /**
     * isFlashOn guards the helpers, so repeated on or off calls do nothing and vibrate only once.
     */
    public static boolean isFlashOn, isScreenOn;

    /**
     * Set in onCreate; the static helpers use it for permission checks and ads, so they need
     * onCreate to have run.
     */
    private static MainActivity appActivity;


    static SoundPool mSoundPool;
    static int mStreamId;
    static AudioManager audioManager;
    static Vibrator vibrator;
    /**
     * Time of the previous back press in milliseconds; it is 0 at start, so the first press never
     * exits.
     */
    private static long back_pressed;

    public static final String ADS_OFF = "ADS_OFF";
    public static SharedPreferences PurchasesPreferences;

    public static final String NUMBER_OF_GP = "NUMBER_OF_GP";

    public static BillingClient mBillingClient;
    public static BillingFlowParams flowParams;

    private String FIRST_START = "FIRST_START_BOOL";

    ActionBar actionBar;

    /**
     * Menu item id of the fragment now shown, so that reselecting the same item does not reload
     * it.
     */
    public static int NowOpenPage = 0;

    private InterstitialAd mInterstitialAd;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing lets other apps open the camera and puts the torch out; nulling the static field
        // lets getCamera open it again when the activity is recreated.
        if (camera != null) {
            camera.release();
            camera = null;
            isFlashOn = false;
        }
    }

    /**
     * null when ads are off, true after an ad request, and false after that ad was shown.
     */
    Boolean loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_main);

        new Universal_Class().RateApp(MainActivity.this);


        getCamera();

        // Reads the first-start flag off the main thread. The intro opens only while FIRST_START
        // is unset or true, and the flag is set false right after.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

                if (settings.getBoolean(FIRST_START, true)) {
                    Intent intent = new Intent(MainActivity.this, Intro_Activity.class);
                    startActivity(intent);

                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean(FIRST_START, false);
                    editor.apply();
                }
            }

        }).start();

        PurchasesPreferences = getSharedPreferences(ADS_OFF, 0);
        PurchasesPreferences = getSharedPreferences(NUMBER_OF_GP, 0);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // The static pool outlives a recreated activity, so the old pool is released before a new
        // one with up to four streams is built.
        if (mSoundPool != null) mSoundPool.release();
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);

        mSoundPool.load(MainActivity.this, R.raw.sound, 1);

        try {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        } catch (Throwable t) {
        }

        // true here means ads are turned off, not on.
        Boolean ADS = false;

        if (PurchasesPreferences.contains(ADS_OFF)) {
            if (PurchasesPreferences.getBoolean(ADS_OFF, false)) {
                // Ads OFF
                ADS = true;
            }
        }

        // The flash methods need the activity even when ads are off
        appActivity = this;

        if (!ADS) {
            // Ads ON
            try {
                MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

                createAdmob();
            } catch (Throwable t) {
            }
        }

        BottomNavigationView navigation = findViewById(R.id.navigation);

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        actionBar = getSupportActionBar();

        // Matches the fragment loaded below, so tapping the flashlight item first does nothing.
        NowOpenPage = R.id.scan_page;
        actionBar.setTitle(getString(R.string.title_1_main));

        loadFragment(Flashlight_Fragment.newInstance());

    }

    /**
     * Each item loads its fragment and title only once: create_page gives Screen_Light_Fragment,
     * scan_page gives Flashlight_Fragment and settings_page gives Morse_Fragment. Returning true
     * keeps the item selected; an unknown id or any thrown error returns false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            try {
                switch (item.getItemId()) {

                    case R.id.create_page:

                        if (NowOpenPage != R.id.create_page) {

                            loadFragment(Screen_Light_Fragment.newInstance());
                            actionBar.setTitle(getString(R.string.title_2_main));
                            NowOpenPage = R.id.create_page;
                        }
                        return true;

                    case R.id.scan_page:

                        if (NowOpenPage != R.id.scan_page) {

                            loadFragment(Flashlight_Fragment.newInstance());
                            actionBar.setTitle(getString(R.string.title_1_main));
                            NowOpenPage = R.id.scan_page;
                        }
                        return true;

                    case R.id.settings_page:

                        if (NowOpenPage != R.id.settings_page) {

                            loadFragment(Morse_Fragment.newInstance());

                            actionBar.setTitle(getString(R.string.title_3));
                            NowOpenPage = R.id.settings_page;
                        }
                        return true;
                }
            } catch (Throwable t) {
                return false;
            }

            return false;
        }
    };

    /**
     * Replaces whatever is in fl_content without adding to the back stack, so back presses reach
     * onBackPressed below.
     */
    private void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_content, fragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {

        // Exits only when this press comes within 2000 ms of the previous one. For example,
        // presses at 10000 and 11500 ms give 12000 > 11500 and exit, while a second press at 12500
        // only shows the toast again. Every press restarts the window.
        if (back_pressed + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), getString(R.string.exit), Toast.LENGTH_SHORT).show();
        }

        back_pressed = System.currentTimeMillis();
    }


    /**
     * Opens the default camera only once and caches its parameters. A failure leaves camera null,
     * which the flash helpers check before use.
     */
    private static void getCamera() {

        if (camera == null) {

            try {

                camera = Camera.open();
                params = camera.getParameters();

            } catch (Throwable t) {

            }
        }
    }


    /**
     * Without the camera permission it only asks for it with request code 1, so the torch lights
     * only on a later call after the permission is granted.
     */
    public static void turnOnFlash() {

        if (ContextCompat.checkSelfPermission(appActivity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {

            getCamera();

            if (!isFlashOn) {

                try {
                    if (preferences.getBoolean("CB2", true)) {

                        vibrator.vibrate(50);

                    }
                } catch (Throwable t) {
                }


                // If opening the camera failed, isFlashOn stays false, so a later call tries
                // again; the vibration above has already happened.
                if (camera == null) {
                    return;
                }

                // The torch mode is set on freshly read parameters before the preview starts;
                // turnOffFlash undoes both in the same order.
                params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
                camera.startPreview();
                isFlashOn = true;

            }

        } else {
            ActivityCompat.requestPermissions(appActivity,
                    new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    /**
     * Scales playback to the music stream's relative volume, so 5 of 15 gives 0.33 on both
     * channels. It stops the previous stream so sounds do not overlap, then plays sample 1 once at
     * normal rate. It does nothing before onCreate sets audioManager.
     */
    public static void audio() {

        if (audioManager != null) {
            float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float volume = streamVolumeCurrent / streamVolumeMax;
            mSoundPool.stop(mStreamId);
            mStreamId = mSoundPool.play(1, volume, volume, 1, 0, 1);
        }
    }

    public static void turnOffFlash() {

        if (ContextCompat.checkSelfPermission(appActivity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {

            getCamera();

            if (isFlashOn) {

                try {
                    if (preferences.getBoolean("CB2", true)) {
                        vibrator.vibrate(50);
                    }
                } catch (Throwable t) {
                }


                // Without a camera it returns with isFlashOn still true.
                if (camera == null || params == null) {
                    return;
                }

                params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                camera.stopPreview();
                isFlashOn = false;
            }

        } else {
            ActivityCompat.requestPermissions(appActivity,
                    new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    /**
     * loaded is set right after the request, before the ad arrives. displayInterstitial checks
     * isLoaded, so a show attempted before then does nothing.
     */
    private void createAdmob() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        loaded = true;
    }

    /**
     * Static entry to displayAd through appActivity.
     */
    public static void nativeDisplayAd() {
        appActivity.displayAd();
    }

    /**
     * Calls alternate: one call shows the requested ad and clears the flag, and the next call
     * requests a new ad. With ads off no ad was ever requested, loaded stays null and nothing is
     * asked for.
     */
    public void displayAd() {

        if (loaded == null) return;
        if (loaded) {
            displayInterstitial();
            loaded = false;
        } else {
            createAdmob();
        }
    }

    public void displayInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
