/*
 * A home-screen widget whose button toggles the camera torch. updateAppWidget wires the button to
 * broadcast ACTION_WIDGET_RECEIVER. onReceive handles that broadcast by calling turnOnFlash or
 * turnOffFlash and redrawing the button image. State is static and shared across broadcasts: one
 * lazily opened Camera with its Parameters, the isFlashOn flag, and the "light_state" preference
 * that is rewritten after each tap. onDisabled releases the camera.
 */
package company.blackbird.flashlight;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.Toast;

public class FlashWidget extends AppWidgetProvider {

    public static String ACTION_WIDGET_RECEIVER = "company.blackbird.flashlight.ACTION_WIDGET_RECEIVER";
    /**
     * Opened once by getCamera and kept open between taps; only onDisabled releases it and sets it
     * back to null.
     */
    public static Camera camera;
    public static Parameters params;
    /**
     * In-memory only, so it starts false in a fresh process and the first tap then takes the
     * turn-on branch in onReceive.
     */
    public static boolean isFlashOn;
    public static SharedPreferences preferences;
    static RemoteViews views;
    static Vibrator vibrator;

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        preferences = PreferenceManager.getDefaultSharedPreferences(context);


        views = new RemoteViews(context.getPackageName(), R.layout.flash_widget);

        // Tapping the widget button sends the broadcast handled in onReceive
        Intent intentClick = new Intent(ACTION_WIDGET_RECEIVER);
        // Request code 0 with the same action gives every widget id the same broadcast, so each
        // instance's button reaches the same handler.
        PendingIntent pendingIntentClick = PendingIntent.getBroadcast(context, 0, intentClick, 0);
        views.setOnClickPendingIntent(R.id.widget_button, pendingIntentClick);


        appWidgetManager.updateAppWidget(appWidgetId, views);

    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {


        // An empty array leaves every widget untouched.
        for (int appWidgetId : appWidgetIds) {

            updateAppWidget(context, appWidgetManager, appWidgetId);

        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // When "was_start" is set, MainActivity's camera is released before the widget opens its
        // own through getCamera.
        if (preferences.getBoolean("was_start", false)) {
            MainActivity.camera.release();
        }
        AppWidgetManager widget = AppWidgetManager.getInstance(context);
        views = new RemoteViews(context.getPackageName(), R.layout.flash_widget);

        // Only the widget's own click sends this action; super.onReceive below passes the system's
        // widget broadcasts on to onUpdate.
        if (ACTION_WIDGET_RECEIVER.equals(action)) {
            // isFlashOn picks the direction; "light_state" only gates whether the hardware is
            // switched, and is then set to the flash's actual state, so a tap that finds the two
            // apart brings them back in line.
            if (isFlashOn) {
                if (preferences.getBoolean("light_state", false)) {
                    vibrator.vibrate(50);
                    views.setImageViewResource(R.id.widget_button, R.drawable.flash_button_1);
                    turnOffFlash(context);
                }
                Editor editor = preferences.edit();
                editor.putBoolean("light_state", isFlashOn);
                editor.apply();
            } else {
                if (!preferences.getBoolean("light_state", false)) {
                    views.setImageViewResource(R.id.widget_button, R.drawable.flash_button_2);
                    turnOnFlash(context);
                }
                Editor editor = preferences.edit();
                editor.putBoolean("light_state", isFlashOn);
                editor.apply();
            }
            // Pushes the views to every instance of this provider by ComponentName, not only to
            // the tapped widget.
            widget.updateAppWidget(new ComponentName(context, FlashWidget.class), views);
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onDisabled(Context context) {
        // The null check makes this a no-op when no tap ever opened the camera.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * If Camera.open or getParameters throws, the exception reaches the catch in the calling
     * toggle method, which shows the error toast.
     */
    private static void getCamera() {
        if (camera == null) {
            camera = Camera.open();
            params = camera.getParameters();
        }
    }


    public void turnOnFlash(Context context) {
        try {
            getCamera();
            // Already on means the call changes nothing and the preference keeps its value.
            if (!isFlashOn) {
                try {
                    // "CB2" defaults to true; any vibration failure is swallowed so it cannot stop
                    // the torch from switching.
                    if (preferences.getBoolean("CB2", true)) {
                        vibrator.vibrate(50);
                    }
                } catch (Throwable e) {

                }

                if (camera == null || params == null) {
                    return;
                }
                // Parameters are fetched fresh rather than reused from getCamera, so the mode is
                // applied on top of the camera's current settings.
                params = camera.getParameters();
                params.setFlashMode(Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
                camera.startPreview();
                isFlashOn = true;

            }
        } catch (Throwable err) {
            // Any failure, from opening the camera through startPreview, lands here and leaves
            // isFlashOn false. onReceive then stores that false value in "light_state".
            Toast.makeText(context, R.string.error_permission,
                    Toast.LENGTH_SHORT).show();
            isFlashOn = false;
        }

    }

    public void turnOffFlash(Context context) {
        try {
            getCamera();
            // Only acts when the flag says on; the hardware is never queried, so the flag alone
            // decides.
            if (isFlashOn) {
                try {
                    if (preferences.getBoolean("CB2", true)) {
                        vibrator.vibrate(50);
                    }
                } catch (Throwable e) {

                }

                if (camera == null || params == null) {
                    return;
                }
                params = camera.getParameters();
                params.setFlashMode(Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                // The camera stays open after preview stops, so the next turnOnFlash reuses it
                // without reopening.
                camera.stopPreview();
                isFlashOn = false;

            }
        } catch (Throwable err) {
            Toast.makeText(context, R.string.error_permission,
                    Toast.LENGTH_SHORT).show();
            // The flag is cleared even when switching off failed, so it reads off whatever the
            // hardware did.
            isFlashOn = false;
        }
    }


}
