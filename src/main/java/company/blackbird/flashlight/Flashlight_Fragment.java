/*
 * Drives a camera-flash screen with three modes chosen by three buttons: a repeating SOS pattern,
 * a steady on/off toggle, and a strobe whose speed cycles through five steps. The click handlers
 * run on the UI thread. After a CAMERA permission check they set static volatile flags and a mode
 * number, then queue a Flashing_Task on one shared Timer. The task reads the mode once when it
 * starts and loops on the Timer thread. It calls MainActivity.turnOnFlash and turnOffFlash and
 * posts matching image changes back to the UI thread. A loop ends only when a handler clears its
 * flag, so a handler must clear the old mode's flag and set the new mode and flag before calling
 * Flash_Timer().
 */
package company.blackbird.flashlight;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen with three flash modes: button 1 runs an SOS pattern, button 2 toggles the flash
 * steadily, and button 3 strobes at one of five speeds. The patterns run one at a time on a Timer
 * thread and stop when the static flag they poll is cleared.
 */
public class Flashlight_Fragment extends Fragment {

    /**
     * Large image whose background mirrors the flash state: flash_button_2 while on and
     * flash_button_1 while off. It is null until onCreateView runs; after that, button 2's handler
     * and Flashing_Task.enable change it.
     */
    ImageView flash_image = null;
    /**
     * Creates the fragment with no arguments Bundle. The mode, the speed and the running flags
     * live in static fields, not in per-instance state, so nothing needs to be passed in.
     */
    public static Flashlight_Fragment newInstance() {
        return new Flashlight_Fragment();
    }
    /**
     * Root view inflated in onCreateView and returned from it. The buttons and the image are
     * looked up inside it.
     */
    View now_view = null;
    /**
     * Set from getContext() in onCreate and null before that. The click handlers call getContext()
     * again rather than read this field.
     */
    Context context = null;
    /**
     * SOS button. Its alpha is 1 only while SOS is the selected mode; the other two handlers set
     * it to 0.7.
     */
    Button button_1 = null;
    /**
     * Steady toggle button. Its background shows scan_2_2 while the flash is on and scan_2_1 while
     * it is off. Both its own handler and the flashing tasks, through enable(), set it.
     */
    Button button_2 = null;
    /**
     * Strobe button. Its background is scan_3_0 when idle and scan_3_1 to scan_3_5 for the current
     * speed. The SOS and steady handlers put it back to scan_3_0.
     */
    Button button_3 = null;
    /**
     * Registers for the options menu and keeps a reference to the host context. The fragment is
     * already attached when onCreate runs, so getContext() returns the host here.
     */
    @Override
    public void onCreate(Bundle state) {
        // Without this, onCreateOptionsMenu below is never called for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(state);
        context = getContext();
    }
    /**
     * Appends the items of actionbar_fr_1 to the options menu the host activity is building. Items
     * the host already added stay in place.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.actionbar_fr_1, menu);
        // The base Fragment implementation is empty, so calling it after inflating leaves the menu
        // as inflated.
        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * Opens Settings_Activity for settings_page. Every item, including that one, is then passed on
     * to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings_page id is acted on. Any other item, including ones the host activity
        // added, falls straight through to the return below.
        if(item.getItemId() == R.id.settings_page)
        {
            // Launches the settings screen as a new activity on top of the host. This fragment,
            // its flags and any running flash loop are left as they are.
            startActivity(new Intent(getContext(), Settings_Activity.class));

        }
        // The base Fragment version returns false, so the item is reported as not consumed even
        // after Settings_Activity has been started.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Inflates the layout and wires the three mode buttons. Each handler first checks the CAMERA
     * permission. Without it, a press only asks for the permission and changes nothing else.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        now_view = inflater.inflate(R.layout.fragment_1, container, false);

        // Looked up inside now_view, not in the activity, so only views from fragment_1 are found;
        // the same holds for the three buttons below.
        flash_image = now_view.findViewById(R.id.flash_button);

        // The three mode buttons. Each listener below refers to all three, so all must be looked
        // up before any press can arrive.
        button_1 = now_view.findViewById(R.id.button1);
        button_2 = now_view.findViewById(R.id.button2);
        button_3 = now_view.findViewById(R.id.button3);

        // Button 1 starts the SOS pattern, type_flashing 2.
        button_1.setOnClickListener(new View.OnClickListener() {
        // Runs on the UI thread for each press of button 1.
        @Override
        public void onClick(View v) {
            // Checked on every press, not once, because the user can revoke the permission while
            // the app runs. Only a granted permission lets the press change any state.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            {
                // flashing_3 is cleared before flashing_1 is set. A running strobe loop then
                // returns when it next tests flashing_3, at the end of its current cycle. The
                // strobe button also goes back to its idle image.
                button_3.setBackground(getResources().getDrawable(R.drawable.button_scan_3_0));
                flashing_3 = false;
                // The selected mode's button is drawn fully opaque and the other two at 0.7.
                button_1.setAlpha(1);
                button_2.setAlpha(0.7f);
                button_3.setAlpha(0.7f);
                // If an SOS loop is already running, flashing_1 stays true and that loop keeps
                // going. The task queued below then waits behind it on the Timer thread. It starts
                // only after a later press clears flashing_1, and it reads type_flashing as it is
                // at that moment.
                flashing_1 = true;
                // type_flashing must be set before Flash_Timer(), because the task reads it only
                // once, at the start of run().
                type_flashing = 2;
                // Queues the SOS task. If a strobe loop is still finishing its current cycle, this
                // task starts right after that loop returns, and SOS then drives the flash and the
                // images.
                Flash_Timer();
            }
            else {
                // The result goes to the hosting activity's onRequestPermissionsResult with
                // request code 1, not to this fragment, because the activity form of
                // requestPermissions is used. The press itself does nothing more.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA},
                        1);
            }
        }
    });

         // Button 2 stops both patterns and then switches the flash steadily on or off.
         button_2.setOnClickListener(new View.OnClickListener() {
        // Runs on the UI thread for each press of button 2. Unlike the other two handlers, this
        // one switches the flash itself instead of queuing a task.
        @Override
        public void onClick(View v) {
            // Same gate as button 1. A press without CAMERA permission only triggers the request
            // and leaves the flash and the flags alone.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            {
                // The strobe button goes back to its idle image because the strobe loop is stopped
                // just below. speed_flashing keeps its value, but the next strobe start resets it
                // to 1.
                button_3.setBackground(getResources().getDrawable(R.drawable.button_scan_3_0));
                // Clearing both flags ends any SOS or strobe loop at its next check.
                flashing_1 = false;
                flashing_3 = false;
                // The steady button becomes the selected one and is drawn opaque. The others drop
                // to 0.7, as in the other handlers.
                button_1.setAlpha(0.7f);
                button_2.setAlpha(1);
                button_3.setAlpha(0.7f);
                // The click sound plays only while the "CB1" preference is true, and it defaults
                // to true when unset. Any failure here is swallowed so the toggle still happens.
                try {
                    // MainActivity.preferences is a static field of the host activity. If it is
                    // still null, the resulting exception lands in the catch below and only the
                    // sound is skipped.
                    if (MainActivity.preferences.getBoolean("CB1", true)){
                        // Plays before the flash is toggled, so the sound comes first whether the
                        // flash is being switched on or off.
                        MainActivity.audio();
                    }
                } catch (Throwable z){}

                // The new state comes from MainActivity.isFlashOn, not from the images. scan_2_1
                // with flash_button_1 shows off and scan_2_2 with flash_button_2 shows on, the
                // same pairing enable() uses.
                if (MainActivity.isFlashOn) {
                    // Flash was on: the off images are shown and then the flash is switched off.
                    // The images are set directly here because this handler already runs on the UI
                    // thread.
                    button_2.setBackground(getResources().getDrawable(R.drawable.button_scan_2_1));
                    flash_image.setBackground(getResources().getDrawable(R.drawable.flash_button_1));
                    MainActivity.turnOffFlash();
                    // The native ad is shown only when switching off.
                    MainActivity.nativeDisplayAd();
                } else {
                    // Flash was off: the on images are shown and then the flash is switched on.
                    // This path makes no ad call.
                    button_2.setBackground(getResources().getDrawable(R.drawable.button_scan_2_2));
                    flash_image.setBackground(getResources().getDrawable(R.drawable.flash_button_2));
                    MainActivity.turnOnFlash();
                }

            }
            else {
                // Same request, with the same request code 1, as the other two buttons, so the
                // result handler cannot tell which button asked.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA},
                        1);
            }
        }
    });
         // Button 3: the first press starts the strobe at speed 1. Each later press while strobing
         // steps the speed 1, 2, 3, 4, 5, then back to 1, with the matching image scan_3_1 to
         // scan_3_5.
         button_3.setOnClickListener(new View.OnClickListener() {
        // Runs on the UI thread for each press of button 3.
        @Override
        public void onClick(View v) {
            // As in the other handlers, a missing CAMERA permission turns the press into a request
            // only, so the speed is not stepped either.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            {
                // The strobe becomes the selected mode on every press, including presses that only
                // change the speed.
                button_1.setAlpha(0.7f);
                button_2.setAlpha(0.7f);
                button_3.setAlpha(1);
                // Stops the SOS loop, which turns the flash off when it sees this flag cleared.
                flashing_1 = false;
                // flashing_3 false means the strobe is not running: either never started, or
                // stopped by button 1 or 2. In that case the speed starts again at 1 rather than
                // resuming the old value.
                if (!flashing_3)
                {
                    // Set before Flash_Timer() below, so the new task passes its first flashing_3
                    // test. Every path that sets flashing_3 to true also sets type_flashing to 1,
                    // so a true strobe flag never pairs with the SOS mode number once a task
                    // starts.
                    flashing_3 = true;
                    // type_flashing is written only when the strobe starts, not on speed steps. A
                    // strobe loop that is already running never reads it again.
                    type_flashing = 1;
                    button_3.setBackground(getResources().getDrawable(R.drawable.button_scan_3_1));
                    // Written after flashing_3, but the loop reads both only once the queued task
                    // starts, so both hold their new values by then.
                    speed_flashing = 1;
                }
                else if (speed_flashing == 1)
                {
                    // Speed 1 to 2: each phase becomes 1000 / 2 = 500 ms, a 1000 ms cycle. The
                    // running loop picks this up at its next check, and no second loop starts
                    // beside it.
                    button_3.setBackground(getResources().getDrawable(R.drawable.button_scan_3_2));
                    speed_flashing = 2;
                }
                else if (speed_flashing == 2)
                {
                    // Speed 2 to 3: 1000 / 3 truncates to 333 ms per phase, so a cycle lasts 666
                    // ms, not a full 667.
                    button_3.setBackground(getResources().getDrawable(R.drawable.button_scan_3_3));
                    speed_flashing = 3;
                }
                else if (speed_flashing == 3)
                {
                    // Speed 3 to 4: 250 ms per phase, 500 ms per cycle.
                    button_3.setBackground(getResources().getDrawable(R.drawable.button_scan_3_4));
                    speed_flashing = 4;
                }
                else if (speed_flashing == 4)
                {
                    // Speed 4 to 5, the fastest: 200 ms per phase, 400 ms per cycle.
                    button_3.setBackground(getResources().getDrawable(R.drawable.button_scan_3_5));
                    speed_flashing = 5;
                }
                else if (speed_flashing == 5)
                {
                    // Speed 5 wraps to 1 with the scan_3_1 image again, so five presses after the
                    // start bring the strobe back to its slowest rate.
                    button_3.setBackground(getResources().getDrawable(R.drawable.button_scan_3_1));
                    speed_flashing = 1;
                }
                // Queued on every press, speed changes included. A strobe loop that is already
                // running reads the new speed_flashing at its next check, and the queued task
                // starts only after that loop has returned.
                Flash_Timer();
            }
            else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA},
                        1);
            }
        }
    });
        // The fragment manager attaches this view to the container. The fields above keep
        // references to views inside it for the handlers and the tasks.
        return now_view;
    }
    /**
     * Holds only the most recently started task.
     */
    Flashing_Task mFlashingTask;
    /**
     * Static and final, so every instance and every press uses this one Timer and its single
     * background thread, which runs tasks one after another. With java.util.Timer, an exception
     * thrown out of a task's run() cancels the Timer, and any later schedule() call then throws
     * IllegalStateException.
     */
    static final Timer mTimer = new Timer();
    /**
     * Queues a new Flashing_Task, with no delay, on the one Timer thread that all instances share.
     * Tasks therefore run one at a time: a new one starts once the loop before it has returned, and
     * a press while a loop runs adds no second loop beside it.
     */
    public void Flash_Timer()
    {
        // A TimerTask can be scheduled only once, so each call makes a fresh task. Replacing the
        // field drops only this reference; the Timer keeps the earlier tasks and still runs them.
        mFlashingTask = new Flashing_Task();
        // A delay of 0 means the task runs as soon as the Timer thread is free. Several presses
        // while a loop runs queue several tasks. Each reads type_flashing when it starts, so it
        // runs whatever mode is current then, or ends on its first pass if that mode's flag is
        // clear.
        mTimer.schedule(mFlashingTask, 0L);
    }






