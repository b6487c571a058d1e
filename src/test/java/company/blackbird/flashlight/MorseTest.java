/*
 * Robolectric tests of the Morse page, opened through settings_page. They cover the live
 * translation of typed text into dots and dashes, flashing that text with the signal_now button,
 * stopping on a second tap, leaving the page mid-signal, and the toast shown for empty text.
 * Flashing runs in real time, so the tests poll MainActivity.isFlashOn with waitFlash, sleep, and
 * compare wall-clock times. Every timing bound is a lower bound, not an exact duration.
 */
package company.blackbird.flashlight;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MorseTest extends Host {

    /**
     * Starts the main activity, switches to the Morse page and returns the window's root view, so
     * that lookups by id find the page's views.
     */
    private View morsePage() {
        MainActivity activity = start();
        page(activity, R.id.settings_page);
        return activity.getWindow().getDecorView();
    }

    /**
     * Only sets the input; the translated text is expected to update from this alone, with no
     * button pressed.
     */
    private static void type(View page, String text) {
        ((EditText) page.findViewById(R.id.edit_text_1)).setText(text);
    }

    @Test
    public void typedTextShowsAsMorse() {
        View page = morsePage();
        TextView morse = page.findViewById(R.id.text_view_1);

        // Letters ignore case, and the Cyrillic "СОС" gives the same signs as "SOS". Each letter's
        // code ends in one space, and a space in the input adds one more, so "a b" gives two
        // spaces between "•—" and "—•••".
        String[][] cases = {{"SOS", "••• ——— ••• "}, {"sos", "••• ——— ••• "}, {"СОС", "••• ——— ••• "},
                {"42", "••••— ••——— "}, {"a b", "•—  —••• "}, {",", "——••—— "}};
        for (String[] c : cases) {
            type(page, c[0]);
            // The input serves as the assertion message, so a failure names the case that broke.
            assertEquals(c[0], c[1], morse.getText().toString());
        }
    }

    @Test
    public void signalFlashesTheTextAndUnlocksWhenDone() throws Exception {
        View page = morsePage();
        Button signal = page.findViewById(R.id.signal_now);
        type(page, "ee");

        click(page, R.id.signal_now);
        // While signalling, the button shows the fragment_3_02 text and the input is locked.
        assertEquals(app.getString(R.string.fragment_3_02), signal.getText().toString());
        assertFalse(page.findViewById(R.id.edit_text_1).isEnabled());
        assertTrue(waitFlash(true));
        long on = System.currentTimeMillis();
        assertTrue(waitFlash(false));
        long off = System.currentTimeMillis();
        // The first "e" is a single dot, which must stay lit for at least 350 ms.
        assertTrue(off - on >= 350);
        // Letters stand apart: a longer dark gap than the one between a letter's own symbols.
        Thread.sleep(600);
        assertFalse(MainActivity.isFlashOn);
        assertTrue(waitFlash(true));
        // The dark gap between the two letters must last at least 1100 ms from the moment the
        // first dot went off.
        assertTrue(System.currentTimeMillis() - off >= 1100);
        Thread.sleep(1000);
        // After the second dot, the page is expected to restore the button text and unlock the
        // input once idle() has run.
        idle();
        assertEquals(app.getString(R.string.fragment_3_01), signal.getText().toString());
        assertTrue(page.findViewById(R.id.edit_text_1).isEnabled());
    }

    @Test
    public void secondTapStopsWithTheFlashOffAndAThirdStartsAfresh() throws Exception {
        View page = morsePage();
        type(page, "t");

        click(page, R.id.signal_now);
        assertTrue(waitFlash(true));
        Thread.sleep(400);
        // A tap during the signal stops it at once: the flash goes off, the input unlocks, and the
        // shown-ads count reads 1.
        click(page, R.id.signal_now);
        assertFalse(MainActivity.isFlashOn);
        assertTrue(page.findViewById(R.id.edit_text_1).isEnabled());
        assertEquals(1, adsShown());

        // Started again while the stopped run still sleeps through its dash: that run stays stopped.
        click(page, R.id.signal_now);
        Thread.sleep(600);
        assertTrue(MainActivity.isFlashOn);
        // A fourth tap stops the new run as well; 900 ms later the flash must still be off, so
        // neither run has turned it back on.
        click(page, R.id.signal_now);
        Thread.sleep(900);
        assertFalse(MainActivity.isFlashOn);
    }

    @Test
    public void leavingThePageWhileSignallingIsSafe() throws Exception {
        MainActivity activity = start();
        page(activity, R.id.settings_page);
        type(activity.getWindow().getDecorView(), "e");
        click(activity.getWindow().getDecorView(), R.id.signal_now);

        // The page is left while the signal is still running; after a second the run must have
        // ended with the flash off and nothing thrown.
        page(activity, R.id.scan_page);
        Thread.sleep(1000);
        idle();
        assertFalse(MainActivity.isFlashOn);
    }

    @Test
    public void emptyTextOnlyShowsAToast() {
        View page = morsePage();

        // With empty input, signalling only shows the fragment_3_05 toast and never turns the
        // flash on.
        click(page, R.id.signal_now);
        assertEquals(app.getString(R.string.fragment_3_05), ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.isFlashOn);
    }
}
