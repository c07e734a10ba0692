/*
 * Second step of the email flow: asks for a password, then signs in or continues registration
 * depending on the isEmailExist extra sent with the email address. Login mode offers a
 * forgot-password link and calls SignUpFlow.signIn2. Registration mode shows terms and privacy
 * links and forwards the email and password to PromoCodeActivity. The links open in an embedded
 * WebView over the form, and Close hides that page before it will finish the screen; local and
 * SignUpFlow errors share one inline error box.
 */
package com.rennera.activities.signupflow;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennera.R;
import com.rennera.activities.BaseActivity;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.ProgressDialogManager;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaLightTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;

public class PasswordActivity extends BaseActivity implements SignUpFlow.SignUpView {

    private RelativeLayout privacyPolicyLayout, errorLayout, nextLayout, closeLayout, forgotPasswordLayout;
    private WebView webView;
    private AppCompatEditText passwordInput;
    private CustomProximaBoldTextview topText;
    private CustomProximaRegularTextview errorText, privacyPolicyText;
    private InputFilter spaceFilter;
    private Typeface typeface;

    /**
     * Both are set only from the intent. A missing isEmailExist extra means registration mode, and
     * a missing email stays null and is passed on as is.
     */
    private String emailAddress = null;
    private boolean isEmailExist = false;

