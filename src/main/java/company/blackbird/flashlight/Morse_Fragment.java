/*
 * Turns text typed into the edit field into a string of dots, dashes and spaces, shows it below
 * the field, and on a tap plays it on the flash through MainActivity's static flash calls.
 * afterTextChanged rebuilds morze_string on every edit. The button handler toggles starting and
 * schedules a Flashing_Task on a fresh Timer. The task walks the characters, switching the flash
 * on, sleeping and switching it off, then hands control back to the UI thread through enable. A
 * task must not run before morze_string exists; the tap handler ensures this by checking it before
 * scheduling.
 */
package company.blackbird.flashlight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment that turns typed text into Morse symbols and plays them on the flash. starting is the
 * flag shared between the tap handler on the UI thread and playback on a Timer thread.
 */
public class Morse_Fragment extends Fragment {

    Button signal;
    /**
     * The newest scheduled task. Older tasks compare themselves with it and stop once replaced. It
     * is volatile because the UI thread writes it and the Timer thread reads it.
     */
    volatile Flashing_Task mFlashingTask;
    /**
     * Only the latest Timer is kept, and it is cancelled before a replacement is created.
     */
    Timer mTimer;
    /**
     * Stays null until the first text change. Each task copies it once when it starts.
     */
    String morze_string;
    EditText editText_1;
    /**
     * True while playback should go on. It is written on the UI thread and polled by the Timer
     * thread, hence volatile.
     */
    volatile boolean starting = false;


