package com.solvenor.android.library.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.solvenor.android.library.app.AppGeneralManager;

public class BannerManager {
    private static final String TAG = BannerManager.class.getSimpleName();
    private Context context;
    private AdsDatabaseHelper database;

    /**
     * Stores the app's package name, logs the stored ad data and starts {@link PushService}.
     */

    public BannerManager(Context context) {
        this.context = context;
        String packageName = context.getPackageName();
        database = new AdsDatabaseHelper(context);
        database.savePackage(packageName);
        database.logAllTables();
        database.logPackages();
        database.logBanners();
        AppGeneralManager.startService(context, PushService.class);
        Log.d(TAG, "packageName: " + packageName);
    }

    private String getBannerLink() {
        return database.getBannerLink();
    }

    /**
     * @return the stored banner as a Bitmap, or null if no banner image is available
     */
    public Bitmap getBannerBitmap() {
        try {
            Bitmap bmp = null;
            byte[] bannerImage = database.getBannerImage();
            if (bannerImage != null) {
                bmp = BitmapFactory.decodeByteArray(bannerImage, 0, bannerImage.length);
            }
            return bmp;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean hasBanner() {
        return getBannerBitmap() != null;
    }

    /**
     * Opens the banner's link with an ACTION_VIEW intent.
     */

    public void openBannerLink() {
        if (getBannerLink() != null && !getBannerLink().isEmpty()) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getBannerLink()));
            context.startActivity(myIntent);
        }
    }
}
