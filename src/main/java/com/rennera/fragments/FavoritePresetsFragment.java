/*
 * Lists favourite presets and the remaining presets in a RecyclerView, using the two lists stored
 * in AppPreferences, and acts as the adapter's callback for adding or removing a favourite. On a
 * change, updateLocalFavorites first rebuilds both stored lists from the host's thumbnail JSON and
 * redraws. A server request follows: on success the server's lists replace the local ones, and on
 * failure the opposite local change is applied. The AppPreferences lists are the shared state, and
 * refreshAdapter re-reads them after every update. The host must be an EditPhotoActivity, because
 * onAttach casts to it and the local rebuild reads its jsonObjectThumbnails.
 */
package com.rennera.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.GsonBuilder;
import com.rennera.R;
import com.rennera.activities.EditPhotoActivity;
import com.rennera.adapters.FavoritesAdapter;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.network.RequestManager;
import com.rennera.network.responsemodels.PreviewOrdersResponse;
import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.network.responsemodels.RetrofitBaseResponse;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.callbacks.OnAdjustmentChangedListener;
import com.rennera.utils.models.JsonFileModel;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoritePresetsFragment extends Fragment implements OnAdjustmentChangedListener {

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private EditPhotoActivity activity;
    private FavoritesAdapter adapter;
    private View rootView;
    /**
     * Sent with every add and remove request. It is an empty string when the key is missing and
     * null when there are no arguments.
     */
    private String imageName;
    /**
     * Set lazily to this fragment in setupAdapter and handed to the adapter, which calls
     * onAdjustmentChanged back.
     */
    private OnAdjustmentChangedListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.favorite_presets_fragment, null, false);
        readArguments();
        // findViews must come before initViews, because setupAdapter attaches the adapter to
        // recyclerView.
        findViews();
        initViews();
        AnalyticsManager.getInstance().trackFavPresetsPageSeen(activity);
        return rootView;
        
    }

    private void readArguments() {

        Bundle mArgs = getArguments();
        if(mArgs != null) {

            imageName = mArgs.getString("imageName","");

        }

    }

    private void findViews() {

    recyclerView = (RecyclerView) rootView.findViewById(R.id.lytList);

    }

    private void initViews() {

        setupAdapter();

    }

    public void refreshAdapter() {

        // Needs setupAdapter to have run first so that adapter is not null. It is called from both
        // the local rebuild and the network callbacks.
        adapter.setFavoriteItems(AppPreferences.getInstance().getPreviews());
        adapter.setAllItems(AppPreferences.getInstance().getSecondaryPreviews());
        adapter.notifyDataSetChanged();

    }

    public void setupAdapter() {

        // The layout manager and listener are created once and reused. The adapter is rebuilt on
        // each call from the current stored lists.
        if(layoutManager == null) layoutManager = new LinearLayoutManager(activity);
        if(listener == null) listener = this;
        adapter = new FavoritesAdapter(activity, AppPreferences.getInstance().getPreviews(), AppPreferences.getInstance().getSecondaryPreviews(), listener);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (EditPhotoActivity)context;
    }

    /**
     * Passed to onAdjustmentChanged and updateLocalFavorites. Only ADDED_TO_FAVS and
     * REMOVED_FROM_FAVS change the lists.
     */
    public enum FavoriteAction {

        ADDED_TO_FAVS,
        REMOVED_FROM_FAVS,
        TAB_ACTION

    }

    /**
     * Rebuilds both lists from the full thumbnail list. Favourites become the thumbnails whose
     * code is already a favourite, plus the given code when adding, minus that code when removing.
     * Every other thumbnail becomes an "other". For example, with thumbnails A, B, C and
     * favourites [B], adding C gives favourites [B, C] and others [A]. Removing B instead gives
     * favourites [] and others [A, B, C]. Nothing changes when the JSON, its previews or the
     * stored favourites are missing.
     */
    private void updateLocalFavorites(FavoriteAction action, String presetCode) {

        JsonFileModel jsonFileModel = activity.jsonObjectThumbnails != null ? new GsonBuilder().create().fromJson(activity.jsonObjectThumbnails.toString(), JsonFileModel.class) : null;
        // The list is freshly parsed from the JSON text, so the removeAll below changes only this
        // copy and not the activity's jsonObjectThumbnails.
        List<PreviewsItem> all = jsonFileModel != null && jsonFileModel.getThumbnails() != null && jsonFileModel.getThumbnails().getPreviews() != null ? jsonFileModel.getThumbnails().getPreviews() : null;
        if (all != null && AppPreferences.getInstance() != null && AppPreferences.getInstance().getPreviews() != null) {

            List<PreviewsItem> matched = new ArrayList<>();
            for (PreviewsItem item : all) {

                for (PreviewsItem subItem : AppPreferences.getInstance().getPreviews()) {

                    // If a code appears more than once in the stored favourites, the thumbnail is
                    // added again for each match. The distinct step below collapses these
                    // duplicates.
                    if (item.getPresetCode().equals(subItem.getPresetCode())) {

                        matched.add(item);

                    }

                }

                // When adding a code that is already a favourite, the item is added twice.
                // distinct then keeps only one.
                if (item.getPresetCode().equals(presetCode) && action.equals(FavoriteAction.ADDED_TO_FAVS)) {

                    matched.add(item);

                }

            }

            if (action.equals(FavoriteAction.REMOVED_FROM_FAVS)) {

                // Every entry with the code is dropped. The loop runs backwards by index, so a
                // removal never shifts the entries still to be visited.
                for (int i = matched.size() - 1; i >= 0; i--) {

                    if (matched.get(i).getPresetCode().equals(presetCode)) {

                        matched.remove(i);

                    }

                }

            }

            // matched holds the very objects taken from all, so each one is found and removed,
            // leaving only the non-favourites.
            all.removeAll(matched);
            final List<PreviewsItem> distinctMatched = new ArrayList<>();
            // fromIterable without a scheduler emits synchronously, so onComplete stores the
            // favourites before the next statement runs. distinct keeps the first item for each
            // preset code, in thumbnail order.
            Observable.fromIterable(matched).distinct(PreviewsItem::getPresetCode).subscribe(new Observer<PreviewsItem>() {

                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable d) {


                }

                @Override
                public void onNext(PreviewsItem item) {

                    distinctMatched.add(item);

                }

                @Override
                public void onComplete() {

                    // This onComplete callback stores the distinct matched items as the favourites and redraws the list.
                    AppPreferences.getInstance().setPreviews(distinctMatched);
                    refreshAdapter();

                }

                @Override
                public void onError(Throwable throwable) {


                }

            });

            final List<PreviewsItem> distinctOthers = new ArrayList<>();
            // Runs after the favourites are already stored. The first refreshAdapter call
            // therefore shows the new favourites alongside the old others, and this second pass
            // corrects the others.
            Observable.fromIterable(all).distinct(PreviewsItem::getPresetCode).subscribe(new Observer<PreviewsItem>() {

                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable d) {


                }

                @Override
                public void onNext(PreviewsItem item) {

                    distinctOthers.add(item);

                }

                @Override
                public void onComplete() {


                    // This onComplete callback stores the distinct items left in all as the
                    // non-favourites and redraws the list.
                    AppPreferences.getInstance().setSecondaryPreviews(distinctOthers);
                    refreshAdapter();

                }

                @Override
                public void onError(Throwable throwable) {


                }

            });

        }

    }

    @Override
    public void onAdjustmentChanged(final FavoriteAction action, final String category, final String presetCode, final String source) {

        // The local lists change immediately. A successful response then replaces them with the
        // server's favourites and others, and a failure undoes the local change.
        // TAB_ACTION is not handled here.
        if(action == FavoriteAction.ADDED_TO_FAVS) {

            updateLocalFavorites(action, presetCode);

            // category and source are used only for the analytics event. The request is enqueued
            // asynchronously, so the local change is visible before the server answers.
            new RequestManager().addToFavorites(activity, presetCode, imageName).enqueue(new Callback<RetrofitBaseResponse<PreviewOrdersResponse>>() {

                @Override
                public void onResponse(Call<RetrofitBaseResponse<PreviewOrdersResponse>> call, Response<RetrofitBaseResponse<PreviewOrdersResponse>> response) {

                    // Only a successful HTTP status applies the server's lists and logs the event.
                    // The server's favourites and others then replace the local rebuild
                    // completely.
                    if(response.isSuccessful()) {

                        if(response != null && response.body() != null && response.body().getData() != null) {

                            AppPreferences.getInstance().setPreviews(response.body().getData().getFavorites());
                            AppPreferences.getInstance().setSecondaryPreviews(response.body().getData().getOthers());
                            refreshAdapter();

                        }
                        // Logged on any successful status, even when the body carries no data.
                        AnalyticsManager.getInstance().logAddedToFavorites(activity, presetCode, category, source, "FAVPRESETSPAGE");

                    }

                }

                @Override
                public void onFailure(Call<RetrofitBaseResponse<PreviewOrdersResponse>> call, Throwable t) {

                    // A failed request re-runs the local rebuild as a removal of the same code,
                    // undoing the optimistic add.
                    updateLocalFavorites(FavoriteAction.REMOVED_FROM_FAVS, presetCode);

                }

            });

        } else if(action == FavoriteAction.REMOVED_FROM_FAVS) {

            updateLocalFavorites(action, presetCode);
            new RequestManager().removeFromFavorites(activity, presetCode, imageName).enqueue(new Callback<RetrofitBaseResponse<PreviewOrdersResponse>>() {

                @Override
                public void onResponse(Call<RetrofitBaseResponse<PreviewOrdersResponse>> call, Response<RetrofitBaseResponse<PreviewOrdersResponse>> response) {

                    if(response.isSuccessful()) {

                        if(response != null && response.body() != null && response.body().getData() != null) {

                            AppPreferences.getInstance().setPreviews(response.body().getData().getFavorites());
                            AppPreferences.getInstance().setSecondaryPreviews(response.body().getData().getOthers());
                            refreshAdapter();

                        }
                        // Logged on any successful status, even when the body carries no data.
                        AnalyticsManager.getInstance().logRemovedFromFavorites(activity, presetCode, category, source, "FAVPRESETSPAGE");

                    }

                }

                @Override
                public void onFailure(Call<RetrofitBaseResponse<PreviewOrdersResponse>> call, Throwable t) {

                    // A failed request re-runs the local rebuild as an addition of the same code,
                    // restoring the favourite.
                    updateLocalFavorites(FavoriteAction.ADDED_TO_FAVS, presetCode);

                }

            });

        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

}
