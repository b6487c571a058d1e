/*
 * Shows a three-slide introduction, each slide a SampleSlide built from its own layout, and closes
 * itself when the user either skips or finishes.
 */
package company.blackbird.flashlight;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;

/**
 * First-launch introduction started by MainActivity: one slide for each page of the app.
 */
public class Intro_Activity extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addSlide(SampleSlide.newInstance(R.layout.intro_1));
        addSlide(SampleSlide.newInstance(R.layout.intro_2));
        addSlide(SampleSlide.newInstance(R.layout.intro_3));
    }

    /**
     * Skip and Done behave the same: after the library's own handling, finish() ends this
     * activity, so the user returns to the screen beneath it.
     */
    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finish();
    }
}
