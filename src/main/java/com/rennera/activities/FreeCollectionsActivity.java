/*
 * Lists the free presets stored in AppPreferences in a RecyclerView inside a NestedScrollView,
 * with a back button. It logs a collection-detail view using the label shown in txOfferType, with
 * newlines removed, and the screenName extra.
 */
package com.rennera.activities;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.rennera.R;
import com.rennera.adapters.FreeCollectionsAdapter;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.network.responsemodels.GetFreePresetsResponse;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.customviews.CustomProximaRegularTextview;

public class FreeCollectionsActivity extends BaseActivity {

    private LinearLayoutManager layoutManager;

    private Bundle extras;
    private CustomProximaRegularTextview offerTypeText;

    private RecyclerView offerList;
    private NestedScrollView nestedScroll;
    private FreeCollectionsAdapter adapter;
    private ImageView backImage;
    private String screenName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_collections);
        bindViews();
        setupBackButton();
        extras = getIntent().getExtras();
        // Extras are optional here; without them screenName stays null and is logged as null.
        if (extras != null) {
            screenName = extras.getString("screenName");
        }

        // The logged name is read from the label text in the layout, and newlines are stripped so
        // a two-line label is logged as one string.
        AnalyticsManager.getInstance().trackCollectionDetailViewed(this, offerTypeText.getText().toString().replace("\n", ""), screenName);
    }

    private void bindViews() {
        offerList = (RecyclerView) findViewById(R.id.lytOfferList);
        nestedScroll = (NestedScrollView) findViewById(R.id.lytNested);
        offerTypeText = (CustomProximaRegularTextview) findViewById(R.id.txOfferType);

        backImage = (ImageView) findViewById(R.id.imgBack);
    }


    private void setupBackButton() {
        // The list is also built here, so this call depends on bindViews having run first.
        setupList();
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setupList() {
        GetFreePresetsResponse freePresetsResponse = AppPreferences.getInstance().getFreePresets();
        adapter = new FreeCollectionsAdapter(this, freePresetsResponse);
        layoutManager = new LinearLayoutManager(this);
        offerList.setLayoutManager(layoutManager);
        offerList.setAdapter(adapter);
        // With nested scrolling off, the list scrolls as part of the outer NestedScrollView
        // instead of separately.
        offerList.setNestedScrollingEnabled(false);
        // The scroll is posted to run after layout, so the screen opens at the top.
        nestedScroll.post(new Runnable() {
            @Override
            public void run() {
                nestedScroll.scrollTo(0, 0);
            }
        });
    }

}
