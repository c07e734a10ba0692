/*
 * Sets up app-wide services when the process starts: analytics, error reporting, image loading
 * with retries, Branch links and Stripe payments, each gated by FeatureFlags or AppUtils where the
 * code checks them. Activity lifecycle callbacks and static flags track foreground and background
 * changes. A resume after at least a second in the background is reported as an app session. Rx
 * subjects and an Intent relay are exposed through getters and a setter for use elsewhere.
 */
package com.rennera.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rennera.R;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.fragments.HomeFragment;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.AppUtils;
import com.rennera.utils.FeatureFlags;
import com.rennera.utils.Logger;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.stripe.android.PaymentConfiguration;

import io.branch.referral.Branch;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.util.Date;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RenneraApplication extends MultiDexApplication {

    /**
     * Static flags shared with the lifecycle callbacks below. Both are written on pause and
     * resume, and shouldTrackResume is also set by a delayed task one second after a pause.
     */
    public static boolean isInBackground = false, shouldTrackResume = false;

    /**
     * Each subject is created once with the application and lives as long as the process.
     * PublishSubject delivers only values emitted after a subscriber joins.
     */
    private PublishSubject<Integer> firstIntegerSubject = PublishSubject.create();
    private PublishSubject<Integer> secondIntegerSubject = PublishSubject.create();
    private PublishSubject<Integer> thirdIntegerSubject = PublishSubject.create();
    private PublishSubject<Uri> uriSubject = PublishSubject.create();
    /**
     * Stays null until setIntentCallback is called. BehaviorRelay replays its latest Intent to new
     * subscribers.
     */
    private com.jakewharton.rxrelay2.BehaviorRelay<Intent> intentCallback;
    private FirebaseAnalytics firebaseAnalytics;

    public PublishSubject<Integer> getFirstIntegerSubject() {
        return firstIntegerSubject;
    }

    public PublishSubject<Integer> getSecondIntegerSubject() {
        return secondIntegerSubject;
    }

    public PublishSubject<Integer> getThirdIntegerSubject() {
        return thirdIntegerSubject;
    }

    public PublishSubject<Uri> getUriSubject() {
        return uriSubject;
    }

    public com.jakewharton.rxrelay2.BehaviorRelay<Intent> getIntentCallback() {
        return intentCallback;
    }

    public void setIntentCallback(com.jakewharton.rxrelay2.BehaviorRelay<Intent> intentCallback) {
        this.intentCallback = intentCallback;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initializeApp();
    }

    private void initializeApp() {
        initFirebaseAnalytics();

        // Sentry is set up before Picasso because initPicasso reports setup exceptions with
        // Sentry.capture.
        initSentry();

        initCrashlytics();

        initPicasso();

        initPrimaryTracker();

        initSecondaryTracker();

        initBranch();

        initStripe();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                isInBackground = false;

                // A session is reported only if the delayed task from a pause has already set
                // shouldTrackResume (the app was away for at least 1000 ms), the gallery flag is
                // not set, and an analytics base URL is stored.
                if (shouldTrackResume && !HomeFragment.isGalleryOpened) {
                    Logger.getInstance().log("RENNERA_APPLICATION", activity.getClass().getName() + " RESUMED");
                    if (AppPreferences.getInstance().getAnalyticsBaseUrl(activity) != null) {
                        AnalyticsManager.getInstance().trackAppSession(activity);
                    }
                }

                HomeFragment.isGalleryOpened = false;
                shouldTrackResume = false;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                isInBackground = true;
                shouldTrackResume = false;
                // new Handler() binds to the main looper because pause callbacks run on the main
                // thread, so the delayed flag change also happens there. After 1000 ms, the next
                // resume counts as a new session unless the gallery flag is set by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!HomeFragment.isGalleryOpened) {
                            shouldTrackResume = true;
                        }
                    }
                }, 1000);
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private void initFirebaseAnalytics() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
    }

    private void initPrimaryTracker() {
        if (FeatureFlags.isCropEnabled()) {
            AnalyticsManager.getInstance().onAppStart(getApplicationContext());
        }
    }

    private void initSecondaryTracker() {
        if (FeatureFlags.isWatermarkEnabled()) {
            AnalyticsManager.getInstance().onSessionStart(getApplicationContext());
        }
    }

    private void initBranch() {
        // Branch's server: the one rennera.branch.url names (an https base URL), else Branch's own.
        if (System.getProperty("rennera.branch.url") != null) Branch.setAPIUrl(System.getProperty("rennera.branch.url"));
        Branch.getAutoInstance(getApplicationContext());
        // Branch SDK logging is turned on in every build, as no flag is checked here.
        Branch.enableLogging();
    }

    private void initCrashlytics() {
        if (FeatureFlags.isCrashReportingEnabled()) {
            io.fabric.sdk.android.Fabric.with(getApplicationContext(), new Crashlytics());
        }
    }

    private void initSentry() {
        if (FeatureFlags.isAnalyticsEnabled()) {
            Context context = getApplicationContext();
            // AppUtils.isEnabled false tags Sentry events as Production and true tags them as
            // Development. initStripe picks its key on the same check.
            if (!AppUtils.getInstance().isEnabled()) {
                io.sentry.Sentry.init(getString(R.string.sentry_credential), new io.sentry.android.AndroidSentryClientFactory(context)).setEnvironment("Production");
            } else {
                io.sentry.Sentry.init(getString(R.string.sentry_credential), new io.sentry.android.AndroidSentryClientFactory(context)).setEnvironment("Development");
            }
        }
    }

    private void initPicasso() {
        try {
            // Every Picasso download goes through this OkHttp client, so each image request gets
            // retryInterceptor and the 250 MiB disk cache (262144000 = 250 × 1024 × 1024 bytes) in
            // the app's cache directory.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException {
                            return retryInterceptor(chain);
                        }
                    })

                    .cache(new okhttp3.Cache(getCacheDir(), 262144000L)) //250mb cache

                    .build();
            // setSingletonInstance must run before any Picasso.with call. It throws
            // IllegalStateException if a singleton already exists, which the catch below reports.
            Picasso.setSingletonInstance(new Picasso.Builder(getApplicationContext())
                    .memoryCache(new LruCache(50 * 1024 * 1024))//50mb memory cache
                    .indicatorsEnabled(false)
                    .downloader(new com.jakewharton.picasso.OkHttp3Downloader(client))
                    .build());
        } catch (Exception e) {
            io.sentry.Sentry.capture(e);
            e.printStackTrace();
        }
    }

    // Retries failed image requests, toggling a "time" query parameter between attempts
    private static Response retryInterceptor(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        int tryCount = 0;
        Response response = chain.proceed(original);

        // Up to 50 retries with a 2000 ms sleep each, so one failing image can hold its OkHttp
        // thread for about 100 seconds plus request time. The last response is returned even if it
        // failed.
        while (!response.isSuccessful() && tryCount < 50) {
            tryCount++;
            Logger.getInstance().log("PICASSO", "RETRIED: " + tryCount);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the retry goes ahead without the full wait.
                e.printStackTrace();
            }
            // contains checks the whole URL text, so any URL with "time" anywhere has the time
            // parameter stripped. Stripping a parameter that is absent leaves the URL as it was.
            if (original.url().toString().contains("time")) {
                HttpUrl newUrl = original.url().newBuilder()
                        .removeAllQueryParameters("time")
                        .build();
                Request newRequest = original.newBuilder()
                        .url(newUrl)
                        .build();
                original = newRequest;
            }
            //Don't add extra value on old 404s
            if (response.code() != 404 && original.url().queryParameter("time") == null) {
                HttpUrl newUrl = original.url().newBuilder()
                        .addQueryParameter("time", String.valueOf(new Date().getTime()))
                        .build();
                Request newRequest = original.newBuilder()
                        .url(newUrl)
                        .build();
                original = newRequest;
            }

            // The failed response is closed before proceeding again, so its body and connection
            // are released.
            response.close();
            response = chain.proceed(original);
        }

        return response;
    }

    private void initStripe() {
        // When AppUtils.isEnabled is false the stripe_pk_live key is used; otherwise the stripe_pk
        // resource is used.
        if (!AppUtils.getInstance().isEnabled()) {
            PaymentConfiguration.init(getApplicationContext().getResources().getString(R.string.stripe_pk_live));
        } else {
            PaymentConfiguration.init(getApplicationContext().getResources().getString(R.string.stripe_pk));
        }
    }
}
