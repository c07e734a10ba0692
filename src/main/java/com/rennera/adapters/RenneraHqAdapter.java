/*
 * Renders one card per Rennera HQ preset, showing its image, code and colour band, plus either
 * task progress or an unlocked label. Binding reads the preset at the bound position. Tapping a
 * locked card opens TaskDetailActivity with that card's current adapter position as the index
 * extra.
 */
package com.rennera.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennera.R;
import com.rennera.activities.TaskDetailActivity;
import com.rennera.network.responsemodels.RenneraHqPresetsItem;
import com.rennera.network.responsemodels.RenneraHqPresetsResponse;
import com.rennera.utils.customviews.CustomProximaBlackTextview;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.squareup.picasso.Picasso;

/**
 * One card per entry in response.getRenneraHqPresets(). The response and its list must be non-null,
 * or getItemCount throws.
 */
public class RenneraHqAdapter extends RecyclerView.Adapter {
    private Context context;
    private RenneraHqPresetsResponse response;

    public RenneraHqAdapter(Context context, RenneraHqPresetsResponse response) {
        this.context = context;
        this.response = response;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every item uses the same layout, so viewType is ignored.
        View view = inflater.inflate(R.layout.rennera_hq_adapter_item, parent, false);
        return new RenneraHqViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final RenneraHqViewHolder viewHolder = (RenneraHqViewHolder) holder;
        // The preset is looked up by the position argument rather than the holder's current
        // adapter position.
        final RenneraHqPresetsItem item = response.getRenneraHqPresets().get(position);
        // Picasso shows the placeholder until the image loads, and fit().centerCrop() scales the
        // image to the ImageView's measured size.
        Picasso.with(context).load(item.getHighlightImageUrl()).placeholder(R.drawable.bg_collection_item).fit().centerCrop().into(viewHolder.image);
        viewHolder.presetCodeText.setText(item.getCode());
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so each
        // preset's colorcode must be a valid colour such as #RRGGBB.
        viewHolder.presetCodeLayout.setBackgroundColor(Color.parseColor(item.getColorcode()));
        if (!item.isIsUnlocked()) {
            // A locked preset shows its progress as current / total; for example, 2 of 5 tasks
            // shows "2 / 5". getTask() must be non-null here.
            viewHolder.collectionNameText.setText(item.getTask().getCurrent() + " / " + item.getTask().getTotal());
            viewHolder.actionButtonText.setText(context.getResources().getString(R.string.view_free));
            // Both branches set the button's visibility, so a recycled holder never keeps the
            // previous card's state.
            viewHolder.actionButtonLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.collectionNameText.setText(context.getResources().getString(R.string.unlocked));
            viewHolder.actionButtonLayout.setVisibility(View.GONE);
        }

        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock check uses the item captured at bind time, but the index comes from the
                // holder's adapter position at tap time. Taps on unlocked cards do nothing.
                if (!item.isIsUnlocked()) {
                    Intent intent = new Intent(context, TaskDetailActivity.class);
                    intent.putExtra("index", viewHolder.getAdapterPosition());
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return response.getRenneraHqPresets().size();
    }

    /**
     * Looks up the card's views once per inflated item.
     */
    private class RenneraHqViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout cardLayout;
        CardView cardView;
        ImageView image;
        RelativeLayout actionButtonLayout;
        CustomProximaBoldTextview actionButtonText;
        RelativeLayout collectionNameLayout;
        CustomProximaBoldTextview collectionNameText;
        RelativeLayout presetCodeLayout;
        CustomProximaBlackTextview presetCodeText;


        public RenneraHqViewHolder(View v) {
            super(v);
            cardLayout = v.findViewById(R.id.lytCard);
            cardView = v.findViewById(R.id.cardView);
            image = v.findViewById(R.id.imgMainImage);
            actionButtonLayout = v.findViewById(R.id.lytActionButton);
            actionButtonText = v.findViewById(R.id.txActionButton);
            collectionNameLayout = v.findViewById(R.id.lytCollectionName);
            collectionNameText = v.findViewById(R.id.txCollectionName);
            presetCodeLayout = v.findViewById(R.id.lytPresetCode);
            presetCodeText = v.findViewById(R.id.txPresetCode);
        }
    }
}
