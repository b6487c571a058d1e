/*
 * Builds the activity from the package's launch intent, then prints the component started, the
 * action bar title, each bottom navigation item with the checked one marked "(open)", and the
 * labels of the three flash page buttons.
 */
package company.blackbird.flashlight;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.Menu;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does, with Robolectric as its Android host, and prints what its
 * first screen shows. Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no launcher activity is declared; the
        // getComponent call below would then throw.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class is fixed to MainActivity; the launch intent only supplies the
        // starting intent and the component name that is printed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        System.out.println("Started " + launcher.getComponent().getClassName());
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        Menu pages = ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu();
        for (int i = 0; i < pages.size(); i++) {
            System.out.println("Bottom navigation: " + pages.getItem(i).getTitle()
                    + (pages.getItem(i).isChecked() ? " (open)" : ""));
        }
        for (int id : new int[]{R.id.button1, R.id.button2, R.id.button3}) {
            System.out.println("Flash page button: " + ((Button) activity.findViewById(id)).getText());
        }
    }
}
