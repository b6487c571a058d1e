/*
 * Counts app starts in the default preferences and asks for a store rating from the second counted
 * start. Each RateApp call while NEED is true raises COUNT by one, and the dialog appears once
 * COUNT reaches 2. Later resets COUNT to 0, so the dialog returns two calls on, as the count goes
 * to 1 and then 2. Yes opens the store page and sets NEED false, which stops counting and
 * prompting for good. Closing the dialog without a button keeps COUNT, so the next call prompts
 * again.
 */
package company.blackbird.flashlight;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

public class Universal_Class {

    /**
     * Set on each RateApp call and used again by the dialog listener when a button is pressed.
     */
    private static SharedPreferences Get_Application_Preference;

    public void RateApp(final Activity activity) {

        Get_Application_Preference = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());

        if (Get_Application_Preference.getBoolean("NEED", true)) {

            // Создаём редактор настроек
            SharedPreferences.Editor editor = Get_Application_Preference.edit();

            // Увеличеваем данные в настройках на единицу
            editor.putInt("COUNT", Get_Application_Preference.getInt("COUNT", 0) + 1);

            // Применяем изменения в редакторе
            editor.apply();

            // apply updates the in-memory values at once, so this read already sees the increment.
            if (Get_Application_Preference.getInt("COUNT", 0) >= 2) {

                // Создаём новый диалог
                AlertDialog.Builder AD = new AlertDialog.Builder(activity);

                // Подключаем обработчик выбора
                DialogInterface.OnClickListener MyDialogListner = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface DI, int Button) {
                        switch (Button) {
                            case DialogInterface.BUTTON_NEGATIVE:

                                // Создаём редактор настроек
                                SharedPreferences.Editor editor = Get_Application_Preference.edit();

                                // Присваиваем данным в настройках значение 0
                                editor.putInt("COUNT", 0);

                                // Применяем изменения в редакторе
                                editor.apply();

                                break;

                            case DialogInterface.BUTTON_POSITIVE:

                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.google_play_url))));

                                // Создаём редактор настроек
                                SharedPreferences.Editor editor1 = Get_Application_Preference.edit();

                                // Протавляем значение false в настройках
                                editor1.putBoolean("NEED", false);

                                // Применяем изменения в редакторе
                                editor1.apply();

                                break;
                        }
                    }
                };

                // Создаём интерфейс
                AD.setMessage(activity.getString(R.string.message_3));

                // Добавляем кнопки
                AD.setPositiveButton(activity.getString(R.string.yes), MyDialogListner);
                AD.setNegativeButton(activity.getString(R.string.later), MyDialogListner);

                // Создаём диалог на основе интерфейса и отображаем его
                AD.show();
            }
        }
    }
}
