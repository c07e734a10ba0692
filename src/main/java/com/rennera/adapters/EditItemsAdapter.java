/*
 * Shows a row of edit-tool buttons from matching label and icon lists and reports the tapped tool
 * through OnItemSelectedListener. The tool is chosen from the row's position at tap time, not from
 * its label, so labels must come in the order contrast, brightness, saturation, rotate, crop for
 * the text to match the tool.
 */
package com.rennera.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennera.R;
import com.rennera.utils.EditTool;
import com.rennera.utils.callbacks.OnItemSelectedListener;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EditItemsAdapter extends RecyclerView.Adapter {

    private Context context;
    private View currentView;

    private List<String> labels;
    /**
     * Drawable resource ids, read at the same index as labels; it needs at least as many entries
     * as labels, because the row count comes from labels alone.
     */
    private List<Integer> icons;
    private OnItemSelectedListener itemSelectedListener;

    public EditItemsAdapter(Context context, List<String> labels, List<Integer> icons, OnItemSelectedListener itemSelectedListener) {
        this.context = context;
        this.labels = labels;
        this.icons = icons;
        this.itemSelectedListener = itemSelectedListener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        currentView = layoutInflater.inflate(R.layout.edit_items_adapter, viewGroup, false);
        return new EditItemViewHolder(currentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vH, int i) {
        final EditItemViewHolder itemHolder = (EditItemViewHolder) vH;

        itemHolder.labelView.setText(labels.get(i));

        // The icon is loaded from a resource id, not a URL.
        Picasso.with(context)
                .load(icons.get(i).intValue())
                .into(itemHolder.iconView);

        itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions 0 to 3 map to contrast, brightness, saturation and rotate; every other
                // position, including 4 and beyond and RecyclerView.NO_POSITION (-1), selects
                // CROP.
                if(itemHolder.getAdapterPosition() == 0){
                    itemSelectedListener.onItemSelected(EditTool.CONTRAST);
                }else if(itemHolder.getAdapterPosition() == 1){
                    itemSelectedListener.onItemSelected(EditTool.BRIGHTNESS);
                }else if(itemHolder.getAdapterPosition() == 2){
                    itemSelectedListener.onItemSelected(EditTool.SATURATION);
                }else if(itemHolder.getAdapterPosition() == 3){
                    itemSelectedListener.onItemSelected(EditTool.ROTATE);
                }else{
                    itemSelectedListener.onItemSelected(EditTool.CROP);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows labels only.
        return labels.size();
    }

    private class EditItemViewHolder extends RecyclerView.ViewHolder{
        ImageView iconView;
        TextView labelView;
        RelativeLayout itemLayout;

        public EditItemViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.imgIcon);
            labelView = view.findViewById(R.id.txLabel);
            itemLayout = view.findViewById(R.id.lytEditItem);
        }
    }

}
