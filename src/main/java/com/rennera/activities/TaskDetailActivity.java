/*
 * Shows one task from the stored HQ presets, chosen by the "index" extra. It fills in the task's
 * progress, title and description, and an optional call-to-action button. The button opens the
 * task's Android URL with an ACTION_VIEW intent. loadTask runs at the start of setListeners, so
 * the task JSON and the URL are set before any click handler can fire. The same JSON goes to both
 * the detail-viewed event and the button-tapped event.
 */
package com.rennera.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennera.R;
import com.rennera.adapters.TaskDetailAdapter;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.network.responsemodels.RenneraHqPresetsItem;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.customviews.CustomProximaBlackTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;
import com.rennera.utils.customviews.CustomProximaSemiBoldTextview;

import org.json.JSONException;
import org.json.JSONObject;

import io.sentry.Sentry;

public class TaskDetailActivity extends BaseActivity {
    private Bundle extras;
    private RecyclerView offerList;
    private ImageView backButton;
    private LinearLayoutManager layoutManager;
    private TaskDetailAdapter offerAdapter;
    private NestedScrollView nestedScroll;
    private CustomProximaBlackTextview remainingTimeView;
    private CustomProximaRegularTextview offerTypeView;
    private CustomProximaRegularTextview offerDescriptionView;
    private CustomProximaSemiBoldTextview pricePrefixView;
    private CardView fabCardView;
    private RelativeLayout callToActionHeader;

    private JSONObject taskJson;
    /**
     * Defaults to 0 when there are no extras or no "index" key, so the first preset is shown.
     */
    private int index;
    /**
     * Set by loadTask and read by the call-to-action handler.
     */
    private String androidButtonUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        bindViews();
        setListeners();
    }

    private void bindViews() {
        offerList = (RecyclerView) findViewById(R.id.lytOfferList);
        backButton = (ImageView) findViewById(R.id.imgBack);
        nestedScroll = (NestedScrollView) findViewById(R.id.lytNested);
        remainingTimeView = (CustomProximaBlackTextview) findViewById(R.id.txRemainingTime);
        offerTypeView = (CustomProximaRegularTextview) findViewById(R.id.txOfferType);
        offerDescriptionView = (CustomProximaRegularTextview) findViewById(R.id.txOfferDescription);
        pricePrefixView = (CustomProximaSemiBoldTextview) findViewById(R.id.txPricePrefix);
        fabCardView = (CardView) findViewById(R.id.fabCardview);
        callToActionHeader = (RelativeLayout) findViewById(R.id.lytCallToActionHeader);
    }

    private void setListeners() {
        loadTask();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Empty handler: taps on this card do nothing.
        fabCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        callToActionHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsManager.getInstance().trackTaskButtonTapped(TaskDetailActivity.this, taskJson);
                try {
                    // When no installed app handles the URL, ActivityNotFoundException is caught
                    // and sent to Sentry, and the user stays here.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(androidButtonUrl));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Sentry.capture(e);
                }
            }
        });
    }

    private void loadTask() {
        extras = getIntent().getExtras();
        if (extras != null) {
            index = extras.getInt("index");
        }
        // get(index) throws for an index outside the stored list; the null check below covers only
        // a null element.
        RenneraHqPresetsItem task = AppPreferences.getInstance().getHqPresets().getRenneraHqPresets().get(index);
        if (task != null) {
            // Progress is shown only for locked tasks, as current over total: 3 of 5 shows "3 /
            // 5".
            if (!task.isIsUnlocked()) {
                remainingTimeView.setText(task.getTask().getCurrent() + " / " + task.getTask().getTotal());
            }
            offerTypeView.setText(task.getTask().getTitle());
            offerDescriptionView.setText(task.getTask().getDescription());
            androidButtonUrl = task.getAndroidButtonUrl();
            if (task.isHasButton()) {
                callToActionHeader.setVisibility(View.VISIBLE);
                pricePrefixView.setText(task.getButtonTitle());
            } else {
                callToActionHeader.setVisibility(View.GONE);
            }
            offerAdapter = new TaskDetailAdapter(this, task);
            layoutManager = new LinearLayoutManager(this);
            offerList.setLayoutManager(layoutManager);
            offerList.setAdapter(offerAdapter);
            // Turning off the list's own nested scrolling lets it scroll together with the outer
            // NestedScrollView.
            offerList.setNestedScrollingEnabled(false);
            // Posted so the scroll to the top runs after the list is laid out, and the screen
            // opens at its top.
            nestedScroll.post(new Runnable() {
                @Override
                public void run() {
                    nestedScroll.scrollTo(0, 0);
                }
            });

            taskJson = new JSONObject();
            try {
                taskJson.put("Task", task.getTask());
                taskJson.put("code", task.getCode());
            } catch (JSONException e) {
                // A put failure is only printed; the viewed event is still sent with whatever
                // fields were added.
                e.printStackTrace();
            }
            AnalyticsManager.getInstance().trackTaskDetailViewed(this,taskJson);
        }
    }
}
