/*
 * Lists the user's subscriptions from the copy stored in AppPreferences. onCreate picks once
 * between the list and the empty state. The adapter is rebuilt on every onResume, so the list
 * shows what the store holds after another screen, such as the detail screen, has refreshed it.
 * The "start exploring" action closes this screen and sends a "start_exploring_tapped" broadcast
 * for receivers elsewhere.
 */
package com.rennera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennera.R;
import com.rennera.adapters.SubscriptionsAdapter;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.utils.AppPreferences;

public class SubscriptionsActivity extends BaseActivity {
    private ImageView imgBack;
    private RecyclerView lytList;
    private RelativeLayout lytNoSubscriptions;
    private RelativeLayout lytStartExploring;

    private LinearLayoutManager linearLayoutManager;
    private SubscriptionsAdapter subscriptionsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);
        findViews();
        initViews();
    }

    private void findViews() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        lytList = (RecyclerView) findViewById(R.id.lytList);
        lytNoSubscriptions = (RelativeLayout) findViewById(R.id.lytNoSubscriptions);
        lytStartExploring = (RelativeLayout) findViewById(R.id.lytStartExploring);
    }

    private void initViews() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation runs 200 ms after the tap, not at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                }, 200);
            }
        });
        // Checked only in onCreate; the list and empty-state visibility is not rechecked on
        // resume, even though the list data is.
        if (AppPreferences.getInstance().getSubscriptions().getSubscriptions().size() == 0) {
            showNoSubscription();
        } else {
            hideNoSubscription();
        }

        lytStartExploring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsManager.getInstance().trackDiscoverNowTapped(SubscriptionsActivity.this);
                onBackPressed();
                // The broadcast is sent after onBackPressed; any registered receiver for this
                // action gets it.
                Intent intent = new Intent("start_exploring_tapped");
                sendBroadcast(intent);
            }
        });
    }

    private void setListData() {
        // A new adapter is built from the stored subscriptions on each call, so each onResume
        // picks up newer data.
        subscriptionsAdapter = new SubscriptionsAdapter(this, AppPreferences.getInstance().getSubscriptions());
        linearLayoutManager = new LinearLayoutManager(this);
        lytList.setLayoutManager(linearLayoutManager);
        lytList.setAdapter(subscriptionsAdapter);
    }

    private void hideNoSubscription() {
        lytNoSubscriptions.setVisibility(View.GONE);
        lytList.setVisibility(View.VISIBLE);
    }

    private void showNoSubscription() {
        lytNoSubscriptions.setVisibility(View.VISIBLE);
        lytList.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setListData();
    }
}
