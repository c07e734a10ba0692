/*
 * Shows a screen listing the cached collections and the free and HQ preset responses in a
 * RecyclerView inside a NestedScrollView. A tap on a row, or a replayed deeplink, opens
 * DetailedCollectionsActivity, with a shared-image transition when a row image is available. A
 * premium header opens the member screen for owners, or else one of three upsell routes picked by
 * a feature value. While its view exists, the fragment listens for a "deeplink_collection_detail"
 * broadcast and turns the collection name it carries into a row click. Views, receiver and intents
 * all use the host activity stored in onAttach, which the fragment lifecycle calls before
 * onCreateView.
 */
package com.rennera.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennera.R;
import com.rennera.activities.BaseActivity;
import com.rennera.activities.DetailedCollectionsActivity;
import com.rennera.activities.MainActivity;
import com.rennera.activities.PremiumInfoActivity;
import com.rennera.activities.PremiumUserActivity;
import com.rennera.activities.TransitionActivity;
import com.rennera.adapters.CollectionsAdapter;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.network.responsemodels.CollectionsItem;
import com.rennera.network.responsemodels.GetCollectionsResponse;
import com.rennera.network.responsemodels.GetFreePresetsResponse;
import com.rennera.network.responsemodels.RenneraHqPresetsResponse;
import com.rennera.premium.PremiumOnboardingDialog;
import com.rennera.premium.features.PremiumFeatureList;
import com.rennera.refactor.PremiumDialogRouter;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.PageType;
import com.rennera.utils.callbacks.OnItemClickListener;
import com.rennera.utils.customviews.CustomProximaBoldTextview;

import io.sentry.Sentry;

/**
 * Acts as its own row click listener, so adapter taps and deeplink replays both end up in
 * onItemClick and build the same intent.
 */
public class CollectionsFragment extends Fragment implements OnItemClickListener {

