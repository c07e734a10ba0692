/*
 * Binds slider info items to text-only pager pages. Each page shows a title and a description from
 * one SliderInfoItem, inflated from the style B pager layout. The list passed in is kept by
 * reference, so the item count follows that list.
 */
package com.rennera.premium.features;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennera.R;
import com.rennera.network.responsemodels.SliderInfoItem;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;

import java.util.List;

public class StyleBPagerAdapter  extends RecyclerView.Adapter {
    private Context context;
    /**
     * Kept by reference; getItemCount and onBindViewHolder both read this list directly.
     */
    private List<SliderInfoItem> items;

    public StyleBPagerAdapter(Context context, List<SliderInfoItem> items) {
        this.context = context;
        this.items = items;

    }


    /**
     * Holds the two text views of a page, looked up once when the holder is created.
     */
    private class StyleBViewHolder extends RecyclerView.ViewHolder {

        CustomProximaBoldTextview titleView;
        CustomProximaRegularTextview descView;

        public StyleBViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.txFeatureName);
            descView = itemView.findViewById(R.id.txFeatureDesc);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context and does not attach to the parent; RecyclerView
        // attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.style_b_pager_item, parent, false);
        return new StyleBPagerAdapter.StyleBViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads the position argument rather than the holder's adapter position.
        StyleBPagerAdapter.StyleBViewHolder styleBViewHolder = (StyleBPagerAdapter.StyleBViewHolder) holder;
        // The title and description are written on every bind, so a recycled holder never keeps
        // text from an earlier item.
        styleBViewHolder.titleView.setText(items.get(position).getTitle());
        styleBViewHolder.descView.setText(items.get(position).getDesc());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
