/*
 * Binds premium feature items to pager pages. Each page shows an icon, a title and a description
 * taken from one PremiumFeatureItem. Pages are inflated from the popup pager layout, and the
 * stored context is used only to load icons through Picasso. The list passed in is kept as-is, so
 * the item count follows that list.
 */
package com.rennera.premium.features;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rennera.R;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PremiumFeatureAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The same list the caller uses, not a copy. In the premium dialog it also sets the page
     * indicator count.
     */
    private List<PremiumFeatureItem> items;



    public PremiumFeatureAdapter(Context context, List<PremiumFeatureItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Caches the three child views of a page so binding does not have to look them up again.
     */
    private class FeatureViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        CustomProximaBoldTextview title;
        CustomProximaRegularTextview description;

        public FeatureViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.imgFeature);
            title = itemView.findViewById(R.id.txFeatureName);
            description = itemView.findViewById(R.id.txFeatureDesc);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context and does not attach to the parent, since RecyclerView
        // attaches item views itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.popup_pager_item, parent, false);
        return new PremiumFeatureAdapter.FeatureViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PremiumFeatureAdapter.FeatureViewHolder featureViewHolder = (PremiumFeatureAdapter.FeatureViewHolder) holder;
        // Reads the position argument rather than the holder's adapter position. The icon is a
        // drawable resource loaded through Picasso.
        Picasso.with(context).load(items.get(position).getIconRes()).into(featureViewHolder.icon);
        featureViewHolder.title.setText(items.get(position).getTitle());
        featureViewHolder.description.setText(items.get(position).getDescription());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
