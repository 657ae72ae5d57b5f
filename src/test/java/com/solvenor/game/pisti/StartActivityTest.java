/*
 * Robolectric test of the main menu that checks several things in turn: default preferences, the
 * screen each button starts, the sound toggle's stored flag and image, the ad views' visibility,
 * and the default background.
 */
package com.solvenor.game.pisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Test
    public void menuOpensScreensTogglesSoundAndShowsAdView() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // prefs.xml defaults were applied
        assertEquals("101", prefs.getString("finishScore", null));

        int[] buttons = {R.id.startGameButton, R.id.settingsButton, R.id.helpButton, R.id.aboutButton};
        Class<?>[] screens = {GameActivity.class, PrefsActivity.class, HelpActivity.class, AboutActivity.class};
        // Each click's intent is taken off the shadow's queue by getNextStartedActivity, so each
        // pass sees only the intent from its own button.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        View soundButton = activity.findViewById(R.id.soundButton);
        boolean before = prefs.getBoolean("audio", true);
        soundButton.performClick();
        // The fallback is the old value, so if the click wrote nothing the assert fails. For
        // example, if before is true, the flag must now read false.
        assertEquals(!before, prefs.getBoolean("audio", before));
        // When sound was on and is turned off, the button should show sound_no, and the reverse
        // case shows sound_ok.
        assertEquals(before ? R.drawable.sound_no : R.drawable.sound_ok,
                shadowOf(soundButton.getBackground()).getCreatedFromResId());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.solvenorAdView).getVisibility());
        // When no background has been chosen, the screen is expected to use the resource that
        // getBackgroundResId maps from 1.
        assertEquals(StartActivity.getBackgroundResId(1),
                shadowOf(activity.findViewById(R.id.rootLayout).getBackground()).getCreatedFromResId());
    }
}