    private RecyclerView lytOfferList;
    private ImageView imgHome, imgBack;
    private CustomProximaBoldTextview txPricePrefix;
    /**
     * Host activity set in onAttach and used as the Context everywhere. The dialog paths cast it
     * to BaseActivity, which throws ClassCastException for any other host.
     */
    private Activity activity;
    private LinearLayoutManager linearLayoutManager;
    private CollectionsAdapter collectionsAdapter;
    /**
     * Set to this in setPage, which runs before registerReceiver, so handleDeeplink finds it set
     * once broadcasts can arrive.
     */
    OnItemClickListener collectionItemClickedListener;
    private View rootView;
    private NestedScrollView lytNested;
    private RelativeLayout lytGetPremiumHeader;
    /**
     * Registered in onCreateView and unregistered in onDestroyView, so it lives only as long as
     * the fragment's view.
     */
    private BroadcastReceiver deeplinkReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and not attached; the fragment manager adds the returned view to
        // the container itself.
        rootView = inflater.inflate(R.layout.collections_fragment, null, false);
        // Order matters: findViews fills the view fields that initViews uses. Registering the
        // receiver last means a deeplink can only arrive once the adapter and listener exist.
        findViews();
        initViews();
        registerReceiver();
        return rootView;
    }

    private void registerReceiver() {
        // Broadcasts without a "collectionName" extra are ignored; the value is handed to
        // handleDeeplink without changes.
        deeplinkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Extract data included in the Intent
                if (intent != null) {
                    if (intent.hasExtra("collectionName"))
                    {
                        String collectionName = intent.getStringExtra("collectionName");
                        handleDeeplink(collectionName);
                    }
                }
            }
        };
        if (activity != null) {
            // Registered on the host activity rather than the fragment, so onDestroyView must
            // unregister it on that same activity.
            activity.registerReceiver(deeplinkReceiver, new IntentFilter("deeplink_collection_detail"));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // the failure is reported to Sentry instead of crashing onDestroyView.
        try {
            if (activity != null) {
                activity.unregisterReceiver(deeplinkReceiver);
            }
        } catch (Exception e) {
            Sentry.capture(e);
            e.printStackTrace();
        }
    }

    private void findViews() {
        lytOfferList = (RecyclerView) rootView.findViewById(R.id.lytOfferList);
        lytNested = (NestedScrollView) rootView.findViewById(R.id.lytNested);
        imgHome = (ImageView) rootView.findViewById(R.id.imgHome);
        txPricePrefix = (CustomProximaBoldTextview) rootView.findViewById(R.id.txPricePrefix);
        imgBack = (ImageView) rootView.findViewById(R.id.imgBack);
        lytGetPremiumHeader = (RelativeLayout) rootView.findViewById(R.id.lytGetPremiumHeader);
    }

    private void initViews() {
        setPage();
        // Inside a TransitionActivity the back arrow is shown, and elsewhere the home icon. The
        // back handler checks the host type again before acting.
        if (activity instanceof TransitionActivity) {
            imgHome.setVisibility(View.GONE);
            imgBack.setVisibility(View.VISIBLE);
        } else {
            imgHome.setVisibility(View.VISIBLE);
            imgBack.setVisibility(View.GONE);
        }
        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches MainActivity's static pager to the page index given by
                // PageType.HOMEPAGE.
                MainActivity.viewPager.setCurrentItem(PageType.HOMEPAGE.getValue());
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    if (activity instanceof TransitionActivity) {
                        activity.onBackPressed();
                    }
                }
            }
        });

        lytGetPremiumHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppPreferences.getInstance() != null) {
                    if (AppPreferences.getInstance().fetchPremium(activity) != null) {
                        // Same member test as setPage: own == 1 and expiration date 0 opens the
                        // member screen. Any other state goes to decideUpgradePremiumClick. A null
                        // preferences instance or premium record makes the tap do nothing.
                        if (AppPreferences.getInstance().fetchPremium(activity).getOwn() == 1 && AppPreferences.getInstance().fetchPremium(activity).getExpirationDate() == 0) {
                            Intent i = new Intent(activity, PremiumUserActivity.class);
                            i.putExtra("ScreenName", "CollectionsHeader");
                            activity.startActivity(i);
                        } else {
                            decideUpgradePremiumClick();
                        }
                    }
                }
            }
        });
    }

    /**
     * The F4 feature value picks the upsell. 0 opens the info page, 1 opens the router's triggered
     * dialog, and 2 opens the generic onboarding dialog. Any other value, or missing features,
     * opens the info page. For example, F4 = 5 falls to the default and opens PremiumInfoActivity.
     */
    private void decideUpgradePremiumClick() {
        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getFeatures() != null && AppPreferences.getInstance().getFeatures().getFeatures() != null) {
            switch (AppPreferences.getInstance().getFeatures().getFeatures().getF4()) {
                case 0:
                    openPremiumInfoPage();
                    break;
                case 1:
                    PremiumDialogRouter.getInstance().showTriggeredPremium((BaseActivity) activity, PremiumFeatureList.PremiumTrigger.COLLECTIONSHEADER, null);
                    break;
                case 2:
                    showGenericPopUp();
                    break;
                default:
                    openPremiumInfoPage();
                    break;
            }
        } else {
            openPremiumInfoPage();
        }
    }

    private void showGenericPopUp() {
        // Assumes the host extends BaseActivity. The dialog reads its trigger from the "triggered"
        // argument and is shown under the tag "GENERAL_POPUP".
        FragmentManager supportFragmentManager = ((BaseActivity) activity).getSupportFragmentManager();
        PremiumOnboardingDialog premiumOnboardingDialog = new PremiumOnboardingDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("triggered", PremiumFeatureList.PremiumTrigger.COLLECTIONSHEADER);
        premiumOnboardingDialog.setArguments(bundle);
        premiumOnboardingDialog.show(supportFragmentManager, "GENERAL_POPUP");
    }

    private void openPremiumInfoPage() {
        Intent intent = new Intent(activity, PremiumInfoActivity.class);
        intent.putExtra("ScreenName", "CollectionsHeader");
        // Uses the fragment's startActivity, unlike the other launches, which go through the
        // activity, so the fragment must be attached when this runs.
        startActivity(intent);
    }

    /**
     * Sets the header label to the membership text for members and to the get-premium text
     * otherwise. The label is left as inflated when preferences or the premium record are null. It
     * then builds the list.
     */
    private void setPage() {
        if (AppPreferences.getInstance() != null) {
            if (AppPreferences.getInstance().fetchPremium(activity) != null) {
                if (AppPreferences.getInstance().fetchPremium(activity).getOwn() == 1 && AppPreferences.getInstance().fetchPremium(activity).getExpirationDate() == 0) {
                    txPricePrefix.setText(activity.getResources().getString(R.string.membership_uppercase));
                } else
                    txPricePrefix.setText(activity.getResources().getString(R.string.get_premium_upper_case));
            }
        }
        collectionItemClickedListener = this;
        GetCollectionsResponse collections = AppPreferences.getInstance().getCollections();
        GetFreePresetsResponse freePresets = AppPreferences.getInstance().getFreePresets();
        RenneraHqPresetsResponse renneraHqPresets = AppPreferences.getInstance().getHqPresets();
        // The adapter gets the collections together with both preset responses; handleDeeplink
        // relies on the preset rows coming before the collection rows in adapter positions.
        collectionsAdapter = new CollectionsAdapter(activity, collections, freePresets, renneraHqPresets, collectionItemClickedListener);
        linearLayoutManager = new LinearLayoutManager(activity);
        lytOfferList.setLayoutManager(linearLayoutManager);
        lytOfferList.setAdapter(collectionsAdapter);
        // With nested scrolling off, the list scrolls as part of the NestedScrollView rather than
        // on its own.
        lytOfferList.setNestedScrollingEnabled(false);
        // Posted so the scroll to the top runs after the pending layout pass, once the list
        // content has been measured.
        lytNested.post(new Runnable() {
            @Override
            public void run() {
                lytNested.scrollTo(0, 0);
            }
        });
    }

    public static CollectionsFragment newInstance() {
        return new CollectionsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an Activity, or this cast throws. The shop-viewed event with "Edit"
        // is tracked only for TransitionActivity hosts.
        activity = (Activity) context;
        if (activity instanceof TransitionActivity) {
            AnalyticsManager.getInstance().trackShopViewed(activity, true, "Edit");
        }
    }

    @Override
    public void onItemClick(int position, String collectionItemurl, ImageView transitView, String shortCode, double monthlyPrice, double yearlyPrice, String collectionName, String screenName) {
        Intent intent = new Intent(activity, DetailedCollectionsActivity.class);
        intent.putExtra("CollectionName", collectionName);
        intent.putExtra("CollectionsItemUrl", collectionItemurl);
        intent.putExtra("CollectionShortCode", shortCode);
        // With no image view, as in a deeplink before layout, the collection name is used as the
        // transition name instead.
        String transitionName = transitView != null ? ViewCompat.getTransitionName(transitView) : collectionName;
        intent.putExtra("CollectionsItemTransitionName", transitionName);
        intent.putExtra("Price", monthlyPrice);
        // The yearly price goes under "LifeTimePrice" and the monthly price under "Price".
        intent.putExtra("LifeTimePrice", yearlyPrice);
        intent.putExtra("screenName", screenName);
        // Only TransitionActivity and MainActivity hosts launch the detail screen; under any other
        // host the click does nothing. A scene transition is built only when an image view exists,
        // and otherwise the options bundle is null.
        if (activity != null && activity instanceof TransitionActivity) {
            startActivity(intent, transitView != null ? ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitView, transitionName).toBundle() : null);
        } else if (activity != null && activity instanceof MainActivity) {
            startActivity(intent, transitView != null ? ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitView, transitionName).toBundle() : null);
        }
    }

    public void handleDeeplink( String deeplinkStr){
        // Each collection name is lowercased and its spaces removed, then compared exactly with
        // deeplinkStr, which is not normalized itself. For example, "Summer Vibes" becomes
        // "summervibes" and matches only that form. The loop does not stop at a match, so every
        // matching collection opens a detail screen.
        for (int j = 0; j < AppPreferences.getInstance().getCollections().getCollections().size(); j++) {
            String str = AppPreferences.getInstance().getCollections().getCollections().get(j).getName().toLowerCase().replace(" ", "");
            if (str.equals(deeplinkStr)) {
                // The HQ and free preset rows, when present, come before the collections in the list
                int itemPos = j;
                // Example: with both preset responses present, collection j = 0 maps to adapter
                // position 2; with neither present, it stays at 0.
                if(AppPreferences.getInstance().getHqPresets() != null && AppPreferences.getInstance().getHqPresets().getRenneraHqPresets() != null){
                    ++itemPos;
                }
                if(AppPreferences.getInstance().getFreePresets() != null && AppPreferences.getInstance().getFreePresets().getFreePresets() != null){
                    ++itemPos;
                }
                CollectionsAdapter.CollectionViewHolder holder = (CollectionsAdapter.CollectionViewHolder) lytOfferList.findViewHolderForAdapterPosition(itemPos);
                String collectionItemurl = AppPreferences.getInstance().getCollections().getCollections().get(j).getHighlightImageUrl();
                CollectionsItem collection = AppPreferences.getInstance().getCollections().getCollections().get(j);
                // The click goes through the same listener as a tap, tagged with the "Deeplink"
                // screen name, so the detail screen opens with the same extras and transition. Before
                // the list is laid out there is no row view, and it opens without the transition.
                collectionItemClickedListener.onItemClick(itemPos, collectionItemurl, holder != null ? holder.mainImage : null, collection.getShortcode(), collection.getMonthlyPrice(), collection.getYearlyPrice(), collection.getName(),"Deeplink");
                // Stores the matched collection as the current item in AppPreferences. Taps that
                // come through onItemClick directly never do this.
                AppPreferences.getInstance().setCollectionsItem(collection);
            }
        }
    }
}
