/*
 * Shows one card per free preset from a GetFreePresetsResponse: a highlight image loaded by
 * Picasso, the preset code on a background of the preset's color, and the collection name. There
 * are no header rows and there is a single view type, so getItemCount and onBindViewHolder both
 * read the response's free preset list directly. A long collection name containing a space is
 * split over two lines.
 */
package com.rennera.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennera.R;
import com.rennera.network.responsemodels.FreePresetsItem;
import com.rennera.network.responsemodels.GetFreePresetsResponse;
import com.rennera.utils.customviews.CustomProximaBlackTextview;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.squareup.picasso.Picasso;

public class FreeCollectionsAdapter extends RecyclerView.Adapter {

  private Context context;
  private GetFreePresetsResponse response;

  public FreeCollectionsAdapter(final Context context, GetFreePresetsResponse response) {
    this.context = context;
    this.response = response;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.free_collections_adapter_item, parent, false);
    return new CollectionViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    CollectionViewHolder newHolder = (CollectionViewHolder) holder;
    // There are no header rows, so the position argument indexes the preset list directly.
    FreePresetsItem item = response.getFreePresets().get(position);

    // centerInside scales the image to fit inside the view without cropping; the placeholder shows
    // until the load finishes.
    Picasso.with(context)
            .load(item.getHighlightImageUrl())
            .placeholder(R.drawable.bg_collection_item)
            .fit() .centerInside()
            .into(newHolder.image);

    newHolder.presetCodeText.setText(item.getCode());
    // A color code that Color.parseColor does not accept throws IllegalArgumentException.
    newHolder.presetCodeLayout.setBackgroundColor(Color.parseColor(item.getColorcode()));

    // Names longer than 13 characters that contain a space show their first word on one line and
    // the other words on the next, each followed by a space. For example, "Golden Hour Glow" (16
    // characters) becomes "Golden" and "Hour Glow ".
    if(item.getCollectionName().contains(" ") && item.getCollectionName().length() > 13) {
      String array[] = item.getCollectionName().split(" ");
      String secondPart = "";
      for(int i=1; i < array.length;i++) {
        secondPart = secondPart + array[i] + " ";
      }
      newHolder.collectionNameText.setText(array[0]+ "\n" + secondPart);
    } else {
      newHolder.collectionNameText.setText(item.getCollectionName());
    }
  }

  @Override
  public int getItemCount() {
    // A null response or a null preset list counts as zero rows, so onBindViewHolder is never
    // called without data.
    if(response == null || response.getFreePresets() == null) {
      return 0;
    } return response.getFreePresets().size();
  }

  private class CollectionViewHolder extends RecyclerView.ViewHolder {
    RelativeLayout rootLayout;
    CardView cardView;
    ImageView image;
    RelativeLayout collectionNameLayout;
    CustomProximaBoldTextview collectionNameText;
    RelativeLayout presetCodeLayout;
    CustomProximaBlackTextview presetCodeText;

    public CollectionViewHolder(View itemView) {
      super(itemView);
      rootLayout = itemView.findViewById(R.id.lytCard);
      cardView = itemView.findViewById(R.id.cardView);
      image = itemView.findViewById(R.id.imgMainImage);
      collectionNameLayout = itemView.findViewById(R.id.lytCollectionName);
      collectionNameText = itemView.findViewById(R.id.txCollectionName);
      presetCodeLayout = itemView.findViewById(R.id.lytPresetCode);
      presetCodeText = itemView.findViewById(R.id.txPresetCode);
    }
  }
}
