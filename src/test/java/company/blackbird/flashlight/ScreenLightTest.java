/*
 * Robolectric tests of the screen light page (create_page). A colour button is expected to fill
 * main_color_panel with its colour and raise the system screen brightness to 255; brightness drops
 * to 100 on pause or when the panel is tapped, and a tap also hides the panel. Without the
 * write-settings permission, the page asks once and opens the system page where it can be granted.
 * Brightness is read back from Settings.System, so the tests check the system value the activity
 * wrote.
 */
package company.blackbird.flashlight;

import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenLightTest extends Host {

    /**
     * Reads the system screen_brightness value; Settings.System.getInt throws
     * SettingNotFoundException if it was never set.
     */
    private int brightness() throws Settings.SettingNotFoundException {
        return Settings.System.getInt(app.getContentResolver(), "screen_brightness");
    }

    @Test
    public void colourButtonLightsThePanelAndTheTapRestoresBrightness() throws Exception {
        // CB3 and CB4 are switched on before launch; with them set, the colour button is expected
        // to play R.raw.sound and vibrate for 50 ms.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("CB3", true).putBoolean("CB4", true).commit();
        // launch() hands back the ActivityController, so the test can drive pause and resume
        // itself.
        ActivityController<MainActivity> controller = launch();
        page(controller.get(), R.id.create_page);
        View page = controller.get().getWindow().getDecorView();
        View panel = page.findViewById(R.id.main_color_panel);

        click(page, R.id.color_button_3);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(app.getResources().getColor(R.color.light_color_3), ((ColorDrawable) panel.getBackground()).getColor());
        assertEquals(255, brightness());
        assertTrue(shadowOf(MainActivity.mSoundPool).wasResourcePlayed(R.raw.sound));
        assertEquals(50, shadowOf((Vibrator) app.getSystemService(Vibrator.class)).getMilliseconds());

        // Pausing must drop brightness to 100, and resuming must bring 255 back while the panel is
        // still shown.
        controller.pause();
        assertEquals(100, brightness());
        controller.resume();
        assertEquals(255, brightness());

        click(page, R.id.main_color_panel);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals(100, brightness());
    }

    @Test
    public void withoutWriteSettingsThePageAsksOnceAndOpensTheAppsPage() {
        // MODE_ERRORED denies WRITE_SETTINGS to this app, so the page cannot set brightness and
        // has to ask.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity activity = start();

        page(activity, R.id.create_page);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.message_1),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent opened = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, opened.getAction());
        // The settings page is opened for this package only, through a "package:" data URI.
        assertEquals("package:" + app.getPackageName(), opened.getDataString());

        // Leaving the page and coming back must not ask again: the latest dialog is still the
        // first one.
        page(activity, R.id.scan_page);
        page(activity, R.id.create_page);
        assertSame(ask, ShadowDialog.getLatestDialog());
    }
}
