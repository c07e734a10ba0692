/*
 * Base screen for the app's activities. On create it removes the title bar, goes full screen and
 * runs a connection check. On every resume it asks the server whether a forced update is needed.
 * It opens ForceUpdateActivity only when SplashActivity.isSplashShown is true,
 * RenneraApplication.isInBackground is false and ForceUpdateActivity.isShowing is false.
 * Subclasses batch fragment operations in one lazily started transaction from
 * getFragmentTransaction and flush it with commitTransactions. onDestroy dismisses the shared
 * loading dialog.
 */
package com.rennera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.rennera.network.ErrorUtils;
import com.rennera.network.RequestManager;
import com.rennera.network.responsemodels.CheckForceUpdateResponse;
import com.rennera.network.responsemodels.RetrofitBaseResponse;
import com.rennera.utils.CheckConnection;
import com.rennera.utils.ProgressDialogManager;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends AppCompatActivity {

    static final int PURCHASE_REQUEST = 37;

    /**
     * Pending transaction shared by getFragmentTransaction and commitTransactions; null means
     * nothing is pending.
     */
    private FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is added, and subclasses call
        // setContentView after super.onCreate, so this order keeps that rule.
        hideStatusBar();
        connectionCheck();

    }

    private void connectionCheck() {
        CheckConnection.newInstance().checkConnection(this);
    }

    private void hideStatusBar() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // Remove Title bar
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // Remove notification bar
    }


    @Override
    protected void onResume() {
        super.onResume();
        RequestManager requestManager = new RequestManager();
        // This runs on each resume, so returning to any subclass screen repeats the update check.
        requestManager.checkForceUpdate(this).enqueue(new Callback<RetrofitBaseResponse<CheckForceUpdateResponse>>() {
            @Override
            public void onResponse(Call<RetrofitBaseResponse<CheckForceUpdateResponse>> call, Response<RetrofitBaseResponse<CheckForceUpdateResponse>> response) {
                if (response.isSuccessful()) {
                    // The ForceUpdateActivity.isShowing check stops repeated resumes from stacking
                    // a second update screen on top of the first.
                    if (response != null && response.body() != null && response.body().getData() != null && response.body().getData().isNeedsForceUpdate() && SplashActivity.isSplashShown && !RenneraApplication.isInBackground && !ForceUpdateActivity.isShowing) {
                        Intent intent = new Intent(BaseActivity.this, ForceUpdateActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Map<String, String> errorMap = ErrorUtils.getError(BaseActivity.this, response);
                    RequestManager manager = new RequestManager();
                    // The "code" entry is parsed with Integer.parseInt, so ErrorUtils must supply
                    // a decimal integer string under that key.
                    manager.onErrorCaptured(BaseActivity.this, Integer.parseInt(errorMap.get("code")), errorMap.get("desc"));
                }
            }

            @Override
            public void onFailure(Call<RetrofitBaseResponse<CheckForceUpdateResponse>> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress dialog is a singleton, so destroying any subclass closes whatever loading
        // dialog is open.
        ProgressDialogManager.getInstance().dismissLoadingDialog();
    }

    protected FragmentManager obtainFragmentManager() {
        return getSupportFragmentManager();
    }

    protected FragmentTransaction getFragmentTransaction() {

        // Repeated calls return the same transaction until commitTransactions clears it, so
        // several add or replace calls end up in one batch.
        if(fragmentTransaction == null) {
            fragmentTransaction = obtainFragmentManager().beginTransaction();
        }

        return fragmentTransaction;
    }

    /**
     * Does nothing when no transaction is pending. If commitNow() throws IllegalStateException, the
     * same transaction goes through commitAllowingStateLoss() instead. The field is reset so the next getFragmentTransaction
     * starts a fresh one.
     */
    protected void commitTransactions() {
        if(fragmentTransaction == null) { return; }

        try {
            fragmentTransaction.commitNow();
        } catch (IllegalStateException e) {
            fragmentTransaction.commitAllowingStateLoss();
        }

        fragmentTransaction = null;
    }
}
