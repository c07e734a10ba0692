package com.rennera.collections;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rennera.AppTestBase;
import com.rennera.R;
import com.rennera.activities.MainActivity;
import com.rennera.fragments.CollectionsFragment;
import com.rennera.utils.PageType;

import java.io.IOException;

import org.robolectric.RuntimeEnvironment;

/**
 * A new user signed in and synced the way the app starts signed in (SplashActivity's sign-in
 * sync, then MainActivity), so the collections lists are in AppPreferences.
 */
abstract class CollectionsTestBase extends AppTestBase {

    protected final Context context = RuntimeEnvironment.getApplication();

    /** Runs the sign-in sync and returns the main screen on its Collections page. */
    protected MainActivity collectionsPage() throws IOException {
        signedInUser("collections", false);
        MainActivity main = mainScreenAfterSplash();
        MainActivity.viewPager.setCurrentItem(PageType.COLLECTIONS_PAGE.getValue());
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    protected static RecyclerView collectionsList(MainActivity main) {
        return fragment(main, CollectionsFragment.class).getView().findViewById(R.id.lytOfferList);
    }

    protected static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
