/*
 * Final step of sign-up, where the user may enter an optional promo code before the account is
 * created. onCreate reads the email and password from the intent, binds the views, attaches
 * listeners and sets the input font, in that order because the later steps need the bound views.
 * The keyboard action or a tap on the next layout logs analytics and starts a SignUpFlow sign-up
 * with the stored credentials and the typed code, which may be empty. A failure comes back through
 * showError, which shows the message and tints the input, and any later edit clears it.
 */
package com.rennera.activities.signupflow;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennera.R;
import com.rennera.activities.BaseActivity;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.utils.ProgressDialogManager;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;

/**
 * Implementing SignUpView lets the SignUpFlow created on submit report failures back to this
 * screen.
 */
public class PromoCodeActivity extends BaseActivity implements SignUpFlow.SignUpView {

    private CustomProximaBoldTextview skipButton;
    private AppCompatEditText promoCodeInput;
    private RelativeLayout errorLayout;
    private CustomProximaRegularTextview errorText;
    private InputFilter noSpaceFilter;
    private Typeface typeface;
    /**
     * Email and password stay null when the matching extras are missing, and they are passed to
     * signUp2 unchanged.
     */
    private String email = null;
    private String password = null;
    private RelativeLayout nextLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_code);
        initIntents();
        initControls();
        initListeners();
        setTypeQueue();
    }

    private void initIntents() {
        // An extra is used only when the intent exists and the extra is both present and non-null;
        // otherwise the field keeps its null default.
        if (getIntent() != null && getIntent().hasExtra("emailAddress") && getIntent().getStringExtra("emailAddress") != null) {
            email = getIntent().getStringExtra("emailAddress");
        }
        if (getIntent() != null && getIntent().hasExtra("password") && getIntent().getStringExtra("password") != null) {
            password = getIntent().getStringExtra("password");
        }
    }

    private void initControls() {
        skipButton = (CustomProximaBoldTextview) findViewById(R.id.txSkip);
        promoCodeInput = (AppCompatEditText) findViewById(R.id.etPromoCode);
        errorLayout = (RelativeLayout) findViewById(R.id.lytError);
        nextLayout = (RelativeLayout) findViewById(R.id.lytNext);
        errorText = (CustomProximaRegularTextview) findViewById(R.id.txError);
    }

    private void initListeners() {
       setInputFilter();
        promoCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The label text doubles as the value sent to analytics on submit, so it records
                // whether a code was entered. A non-empty field reads "next" and an empty one
                // reads "skip".
                if (promoCodeInput.getText().toString().length() > 0) {
                    skipButton.setText(getString(R.string.next));
                } else {
                    skipButton.setText(getString(R.string.skip));
                }
                // Clearing the error on every edit removes a rejected-code message as soon as the
                // user starts correcting it.
                hideError();

            }
        });

        promoCodeInput.setOnEditorActionListener(new AppCompatEditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, Next and a hardware Enter key-down all submit. The event is null for plain
                // IME actions, hence the null check before reading it. Returning true consumes the
                // action so the keyboard does not also run its default behaviour.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT ||
                        ((event != null) && ((event.getAction() == KeyEvent.ACTION_DOWN)) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))){
                    AnalyticsManager.getInstance().trackPromoCodeNextTapped(PromoCodeActivity.this,"BOTTOM",skipButton.getText().toString());
                    AnalyticsManager.getInstance().trackSignupRequested(PromoCodeActivity.this);
                    new SignUpFlow(PromoCodeActivity.this).signUp2(PromoCodeActivity.this, email, password, promoCodeInput.getText().toString());
                    return true;
                }
                return false;
            }
        });
        // Runs the same sign-up as the keyboard path, but analytics tags it "TOP" instead of
        // "BOTTOM".
        nextLayout.setOnClickListener(view -> onNextClicked(view));

    }

   private void onNextClicked(View view){

       AnalyticsManager.getInstance().trackPromoCodeNextTapped(PromoCodeActivity.this,"TOP",skipButton.getText().toString());
       AnalyticsManager.getInstance().trackSignupRequested(PromoCodeActivity.this);
       new SignUpFlow(PromoCodeActivity.this).signUp2(PromoCodeActivity.this, email, password, promoCodeInput.getText().toString());
    }

    private void setInputFilter() {
        noSpaceFilter = new InputFilter() {
            public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    // One space anywhere in the inserted range rejects the whole insertion,
                    // because returning "" drops it. Pasting "AB C" therefore inserts nothing,
                    // while returning null keeps the input as typed.
                    if ((src.charAt(i) + "").equals(" ")) {
                        return "";
                    }
                }
                return null;
            }
        };
        // setFilters replaces any filters already on the field, so this space filter is the only
        // one active.
        promoCodeInput.setFilters(new InputFilter[]{noSpaceFilter});
    }


    @Override
    public void onBackPressed() {
        // Do not allow back press
    }

    @Override
    public void showError(String errorMessage) {
        // The loading dialog is closed before the error appears so the message is not hidden
        // behind it.
        ProgressDialogManager.getInstance().dismissLoadingDialog();
        /**Log Analytics*/
        AnalyticsManager.getInstance().trackOnboardingError(PromoCodeActivity.this,errorMessage,"PROMO_CODE");
        showError2(errorMessage);
    }

    @Override
    public void showMessage(String messageTitle, boolean dismiss) {
    }


    private void showError2(String errorMessage) {
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(errorMessage);
        // The input is tinted with the error colour here, and hideError resets it to black.
        ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.colorOfferPurchase));
        ViewCompat.setBackgroundTintList(promoCodeInput, colorStateList);
    }

    private void hideError() {
        errorLayout.setVisibility(View.GONE);
        errorText.setText("");
        ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.colorBlack));
        ViewCompat.setBackgroundTintList(promoCodeInput, colorStateList);
    }

    private void setTypeQueue() {
        // The font is loaded from assets on each create and applied only to the promo code input.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/ProximaNova-Regular.ttf");
        promoCodeInput.setTypeface(typeface);
    }
}
