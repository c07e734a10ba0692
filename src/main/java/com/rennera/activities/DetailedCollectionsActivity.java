/*
 * Shows one collection in detail. The image URL, short code, prices, name and source screen are
 * read from intent extras, and the collection itself is taken from AppPreferences. The header
 * texts and a RecyclerView of the collection's items are filled in. The top image is loaded with
 * Picasso into a view that carries the shared-element transition name. The enter transition is
 * postponed in onCreate and resumed only from Picasso's success or error callback. For a
 * collection that is not owned, a floating card offers an unlock, routed by a server feature flag
 * to one of three premium flows. Billing readiness is pushed into readySubject.
 */
package com.rennera.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennera.R;
import com.rennera.adapters.DetailedCollectionsAdapter;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.iap.BaseBillingActivity;
import com.rennera.network.responsemodels.CollectionsItem;
import com.rennera.premium.PremiumOnboardingDialog;
import com.rennera.premium.features.PremiumFeatureList;
import com.rennera.refactor.PremiumDialogRouter;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.ProgressDialogManager;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

public class DetailedCollectionsActivity extends BaseBillingActivity {


    private LinearLayoutManager layoutManager;
    private DetailedCollectionsAdapter adapter;
    private Bundle extras;
    private CustomProximaBoldTextview collectionNameText;
    private CustomProximaBoldTextview storyTitleText;
    private CustomProximaRegularTextview storyDescText;
    private RecyclerView recyclerList;
    private ImageView topImage;
    private NestedScrollView nestedScroll;
    private ImageView backImage;
    private CollectionsItem collection;

    private String collectionUrl = null;
    private String shortCode = null;
    private String collectionName = null;

    private String screenName;

    private CardView fabCard;
    /**
     * Read from the "Price" extra; Bundle.getDouble yields 0.0 when the key is absent, and
     * lifetimePrice behaves the same.
     */
    private double price;
    private CustomProximaBoldTextview pricePrefixText;

    private double lifetimePrice;

    private RelativeLayout fabContainer;

