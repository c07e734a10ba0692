package com.rennera;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.android.vending.billing.PlayBillingStandIn;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.rennera.activities.MainActivity;
import com.rennera.network.RequestManager;
import com.rennera.network.requestmodels.SignInRequestModel;
import com.rennera.network.responsemodels.RetrofitBaseResponse;
import com.rennera.network.responsemodels.SignInResponse;
import com.rennera.stubs.backend.BackendServer;
import com.rennera.utils.AppPreferences;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import retrofit2.Response;

/**
 * The app under Robolectric against the stand-ins: one backend stand-in for the sandbox (the app
 * keeps the base URLs it was given for the whole process), the Play billing stand-in installed
 * and unpaid, and the app's singletons fresh for each test, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** On the port that the settings in the pom's surefire configuration point the app at. */
    protected static final BackendServer backend = BackendServer.start(Integer.getInteger("rennera.backend.port"));

    /** Singletons that a new process would build anew. */
    private static final String[] SINGLETONS = {
            "com.rennera.utils.AppPreferences", "com.rennera.utils.ProgressDialogManager",
            "com.rennera.utils.RateLimiter", "com.rennera.refactor.EditSession",
            "com.rennera.refactor.FavoritesController", "com.rennera.refactor.PremiumDialogRouter",
            "com.rennera.luts.LutFileManager", "com.rennera.utils.PresetDataManager",
    };

    @Before
    public void freshProcess() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                    for (Constructor<?> constructor : type.getDeclaredConstructors()) {
                        if (constructor.getParameterCount() == 0) {
                            constructor.setAccessible(true);
                            field.set(null, constructor.newInstance());
                        }
                    }
                }
            }
        }
        // the main screen's page links and LUT status, as a new process has them
        MainActivity.deepLinkPageSubject = BehaviorRelay.create();
        MainActivity.shouldShowDownloadingLutsScreen = BehaviorRelay.createDefault(false);
        // FileProvider keeps the roots it read for the process: this test's files live elsewhere
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        PlayBillingStandIn.reset();
        PlayBillingStandIn.install();
    }

    /** Runs the main looper until the condition holds while the app's threads work; fails after 20 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started, created and resumed. */
    protected static <T extends Activity> T startedActivity(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controller.setup();
        return controller.get();
    }

    /** An activated account on the stand-in: signs up and opens the activation link it mailed. */
    protected static void activatedAccount(String email, String password) throws IOException {
        http("POST", backend.getApiBaseUrl() + "signup",
                "{\"email\":\"" + email + "\",\"password\":\"" + password + "\",\"os\":\"android\"}");
        http("GET", backend.lastLinkMailedTo(email), null);
    }

    /** Signs the account in and stores it as the app's sign-in does (base URLs first, from the config). */
    protected static void signedIn(String email, String password) throws IOException {
        activatedAccount(email, password);
        android.content.Context context = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance().setProdBaseUrl(context, backend.getApiBaseUrl());
        AppPreferences.getInstance().setChallengeBaseUrl(context, backend.getChallengeBaseUrl());
        AppPreferences.getInstance().setAnalyticsBaseUrl(context, backend.getAnalyticsBaseUrl());
        Response<RetrofitBaseResponse<SignInResponse>> response =
                new RequestManager().signIn(context, new SignInRequestModel(email, password)).execute();
        SignInResponse data = response.body().getData();
        AppPreferences.getInstance().setEmailAddress(context, email);
        AppPreferences.getInstance().setToken(context, data.getUser().getToken());
        AppPreferences.getInstance().setUserId(context, "" + data.getUser().getUserId());
    }

    private static void http(String method, String url, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setInstanceFollowRedirects(false);
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        connection.getResponseCode();
        connection.disconnect();
    }
}
