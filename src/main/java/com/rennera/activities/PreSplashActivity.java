/*
 * Entry screen that loads the server base URLs before anything else opens. On each start it
 * initialises a Branch session, whose link data is pushed to MainActivity, and captures image
 * share or edit intents for the application; on each resume it requests the config URLs, retrying
 * failures up to ten times in total, and on success stores the non-empty URLs and hands off to
 * either the activation screen or SplashActivity. The back button is ignored, so the screen is
 * left only through that hand-off.
 */
package com.rennera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.rennera.activities.signupflow.ActivationActivity;
import com.rennera.activities.signupflow.SignUpFlow.SignUpView;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.network.RequestManager;
import com.rennera.network.responsemodels.ConfigUrlsResponse;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.DeeplinkModel;
import com.rennera.utils.Logger;
import com.rennera.utils.ProgressDialogManager;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import io.sentry.Sentry;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PreSplashActivity extends AppCompatActivity implements SignUpView {

    /**
     * Counts failed config requests over the life of this activity; it is only increased, never
     * reset, so once it reaches ten a failure is not retried until the next resume starts a new
     * request.
     */
    private int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this screen requests the URLs again and, on
        // success, opens the next screen again.
        fetchConfigUrls();
    }




    private void fetchConfigUrls() {
        new RequestManager()
                .getConfigUrls(PreSplashActivity.this)
                .enqueue(new retrofit2.Callback<ConfigUrlsResponse>() {
                    @Override
                    public void onResponse(Call<ConfigUrlsResponse> call, Response<ConfigUrlsResponse> response) {

                        // Only a response that carries a rennera section stores URLs and moves on.
                        // Anything else counts as a failed attempt.
                        if (response.isSuccessful() && response.body() != null  && response.body().getRennera() != null) {

                            Logger.getInstance().log("CONFIG_URLS_SUCCESSFUL", response.toString());

                            // Each URL is stored only when present and non-empty, so a missing
                            // field keeps whatever value was saved before.
                            if (response.body().getRennera().getProd() != null && !response.body().getRennera().getProd().equals("")) {
                                AppPreferences.getInstance().setProdBaseUrl(PreSplashActivity.this, response.body().getRennera().getProd());
                            }
                            if (response.body().getRennera().getDev() != null && !response.body().getRennera().getDev().equals("")) {
                                AppPreferences.getInstance().setDevBaseUrl(PreSplashActivity.this, response.body().getRennera().getDev());
                            }

                            if (response.body().getRennera().getAnalytics() != null && !response.body().getRennera().getAnalytics().equals("")) {
                                AppPreferences.getInstance().setAnalyticsBaseUrl(PreSplashActivity.this, response.body().getRennera().getAnalytics());

                                /*BELOW LINES IMPLEMENTED TO PERFORMED ONLY IF ANALYTICS URL NOT NULL*/
                                AnalyticsManager.getInstance().trackAppSession(PreSplashActivity.this);
                            }
                            if (response.body().getRennera().getChallange() != null && !response.body().getRennera().getChallange().equals("")) {
                                AppPreferences.getInstance().setChallengeBaseUrl(PreSplashActivity.this, response.body().getRennera().getChallange());
                            }

                            // The hand-off waits for a successful config response, so no later
                            // screen starts before its base URLs are saved.
                            openSplashIfNeeded();

                        } else {
                            Logger.getInstance().log("CONFIG_URLS_UNSUCCESSFUL", response.toString());
                            Sentry.capture("CONFIG_URLS_UNSUCCESSFUL " + response.toString());


                            // Retries are enqueued at once with no delay; starting from 0, at most
                            // ten retries follow the first request in this activity instance.
                            if (retryCount < 10){
                                retryCount++;
                                fetchConfigUrls();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ConfigUrlsResponse> call, Throwable t) {
                        Logger.getInstance().log("CONFIG_URLS_ON_FAILURE", t.getMessage());
                        Sentry.capture("CONFIG_URLS_ON_FAILURE " + t.getMessage());

                        if (retryCount < 10){
                            retryCount++;
                            fetchConfigUrls();
                        }
                    }
                });
    }


    private void openSplashIfNeeded() {

        // An activation link takes precedence; SplashActivity opens only when none matched, with
        // transitions disabled so the switch shows no animation. This activity is not finished
        // here.
        if (!handleActivationDeeplink()) {
            Intent intent = new Intent(PreSplashActivity.this, SplashActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs before onResume, so the Branch session and the shared-intent capture happen
        // before the config request is made.
        Branch.getInstance().initSession((referringParams, error) -> handleBranchData(referringParams, error), getIntent().getData(), this);

        handleIncomingIntent();
    }

    private static void handleBranchData(JSONObject referringParams, BranchError error) {
        // On success the link parameters become a DeeplinkModel only if they carry a page;
        // collectionName is optional, the model is pushed to MainActivity's relay for its
        // subscribers, and a JSON error drops the link silently.
        if (error == null) {

            Logger.getInstance().log("BRANCH SDK", "SUCCESS " + referringParams.toString());

            if (referringParams.has("page")) {

                try {

                    DeeplinkModel model = new DeeplinkModel();
                    model.setPage(referringParams.getString("page"));
                    Logger.getInstance().log("BRANCH SDK", "INSIDE_TRY");

                    if (referringParams.has("collectionName")) {
                        Logger.getInstance().log("BRANCH SDK", "INSIDE_IF");
                        model.setCollectionName(referringParams.getString("collectionName"));
                    }

                    MainActivity.deepLinkPageSubject.accept(model);

                } catch (JSONException ignored) {
                }
            }
        } else {
            Logger.getInstance().log("BRANCH SDK", "ERROR " + error.getMessage());
        }
    }

    private void handleIncomingIntent() {
        if (getIntent() != null) {

            if (getIntent().getClipData() != null) {
                // Images shared by the send actions arrive with clip data, while an edit request
                // carries a single data URI; only image types with the matching action are
                // captured.
                if (getIntent().getType() != null && getIntent().getType().startsWith("image/")
                        && (getIntent().getAction().equals(Intent.ACTION_SEND_MULTIPLE) || getIntent().getAction().equals(Intent.ACTION_SEND))) {
                    Logger.getInstance().log("STATUS", "INTENT_CAPTURED");
                    // A fresh BehaviorRelay is stored on the application and given the intent; a
                    // BehaviorRelay replays its latest value, so a subscriber that attaches later
                    // still receives it.
                    com.jakewharton.rxrelay2.BehaviorRelay<Intent> intentCallback = com.jakewharton.rxrelay2.BehaviorRelay.create();

                    ((RenneraApplication) getApplicationContext()).setIntentCallback(intentCallback);
                    intentCallback.accept(getIntent());
                }
            } else if (getIntent().getData() != null) {
                if (getIntent().getType() != null && getIntent().getType().startsWith("image/")
                        && getIntent().getAction().equals(Intent.ACTION_EDIT)) {
                    Logger.getInstance().log("STATUS", "INTENT_CAPTURED");
                    com.jakewharton.rxrelay2.BehaviorRelay<Intent> intentCallback = com.jakewharton.rxrelay2.BehaviorRelay.create();
                    ((RenneraApplication) getApplicationContext()).setIntentCallback(intentCallback);
                    intentCallback.accept(getIntent());
                }
            }
        }
    }

    private boolean handleActivationDeeplink() {

        /** We will open activation screen if link is for email activation flow or link is for forgot password */
        if (getIntent() != null && getIntent().getData() != null && getIntent().getData().getQuery() != null) {

            // The query must equal the text exactly, so a link with extra parameters matches
            // neither case; each case opens the activation screen only when ActivationActivity's
            // static fields already hold the values it needs.
            if (getIntent().getData().getQuery().equals("screen=activate")
                    && ActivationActivity.emailAddress != null
                    && ActivationActivity.password != null) {

                Intent activationIntent = new Intent(PreSplashActivity.this, ActivationActivity.class);
                startActivity(activationIntent);

                return true;
            } else if (getIntent().getData().getQuery().equals("screen=login")
                    && ActivationActivity.forgotEmailAddress != null) {

                Intent activationIntent = new Intent(PreSplashActivity.this, ActivationActivity.class);
                startActivity(activationIntent);

                return true;
            }
        }

        return false;
    }

    @Override
    public void showError(String error) {
        // Errors only close the progress dialog; nothing is shown to the user.
        ProgressDialogManager.getInstance().dismissProgressDialog();
    }

    @Override
    public void showMessage(String message, boolean success) {

    }


    /**
     * Back is ignored, so the user cannot leave while the URLs are loading.
     */
    @Override
    public void onBackPressed() {

    }
}
