/*
 * Shows a full-screen coloured panel as a screen light. While the panel is up, the system
 * brightness setting is forced to 255, and the user's level is handed back when the panel is
 * tapped away or the app goes to the background. Two fields carry the state between callbacks:
 * old_light holds the level to restore, and light says whether the panel is lit. Each colour
 * button saves the current level through getLevelBrightness(false), writes 255, plays optional
 * feedback, shows the panel and sets light; the panel's own tap writes old_light back and clears
 * light. Writing the setting needs write access, which checkSystemWritePermission tests and which
 * onCreate may request through a dialog while MainActivity.isScreenOn is false.
 */
package company.blackbird.flashlight;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

/**
 * Keeps no view references in fields. The panel and the buttons are local to onCreateView and are
 * reached only through its listeners.
 */
public class Screen_Light_Fragment extends Fragment
{
    /**
     * Builds the fragment with no arguments. All state is set up in onCreate and onCreateView.
     */
    public static Screen_Light_Fragment newInstance()
    {
        return new Screen_Light_Fragment();
    }

    /**
     * True while the coloured panel is shown and brightness is forced to 255. onPause and onResume
     * read it to decide whether to restore or re-raise brightness.
     */
    private boolean light;
    /**
     * Brightness to restore when the panel closes or the app pauses, in the 0 to 255 range of
     * screen_brightness.
     */
    private int old_light;

    /**
     * Runs once per fragment instance, before onCreateView, so old_light is filled before any
     * button, panel tap or onPause can read it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) // создание фрагмента
    {
        // Without this call, onCreateOptionsMenu is never invoked and the settings item does not
        // appear.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        // true is the only argument that can open the permission dialog. When write access is
        // already granted, the call just records the starting brightness.
        getLevelBrightness(true);
    }

    /**
     * Saves the current system brightness into old_light so it can be restored later.
     * askPermission allows the permission dialog when write access is missing. Buttons pass
     * false, so only onCreate can ask.
     */
    public void getLevelBrightness(boolean askPermission) // запомнить текущий уровень яркости
    {
        // Without write access, old_light is left as it was, so a button press made before access
        // is granted still restores the last level that could be read.
        if (checkSystemWritePermission())
        {
            try
            {
                // Reads the same system-wide setting that the buttons, the panel tap and onPause
                // write, so saved and restored values are always on one scale.
                old_light = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            }

            catch (Settings.SettingNotFoundException e)
            {
                // The setting was not found, so old_light keeps its previous value. On the first
                // call that is 0, and a later restore would then write 0.
                e.printStackTrace();
            }
        }

        else if (askPermission && !MainActivity.isScreenOn)
        {
            // One listener serves both buttons, told apart by the int argument. Closing the dialog
            // with the back key calls neither case, so MainActivity.preferences is then not set
            // here.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    switch (i)
                    {
                        // Both answers load the default shared preferences into
                        // MainActivity.preferences, which the sound and vibration checks read.
                        case DialogInterface.BUTTON_POSITIVE: // если пользователь нажал "разрешить"

                            MainActivity.preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

                            // Открыть окно системных настроек для изменения уровня яркости
                            Intent myIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            // The package URI opens this app's own page in the
                            // modify-system-settings screen, not the general list.
                            myIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                            // Leaves the app for the system page, which pauses this fragment
                            // first. Nothing waits for a result; the user's choice is only seen on
                            // the next checkSystemWritePermission call, for example at the next
                            // colour button press.
                            startActivity(myIntent);

                            // Without this break, the positive case would fall through into the
                            // negative case and load the preferences a second time.
                            break;

                        case DialogInterface.BUTTON_NEGATIVE: // если пользователь отложил изменение уровня яркости
                            MainActivity.preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

                            break;

                    }
                }
            };

            // Устанавливаем вид нашего диалогового окна
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // show returns at once, and the answer arrives later through listener, after
            // getLevelBrightness has returned, so onCreate never waits for the user. The strings
            // come from the activity, which is attached while onCreate runs.
            builder.setMessage(getActivity().getString(R.string.message_1))

                    // Устанавливаем кнопки
                    .setPositiveButton(getActivity().getString(R.string.yes), listener)

                    .setNegativeButton(getActivity().getString(R.string.later), listener).show();