    /**
     * Static, so these flags are shared by every instance of this fragment and by every running
     * task. flashing_1 keeps the SOS loop going and flashing_3 keeps the strobe loop going.
     */
    static volatile boolean flashing_1 = false;
    /**
     * Both flags are volatile because the UI thread writes them and the Timer thread reads them in
     * its loops. volatile makes each write visible to the next read on the other thread.
     */
    static volatile boolean flashing_3 = false;
    // 1 = strobe at speed_flashing, 2 = SOS pattern
    static volatile int type_flashing = 0;
    /**
     * Strobe speed, 1..5 while strobing and 0 until button 3 is first pressed. Static like the flags,
     * so a page made anew goes on from the running loop's speed. Each on phase and each off phase
     * lasts 1000 / speed_flashing ms with integer division: speed 1 gives 1000 ms, speed 3 gives
     * 333 ms, speed 5 gives 200 ms.
     */
    public static volatile int speed_flashing;

    /**
     * Adds nothing to the base call. A running flash loop and the static flags are left as they
     * were when the page is shown again.
     */
    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * The static flags are not touched here. A loop on the Timer thread therefore goes on calling
     * MainActivity's flash methods after this fragment is destroyed, until a handler on some
     * instance clears its flag.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Also leaves the flags alone, so the chosen pattern keeps running while the fragment is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Plays one flashing pattern on a Timer thread, chosen by type_flashing when run() starts. A
     * running loop is stopped by clearing its static flag: flashing_3 for the strobe, flashing_1
     * for SOS.
     */
    class Flashing_Task extends TimerTask {

