/*
 * Runs the start menu: buttons open the game, settings, help and about screens, and the sound
 * button flips and saves the audio preference. onCreate shows either an ad view loading a request
 * or, when BannerManager has a banner, that bitmap with a tap that opens its link. Each onResume
 * reloads the background index and sound flag from preferences, so choices made in settings show
 * on return. onCreate also stores Resources and the package name in static fields for
 * getBackgroundResId.
 */
package com.solvenor.game.pisti;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solvenor.android.library.ads.BannerManager;
import com.solvenor.android.library.util.ResourceUtils;

public class StartActivity extends AppCompatActivity implements android.view.View.OnClickListener {
    private AdView adView;
    private Button startGameButton, settingsButton, helpButton, aboutButton, soundButton;
    private int backgroundIndex = 1;
    private boolean soundEnabled = false;
    private RelativeLayout rootLayout;
    private ImageView bannerImageView;
    private BannerManager adHelper;

    /**
     * Static so getBackgroundResId needs no instance; both are null until an onCreate runs, so a
     * lookup before that fails.
     */
    private static Resources resources;
    private static String packageName;

    /**
     * Index 2 looks up drawable "background2"; a name with no match gives id 0.
     */
    public static int getBackgroundResId(int index) {
        String name = "background" + String.valueOf(index);
        int backgroundResourceIndex = ResourceUtils.getResourceId(resources, packageName, name, "drawable");
        return backgroundResourceIndex;
    }

    @Override
    public void onClick(View view) {
        if (view.equals(startGameButton)) {
            Intent gameIntent = new Intent(getBaseContext(), GameActivity.class);
            startActivity(gameIntent);
        } else if (view.equals(settingsButton)) {
            Intent prefsIntent = new Intent(this, PrefsActivity.class);
            startActivity(prefsIntent);
        } else if (view.equals(helpButton)) {
            Intent helpIntent = new Intent(this, HelpActivity.class);
            startActivity(helpIntent);
        } else if (view.equals(aboutButton)) {
            Intent aboutIntent = new Intent(this, AboutActivity.class);
            startActivity(aboutIntent);
        } else if (view.equals(soundButton)) {
            // The flag is flipped and saved before the button redraws from it.
            toggleSound();
            updateSoundButton();
        }
    }

    private void updateSoundButton() {
        if (soundEnabled) {
            soundButton.setBackgroundResource(R.drawable.sound_ok);
        } else {
            soundButton.setBackgroundResource(R.drawable.sound_no);
        }
    }

    private void toggleSound() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = prefs.edit();
        // commit writes the preference synchronously and returns once it is stored.
        soundEnabled = !soundEnabled;
        ed.putBoolean("audio", soundEnabled);
        ed.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        adHelper = new BannerManager(this);
        // Set here because onResume, which follows onCreate, calls getBackgroundResId.
        resources = getResources();
        packageName = getPackageName();
        rootLayout = findViewById(R.id.rootLayout);

        startGameButton = findViewById(R.id.startGameButton);
        settingsButton = findViewById(R.id.settingsButton);
        helpButton = findViewById(R.id.helpButton);
        aboutButton = findViewById(R.id.aboutButton);
        soundButton = findViewById(R.id.soundButton);
        startGameButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);

        adView = findViewById(R.id.adView);
        bannerImageView = findViewById(R.id.solvenorAdView);
        // Only one of the two views is shown: the ad view when there is no own banner, the banner
        // image otherwise.
        if (!adHelper.hasBanner()) {
            adView.setVisibility(View.VISIBLE);
            bannerImageView.setVisibility(View.GONE);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            if (adView != null && adRequest != null)
                adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
            bannerImageView.setVisibility(View.VISIBLE);
            bannerImageView.setImageBitmap(adHelper.getBannerBitmap());
            bannerImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adHelper.openBannerLink();
                }
            });
        }
        // With readAgain false the XML defaults are written only if never set before, so
        // loadPreferences finds stored values from the first launch.
        PreferenceManager.setDefaultValues(this, R.xml.prefs, false);
    }

    @Override
    protected void onDestroy() {
        // Releases the ad view before the activity is destroyed.
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
        super.onDestroy();
    }

    private void loadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The index is stored as a string, so "3" becomes 3 and drawable background3; a
        // non-numeric value makes parseInt throw.
        String bkgnd = prefs.getString("backgroundImage", this.getString(R.string.backgroundImageDefault));
        backgroundIndex = Integer.parseInt(bkgnd);
        // Boolean.parseBoolean gives true only for "true" ignoring case, so any other default
        // string means sound off.
        soundEnabled = prefs.getBoolean("audio", Boolean.parseBoolean(getString(R.string.audioDefault)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPreferences();
        // Runs on every resume so a background chosen in settings shows on return.
        rootLayout.setBackgroundResource(getBackgroundResId(backgroundIndex));
        updateSoundButton();
    }

}
