/*
 * Robolectric tests of MainActivity's flashlight page. They cover the light button switching torch
 * mode, camera preview, button images, sound, vibration and the ad count, and the SOS and strobe
 * buttons driving Flashlight_Fragment.Flashing_Task loops on other threads. They also cover the
 * path where camera permission is missing. The threaded checks poll the static
 * MainActivity.isFlashOn through waitFlash and count live loops through loopsRunning. Each test
 * relies on Host.device to reset the static flags first.
 */
package company.blackbird.flashlight;

import android.Manifest;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlashPageTest extends Host {

    /**
     * Reads the torch mode from the static MainActivity.camera, which Host.device sets to null, so
     * this throws if no camera was opened during the test.
     */
    private static String flashMode() {
        return MainActivity.camera.getParameters().getFlashMode();
    }

    @Test
    public void lightButtonTurnsTheTorchOnAndOff() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        View page = activity.getWindow().getDecorView();

        click(page, R.id.button2);
        assertTrue(MainActivity.isFlashOn);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        assertTrue(shadowOf(MainActivity.camera).isPreviewing());
        assertEquals(R.drawable.button_scan_2_2, shown(page.findViewById(R.id.button2).getBackground()));
        assertEquals(R.drawable.flash_button_2, shown(page.findViewById(R.id.flash_button).getBackground()));
        assertTrue(shadowOf(MainActivity.mSoundPool).wasResourcePlayed(R.raw.sound));
        // The shadow records the last vibration length; 50 ms is the same feedback pulse the
        // screen-light buttons use.
        assertEquals(50, shadowOf((Vibrator) app.getSystemService(Vibrator.class)).getMilliseconds());

        click(page, R.id.button2);
        assertFalse(MainActivity.isFlashOn);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        assertFalse(shadowOf(MainActivity.camera).isPreviewing());
        assertEquals(R.drawable.button_scan_2_1, shown(page.findViewById(R.id.button2).getBackground()));
        assertEquals(R.drawable.flash_button_1, shown(page.findViewById(R.id.flash_button).getBackground()));
        // adsShown counts InterstitialAd log lines, so 1 means exactly one such entry across the
        // on and off presses.
        assertEquals(1, adsShown());

        // Made anew, as on rotation, the activity lets the camera and the torch go: one press lights it.
        click(page, R.id.button2);
        controller.recreate();
        click(controller.get().getWindow().getDecorView(), R.id.button2);
        assertTrue(MainActivity.isFlashOn);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
    }

    @Test
    public void sosFlashesUntilTheLightButtonStopsItWithTheFlashOff() throws Exception {
        View page = start().getWindow().getDecorView();

        // A second press leaves the one SOS loop running.
        click(page, R.id.button1);
        click(page, R.id.button1);
        // Waiting for on, then off, then on again shows that the loop keeps toggling the torch
        // instead of setting it once.
        assertTrue(waitFlash(true));
        assertEquals(1, loopsRunning(Flashlight_Fragment.Flashing_Task.class));
        assertTrue(waitFlash(false));
        assertTrue(waitFlash(true));
        click(page, R.id.button2);
        // The 900 ms pause gives the Timer thread time to notice the stop, and idle then runs any
        // UI work it posted.
        Thread.sleep(900);
        idle();
        assertFalse(Flashlight_Fragment.flashing_1);
        assertFalse(MainActivity.isFlashOn);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        assertEquals(R.drawable.flash_button_1, shown(page.findViewById(R.id.flash_button).getBackground()));
    }

    @Test
    public void strobeStepsThroughFiveSpeedsAndStops() throws Exception {
        ActivityController<MainActivity> controller = launch();
        View page = controller.get().getWindow().getDecorView();
        View strobe = page.findViewById(R.id.button3);

        // Six presses: five speeds and then button_scan_3_1 again, so the sixth press wraps back
        // to the first speed while flashing_3 stays true.
        int[] images = {R.drawable.button_scan_3_1, R.drawable.button_scan_3_2, R.drawable.button_scan_3_3,
                R.drawable.button_scan_3_4, R.drawable.button_scan_3_5, R.drawable.button_scan_3_1};
        int[] seen = new int[images.length];
        for (int i = 0; i < images.length; i++) {
            click(page, R.id.button3);
            seen[i] = shown(strobe.getBackground());
        }
        assertArrayEquals(images, seen);
        assertTrue(Flashlight_Fragment.flashing_3);
        assertTrue(waitFlash(true));
        assertEquals(1, loopsRunning(Flashlight_Fragment.Flashing_Task.class));

        // Made anew, the page goes on from the running speed.
        controller.recreate();
        page = controller.get().getWindow().getDecorView();
        strobe = page.findViewById(R.id.button3);
        click(page, R.id.button3);
        // One press after recreation shows speed 2, so the speed reached before, 1 after wrapping,
        // carried over to the new activity.
        assertEquals(R.drawable.button_scan_3_2, shown(strobe.getBackground()));

        click(page, R.id.button1);
        assertFalse(Flashlight_Fragment.flashing_3);
        assertEquals(R.drawable.button_scan_3_0, shown(strobe.getBackground()));
        // Clearing flashing_1 directly stops any SOS loop that the button1 press started. The 2100
        // ms sleep gives that thread time to leave before the next test.
        Flashlight_Fragment.flashing_1 = false;
        Thread.sleep(2100);
    }

    @Test
    public void withoutCameraPermissionButtonsOnlyAskForIt() {
        // Camera permission is denied before launch, so each of the three buttons should only ask
        // for it.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MainActivity activity = start();
        View page = activity.getWindow().getDecorView();

        ShadowActivity.PermissionsRequest before = null;
        for (int button : new int[]{R.id.button1, R.id.button2, R.id.button3}) {
            click(page, button);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // assertNotSame shows that every press made a new request, not that the same old
            // request was read again.
            assertNotSame(before, request);
            assertEquals(1, request.requestCode);
            assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
            before = request;
        }
        assertFalse(MainActivity.isFlashOn);
        assertFalse(Flashlight_Fragment.flashing_1 || Flashlight_Fragment.flashing_3);
        assertEquals(R.drawable.button_scan_3_0, shown(page.findViewById(R.id.button3).getBackground()));
    }
}
