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

    private View morsePage() {
        MainActivity activity = start();
        page(activity, R.id.settings_page);
        return activity.getWindow().getDecorView();
    }

    private static void type(View page, String text) {
        ((EditText) page.findViewById(R.id.edit_text_1)).setText(text);
    }

    @Test
    public void typedTextShowsAsMorse() {
        View page = morsePage();
        TextView morse = page.findViewById(R.id.text_view_1);

        String[][] cases = {{"SOS", "••• ——— ••• "}, {"sos", "••• ——— ••• "}, {"СОС", "••• ——— ••• "},
                {"42", "••••— ••——— "}, {"a b", "•—  —••• "}};
        for (String[] c : cases) {
            type(page, c[0]);
            assertEquals(c[0], c[1], morse.getText().toString());
        }
    }

    @Test
    public void signalFlashesTheTextAndUnlocksWhenDone() throws Exception {
        View page = morsePage();
        Button signal = page.findViewById(R.id.signal_now);
        type(page, "e");

        click(page, R.id.signal_now);
        assertEquals(app.getString(R.string.fragment_3_02), signal.getText().toString());
        assertFalse(page.findViewById(R.id.edit_text_1).isEnabled());
        assertTrue(waitFlash(true));
        long on = System.currentTimeMillis();
        assertTrue(waitFlash(false));
        assertTrue(System.currentTimeMillis() - on >= 350);
        Thread.sleep(600);
        idle();
        assertEquals(app.getString(R.string.fragment_3_01), signal.getText().toString());
        assertTrue(page.findViewById(R.id.edit_text_1).isEnabled());
    }

    @Test
    public void secondTapStopsWithTheFlashOff() throws Exception {
        View page = morsePage();
        type(page, "t");

        click(page, R.id.signal_now);
        assertTrue(waitFlash(true));
        click(page, R.id.signal_now);
        assertFalse(MainActivity.isFlashOn);
        assertTrue(page.findViewById(R.id.edit_text_1).isEnabled());
        assertEquals(1, adsShown());
        Thread.sleep(900);
        assertFalse(MainActivity.isFlashOn);
    }

    @Test
    public void emptyTextOnlyShowsAToast() {
        View page = morsePage();

        click(page, R.id.signal_now);
        assertEquals(app.getString(R.string.fragment_3_05), ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.isFlashOn);
    }
}
