/*
 * Shows two preset lists held in AppPreferences, the favorite presets and the remaining ones, and
 * lets the user move a preset between them. onFavoriteAction first moves the item locally, then
 * sends an add or remove request naming the preset and the session's source file name. moveItem
 * re-saves, re-sorts and redraws both lists from AppPreferences. The static sort helpers order
 * favorites by preset code; the other list is ordered either by code or by the stored preset
 * order, depending on the last sorting choice. setupList must run before refreshLists or moveItem,
 * because both of those use the adapter.
 */
package com.rennera.refactor.fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.rennera.R;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.network.RequestManager;
import com.rennera.network.responsemodels.PreviewOrdersResponse;
import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.network.responsemodels.RetrofitBaseResponse;
import com.rennera.refactor.EditSession;
import com.rennera.refactor.adapter.FavoriteAction;
import com.rennera.refactor.adapter.FavoriteActionListener;
import com.rennera.refactor.adapter.FavoritesAdapter;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoritesFragment extends BaseFragment implements FavoriteActionListener {

    @BindView(R.id.lytList) RecyclerView lytList;
    private LinearLayoutManager layoutManager;
    /**
     * Receives adapter actions; it is set to this fragment unless it was already assigned.
     */
    private FavoriteActionListener listener;
    private FavoritesAdapter adapter;
    /**
     * File name part of the session's source URL, sent with each favorite request.
     */
    private String sourceFileName;

    /**
     * Chooses which AppPreferences list a sort is saved to and how applySortOrder orders it: FAV
     * means the favorites list, OTHERS the secondary list.
     */
    public static enum SortOrder{
        FAV,
        OTHERS
    }

    public static FavoritesFragment newInstance(){
        return new FavoritesFragment();
    }

    /* Constructors */

    public FavoritesFragment() {
        super(R.layout.favorite_presets_fragment);
    }

    @Override
    protected void onAfterCreate() {
        // For example, a source URL ending in /photos/a.jpg gives a.jpg.
        sourceFileName = new File(EditSession.getInstance().getDocument().getSourceFileUrl()).getName();
        AnalyticsManager.getInstance().trackFavPresetsPageSeen(activity);
        setupList();
    }

    private void setupList() {
        // The layout manager and listener survive repeated calls; only the adapter is rebuilt,
        // using the current lists.
        if(layoutManager==null)
            layoutManager = new LinearLayoutManager(activity);
        if(listener==null)
            listener = this;
        adapter = new FavoritesAdapter(activity, AppPreferences.getInstance().getPreviews(), AppPreferences.getInstance().getSecondaryPreviews(), listener);
        lytList.setLayoutManager(layoutManager);
        lytList.setAdapter(adapter);
        lytList.setNestedScrollingEnabled(false);
    }

    public void refreshLists(){
        // Gives the adapter the lists as they are now in AppPreferences and redraws every row;
        // moveItem calls this after each re-sort.
        adapter.setFavoriteItems(AppPreferences.getInstance().getPreviews());
        adapter.setAllItems(AppPreferences.getInstance().getSecondaryPreviews());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFavoriteAction(FavoriteAction event, String eventSource, final String presetCode, String source) {
        // The lists are moved before the request is sent. onFailure moves the item back, so a
        // failed request leaves them as they were.
        if(event == FavoriteAction.ADDED_TO_FAVS) {
            //Move item from list
            moveItem(event, presetCode);

            // Retrofit calls onFailure only when no response arrives. A response with an error
            // status reaches onResponse instead: it is not logged, and the moved item stays where
            // it is.
            RequestManager requestManager = new RequestManager();
            retrofit2.Call<RetrofitBaseResponse<PreviewOrdersResponse>> call = requestManager.addToFavorites(activity, presetCode, sourceFileName);
            call.enqueue(new retrofit2.Callback<RetrofitBaseResponse<PreviewOrdersResponse>>() {
                @Override
                public void onResponse(retrofit2.Call<RetrofitBaseResponse<PreviewOrdersResponse>> call, retrofit2.Response<RetrofitBaseResponse<PreviewOrdersResponse>> response) {
                    // Only successful responses are logged, tagged with the favorites-page source
                    // name.
                    if(response.isSuccessful()) {
                        PreviewOrdersResponse orderResponse = null;
                        if(response != null && response.body() != null)
                            orderResponse = response.body().getData();
                        AnalyticsManager.getInstance().logAddedToFavorites(activity, presetCode, eventSource, source, "FAVPRESETSPAGE");
                    }
                }
                @Override
                public void onFailure(retrofit2.Call<RetrofitBaseResponse<PreviewOrdersResponse>> call, Throwable t) {
                    // Undoes the early move by putting the preset back in the other list.
                    moveItem(FavoriteAction.REMOVED_FROM_FAVS, presetCode);
                }
            });
        } else if(event == FavoriteAction.REMOVED_FROM_FAVS) {
            // Mirror of the add branch: the preset leaves favorites first and is moved back on
            // failure.
            moveItem(event, presetCode);

            RequestManager requestManager = new RequestManager();
            retrofit2.Call<RetrofitBaseResponse<PreviewOrdersResponse>> call = requestManager.removeFromFavorites(activity, presetCode, sourceFileName);
            call.enqueue(new retrofit2.Callback<RetrofitBaseResponse<PreviewOrdersResponse>>() {
                @Override
                public void onResponse(retrofit2.Call<RetrofitBaseResponse<PreviewOrdersResponse>> call, retrofit2.Response<RetrofitBaseResponse<PreviewOrdersResponse>> response) {
                    if(response.isSuccessful()) {
                        PreviewOrdersResponse orderResponse = null;
                        if(response != null && response.body() != null)
                            orderResponse = response.body().getData();
                        AnalyticsManager.getInstance().logRemovedFromFavorites(activity, presetCode, eventSource, source, "FAVPRESETSPAGE");
                    }
                }
                @Override
                public void onFailure(retrofit2.Call<RetrofitBaseResponse<PreviewOrdersResponse>> call, Throwable t) {
                    moveItem(FavoriteAction.ADDED_TO_FAVS, presetCode);
                }
            });
        }
    }

    /**
     * Moves the first preset with the given code from the list it is in to the other one, then
     * re-saves, re-sorts and redraws both lists. ADDED_TO_FAVS moves from the secondary list to
     * favorites, and REMOVED_FROM_FAVS moves the other way. If no item has the code, nothing
     * moves, but both lists are still sorted and redrawn.
     */
    private void moveItem(FavoriteAction event, String presetCode) {
        if(event.equals(FavoriteAction.ADDED_TO_FAVS)){
            for (PreviewsItem item : AppPreferences.getInstance().getSecondaryPreviews()) {
                if (item.getPresetCode().equals(presetCode)) {
                    AppPreferences.getInstance().getPreviews().add(item);
                    AppPreferences.getInstance().getSecondaryPreviews().remove(item);
                    // Stops at the first match, so only one item moves, and the loop does not keep
                    // walking a list it has just changed.
                    break;
                }
            }
        } else if(event.equals(FavoriteAction.REMOVED_FROM_FAVS)){
            for (PreviewsItem item : AppPreferences.getInstance().getPreviews()) {
                if (item.getPresetCode().equals(presetCode)) {
                    AppPreferences.getInstance().getSecondaryPreviews().add(item);
                    AppPreferences.getInstance().getPreviews().remove(item);
                    break;
                }
            }
        }

        /* Rx version */

        Observable.fromIterable(AppPreferences.getInstance().getPreviews())
                .distinct(PreviewsItem::getPresetCode)
                .subscribe(new Observer<PreviewsItem>() {

                    @Override
                    public void onNext(PreviewsItem o) {
                    }

                    @Override
                    public void onComplete() {
                        // fromIterable with no scheduler emits synchronously on subscribe, so this
                        // runs before moveItem returns, and onNext ignores the items. This step
                        // writes the favorites list back, sorts it in place by code and refreshes
                        // the adapter.
                        AppPreferences.getInstance().setPreviews(AppPreferences.getInstance().getPreviews());
                        applySortOrder(AppPreferences.getInstance().getPreviews(), SortOrder.FAV, activity);
                        refreshLists();
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    // An error ends the stream without onComplete, so in that case the list is
                    // neither sorted nor refreshed.
                    @Override
                    public void onError(Throwable throwable) {
                    }
                });

        Observable.fromIterable(AppPreferences.getInstance().getSecondaryPreviews())
                .distinct(PreviewsItem::getPresetCode)
                .subscribe(new Observer<PreviewsItem>() {

                    @Override
                    public void onNext(PreviewsItem o) {
                    }

                    @Override
                    public void onComplete() {
                        // Same steps for the secondary list, except that applySortOrder may
                        // replace it in AppPreferences with a list built from the stored preset
                        // order. As a result, refreshLists runs twice per move, once for each
                        // stream.
                        AppPreferences.getInstance().setSecondaryPreviews(AppPreferences.getInstance().getSecondaryPreviews());
                        applySortOrder(AppPreferences.getInstance().getSecondaryPreviews(), SortOrder.OTHERS, activity);
                        refreshLists();
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
    }

    /**
     * Sorts the given list in place with comparePresetCodes and saves that same list to the slot
     * chosen by order. A null list is returned as is and nothing is saved.
     */
    public static List<PreviewsItem> sortPreviews(List<PreviewsItem> previews, SortOrder order){
        if(previews!=null){
            Collections.sort(previews, (o1, o2) -> comparePresetCodes(o1, o2));

            if(order.equals(SortOrder.FAV))
                AppPreferences.getInstance().setPreviews(previews);
            else if(order.equals(SortOrder.OTHERS))
                AppPreferences.getInstance().setSecondaryPreviews(previews);
        }
        return previews;
    }

    private static int comparePresetCodes(PreviewsItem item, PreviewsItem item2) {
        // Keeps only the digits; for example, "AB12" gives "12".
        String firstString = item.getPresetCode().replaceAll("\\D+", "");
        String secondString = item2.getPresetCode().replaceAll("\\D+", "");
        // Keeps only the non-digits; for example, "AB12" gives "AB". Letters from anywhere in the
        // code are joined together and placed ahead of the digits.
        String firstLetters = item.getPresetCode().replaceAll("[0-9]", "");
        String secondLetters = item2.getPresetCode().replaceAll("[0-9]", "");
        // One leading zero makes single digits sort by number. A5 and A12 compare as "A05" and
        // "A12", so A5 comes first, whereas plain string order would put A12 first. Only one-digit
        // numbers are padded, so A100 still sorts before A20.
        if (firstString.length() == 1) { //Add padding
            firstString = "0" + firstString;
        }
        if (secondString.length() == 1) { //Add padding
            secondString = "0" + secondString;
        }
        Logger.getInstance().log("COMPARISONS", firstLetters + firstString + " - " + secondLetters + secondString);
        // The letter part decides first, then the padded number, using plain string comparison.
        return (firstLetters + firstString).compareTo((secondLetters + secondString));
    }

    /**
     * Returns a new list and also updates AppPreferences. For FAV, and for OTHERS when the last
     * sorting setting is 0, it sorts the given list in place by code and copies it into the
     * result. Otherwise it builds the result from the stored preset order, taking the first
     * matching item for each code and leaving out items whose codes are not in that order. A null
     * list gives an empty result and saves nothing.
     */
    public static List<PreviewsItem> applySortOrder(List<PreviewsItem> list, SortOrder order, Context context){
        List<PreviewsItem> result = new ArrayList<>();
        if(list!=null){
            if(order.equals(SortOrder.FAV)){
                result.addAll(sortPreviews(list, order));
            }else{
                if(order.equals(SortOrder.OTHERS) && AppPreferences.getInstance()!=null){
                    // 0 selects code order; any other value uses the stored preset order.
                    if(AppPreferences.getInstance().getLastSorting(context) == 0){
                        result.addAll(sortPreviews(list, order));
                    }else{
                        if(AppPreferences.getInstance()!=null && AppPreferences.getInstance().getPresetOrder()!=null && AppPreferences.getInstance().getPresetOrder().getOrder()!=null){
                            com.annimon.stream.Stream.of(AppPreferences.getInstance().getPresetOrder().getOrder()).forEach(s -> {
                                addMatchingPreset(list, result, s);
                            });
                        }
                        // Saved here because this path builds a new list instead of reordering the
                        // given one, which is all sortPreviews does.
                        AppPreferences.getInstance().setSecondaryPreviews(result);
                    }
                }
            }
        }
        return result;
    }

    private static void addMatchingPreset(List<PreviewsItem> list, List<PreviewsItem> result, String s) {
        // Takes the first item whose code equals s, or null when none does. A code listed twice in
        // the order adds the same item twice.
        PreviewsItem item = com.annimon.stream.Stream.of(list).filter((com.annimon.stream.function.Predicate<PreviewsItem>) item1 -> matchesPresetCode(s, item1)).findFirst().orElse(null);
        if(item!=null)
            result.add(item);
    }

    private static boolean matchesPresetCode(String s, PreviewsItem item1) {
        // Throws NullPointerException for an item whose preset code is null.
        return item1.getPresetCode().equals(s);
    }
}
