/*
 * Runs the ads download service against a local HTTP server that serves banner files from a
 * temporary folder, reached through the JVM's HTTP proxy settings. Each test writes banner.txt and
 * a PNG, starts PushService through Robolectric, waits for its downloader thread and reads the
 * outcome from AdsDatabaseHelper. The first test follows a banner from the start screen's service
 * launch to its display and click. The second checks the eight-hour interval, reuse of an
 * unchanged banner, deletion by the flag 0 and the skip when no network is active.
 */
package com.solvenor.android.library.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.solvenor.android.library.util.TimeUtils;
import com.solvenor.game.pisti.GameActivity;
import com.solvenor.game.pisti.R;
import com.solvenor.game.pisti.StartActivity;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import adshost.AdsHostServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    /**
     * Folder under the server root where banner.txt and banner.png are written; IMAGE_URL names
     * the same path, so the image served is the one just written.
     */
    private static final String BANNER_PATH = "ads/1.1/com/solvenor/game/pisti/";
    private static final String IMAGE_URL = "http://www.ads-host.example/" + BANNER_PATH + "banner.png";
    private static final String LINK = "http://www.example.com/";
    private static final long EIGHT_HOURS = 8 * 60 * 60 * 1000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer adsHost;
    private Context context;
    private AdsDatabaseHelper database;

    @Before
    public void startAdsHost() throws IOException {
        // Port 0 lets the system pick a free port, which is read back from the server's address
        // for the proxy settings.
        adsHost = AdsHostServer.start(folder.getRoot().toPath(), 0);
        // The code's own URL stays; the proxy settings send it to the stand-in on this machine.
        System.setProperty("http.proxyHost", adsHost.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(adsHost.getAddress().getPort()));
        context = RuntimeEnvironment.getApplication();
        database = new AdsDatabaseHelper(context);
    }

    @After
    public void stopAdsHost() {
        // Clearing the proxy after each test keeps later tests in the same JVM from being routed
        // to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        adsHost.stop(0);
    }

    private void serveBanner(String imageFlag) throws IOException {
        Path dir = Files.createDirectories(folder.getRoot().toPath().resolve(BANNER_PATH));
        // Three lines of key and value: the IMAGE flag (1 serves a banner, 0 deletes it, as the
        // second test shows), the image URL and the click link.
        String text = "IMAGE " + imageFlag + "\nBANNER " + IMAGE_URL + "\nLINK " + LINK + "\n";
        Files.write(dir.resolve("banner.txt"), text.getBytes(StandardCharsets.UTF_8));
        ImageIO.write(new BufferedImage(32, 8, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("banner.png").toFile());
    }

    /** Starts the service as Android would from the intent, and waits for its download to end. */
    private static void runService(Intent intent) throws InterruptedException {
        // startCommand returns before the download ends, so downloader threads are found by class
        // name and joined, each for at most ten seconds.
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith("PushService$BannerDownloader")) {
                thread.join(10000);
            }
        }
    }

    private void setLastChecked(long time) {
        // Stores the check time as text in the BANNER column, the same form as the '1234' that the
        // upgrade test reads back as a number.
        database.getWritableDatabase().execSQL("UPDATE LAST_CHECKED SET BANNER = ?", new Object[] {String.valueOf(time)});
    }

    @Test
    public void fetchedBannerIsStoredShownAndOpened() throws Exception {
        serveBanner("1");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Creating the start screen must start PushService, and this is the intent it passed.
        Intent serviceIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushService.class.getName(), serviceIntent.getComponent().getClassName());
        runService(serviceIntent);
        assertEquals(IMAGE_URL, database.getBannerImageLink());
        assertEquals(LINK, database.getBannerLink());

        // A second start screen reads the stored banner, so solvenorAdView is shown and adView
        // hidden.
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(View.GONE, start.findViewById(R.id.adView).getVisibility());
        View banner = start.findViewById(R.id.solvenorAdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(LINK, opened.getDataString());

        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertEquals(View.GONE, game.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.solvenorAdsView).getVisibility());
    }

    @Test
    public void checksWaitEightHoursSkipSameLinksAndZeroDeletes() throws Exception {
        Intent intent = new Intent(context, PushService.class);
        database.savePackage(context.getPackageName());
        serveBanner("1");

        // The same links as stored: the image is not fetched again, and the check is stamped.
        database.saveBanner(new byte[] {1}, IMAGE_URL, LINK);
        runService(intent);
        assertArrayEquals(new byte[] {1}, database.getBannerImage());
        long checked = database.getLastChecked();
        // -1 is the value before any check; after a run a check time must be stored.
        assertNotEquals(-1, checked);

        // Within eight hours banner.txt is not read again.
        serveBanner("0");
        // Last check one minute short of eight hours ago: the check is not due, so the served 0
        // flag is not read and the stored image stays.
        setLastChecked(TimeUtils.currentTimeMillis() - EIGHT_HOURS + 60000);
        runService(intent);
        assertArrayEquals(new byte[] {1}, database.getBannerImage());

        // Eight hours on, "0" deletes the banner.
        setLastChecked(TimeUtils.currentTimeMillis() - EIGHT_HOURS);
        runService(intent);
        assertNull(database.getBannerImage());

        // Without a network nothing is fetched; with it, the new banner is.
        serveBanner("1");
        // -1 makes the next check due at once, so only the network state decides whether it runs.
        setLastChecked(-1);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be put back after the offline run.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        runService(intent);
        assertNull(database.getBannerImage());
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        runService(intent);
        assertEquals(IMAGE_URL, database.getBannerImageLink());
    }
}
