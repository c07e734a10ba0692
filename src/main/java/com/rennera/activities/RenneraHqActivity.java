/*
 * Shows a detail page for the HQ collection. It has a fixed hero image, a header and description
 * taken from the first cached preset item, and a list of the cached presets in a RecyclerView
 * inside a NestedScrollView. After the views are filled, it reports the view with the header text
 * and the screen name from the intent.
 */
package com.rennera.activities;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.rennera.R;
import com.rennera.adapters.RenneraHqAdapter;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.network.responsemodels.RenneraHqPresetsItem;
import com.rennera.network.responsemodels.RenneraHqPresetsResponse;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;
import com.squareup.picasso.Picasso;

public class RenneraHqActivity extends BaseActivity {

    private NestedScrollView scrollView;
    private RecyclerView offerList;
    private LinearLayoutManager layoutManager;
    private RenneraHqAdapter offerAdapter;
    private CustomProximaBoldTextview offerTypeText;
    private CustomProximaRegularTextview offerDescriptionText;
    private ImageView heroImage, backButton;
    private Bundle extras;
    private String screenName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rennera_hq);
        bindViews();
        // Also fills offerTypeText through populateOffers. The trackCollectionDetailViewed call below reads that
        // text, so this call must come first.
        loadHeroImage();
        // The "screenName" key is lowercase here. With no extras, screenName stays null and is
        // still sent.
        extras = getIntent().getExtras();
        if(extras != null){
            screenName = extras.getString("screenName");
        }
        // Line breaks are removed from the header before it is reported. If no presets were
        // cached, this is the layout's own text.
        AnalyticsManager.getInstance().trackCollectionDetailViewed(this ,offerTypeText.getText().toString().replace("\n",""),screenName);
    }

    private void bindViews() {
        offerList = (RecyclerView) findViewById(R.id.lytOfferList);
        scrollView = (NestedScrollView) findViewById(R.id.lytNested);
        offerTypeText = (CustomProximaBoldTextview) findViewById(R.id.txOfferType);
        offerDescriptionText = (CustomProximaRegularTextview) findViewById(R.id.txOfferDescription);
        backButton = (ImageView) findViewById(R.id.imgBack);
        heroImage  = (ImageView) findViewById(R.id.imgRenneraHq);
    }

    private void loadHeroImage() {
        Picasso.with(this)
                .load(R.drawable.prescohq_detail_img)
                .fit().centerCrop()
                .into(heroImage);

        populateOffers();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void populateOffers() {
        // Reads the presets already cached in AppPreferences and fetches nothing, so a null
        // response leaves the page empty.
        RenneraHqPresetsResponse response = AppPreferences.getInstance().getHqPresets();

        if(response != null && !response.getRenneraHqPresets().isEmpty()) {
            // Header and description come from the first item; an empty list leaves the page
            // empty.
            offerDescriptionText.setText(((RenneraHqPresetsItem) response.getRenneraHqPresets().get(0)).getCollectionDescription());
            offerTypeText.setText(((RenneraHqPresetsItem) response.getRenneraHqPresets().get(0)).getCollectionName());
            // The adapter receives the whole cached response, not just the extracted first item.
            offerAdapter = new RenneraHqAdapter(this,response);

            layoutManager = new LinearLayoutManager(this);
            offerList.setLayoutManager(layoutManager);
            offerList.setAdapter(offerAdapter);
            // Nested scrolling is turned off so the NestedScrollView scrolls the list together
            // with the header, rather than the RecyclerView scrolling on its own.
            offerList.setNestedScrollingEnabled(false);

            // Posted rather than run at once, so the reset to the top happens after the layout
            // work queued by attaching the adapter.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            });
        }
    }
}
