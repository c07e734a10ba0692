/*
 * Shows one row per highlight image URL of a single preset, with each row pairing that image with
 * the preset's code on a background of the preset's colour. Every row comes from the preset passed
 * to the constructor, so only the image differs between rows.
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
import com.rennera.network.responsemodels.RenneraHqPresetsItem;
import com.rennera.utils.customviews.CustomProximaBlackTextview;
import com.squareup.picasso.Picasso;

public class TaskDetailAdapter extends RecyclerView.Adapter {
    private Context context;
    private RenneraHqPresetsItem item;

    public TaskDetailAdapter(Context context, RenneraHqPresetsItem item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.task_detail_item, parent, false);
        return new TaskDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TaskDetailViewHolder viewHolder = (TaskDetailViewHolder) holder;
        viewHolder.labelText.setText(item.getCode());
        // Color.parseColor throws for an unparseable colorcode, and every row gets the same
        // colour.
        viewHolder.layout.setBackgroundColor(Color.parseColor(item.getColorcode()));

        // The image index is the position argument, which stays in range of the same list
        // that getItemCount counts.
        Picasso.with(context).load(item.getHighlightImageUrls().get(position)).placeholder(R.drawable.bg_collection_item).into(viewHolder.image);
    }

    @Override
    public int getItemCount() {
        // The row count equals the number of highlight image URLs. An empty list shows nothing,
        // and the list must be non-null.
        return item.getHighlightImageUrls().size();
    }

    /**
     * Looks up the row's image, label and coloured layout once per inflated row.
     */
    private class TaskDetailViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        CustomProximaBlackTextview labelText;
        RelativeLayout layout;


        public TaskDetailViewHolder(View v) {
            super(v);
            labelText = v.findViewById(R.id.txCollectionLabel);
            image = v.findViewById(R.id.imgHolder);
            layout = v.findViewById(R.id.lytPresetCode);
        }
    }
}
