package com.rennera.collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rennera.AppTestBase;
import com.rennera.R;
import com.rennera.activities.MainActivity;
import com.rennera.activities.SplashActivity;
import com.rennera.fragments.CollectionsFragment;
import com.rennera.network.RequestManager;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.PageType;

import java.io.IOException;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A new user signed in and synced the way the app starts signed in (SplashActivity's sign-in
 * sync, then MainActivity), so the collections lists are in AppPreferences.
 */
abstract class CollectionsTestBase extends AppTestBase {

    protected final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restoreF4() {
        backend.setFeature("f4", 0);
    }

    /** Runs the sign-in sync and returns the main screen on its Collections page. */
    protected MainActivity collectionsPage() throws IOException {
        syncedUser();
        MainActivity main = startedActivity(MainActivity.class);
        MainActivity.viewPager.setCurrentItem(PageType.COLLECTIONS_PAGE.getValue());
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Signs a new user in and lets the splash run the sync until it starts the main screen. */
    protected void syncedUser() throws IOException {
        signedIn("collections" + System.nanoTime() + "@test.example", "secret123");
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("the sign-in sync", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    /** features.f4 on the stand-in, stored as the sync's fetchFeatures stores it. */
    protected void f4(int value) throws IOException {
        backend.setFeature("f4", value);
        AppPreferences.getInstance().setFeatures(new RequestManager().getFeatures(context).execute().body().getData());
    }

    protected static RecyclerView collectionsList(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CollectionsFragment) {
                return fragment.getView().findViewById(R.id.lytOfferList);
            }
        }
        throw new AssertionError("no Collections page");
    }

    protected static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void tap(View parent, int id) {
        parent.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted(Class<? extends Activity> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }
}
