/*
 * Robolectric tests of app start against the test backend: a first launch, a remote config without
 * URLs, an unreachable update check, an expired token, a forced update and a lost connection. Most
 * tests use StartTestBase's launch and next. Some serve a changed config through the
 * rennera.backend.assets system property and clear it in finally. Backend settings changed for a
 * test are restored the same way.
 */
package com.rennera.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.rennera.R;
import com.rennera.activities.ForceUpdateActivity;
import com.rennera.activities.NoConnectionActivity;
import com.rennera.activities.PreSplashActivity;
import com.rennera.activities.SplashActivity;
import com.rennera.activities.signupflow.EmailActivity;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.ConnectionTrackerService;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.stripe.android.PaymentConfiguration;

import io.sentry.Sentry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J1, J3, J4 and the error paths of the start: config retry, an expired session. */
public class AppStartTest extends StartTestBase {

    /** J1: the SDKs start with the app; a new install loads the config, stores its base URLs, syncs the LUT pack and opens Email. */
    @Test
    public void newInstallLoadsConfigAndOpensEmail() {
        // The SDKs are set up when the application is created, so this check runs before any
        // activity starts.
        assertEquals(string(R.string.stripe_pk_live), PaymentConfiguration.getInstance().getPublishableKey());
        assertEquals("Production", Sentry.getStoredClient().getEnvironment());
        launch(launcher());
        SplashActivity splash = next(SplashActivity.class);
        // All three base URLs are taken from the served config and stored for later requests.
        assertEquals(backend.getApiBaseUrl(), AppPreferences.getInstance().getBaseUrl(splash));
        assertEquals(backend.getChallengeBaseUrl(), AppPreferences.getInstance().getChallengeBaseUrl(splash));
        assertEquals(backend.getAnalyticsBaseUrl(), AppPreferences.getInstance().getAnalyticsBaseUrl(splash));

        next(EmailActivity.class);
        File luts = new File(splash.getFilesDir(), "luts/luts");
        // The LUT pack is unpacked into files/luts/luts with one entry per preset code the backend
        // knows. This test polls because the unpacking happens in the background.
        waitFor("the LUT pack", () -> luts.list() != null && luts.list().length == backend.getPresetCodes().size());
    }

