/*
 * Robolectric tests of Settings_Activity, reached from the main activity's menu. They cover its
 * preference list, checkboxes that the main page then reads, the remove-ads purchase through the
 * billing stub, and the rate, mail and share entries that fire intents. openSettings keeps the
 * main activity, the settings activity and its PreferenceFragment in fields, so a test can return
 * to the main page afterwards. Preferences are tapped by their position in the list, which makes
 * the order of KEYS matter.
 */
package company.blackbird.flashlight;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends Host {

    /**
     * Keys in the order the preference screen lists them; tap() turns a key into its position with
     * indexOf, so this order must match the screen's.
     */
    private static final String[] KEYS = {"CB1", "CB2", "CB3", "CB4", "PR1", "PR2", "PR3", "PR4", "PR5"};

    private MainActivity main;
    private Settings_Activity settings;
    private PreferenceFragment preferences;

    /** Opens the settings screen from the Flash page's action bar menu, as a user does. */
    private void openSettings() {
        main = start();
        // The menu item shares the id settings_page with the bottom navigation item, which opens
        // the Morse page instead.
        shadowOf(main).clickMenuItem(R.id.settings_page);
        Intent intent = nextStarted();
        assertEquals(Settings_Activity.class.getName(), intent.getComponent().getClassName());
        settings = Robolectric.buildActivity(Settings_Activity.class, intent).setup().get();
        // The settings screen uses the platform FragmentManager and PreferenceFragment, not the
        // support library classes the main activity uses.
        preferences = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.prefs_content);
    }

    private Preference tap(String key) {
        // Clicks the list item at the key's position as the list itself would, then calls idle()
        // before reading the preference back.
        preferences.getPreferenceScreen().onItemClick(null, null, java.util.Arrays.asList(KEYS).indexOf(key), 0);
        idle();
        return preferences.findPreference(key);
    }

    @Test
    public void settingsScreenSavesCheckboxesThatThePagesRead() {
        openSettings();
        assertEquals(settings.getString(R.string.title_4), settings.getSupportActionBar().getTitle());
        for (String key : KEYS) {
            assertTrue(key, preferences.findPreference(key) != null);
        }

        tap("CB1");
        tap("CB3");
        // Each getBoolean default is the opposite of the expected value, so the assertions pass
        // only if the taps saved the new values.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("CB1", true));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("CB3", false));
        // The home button must finish the settings screen.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());

        // Back on the main page, button2 still turns the flash on, but with CB1 now off no sound
        // is played.
        click(main.getWindow().getDecorView(), R.id.button2);
        assertTrue(MainActivity.isFlashOn);
        assertFalse(shadowOf(MainActivity.mSoundPool).wasResourcePlayed(R.raw.sound));
    }

    @Test
    public void removeAdsStaysUnpaidUntilTheStoreOwnsTheItem() {
        openSettings();

        // Nothing is owned yet, so the stub answers USER_CANCELED; ADS_OFF must stay unsaved and
        // the item stays enabled.
        Preference removeAds = tap("PR1");
        assertFalse(MainActivity.PurchasesPreferences.contains(MainActivity.ADS_OFF));
        assertTrue(removeAds.isEnabled());

        // Once the stub owns "ads_off", the tap gets ITEM_ALREADY_OWNED, which must save ADS_OFF
        // in the NUMBER_OF_GP preferences and disable the item with its paid title and summary.
        BillingClient.ownForTest("ads_off");
        tap("PR1");
        assertTrue(app.getSharedPreferences(MainActivity.NUMBER_OF_GP, 0).getBoolean(MainActivity.ADS_OFF, false));
        assertFalse(removeAds.isEnabled());
        assertEquals(app.getString(R.string.item_preference_21), removeAds.getTitle());
        assertEquals(app.getString(R.string.item_preference_21_adv), removeAds.getSummary());

        // A new main activity reads the saved purchase: two button2 taps show no ad, whereas the
        // same taps show one in MainActivityTest.
        View page = start().getWindow().getDecorView();
        click(page, R.id.button2);
        click(page, R.id.button2);
        assertFalse(MainActivity.isFlashOn);
        assertEquals(0, adsShown());
    }

    @Test
    public void rateMailAndShareOpenTheirPages() {
        openSettings();

        tap("PR2");
        // Rating also stores NUMBER_OF_GP as true in PurchasesPreferences before it opens the Play
        // page.
        assertTrue(MainActivity.PurchasesPreferences.getBoolean(MainActivity.NUMBER_OF_GP, false));
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(app.getString(R.string.google_play_url), rate.getDataString());

        // PR3 and PR5 both mail the same address; only the subject differs, made of the given
        // string, " - " and the app name.
        String[][] mails = {{"PR3", app.getString(R.string.bbc_email)}, {"PR5", app.getString(R.string.item_preference_10)}};
        for (String[] mail : mails) {
            tap(mail[0]);
            Intent chooser = nextStarted();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser carries the actual SENDTO intent in EXTRA_INTENT.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO, send.getAction());
            assertArrayEquals(new String[]{app.getString(R.string.bbc_email)}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals(mail[1] + " - " + app.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        }

        tap("PR4");
        // Sharing also goes through a chooser; its wrapped ACTION_SEND intent carries the Play
        // page URL as its text.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.google_play_url), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
