/*
 * Shows FilterOperation entries in a RecyclerView, each row with the operation's name and icon
 * resources, and hands a tapped row's operation to the ItemEventListener. onCreateViewHolder
 * inflates the same row layout for every position, onBindViewHolder fills it from the list and
 * attaches the tap handler, and getItemCount reads that same list, so all three must see one
 * consistent list.
 */
package com.rennera.refactor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennera.R;
import com.rennera.refactor.processing.FilterOperation;

import java.util.List;

public class EditItemsAdapter extends RecyclerView.Adapter {

    private Context context;
    private ItemEventListener<FilterOperation> listener;
    /**
     * Held by reference, not copied; edits to it show up only when the RecyclerView rebinds rows.
     */
    public List<FilterOperation> items;

    public EditItemsAdapter(Context context, List<FilterOperation> items, ItemEventListener<FilterOperation> listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EditItemViewHolder viewHolder = new EditItemViewHolder(LayoutInflater.from(context).inflate(R.layout.edit_items_adapter, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EditItemViewHolder itemHolder = (EditItemViewHolder) holder;
        FilterOperation item = items.get(position);
        itemHolder.label.setText(item.getNameRes());
        itemHolder.icon.setImageResource(item.getIconRes());
        // The lambda captures this position's item, and each bind replaces the click listener, so
        // a recycled row never reports the item it showed before.
        itemHolder.itemView.setOnClickListener((v) -> handleItemClick(item, v));
    }

    /**
     * The tapped view is not used; only the operation reaches the listener.
     */
    private void handleItemClick(FilterOperation item, View v) {
        listener.onEvent(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class EditItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;
        RelativeLayout container;

        public EditItemViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.imgIcon);
            label = (TextView) itemView.findViewById(R.id.txLabel);
            container = (RelativeLayout) itemView.findViewById(R.id.lytEditItem);
        }
    }
}
