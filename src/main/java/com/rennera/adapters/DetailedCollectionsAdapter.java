/*
 * Lists the presets of one collection as image tiles, each labelled with its preset code on the
 * collection's colour, with an optional footer at the end. A row's position is used directly as
 * the index into the collection's preset list, and withHeader decides whether one extra footer row
 * follows the last preset.
 */
package com.rennera.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennera.R;
import com.rennera.network.responsemodels.CollectionsItem;
import com.rennera.network.responsemodels.PresetsItem;
import com.rennera.utils.customviews.CustomProximaBlackTextview;
import com.squareup.picasso.Picasso;

public class DetailedCollectionsAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Holds the most recently inflated view and is overwritten on each onCreateViewHolder call.
     */
    private View currentView;
    private CollectionsItem collection;

    private int TYPE_ITEM = 0, TYPE_FOOTER = 1;

    /**
     * 0 adds a footer row; any other value shows only the presets.
     */
    private int withHeader;

    public DetailedCollectionsAdapter(Context context, CollectionsItem collection, int withHeader) {
        this.context = context;
        this.collection = collection;
        this.withHeader = withHeader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());

        if (viewType == TYPE_ITEM) {
            currentView = layoutInflater.inflate(R.layout.detailed_collections_adapter_items, viewGroup, false);
            return new PresetViewHolder(currentView);
        }else {
            currentView = layoutInflater.inflate(R.layout.detailed_collections_footer, viewGroup, false);
            return new DetailedFooterViewHolder(currentView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder i, int position) {
        // Footer rows bind nothing and only show their inflated layout.
        if(getItemViewType(position) == TYPE_ITEM) {
            PresetViewHolder holder = (PresetViewHolder) i;
            // The position is the preset index directly, since no row comes before the presets.
            holder.labelText.setText(((PresetsItem) collection.getPresets().get(position)).getCode());
            // Color.parseColor throws for a colour string it does not accept, so colorcode must
            // parse.
            holder.presetCodeLayout.setBackgroundColor(Color.parseColor(collection.getColorcode()));

            // No fit or centerCrop here, so scaling is left to the ImageView.
            Picasso.with(context)
                    .load(((PresetsItem) collection.getPresets().get(position)).getHighlightImageUrl())
                    .placeholder(R.drawable.bg_collection_item)
                    .into(holder.imageHolder);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (withHeader == 0) {
            // With 4 presets and withHeader 0, positions 0 to 3 are presets and position 4 is the
            // footer.
            if (position == (collection.getPresets().size())) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // Must agree with getItemViewType: there is one extra row only when withHeader is 0.
        if (withHeader == 0) {
            return collection.getPresets().size() + 1;
        } else {
            return collection.getPresets().size();
        }
    }

    private class PresetViewHolder extends RecyclerView.ViewHolder {
        CustomProximaBlackTextview labelText;
        ImageView imageHolder;
        RelativeLayout presetCodeLayout;

        public PresetViewHolder(View view) {
            super(view);

            labelText = view.findViewById(R.id.txCollectionLabel);
            imageHolder = view.findViewById(R.id.imgHolder);
            presetCodeLayout = view.findViewById(R.id.lytPresetCode);
        }
    }

    private class DetailedFooterViewHolder extends RecyclerView.ViewHolder {
        public DetailedFooterViewHolder(View view) {
            super(view);
        }
    }
}
