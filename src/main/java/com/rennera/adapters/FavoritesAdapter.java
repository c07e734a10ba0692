/*
 * Shows a RecyclerView with two sections of preset previews, favorites and the full list, each
 * with a label row and with a spacer row between them when both are non-empty. getItemCount and
 * getItemViewType both work out this row layout from the sizes of the two lists, and
 * getDataPosition turns a row number back into a list index for onBindViewHolder. Tapping a star
 * shows the shared loading dialog and reports an add or remove to the OnAdjustmentChangedListener.
 * The dialog is closed when new lists arrive through setFavoriteItems or setAllItems.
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
import com.rennera.fragments.FavoritePresetsFragment.FavoriteAction;
import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.utils.Logger;
import com.rennera.utils.ProgressDialogManager;
import com.rennera.utils.callbacks.OnAdjustmentChangedListener;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter {

  private Context context;
  /**
   * Row type codes returned by getItemViewType and switched on in onCreateViewHolder and
   * onBindViewHolder; viewTypeEmpty is returned only when neither list has items.
   */
  private int viewTypeFavLabel = 0;
  private int viewTypeFavItem = 1;
  private int viewTypeSpace = 2;
  private int viewTypeAllLabel = 3;
  private int viewTypeAllItem = 4;
  private int viewTypeEmpty = 5;
  /**
   * Either list may be null or empty; every counting and mapping method treats null the same as
   * empty.
   */
  private List<PreviewsItem> favoriteItems;
  private List<PreviewsItem> allItems;
  /**
   * Receives every star tap as an added-or-removed action together with the preset's collection
   * name, code and plan.
   */
  private OnAdjustmentChangedListener listener;

  public FavoritesAdapter(final Context context, List<PreviewsItem> favoriteItems,
                          List<PreviewsItem> allItems, OnAdjustmentChangedListener listener) {
    this.context = context;
    this.favoriteItems = favoriteItems;
    this.allItems = allItems;
    this.listener = listener;
  }

  /**
   * Replaces the list that counting and row mapping read, then closes the loading dialog opened by
   * a star tap in onBindViewHolder.
   */
  public void setFavoriteItems(List<PreviewsItem> favorites) {
    this.favoriteItems = favorites;
    ProgressDialogManager.getInstance().dismissLoadingDialog();
  }

  public void setAllItems(List<PreviewsItem> all) {
    this.allItems = all;
    ProgressDialogManager.getInstance().dismissLoadingDialog();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView;
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    // Each row type inflates its own layout; the final else also takes viewTypeAllItem, so any
    // type not matched above gets an all-presets item row.
    if (viewType == viewTypeFavLabel) {
      itemView = inflater.inflate(R.layout.favorite_list_label_favs, parent, false);
      return new FavLabelViewHolder(itemView);
    } else if (viewType == viewTypeFavItem) {
      itemView = inflater.inflate(R.layout.favorite_list_fav_items, parent, false);
      return new FavItemViewHolder(itemView);
    } else if (viewType == viewTypeSpace) {
      itemView = inflater.inflate(R.layout.favorite_list_space, parent, false);
      return new SpaceViewHolder(itemView);
    } else if (viewType == viewTypeAllLabel) {
      itemView = inflater.inflate(R.layout.favorite_list_label_all, parent, false);
      return new AllLabelViewHolder(itemView);
    } else {
      itemView = inflater.inflate(R.layout.favorite_list_all_items, parent, false);
      return new AllItemViewHolder(itemView);
    }
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    // Label and spacer rows have static layouts, so only the two item types need binding below.
    int viewType = getItemViewType(position);
    Logger.getInstance().log("ROW", "" + position);

    if (viewType == viewTypeFavLabel) {

    } else if (viewType == viewTypeFavItem) {
      final FavItemViewHolder newHolder = (FavItemViewHolder) holder;
      // The position argument is mapped to an index in favoriteItems. For example, row 3 gives
      // favoriteItems[2].
      final PreviewsItem preview = favoriteItems.get(getDataPosition(position));
      Picasso.with(context)
              .load(preview.getThumbnailUrl())
              .fit()
              .centerCrop()
              .into(newHolder.image);

      // Color.parseColor throws IllegalArgumentException if the preset's color code is not a color
      // string it accepts.
      newHolder.presetLayout.setBackgroundColor(Color.parseColor(preview.getPresetColorCode()));
      newHolder.presetCodeText.setText(preview.getPresetCode());
      // Rows in the favorites section always start with a filled star.
      newHolder.starIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.star_icon_black));

      newHolder.favLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The star is switched to its outline at once, before the listener acts, and the loading
          // dialog stays up until a setter supplies new lists.
          ProgressDialogManager.getInstance().showLoadingDialog(context);
          newHolder.starIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.star_outline_icon_black));
          listener.onAdjustmentChanged(FavoriteAction.REMOVED_FROM_FAVS, preview.getCollectionName(), preview.getPresetCode(), preview.getPresetPlan());
        }
      });

    } else if (viewType == viewTypeSpace) {

    } else if (viewType == viewTypeAllLabel) {

    } else if (viewType == viewTypeAllItem) {
      final AllItemViewHolder newHolder = (AllItemViewHolder) holder;
      // getDataPosition skips the favorites section here; see the worked example there.
      final PreviewsItem preview = allItems.get(getDataPosition(position));
      Picasso.with(context)
              .load(preview.getThumbnailUrl())
              .fit()
              .centerCrop()
              .into(newHolder.image);

      newHolder.presetLayout.setBackgroundColor(Color.parseColor(preview.getPresetColorCode()));
      newHolder.presetCodeText.setText(preview.getPresetCode());
      // Rows in the all-presets section always start with an outline star, even for presets that
      // are also favorites.
      newHolder.starIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.star_outline_icon_black));

      newHolder.favLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ProgressDialogManager.getInstance().showLoadingDialog(context);
          newHolder.starIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.star_icon_black));
          listener.onAdjustmentChanged(FavoriteAction.ADDED_TO_FAVS, preview.getCollectionName(), preview.getPresetCode(), preview.getPresetPlan());
        }
      });
    }
  }

  @Override
  public int getItemCount() {
    // Adds one label row per non-empty list, plus one spacer row when both are non-empty; for
    // example, 2 favorites and 3 presets give 2+1+3+1+1 = 8 rows.
    int count = 0;
    if (favoriteItems != null && favoriteItems.size() > 0) {
      //Number of favorite preset items
      count = count + favoriteItems.size();
      //Number of "Favorite" labels
      count = count + 1;
    }

    if (allItems != null && allItems.size() > 0) {
      //Number of all presets
      count = count + allItems.size();
      //Number of "All" labels
      count = count + 1;
    }

    if (allItems != null && favoriteItems != null && favoriteItems.size() > 0 && allItems.size() > 0) {
      //Number of spaces
      count = count + 1;
    }

    return count;
  }

  /**
   * Turns a row number into an index for the list of that row's section, and returns -1 for label
   * and spacer rows. With 2 favorites and both lists filled, rows are 0 label, 1-2 favorites, 3
   * spacer, 4 all label, 5 onward presets, so row 5 gives 5-1-2-2 = 0.
   */
  private int getDataPosition(int row) {
    if (getItemViewType(row) == viewTypeFavItem) {
      int pos = row - 1;
      return pos;
    } else if (getItemViewType(row) == viewTypeAllItem) {
      if (favoriteItems != null && favoriteItems.size() > 0) {
        // The two extra rows are the spacer and the "all" label that sit between the favorites and
        // the all-presets items.
        int different = 2;
        int pos = row - 1 - favoriteItems.size() - different;
        return pos;
      } else {
        // With no favorites section, only the "all" label comes before the presets, so row 1 maps
        // to index 0.
        return row - 1;
      }
    } else {
      return -1;
    }
  }

  @Override
  public int getItemViewType(int position) {
    // Both sections present: favorites label, favorite rows, spacer, "all" label, then preset
    // rows.
    if (favoriteItems != null && favoriteItems.size() > 0 && allItems != null && allItems.size() > 0) {
      if (position == 0) { //favs
        return viewTypeFavLabel;
      } else if (position > 0 && position < (1 + favoriteItems.size())) {
        return viewTypeFavItem;
      } else if (position == favoriteItems.size() + 1) {
        return viewTypeSpace;
      } else if (position == favoriteItems.size() + 2) { //all
        return viewTypeAllLabel;
      } else {
        return viewTypeAllItem;
      }
    } else if (favoriteItems != null && favoriteItems.size() > 0 && (allItems == null || allItems.size() <= 0)) {
      if (position == 0) {
        return viewTypeFavLabel;
      } else {
        return viewTypeFavItem;
      }
    } else if (allItems != null && allItems.size() > 0 && (favoriteItems == null || favoriteItems.size() <= 0)) {
      if (position == 0) {
        return viewTypeAllLabel;
      } else {
        return viewTypeAllItem;
      }
    }
    return viewTypeEmpty;
  }

  private class FavLabelViewHolder extends RecyclerView.ViewHolder {
    public FavLabelViewHolder(View itemView) {
      super(itemView);
    }
  }

  private class FavItemViewHolder extends RecyclerView.ViewHolder {
    ImageView image;
    RelativeLayout presetLayout;
    CustomProximaBoldTextview presetCodeText;
    RelativeLayout favLayout;
    ImageView starIcon;

    public FavItemViewHolder(View itemView) {
      super(itemView);
      image = itemView.findViewById(R.id.imgPresetImage);
      presetLayout = itemView.findViewById(R.id.lytPresetCode);
      presetCodeText = itemView.findViewById(R.id.txPresetCode);
      favLayout = itemView.findViewById(R.id.lytFav);
      starIcon = itemView.findViewById(R.id.imgStarIcon);
    }
  }

  private class SpaceViewHolder extends RecyclerView.ViewHolder {
    public SpaceViewHolder(View itemView) {
      super(itemView);
    }
  }

  private class AllLabelViewHolder extends RecyclerView.ViewHolder {
    public AllLabelViewHolder(View itemView) {
      super(itemView);
    }
  }

  private class AllItemViewHolder extends RecyclerView.ViewHolder {
    ImageView image;
    RelativeLayout presetLayout;
    CustomProximaBoldTextview presetCodeText;
    RelativeLayout favLayout;
    ImageView starIcon;

    public AllItemViewHolder(View itemView) {
      super(itemView);
      image = itemView.findViewById(R.id.imgPresetImage);
      presetLayout = itemView.findViewById(R.id.lytPresetCode);
      presetCodeText = itemView.findViewById(R.id.txPresetCode);
      favLayout = itemView.findViewById(R.id.lytFav);
      starIcon = itemView.findViewById(R.id.imgStarIcon);
    }
  }
}
