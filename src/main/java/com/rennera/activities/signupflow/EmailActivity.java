/*
 * First sign-up step: collects an email address, blocks spaces, checks the text against Android's
 * email pattern and hands a valid address to SignUpFlow.checkEmailExist2, with this activity as
 * its view. The Next button and the keyboard action both go through submitEmail and are tagged TOP
 * and BOTTOM for analytics. Errors from local validation and from SignUpFlow land in the same
 * inline error box, and any edit clears it.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennera.R;
import com.rennera.activities.BaseActivity;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.utils.ProgressDialogManager;
import com.rennera.utils.customviews.CustomProximaRegularTextview;

public class EmailActivity extends BaseActivity implements SignUpFlow.SignUpView {

    private RelativeLayout nextLayout, errorLayout;
    private AppCompatEditText emailInput;
    private CustomProximaRegularTextview errorText;
    private InputFilter spaceFilter;
    private Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);

        bindViews();
        setupListeners();
        setupTypeface();
    }

    private void bindViews() {
        nextLayout = (RelativeLayout) findViewById(R.id.lytNext);
        emailInput = (AppCompatEditText) findViewById(R.id.etEmail);
        errorLayout = (RelativeLayout) findViewById(R.id.lytError);
        errorText = (CustomProximaRegularTextview) findViewById(R.id.txError);
    }

    private void setupListeners() {
        setupSpaceFilter();
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit, including a deletion, re-enables Next and clears the error, so an
                // error stays only until the text changes.
                nextLayout.setAlpha(1F);
                nextLayout.setClickable(true);
                clearEmailError();
            }
        });

        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked(v);
            }
        });

        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so a raw key event counts only when it is an Enter
                // key-down; either action code alone is enough.
                if (actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    AnalyticsManager.getInstance().trackEmailNextTapped(EmailActivity.this, "BOTTOM");
                    submitEmail();
                    return true;
                }
                return false;

            }
        });
    }

    private void onNextClicked(View v) {
        AnalyticsManager.getInstance().trackEmailNextTapped(EmailActivity.this, "TOP");
        submitEmail();
    }

    private void setupSpaceFilter() {
        spaceFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning "" drops the whole inserted chunk if any character in it is a space,
                // so pasting "a b" inserts nothing; null accepts the input unchanged.
                for (int i = start; i < end; i++) {
                    if ((source.charAt(i) + "").equals(" ")) {
                        return "";
                    }
                }

                return null;
            }
        };

        // setFilters replaces any filters already set on the field, including any from the layout.
        emailInput.setFilters(new InputFilter[]{spaceFilter});
    }

    private void setupTypeface() {
        typeface = Typeface.createFromAsset(getAssets(), "fonts/ProximaNova-Regular.ttf");
        emailInput.setTypeface(typeface);
    }

    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input returns false before the pattern runs, and the pattern must match
        // the whole text, not just a part of it.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void showEmailError(String message) {
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(message);
        // The error state tints the field with R.color.colorOfferPurchase; clearEmailError sets
        // the tint back to black.
        ColorStateList csl = ColorStateList.valueOf(getResources().getColor(R.color.colorOfferPurchase));
        ViewCompat.setBackgroundTintList(emailInput, csl);
    }

    private void clearEmailError() {
        errorLayout.setVisibility(View.GONE);
        errorText.setText("");
        ColorStateList csl = ColorStateList.valueOf(getResources().getColor(R.color.colorBlack));
        ViewCompat.setBackgroundTintList(emailInput, csl);
    }

    private void submitEmail() {
        // The address is sent exactly as typed, with no trimming; the filter has already kept
        // spaces out.
        if (emailInput.getText().toString().length() > 0 && isValidEmail(emailInput.getText().toString())) {
            AnalyticsManager.getInstance().trackEmailChecked(EmailActivity.this, "EMAIL", emailInput.getText().toString());
            new SignUpFlow(this).checkEmailExist2(this, emailInput.getText().toString());
        } else {
            showEmailError(getResources().getString(R.string.enter_valid_email));
        }
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it with the same affinity, so back
        // leaves the flow instead of returning to an earlier screen.
        finishAffinity();
    }

    @Override
    public void showError(String errorMessage) {
        // SignUpFlow failures appear inline like local ones, and the shared loading dialog is
        // dismissed.
        showEmailError(errorMessage);
        ProgressDialogManager.getInstance().dismissLoadingDialog();
    }

    @Override
    public void showMessage(String message, boolean isCancelled) {
    }
}
