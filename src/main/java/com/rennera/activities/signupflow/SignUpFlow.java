/*
 * Drives the account requests of the sign-up screens (email check, sign in, sign up, password
 * reset) over Retrofit and, after a successful sign in, runs a fixed chain of fetches that cache
 * account data in AppPreferences before opening MainActivity or PaymentSuccessActivity. Every
 * public request method first shows the singleton ProgressDialogManager loading dialog, and each
 * path through its callbacks ends by dismissing it, except that a successful sign in hands the
 * still-open dialog to the chain. Chain steps run strictly one after another, because each one is
 * queued only from the success branch of the step before it. Failures reach the screen through the
 * SignUpView callback, ErrorUtils, RequestManager.onErrorCaptured, the Logger or Sentry, depending
 * on the method.
 */
package com.rennera.activities.signupflow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.annimon.stream.function.Function;
import com.rennera.R;
import com.rennera.activities.BaseActivity;
import com.rennera.activities.MainActivity;
import com.rennera.activities.PaymentSuccessActivity;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.network.ErrorUtils;
import com.rennera.network.RequestManager;
import com.rennera.network.requestmodels.SignInRequestModel;
import com.rennera.network.requestmodels.SignUpRequestModel;
import com.rennera.network.requestmodels.UpdateReceiptRequest;
import com.rennera.network.responsemodels.AnalyticsResponse;
import com.rennera.network.responsemodels.CheckEmailExistResponse;
import com.rennera.network.responsemodels.ForgotPasswordResponse;
import com.rennera.network.responsemodels.GetCollectionsResponse;
import com.rennera.network.responsemodels.GetFeaturesResponse;
import com.rennera.network.responsemodels.GetFreePresetsResponse;
import com.rennera.network.responsemodels.GetOffersResponse;
import com.rennera.network.responsemodels.GetPremium;
import com.rennera.network.responsemodels.PresetOrderResponse;
import com.rennera.network.responsemodels.PreviewOrdersResponse;
import com.rennera.network.responsemodels.RenneraHqPresetsResponse;
import com.rennera.network.responsemodels.RetrofitBaseResponse;
import com.rennera.network.responsemodels.SignInResponse;
import com.rennera.network.responsemodels.SignUpResponse;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.FeatureFlags;
import com.rennera.utils.Logger;
import com.rennera.utils.ProgressDialogManager;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs the sign in / sign up requests and the chain of data fetches that follows a successful
 * login, shared by the screens of the sign up flow.
 */
public class SignUpFlow {

    /**
     * Receives errors and messages for the screen. It is set once in the constructor and used
     * without a null check, so it must be non-null whenever a sign in, sign up, email check or
     * password reset can fail or finish.
     */
    private SignUpView view;

    /**
     * Only stores the view; no request starts until one of the public methods is called.
     */
    public SignUpFlow(SignUpView view) {
        this.view = view;
    }

