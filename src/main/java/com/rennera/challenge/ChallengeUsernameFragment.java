/*
 * Collects a username and then runs a chain of requests, each started from the success callback of
 * the one before it: check that the name is available, create the profile, upload the cached image
 * for the chosen challenge, and create the entry with its caption, challenge slug, picture path
 * and preset code. When the entry returns a short id, the host's share dialog is shown. The steps
 * share data through the fields of the host activity, so the export and the challenge choice must
 * already be complete. A joining dialog stays up across the whole chain. Failures dismiss it and
 * show either an inline error under the field or a toast.
 */
package com.rennera.challenge;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.google.gson.Gson;
import com.rennera.R;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.network.RequestManager;
import com.rennera.network.requestmodels.CheckUsernameAvailableRequest;
import com.rennera.network.requestmodels.CreateEntryRequest;
import com.rennera.network.requestmodels.CreateProfileRequest;
import com.rennera.network.responsemodels.CheckUsernameAvailableResponse;
import com.rennera.network.responsemodels.CreateEntryResponse;
import com.rennera.network.responsemodels.CreateProfileResponse;
import com.rennera.network.responsemodels.ExceptionResponse;
import com.rennera.network.responsemodels.UploadPicForEntryResponse;
import com.rennera.network.responsemodels.ValidationErrorResponse;
import com.rennera.refactor.EditSession;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.ProgressDialogManager;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChallengeUsernameFragment extends BaseChallengeFragment {

    @BindView(R.id.etUsername)
    AppCompatEditText etUsername;

    @BindView(R.id.lytMain)
    View lytMain;

    @BindView(R.id.lytNext)
    RelativeLayout lytNext;

    @BindView(R.id.txNext)
    CustomProximaBoldTextview txNext;

    @BindView(R.id.lytBack)
    RelativeLayout lytBack;

    @BindView(R.id.lytError)
    RelativeLayout lytError;

    @BindView(R.id.txError)
    CustomProximaRegularTextview txError;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * The host cast to ChallengeActivity in initViews. All request callbacks read and write their
     * shared state through it.
     */
    private ChallengeActivity activity2;
    private Typeface typeface;

    public static ChallengeUsernameFragment newInstance() {
        return new ChallengeUsernameFragment();
    }

    public ChallengeUsernameFragment() {
        super(R.layout.challenge_username_fragment);
    }

    @Override
    protected void initViews() {
        // The cast assumes the fragment is hosted by ChallengeActivity. Next is disabled after the
        // listeners are bound, because setting a click listener makes a view clickable again.
        activity2 = (ChallengeActivity) activity;
        setupTypeface();
        bindListeners();
        disableNextButton();
    }

    private void bindListeners() {
        etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                clearError();
                enableNextButton();
            }
        });
        etUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });
        lytMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the main layout dismisses the keyboard.
                hideKeyboard(etUsername);
            }
        });

        lytBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        lytNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading state is set before validation. For an empty name, showError calls
                // hideLoading, which brings the Next button back.
                showLoading();
                if (etUsername.getText().toString() == null || etUsername.getText().toString().length() <= 0) {
                    showError(activity.getResources().getString(R.string.please_create_username));
                } else {
                    // The joining dialog is dismissed on every failure path below, and on success
                    // only when the entry is created.
                    ProgressDialogManager.getInstance().showJoiningDialog(activity);
                    checkUsernameAvailable2();
                }
            }
        });
    }

    private void checkUsernameAvailable2() {
        CheckUsernameAvailableRequest request = new CheckUsernameAvailableRequest();
        // The username is set only when the field and its text exist, so the request is otherwise
        // sent without one.
        if (etUsername != null && etUsername.getText() != null) {
            request.setUsername(etUsername.getText().toString());
        }

        RequestManager requestManager = new RequestManager();
        requestManager.checkUsernameAvailable(activity, request).enqueue(new Callback<CheckUsernameAvailableResponse>() {
            @Override
            public void onResponse(Call<CheckUsernameAvailableResponse> call, Response<CheckUsernameAvailableResponse> response) {
                // An available name moves on to creating the profile, and a taken name gives an
                // inline error. A non-success status is parsed by handleError and shown inline.
                if (response.isSuccessful()) {
                    hideLoading();
                    if (response != null && response.body() != null) {
                        if (response.body().isAvailable()) {
                            createProfile2();
                        } else {
                            ProgressDialogManager.getInstance().dismissJoiningDialog();
                            showError(activity.getResources().getString(R.string.username_not_available));
                        }
                    }
                } else {
                    ProgressDialogManager.getInstance().dismissJoiningDialog();
                    handleError(response.errorBody(), true);
                }
            }

            @Override
            public void onFailure(Call<CheckUsernameAvailableResponse> call, Throwable t) {
                hideLoading();
                ProgressDialogManager.getInstance().dismissJoiningDialog();
                ProgressDialogManager.getInstance().showToast(activity, activity.getResources().getString(R.string.something_went_wrong));
            }
        });

    }

    /**
     * On success, the username is stored on the host and in AppPreferences, a
     * "challenge_profile_received" broadcast is sent, and the upload starts. Errors are shown
     * inline.
     */
    private void createProfile2() {
        CreateProfileRequest request = new CreateProfileRequest();
        if (etUsername != null && etUsername.getText() != null) {
            request.setUsername(etUsername.getText().toString());
        }
        showLoading();
        RequestManager requestManager = new RequestManager();
        requestManager.createProfile(activity, request).enqueue(new Callback<CreateProfileResponse>() {
            @Override
            public void onResponse(Call<CreateProfileResponse> call, Response<CreateProfileResponse> response) {
                if (response.isSuccessful()) {
                    hideLoading();
                    if (response != null && response.body() != null && response.body().getProfile() != null) {
                        if (response.body().getProfile().getUsername() != null) {
                            activity2.username = response.body().getProfile().getUsername();
                            AppPreferences.getInstance().setProfile(response.body().getProfile());

                            Intent profileReady = new Intent("challenge_profile_received");
                            activity2.sendBroadcast(profileReady);

                            AnalyticsManager.getInstance().trackChallengeProfileCreated(activity, EditSession.getInstance().getDocument().getSelectedPreset(), activity2.selectedChallenge.getTitle(), "MOBILE", response.body().getProfile().getUsername());
                            uploadPicture();
                        }
                    }

                } else {
                    ProgressDialogManager.getInstance().dismissJoiningDialog();
                    handleError(response.errorBody(), true);
                }
            }

            @Override
            public void onFailure(Call<CreateProfileResponse> call, Throwable t) {
                hideLoading();
                ProgressDialogManager.getInstance().dismissJoiningDialog();
                ProgressDialogManager.getInstance().showToast(activity, activity.getResources().getString(R.string.something_went_wrong));
            }
        });

    }

    private void uploadPicture() {
        hideLoading();
        // The upload needs the finished export and a chosen challenge. If either is missing,
        // nothing is sent, the joining dialog is dismissed and an error toast is shown.
        if (activity2.cachedImageFile != null && activity2.selectedChallenge != null) {
            RequestManager requestManager = new RequestManager();
            // Sends the cached JPEG together with the challenge slug. The returned picture path is
            // stored on the host before the entry is created, because createEntry2 reads it from
            // there. Errors from this point on are shown as toasts rather than inline.
            requestManager.uploadPicForEntry(activity, activity2.cachedImageFile, activity2.selectedChallenge.getSlug()).enqueue(new Callback<UploadPicForEntryResponse>() {
                @Override
                public void onResponse(Call<UploadPicForEntryResponse> call, Response<UploadPicForEntryResponse> response) {
                    if (response.isSuccessful()) {
                        if (response != null && response.body().getPicturePath() != null) {
                            activity2.pictureUrl = response.body().getPicturePath();
                            createEntry2();
                        }
                    } else {
                        ProgressDialogManager.getInstance().dismissJoiningDialog();
                        handleError(response.errorBody(), false);
                    }
                }

                @Override
                public void onFailure(Call<UploadPicForEntryResponse> call, Throwable t) {
                    hideLoading();
                    ProgressDialogManager.getInstance().dismissJoiningDialog();
                    ProgressDialogManager.getInstance().showToast(activity, activity.getResources().getString(R.string.something_went_wrong));
                }
            });
        } else {
            ProgressDialogManager.getInstance().dismissJoiningDialog();
            ProgressDialogManager.getInstance().showToast(activity, activity.getResources().getString(R.string.something_went_wrong));
        }
    }

    private void createEntry2() {
        CreateEntryRequest request = new CreateEntryRequest();
        // The caption comes from the caption screen's field when that field exists. Otherwise the
        // caption is left unset.
        if (activity2.imageCaptionFragment != null && activity2.imageCaptionFragment.etCaption != null && activity2.imageCaptionFragment.etCaption.getText() != null) {
            request.setCaption(activity2.imageCaptionFragment.etCaption.getText().toString());
        }
        request.setChallengeSlug(activity2.selectedChallenge.getSlug());
        request.setPicturePath(activity2.pictureUrl);
        // When no preset is selected, the preset code sent is "-".
        if (EditSession.getInstance() != null && EditSession.getInstance().getDocument() != null && EditSession.getInstance().getDocument().getSelectedPreset() != null) {
            request.setPresetCode(EditSession.getInstance().getDocument().getSelectedPreset().getPresetCode());
        } else {
            request.setPresetCode("-");
        }
        showLoading();
        RequestManager requestManager = new RequestManager();
        requestManager.createEntry(activity, request).enqueue(new Callback<CreateEntryResponse>() {
            @Override
            public void onResponse(Call<CreateEntryResponse> call, Response<CreateEntryResponse> response) {
                if (response.isSuccessful()) {
                    hideLoading();
                    if (response != null && response.body() != null && response.body().getEntry() != null) {
                        if (response.body().getEntry().getShortId() != null) {
                            ProgressDialogManager.getInstance().dismissJoiningDialog();
                            // shortId is stored before the share dialog is shown, and the joining
                            // dialog is dismissed only here on the success path.
                            activity2.shortId = response.body().getEntry().getShortId();
                            activity2.showShareDialog();
                            AnalyticsManager.getInstance().trackChallengeEntryPosted(activity2, EditSession.getInstance().getDocument().getSelectedPreset(), activity2.selectedChallenge.getTitle(), "EXPORT");
                        }
                    }
                } else {
                    ProgressDialogManager.getInstance().dismissJoiningDialog();
                    handleError(response.errorBody(), false);
                }
            }

            @Override
            public void onFailure(Call<CreateEntryResponse> call, Throwable t) {
                hideLoading();
                ProgressDialogManager.getInstance().dismissJoiningDialog();
                ProgressDialogManager.getInstance().showToast(activity, activity.getResources().getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * isInlineError chooses where messages appear: true puts them under the username field, false
     * shows them as a toast. An empty error body shows nothing at all.
     */
    private void handleError(ResponseBody errorBody, boolean isInlineError) {
        hideLoading();
        if (errorBody != null) {
            // The body can be read only once, so it is read here and both parsers get the text.
            String errorJson = null;
            try {
                // If reading fails, errorJson stays null. Gson then returns null for both parsers,
                // so the validation parser throws and only logs, and the generic parser shows
                // nothing.
                errorJson = errorBody.string();
            } catch (IOException e) {
                e.printStackTrace();
                ProgressDialogManager.getInstance().showToast(activity, activity.getResources().getString(R.string.something_went_wrong));
            }
            // Both parsers run on the same text. When both find a message, the second one replaces
            // the inline text, or shows a second toast.
            showValidationError(errorJson, isInlineError);
            showGenericError(errorJson, isInlineError);
        }
    }

    /**
     * Uses the first entry in the messages list. A null response, a list that is missing or empty,
     * or a parse error is caught and only logged.
     */
    private void showValidationError(String errorJson, boolean isInlineError) {
        try {
            Gson gson = new Gson();
            ValidationErrorResponse errorResponse = gson.fromJson(errorJson, ValidationErrorResponse.class);
            if (errorResponse.getError() != null) {
                if (isInlineError) {
                    showError(errorResponse.getError().getMessages().get(0).getMessage());
                } else {
                    ProgressDialogManager.getInstance().showToast(activity, errorResponse.getError().getMessages().get(0).getMessage());
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Unlike the validation parser, a parse failure here also shows the generic error toast.
     */
    private void showGenericError(String errorJson, boolean isInlineError) {
        try {
            Gson gson = new Gson();
            ExceptionResponse errorResponse = gson.fromJson(errorJson, ExceptionResponse.class);
            if (errorResponse != null && errorResponse.getMessage() != null) {
                if (isInlineError) {
                    showError(errorResponse.getMessage());
                } else {
                    ProgressDialogManager.getInstance().showToast(activity, errorResponse.getMessage());
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            ProgressDialogManager.getInstance().showToast(activity, activity.getResources().getString(R.string.something_went_wrong));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns Next back on when the fragment returns with a name already typed, which undoes the
        // disabled state set in initViews.
        if (etUsername.getText() != null && etUsername.getText().toString().length() > 0) {
            enableNextButton();
        }
    }

    private void setupTypeface() {
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/ProximaNova-Regular.ttf");
        etUsername.setTypeface(typeface);
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Uses the given view's window token, with no extra flags.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0
            );
        }
    }

    public void disableNextButton() {
        // The button stays visible but is dimmed to 30% opacity and ignores clicks.
        lytNext.setVisibility(View.VISIBLE);
        lytNext.setAlpha(0.3f);
        lytNext.setClickable(false);
    }

    public void enableNextButton() {
        lytNext.setAlpha(1f);
        lytNext.setClickable(true);
    }

    /**
     * Also ends the loading state, then shows the message row and tints the field's underline with
     * colorOfferPurchase. clearError reverses this with colorWhiteOpaque.
     */
    private void showError(String message) {
        hideLoading();
        lytError.setVisibility(View.VISIBLE);
        txError.setText(message);
        ColorStateList csl = ColorStateList.valueOf(getResources().getColor(R.color.colorOfferPurchase));
        ViewCompat.setBackgroundTintList(etUsername, csl);
    }

    private void showLoading() {
        // The Next button and the progress bar swap places. hideLoading swaps them back.
        lytNext.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        lytNext.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void clearError() {
        lytError.setVisibility(View.GONE);
        txError.setText("");
        ColorStateList csl = ColorStateList.valueOf(getResources().getColor(R.color.colorWhiteOpaque));
        ViewCompat.setBackgroundTintList(etUsername, csl);
    }
}