    /**
     * Starts as false and becomes true in onIapBillingReady. Because a BehaviorRelay replays its
     * latest value, a subscriber that arrives after billing is ready still receives true.
     */
    public com.jakewharton.rxrelay2.BehaviorRelay<Boolean> readySubject = com.jakewharton.rxrelay2.BehaviorRelay.createDefault(false);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_collections);
        // The enter animation waits until the top image has loaded. Both Picasso callbacks below
        // release it, so it must not be started earlier.
        supportPostponeEnterTransition();
        // The launching intent must carry extras, since they are read here without a null check.
        // Missing string keys give null and missing doubles give 0.0.
        extras = getIntent().getExtras();

        collectionUrl = extras.getString("CollectionsItemUrl");
        shortCode = extras.getString("CollectionShortCode");
        price = extras.getDouble("Price");
        lifetimePrice = extras.getDouble("LifeTimePrice");

        collectionName = extras.getString("CollectionName");
        screenName = extras.getString("screenName");

        bindViews();

        setupContent();

        AnalyticsManager.getInstance().trackCollectionDetailViewed(this, collectionName, screenName);
    }

    private void bindViews() {
        collectionNameText = (CustomProximaBoldTextview) findViewById(R.id.txCollectionName);
        storyTitleText = (CustomProximaBoldTextview) findViewById(R.id.txCollectionStoryTitle);
        storyDescText = (CustomProximaRegularTextview) findViewById(R.id.txCollectionStoryDesc);
        recyclerList = (RecyclerView) findViewById(R.id.lytList);
        topImage = (ImageView) findViewById(R.id.imgTopHolder);
        nestedScroll = (NestedScrollView) findViewById(R.id.lytNested);
        backImage = (ImageView) findViewById(R.id.imgBack);
        fabCard = (CardView) findViewById(R.id.fabCardview);
        pricePrefixText = (CustomProximaBoldTextview) findViewById(R.id.txPricePrefixBottom);
        fabContainer = (RelativeLayout) findViewById(R.id.lytFabCardView);
    }

    private void setupContent() {

        // The collection comes from stored preferences, not from the intent. When none is stored,
        // collection stays null and the list, texts and card setup are all skipped.
        if(AppPreferences.getInstance() != null && AppPreferences.getInstance().getCollectionsItem() != null ) {
            collection = AppPreferences.getInstance().getCollectionsItem();
        }

        // setupList reads collection, so it must run after the assignment above.
        setupList();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The transition name comes from the launching screen, so the shared image animates
            // only when both sides use the same name; transition names exist only on API 21 and
            // later.
            String transitionName = extras.getString("CollectionsItemTransitionName");
            topImage.setTransitionName(transitionName);
        }
        Picasso.with(this)
                .load(collectionUrl)
                .noFade()
                .into(topImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        supportStartPostponedEnterTransition();
                        ProgressDialogManager.getInstance().dismissLoadingDialog();
                    }

                    @Override
                    public void onError() {
                        supportStartPostponedEnterTransition();
                        ProgressDialogManager.getInstance().dismissLoadingDialog();
                    }
                });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        if(collection != null) {
            collectionNameText.setText(formatTitle(collection.getName()));
            // For example, with the name "Autumn" this builds the collection_story string, then
            // "Autumn", a space, and the collection string.
            storyTitleText.setText(getResources().getString(R.string.collection_story) + collection.getName() + " " + getResources().getString(R.string.collection));
            storyDescText.setText(collection.getDescription());

            // Only an own value of 1 counts as owned and hides the card; any other value shows the
            // unlock card with the offer colour.
            if (collection.getOwn()==1) {
                fabCard.setVisibility(View.GONE);
            } else {
                pricePrefixText.setText(getResources().getString(R.string.unlock_item));
                fabCard.setVisibility(View.VISIBLE);
                fabContainer.setBackgroundColor(getResources().getColor(R .color.colorOfferPurchase));
            }
        }



        // The listener is attached even when the card is hidden, and also when collection is null.
        fabCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFabClicked();
            }
        });
    }

    private void onFabClicked() {

        if(AppPreferences.getInstance() != null && AppPreferences.getInstance().getFeatures() != null && AppPreferences.getInstance().getFeatures().getFeatures() != null){

            // Feature flag F4 picks the unlock flow: 0 opens the premium info screen, 1 shows the
            // routed triggered premium dialog, and 2 shows PremiumOnboardingDialog. Any other
            // value, or missing feature data, falls back to the premium info screen.
            switch (AppPreferences.getInstance().getFeatures().getFeatures().getF4()){
                case 0:
                    openPremiumInfo();
                    break;
                case 1:
                    PremiumDialogRouter.getInstance().showTriggeredPremium(this, PremiumFeatureList.PremiumTrigger.COLLECTIONDETAIL, collectionName);
                    break;
                case 2:
                    showPurchaseDialog();
                    break;
                default:
                    openPremiumInfo();
                    break;
            }

        }else{
            openPremiumInfo();
        }
    }

    private void showPurchaseDialog() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        PremiumOnboardingDialog premiumDialogFragment = new PremiumOnboardingDialog();
        Bundle bundle = new Bundle();
        // The dialog gets the COLLECTIONDETAIL trigger as a Serializable and the collection name,
        // and is shown under the tag "GENERAL_POPUP".
        bundle.putSerializable("triggered", PremiumFeatureList.PremiumTrigger.COLLECTIONDETAIL);
        bundle.putString("collectionName", collectionName);
        premiumDialogFragment.setArguments(bundle);
        premiumDialogFragment.show(fragmentManager, "GENERAL_POPUP");

    }

    private void openPremiumInfo() {
        Intent intent = new Intent(DetailedCollectionsActivity.this, PremiumInfoActivity.class);
        // PremiumInfoActivity receives "CollectionDetail" under the key "ScreenName", spelled with
        // a capital S, together with the collection name.
        intent.putExtra("ScreenName", "CollectionDetail");
        intent.putExtra("collectionName", collectionName);
        startActivity(intent);
    }

    @Override
    public void onIapBillingReady() {
        // Override of the billing-ready hook; it only publishes true so that anything subscribed
        // to readySubject can react.
        readySubject.accept(true);
    }

    private void setupList() {
        if(collection != null) {
            // The adapter receives the whole collection plus its ownership flag, so it can render
            // owned and locked states differently.
            adapter = new DetailedCollectionsAdapter(this ,collection, collection.getOwn());
            layoutManager = new LinearLayoutManager(this);
            recyclerList.setLayoutManager(layoutManager);
            recyclerList.setAdapter(adapter);
            // The scroll runs after the next layout pass, so the NestedScrollView starts at the
            // top even after the RecyclerView's content is laid out.
            nestedScroll.post(new Runnable() {
                @Override
                public void run() {
                    nestedScroll.scrollTo(0, 0);
                }
            });
        }
    }

    // Appends the collection label, on a new line unless the name is short enough.
    private String formatTitle(String name){

        // The label is joined with a space or a newline based on spaces and length. Exactly two
        // spaces always gives a newline. One space keeps the same line up to 9 characters, for
        // example "Rose Gold" (9), while "Golden Hour" (11) breaks. No spaces keeps the same line
        // up to 10 characters. Three or more spaces fall through to a newline.
        int spaceCount =  StringUtils.countMatches(name, " ");

        if(spaceCount == 2) return name + "\n" + getResources().getString(R.string.collection);

        else if(spaceCount == 1) {
            if(name.length() <= 9){
                return name + " " + getResources().getString(R.string.collection);
            }else{
                return name + "\n" + getResources().getString(R.string.collection);
            }
        }

        else if(spaceCount == 0) {
            if(name.length() <= 10){
                return name + " " + getResources().getString(R.string.collection);
            }else{
                return name + "\n" +getResources().getString(R.string.collection);
            }
        }

        return name + "\n" + getResources().getString(R.string.collection);
    }


}