    /**
     * This method is used to request SignIn and fetch necessary requires in order to navigate
     * to MainPage of the application.
     *
     * @param context activity's context
     * @param emailAddress String {email} to login
     * @param password password
     * @param isFromPayment boolean isFromPayment
     * @param isPremium boolean isPremium
     */
    public void signIn2(final Context context, final String emailAddress, final String password, final boolean isFromPayment, final boolean isPremium) {
        // Shown before the request is queued so that it covers the whole call. On the success path
        // it is not dismissed here but stays up through every step of the fetch chain.
        ProgressDialogManager.getInstance().showLoadingDialog(context);

        // enqueue runs the call in the background. Retrofit on Android delivers onResponse and
        // onFailure on the main thread, which the later Handler, activity and dialog calls depend
        // on.
        new RequestManager().signIn(context, new SignInRequestModel(emailAddress, password))
                .enqueue(new Callback<RetrofitBaseResponse<SignInResponse>>() {
                    @Override
                    public void onResponse(Call<RetrofitBaseResponse<SignInResponse>> call, Response<RetrofitBaseResponse<SignInResponse>> response) {
                        // isSuccessful is true only for HTTP 2xx. A 2xx body can still have no
                        // data, and that case is handled separately below.
                        if (response.isSuccessful()) {
                            if (response != null && response.body() != null && response.body().getData() != null) {
                                // A non-null token is the only sign that the login worked. Without
                                // one nothing is stored, no error is shown and only the dialog is
                                // dismissed.
                                if (response.body().getData().getUser().getToken() != null) {
                                    // Email, token and user id are written before fetchCollections
                                    // is queued, so anything that reads them during the chain
                                    // already sees the new account.
                                    AppPreferences.getInstance().setEmailAddress(context, emailAddress);
                                    AppPreferences.getInstance().setToken(context, response.body().getData().getUser().getToken());
                                    // Concatenating with the empty string turns the id into its
                                    // text form, e.g. an id of 42 is stored as "42".
                                    AppPreferences.getInstance().setUserId(context, "" + response.body().getData().getUser().getUserId());
                                    // Each utm value is written only when present. A missing
                                    // campaign, medium or source leaves the value stored by an
                                    // earlier login untouched rather than clearing it.
                                    if (response.body().getData().getUser().getUtm() != null) {
                                        if (response.body().getData().getUser().getUtm().getCampaign() != null) {
                                            AppPreferences.getInstance().setUtmCampaign(context, response.body().getData().getUser().getUtm().getCampaign());
                                        }
                                        if (response.body().getData().getUser().getUtm().getMedium() != null) {
                                            AppPreferences.getInstance().setUtmMedium(context, response.body().getData().getUser().getUtm().getMedium());
                                        }
                                        if (response.body().getData().getUser().getUtm().getSource() != null) {
                                            AppPreferences.getInstance().setUtmSource(context, response.body().getData().getUser().getUtm().getSource());
                                        }
                                    }

                                    // Error reporting is started only after the account data above
                                    // is stored.
                                    AnalyticsManager.getInstance().initErrorReporting(context);
                                    // Both conditions must hold. Sign-up paths always pass
                                    // isPremium true, so for them only the crop feature flag
                                    // decides; a plain sign in from the password screen depends on
                                    // its caller.
                                    if (isPremium && FeatureFlags.isCropEnabled()) {
                                        AnalyticsManager.getInstance().secondTracker.setUserProperties(context);
                                        // The identifier request runs alongside the chain without
                                        // waiting. Both callbacks are empty, so neither its
                                        // success nor its failure changes what happens next.
                                        new RequestManager().sendIdentifier(context)
                                                .enqueue(new Callback<AnalyticsResponse>() {
                                                    @Override
                                                    public void onResponse(Call<AnalyticsResponse> call, Response<AnalyticsResponse> response) {
                                                       //Nothing to do
                                                    }

                                                    @Override
                                                    public void onFailure(Call<AnalyticsResponse> call, Throwable t) {
                                                        //Nothing to do
                                                    }
                                                });
                                    }
                                    // Tracked before the chain starts, so a login counts as
                                    // succeeded even if a later fetch fails and the user never
                                    // reaches the main screen.
                                    AnalyticsManager.getInstance().trackLoginSucceeded(context);

                                    // isFromPayment is passed unchanged through every step until
                                    // fetchPremium uses it to pick the final screen.
                                    fetchCollections(context, isFromPayment);
                                } else {
                                    ProgressDialogManager.getInstance().dismissLoadingDialog();
                                }
                            } else {
                                // With no data the dialog is dismissed, and a description, when
                                // there is one, is shown to the view.
                                ProgressDialogManager.getInstance().dismissLoadingDialog();
                                if (response != null && response.body() != null && response.body().getDesc() != null) {
                                    view.showError(response.body().getDesc());
                                }
                            }
                        } else {
                            // For a non-2xx sign in the description is shown to the view but,
                            // unlike the fetch steps, it is not passed to onErrorCaptured.
                            ProgressDialogManager.getInstance().dismissLoadingDialog();

                            // ErrorUtils turns the error response into a map; only its "desc"
                            // entry is used here.
                            Map<String, String> errorMap = ErrorUtils.getError(context, response);
                            view.showError(errorMap.get("desc"));
                        }
                    }

                    @Override
                    public void onFailure(Call<RetrofitBaseResponse<SignInResponse>> call, Throwable t) {
                        // A network failure or exception only closes the dialog; the view gets no
                        // message.
                        ProgressDialogManager.getInstance().dismissLoadingDialog();
                    }
                });
    }


