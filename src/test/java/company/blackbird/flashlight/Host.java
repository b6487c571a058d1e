/*
 * Base class for the Robolectric tests. device() puts the application, static flags, brightness,
 * first-start flag and camera permission into a known state. The helpers launch MainActivity,
 * drain the main looper after clicks, and observe drawables, threads, ads and started activities.
 */
package company.blackbird.flashlight;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.view.View;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the host's part (Robolectric starts MainActivity as the launcher does) and
 * a device state set anew for each test, as the app's static fields outlive a test.
 */
abstract class Host {

    /**
     * Set again in device() for every test, and used by subclasses as the Context for shadows and
     * preferences.
     */
    Application app;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        MainActivity.camera = null;
        MainActivity.isFlashOn = false;
        // Reset so that Screen_Light_Fragment can show its permission dialog again in each test.
        MainActivity.isScreenOn = false;
        Flashlight_Fragment.flashing_1 = false;
        Flashlight_Fragment.flashing_3 = false;
        // A phone always has a brightness; the intro is its own job's test.
        Settings.System.putInt(app.getContentResolver(), "screen_brightness", 100);
        // Set to false so that launches skip the first-start behaviour tied to this key.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("FIRST_START_BOOL", false).commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    ActivityController<MainActivity> launch() {
        // setup() runs create, start, postCreate, resume and visible, so the page can be clicked
        // as soon as it is returned.
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    MainActivity start() {
        return launch().get();
    }

    static void idle() {
        // Runs every task queued on the main looper, so the results of clicks and posted work are
        // in place before the asserts that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View parent, int id) {
        // performClick runs the listener at once; idle then drains whatever the listener posted.
        parent.findViewById(id).performClick();
        idle();
    }

    static void page(MainActivity activity, int item) {
        click((BottomNavigationView) activity.findViewById(R.id.navigation), item);
    }

    /** Waits up to two seconds for a flash pattern's Timer thread to set the flash. */
    static boolean waitFlash(boolean on) throws InterruptedException {
        // 200 polls of 10 ms give the two-second limit, and the loop stops early as soon as the
        // flash state matches.
        for (int i = 0; i < 200 && MainActivity.isFlashOn != on; i++) {
            Thread.sleep(10);
        }
        return MainActivity.isFlashOn == on;
    }

    /** How many threads are inside the run() of the given flash pattern task. */
    static int loopsRunning(Class<?> task) {
        int loops = 0;
        // getAllStackTraces takes a snapshot of every live thread. The break counts each thread
        // once, even if run appears more than once in its stack.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(task.getName()) && frame.getMethodName().equals("run")) {
                    loops++;
                    break;
                }
            }
        }
        return loops;
    }

    static int shown(Drawable drawable) {
        // Gives the resource id the drawable was loaded from, so tests compare ids instead of
        // pixels.
        return shadowOf(drawable).getCreatedFromResId();
    }

    static int adsShown() {
        // Each InterstitialAd log line counts as one ad.
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    Intent nextStarted() {
        // Takes the next activity the app started from the queue, or null if none is left.
        return shadowOf(app).getNextStartedActivity();
    }
}
