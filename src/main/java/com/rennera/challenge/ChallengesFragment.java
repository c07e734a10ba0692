/*
 * Lists active challenges under a line of total entries and likes, and loads further pages as the
 * user scrolls to the end. fetchFirstPage fills a cache in AppPreferences ahead of time. When the
 * view is created, the fragment reads page 1, the total count and the stats from that cache and
 * builds the adapter over that list, and loadNextPage appends later pages to it. A tapped
 * challenge is handed to the hosting ChallengeActivity.
 */
package com.rennera.challenge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.rennera.R;
import com.rennera.network.RequestManager;
import com.rennera.network.responsemodels.ChallengeStatsResponse;
import com.rennera.network.responsemodels.ChallengesItem;
import com.rennera.network.responsemodels.GetActiveChallengesResponse;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.customviews.CustomProximaBlackTextview;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChallengesFragment extends BaseChallengeFragment implements ChallengeSelectListener {

    @BindView(R.id.txEntryLikeCount)
    CustomProximaBlackTextview txEntryLikeCount;
    @BindView(R.id.txTitle)
    CustomProximaRegularTextview txTitle;
    @BindView(R.id.lytChallengeList)
    RecyclerView lytChallengeList;
    @BindView(R.id.lytNext)
    RelativeLayout lytNext;
    @BindView(R.id.txNext)
    CustomProximaBoldTextview txNext;
    @BindView(R.id.lytBack)
    RelativeLayout lytBack;

    /**
     * True while a page request is in flight. It is set after enqueue and cleared in both
     * callbacks, which keeps scrolling from firing overlapping requests.
     */
    private boolean loadingMore = false;
    private List<ChallengesItem> challenges;
    private ChallengesAdapter challengesAdapter;
    /**
     * Total number of challenges the server reports; paging stops once the adapter holds this
     * many.
     */
    private int totalCount;
    private int totalEntries;
    private int totalLikes;
    private String entryText;
    private String likeText;
    private LinearLayoutManager layoutManager;
    /**
     * Last page requested. Page 1 comes from the cache, so the first request triggered by
     * scrolling asks for page 2.
     */
    private int page = 1;

    public static ChallengesFragment newInstance() {
        return new ChallengesFragment();
    }

    /**
     * Fills the session cache the list starts from: page 1 of the active challenges and the
     * stats.
     */
    public static void fetchFirstPage(Context context) {
        // The two requests run independently, and each result is stored only on success; a failure
        // leaves the cache untouched.
        new RequestManager().getActiveChallenges(context, 1).enqueue(new Callback<GetActiveChallengesResponse>() {
            @Override
            public void onResponse(Call<GetActiveChallengesResponse> call, Response<GetActiveChallengesResponse> response) {
                if (response.isSuccessful())
                    AppPreferences.getInstance().setActiveChallenges(response.body());
            }

            @Override
            public void onFailure(Call<GetActiveChallengesResponse> call, Throwable t) {
            }
        });
        new RequestManager().getChallengeStats(context).enqueue(new Callback<ChallengeStatsResponse>() {
            @Override
            public void onResponse(Call<ChallengeStatsResponse> call, Response<ChallengeStatsResponse> response) {
                if (response.isSuccessful())
                    AppPreferences.getInstance().setChallengeStats(response.body());
            }

            @Override
            public void onFailure(Call<ChallengeStatsResponse> call, Throwable t) {
            }
        });
    }

    public ChallengesFragment() {
        super(R.layout.challenges_fragment);
    }

    @Override
    protected void initViews() {
        loadChallengesFromSession();
        setupBackButton();
    }

    private void setupBackButton() {
        lytBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
    }

    private void loadChallengesFromSession() {
        if (AppPreferences.getInstance() != null) {
            // A missing or empty cached list leaves challenges and totalCount unchanged.
            if (AppPreferences.getInstance().getActiveChallenges() != null && AppPreferences.getInstance().getActiveChallenges().getChallenges().size() > 0) {
                challenges = AppPreferences.getInstance().getActiveChallenges().getChallenges();
                // The total arrives as a string and is parsed here; a non-numeric value throws
                // NumberFormatException.
                totalCount = Integer.parseInt(AppPreferences.getInstance().getActiveChallenges().getTotalCount());
            }
            if (AppPreferences.getInstance().getChallengeStats() != null) {
                if (AppPreferences.getInstance().getChallengeStats().getTotalEntries() != null)
                    totalEntries = Integer.parseInt(AppPreferences.getInstance().getChallengeStats().getTotalEntries());
                if (AppPreferences.getInstance().getChallengeStats().getTotalLikes() != null)
                    totalLikes = Integer.parseInt(AppPreferences.getInstance().getChallengeStats().getTotalLikes());
            }
        }
        updateEntryLikeText();
        setupRecyclerView();
    }

    /**
     * Picks singular or plural words by count, and only values above 1 take the plural. For 3
     * entries and 1 like it shows 3, the entries string, the and string, 1 and the like string,
     * all joined by spaces.
     */
    @SuppressLint("SetTextI18n")
    private void updateEntryLikeText() {
        if (totalEntries > 1)
            entryText = getResources().getString(R.string.entries);
        else
            entryText = getResources().getString(R.string.entry);

        if (totalLikes > 1)
            likeText = getResources().getString(R.string.likes);
        else
            likeText = getResources().getString(R.string.like);

        txEntryLikeCount.setText(totalEntries + " " + entryText + " " + getResources().getString(R.string.and) + " " + totalLikes + " " + likeText);
    }

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(activity);
        challengesAdapter = new ChallengesAdapter(activity, this, challenges);
        lytChallengeList.setLayoutManager(layoutManager);
        lytChallengeList.setAdapter(challengesAdapter);
        // Paging is checked when the scroll state changes; onScrolled adds nothing of its own.
        lytChallengeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isAtBottom()) {
                    loadNextPage();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    // Requests the next page only while more challenges exist and no request is running.
    private void loadNextPage() {
        // For example, with totalCount 25 and 20 items loaded, a request goes out; once 25 are
        // loaded, nothing is requested.
        if (totalCount > challengesAdapter.getItemCount()) {
            if (!loadingMore) {
                // The page number is raised before the request and lowered again on an
                // unsuccessful response or a failure, so the next scroll retries the same page.
                page++;
                new RequestManager().getActiveChallenges(activity, page).enqueue(new Callback<GetActiveChallengesResponse>() {
                    @Override
                    public void onResponse(Call<GetActiveChallengesResponse> call, Response<GetActiveChallengesResponse> response) {
                        if (response.isSuccessful()) {
                            if (response != null && response.body() != null && response.body().getChallenges() != null) {
                                // Appends to the adapter's held list, which is the same list
                                // object this fragment passed in, and then redraws.
                                challengesAdapter.addChallenges(response.body().getChallenges());
                                challengesAdapter.notifyDataSetChanged();
                            }
                        } else {
                            page--;
                        }
                        loadingMore = false;
                    }

                    @Override
                    public void onFailure(Call<GetActiveChallengesResponse> call, Throwable t) {
                        page--;
                        loadingMore = false;
                    }
                });
                // Retrofit delivers enqueue callbacks later on the main thread, so setting the
                // flag after enqueue still happens before either callback clears it.
                loadingMore = true;
            }
        }
    }

    private boolean isAtBottom() {
        // True when the last visible row is the last item: with 10 items, a last visible position
        // of 9 gives 9 + 1 == 10.
        return layoutManager.findLastVisibleItemPosition() + 1 == challengesAdapter.getItemCount();
    }

    /**
     * Forwards the tapped challenge to the host, which must be ChallengeActivity.
     */
    @Override
    public void onChallengeSelected(ChallengesItem item) {
        ((ChallengeActivity) activity).selectChallenge(item);
    }
}
