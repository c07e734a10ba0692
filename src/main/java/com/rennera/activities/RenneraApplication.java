package com.rennera.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.f.b_2;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rennera.R;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.fragments.HomeFragment;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.AppUtils;
import com.rennera.utils.FeatureFlags;
import com.rennera.utils.Logger;
import com.squareup.picasso.l;
import com.squareup.picasso.s;
import com.stripe.android.PaymentConfiguration;

import io.branch.referral.c_2;
import io.reactivex.i.a_2;

import java.io.IOException;
import java.util.Date;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.t;
import okhttp3.u;
import okhttp3.x;

public class RenneraApplication extends b_2 {

    /**
     * Static flags written by the lifecycle callbacks below. They are shared by the whole process.
     */
    public static boolean isInBackground = false, shouldTrackResume = false;

    /**
     * Created once per process. The getters always return these same instances, so emitters and
     * subscribers meet on one subject.
     */
    private a_2<Integer> firstIntegerSubject = a_2.h();
    private a_2<Integer> secondIntegerSubject = a_2.h();
    private a_2<Integer> thirdIntegerSubject = a_2.h();
    private a_2<Uri> uriSubject = a_2.h();
    private com.c.b.b_2<Intent> intentCallback;
    private FirebaseAnalytics firebaseAnalytics;

    public a_2<Integer> getFirstIntegerSubject() {
        return firstIntegerSubject;
    }

    public a_2<Integer> getSecondIntegerSubject() {
        return secondIntegerSubject;
    }

    public a_2<Integer> getThirdIntegerSubject() {
        return thirdIntegerSubject;
    }

    public a_2<Uri> getUriSubject() {
        return uriSubject;
    }

    public com.c.b.b_2<Intent> getIntentCallback() {
        return intentCallback;
    }

    public void setIntentCallback(com.c.b.b_2<Intent> intentCallback) {
        this.intentCallback = intentCallback;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initializeApp();
    }

    private void initializeApp() {
        initFirebaseAnalytics();

        // Runs before initPicasso, whose catch block reports through the same Sentry client.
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
                // A resume is logged only if the app stayed paused at least one second and the
                // gallery was not opened. Both flags are then reset, so each return is logged
                // once.
                isInBackground = false;

                if (shouldTrackResume && !HomeFragment.isGalleryOpened) {
                    Logger.getInstance().log("RENNERA_APPLICATION", activity.getClass().getName() + " RESUMED");
                    if (AppPreferences.getInstance().getAnalyticsBaseUrl(activity) != null) {
                        // Skipped when no analytics base URL is configured.
                        AnalyticsManager.getInstance().onPause(activity);
                    }
                }

                HomeFragment.isGalleryOpened = false;
                shouldTrackResume = false;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                isInBackground = true;
                shouldTrackResume = false;
                // The one-second delay means quick activity-to-activity switches resume before the
                // flag turns true, so they are not logged.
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
        c_2.a(getApplicationContext());
        c_2.a();
    }

    private void initCrashlytics() {
        if (FeatureFlags.isCrashReportingEnabled()) {
            io.fabric.sdk.android.c_2.a(getApplicationContext(), new Crashlytics());
        }
    }

    private void initSentry() {
        if (FeatureFlags.isAnalyticsEnabled()) {
            Context context = getApplicationContext();
            if (!AppUtils.getInstance().isEnabled()) {
                // Same credential in both branches. isEnabled() false tags events "Production",
                // true tags them "Development".
                io.sentry.b_2.a(getString(R.string.sentry_credential), new io.sentry.a.a_2(context)).d("Production");
            } else {
                io.sentry.b_2.a(getString(R.string.sentry_credential), new io.sentry.a.a_2(context)).d("Development");
            }
        }
    }

    private void initPicasso() {
        try {
            // Picasso uses this client, so every image request passes through retryInterceptor.
            x client = new x.a_2()
                    .a(new u() {
                        @Override
                        public ac a(u.a_2 chain) throws IOException {
                            return retryInterceptor(chain);
                        }
                    })

                    .a(new okhttp3.c_2(getCacheDir(), 262144000L)) //250mb cache

                    .a();
            s.a(new s.a_2(getApplicationContext())
                    .a(new l(50 * 1024 * 1024))//50mb memory cache
                    .a(false)
                    .a(new com.c.a.a_2(client))
                    .a());
        } catch (Exception e) {
            io.sentry.b_2.a(e);
            e.printStackTrace();
        }
    }

    // Retries failed image requests, toggling a "time" query parameter between attempts
    private static ac retryInterceptor(u.a_2 chain) throws IOException {
        aa original = chain.a();
        int tryCount = 0;
        ac response = chain.a(original);

        // At most 50 retries, with a 2000 ms sleep before each. One failing image can hold its
        // thread for about 100 s plus request time.
        while (!response.d() && tryCount < 50) {
            tryCount++;
            Logger.getInstance().log("PICASSO", "RETRIED: " + tryCount);
            try {
                // An interrupt is printed and the retry continues.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The check is on the whole URL text, so "time" anywhere in it matches. Any earlier
            // time value is removed here, so a URL never carries two.
            if (original.a().toString().contains("time")) {
                t newUrl = original.a().o()
                        .f("time")
                        .c();
                aa newRequest = original.e()
                        .a(newUrl)
                        .a();
                original = newRequest;
            }
            //Don't add extra value on old 404s
            if (response.c() != 404 && !original.a().toString().contains("time")) {
                // Each non-404 retry gets a fresh timestamp. After a 404, the plain URL from above
                // is reused.
                t newUrl = original.a().o()
                        .a("time", String.valueOf(new Date().getTime()))
                        .c();
                aa newRequest = original.e()
                        .a(newUrl)
                        .a();
                original = newRequest;
            }

            response = chain.a(original);
        }

        // After 50 retries the last failing response is returned as it is.
        return response;
    }

    private void initStripe() {
        // Uses the same isEnabled() switch as initSentry: false picks stripe_pk_live, true picks
        // stripe_pk.
        if (!AppUtils.getInstance().isEnabled()) {
            PaymentConfiguration.init(getApplicationContext().getResources().getString(R.string.stripe_pk_live));
        } else {
            PaymentConfiguration.init(getApplicationContext().getResources().getString(R.string.stripe_pk));
        }
    }
}
