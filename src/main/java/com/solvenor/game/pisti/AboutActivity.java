/*
 * Fills the about screen with the app label, the version name and a company line, all read at
 * creation.
 */
package com.solvenor.game.pisti;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.solvenor.android.library.app.AppGeneralManager;

import java.util.Calendar;

public class AboutActivity extends AppCompatActivity {
    private TextView appNameView;
    private TextView appVersionView;
    private TextView companyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        appNameView = findViewById(R.id.appName);
        appVersionView = findViewById(R.id.appVersion);
        companyView = findViewById(R.id.companyText);

        appNameView.setText(AppGeneralManager.getAppLabel(this));
        // The version string resource is a format pattern that receives the version name.
        appVersionView.setText(String.format(getString(R.string.version), AppGeneralManager.getVersionName(this)));
        // The current year is the format argument, so the year shown follows the device clock.
        companyView.setText(String.format(getString(R.string.companyName), Calendar.getInstance().get(Calendar.YEAR)));
    }

}