            // Set after the dialog is shown, whatever the user answers. While this static flag
            // stays true, later calls with askPermission true show no dialog.
            MainActivity.isScreenOn = true;
        }
    }

    /**
     * Adds the actionbar_fr_2 items, settings_page among them, to the activity's action bar while
     * this fragment is part of it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) // создание меню в ActionBar
    {
        inflater.inflate(R.menu.actionbar_fr_2, menu);
        // Fragment's own implementation adds nothing, so all items here come from the inflate
        // above.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) // обработчик нажатий в ActionBar
    {
        // Only the settings item is handled here. Every item, including that one, is still passed
        // to super.
        switch (item.getItemId())
        {
            case (R.id.settings_page): // если нажата кнопка "настройки"
            {
                // Вызов окна настроек приложения
                Intent myIntent = new Intent(getContext(), Settings_Activity.class);
                // Opens Settings_Activity on top of the app, which pauses this fragment, so
                // onPause runs its restore step while settings are open.
                startActivity(myIntent);
                break;
            }
        }

        // Fragment's default implementation returns false, so this method reports false even after
        // opening the settings screen.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs whenever the fragment leaves the foreground, including when the dialog or the menu
     * opens another screen. Because of the empty catch, a failed read leaves old_light unchanged
     * and a failed write leaves the system setting as it was.
     */
    @Override
    public void onPause() // приложение свернуто, но работает в фоновом режиме
    {
        super.onPause();

        // Throwable is caught so that a failed write, for example without WRITE_SETTINGS access,
        // does not stop the pause.
        try
        {
            // если подсветка выключена, запомнить текущую яркость, иначе вернуть сохранённую
            if (!light)
            {
                // Refreshing old_light here keeps it in step with brightness changes the user made
                // elsewhere while the panel was off, so a later restore brings back the newest
                // level and not the one saved at onCreate.
                old_light = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            }

            // When light is false, the value just read is written back unchanged. When light is
            // true, this restores the level saved before the panel forced 255, so the user's
            // brightness returns while the app is in the background.
            Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, old_light);
        }

        catch (Throwable e)
        {

        }
    }

    /**
     * Reads nothing, so old_light still holds the level saved before the panel lit, ready for the
     * next panel tap or pause. When light is false, the system brightness is left to the user.
     */
    @Override
    public void onResume() // приложение запущено, находится в полноэкранном режиме
    {
        super.onResume();

        // light stays true across a pause, so returning to the app raises brightness to 255 again
        // without another button press.
        if (light)
        {
            // A failed write is swallowed, so brightness then stays at the level onPause wrote
            // back.
            try
            {
                // 255 is the top of the screen_brightness range.
                Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
            }

            catch (Throwable e)
            {

            }
        }
    }

    /**
     * Inflates the page and wires nine listeners: eight colour buttons that light the panel, and
     * the panel itself, which turns it off. All of them act on this fragment's light and old_light
     * fields, so the value saved by one listener is the one restored by another.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_2, container, false);

        // Declared final so the anonymous listeners can capture it; it is the one view they all
        // share.
        final RelativeLayout main_color_panel = view.findViewById(R.id.main_color_panel);

        // Each button is wired below to the light_color resource with the same number, so button 1
        // shows light_color_1, button 2 shows light_color_2, and so on.
        ImageButton colorButton1 = view.findViewById(R.id.color_button_1);
        ImageButton colorButton2 = view.findViewById(R.id.color_button_2);
        ImageButton colorButton3 = view.findViewById(R.id.color_button_3);

        ImageButton colorButton4 = view.findViewById(R.id.color_button_4);
        ImageButton colorButton5 = view.findViewById(R.id.color_button_5);
        ImageButton colorButton6 = view.findViewById(R.id.color_button_6);

        ImageButton colorButton7 = view.findViewById(R.id.color_button_7);
        ImageButton colorButton8 = view.findViewById(R.id.color_button_8);

        // Tapping the lit panel turns it off and restores the saved brightness.
        main_color_panel.setOnClickListener(new View.OnClickListener() { // отключение подсветки

            @Override
            public void onClick(View view)
            {
                // Hides the panel first, so it disappears even if the brightness write below
                // throws.
                main_color_panel.setVisibility(View.INVISIBLE);

                try
                {
                    // Restores whichever level was saved last: by a colour button press, by
                    // onPause while the panel was off, or by onCreate.
                    Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, old_light);

                    // Sound and vibration each have their own try, so a failure in one still lets
                    // the other run. light is still cleared afterwards.
                    try
                    {
                        // CB3 and CB4 default to false, so feedback stays off until the preference
                        // has been set.
                        if (MainActivity.preferences.getBoolean("CB3", false)) // если включено подтверждение звуком
                        {
                            MainActivity.audio();
                        }
                    } catch (Throwable e) {}

                    try
                    {
                        if (MainActivity.preferences.getBoolean("CB4", false)) // если включено подтверждение вибрацией
                        {
                            // A 50 ms pulse. A null vibrator or missing permission is swallowed by
                            // the surrounding catch.
                            MainActivity.vibrator.vibrate(50);
                        }

                    } catch (Throwable e) {}

                    // Cleared only when the restore write above did not throw. If it threw,
                    // onPause and onResume still treat the panel as lit.
                    light = false;
                }

                catch (Throwable e) {}
            }
        });

        // Every colour handler uses the same order: save the level, raise it to 255, play
        // feedback, then change the panel. Brightness and each kind of feedback are caught
        // separately, so a failure in any of them does not stop the panel from appearing.
        colorButton1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Must run before the write of 255 below, so that old_light holds the level from
                // before the panel brightened the screen. Passing false keeps the permission
                // dialog from appearing on a button press.
                getLevelBrightness(false);

                try
                {
                    // Full brightness while the panel is shown. Failure is ignored, so the colour
                    // still appears without write access.
                    Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
                } catch (Throwable e) { }

                try
                {
                    // These are the same CB3 and CB4 checks as the panel tap, so feedback plays
                    // both when the light goes on and when it goes off.
                    if (MainActivity.preferences.getBoolean("CB3", false)) // если включено подтверждение звуком
                    {
                        MainActivity.audio();
                    }
                } catch (Throwable e) { }

                try
                {
                    if (MainActivity.preferences.getBoolean("CB4", false)) // если включено подтверждение вибрацией
                    {
                        MainActivity.vibrator.vibrate(50);
                    }

                } catch (Throwable e) { }

                // The same steps repeat for every colour button. Only the colour resource differs.
                main_color_panel.setVisibility(View.VISIBLE);
                // Visibility and colour change in the same click handler, so the next drawn frame
                // already shows the new colour.
                main_color_panel.setBackgroundColor(getResources().getColor(R.color.light_color_1));

                // Set last, so onPause restores old_light instead of overwriting it with the
                // current level.
                light = true;
            }
        });

        colorButton2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Runs on every press, including one made while another colour is already showing,
                // so old_light is read again each time.
                getLevelBrightness(false);

                try
                {
                    Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
                } catch (Throwable e) { }

                try
                {
                    if (MainActivity.preferences.getBoolean("CB3", false)) // если включено подтверждение звуком
                    {
                        MainActivity.audio();
                    }
                } catch (Throwable e) { }

                try
                {
                    if (MainActivity.preferences.getBoolean("CB4", false)) // если включено подтверждение вибрацией
                    {
                        MainActivity.vibrator.vibrate(50);
                    }

                } catch (Throwable e) { }

                main_color_panel.setVisibility(View.VISIBLE);
                // Pressing a second colour while the panel is lit only replaces this background;
                // the panel stays visible and light stays true.
                main_color_panel.setBackgroundColor(getResources().getColor(R.color.light_color_2));

                light = true;
            }
        });

        colorButton3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getLevelBrightness(false);

                try
                {
                    Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
                } catch (Throwable e) { }

                try
                {
                    if (MainActivity.preferences.getBoolean("CB3", false)) // если включено подтверждение звуком
                    {
                        MainActivity.audio();
                    }
                } catch (Throwable e) { }

                try
                {
                    if (MainActivity.preferences.getBoolean("CB4", false)) // если включено подтверждение вибрацией
                    {
                        MainActivity.vibrator.vibrate(50);
                    }

                } catch (Throwable e) { }

                main_color_panel.setVisibility(View.VISIBLE);
                main_color_panel.setBackgroundColor(getResources().getColor(R.color.light_color_3));

                light = true;
            }
        });

        colorButton4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getLevelBrightness(false);

                try
                {
                    Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
                } catch (Throwable e) { }

                try
                {
                    if (MainActivity.preferences.getBoolean("CB3", false)) // если включено подтверждение звуком
                    {
                        MainActivity.audio();
                    }
                } catch (Throwable e) { }

                try
                {
                    if (MainActivity.preferences.getBoolean("CB4", false)) // если включено подтверждение вибрацией
                    {
                        MainActivity.vibrator.vibrate(50);
                    }

                } catch (Throwable e) { }

                main_color_panel.setVisibility(View.VISIBLE);
                main_color_panel.setBackgroundColor(getResources().getColor(R.color.light_color_4));

                light = true;
            }
        });

        colorButton5.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getLevelBrightness(false);

                try
                {
                    Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
                } catch (Throwable e) { }

                try
                {
                    if (MainActivity.preferences.getBoolean("CB3", false)) // если включено подтверждение звуком
                    {
                        MainActivity.audio();
                    }
                } catch (Throwable e) { }

                try
                {
                    if (MainActivity.preferences.getBoolean("CB4", false)) // если включено подтверждение вибрацией
                    {
                        MainActivity.vibrator.vibrate(50);
                    }

                } catch (Throwable e) { }

                main_color_panel.setVisibility(View.VISIBLE);
                main_color_panel.setBackgroundColor(getResources().getColor(R.color.light_color_5));

                light = true;
            }
        });

        colorButton6.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getLevelBrightness(false);

                try
                {
                    Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
                } catch (Throwable e) { }

                try
                {
                    if (MainActivity.preferences.getBoolean("CB3", false)) // если включено подтверждение звуком
                    {
                        MainActivity.audio();
                    }
                } catch (Throwable e) { }

                try
                {
                    if (MainActivity.preferences.getBoolean("CB4", false)) // если включено подтверждение вибрацией
                    {
                        MainActivity.vibrator.vibrate(50);
                    }

                } catch (Throwable e) { }

                main_color_panel.setVisibility(View.VISIBLE);
                main_color_panel.setBackgroundColor(getResources().getColor(R.color.light_color_6));

                light = true;
            }
        });

        colorButton7.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getLevelBrightness(false);

                try
                {
                    Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
                } catch (Throwable e) { }

                try
                {
                    if (MainActivity.preferences.getBoolean("CB3", false)) // если включено подтверждение звуком
                    {
                        MainActivity.audio();
                    }
                } catch (Throwable e) { }

                try
                {
                    if (MainActivity.preferences.getBoolean("CB4", false)) // если включено подтверждение вибрацией
                    {
                        MainActivity.vibrator.vibrate(50);
                    }

                } catch (Throwable e) { }

                main_color_panel.setVisibility(View.VISIBLE);
                main_color_panel.setBackgroundColor(getResources().getColor(R.color.light_color_7));

                light = true;
            }
        });

        colorButton8.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getLevelBrightness(false);

                try
                {
                    Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
                } catch (Throwable e) { }

                try
                {
                    if (MainActivity.preferences.getBoolean("CB3", false)) // если включено подтверждение звуком
                    {
                        MainActivity.audio();
                    }
                } catch (Throwable e) { }

                try
                {
                    if (MainActivity.preferences.getBoolean("CB4", false)) // если включено подтверждение вибрацией
                    {
                        MainActivity.vibrator.vibrate(50);
                    }

                } catch (Throwable e) { }

                main_color_panel.setVisibility(View.VISIBLE);
                // light_color_8 completes the set. A ninth colour would need another button id,
                // another colour resource and another copy of this handler.
                main_color_panel.setBackgroundColor(getResources().getColor(R.color.light_color_8));

                light = true;
            }
        });

        // The returned view holds the listeners, and the listeners hold this fragment, so their
        // state changes reach the instance that created the view.
        return view;
    }

    // Проверка разрешения о доступе к яркости экрана (SDK>=23)
    private boolean checkSystemWritePermission()
    {
        // Worked out afresh on every call and never cached, because the user can change the
        // permission on the system page at any time.
        boolean retVal;
        // Before API 23, WRITE_SETTINGS is granted at install, so write access is assumed. From
        // API 23 on, the user must allow it on the system settings page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // canWrite turns true only after the user allows it on the page opened from the
            // dialog, so the result can change between calls while the fragment lives.
            retVal = Settings.System.canWrite(getContext());
        }

        else
        {
            retVal = true;
        }

        return retVal;
    }
}
