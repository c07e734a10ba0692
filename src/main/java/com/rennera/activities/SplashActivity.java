/*
 * Splash screen that starts the app once billing is ready, and otherwise only keeps the user on
 * screen. The billing hook onIapBillingReady loads the owned receipts and stores them. It then
 * initialises the LUT file manager and asks the server whether a forced update is needed. The
 * answer routes the user to ForceUpdateActivity, to the email sign-up step when no token is
 * stored, or to a collections fetch through SignUpFlow, which reports back through the SignUpView
 * callbacks here. onCreate only marks the splash as shown and makes sure the connection tracking
 * service runs.
 */
package com.rennera.activities;

import android.content.Intent;
import android.os.Bundle;

import com.rennera.activities.signupflow.EmailActivity;
import com.rennera.activities.signupflow.SignUpFlow;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.iap.BaseBillingActivity;
import com.rennera.luts.LutFileManager;
import com.rennera.network.ErrorUtils;
import com.rennera.network.RequestManager;
import com.rennera.network.responsemodels.CheckForceUpdateResponse;
import com.rennera.network.responsemodels.RetrofitBaseResponse;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.AppUtils;
import com.rennera.utils.ConnectionTrackerService;
import com.rennera.utils.Logger;
import com.rennera.utils.ProgressDialogManager;

import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends BaseBillingActivity implements SignUpFlow.SignUpView {
    /**
     * Static and shared: set to true in onCreate and never reset in this class, so other code can
     * read it for the rest of the process.
     */
    public static boolean isSplashShown = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        isSplashShown = true;
        AppUtils appUtils = AppUtils.getInstance();
        // The service is started only when the isServiceRunning check reports it is not already
        // running.
        if (!appUtils.isServiceRunning(this, ConnectionTrackerService.class)) {
            startService(new Intent(this, ConnectionTrackerService.class));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the new intent; the whole startup chain then runs
        // again: receipts, LUT init, force-update check and routing.
        setIntent(intent);
        onIapBillingReady();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The empty body swallows the back press, so the user cannot leave the splash while startup is
     * running.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Navigation happens when the response carries data. An error response leaves the user on the
     * splash, and a transport failure continues as if no update were needed.
     */
    private void checkForceUpdate2() {
        new RequestManager().checkForceUpdate(this)
                .enqueue(new Callback<RetrofitBaseResponse<CheckForceUpdateResponse>>() {
                    @Override
                    public void onResponse(Call<RetrofitBaseResponse<CheckForceUpdateResponse>> call, Response<RetrofitBaseResponse<CheckForceUpdateResponse>> response) {
                        if (!response.isSuccessful()) {
                            Map<String, String> error = ErrorUtils.getError(SplashActivity.this, response);
                            // The error map's "code" entry is parsed to an int and passed with
                            // "desc" to the shared error handler; no navigation follows.
                            new RequestManager().onErrorCaptured(SplashActivity.this, Integer.parseInt(error.get("code")), error.get("desc"));
                            Logger.getInstance().log("LOGIN", "FORCE_ERROR");
                        } else {
                            Logger.getInstance().log("LOGIN", "FORCE_SUCCESS");
                            if (response != null && response.body() != null && response.body().getData() != null) {
                                // A true flag opens the update screen; false takes the same route
                                // as a network failure.
                                if (response.body().getData().isNeedsForceUpdate()) {
                                    Intent intent = new Intent(SplashActivity.this, ForceUpdateActivity.class);
                                    // BaseActivity's resume check may have opened it already.
                                    if (!ForceUpdateActivity.isShowing) startActivity(intent);
                                } else {
                                    continueWithoutForceUpdate();
                                }
                            }
                        }
                    }

                    // A network failure continues with the same routing as when no update is needed.
                    @Override
                    public void onFailure(Call<RetrofitBaseResponse<CheckForceUpdateResponse>> call, Throwable t) {
                        Logger.getInstance().log("LOGIN", "FORCE_FAILURE");
                        continueWithoutForceUpdate();
                    }
                });
    }

    private void continueWithoutForceUpdate() {
        // Without a stored user the sign-up flow starts, otherwise the collections are loaded
        if (AppPreferences.getInstance().getToken(this) == null) {
            startActivity(new Intent(this, EmailActivity.class));
        } else {
            // The tab-change event is logged before the fetch; this activity is passed as the
            // SignUpFlow view, so fetch errors come back through showError below.
            AnalyticsManager.getInstance().onTabChange(this);
            new SignUpFlow(this).fetchCollections(this, false);
        }
    }

    @Override
    public void showError(String message) {
        // The message is ignored; only the loading dialog is closed, so the user stays on the
        // splash.
        ProgressDialogManager.getInstance().dismissLoadingDialog();
    }

    /**
     * No-op: messages from SignUpFlow are not shown on the splash.
     */
    @Override
    public void showMessage(String message, boolean canContactSupport) {

    }

    @Override
    public void onIapBillingReady() {
        // Startup continues whether or not the owned receipts could be loaded
        getDisposeBag().add(getOwnedReceipts(this)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> handleOwnedReceipts(list), e -> handleReceiptError(e)));
    }

    /**
     * Declared to throw Exception so it fits the RxJava consumer lambdas; the receipts must be
     * stored before the session init so later screens can read them from AppPreferences.
     */
    private void handleOwnedReceipts(List list) throws Exception {
        AppPreferences.getInstance().setItems(list);
        initSessionAndCheckUpdate();
    }

    /**
     * The error is dropped and startup goes on exactly as after a successful load.
     */
    private void handleReceiptError(Throwable throwable) throws Exception {
        initSessionAndCheckUpdate();
    }

    private void initSessionAndCheckUpdate() {
        // Uses the application context, which outlives this activity. The LUT manager is
        // initialised before the update check, so it is ready whichever screen the check opens.
        LutFileManager.getInstance().init(getApplicationContext());
        checkForceUpdate2();
    }
}