    public static Morse_Fragment newInstance() {
        return new Morse_Fragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this the fragment's onCreateOptionsMenu is never called, so the settings item
        // would not appear.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.actionbar_fr_3, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result from super is returned even after the settings page has been started.
        if (item.getItemId() == R.id.settings_page){
            startActivity(new Intent(getContext(), Settings_Activity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_3, container, false);

        editText_1 = view.findViewById(R.id.edit_text_1);

        final TextView textView_1 = view.findViewById(R.id.text_view_1);
        signal = view.findViewById(R.id.signal_now);

        // Only afterTextChanged does work, so the whole Morse string is rebuilt from the full text
        // after every edit rather than patched.
        editText_1.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable edit){
                // Lowercasing first lets uppercase input match the keys below. Characters with no
                // key stay as they are, and playback skips them.
                morze_string = editText_1.getText().toString().toLowerCase();
                // Every key maps to dots, dashes and a trailing space, and none of those is itself
                // a key, so the order of these replacements does not matter. Adding '•', '—' or '
                // ' as a key would rewrite earlier output. Example: "SOS" becomes "••• ——— ••• ".
                morze_string = morze_string.replace("a", "•— ");
                morze_string = morze_string.replace("b", "—••• ");
                morze_string = morze_string.replace("c", "—•—• ");
                morze_string = morze_string.replace("d", "—•• ");
                morze_string = morze_string.replace("e", "• ");
                morze_string = morze_string.replace("f", "••—• ");
                morze_string = morze_string.replace("g", "——• ");
                morze_string = morze_string.replace("h", "•••• ");
                morze_string = morze_string.replace("i", "•• ");
                morze_string = morze_string.replace("j", "•——— ");
                morze_string = morze_string.replace("k", "—•— ");
                morze_string = morze_string.replace("l", "•—•• ");
                morze_string = morze_string.replace("m", "—— ");
                morze_string = morze_string.replace("n", "—• ");
                morze_string = morze_string.replace("o", "——— ");
                morze_string = morze_string.replace("p", "•——• ");
                morze_string = morze_string.replace("q", "——•— ");
                morze_string = morze_string.replace("r", "•—• ");
                morze_string = morze_string.replace("s", "••• ");
                morze_string = morze_string.replace("t", "— ");
                morze_string = morze_string.replace("u", "••— ");
                morze_string = morze_string.replace("v", "•••— ");
                morze_string = morze_string.replace("w", "•—— ");
                morze_string = morze_string.replace("x", "—••— ");
                morze_string = morze_string.replace("y", "—•—— ");
                morze_string = morze_string.replace("z", "——•• ");
                morze_string = morze_string.replace("ä", "•—•— ");
                morze_string = morze_string.replace("ü", "••—— ");
                morze_string = morze_string.replace("é", "••—•• ");
                morze_string = morze_string.replace("ñ", "——•—— ");
                morze_string = morze_string.replace("ö", "———• ");

                // These Cyrillic keys are different characters from the look-alike Latin keys
                // above, so each needs its own entry. Both е and ё map to a single dot.
                morze_string = morze_string.replace("а", "•— ");
                morze_string = morze_string.replace("б", "—••• ");
                morze_string = morze_string.replace("в", "•—— ");
                morze_string = morze_string.replace("г", "——• ");
                morze_string = morze_string.replace("д", "—•• ");
                morze_string = morze_string.replace("е", "• ");
                morze_string = morze_string.replace("ё", "• ");
                morze_string = morze_string.replace("ж", "•••— ");
                morze_string = morze_string.replace("з", "——•• ");
                morze_string = morze_string.replace("и", "•• ");
                morze_string = morze_string.replace("й", "•——— ");
                morze_string = morze_string.replace("к", "—•— ");
                morze_string = morze_string.replace("л", "•—•• ");
                morze_string = morze_string.replace("м", "—— ");
                morze_string = morze_string.replace("н", "—• ");
                morze_string = morze_string.replace("о", "——— ");
                morze_string = morze_string.replace("п", "•——• ");
                morze_string = morze_string.replace("р", "•—• ");
                morze_string = morze_string.replace("с", "••• ");
                morze_string = morze_string.replace("т", "— ");
                morze_string = morze_string.replace("у", "••— ");
                morze_string = morze_string.replace("ф", "••—• ");
                morze_string = morze_string.replace("х", "•••• ");
                morze_string = morze_string.replace("ц", "—•—• ");
                morze_string = morze_string.replace("ч", "———• ");
                morze_string = morze_string.replace("ш", "———— ");
                morze_string = morze_string.replace("щ", "——•— ");
                morze_string = morze_string.replace("ъ", "——•—— ");
                morze_string = morze_string.replace("ы", "—•—— ");
                morze_string = morze_string.replace("ь", "—••— ");
                morze_string = morze_string.replace("э", "••—•• ");
                morze_string = morze_string.replace("ю", "••—— ");
                morze_string = morze_string.replace("я", "•—•— ");

                morze_string = morze_string.replace("0", "————— ");
                morze_string = morze_string.replace("1", "•———— ");
                morze_string = morze_string.replace("2", "••——— ");
                morze_string = morze_string.replace("3", "•••—— ");
                morze_string = morze_string.replace("4", "••••— ");
                morze_string = morze_string.replace("5", "••••• ");
                morze_string = morze_string.replace("6", "—•••• ");
                morze_string = morze_string.replace("7", "——••• ");
                morze_string = morze_string.replace("8", "———•• ");
                morze_string = morze_string.replace("9", "————• ");

                morze_string = morze_string.replace("!", "—•—•—— ");
                morze_string = morze_string.replace("?", "••——•• ");
                morze_string = morze_string.replace("(", "—•——• ");
                morze_string = morze_string.replace(")", "—•——•— ");
                morze_string = morze_string.replace(":", "———••• ");
                morze_string = morze_string.replace(",", "——••—— ");

                // Characters without a key are shown unchanged among the symbols.
                textView_1.setText(morze_string);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count){}
        });

