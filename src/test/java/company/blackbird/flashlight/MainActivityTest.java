/*
 * Robolectric tests of the main activity as a user sees it: the page and title shown first, how
 * the bottom navigation swaps fragments in the fl_content container, the intro on a first launch,
 * when the rate prompt appears, how often ads show, and the double back press that exits. Each
 * test starts the activity through the shared test base, then checks views, dialogs, toasts and
 * the intents the activity fires. Some state is read from statics and shared preferences, such as
 * MainActivity.camera and FIRST_START_BOOL, rather than from the activity object. The intro test
 * clears the preferences first so that the launch counts as a first one.
 */
package company.blackbird.flashlight;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Host {

    /**
     * Returns the fragment now in the fl_content container, or null if there is none; every page
     * check reads the shown page through this.
     */
    private static Fragment open(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    @Test
    public void startShowsTheFlashPageAndOpensTheCamera() {
        MainActivity activity = start();

        assertTrue(open(activity) instanceof Flashlight_Fragment);
        assertEquals(activity.getString(R.string.title_1_main), activity.getSupportActionBar().getTitle());
        Menu pages = ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu();
        // Exactly three pages are expected: scan_page, create_page and settings_page, which the
        // other tests switch between.
        assertEquals(3, pages.size());
        // The flash page is the start page, so its item must be the checked one.
        assertTrue(pages.findItem(R.id.scan_page).isChecked());
        // The camera is held in a static field, so the check is made on the class and not on the
        // activity.
        assertNotNull(MainActivity.camera);
    }

    @Test
    public void bottomNavigationSwitchesPagesAndKeepsTheOpenOne() {
        MainActivity activity = start();

        page(activity, R.id.create_page);
        Fragment screenLight = open(activity);
        assertTrue(screenLight instanceof Screen_Light_Fragment);
        assertEquals(activity.getString(R.string.title_2_main), activity.getSupportActionBar().getTitle());
        // Choosing the page that is already open must keep the same fragment instance, not build a
        // new one.
        page(activity, R.id.create_page);
        assertSame(screenLight, open(activity));

        page(activity, R.id.settings_page);
        // settings_page opens Morse_Fragment; the settings screen itself is reached from the
        // action bar menu, as SettingsTest shows.
        assertTrue(open(activity) instanceof Morse_Fragment);
        assertEquals(activity.getString(R.string.title_3), activity.getSupportActionBar().getTitle());

        page(activity, R.id.scan_page);
        assertTrue(open(activity) instanceof Flashlight_Fragment);
        assertEquals(activity.getString(R.string.title_1_main), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void firstLaunchShowsTheIntroOnce() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        start();
        Intent intro = null;
        // The intro intent may arrive late, so the test polls for up to 2 seconds (200 rounds of
        // 10 ms).
        for (int i = 0; i < 200 && intro == null; i++) {
            Thread.sleep(10);
            intro = nextStarted();
        }
        assertEquals(Intro_Activity.class.getName(), intro.getComponent().getClassName());

        Intro_Activity activity = Robolectric.buildActivity(Intro_Activity.class, intro).setup().get();
        Fragment slide = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(slide instanceof SampleSlide);
        assertEquals(activity.getString(R.string.title_1_main), ((TextView) slide.getView()).getText().toString());
        // The skip button's id comes from the AppIntro library's resources, not from this app.
        click(activity.getWindow().getDecorView(), com.github.paolorotolo.appintro.R.id.skip);
        assertTrue(activity.isFinishing());

        // Skipping is expected to save FIRST_START_BOOL as false, possibly a little later; the
        // loop waits up to 2 seconds for that before the second launch, which must not start the
        // intro again.
        for (int i = 0; i < 200 && PreferenceManager.getDefaultSharedPreferences(app).getBoolean("FIRST_START_BOOL", true); i++) {
            Thread.sleep(10);
        }
        start();
        // The fixed 200 ms wait gives a late intro intent time to arrive, so that assertNull does
        // not pass just because it checked too early.
        Thread.sleep(200);
        assertNull(nextStarted());
    }

    @Test
    public void ratePromptOnTheSecondStartLaterResetsYesStops() {
        // Expected schedule: no prompt on the first start and a prompt on the second; after the
        // negative button the count starts over, so the next start shows none and the one after
        // shows a new prompt; after the positive button, later starts show none.
        start();
        assertNull(ShadowDialog.getLatestDialog());

        start();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.message_3),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        start();
        // assertSame on the latest dialog means that this start showed no dialog at all.
        assertSame(prompt, ShadowDialog.getLatestDialog());
        start();
        Dialog again = ShadowDialog.getLatestDialog();
        assertFalse(prompt == again);
        ((AlertDialog) again).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens the app's Google Play page.
        assertEquals(app.getString(R.string.google_play_url), nextStarted().getDataString());

        start();
        start();
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void adsAlternateBetweenShowingAndRequesting() {
        MainActivity activity = start();

        for (int round = 1; round <= 3; round++) {
            // Two clicks switch button2 on and back off, so each round begins with the flash in
            // the same state.
            click(activity.getWindow().getDecorView(), R.id.button2);
            click(activity.getWindow().getDecorView(), R.id.button2);
            // Integer division gives 1, 1 and 2 for rounds 1 to 3: the first pair of clicks shows
            // an ad, the second pair shows none, and the third shows one again.
            assertEquals((round + 1) / 2, adsShown());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity activity = start();

        // The first press only shows the exit toast; the second press, made at once, finishes the
        // activity.
        activity.onBackPressed();
        assertEquals(app.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