    /**
     * GET collections data and save them to the cache
     *
     * @param context activity's context
     * @param isFromPayment boolean isFromPayment
     */
    public void fetchCollections(final Context context, final boolean isFromPayment) {
        // First link of the post-login chain. Each step queues the next only after storing its own
        // data, in this order: collections, preview orders, preset orders, free presets, HQ presets,
        // offers, features, receipt update, premium. The loading dialog shown by signIn2 stays up across
        // all of them. It is dismissed either in an error branch or after the final activity is
        // started.
        new RequestManager().getUserCollections(context)
                .enqueue(new Callback<RetrofitBaseResponse<GetCollectionsResponse>>() {
                    @Override
                    public void onResponse(Call<RetrofitBaseResponse<GetCollectionsResponse>> call, Response<RetrofitBaseResponse<GetCollectionsResponse>> response) {
                        // Step one of the chain. A 2xx answer is logged before the body is
                        // checked.
                        if (response.isSuccessful()) {
                            Logger.getInstance().log("LOGIN", "COLLECTIONS_SUCCESS");
                            if (response != null && response.body() != null && response.body().getData() != null) {
                                // The whole data object is cached, and preview orders are fetched
                                // only after this write.
                                AppPreferences.getInstance().setCollections(response.body().getData());
                                fetchPreviewOrders(context, isFromPayment);
                            } else {
                                // A 2xx answer without data ends the chain with the dialog closed
                                // and the user left on the current screen.
                                ProgressDialogManager.getInstance().dismissLoadingDialog();
                            }
                        } else {
                            // The map's "code" entry must hold decimal text, e.g. "401" becomes
                            // 401. A null or non-numeric code makes Integer.parseInt throw
                            // NumberFormatException inside the callback, before the dialog is
                            // dismissed.
                            Map<String, String> errorMap = ErrorUtils.getError(context, response);
                            // The code and description are passed on together to onErrorCaptured.
                            new RequestManager().onErrorCaptured(context, Integer.parseInt(errorMap.get("code")), errorMap.get("desc"));
                            ProgressDialogManager.getInstance().dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<RetrofitBaseResponse<GetCollectionsResponse>> call, Throwable t) {
                        // A transport failure stops the chain here; nothing is sent to
                        // onErrorCaptured.
                        ProgressDialogManager.getInstance().dismissLoadingDialog();
                        Logger.getInstance().log("LOGIN", "COLLECTIONS_ERROR");
                    }
                });
    }

    /**
     * Fetches the free presets and the HQ presets, then continues with offers.
     */
    public void fetchFreePresets(final Context context, final boolean isFromPayment) {
        // Step four, reached from fetchPresetOrders. The chain goes on to offers only from the
        // success branch below.
        new RequestManager().getFreePresets(context)
                .enqueue(new Callback<RetrofitBaseResponse<GetFreePresetsResponse>>() {
                    @Override
                    public void onResponse(Call<RetrofitBaseResponse<GetFreePresetsResponse>> call, Response<RetrofitBaseResponse<GetFreePresetsResponse>> response) {
                        if (response.isSuccessful()) {
                            Logger.getInstance().log("LOGIN", "FREES_SUCCESS");
                            if (response != null && response.body() != null && response.body().getData() != null) {
                                // An empty free-preset list is not written, so presets cached by
                                // an earlier login stay in place. For example, a list of size 0
                                // skips the write but still moves on to the HQ request.
                                if (response.body().getData().getFreePresets().size() > 0) {
                                    AppPreferences.getInstance().setFreePresets(response.body().getData());
                                }
                                // The HQ tasks are optional: the chain goes on to offers whatever their answer.
                                new RequestManager().getRenneraHqPresets(context)
                                        .enqueue(new Callback<RetrofitBaseResponse<RenneraHqPresetsResponse>>() {
                                            @Override
                                            public void onResponse(Call<RetrofitBaseResponse<RenneraHqPresetsResponse>> call, Response<RetrofitBaseResponse<RenneraHqPresetsResponse>> response) {
                                                // All checks sit in one condition. An error status,
                                                // a missing body or data, or an empty list each skip
                                                // the write and keep any HQ presets cached before.
                                                if (response.isSuccessful() && response.body() != null && response.body().getData() != null && response.body().getData().getRenneraHqPresets().size() > 0) {
                                                    AppPreferences.getInstance().setHqPresets(response.body().getData());
                                                }
                                                // fetchOffers is called after the check whatever its
                                                // result, so the HQ answer never stops the chain.
                                                fetchOffers(context, isFromPayment);
                                            }

                                            @Override
                                            public void onFailure(Call<RetrofitBaseResponse<RenneraHqPresetsResponse>> call, Throwable t) {
                                                // A network failure of the HQ request also moves on
                                                // to offers, with no dialog dismissal and no
                                                // logging.
                                                fetchOffers(context, isFromPayment);
                                            }
                                        });
                            } else {
                                // Missing free-preset data ends the chain before the HQ request is
                                // made.
                                ProgressDialogManager.getInstance().dismissLoadingDialog();
                            }
                        } else {
                            // Same error handling as the other steps: the parsed code and the
                            // description go to onErrorCaptured, then the dialog closes.
                            Map<String, String> errorMap = ErrorUtils.getError(context, response);
                            new RequestManager().onErrorCaptured(context, Integer.parseInt(errorMap.get("code")), errorMap.get("desc"));
                            ProgressDialogManager.getInstance().dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<RetrofitBaseResponse<GetFreePresetsResponse>> call, Throwable t) {
                        // Dismissed before logging; the chain stops at free presets.
                        ProgressDialogManager.getInstance().dismissLoadingDialog();
                        Logger.getInstance().log("LOGIN", "FREES_ERROR");
                    }
                });
    }

    /**
     * GET offers and continue with the features
     *
     * @param context  activity's context
     * @param isFromPayment boolean isFromPayment
     */
    public void fetchOffers(final Context context, final boolean isFromPayment) {
        // Step six of the chain. It is public, so a caller can also start the chain from here, and
        // it then runs through features and premium.
        new RequestManager().getOffers(context)
                .enqueue(new Callback<RetrofitBaseResponse<GetOffersResponse>>() {
                    @Override
                    public void onResponse(Call<RetrofitBaseResponse<GetOffersResponse>> call, Response<RetrofitBaseResponse<GetOffersResponse>> response) {

                        if (response.isSuccessful()) {
                            Logger.getInstance().log("LOGIN", "OFFERS_SUCCESS");
                            if (response != null && response.body() != null && response.body().getData() != null) {
                                // Offers are cached first and then tracked with the same data
                                // object, so analytics sees exactly what was stored.
                                AppPreferences.getInstance().setOffers(response.body().getData());
                                AnalyticsManager.getInstance().trackOffersResponse(context, response.body().getData());
                                // Features are requested only once offers are cached.
                                fetchFeatures(context, isFromPayment);
                            } else {
                                // A 2xx answer without data ends the chain silently.
                                ProgressDialogManager.getInstance().dismissLoadingDialog();
                            }
                        } else {
                            Map<String, String> errorMap = ErrorUtils.getError(context, response);
                            new RequestManager().onErrorCaptured(context, Integer.parseInt(errorMap.get("code")), errorMap.get("desc"));
                            ProgressDialogManager.getInstance().dismissLoadingDialog();
                            // Code and description are concatenated with no separator, e.g. code
                            // "500" and desc "Server error" give "OFFERS_ERROR 500Server error "
                            // followed by response.toString().
                            Logger.getInstance().log("LOGIN", "OFFERS_ERROR " + errorMap.get("code") + errorMap.get("desc") + " " +  response.toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<RetrofitBaseResponse<GetOffersResponse>> call, Throwable t) {
                    // A network failure ends the chain here and is logged only as OFFERS_ERROR,
                    // with no details.
                    ProgressDialogManager.getInstance().dismissLoadingDialog();
                    Logger.getInstance().log("LOGIN", "OFFERS_ERROR");
                }
        });
    }


    /**
     * GET Features
     *
     * @param context activity's context
     * @param isFromPayment boolean isFromPayment
     */
    private void fetchFeatures(final Context context, final boolean isFromPayment) {
        // Step seven; private, so it runs only when fetchOffers succeeds.
        new RequestManager().getFeatures(context)
                .enqueue(new Callback<RetrofitBaseResponse<GetFeaturesResponse>>() {
                    // Silences the lint check for an unused return value, because the Disposable
                    // returned by subscribe below is not kept.
                    @SuppressLint("CheckResult")
                    @Override
                    public void onResponse(Call<RetrofitBaseResponse<GetFeaturesResponse>> call, Response<RetrofitBaseResponse<GetFeaturesResponse>> response) {
                        if (response.isSuccessful()) {
                            Logger.getInstance().log("LOGIN", "FEATURES_SUCCESS");
                            if (response != null && response.body() != null && response.body().getData() != null) {
                                // Features are cached before anything else in this branch runs.
                                AppPreferences.getInstance().setFeatures(response.body().getData());
                                // Called with the same context, and the chain goes on as soon as
                                // this call returns; the receipt update and fetchPremium do not
                                // wait on it.
                                com.rennera.challenge.ChallengesFragment.fetchFirstPage(context);

                                // With no stored purchase items at all, the receipt update is
                                // skipped and the chain goes straight to premium.
                                if(AppPreferences.getInstance().getItems() != null) {
                                    // Turn the stored purchases into receipts, skipping null entries
                                    List<UpdateReceiptRequest.Receipt> receipts = com.annimon.stream.Stream.of(AppPreferences.getInstance().getItems())
                                            .filter((com.annimon.stream.function.Predicate<TransactionDetails>) purchase -> purchase != null)
                                            .map((Function<TransactionDetails, UpdateReceiptRequest.Receipt>) purchase -> toReceipt(purchase))
                                            .collect(com.annimon.stream.Collectors.toList());

                                    // A list that is empty, for example because every stored
                                    // purchase was null, skips the update request.
                                    if(receipts.size() > 0) {
                                        // The request carries all remaining receipts in one list.
                                        UpdateReceiptRequest updateReceiptRequest = new UpdateReceiptRequest();
                                        updateReceiptRequest.setReceipts(receipts);
                                        // The update runs on the io scheduler and its result is
                                        // observed on the main thread. Success and error both call
                                        // fetchPremium, so the outcome of the receipt update never
                                        // stops the chain. Nothing here disposes the subscription.
                                        new RequestManager()
                                                .updateReceipt(context, updateReceiptRequest)
                                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                                .subscribe(result -> onUpdateReceipt(context, isFromPayment, result),
                                                        failure -> onUpdateReceipt(context, isFromPayment, failure));
                                    }
                                    else {
                                        // No receipts to send, so premium is fetched directly.
                                        fetchPremium(context, isFromPayment);
                                    }
                                }
                                else {
                                    // Same continuation as when the receipt list is empty.
                                    fetchPremium(context, isFromPayment);
                                }
                            } else {
                                // Missing feature data ends the chain before receipts or premium.
                                ProgressDialogManager.getInstance().dismissLoadingDialog();
                            }
                        } else {
                            // The error map needs a numeric "code" for parseInt to succeed.
                            Map<String, String> errorMap = ErrorUtils.getError(context, response);
                            new RequestManager().onErrorCaptured(context, Integer.parseInt(errorMap.get("code")), errorMap.get("desc"));
                            ProgressDialogManager.getInstance().dismissLoadingDialog();
                        }
                    }
                    
                    // Copies the purchase's response data and signature into a receipt.
                    // purchaseInfo itself must be non-null, because the filter above removes only
                    // null purchases.
                    private UpdateReceiptRequest.Receipt toReceipt(TransactionDetails purchase) {
                        UpdateReceiptRequest.Receipt receipt = new UpdateReceiptRequest.Receipt();
                        receipt.setData(purchase.purchaseInfo.responseData);
                        receipt.setSignature(purchase.purchaseInfo.signature);
                        return receipt;
                    }

                    // The success lambda's value selects this overload and the failure lambda's
                    // Throwable selects the next one. Both only continue to fetchPremium; they are
                    // declared throws Exception to match RxJava's Consumer.accept.
                    private void onUpdateReceipt(Context context, boolean isFromPayment, RetrofitBaseResponse result) throws Exception {
                        fetchPremium(context, isFromPayment);
                    }

                    // The failure path continues exactly like success, so the premium step runs
                    // even when the receipt update fails.
                    private void onUpdateReceipt(Context context, boolean isFromPayment, Throwable failure) throws Exception {
                        fetchPremium(context, isFromPayment);
                    }

                    @Override
                    public void onFailure(Call<RetrofitBaseResponse<GetFeaturesResponse>> call, Throwable t) {
                        // A transport failure on features ends the chain before receipts and
                        // premium.
                        ProgressDialogManager.getInstance().dismissLoadingDialog();
                        Logger.getInstance().log("LOGIN", "FEATURES_ERROR");
                    }
                });
    }

    /**
     * Last step of the chain. It is the only one that leaves the current screen, and only when
     * premium data is present.
     */
    private void fetchPremium(final Context context, final boolean isFromPayment) {
        new RequestManager().getPremium(context)
                .enqueue(new Callback<RetrofitBaseResponse<GetPremium>>() {
                    @Override
                    public void onResponse(Call<RetrofitBaseResponse<GetPremium>> call, Response<RetrofitBaseResponse<GetPremium>> response) {
                        if (response.isSuccessful()) {
                            Logger.getInstance().log("LOGIN", "PREMIUM_SUCCESS");
                            // Premium must be non-null to continue. Restriction is stored without
                            // a null check, so a missing restriction is saved as whatever the
                            // response holds.
                            if (response != null && response.body() != null && response.body().getData() != null && response.body().getData().getPremium() != null) {
                                // Both values are stored before the delayed screen change, so the
                                // next screen can read them.
                                AppPreferences.getInstance().setPremium(response.body().getData().getPremium());
                                AppPreferences.getInstance().setRestriction(response.body().getData().getRestriction());
                                // isFromPayment, carried from the sign in call, decides the
                                // destination. Sign-up paths always pass false and land on
                                // MainActivity.
                                if (isFromPayment) {
                                    final Intent intent = new Intent(context, PaymentSuccessActivity.class);
                                    // The no-argument Handler uses the current thread's Looper,
                                    // which here is the main thread that Retrofit calls back on.
                                    // The activity is started 200 ms later, and the dialog is
                                    // dismissed only after startActivity, so it stays up until the
                                    // new screen has been launched.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            // Both branches log the same MAIN_ACTIVITY_STARTED
                                            // text, so the log does not show which screen opened.
                                            Logger.getInstance().log("STATUS", "MAIN_ACTIVITY_STARTED");
                                            // The payment branch does not finish any screen, so
                                            // earlier activities stay on the back stack beneath
                                            // PaymentSuccessActivity.
                                            context.startActivity(intent);
                                            ProgressDialogManager.getInstance().dismissLoadingDialog();
                                        }
                                    }, 200);
                                } else {
                                    final Intent intent = new Intent(context, MainActivity.class);
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            Logger.getInstance().log("STATUS", "MAIN_ACTIVITY_STARTED");
                                            context.startActivity(intent);
                                            // finishAffinity clears the earlier screens of this
                                            // task only when the context is a BaseActivity; any
                                            // other context leaves them in place.
                                            if (context instanceof BaseActivity) {
                                                ((BaseActivity) context).finishAffinity();
                                            }
                                            // Dismissed after the new activity is started and the
                                            // old ones are finished.
                                            ProgressDialogManager.getInstance().dismissLoadingDialog();
                                        }
                                    }, 200);
                                }
                            } else {
                                // A missing premium value ends the chain with the dialog closed
                                // and no screen change.
                                ProgressDialogManager.getInstance().dismissLoadingDialog();
                            }
                        } else {
                            // Reported through onErrorCaptured, then the dialog closes and
                            // PREMIUM_ERROR is logged.
                            Map<String, String> errorMap = ErrorUtils.getError(context, response);
                            new RequestManager().onErrorCaptured(context, Integer.parseInt(errorMap.get("code")), errorMap.get("desc"));
                            ProgressDialogManager.getInstance().dismissLoadingDialog();
                            Logger.getInstance().log("LOGIN", "PREMIUM_ERROR");
                        }
                    }

                    @Override
                    public void onFailure(Call<RetrofitBaseResponse<GetPremium>> call, Throwable t) {
                        // Unlike most steps, a network failure here is not logged.
                        ProgressDialogManager.getInstance().dismissLoadingDialog();
                    }
                });
    }

    /**
     * Step two of the chain, queued from fetchCollections. Failures in this step and the next are
     * reported through Sentry instead of onErrorCaptured.
     */
    public void fetchPreviewOrders(final Context context, final boolean isFromPayment) {
        new RequestManager().getPreviewOrders(context)
                .enqueue(new Callback<RetrofitBaseResponse<PreviewOrdersResponse>>() {
                    @Override
                    public void onResponse(Call<RetrofitBaseResponse<PreviewOrdersResponse>> call, Response<RetrofitBaseResponse<PreviewOrdersResponse>> response) {
                        if (response.isSuccessful()) {
                            if (response != null && response.body() != null && response.body().getData() != null) {
                                // Favorites, others and the fixed image url are written to three
                                // separate preference entries with no null checks on the
                                // individual fields.
                                AppPreferences.getInstance().setPreviews(response.body().getData().getFavorites());
                                AppPreferences.getInstance().setSecondaryPreviews(response.body().getData().getOthers());
                                AppPreferences.getInstance().setPendingString(response.body().getData().getFixedImageUrl());

                                // Preset orders are requested only after all three values are
                                // stored.
                                fetchPresetOrders(context, isFromPayment);
                            } else { //handle null response
                                // The Sentry message includes response.toString(); the dialog is
                                // closed and the chain ends.
                                io.sentry.Sentry.capture("Preview Orders - NullBody + " + response.toString());
                                ProgressDialogManager.getInstance().dismissLoadingDialog();
                            }
                        } else { //handle non successful responses
                            // Non-2xx answers are not parsed through ErrorUtils here; only the raw
                            // response text goes to Sentry.
                            io.sentry.Sentry.capture("Preview Orders - NotSuccessful + " + response.toString());
                            ProgressDialogManager.getInstance().dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<RetrofitBaseResponse<PreviewOrdersResponse>> call, Throwable t) {
                        // getMessage can be null, in which case the captured text simply ends in
                        // "null".
                        io.sentry.Sentry.capture("Preview Orders - Failure + " + t.getMessage());
                        ProgressDialogManager.getInstance().dismissLoadingDialog();
                    }
                });
    }

    /**
     * Step three; private, reached only from fetchPreviewOrders, and it continues to
     * fetchFreePresets.
     */
    private void fetchPresetOrders(final Context context, final boolean isFromPayment) {
        new RequestManager().getOnlyPresetOrders(context)
                .enqueue(new Callback<RetrofitBaseResponse<PresetOrderResponse>>() {
                    @Override
                    public void onResponse(Call<RetrofitBaseResponse<PresetOrderResponse>> call, Response<RetrofitBaseResponse<PresetOrderResponse>> response) {
                        if (response.isSuccessful()) {
                            if (response != null && response.body() != null && response.body().getData() != null) {
                                // The whole data object is cached before free presets are
                                // requested.
                                AppPreferences.getInstance().setPresetOrder(response.body().getData());

                                // Free presets are requested only after the preset order is
                                // stored.
                                fetchFreePresets(context, isFromPayment);
                            } else { //handle null response
                                // A 2xx answer without data is sent to Sentry with the response
                                // text, and the chain stops.
                                io.sentry.Sentry.capture("Only Preset Orders - NullBody + " + response.toString());
                                ProgressDialogManager.getInstance().dismissLoadingDialog();
                            }
                        } else { //handle non successful responses
                            // A non-2xx answer is reported with its raw response text, not through
                            // ErrorUtils.
                            io.sentry.Sentry.capture("Only Preset Orders - NotSuccessful + " + response.toString());
                            ProgressDialogManager.getInstance().dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<RetrofitBaseResponse<PresetOrderResponse>> call, Throwable t) {
                        // As with preview orders, a null message ends the captured text in "null".
                        io.sentry.Sentry.capture("Only Preset Orders - Failure + " + t.getMessage());
                        ProgressDialogManager.getInstance().dismissLoadingDialog();
                    }
                });

    }

    /**
     * This method is used to send forgot password request
     *
     * @param context activity's context
     * @param emailAddress String {email address} which is entered by user and will be sent to the
     *                     backend services for password reset purpose.
     */
    public void sendForgotPassword(final Context context, final String emailAddress) {
        // This request shows its own dialog; it is not part of the sign-in chain.
        ProgressDialogManager.getInstance().showLoadingDialog(context);

        new RequestManager().forgotPassword(context, emailAddress)
                .enqueue(new Callback<RetrofitBaseResponse<ForgotPasswordResponse>>() {
                    @Override
                    public void onResponse(Call<RetrofitBaseResponse<ForgotPasswordResponse>> call, Response<RetrofitBaseResponse<ForgotPasswordResponse>> response) {
                        if (response.isSuccessful()) {
                            // Only a data object whose forgot-password flag is true counts as
                            // success; a false flag falls through to the description check.
                            if (response != null && response.body() != null && response.body().getData() != null && response.body().getData().isForgotPassword()) {
                                // Opens ActivationActivity with the extras "forgotEmailAddress"
                                // and "isFromForgotPassword". These key names differ from those
                                // set by signUp2, so the receiving screen must read both sets.
                                final Intent intent = new Intent(context, ActivationActivity.class);
                                intent.putExtra("forgotEmailAddress", emailAddress);
                                intent.putExtra("isFromForgotPassword", true);
                                context.startActivity(intent);
                            } else {
                                // With a false flag and no description, nothing is shown or
                                // reported; only the dialog is closed.
                                if (response != null && response.body() != null && response.body().getDesc() != null) {
                                    // The body's own error value is passed straight through as the
                                    // code, while non-2xx answers get theirs parsed from the
                                    // ErrorUtils map.
                                    new RequestManager().onErrorCaptured(context, response.body().getError(), response.body().getDesc());
                                }
                            }
                        } else {
                            Map<String, String> errorMap = ErrorUtils.getError(context, response);
                            new RequestManager().onErrorCaptured(context, Integer.parseInt(errorMap.get("code")), errorMap.get("desc"));
                        }

                        // Placed after every branch, so the dialog closes once for each response,
                        // including after ActivationActivity is started.
                        ProgressDialogManager.getInstance().dismissLoadingDialog();
                    }

                    @Override
                    public void onFailure(Call<RetrofitBaseResponse<ForgotPasswordResponse>> call, Throwable t) {
                        // A network failure is not reported to the view or to onErrorCaptured.
                        ProgressDialogManager.getInstance().dismissLoadingDialog();
                    }
                });
    }

    /**
     * This method is used to sign up a new user.
     *
     * @param context activity's context
     * @param emailAddress email
     * @param password password
     * @param promoCode if given
     */
    public void signUp2(final Context context, final String emailAddress, final String password, final String promoCode) {
        // The dialog stays open if sign up leads straight into signIn2, which calls
        // showLoadingDialog again on the same manager.
        ProgressDialogManager.getInstance().showLoadingDialog(context);

        // The request model takes the context along with the entered values.
        new RequestManager().signUp(context, new SignUpRequestModel(emailAddress, password, promoCode, context))
                .enqueue(new Callback<RetrofitBaseResponse<SignUpResponse>>() {
                    @Override
                    public void onResponse(Call<RetrofitBaseResponse<SignUpResponse>> call, Response<RetrofitBaseResponse<SignUpResponse>> response) {
                        if (response.isSuccessful()) {
                            if (response != null && response.body() != null && response.body().getData() != null) {
                                // Set for every 2xx answer that has data, before the activation
                                // fields are read.
                                AppPreferences.getInstance().setPrimaryFlag(true);

                                // Only a response that is waiting for activation leads to another
                                // screen or to a sign in.
                                if (response.body().getData().isWaitingForActivation()) {
                                    if (response.body().getData().getActivationScreen()) {
                                        // Email, password and promo code are all passed on, so the
                                        // activation screen can complete the account without
                                        // asking again.
                                        final Intent intent = new Intent(context, ActivationActivity.class);
                                        intent.putExtra("emailAddress", emailAddress);
                                        intent.putExtra("password", password);
                                        intent.putExtra("promoCode", promoCode);
                                        context.startActivity(intent);
                                    } else {
                                        // Sign-up success and a login request are tracked before
                                        // signIn2 starts. signIn2 is called with isFromPayment
                                        // false and isPremium true, so the chain ends on
                                        // MainActivity.
                                        AnalyticsManager.getInstance().trackSignupSucceeded(context);
                                        AnalyticsManager.getInstance().trackLoginRequested(context, "WITHOUT_ACTIVATION_PAGE");
                                        signIn2(context, emailAddress, password, false, true);
                                    }
                                }
                            } else {
                                // A body without data is treated as an error only when it has a
                                // description. The error is then shown and reported; the dialog is
                                // dismissed either way.
                                if (response != null && response.body() != null && response.body().getDesc() != null) {
                                    // The description is shown and reported in that order.
                                    view.showError(response.body().getDesc());
                                    new RequestManager().onErrorCaptured(context, response.body().getError(), response.body().getDesc());
                                }
                                ProgressDialogManager.getInstance().dismissLoadingDialog();
                            }
                        } else {
                            // A non-2xx answer is shown to the view, reported with its parsed
                            // numeric code, and then the dialog is dismissed.
                            Map<String, String> errorMap = ErrorUtils.getError(context, response);
                            view.showError(errorMap.get("desc"));
                            new RequestManager().onErrorCaptured(context, Integer.parseInt(errorMap.get("code")), errorMap.get("desc"));
                            ProgressDialogManager.getInstance().dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<RetrofitBaseResponse<SignUpResponse>> call, Throwable t) {
                        // A network failure only closes the dialog; the view gets no error.
                        ProgressDialogManager.getInstance().dismissLoadingDialog();

                    }
                });
    }

    /**
     * This method is used to check whether given email address has an account assigned or not.
     * If there is an account assigned with the same email address,
     * user will be navigated to "PasswordActivity"
     * If there is no account with the same email address
     * user will be navigated to "PasswordActivity"
     * @param context activity's context
     * @param emailAddress email address
     */
    public void checkEmailExist2(final Context context, final String emailAddress) {
        // The dialog opened here is dismissed at the end of onResponse on every path.
        ProgressDialogManager.getInstance().showLoadingDialog(context);

        new RequestManager().checkEmailExist(context, emailAddress)
                .enqueue(new Callback<RetrofitBaseResponse<CheckEmailExistResponse>>() {
                    @Override
                    public void onResponse(Call<RetrofitBaseResponse<CheckEmailExistResponse>> call, Response<RetrofitBaseResponse<CheckEmailExistResponse>> response) {
                        if (response.isSuccessful()) {
                            if (response != null && response.body() != null && response.body().getData() != null) {
                                // The greet flag is passed on as isEmailExist to both the
                                // analytics event and the password screen; the two branches differ
                                // only in that boolean.
                                if (response.body().getData().isGreet()) {
                                    AnalyticsManager.getInstance().trackEmailCheckSucceeded(context, true, emailAddress);
                                    openPasswordActivity(context, true, emailAddress);
                                } else {
                                    AnalyticsManager.getInstance().trackEmailCheckSucceeded(context, false, emailAddress);
                                    openPasswordActivity(context, false, emailAddress);
                                }
                            }
                        } else {
                            // The description is shown for non-2xx answers; a 2xx answer without
                            // data shows nothing and opens no screen.
                            Map<String, String> errorMap = ErrorUtils.getError(context, response);
                            ProgressDialogManager.getInstance().dismissLoadingDialog();
                            view.showError(errorMap.get("desc"));
                        }
                        // Runs after every branch, so on the error path the dialog is dismissed a
                        // second time.
                        ProgressDialogManager.getInstance().dismissLoadingDialog();
                    }

                    @Override
                    public void onFailure(Call<RetrofitBaseResponse<CheckEmailExistResponse>> call, Throwable t) {
                        // A network failure only closes the dialog.
                        ProgressDialogManager.getInstance().dismissLoadingDialog();
                    }
                });
    }

    /**
     * This method is used to send a forgot password request
     *
     * @param context activity's context
     * @param emailAddress String (email address) which is entered by user and will be sent to the
     *                     backend services for password reset purpose.
     */
    public void sendPasswordReset(final Context context, final String emailAddress) {
        // Shows its own dialog, independent of the sign-in chain.
        ProgressDialogManager.getInstance().showLoadingDialog(context);

        // Same forgotPassword request as sendForgotPassword, but a success stays on the current
        // screen and shows a message instead of opening ActivationActivity.
        new RequestManager().forgotPassword(context, emailAddress)
                .enqueue(new Callback<RetrofitBaseResponse<ForgotPasswordResponse>>() {
                    @Override
                    public void onResponse(Call<RetrofitBaseResponse<ForgotPasswordResponse>> call, Response<RetrofitBaseResponse<ForgotPasswordResponse>> response) {
                        // Dismissed first, before the response is examined, so every branch below
                        // runs with the dialog already closed.
                        ProgressDialogManager.getInstance().dismissLoadingDialog();

                        if (response.isSuccessful()) {
                            if (response != null && response.body() != null && response.body().getData() != null && response.body().getData().isForgotPassword()) {
                                // The "sent" text comes from the app's string resources; remainIn
                                // is passed as false.
                                view.showMessage(context.getResources().getString(R.string.sent), false);
                            } else {
                                // A false flag without a description produces no message and no
                                // report.
                                if (response != null && response.body() != null && response.body().getDesc() != null) {
                                    new RequestManager().onErrorCaptured(context, response.body().getError(), response.body().getDesc());
                                }
                            }
                        } else {
                            // The map's "code" must be numeric for parseInt to succeed.
                            Map<String, String> errorMap = ErrorUtils.getError(context, response);
                            new RequestManager().onErrorCaptured(context, Integer.parseInt(errorMap.get("code")), errorMap.get("desc"));
                        }
                    }

                    @Override
                    public void onFailure(Call<RetrofitBaseResponse<ForgotPasswordResponse>> call, Throwable t) {
                        // A network failure gives no feedback beyond closing the dialog.
                        ProgressDialogManager.getInstance().dismissLoadingDialog();
                    }
                });
    }



    /**
     * This method is used to request create User and show the "sent" message when the
     * activation page is used, or sign in right away otherwise.
     *
     * @param context activity's context
     * @param emailAddress email address
     * @param password password
     * @param promoCode if given
     */
    public void signUpAndSendActivation(final Context context, final String emailAddress, final String password, final String promoCode) {
        // Dismissed as soon as the response arrives; if a sign in follows, signIn2 opens the
        // dialog again.
        ProgressDialogManager.getInstance().showLoadingDialog(context);

        // Sends the same request as signUp2 but reacts to the result differently.
        new RequestManager().signUp(context, new SignUpRequestModel(emailAddress, password, promoCode, context))
                .enqueue(new Callback<RetrofitBaseResponse<SignUpResponse>>() {
                    @Override
                    public void onResponse(Call<RetrofitBaseResponse<SignUpResponse>> call, Response<RetrofitBaseResponse<SignUpResponse>> response) {
                        // Dismissing before the branches means a following signIn2 starts with the
                        // dialog closed and opens it again itself.
                        ProgressDialogManager.getInstance().dismissLoadingDialog();

                        if (response.isSuccessful()) {
                            if (response != null && response.body() != null && response.body().getData() != null) {
                                // Unlike signUp2, this path does not set the primary flag and
                                // stays on the current screen, showing a "sent" message when
                                // activation is required.
                                if (response.body().getData().isWaitingForActivation()) {
                                    if (response.body().getData().getActivationScreen()) {
                                        view.showMessage(context.getResources().getString(R.string.sent), false);
                                    } else {
                                        // Sign-In immediately, activation page not exists
                                        AnalyticsManager.getInstance().trackSignupSucceeded(context);
                                        AnalyticsManager.getInstance().trackLoginRequested(context, "WITHOUT_ACTIVATION_PAGE");
                                        signIn2(context, emailAddress, password, false, true);
                                    }
                                }
                            } else {
                                // The description is reported but, unlike in signUp2, not shown
                                // through the view.
                                if (response != null && response.body() != null && response.body().getDesc() != null) {
                                    new RequestManager().onErrorCaptured(context, response.body().getError(), response.body().getDesc());
                                }
                            }
                        } else {
                            // Non-2xx answers are reported with their parsed numeric code only.
                            Map<String, String> errorMap = ErrorUtils.getError(context, response);
                            new RequestManager().onErrorCaptured(context, Integer.parseInt(errorMap.get("code")), errorMap.get("desc"));
                        }
                    }

                    @Override
                    public void onFailure(Call<RetrofitBaseResponse<SignUpResponse>> call, Throwable t) {
                        // A network failure only closes the dialog.
                        ProgressDialogManager.getInstance().dismissLoadingDialog();
                    }
                });
    }

    /**
     * Opens PasswordActivity with the extras "isEmailExist" and "emailAddress", without intent
     * flags, so it is pushed on top of the current screen. It is public, so a screen can call it
     * directly without an email check.
     */
    public void openPasswordActivity(Context context, boolean isEmailExist, String emailAddress){
        final Intent intent = new Intent(context, PasswordActivity.class);
        intent.putExtra("isEmailExist", isEmailExist);
        intent.putExtra("emailAddress", emailAddress);
        context.startActivity(intent);
    }

    /**
     * Implemented by the screens that own this flow. It is called from the Retrofit callbacks, so
     * implementations run on the main thread.
     */
    public interface SignUpView{
        /**
         * Receives the server or ErrorUtils description; sign in, sign up and the email check use
         * it.
         */
        void showError(String error);
        /**
         * In this class it is always called with remainIn false.
         */
        void showMessage(String message, boolean remainIn);
    }
}