    private SpannableString privacyPolicyContent;
    private ClickableSpan termsSpan, privacyPolicySpan;
    private CustomProximaLightTextview headerText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        readIntentExtras();
        bindViews();
        setupListeners();
        setupTypeface();
    }

    private void readIntentExtras() {
        if (getIntent() != null && getIntent().hasExtra("isEmailExist"))
            isEmailExist = getIntent().getBooleanExtra("isEmailExist", false);

        if (getIntent() != null && getIntent().hasExtra("emailAddress") && getIntent().getStringExtra("emailAddress") != null)
            emailAddress = getIntent().getStringExtra("emailAddress");
    }

    private void bindViews() {
        privacyPolicyLayout = (RelativeLayout) findViewById(R.id.lytPrivacyPolicy);
        closeLayout = (RelativeLayout) findViewById(R.id.lytClose);
        webView = (WebView) findViewById(R.id.webView);
        passwordInput = (AppCompatEditText) findViewById(R.id.etPassword);
        nextLayout = (RelativeLayout) findViewById(R.id.lytNext);
        topText = (CustomProximaBoldTextview) findViewById(R.id.txTop);
        errorLayout = (RelativeLayout) findViewById(R.id.lytError);
        errorText = (CustomProximaRegularTextview) findViewById(R.id.txError);
        forgotPasswordLayout = (RelativeLayout) findViewById(R.id.lytForgotPassword);

        // A plain WebViewClient keeps link navigation inside this WebView rather than handing URLs
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        privacyPolicyText = (CustomProximaRegularTextview) findViewById(R.id.txPrivacyPolicy);
        headerText = (CustomProximaLightTextview) findViewById(R.id.txHeader);
    }

    private void setupListeners() {

        // The spans are built in both modes, even though login mode hides the row that shows them.
        setupPrivacyLinks();

        // Login mode shows forgot-password and hides the terms row; registration mode does the
        // reverse.
        if (isEmailExist) {
            topText.setText(getResources().getString(R.string.input_password_login));
            forgotPasswordLayout.setVisibility(View.VISIBLE);
            privacyPolicyLayout.setVisibility(View.GONE);
        } else {
            topText.setText(getResources().getString(R.string.input_password_registration));
            forgotPasswordLayout.setVisibility(View.GONE);
            privacyPolicyLayout.setVisibility(View.VISIBLE);
        }

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked(v);
            }
        });

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Because && binds tighter than ||, a raw key event counts only when it is an
                // Enter key-down.
                if (actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    AnalyticsManager.getInstance().trackPasswordNextTapped(PasswordActivity.this, "BOTTOM");
                    submitPassword();
                    return true;
                }
                return false;
            }
        });
        setupSpaceFilter();
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit re-enables Next and clears a shown error.
                nextLayout.setAlpha(1F);
                nextLayout.setClickable(true);
                clearPasswordError();
            }
        });

        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTopClicked(v);
            }
        });

        forgotPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForgotPasswordClicked(v);
            }
        });

    }

    private void onCloseClicked(View v) {
        // While a terms or privacy page is shown, Close only returns to the form; otherwise it
        // leaves the screen.
        if (webView.getVisibility() == View.VISIBLE) {
            hideWebPage();
        } else {
            AnalyticsManager.getInstance().trackPasswordScreenBackTapped(this, "CLOSE_BUTTON");
            finish();
        }
    }

    private void onTopClicked(View v) {
        AnalyticsManager.getInstance().trackPasswordNextTapped(this, "TOP");
        submitPassword();
    }

    private void onForgotPasswordClicked(View v) {
        AnalyticsManager.getInstance().trackForgotPasswordTapped(this);
        // Sends the reset for the email this screen was opened with, not for anything typed here.
        new SignUpFlow(this).sendForgotPassword(this, emailAddress);
    }

    private void setupPrivacyLinks() {
        privacyPolicyContent = new SpannableString(getString(R.string.privacy_policy_link));
        termsSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showWebPage("terms_and_conditions");
            }
        };

        privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showWebPage("privacy_policy");
            }
        };

        // The offsets are fixed character positions in R.string.privacy_policy_link: 37–57 becomes
        // the terms link and 60–74 the privacy link, each coloured black and underlined. A
        // rewording or translation moves the words away from these ranges, and a string shorter
        // than 74 characters makes setSpan throw IndexOutOfBoundsException.
        privacyPolicyContent.setSpan(termsSpan, 37, 57, 0);
        privacyPolicyContent.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlack)), 37, 57, 0);
        privacyPolicyContent.setSpan(new UnderlineSpan(), 37, 57, 0);

        privacyPolicyContent.setSpan(privacyPolicySpan, 60, 74, 0);
        privacyPolicyContent.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlack)), 60, 74, 0);
        privacyPolicyContent.setSpan(new UnderlineSpan(), 60, 74, 0);

        // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the spans
        // only draw.
        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicyText.setText(privacyPolicyContent, TextView.BufferType.SPANNABLE);
        privacyPolicyText.setSelected(true);
    }

    private void setupSpaceFilter() {
        spaceFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Same rule as the email step: an inserted chunk that contains a space is dropped
                // whole, and null keeps the input.
                for (int i = start; i < end; i++) {
                    if ((source.charAt(i) + "").equals(" ")) {
                        return "";
                    }
                }

                return null;
            }
        };

        passwordInput.setFilters(new InputFilter[]{spaceFilter});
    }

    /**
     * Covers the form with the WebView: Next is hidden, the URL comes from AppPreferences, and the
     * header shows the page title that hideWebPage later compares against. A key other than the
     * two cases still shows the WebView and header but loads nothing new.
     */
    private void showWebPage(String webPage) {
        nextLayout.setVisibility(View.GONE);

        switch (webPage) {
            case "terms_and_conditions":
                AnalyticsManager.getInstance().trackTermsTapped(this);
                webView.loadUrl(AppPreferences.getInstance().termsUrl);
                headerText.setText(getResources().getString(R.string.terms_of_use));
                break;
            case "privacy_policy":
                AnalyticsManager.getInstance().trackPrivacyPolicyTapped(this);
                webView.loadUrl(AppPreferences.getInstance().privacyPolicyUrl);
                headerText.setText(getResources().getString(R.string.privacy_policy));
                break;
        }

        webView.setVisibility(View.VISIBLE);
        headerText.setVisibility(View.VISIBLE);
    }


    private void hideWebPage() {

        // The open page is known only by comparing the header text with the two title strings, so
        // the analytics event depends on showWebPage having set that text.
        if (headerText.getText().toString().equals(getResources().getString(R.string.privacy_policy))) {
            AnalyticsManager.getInstance().trackPrivacyPolicyClosed(this);
        } else if (headerText.getText().toString().equals(getResources().getString(R.string.terms_of_use))) {
            AnalyticsManager.getInstance().trackTermsClosed(this);
        }
        webView.setVisibility(View.GONE);
        nextLayout.setVisibility(View.VISIBLE);
        headerText.setVisibility(View.GONE);
    }

    private void setupTypeface() {
        // createFromAsset throws if the font asset is missing, which would stop onCreate.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/ProximaNova-Regular.ttf");
        passwordInput.setTypeface(typeface);
    }

    private void showPasswordError(String message) {
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(message);
        ColorStateList csl = ColorStateList.valueOf(getResources().getColor(R.color.colorOfferPurchase));
        ViewCompat.setBackgroundTintList(passwordInput, csl);
    }

    private void clearPasswordError() {
        errorLayout.setVisibility(View.GONE);
        errorText.setText("");
        ColorStateList csl = ColorStateList.valueOf(getResources().getColor(R.color.colorBlack));
        ViewCompat.setBackgroundTintList(passwordInput, csl);
    }

    private void submitPassword() {
        // Six characters is the minimum in both modes; for example, a five-character entry shows
        // the short-password error and sends nothing.
        if (passwordInput.getText().toString().length() >= 6) {
            // Login mode signs in directly; registration mode passes the email and the typed
            // password to PromoCodeActivity as intent extras.
            if (isEmailExist) {
                AnalyticsManager.getInstance().trackLoginRequested(this, "PASSWORD");
                new SignUpFlow(this).signIn2(this, emailAddress, passwordInput.getText().toString(), false, false);
            } else {
                Intent intent = new Intent(PasswordActivity.this, PromoCodeActivity.class);
                intent.putExtra("emailAddress", emailAddress);
                intent.putExtra("password", passwordInput.getText().toString());
                startActivity(intent);
            }
        } else {
            showPasswordError(getResources().getString(R.string.short_password));
        }
    }

    @Override
    public void onBackPressed() {
        // Runs the inherited back handling without checking for an open WebView page, unlike the
        // close button.
        super.onBackPressed();
        AnalyticsManager.getInstance().trackPasswordScreenBackTapped(this, "BACK_BUTTON");
    }

    @Override
    public void showError(String errorMessage) {
        // The loading dialog is dismissed before the message is shown under the password field.
        ProgressDialogManager.getInstance().dismissLoadingDialog();
        showPasswordError(errorMessage);
    }

    @Override
    public void showMessage(String message, boolean isCancelled) {
    }
}