        /**
         * Read on the press that makes the task, while the fragment is attached; the task may start
         * later, once the loop before it has returned.
         */
        final FragmentActivity activity = getActivity();

        /**
         * Sets the button 2 and flash images to match the flash state. Views may only be touched
         * on the UI thread, so the change is posted there. It lands after this call returns, not
         * exactly in step with turnOnFlash/turnOffFlash.
         */
        void enable(Activity activity, final boolean enabled) {
            // Called from the Timer thread, so runOnUiThread posts the Runnable to the main
            // thread's queue. enabled is final so the Runnable can capture it.
            activity.runOnUiThread(new Runnable() {
                // button_2 and flash_image belong to the fragment that created this task, since
                // the task is an inner class of it. A page made anew after that does not get these
                // image changes.
                public void run() {
                    // A failure here, such as getResources() on a fragment that is no longer
                    // attached, is swallowed. The flash pattern itself carries on.
                    try {
                    // true gives the pair that the steady button's on branch uses, scan_2_2 and
                    // flash_button_2. false gives scan_2_1 and flash_button_1.
                    if (enabled) {
                                button_2.setBackground(getResources().getDrawable(R.drawable.button_scan_2_2));
                                flash_image.setBackground(getResources().getDrawable(R.drawable.flash_button_2));
                            }
                            else {
                                button_2.setBackground(getResources().getDrawable(R.drawable.button_scan_2_1));
                                flash_image.setBackground(getResources().getDrawable(R.drawable.flash_button_1));
                            }
                    } catch (Throwable z){}
                }
            });
        }
        /**
         * Runs once per scheduled task on the Timer thread. It does not end while its mode's flag
         * stays true, so the Timer runs no other task in the meantime.
         */
        @Override
        public void run() {
            // type_flashing is read only here. The strobe loop leaves only by return, so it never
            // falls through to the SOS branch below.
            if (type_flashing == 1)
            {
                // Each step is skipped once the speed changes, so a new cycle starts at the new speed
                while (true)
                {
                    // Snapshot of the speed for this cycle. Every step below compares against it,
                    // so a speed change drops the rest of the cycle.
                    int s = speed_flashing;
                    // The catch below takes any Throwable, InterruptedException from the sleeps
                    // included, and the while loop then starts another cycle. Only a cleared
                    // flashing_3 ends the strobe.
                    try {
                        // flashing_3 is tested only here, once per cycle. After it is cleared, the
                        // remaining steps of the current on/off cycle still run: up to 2 s at
                        // speed 1.
                        if (flashing_3) {
                            // The five cases are the same apart from the value of speed_flashing.
                            // The delay comes from 1000 / speed_flashing, not from the case label.
                            switch (speed_flashing) {
                                // Speed 1: 1000 ms on, then 1000 ms off.
                                case 1:
                                    // The first test compares the snapshot just taken with the
                                    // live value, so it fails only if a press changed the speed in
                                    // the few instructions since.
                                    if (s == speed_flashing) {
                                        // The image change is posted before the flash is switched,
                                        // so the two happen close together but not at one instant.
                                        enable(activity, true);
                                        if (s == speed_flashing) {
                                            // The task calls MainActivity's static flash methods
                                            // and holds no camera object of its own.
                                            MainActivity.turnOnFlash();
                                            if (s == speed_flashing) {
                                                // A speed change during this sleep does not shorten
                                                // it. The new speed takes effect only after the old
                                                // interval has passed, up to 1000 ms at speed 1.
                                                Thread.sleep(1000 / speed_flashing);
                                                // Fails when the speed changed during the sleep
                                                // above. The rest of the cycle, including turning
                                                // the flash off, is then skipped.
                                                if (s == speed_flashing) {
                                                    // The off phase begins with the image first and then
                                                    // the lamp, the same order as the on phase.
                                                    enable(activity, false);
                                                    if (s == speed_flashing) {
                                                        MainActivity.turnOffFlash();
                                                        if (s == speed_flashing) {
                                                            // The off phase lasts as long as the on phase. Its
                                                            // end closes the cycle, and the loop goes back to
                                                            // the flashing_3 test.
                                                            Thread.sleep(1000 / speed_flashing);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // break leaves only the switch. The enclosing while(true) then
                                    // starts the next cycle.
                                    break;
                                // Speed 2: 500 ms on, then 500 ms off.
                                case 2:
                                    if (s == speed_flashing) {
                                        enable(activity, true);
                                        if (s == speed_flashing) {
                                            MainActivity.turnOnFlash();
                                            if (s == speed_flashing) {
                                                Thread.sleep(1000 / speed_flashing);
                                                // Trace: the speed goes from 2 to 3 during the 500
                                                // ms sleep above. This test fails, the flash is not
                                                // turned off, and the next cycle starts at speed 3
                                                // with the flash still on. The flash therefore stays
                                                // lit for 500 + 333 ms before the first off phase.
                                                if (s == speed_flashing) {
                                                    enable(activity, false);
                                                    if (s == speed_flashing) {
                                                        MainActivity.turnOffFlash();
                                                        if (s == speed_flashing) {
                                                            Thread.sleep(1000 / speed_flashing);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;
                                // Speed 3: 1000 / 3 = 333 ms on and 333 ms off after integer
                                // division.
                                case 3:
                                    if (s == speed_flashing) {
                                        enable(activity, true);
                                        if (s == speed_flashing) {
                                            MainActivity.turnOnFlash();
                                            if (s == speed_flashing) {
                                                Thread.sleep(1000 / speed_flashing);
                                                if (s == speed_flashing) {
                                                    enable(activity, false);
                                                    if (s == speed_flashing) {
                                                        MainActivity.turnOffFlash();
                                                        if (s == speed_flashing) {
                                                            Thread.sleep(1000 / speed_flashing);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;
                                // Speed 4: 250 ms on, then 250 ms off.
                                case 4:
                                    if (s == speed_flashing) {
                                        enable(activity, true);
                                        if (s == speed_flashing) {
                                            MainActivity.turnOnFlash();
                                            if (s == speed_flashing) {
                                                Thread.sleep(1000 / speed_flashing);
                                                if (s == speed_flashing) {
                                                    enable(activity, false);
                                                    if (s == speed_flashing) {
                                                        MainActivity.turnOffFlash();
                                                        if (s == speed_flashing) {
                                                            Thread.sleep(1000 / speed_flashing);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;
                                // Speed 5, the fastest: 200 ms on, then 200 ms off.
                                case 5:
                                    if (s == speed_flashing) {
                                        enable(activity, true);
                                        if (s == speed_flashing) {
                                            MainActivity.turnOnFlash();
                                            if (s == speed_flashing) {
                                                Thread.sleep(1000 / speed_flashing);
                                                if (s == speed_flashing) {
                                                    enable(activity, false);
                                                    if (s == speed_flashing) {
                                                        MainActivity.turnOffFlash();
                                                        if (s == speed_flashing) {
                                                            Thread.sleep(1000 / speed_flashing);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    break;
                                // Reached only when speed_flashing is outside 1..5. The loop then
                                // repeats without any sleep.
                                default:
                                    break;
                            }

                        } else
                            return;
                    } catch (Throwable z){}
                }
            }
            // Reached only when type_flashing is not 1. Any value other than 1 or 2, such as the
            // initial 0, makes run() end without touching the flash.
            if (type_flashing == 2) {
                // SOS: three short, three long, three short flashes; stops with the flash off once flashing_1 is cleared
                while (true) {
                    // Flashes are 400 ms on for short ones and 800 ms on for long ones. Gaps are
                    // 400 ms, except 800 ms after the first two long flashes and after the last
                    // short one. On time is 6 x 400 + 3 x 800 = 4800 ms and off time is also 4800
                    // ms, so one cycle lasts 9600 ms.
                    try {
                        // flashing_1 is tested before each step, so clearing it stops the pattern
                        // after at most one more step and one sleep of up to 800 ms.
                        if (flashing_1) {
                            // First short flash. Each flash turns the image on before the lamp,
                            // and each gap turns the image off before the lamp.
                            enable(activity, true);
                            MainActivity.turnOnFlash();
                            if (flashing_1) {
                                Thread.sleep(400);
                                if (flashing_1) {
                                    enable(activity, false);
                                    MainActivity.turnOffFlash();
                                    if (flashing_1) {
                                        // Gap after the first short flash. The second and third
                                        // short flashes follow with the same 400 ms on and 400 ms
                                        // off.
                                        Thread.sleep(400);
                                        if (flashing_1) {
                                            enable(activity, true);
                                            MainActivity.turnOnFlash();
                                            if (flashing_1) {
                                                Thread.sleep(400);
                                                if (flashing_1) {
                                                    enable(activity, false);
                                                    MainActivity.turnOffFlash();
                                                    if (flashing_1) {
                                                        Thread.sleep(400);
                                                        if (flashing_1) {
                                                            enable(activity, true);
                                                            MainActivity.turnOnFlash();
                                                            if (flashing_1) {
                                                                Thread.sleep(400);
                                                                if (flashing_1) {
                                                                    enable(activity, false);
                                                                    MainActivity.turnOffFlash();
                                                                    if (flashing_1) {
                                                                        // Gap after the third short flash, 400 ms like the
                                                                        // gaps inside the group.
                                                                        Thread.sleep(400);
                                                                        if (flashing_1) {
                                                                            // First long flash, 800 ms on.
                                                                            enable(activity, true);
                                                                            MainActivity.turnOnFlash();
                                                                            if (flashing_1) {
                                                                                Thread.sleep(800);
                                                                                if (flashing_1) {
                                                                                    enable(activity, false);
                                                                                    MainActivity.turnOffFlash();
                                                                                    if (flashing_1) {
                                                                                        // Gap after the first long flash, 800 ms.
                                                                                        Thread.sleep(800);
                                                                                        if (flashing_1) {
                                                                                            enable(activity, true);
                                                                                            MainActivity.turnOnFlash();
                                                                                            if (flashing_1) {
                                                                                                Thread.sleep(800);
                                                                                                if (flashing_1) {
                                                                                                    enable(activity, false);
                                                                                                    MainActivity.turnOffFlash();
                                                                                                    if (flashing_1) {
                                                                                                        Thread.sleep(800);
                                                                                                        if (flashing_1) {
                                                                                                            // Third long flash, 800 ms like the other two. It is
                                                                                                            // followed by a 400 ms gap, not 800 ms.
                                                                                                            enable(activity, true);
                                                                                                            MainActivity.turnOnFlash();
                                                                                                            if (flashing_1) {
                                                                                                                Thread.sleep(800);
                                                                                                                if (flashing_1) {
                                                                                                                    enable(activity, false);
                                                                                                                    MainActivity.turnOffFlash();
                                                                                                                    if (flashing_1) {
                                                                                                                        Thread.sleep(400);
                                                                                                                        if (flashing_1) {
                                                                                                                            // First flash of the closing short group.
                                                                                                                            enable(activity, true);
                                                                                                                            MainActivity.turnOnFlash();
                                                                                                                            if (flashing_1) {
                                                                                                                                Thread.sleep(400);
                                                                                                                                if (flashing_1) {
                                                                                                                                    enable(activity, false);
                                                                                                                                    MainActivity.turnOffFlash();
                                                                                                                                    if (flashing_1) {
                                                                                                                                        Thread.sleep(400);
                                                                                                                                        if (flashing_1) {
                                                                                                                                            enable(activity, true);
                                                                                                                                            MainActivity.turnOnFlash();
                                                                                                                                            if (flashing_1) {
                                                                                                                                                Thread.sleep(400);
                                                                                                                                                if (flashing_1) {
                                                                                                                                                    enable(activity, false);
                                                                                                                                                    MainActivity.turnOffFlash();
                                                                                                                                                    if (flashing_1) {
                                                                                                                                                        Thread.sleep(400);
                                                                                                                                                        if (flashing_1) {
                                                                                                                                                            // Last short flash. Its gap below is 800 ms and
                                                                                                                                                            // separates one full pattern from the next.
                                                                                                                                                            enable(activity, true);
                                                                                                                                                            MainActivity.turnOnFlash();
                                                                                                                                                            if (flashing_1) {
                                                                                                                                                                Thread.sleep(400);
                                                                                                                                                                if (flashing_1) {
                                                                                                                                                                    enable(activity, false);
                                                                                                                                                                    MainActivity.turnOffFlash();
                                                                                                                                                                    if (flashing_1) {
                                                                                                                                                                        Thread.sleep(800);
                                                                                                                                                                        // Restarts from the first short flash after the
                                                                                                                                                                        // closing 800 ms gap.
                                                                                                                                                                        continue;
                                                                                                                                                                    }
                                                                                                                                                                    // Every exit below, whichever check found flashing_1
                                                                                                                                                                    // cleared, turns the flash off and resets the images
                                                                                                                                                                    // before leaving the loop. A stopped SOS therefore
                                                                                                                                                                    // leaves the flash off.
                                                                                                                                                                    enable(activity, false);
                                                                                                                                                                    // The innermost exit: flashing_1 was cleared during
                                                                                                                                                                    // the closing 800 ms gap, when the flash is already
                                                                                                                                                                    // off, so these calls only set the off state again.
                                                                                                                                                                    MainActivity.turnOffFlash();
                                                                                                                                                                    break;
                                                                                                                                                                }
                                                                                                                                                                enable(activity, false);
                                                                                                                                                                MainActivity.turnOffFlash();
                                                                                                                                                                break;
                                                                                                                                                            }
                                                                                                                                                            enable(activity, false);
                                                                                                                                                            MainActivity.turnOffFlash();
                                                                                                                                                            break;
                                                                                                                                                        }
                                                                                                                                                        enable(activity, false);
                                                                                                                                                        MainActivity.turnOffFlash();
                                                                                                                                                        break;
                                                                                                                                                    }
                                                                                                                                                    enable(activity, false);
                                                                                                                                                    MainActivity.turnOffFlash();
                                                                                                                                                    break;
                                                                                                                                                }
                                                                                                                                                enable(activity, false);
                                                                                                                                                MainActivity.turnOffFlash();
                                                                                                                                                break;
                                                                                                                                            }
                                                                                                                                            enable(activity, false);
                                                                                                                                            MainActivity.turnOffFlash();
                                                                                                                                            break;
                                                                                                                                        }
                                                                                                                                        enable(activity, false);
                                                                                                                                        MainActivity.turnOffFlash();
                                                                                                                                        break;
                                                                                                                                    }
                                                                                                                                    enable(activity, false);
                                                                                                                                    MainActivity.turnOffFlash();
                                                                                                                                    break;
                                                                                                                                }
                                                                                                                                enable(activity, false);
                                                                                                                                MainActivity.turnOffFlash();
                                                                                                                                break;
                                                                                                                            }
                                                                                                                            enable(activity, false);
                                                                                                                            MainActivity.turnOffFlash();
                                                                                                                            break;
                                                                                                                        }
                                                                                                                        enable(activity, false);
                                                                                                                        MainActivity.turnOffFlash();
                                                                                                                        break;
                                                                                                                    }
                                                                                                                    enable(activity, false);
                                                                                                                    MainActivity.turnOffFlash();
                                                                                                                    break;
                                                                                                                }
                                                                                                                enable(activity, false);
                                                                                                                MainActivity.turnOffFlash();
                                                                                                                break;
                                                                                                            }
                                                                                                            enable(activity, false);
                                                                                                            MainActivity.turnOffFlash();
                                                                                                            break;
                                                                                                        }
                                                                                                        enable(activity, false);
                                                                                                        MainActivity.turnOffFlash();
                                                                                                        break;
                                                                                                    }
                                                                                                    enable(activity, false);
                                                                                                    MainActivity.turnOffFlash();
                                                                                                    break;
                                                                                                }
                                                                                                enable(activity, false);
                                                                                                MainActivity.turnOffFlash();
                                                                                                break;
                                                                                            }
                                                                                            enable(activity, false);
                                                                                            MainActivity.turnOffFlash();
                                                                                            break;
                                                                                        }
                                                                                        enable(activity, false);
                                                                                        MainActivity.turnOffFlash();
                                                                                        break;
                                                                                    }
                                                                                    enable(activity, false);
                                                                                    MainActivity.turnOffFlash();
                                                                                    break;
                                                                                }
                                                                                enable(activity, false);
                                                                                MainActivity.turnOffFlash();
                                                                                break;
                                                                            }
                                                                            enable(activity, false);
                                                                            MainActivity.turnOffFlash();
                                                                            break;
                                                                        }
                                                                        enable(activity, false);
                                                                        MainActivity.turnOffFlash();
                                                                        break;
                                                                    }
                                                                    enable(activity, false);
                                                                    MainActivity.turnOffFlash();
                                                                    break;
                                                                }
                                                                enable(activity, false);
                                                                MainActivity.turnOffFlash();
                                                                break;
                                                            }
                                                            enable(activity, false);
                                                            MainActivity.turnOffFlash();
                                                            break;
                                                        }
                                                        enable(activity, false);
                                                        MainActivity.turnOffFlash();
                                                        break;
                                                    }
                                                    enable(activity, false);
                                                    MainActivity.turnOffFlash();
                                                    break;
                                                }
                                                enable(activity, false);
                                                MainActivity.turnOffFlash();
                                                break;
                                            }
                                            enable(activity, false);
                                            MainActivity.turnOffFlash();
                                            break;
                                        }
                                        enable(activity, false);
                                        MainActivity.turnOffFlash();
                                        break;
                                    }
                                    // Exit right after the first flash was turned off.
                                    // enable(false) and turnOffFlash run a second time, which sets
                                    // the same off state again.
                                    enable(activity, false);
                                    MainActivity.turnOffFlash();
                                    break;
                                }
                                // Exit when flashing_1 was cleared during the first 400 ms sleep,
                                // with the flash still on.
                                enable(activity, false);
                                MainActivity.turnOffFlash();
                                break;
                            }
                            // Exit when flashing_1 was cleared between turning the first flash on
                            // and the first sleep. The flash is switched off at once, without the
                            // 400 ms wait.
                            enable(activity, false);
                            MainActivity.turnOffFlash();
                            break;
                        } else {
                            // flashing_1 was already clear when this pass began, for example when
                            // it was cleared before the task started. The flash is still turned
                            // off.
                            enable(activity, false);
                            MainActivity.turnOffFlash();
                            // break leaves the while loop. run() then returns, and the Timer
                            // thread can start the next queued task.
                            break;
                        }
                    } catch (InterruptedException e) {
                        // An interrupted sleep is only logged. The while loop then starts the
                        // pattern again from the first short flash if flashing_1 is still true, or
                        // takes an exit path if it is not.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
