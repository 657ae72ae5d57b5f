package com.solvenor.game.pisti;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Settings screen; its fragment receives R.xml.prefs, the same file StartActivity loads defaults
 * from.
 */
public class PrefsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        e().a().a(android.R.id.content, new PrefsFragment()).a();
    }

    public static class PrefsFragment extends com.a.a.a.a {
        @Override
        public void a(Bundle savedInstanceState) {
            super.a(savedInstanceState);
            c(R.xml.prefs);
        }
    }
}
