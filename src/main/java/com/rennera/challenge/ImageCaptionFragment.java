/*
 * Collects a caption for the exported image and turns it into a challenge entry. Next needs a
 * non-empty caption. It then sends the user to the username screen when ChallengeActivity's
 * profileReady is false; otherwise uploadPicAndSubmit uploads cachedImageFile, stores the returned
 * path in pictureUrl and calls createEntry, which posts the caption, slug, path and preset and, on
 * success, stores shortId and opens the share dialog. All of this state passes through
 * ChallengeActivity's fields. Server errors are read by showErrorResponse and shown as toasts,
 * while local caption errors appear below the field.
 */
package com.rennera.challenge;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.google.gson.Gson;
import com.rennera.R;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.network.RequestManager;
import com.rennera.network.requestmodels.CreateEntryRequest;
import com.rennera.network.responsemodels.CreateEntryResponse;
import com.rennera.network.responsemodels.ExceptionResponse;
import com.rennera.network.responsemodels.UploadPicForEntryResponse;
import com.rennera.network.responsemodels.ValidationErrorResponse;
import com.rennera.refactor.EditSession;
import com.rennera.utils.ProgressDialogManager;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageCaptionFragment extends BaseChallengeFragment {

    @BindView(R.id.etCaption)
    AppCompatEditText etCaption;
    @BindView(R.id.lytMain)
    View lytMain;
    @BindView(R.id.imgCaption)
    ImageView imgCaption;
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

    private Typeface typeface;
    private ChallengeActivity challengeActivity;

    public static ImageCaptionFragment newInstance() {
        return new ImageCaptionFragment();
    }

    public ImageCaptionFragment() {
        super(R.layout.image_caption_fragment);
    }

    @Override
    protected void initViews() {
        // Typed reference to the host, kept for later use; the host must be ChallengeActivity or
        // this cast throws.
        challengeActivity = (ChallengeActivity) activity;
        // Next starts dimmed, and the first edit to the caption restores it.
        disableNext();
        loadFont();
        setupListeners();
    }

    private void setupListeners() {
        etCaption.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Any edit, even one that empties the field, clears the error and undims Next;
            // emptiness is checked again on click.
            @Override
            public void afterTextChanged(Editable editable) {
                clearCaptionError();
                enableNext();
            }
        });
        etCaption.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Hides the keyboard when the caption loses focus; taps on the main layout do the
                // same.
                if (!b) {
                    hideKeyboard(view);
                }
            }
        });
        lytMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(etCaption);
            }
        });
        // NO_CACHE makes Picasso skip its memory cache for this image, so a file re-exported at
        // the same location is read again instead of showing the old bitmap.
        Picasso.with(activity).load(((ChallengeActivity) activity).exportedFile).memoryPolicy(MemoryPolicy.NO_CACHE).fit().centerCrop().into(imgCaption);
        lytBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        lytNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty caption shows the enter_caption error under the field instead of
                // submitting.
                if (etCaption.getText().toString() != null && etCaption.getText().toString().length() > 0) {
                    AnalyticsManager.getInstance().trackCaptionEntered(activity,
                            EditSession.getInstance().getDocument().getSelectedPreset(), challengeActivity.selectedChallenge.getTitle());
                    // Without a ready profile, the user is sent to the username screen first and
                    // nothing is uploaded yet.
                    if (!challengeActivity.profileReady) {
                        challengeActivity.showFragment(challengeActivity.usernameFragment);
                    } else {
                        uploadPicAndSubmit();
                    }
                } else
                    showCaptionError(activity.getResources().getString(R.string.enter_caption));
            }
        });
    }

    private void uploadPicAndSubmit() {
        // Restores Next and hides the bar before the joining dialog takes over as the progress
        // indicator.
        hideProgress();
        ProgressDialogManager.getInstance().showJoiningDialog(activity);
        // Both the cached image and a selected challenge are required; if either is null, the
        // dialog closes and a generic error toast shows.
        if (challengeActivity.cachedImageFile != null && challengeActivity.selectedChallenge != null) {
            RequestManager requestManager = new RequestManager();
            requestManager.uploadPicForEntry(activity, challengeActivity.cachedImageFile, challengeActivity.selectedChallenge.getSlug()).enqueue(new Callback<UploadPicForEntryResponse>() {
                @Override
                public void onResponse(Call<UploadPicForEntryResponse> call, Response<UploadPicForEntryResponse> response) {
                    if (response.isSuccessful()) {
                        if (response != null && response.body().getPicturePath() != null) {
                            // The uploaded path is kept on the activity so that createEntry can
                            // send it.
                            challengeActivity.pictureUrl = response.body().getPicturePath();
                            if (!challengeActivity.profileReady) {
                                challengeActivity.showFragment(challengeActivity.usernameFragment);
                            } else {
                                createEntry();
                            }
                        }
                    } else {
                        showErrorResponse(response.errorBody());
                    }
                    // Closes the dialog after a success and after a server error alike.
                    ProgressDialogManager.getInstance().dismissJoiningDialog();
                }

                @Override
                public void onFailure(Call<UploadPicForEntryResponse> call, Throwable t) {
                    hideProgress();
                    ProgressDialogManager.getInstance().dismissJoiningDialog();
                    ProgressDialogManager.getInstance().showToast(activity, activity.getResources().getString(R.string.something_went_wrong));
                }
            });
        } else {
            ProgressDialogManager.getInstance().dismissJoiningDialog();
            ProgressDialogManager.getInstance().showToast(activity, activity.getResources().getString(R.string.something_went_wrong));
        }
    }

    /**
     * Parses the error body in both error shapes: showExceptionError reads a single top-level
     * message and showValidationError the first of a list of messages, so one body can produce up
     * to two toasts. If reading fails, a generic toast shows and errorJson stays null.
     */
    private void showErrorResponse(ResponseBody responseBody) {
        hideProgress();
        if (responseBody != null) {
            // The body can be read only once, so it is read here and both parsers get the text.
            String errorJson = null;
            try {
                errorJson = responseBody.string();
            } catch (IOException e) {
                e.printStackTrace();
                ProgressDialogManager.getInstance().showToast(activity, activity.getResources().getString(R.string.something_went_wrong));
            }
            showExceptionError(errorJson);
            showValidationError(errorJson);
        }
    }

    private void showValidationError(String errorJson) {
        try {
            // A null body, a body of another shape or an empty messages list throws inside the try
            // and is only logged, and only the first message is ever shown.
            ValidationErrorResponse errorResponse = new Gson().fromJson(errorJson, ValidationErrorResponse.class);
            if (errorResponse.getError() != null)
                ProgressDialogManager.getInstance().showToast(activity, errorResponse.getError().getMessages().get(0).getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showExceptionError(String errorJson) {
        try {
            ExceptionResponse errorResponse = new Gson().fromJson(errorJson, ExceptionResponse.class);
            // Gson returns null for a null string, which this check skips; malformed JSON throws
            // and shows the generic toast.
            if (errorResponse != null && errorResponse.getMessage() != null)
                ProgressDialogManager.getInstance().showToast(activity, errorResponse.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            ProgressDialogManager.getInstance().showToast(activity, activity.getResources().getString(R.string.something_went_wrong));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables Next when the user returns to the screen with a caption already typed,
        // because initViews dims it on every view creation.
        if (etCaption.getText() != null && etCaption.getText().toString().length() > 0)
            enableNext();
    }

    private void loadFont() {
        // The font is loaded from the fonts folder of the app's assets; a missing file makes
        // createFromAsset throw.
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/" + "ProximaNova-Regular.ttf");
        etCaption.setTypeface(typeface);
    }

    public void hideKeyboard(View view) {
        // The given view's window token selects the window whose keyboard is hidden; flag 0 adds
        // no extra conditions.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Dims Next to 30% opacity and marks it not clickable; visibility is forced on in case the
     * progress bar had hidden it.
     */
    public void disableNext() {
        lytNext.setVisibility(View.VISIBLE);
        lytNext.setAlpha(0.3f);
        lytNext.setClickable(false);
    }

    public void enableNext() {
        lytNext.setAlpha(1f);
        lytNext.setClickable(true);
    }

    private void createEntry() {
        CreateEntryRequest createEntryRequest = new CreateEntryRequest();
        // etCaption and its text are checked, so a missing field leaves the caption unset instead
        // of throwing.
        if (etCaption != null && etCaption.getText() != null)
            createEntryRequest.setCaption(etCaption.getText().toString());
        createEntryRequest.setChallengeSlug(challengeActivity.selectedChallenge.getSlug());
        createEntryRequest.setPicturePath(challengeActivity.pictureUrl);

        // The preset code comes from the edit session's selected preset; with no session, document
        // or preset, the code "-" is sent.
        if (EditSession.getInstance() != null && EditSession.getInstance().getDocument() != null && EditSession.getInstance().getDocument().getSelectedPreset() != null)
            createEntryRequest.setPresetCode(EditSession.getInstance().getDocument().getSelectedPreset().getPresetCode());
        else
            createEntryRequest.setPresetCode("-");

        // Replaces Next with the progress bar until the response arrives.
        showProgress();
        RequestManager requestManager = new RequestManager();
        requestManager.createEntry(activity, createEntryRequest).enqueue(new Callback<CreateEntryResponse>() {
            @Override
            public void onResponse(Call<CreateEntryResponse> call, Response<CreateEntryResponse> response) {
                if (response.isSuccessful()) {
                    hideProgress();
                    // A success without an entry short id leaves the progress hidden and shows
                    // nothing further.
                    if (response != null && response.body() != null && response.body().getEntry() != null && response.body().getEntry().getShortId() != null) {
                        challengeActivity.shortId = response.body().getEntry().getShortId();
                        challengeActivity.showShareDialog();
                        // Tracks the posted entry with the preset, the challenge title and the
                        // label EXPORT.
                        AnalyticsManager.getInstance().trackChallengeEntryPosted(challengeActivity, EditSession.getInstance().getDocument().getSelectedPreset(),
                                challengeActivity.selectedChallenge.getTitle(), "EXPORT");
                    }
                } else {
                    showErrorResponse(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<CreateEntryResponse> call, Throwable t) {
                hideProgress();
                ProgressDialogManager.getInstance().showToast(activity, activity.getResources().getString(R.string.something_went_wrong));
            }
        });
    }

    private void showCaptionError(String error) {
        hideProgress();
        lytError.setVisibility(View.VISIBLE);
        txError.setText(error);
        // Tints the caption field's background with colorOfferPurchase while the error shows;
        // clearCaptionError restores colorWhiteOpaque.
        ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.colorOfferPurchase));
        ViewCompat.setBackgroundTintList(etCaption, colorStateList);
    }

    private void clearCaptionError() {
        lytError.setVisibility(View.GONE);
        txError.setText("");
        ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.colorWhiteOpaque));
        ViewCompat.setBackgroundTintList(etCaption, colorStateList);
    }

    /**
     * Progress and Next share one slot: showProgress shows only the bar, and hideProgress shows
     * only Next.
     */
    private void showProgress() {
        lytNext.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        lytNext.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
}
