/*
 * Shows the wait-for-activation screen after sign-up or after a password-reset request. In the
 * sign-up case it polls the server every two seconds until the email is confirmed, then signs in.
 * Credentials sit in static fields, so a later instance in the same process can act on them in
 * resumePendingSignup. onCreate and onStart start the polling, and onStop cancels it through a
 * generation counter that makes stale timers and in-flight callbacks drop their results. A resend
 * button re-sends the link, then locks itself for a cooldown that grows with each tap.
 */
package com.rennera.activities.signupflow;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rennera.R;
import com.rennera.activities.BaseActivity;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.network.ErrorUtils;
import com.rennera.network.RequestManager;
import com.rennera.network.responsemodels.CheckEmailExistResponse;
import com.rennera.network.responsemodels.RetrofitBaseResponse;
import com.rennera.utils.ProgressDialogManager;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivationActivity extends BaseActivity implements SignUpFlow.SignUpView {

    /**
     * Static, so these outlive this instance: a value set here stays visible to the next
     * ActivationActivity in the process until one of the code paths below sets it back to null.
     */
    public static String emailAddress = null, password = null, forgotEmailAddress = null;
    private CustomProximaRegularTextview emailInstructionsText;
    private RelativeLayout useDifferentAccountLayout, closeLayout, resendLayout;
    private CustomProximaBoldTextview resendText;
    private boolean isFromForgotPassword;
    private String promoCode = null;
    /**
     * Counts resend taps on this instance only; startResendCooldown uses it to lengthen each lock.
     */
    private int resendCount = 0;
    private Handler resendHandler;
    private Runnable resendRunnable;
    /**
     * Created during construction, so it posts to the looper of the thread that built the
     * activity; the poll timer and its cancellation both go through this one handler.
     */
    private final Handler verifyHandler = new Handler();
    private Runnable verifyRunnable;
    /**
     * Incremented in onStop. Each poll captures the value when it is scheduled and abandons its
     * work if the two differ, which also covers requests already sent when the screen stopped.
     */
    private int verifyGeneration = 0;
    /**
     * Set by onStop, so onStart restarts polling only after a real stop and not on the first start
     * after onCreate, which already started it.
     */
    private boolean verifyPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);

        // Must run before readIntentExtras: at this point the statics still hold what an earlier
        // instance left. The pending sign-in or email check therefore uses those values before
        // this intent's extras replace them.
        resumePendingSignup();

        readIntentExtras();
        bindViews();
        setupDescriptionAndButtons();

        // Polling needs both credentials; when either extra is missing, the screen only waits for
        // the user.
        if (emailAddress != null && password != null)
        verifyEmailRegistration();
    }

    /**
     * Schedules one check two seconds from now. That check either finishes sign-up or calls this
     * method again, so the calls chain into a polling loop rather than repeat on a fixed timer.
     */
    private void verifyEmailRegistration() {
        // Captured by both the runnable and its callback, so a bump in onStop between scheduling
        // and reply silences the whole round.
        final int generation = verifyGeneration;
        verifyRunnable = new Runnable() {
            @Override
            public void run() {
                if (generation != verifyGeneration) return;
                new RequestManager().checkEmailExist(ActivationActivity.this, emailAddress)
                        .enqueue
                        (new Callback<RetrofitBaseResponse<CheckEmailExistResponse>>() {
                            @Override
                            public void onResponse(Call<RetrofitBaseResponse<CheckEmailExistResponse>> call, Response<RetrofitBaseResponse<CheckEmailExistResponse>> response) {
                                if (generation != verifyGeneration) return;
                                // A non-2xx reply ends polling and goes to the shared error
                                // handler; nothing reschedules on this branch.
                                if (response.isSuccessful()) {
                                    // A successful reply without a body or data also ends the
                                    // loop, since neither branch below runs.
                                    if (response != null && response.body() != null && response.body().getData() != null) {
                                        // A true flag counts as a confirmed email. The code signs
                                        // in with the stored credentials and clears them, so
                                        // neither onStart nor a later instance signs in again; a
                                        // false flag polls again in two seconds.
                                        if (response.body().getData().isGreet()) {
                                            AnalyticsManager.getInstance().trackSignupSucceeded(ActivationActivity.this);
                                            AnalyticsManager.getInstance().trackLoginRequested(ActivationActivity.this, "ACTIVATION");
                                            new SignUpFlow(ActivationActivity.this).signIn2(ActivationActivity.this, emailAddress, password, false, true);
                                            emailAddress = null;
                                            password = null;
                                        } else {
                                            verifyEmailRegistration();
                                        }
                                    }
                                } else {
                                    Map<String, String> err = ErrorUtils.getError(ActivationActivity.this, response);
                                    // Relies on ErrorUtils returning a numeric "code" entry,
                                    // because Integer.parseInt throws NumberFormatException
                                    // otherwise.
                                    new RequestManager().onErrorCaptured(ActivationActivity.this, Integer.parseInt(err.get("code")), err.get("desc"));
                                }
                            }

                            @Override
                            public void onFailure(Call<RetrofitBaseResponse<CheckEmailExistResponse>> call, Throwable t) {
                                if (generation != verifyGeneration) return;
                                // Network failures retry after the same two-second delay, with no
                                // limit on attempts.
                                verifyEmailRegistration();
                            }
                        });
            }
        };
        // The 2000 ms runs from one reply to the next request, not from request to request,
        // because each round is scheduled only after the previous one answers.
        verifyHandler.postDelayed(verifyRunnable, 2000);
    }

    /**
     * Left empty, so the system back key does nothing on this screen; the close button shown in
     * reset mode is the way out.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Consumes work left in the statics by an earlier instance and clears each value once used, so
     * it runs at most once. Stored credentials trigger an immediate sign-in, and a stored reset
     * address triggers a fresh email-existence check.
     */
    private void resumePendingSignup() {
        if (ActivationActivity.emailAddress != null && ActivationActivity.password != null) {
            AnalyticsManager.getInstance().trackSignupSucceeded(this);
            AnalyticsManager.getInstance().trackLoginRequested(this, "ACTIVATION");
            new SignUpFlow(this).signIn2(this, ActivationActivity.emailAddress, ActivationActivity.password, false, true);
            emailAddress = null;
            password = null;

        }

        if (ActivationActivity.forgotEmailAddress != null) {
            AnalyticsManager.getInstance().trackEmailChecked(this, "ACTIVATION", ActivationActivity.forgotEmailAddress);
            new SignUpFlow(this).checkEmailExist2(this, ActivationActivity.forgotEmailAddress);
            forgotEmailAddress = null;
        }
    }


    /**
     * A missing or null string extra leaves the current value in place, so a static can keep an
     * older value when this intent lacks that extra.
     */
    private void readIntentExtras() {
        if (getIntent() != null && getIntent().hasExtra("emailAddress") && getIntent().getStringExtra("emailAddress") != null) {
            emailAddress = getIntent().getStringExtra("emailAddress");
        }

        if (getIntent() != null && getIntent().hasExtra("password") && getIntent().getStringExtra("password") != null) {
            password = getIntent().getStringExtra("password");
        }


        if (getIntent() != null && getIntent().hasExtra("promoCode") && getIntent().getStringExtra("promoCode") != null) {
            promoCode = getIntent().getStringExtra("promoCode");
        }

        // When the flag is absent, isFromForgotPassword stays false and the sign-up layout is
        // used.
        if (getIntent() != null && getIntent().hasExtra("isFromForgotPassword")) {
            isFromForgotPassword = getIntent().getBooleanExtra("isFromForgotPassword", false);
        }

        if (getIntent() != null && getIntent().hasExtra("forgotEmailAddress") && getIntent().getStringExtra("forgotEmailAddress") != null) {
            forgotEmailAddress = getIntent().getStringExtra("forgotEmailAddress");
        }
    }

    private void setupDescriptionAndButtons() {
        // Reset mode shows Close and puts the reset address into its text; sign-up mode shows the
        // other-account option and puts the sign-up address into its text.
        if (isFromForgotPassword) {
            useDifferentAccountLayout.setVisibility(View.GONE);
            closeLayout.setVisibility(View.VISIBLE);
            emailInstructionsText.setText(String.format(getResources().getString(R.string.activation_description_forgot_password), forgotEmailAddress));
        } else {

            emailInstructionsText.setText(String.format(getResources().getString(R.string.activation_description), emailAddress));
            useDifferentAccountLayout.setVisibility(View.VISIBLE);
            closeLayout.setVisibility(View.GONE);
        }

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked(v);
            }
        });

        useDifferentAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUseDifferentAccountClicked(v);
            }
        });

        resendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResendClicked(v);
            }
        });
    }

    /**
     * Clearing the reset address stops a later instance from rerunning the email check for it in
     * resumePendingSignup.
     */
    private void onCloseClicked(View v) {
        forgotEmailAddress = null;
        AnalyticsManager.getInstance().trackActivationScreenClosed(this);
        finish();
    }

    /**
     * Starts the email step on top without finishing this screen; while hidden, onStop pauses the
     * polling.
     */
    private void onUseDifferentAccountClicked(View v) {
        AnalyticsManager.getInstance().trackUseDifferentAccount(this);
        startActivity(new Intent(this, EmailActivity.class));
    }

    /**
     * Re-sends the link for the current mode, then locks the button. The sign-up branch repeats
     * the whole sign-up call with the stored email, password and promo code.
     */
    private void onResendClicked(View v) {
        if (isFromForgotPassword) {
            AnalyticsManager.getInstance().trackResendButtonTapped(this, "RESEND_RESET_PASSWORD_LINK");
            new SignUpFlow(this).sendPasswordReset(this, forgotEmailAddress);
            resendCount++;
            startResendCooldown(resendCount);
        } else {
            AnalyticsManager.getInstance().trackResendButtonTapped(this, "RESEND_VERIFICATION_LINK");
            new SignUpFlow(this).signUpAndSendActivation(this, emailAddress, password, promoCode);
            resendCount++;
            startResendCooldown(resendCount);
        }
    }

    private void bindViews() {
        emailInstructionsText = (CustomProximaRegularTextview) findViewById(R.id.txEmailInstructions);
        useDifferentAccountLayout = (RelativeLayout) findViewById(R.id.lytUseDifferentAccount);
        closeLayout = (RelativeLayout) findViewById(R.id.lytClose);
        resendLayout = (RelativeLayout) findViewById(R.id.lytResend);
        resendText = (CustomProximaBoldTextview) findViewById(R.id.txResend);
    }

    /**
     * Locks the resend button and restores it after 30 seconds times the adjusted count. Counts 1
     * and 2 wait 30 and 60 seconds; count 3 is raised to 4 and anything above 4 is capped at 4, so
     * every count from 3 on waits 120 seconds.
     */
    public void startResendCooldown(int count) {
        if (count > 4) count = 4;
        if (count == 3) count = 4; // display 2 mins for 3 clicks of resend button

        resendLayout.setBackgroundColor(getResources().getColor(R.color.colorResend));
        resendLayout.setClickable(false);
        resendText.setText(getResources().getString(R.string.sent));

        // The handler is created once and reused. Each call replaces resendRunnable, and onDestroy
        // removes only the latest one.
        if (resendHandler == null) resendHandler = new Handler();
        resendRunnable = new Runnable() {
            @Override
            public void run() {
                resendLayout.setBackgroundColor(getResources().getColor(R.color.colorBlack));
                resendLayout.setClickable(true);
                resendText.setText(getResources().getString(R.string.resend));
            }
        };
        resendHandler.postDelayed(resendRunnable, (30000 * count));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Polling resumes only after a stop, and only while the credentials are still set, since a
        // completed sign-in clears them.
        if (verifyPaused) {
            verifyPaused = false;
            if (emailAddress != null && password != null)
                verifyEmailRegistration();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Bumping the generation before removing the timer also invalidates a request already in
        // flight, whose callback would otherwise schedule another round.
        verifyGeneration++;
        verifyPaused = true;
        if (verifyRunnable != null) {
            verifyHandler.removeCallbacks(verifyRunnable);
            verifyRunnable = null;
        }
    }

    @Override
    public void showError(String errorMessage) {
        AnalyticsManager.getInstance().trackOnboardingError(this, errorMessage, "ACTIVATION");
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        ProgressDialogManager.getInstance().dismissLoadingDialog();
    }

    @Override
    public void showMessage(String message, boolean isCancelled) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending restore so it cannot touch views after destruction. The poll timer
        // needs nothing here, because onStop has already removed it.
        if (resendHandler != null) {
            resendHandler.removeCallbacks(resendRunnable);
            resendHandler = null;
            resendRunnable = null;
        }
    }
}
