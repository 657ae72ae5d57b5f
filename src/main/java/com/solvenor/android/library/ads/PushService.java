/*
 * Runs a sticky background service that checks every ten minutes whether the banner should be
 * refreshed, and at most once per eight hours downloads a text descriptor for the stored package,
 * followed by the banner image it names. A Timer and a Handler keep the cycle going:
 * onStartCommand (or onStart) runs a check and arms the Timer, the Timer task posts message 0 to
 * ServiceHandler, and the handler re-arms the Timer and checks again. A check needs a stored
 * package name and an available network, and then does its network and database work on a new
 * BannerDownloader thread. Results are written through AdsDatabaseHelper, which BannerManager
 * reads to show and open the banner.
 */
package com.solvenor.android.library.ads;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.solvenor.android.library.util.NetworkUtils;
import com.solvenor.android.library.util.StringUtils;
import com.solvenor.android.library.util.TimeUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PushService extends Service {

    private static final String TAG = PushService.class.getSimpleName();
    private Timer timer;
    private AdsDatabaseHelper database;

    /**
     * Created in the constructor, so it binds to the looper of the thread that constructs the
     * service.
     */
    private ServiceHandler handler;

    public PushService() {
        super();
        handler = new ServiceHandler(this);
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep a destroyed service
     * alive; once the service is collected, a message only logs.
     */
    static class ServiceHandler extends Handler {
        private final WeakReference<PushService> serviceRef;

        ServiceHandler(PushService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            PushService service = serviceRef.get();
            if (service != null) {
                // Rescheduling comes before the check, so the 600000 ms cycle continues whatever
                // the check does.
                service.scheduleRestart(10 * 60 * 1000);
                service.checkStoredBanner();
            }
            Log.d(TAG, "processes restarted");
        }
    }

    /**
     * Copies the whole stream into memory in 1024-byte chunks; any read error is swallowed and
     * yields null, which the caller treats as a failed download. The stream is left for the caller
     * to close.
     */
    private byte[] readStream(InputStream input) {
        byte[] content = null;
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            content = output.toByteArray();
        } catch (Exception ignored) {
        }

        return content;
    }

    // A banner check only runs once a package name has been stored
    private void checkStoredBanner() {
        String packageName = database.getStoredPackage();
        if (packageName != null) {
            startDownloadIfNetwork();
        }
    }

    /**
     * A SecurityException from a missing network-state permission is handled like no network: the
     * check is skipped and nothing is logged as an error.
     */
    private void startDownloadIfNetwork() {
        try {
            // Check if its connected
            if (!NetworkUtils.isNetworkAvailable(this)) {
                return;
            }
        } catch (SecurityException e) {
            Log.w(TAG, "Warning: No Access Network state permission");
            return;
        }
        startDownloadThread();
    }

    private void startDownloadThread() {
        BannerDownloader bannerDownloader = new BannerDownloader();
        bannerDownloader.start();
    }

    private class BannerDownloader extends Thread
    {
        @Override
        public void run() {
            // Lowers only this download thread's priority.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            try {

                long lastChecked = database.getLastChecked();
                long now = TimeUtils.currentTimeMillis();
                // 1000*60*60*8 is 28,800,000 ms, or eight hours. Example: with lastChecked 1,000
                // and now 28,801,000 the difference is exactly 28,800,000, so the check proceeds;
                // -1 means never checked.
                if (lastChecked == -1 || (now - lastChecked >= 1000 * 60 * 60 * 8)) {
                    // read text file to sqlite
                    String packageName = database.getStoredPackage();
                    // Dots in the package name become path segments, so "a.b.c" produces a path
                    // ending "/a/b/c/banner.txt".
                    String urlStr = "http://www.ads-host.example/ads/1.1/" + packageName.replace(".", "/") + "/banner.txt";
                    InputStream in = null;
                    URL url = null;
                    URLConnection conexion = null;
                    int lenghtOfFile = 0;
                    String result;
                    try {
                        url = new URL(urlStr);
                        conexion = url.openConnection();
                        // The connection is used only to log the content length; the body is then
                        // read through url.openStream().
                        conexion.connect();
                        lenghtOfFile = conexion.getContentLength();
                        Log.d(TAG, "lenghtOfFile: " + lenghtOfFile);
                        in = url.openStream();
                        result = StringUtils.readStream(in);
                        in.close();
                        // Every early return here and below skips updateLastChecked, so the next
                        // ten-minute tick tries again instead of waiting eight hours.
                        if (result == null) {
                            return;
                        }
                    } catch (SecurityException e) {
                        Log.w(TAG, "Warning: No has internet permission");
                        return;
                    } catch (FileNotFoundException e) {
                        Log.w(TAG, "Warning: " + urlStr + " can not be found");
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("ERROR DOWNLOADING", "Unable to download" + e.getMessage());
                        return;
                    }
                    // With fewer than three lines nothing is changed. Otherwise the item at index
                    // 1 of each space-split line gives the image flag or URL, the image URL to
                    // fetch, and the click-through link.
                    List<String> lines = StringUtils.splitLines(result);
                    if (lines.size() >= 3) {
                        String newImage = StringUtils.getSplitItem(lines.get(0), 1, " ");
                        String bannerLink = StringUtils.getSplitItem(lines.get(1), 1, " ");
                        String link = StringUtils.getSplitItem(lines.get(2), 1, " ");
                        // A value of "0" removes the banner and records the check, so the next
                        // download waits eight hours.
                        if (newImage.equals("0")) {
                            // delete banner
                            database.clearBanners();
                            database.updateLastChecked();
                        } else {
                            String previousBannerLink = database.getBannerImageLink();
                            String previousLink = database.getBannerLink();
                            Log.d(TAG, "previousBannerLink: " + previousBannerLink);
                            Log.d(TAG, "previousLink: " + previousLink);
                            // When both the stored image URL and the stored link match the new
                            // ones, the image is not fetched again and only the timestamp is
                            // refreshed.
                            if (previousBannerLink != null && previousLink != null && previousBannerLink.equals(bannerLink) && previousLink.equals(link)) {
                                Log.d(TAG, "Downloaded banner links are same");
                                database.updateLastChecked();
                            } else {
                                byte[] bannerImage;
                                try {
                                    // The image is fetched from the URL on the descriptor's second
                                    // line, not from the first-line value tested above.
                                    url = new URL(bannerLink);
                                    conexion = url.openConnection();
                                    conexion.connect();
                                    lenghtOfFile = conexion.getContentLength();
                                    Log.d(TAG, "lenghtOfFile: " + lenghtOfFile);
                                    in = url.openStream();
                                    bannerImage = readStream(in);
                                    in.close();
                                    if (bannerImage == null) {
                                        return;
                                    }
                                } catch (SecurityException e) {
                                    Log.w(TAG, "Warning: No has internet permission");
                                    return;
                                } catch (FileNotFoundException e) {
                                    Log.w(TAG, "Warning: " + bannerLink + " can not be found");
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("ERROR DOWNLOADING", "Unable to download" + e.getMessage());
                                    return;
                                }
                                // create or update db image
                                database.saveBanner(bannerImage, bannerLink, link);
                                Log.d(TAG, "success");
                            }

                        }

                    }
                } else {
                    Log.d(TAG, "not pass 28800000 milliseconds");
                }
            } catch (Exception e) {
                Log.e(TAG, "REC service err: " + e.getMessage());
            }
        }

    }

    /**
     * Binding is not supported; the service is driven only by start calls.
     */
    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // The helper is created here, before onStart or onStartCommand runs, and both of those
        // rely on it.
        database = new AdsDatabaseHelper(this);
    }

    /**
     * Entry point on platforms older than onStartCommand; because onStartCommand is overridden
     * without calling super, newer platforms do not reach this method.
     */
    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        checkStoredBanner();
        scheduleRestart(10 * 60 * 1000);
        Log.d(TAG, "servis started");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkStoredBanner();
        scheduleRestart(10 * 60 * 1000);
        Log.d(TAG, "servis started");
        // START_STICKY asks the system to recreate the service after it is killed, which restarts
        // the check cycle.
        return START_STICKY;
    }

    @Override
    public synchronized void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        handler.removeMessages(0);
        super.onDestroy();
    }

    /**
     * Cancels any pending Timer and arms a new one that fires once after delay ms. The task runs
     * on the Timer's own thread, so it cancels that Timer, clears the field, and hands the next
     * step to the Handler.
     */
    synchronized void scheduleRestart(long delay) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    timer.cancel();
                    timer = null;
                    // Message 0 is what handleMessage turns into a reschedule plus a check, and it
                    // is what onDestroy removes.
                    handler.sendEmptyMessage(0);
                }
            }, delay);
        }
    }

}
