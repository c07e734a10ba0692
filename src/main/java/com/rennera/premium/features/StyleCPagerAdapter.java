/*
 * Binds slider info items to pager pages with an image, a title, an optional subtitle and a
 * description, inflated from the style C pager layout. The image is chosen by matching the item's
 * feature name against six fixed names and loading a bundled drawable through Picasso. Every bind
 * sets each view in both branches, so a recycled holder never keeps the previous item's image or
 * subtitle.
 */
package com.rennera.premium.features;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rennera.R;
import com.rennera.network.responsemodels.SliderInfoItem;
import com.rennera.utils.customviews.CustomProximaRegularTextview;
import com.rennera.utils.customviews.CustomProximaSemiBoldTextview;
import com.squareup.picasso.Picasso;

import java.util.List;

public class StyleCPagerAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Kept by reference; getItemCount and onBindViewHolder both read this list directly.
     */
    private List<SliderInfoItem> items;

    public StyleCPagerAdapter(Context context, List<SliderInfoItem> items) {
        this.context = context;
        this.items = items;
    }


    /**
     * Holds the four child views of a page, looked up once when the holder is created.
     */
    private class StyleCViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        CustomProximaRegularTextview titleView;
        CustomProximaRegularTextview subtitleView;
        CustomProximaSemiBoldTextview descView;

        public StyleCViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.txFeatureName);
            subtitleView = itemView.findViewById(R.id.txSubTitle);
            descView = itemView.findViewById(R.id.txFeatureDesc);
            iconView = itemView.findViewById(R.id.imgFeature);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context and does not attach to the parent; RecyclerView
        // attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.style_c_pager_item, parent, false);
        return new StyleCPagerAdapter.StyleCViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StyleCPagerAdapter.StyleCViewHolder styleCViewHolder = (StyleCPagerAdapter.StyleCViewHolder) holder;
        // Matching is exact and case-sensitive. A name outside these six clears the image.
        if(items.get(position).getFeatureName().equals("unlimited")) {
            Picasso.with(context).load(R.drawable.unlock_pic).into(styleCViewHolder.iconView);
        }
        else if(items.get(position).getFeatureName().equals("visible")) {
            Picasso.with(context).load(R.drawable.visible_pic).into(styleCViewHolder.iconView);
        }
        else if(items.get(position).getFeatureName().equals("favorite")) {
            Picasso.with(context).load(R.drawable.fav_pic).into(styleCViewHolder.iconView);
        }
        else if(items.get(position).getFeatureName().equals("intensity")) {
            Picasso.with(context).load(R.drawable.intensity_pix).into(styleCViewHolder.iconView);
        }
        else if(items.get(position).getFeatureName().equals("copy")) {
            Picasso.with(context).load(R.drawable.copyedits_pic).into(styleCViewHolder.iconView);
        }
        else if(items.get(position).getFeatureName().equals("multiple")) {
            Picasso.with(context).load(R.drawable.multiple_pic).into(styleCViewHolder.iconView);
        }
        else {
            // A recycled holder may still have a Picasso load pending for its earlier item.
            // Cancelling it first stops that load from putting an image back after the view is
            // cleared.
            Picasso.with(context).cancelRequest(styleCViewHolder.iconView);
            styleCViewHolder.iconView.setImageDrawable(null);
        }


        styleCViewHolder.titleView.setText(items.get(position).getTitle());
        // Both null and "" count as no subtitle. For example, a subtitle of "" hides the view, and
        // GONE also frees the space it would take.
        if(items.get(position).getSubtitle() != null && !items.get(position).getSubtitle().equals("")) {
            styleCViewHolder.subtitleView.setVisibility(View.VISIBLE);
            styleCViewHolder.subtitleView.setText(items.get(position).getSubtitle());
        }
        else  {styleCViewHolder.subtitleView.setVisibility(View.GONE);}

        styleCViewHolder.descView.setText(items.get(position).getDesc());
    }

    @Override
    public int getItemCount() {
        // Read straight from the shared list, so the page count follows that list's current size.
        return items.size();
    }
}
