package com.rennera.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.rennera.R;
import com.rennera.fragments.CollectionsFragment;
import com.rennera.fragments.HomeFragment;
import com.rennera.iap.BaseBillingActivity;
import com.rennera.premium.features.PremiumFeatureList;
import com.rennera.refactor.PremiumDialogRouter;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.AppUtils;
import com.rennera.utils.DeeplinkModel;
import com.rennera.utils.PageType;

/**
 * The main screen: a pager of the Collections, Library (HomeFragment) and Settings pages at their
 * PageType values. It opens on the Library.
 */
public class MainActivity extends BaseBillingActivity {

    /**
     * The pager of the latest main screen; the pages switch to each other through it.
     */
    public static ViewPager viewPager;

    /**
     * Page links from Branch. They may arrive before the main screen exists, so the latest one is
     * replayed to it.
     */
    public static BehaviorRelay<DeeplinkModel> deepLinkPageSubject = BehaviorRelay.create();

    /**
     * True while the LUT packs download, false once they are stored.
     */
    public static BehaviorRelay<Boolean> shouldShowDownloadingLutsScreen = BehaviorRelay.createDefault(false);

    /**
     * Starts at false and receives true from onIapBillingReady.
     */
    public BehaviorRelay<Boolean> isInappReady = BehaviorRelay.createDefault(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagesAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(PageType.HOMEPAGE.getValue());
        getDisposeBag().add(deepLinkPageSubject.subscribe(model -> openDeepLink(model)));
    }

    /**
     * "page" holds a PageType value. A "collectionName" goes to CollectionsFragment, which opens
     * that collection's detail; it is sent once the pages are laid out.
     */
    private void openDeepLink(DeeplinkModel model) {
        for (PageType pageType : PageType.values()) {
            if (String.valueOf(pageType.getValue()).equals(model.getPage())) {
                viewPager.setCurrentItem(pageType.getValue());
            }
        }
        if (model.getCollectionName() != null) {
            Intent intent = new Intent("deeplink_collection_detail");
            intent.putExtra("collectionName", model.getCollectionName());
            new Handler().postDelayed(() -> sendBroadcast(intent), 500);
        }
    }

    @Override
    public void onIapBillingReady() {
        isInappReady.accept(true);
    }

    @Override
    public void onBackPressed() {
        AppUtils.getInstance().showConfirmDialog(getString(R.string.exit), getString(R.string.cancel), getString(R.string.exit_question), this, AppUtils.DialogAction.SESSION_KILL, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDisposeBag().dispose();
    }

    class PagesAdapter extends FragmentPagerAdapter {

        public PagesAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == PageType.COLLECTIONS_PAGE.getValue()) return CollectionsFragment.newInstance();
            if (position == PageType.HOMEPAGE.getValue()) return HomeFragment.newInstance();
            return new SettingsFragment();
        }

        @Override
        public int getCount() {
            return PageType.values().length;
        }
    }

    /**
     * The Settings page: premium, subscriptions, FAQ, sending the session to support, sign out.
     */
    public static class SettingsFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.settings_fragment, container, false);
            rootView.findViewById(R.id.lytGetPremium).setOnClickListener(v -> PremiumDialogRouter.getInstance().showTriggeredPremium((BaseActivity) getActivity(), PremiumFeatureList.PremiumTrigger.SETTINGS, null));
            // SubscriptionsActivity shows the list stored in AppPreferences, so it is fetched first.
            rootView.findViewById(R.id.lytSubscriptions).setOnClickListener(v -> new com.rennera.network.RequestManager().getSubscriptions(getActivity())
                    .enqueue(new retrofit2.Callback<com.rennera.network.responsemodels.RetrofitBaseResponse<com.rennera.network.responsemodels.GetSubscriptionsResponse>>() {
                        @Override
                        public void onResponse(retrofit2.Call<com.rennera.network.responsemodels.RetrofitBaseResponse<com.rennera.network.responsemodels.GetSubscriptionsResponse>> call, retrofit2.Response<com.rennera.network.responsemodels.RetrofitBaseResponse<com.rennera.network.responsemodels.GetSubscriptionsResponse>> response) {
                            if (!response.isSuccessful()) {
                                java.util.Map<String, String> error = com.rennera.network.ErrorUtils.getError(getActivity(), response);
                                new com.rennera.network.RequestManager().onErrorCaptured(getActivity(), Integer.parseInt(error.get("code")), error.get("desc"));
                            } else if (response.body() != null && response.body().getData() != null) {
                                AppPreferences.getInstance().setSubscriptions(response.body().getData());
                                startActivity(new Intent(getActivity(), SubscriptionsActivity.class));
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<com.rennera.network.responsemodels.RetrofitBaseResponse<com.rennera.network.responsemodels.GetSubscriptionsResponse>> call, Throwable t) {
                        }
                    }));
            rootView.findViewById(R.id.lytFaq).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppPreferences.getInstance().faqUrl))));
            rootView.findViewById(R.id.lytSendSession).setOnClickListener(v -> AppUtils.exportSession(getActivity()));
            rootView.findViewById(R.id.lytSignOut).setOnClickListener(v -> AppUtils.getInstance().showConfirmDialog(getString(R.string.sign_out), getString(R.string.cancel), getString(R.string.sign_out_question), getActivity(), AppUtils.DialogAction.SIGN_OUT, (BaseActivity) getActivity()));
            return rootView;
        }
    }
}
