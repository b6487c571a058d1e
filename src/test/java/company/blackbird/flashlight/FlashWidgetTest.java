/*
 * Robolectric tests of the FlashWidget home-screen widget. Taps toggle the torch and the button
 * image, the system's own update broadcast leaves the flash alone, removing the widget releases
 * the camera, and a saved light_state value does not stop a tap from lighting the torch. addWidget
 * clears the widget's static fields and MainActivity.preferences before each test, on top of
 * Host.device.
 */
package company.blackbird.flashlight;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlashWidgetTest extends Host {

    private ShadowAppWidgetManager host;
    private int widget;

    @Before
    public void addWidget() {
        // The widget is used before MainActivity has run in this process.
        MainActivity.preferences = null;
        // FlashWidget keeps its own static state apart from MainActivity, so Host.device does not
        // reset these fields.
        FlashWidget.isFlashOn = false;
        FlashWidget.camera = null;
        FlashWidget.vibrator = null;
        host = shadowOf(AppWidgetManager.getInstance(app));
        widget = host.createWidget(FlashWidget.class, R.layout.flash_widget);
        // Drains whatever adding the widget posted to the main looper before any test taps it.
        idle();
    }

    private void tap() {
        View button = host.getViewFor(widget).findViewById(R.id.widget_button);
        button.performClick();
        idle();
    }

    @Test
    public void eachTapOnTheWidgetTogglesTheFlashUntilItIsRemoved() {
        for (int tap = 0; tap < 4; tap++) {
            boolean wasOn = FlashWidget.isFlashOn;
            tap();
            // Robolectric's widget host takes no update by ComponentName: read what was sent.
            ImageView button = (ImageView) FlashWidget.views.apply(app, null);
            assertEquals(!wasOn, FlashWidget.isFlashOn);
            // wasOn picks the expected result: after an off state the tap should light the torch,
            // after an on state it should turn it off.
            assertEquals(wasOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH,
                    FlashWidget.camera.getParameters().getFlashMode());
            assertEquals(wasOn ? R.drawable.flash_button_1 : R.drawable.flash_button_2, shown(button.getDrawable()));
        }

        Camera camera = FlashWidget.camera;
        // onDisabled is called directly, as when the last widget is removed. The camera captured
        // before the call must end up released and the static field cleared.
        new FlashWidget().onDisabled(app);
        assertTrue(shadowOf(camera).isReleased());
        assertNull(FlashWidget.camera);
    }

    @Test
    public void theSystemsOwnUpdateLeavesTheFlashAlone() {
        // Adding the widget sent the first update already.
        assertFalse(FlashWidget.isFlashOn);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widget}));
        idle();
        assertFalse(FlashWidget.isFlashOn);

        tap();
        assertTrue(FlashWidget.isFlashOn);
    }

    @Test
    public void aLightStateSavedBeforeARestartDoesNotBlockTheFlash() {
        // commit writes the value at once, so the widget sees light_state from the first tap on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("light_state", true).commit();

        tap();
        tap();
        assertTrue(FlashWidget.isFlashOn);
    }
}
