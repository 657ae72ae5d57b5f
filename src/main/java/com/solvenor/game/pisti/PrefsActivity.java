/*
 * Opens the settings screen by placing a preference fragment, built from the prefs XML resource,
 * as the activity's content.
 */
package com.solvenor.game.pisti;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class PrefsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replacing android.R.id.content fills the activity's root view, so no layout is set.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragment()).commit();
    }

    public static class PrefsFragment extends android.preference.PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.prefs);
        }
    }
}
