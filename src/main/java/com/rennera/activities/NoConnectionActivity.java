/*
 * Screen shown while offline. It has a five-page pager of NoConnectionFragment pages with a page
 * indicator, and a refresh button that repeats the connection check. A broadcast receiver for the
 * "connection_received" action finishes the activity. The back press is swallowed, so back does
 * not leave this screen. The receiver is registered in onCreate and unregistered in onDestroy. The
 * static isShown flag is true between those two calls.
 */
package com.rennera.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.rennera.R;
import com.rennera.fragments.NoConnectionFragment;
import com.rennera.utils.CheckConnection;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

import io.sentry.Sentry;

public class NoConnectionActivity extends BaseActivity {

    private PageIndicatorView pageIndicatorView;
    private ViewPager viewPager;
    private FragmentListAdapter viewPagerAdapter;
    private ImageView imgRefresh;

    /**
     * Static, so other classes can see whether this screen is up without holding an instance.
     */
    public static boolean isShown;
    BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection);
        findViews();
        isShown = true;
        initViews();
        registerReceivers();
    }

    private void registerReceivers() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Any broadcast with this action closes the screen; the intent's contents are not
                // read.
                finish();
            }
        };
        // Only broadcasts whose action is exactly "connection_received" reach the receiver.
        registerReceiver(receiver, new IntentFilter("connection_received"));
    }

    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pageIndicatorView = (PageIndicatorView) findViewById(R.id.pageIndicatorView);
        imgRefresh = (ImageView) findViewById(R.id.imgRefresh);
    }

    private void initViews() {
        initViewPager();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only page selection is handled: it keeps the indicator dot in step with the
                // visible page.
                pageIndicatorView.setSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same check BaseActivity runs on create.
                CheckConnection.newInstance().checkConnection(NoConnectionActivity.this);
            }
        });
    }

    private void initViewPager() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        viewPagerAdapter = new FragmentListAdapter(fragmentManager);
        // The order of addFragment calls is the page order, and each index from 0 to 4 is passed
        // to its page.
        viewPagerAdapter.addFragment(NoConnectionFragment.newInstance(0));
        viewPagerAdapter.addFragment(NoConnectionFragment.newInstance(1));
        viewPagerAdapter.addFragment(NoConnectionFragment.newInstance(2));
        viewPagerAdapter.addFragment(NoConnectionFragment.newInstance(3));
        viewPagerAdapter.addFragment(NoConnectionFragment.newInstance(4));
        // All five pages are added before setAdapter, because the pager reads getCount when the
        // adapter is attached.
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Pager adapter backed by a plain list. FragmentPagerAdapter asks getItem only when no
     * fragment exists yet for a position, and receives the prebuilt instance.
     */
    class FragmentListAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();

        public FragmentListAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShown = false;
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // The exception is caught here and passed to Sentry.capture so destruction completes.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            Sentry.capture(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
