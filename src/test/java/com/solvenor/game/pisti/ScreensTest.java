/*
 * Robolectric tests that reach the settings, help and about screens by clicking the main menu's
 * buttons and starting the captured intent. The settings test opens each image preference's list
 * dialog by clicking that preference's row in the fragment's list, checks the rows, and picks the
 * second entry of each list. It then builds fresh game and start screens to confirm that both read
 * the stored choices. The helpers keep no shared state; each one idles the main looper, so dialogs
 * and preference writes settle before the asserts.
 */
package com.solvenor.game.pisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /** Opens the screen the way the main menu's button does. */
    private static <T extends android.app.Activity> T openFromMenu(int button, Class<T> screen) {
        // A new menu activity is built on each call, and the click's intent is captured rather
        // than followed, so the target screen is built with that same intent and receives whatever
        // it carries.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(button).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the preference's list dialog by tapping its row, and returns the dialog. */
    private static AlertDialog openListDialog(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Rows are matched by identity to the preference object, and the index serves as both
        // position and id. If the key has no row, nothing is clicked and the latest dialog is
        // returned, which may be an earlier one or null.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        // The dialog is shown by posted work, so the looper must run before the latest dialog can
        // be read.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void choose(AlertDialog dialog, int position) {
        // A row click in the list dialog stores that entry's value; idling lets the write and the
        // dismissal finish before the caller reads the preferences.
        dialog.getListView().performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsAreChosenFromImageListsAndUsed() {
        PrefsActivity settings = openFromMenu(R.id.settingsButton, PrefsActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);

        AlertDialog dialog = openListDialog(fragment, "cardImage");
        ListAdapter rows = dialog.getListView().getAdapter();
        assertEquals(2, rows.getCount());
        // The index order here must match the dialog's row order: row 0 should show c53 and row 1
        // should show c54.
        int[] backs = {R.drawable.c53, R.drawable.c54};
        for (int i = 0; i < backs.length; i++) {
            View row = rows.getView(i, null, dialog.getListView());
            assertEquals(backs[i], shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
            // The stored default, 53, is checked.
            assertEquals(i == 0, ((CheckedTextView) row.findViewById(R.id.check)).isChecked());
        }
        // Position 1 is the second back, so its stored value is the string "54", not an int.
        choose(dialog, 1);
        assertEquals("54", prefs.getString("cardImage", null));
        choose(openListDialog(fragment, "backgroundImage"), 1);
        assertEquals("2", prefs.getString("backgroundImage", null));

        // No intent is passed; the game reads the saved preferences during setup, so dealCard1
        // shows the chosen back.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertEquals(R.drawable.c54, shadowOf(((ImageView) game.findViewById(R.id.dealCard1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.background2, shadowOf(game.findViewById(R.id.rootLayout).getBackground()).getCreatedFromResId());
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(R.drawable.background2, shadowOf(start.findViewById(R.id.rootLayout).getBackground()).getCreatedFromResId());
    }

    @Test
    public void helpShowsRulesWithClickableLink() {
        HelpActivity help = openFromMenu(R.id.helpButton, HelpActivity.class);
        TextView text = help.findViewById(R.id.help_page_intro);
        assertTrue(text.getText().toString().contains("jack"));
        // Without LinkMovementMethod, the span below would be drawn but could not be tapped.
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        Spanned spanned = (Spanned) text.getText();
        assertEquals(1, spanned.getSpans(0, spanned.length(), URLSpan.class).length);
    }

    @Test
    public void aboutShowsLabelVersionAndYear() {
        AboutActivity about = openFromMenu(R.id.aboutButton, AboutActivity.class);
        assertEquals("Pisti", ((TextView) about.findViewById(R.id.appName)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.appVersion)).getText().toString());
        // The year comes from the clock at run time, so the shown text must follow the current
        // year.
        assertTrue(((TextView) about.findViewById(R.id.companyText)).getText().toString()
                .contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
    }
}