        signal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // morze_string stays null until the first edit. A string of only spaces has
                // nothing to flash.
                if (morze_string == null || morze_string.trim().equals("")) {

                    // The message shown when there is nothing to send.
                    Toast.makeText(getActivity(), getString(R.string.fragment_3_05), Toast.LENGTH_SHORT).show();

                } else {

                    // A second tap flips starting back to false, which the running task polls
                    // between steps.
                    if (!starting) {

                        signal.setText(getString(R.string.fragment_3_02)); // остановить
                        // Locked during playback so the Morse shown matches what is being flashed.
                        editText_1.setEnabled(false);
                        // Set before the task is scheduled below, so the new task sees true on its
                        // first check.
                        starting = true;

                    } else {

                        signal.setText(getString(R.string.fragment_3_01)); // послать сигнал
                        editText_1.setEnabled(true);
                        starting = false;
                        // The running task may be mid-sleep with the flash on, so it is switched
                        // off here rather than waiting for the task.
                        MainActivity.turnOffFlash();
                        MainActivity.nativeDisplayAd();
                    }

                    // Both branches schedule a task. In the stop branch starting is already false,
                    // so that task flashes nothing.
                    mFlashingTask = new Flashing_Task();

                    // Timer runs the task off the UI thread, so the sleeps below do not freeze the
                    // screen. Each tap creates a new Timer and cancels the one before, whose thread
                    // ends once its task has returned.
                    if (mTimer != null) mTimer.cancel();
                    mTimer = new Timer();
                    // A delay of 0 runs the task at once on the Timer's own thread. It runs once
                    // and is never repeated.
                    mTimer.schedule(mFlashingTask, 0);
                }
            }
        });

        return view;
    }

    /**
     * An inner class, so it reads and writes the fragment's fields (starting, mFlashingTask,
     * morze_string and the views) directly.
     */
    class Flashing_Task extends TimerTask {

        /**
         * Views may only be changed on the UI thread, not on the Timer thread that calls this.
         */
        void enable(Activity activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The activity's getString, as the fragment may have been detached meanwhile.
                    signal.setText(activity.getString(R.string.fragment_3_01)); // послать сигнал
                    editText_1.setEnabled(true);
                    // Cleared on the UI thread, so the next tap takes the start branch.
                    starting = false;
                }
            });
        }

        // Plays the Morse string on the flash: dot 400 ms, dash 800 ms, 400 ms pause after each
        @Override
        public void run() {

            // Captured at the start because getActivity returns null once the fragment is
            // detached. enable needs an activity when playback ends.
            FragmentActivity activity = getActivity();

            // Works on a copy of the characters, so later changes to morze_string do not affect a
            // run in progress.
            char mChars[] = morze_string.toCharArray();

            // Example: "e" becomes "• ", length 2, so only i = 0 runs: flash on for 400 ms, off
            // for 400 ms, then the loop ends without the 800 ms wait of the trailing space.
            int i = 0;

            try {
                // Stops before the last character, which for any mapped final character is its
                // trailing separator space.
                while (i < mChars.length-1) {

                    // starting is checked around every flash and sleep, so a stop tap takes effect
                    // within one sleep of at most 800 ms. After a sleep the task also checks that it
                    // is still the newest, so a run stopped and started again meanwhile ends there.
                    if (!starting || mFlashingTask != this) return;

                    // Only '•', '—' and ' ' take time. Anything else is passed over.
                    switch (mChars[i]) {

                        case '•':

                            if (!starting) return;

                            // The flash stays on for the whole sleep that follows.
                            MainActivity.turnOnFlash();

                            if (!starting) return;

                            Thread.sleep(400);

                            // If playback was stopped meanwhile, the tap handler has already
                            // turned the flash off.
                            if (starting && mFlashingTask == this) MainActivity.turnOffFlash();

                            if (!starting || mFlashingTask != this) return;

                            // The 400 ms gap after every dot or dash, with the flash off.
                            Thread.sleep(400);

                            break;

                        case '—':

                            if (!starting) return;

                            MainActivity.turnOnFlash();

                            if (!starting) return;

                            Thread.sleep(800);

                            if (starting && mFlashingTask == this) MainActivity.turnOffFlash();

                            if (!starting || mFlashingTask != this) return;

                            Thread.sleep(400);

                            break;

                        // A space adds 800 ms to the 400 ms after the symbol before it, so letters
                        // stand 1200 ms apart and words, with two spaces, 2000 ms. "SOS" takes
                        // 3×800 + 3×1200 + 3×800 + 2×800 = 10000 ms.
                        case ' ':

                            if (!starting) return;

                            Thread.sleep(800);

                            break;

                        // Unmapped characters cost no time. For "a-b", the '-' is skipped at once,
                        // so b follows a after the usual 1200 ms.
                        default:

                            if (!starting) return;

                            break;
                    }
                    i++;

                }

                // Reached only when the loop finishes without a stop. Every early return skips
                // this step, because in that case the tap handler has already turned off the flash
                // and restored the button, or a newer task owns the UI.
                MainActivity.turnOffFlash();
                enable(activity);

            } catch (InterruptedException e) {
                // Timer.cancel does not interrupt a task that is already running, so stopping
                // works through starting, not through this exception.
                e.printStackTrace();
            }
        }

    }

}
