package com.rennera.paywall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.rennera.AppTestBase;
import com.rennera.activities.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The paywall tests' helpers: features set for one test, the app started signed in, the requests the stand-in answered. */
abstract class PaywallTestBase extends AppTestBase {

    private static int accounts;
    private final Map<String, Integer> changed = new HashMap<>();
    private final ByteArrayOutputStream requestLog = new ByteArrayOutputStream();

    /** Sets a flag of user/features for this test only. */
    protected void feature(String flag, int value) {
        changed.putIfAbsent(flag, backend.getFeature(flag));
        backend.setFeature(flag, value);
    }

    @After
    public void restoreBackend() {
        changed.forEach(backend::setFeature);
        backend.setLog(System.out, false);
    }

    protected static String freshEmail(String name) {
        return name + "." + (++accounts) + "." + System.nanoTime() + "@paywall.test";
    }

    /** Signs the account in and starts the app from its launcher, following the screens it opens up to MainActivity. */
    protected MainActivity mainScreen(String email) throws IOException {
        signedIn(email, "secret123");
        return launchApp();
    }

    /** Starts the app from its launcher and follows the screens it opens up to MainActivity. */
    protected MainActivity launchApp() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity screen = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        while (!(screen instanceof MainActivity)) {
            Intent[] next = new Intent[1];
            waitFor("the screen after " + screen.getClass().getSimpleName(),
                    () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
            screen = Robolectric.buildActivity(activityClass(next[0]), next[0]).setup().get();
        }
        return (MainActivity) screen;
    }

    /** From now on the stand-in notes each request it answers; see requests(). */
    protected void recordRequests() {
        backend.setLog(new PrintStream(requestLog, true), true);
    }

    /** The request lines answered since recordRequests(), e.g. "POST /user/purchase/android/parse -> 200". */
    protected String requests() {
        return new String(requestLog.toByteArray(), StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