    /** A config answer without URLs retries at once, 10 times at most; the next resume fetches again. */
    @Test
    public void failedConfigRetries() throws Exception {
        // A config of "{}" has no URLs, which the app treats as a failed load.
        File broken = Files.createTempDirectory("config").toFile();
        Files.write(new File(broken, "remote-config.json").toPath(), "{}".getBytes());
        List<String> requests = new CopyOnWriteArrayList<>();
        // The backend's log is discarded except for lines naming the config file, which count the
        // requests. A CopyOnWriteArrayList allows lines to arrive from another thread while the
        // test reads the list.
        backend.setLog(new PrintStream(new ByteArrayOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("remote-config.json")) requests.add(line);
            }
        }, true);
        // Points the backend at the broken config for this test only.
        System.setProperty("rennera.backend.assets", broken.getPath());
        try {
            org.robolectric.android.controller.ActivityController<PreSplashActivity> preSplash =
                    Robolectric.buildActivity(PreSplashActivity.class,
                            launcher().setClassName(app(), PreSplashActivity.class.getName())).setup();
            // One first request plus 10 retries makes 11.
            waitFor("11 config requests", () -> requests.size() == 11);
            // Advancing the clock and waiting a little longer shows that no twelfth request and no
            // activity start come on their own.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(11, requests.size());
            assertNull(shadowOf(app()).getNextStartedActivity());

            // With the usual config served again, pause and resume make the pre-splash fetch once
            // more, and this time it reaches Splash.
            System.clearProperty("rennera.backend.assets");
            preSplash.pause().resume();
            next(SplashActivity.class);
            assertEquals(12, requests.size());
        } finally {
            System.clearProperty("rennera.backend.assets");
            // Restore the backend's usual logging.
            backend.setLog(System.out, false);
        }
    }

    /** An update check that cannot reach the API goes on as when no update is needed. */
    @Test
    public void unreachableUpdateCheckGoesOn() throws Exception {
        File config = Files.createTempDirectory("config").toFile();
        // Copies the app's own config but points the API at port 1 on the local host, where the
        // connection is expected to fail, so the update check cannot reach the API.
        Files.write(new File(config, "remote-config.json").toPath(), new String(Files.readAllBytes(
                new File("src/main/assets/remote-config.json").toPath())).replace("{{host}}/api/", "127.0.0.1:1/api/").getBytes());
        System.setProperty("rennera.backend.assets", config.getPath());
        try {
            launch(launcher());
            // Reaching Email shows the failed check was treated as if no update were needed.
            next(SplashActivity.class);
            next(EmailActivity.class);
        } finally {
            System.clearProperty("rennera.backend.assets");
        }
    }

    /** 401 from the sync: the stored token is dropped and the app starts over at Splash, then Email. */
    @Test
    public void expiredSessionStartsOver() {
        configured();
        // The backend does not know this token, so the sync at start answers 401.
        AppPreferences.getInstance().setToken(app(), "expired-token");
        launch(launcher());
        next(SplashActivity.class);
        // Splash starts twice: once for the launch whose sync gets 401, and once more after the
        // token is dropped.
        next(SplashActivity.class);
        assertNull(AppPreferences.getInstance().getToken(app()));
        next(EmailActivity.class);
    }

    /** J3: an app older than the minimum version opens the update screen once, which leads to the store. */
    @Test
    public void forcedUpdateShowsOnce() {
        // A minimum above the app's version forces the update screen. It is reset in finally.
        backend.setMinimumAppVersion("9.0.0");
        try {
            launch(launcher());
            next(SplashActivity.class);
            ForceUpdateActivity update = next(ForceUpdateActivity.class);
            // Splash also runs its own update check. Waiting for its FORCE_SUCCESS log makes sure
            // any extra start it could cause has already happened.
            waitFor("Splash's own update check", () -> ShadowLog.getLogsForTag("LOGIN").stream()
                    .anyMatch(log -> log.msg.equals("FORCE_SUCCESS")));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Collect every start since then into passed; none may be another update screen or
            // Email.
            for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
                passed.add(intent);
            }
            for (Intent intent : passed) {
                assertFalse(intent.toString(), intent.getComponent().getClassName().equals(ForceUpdateActivity.class.getName())
                        || intent.getComponent().getClassName().equals(EmailActivity.class.getName()));
            }

            // The update button opens this package's store page through a market: URI.
            tap(update, R.id.lytUpdate);
            Intent store = shadowOf(app()).getNextStartedActivity();
            assertEquals("market://details?id=" + app().getPackageName(), store.getDataString());
        } finally {
            backend.setMinimumAppVersion("2.0.0");
        }
    }

    /** J4: offline, the tracker opens the five slides; once the connection returns they close. */
    @Test
    public void offlineShowsSlidesUntilConnectionReturns() {
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Report wifi as disconnected. The online info saved above is put back later.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        launch(launcher());
        next(SplashActivity.class);
        Intent tracker;
        // Skip other started services until the connection tracker's start intent, matched with
        // filterEquals.
        do {
            tracker = shadowOf(app()).getNextStartedService();
        } while (!new Intent(app(), ConnectionTrackerService.class).filterEquals(tracker));
        // Robolectric does not run started services by itself, so the tracker is created and
        // started by hand with the captured intent.
        Robolectric.buildService(ConnectionTrackerService.class, tracker).create().startCommand(0, 1);

        NoConnectionActivity offline = next(NoConnectionActivity.class);
        ViewPager slides = offline.findViewById(R.id.viewPager);
        assertEquals(5, slides.getAdapter().getCount());
        assertEquals(5, ((com.rd.PageIndicatorView) offline.findViewById(R.id.pageIndicatorView)).getCount());
        // Each slide is selected and the looper idled so its fragment has a view. Its collection
        // name is then checked against the matching string.
        for (int i = 0; i < 5; i++) {
            slides.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            CustomProximaBoldTextview name = ((FragmentPagerAdapter) slides.getAdapter()).getItem(i).getView()
                    .findViewById(R.id.txCollectionName);
            assertEquals(string(new int[]{R.string.nic_collName0, R.string.nic_collName1, R.string.nic_collName2,
                    R.string.nic_collName3, R.string.nic_collName4}[i]), name.getText().toString());
        }
        // After six seconds offline the screen is still open, so it does not close on a timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(offline.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Within six seconds of the connection returning, the screen has finished.
        assertTrue(offline.isFinishing());
    }
}
