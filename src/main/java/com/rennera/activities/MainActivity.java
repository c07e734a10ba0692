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
import com.rennera.network.ErrorUtils;
import com.rennera.network.RequestManager;
import com.rennera.network.responsemodels.GetSubscriptionsResponse;
import com.rennera.network.responsemodels.Premium;
import com.rennera.network.responsemodels.RetrofitBaseResponse;
import com.rennera.premium.features.PremiumFeatureList;
import com.rennera.refactor.PremiumDialogRouter;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.AppUtils;
import com.rennera.utils.DeeplinkModel;
import com.rennera.utils.PageType;

import java.util.Map;

import io.reactivex.disposables.Disposable;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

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
     * replayed to it; the resumed main screen opens each link once.
     */
    public static BehaviorRelay<DeeplinkModel> deepLinkPageSubject = BehaviorRelay.create();

    private static DeeplinkModel openedLink;

    private Disposable deepLinks;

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
    }

    @Override
    protected void onResume() {
        super.onResume();
        deepLinks = deepLinkPageSubject.filter(model -> model != openedLink).subscribe(model -> {
            openedLink = model;
            openDeepLink(model);
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        deepLinks.dispose();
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
            rootView.findViewById(R.id.lytGetPremium).setOnClickListener(v -> {
                // A current membership (own 1, no expiration date) sees it, as on the Collections page.
                Premium premium = AppPreferences.getInstance().fetchPremium(getActivity());
                if (premium != null && premium.getOwn() == 1 && premium.getExpirationDate() == 0) {
                    startActivity(new Intent(getActivity(), PremiumUserActivity.class).putExtra("ScreenName", "Settings"));
                } else {
                    PremiumDialogRouter.getInstance().showTriggeredPremium((BaseActivity) getActivity(), PremiumFeatureList.PremiumTrigger.SETTINGS, null);
                }
            });
            // SubscriptionsActivity shows the list stored in AppPreferences, so it is fetched first.
            rootView.findViewById(R.id.lytSubscriptions).setOnClickListener(v -> new RequestManager().getSubscriptions(getActivity())
                    .enqueue(new Callback<RetrofitBaseResponse<GetSubscriptionsResponse>>() {
                        @Override
                        public void onResponse(Call<RetrofitBaseResponse<GetSubscriptionsResponse>> call, Response<RetrofitBaseResponse<GetSubscriptionsResponse>> response) {
                            if (!response.isSuccessful()) {
                                Map<String, String> error = ErrorUtils.getError(getActivity(), response);
                                new RequestManager().onErrorCaptured(getActivity(), Integer.parseInt(error.get("code")), error.get("desc"));
                            } else if (response.body() != null && response.body().getData() != null) {
                                AppPreferences.getInstance().setSubscriptions(response.body().getData());
                                startActivity(new Intent(getActivity(), SubscriptionsActivity.class));
                            }
                        }

                        @Override
                        public void onFailure(Call<RetrofitBaseResponse<GetSubscriptionsResponse>> call, Throwable t) {
                        }
                    }));
            rootView.findViewById(R.id.lytFaq).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppPreferences.getInstance().faqUrl))));
            rootView.findViewById(R.id.lytSendSession).setOnClickListener(v -> AppUtils.exportSession(getActivity()));
            rootView.findViewById(R.id.lytSignOut).setOnClickListener(v -> AppUtils.getInstance().showConfirmDialog(getString(R.string.sign_out), getString(R.string.cancel), getString(R.string.sign_out_question), getActivity(), AppUtils.DialogAction.SIGN_OUT, (BaseActivity) getActivity()));
            return rootView;
        }
    }
}
