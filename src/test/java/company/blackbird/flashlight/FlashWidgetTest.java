package company.blackbird.flashlight;

import android.appwidget.AppWidgetManager;
import android.hardware.Camera;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlashWidgetTest extends Host {

    @Test
    public void eachTapOnTheWidgetTogglesTheFlashUntilItIsRemoved() {
        // The widget is used before MainActivity has run in this process.
        MainActivity.preferences = null;
        FlashWidget.isFlashOn = false;
        FlashWidget.camera = null;
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        int widget = host.createWidget(FlashWidget.class, R.layout.flash_widget);
        idle();

        for (int tap = 0; tap < 4; tap++) {
            boolean wasOn = FlashWidget.isFlashOn;
            host.getViewFor(widget).findViewById(R.id.widget_button).performClick();
            idle();
            // Robolectric's widget host takes no update by ComponentName: read what was sent.
            ImageView button = (ImageView) FlashWidget.views.apply(app, null);
            assertEquals(!wasOn, FlashWidget.isFlashOn);
            assertEquals(wasOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH,
                    FlashWidget.camera.getParameters().getFlashMode());
            assertEquals(wasOn ? R.drawable.flash_button_1 : R.drawable.flash_button_2, shown(button.getDrawable()));
        }

        Camera camera = FlashWidget.camera;
        new FlashWidget().onDisabled(app);
        assertTrue(shadowOf(camera).isReleased());
        assertNull(FlashWidget.camera);
    }
}
