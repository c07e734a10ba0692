/*
 * Shows challenges as rows of a background image and a title, and reports a tapped row's challenge
 * to a ChallengeSelectListener. The list passed to the constructor is held and read by position,
 * and addChallenges appends to that same list for paging.
 */
package com.rennera.challenge;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennera.R;
import com.rennera.network.responsemodels.ChallengesItem;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChallengesAdapter extends RecyclerView.Adapter {

    private Context context;
    private ChallengeSelectListener listener;
    private List<ChallengesItem> challenges;

    public ChallengesAdapter(Context context, ChallengeSelectListener listener, List<ChallengesItem> challenges) {
        this.context = context;
        this.listener = listener;
        this.challenges = challenges;
    }

    /**
     * Appends to the held list and ignores null. It does not notify the RecyclerView, so callers
     * must call notifyDataSetChanged afterwards, as the challenge list's paging does.
     */
    public void addChallenges(List<ChallengesItem> challenges) {
        if (challenges != null)
            this.challenges.addAll(challenges);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.challenge_item, parent, false);
        return new ChallengeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChallengeViewHolder challengeViewHolder = (ChallengeViewHolder) holder;
        // The image URL is the images host (the setting rennera.images.url, else the fixed host) followed by getBgImageMobile.
        Picasso.with(context).load(System.getProperty("rennera.images.url", "https://images.example/") + challenges.get(position).getBgImageMobile()).fit().centerCrop().into(challengeViewHolder.image);
        challengeViewHolder.title.setText(challenges.get(position).getTitle());
        // Each bind sets a new listener, which replaces the one left from the row's previous item.
        challengeViewHolder.container.setOnClickListener(view -> onItemClick(challengeViewHolder, view));
    }

    /**
     * Reads the holder's adapter position at click time rather than the position it was bound at,
     * so the challenge reported is the one the row shows now.
     */
    private void onItemClick(ChallengeViewHolder holder, View view) {
        listener.onChallengeSelected(challenges.get(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return challenges.size();
    }

    /**
     * Row views are looked up by id once, when the row is created, and reused on every bind.
     */
    private class ChallengeViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView image;
        CustomProximaBoldTextview title;

        public ChallengeViewHolder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(R.id.lytChallenge);
            image = (ImageView) view.findViewById(R.id.imgChallenge);
            title = (CustomProximaBoldTextview) view.findViewById(R.id.txChallengeTitle);
        }
    }
}
