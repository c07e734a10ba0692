/*
 * Full-screen update screen that the user cannot dismiss: the back press is swallowed, and tapping
 * the update area logs an analytics event and opens the Play Store. The static isShowing flag is
 * true from onCreate until onDestroy, and BaseActivity reads it so it does not launch a second
 * copy.
 */
package com.rennera.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.rennera.R;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.utils.AppUtils;

public class ForceUpdateActivity extends BaseActivity {


    RelativeLayout updateLayout;

    public static boolean isShowing;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);

        isShowing = true;
        bindViews();
        setupClickListener();

        AnalyticsManager.getInstance().trackForceUpdateDialogSeen(this);
    }

    /**
     * The body is empty, so the back button cannot close the screen.
     */
    @Override
    public void onBackPressed() {

    }

    private void setupClickListener() {

        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().trackUpdateAppTapped(ForceUpdateActivity.this);
                AppUtils.getInstance().openPlayStore(ForceUpdateActivity.this);
            }
        });
    }

    private void bindViews() {
        updateLayout = (RelativeLayout) findViewById(R.id.lytUpdate);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }
}
