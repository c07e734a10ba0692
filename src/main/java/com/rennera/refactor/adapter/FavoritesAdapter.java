/*
 * Shows two preset lists in one RecyclerView: a favorites section and an all-items section, each
 * under a label row, with a spacer row between them when both are non-empty. getItemViewType
 * decides each position's row kind from the two list sizes, getItemIndex turns a position into an
 * index into the matching list, and getItemCount adds up the same rows, so the three must stay in
 * step. Tapping a row's star shows a loading dialog, flips the star and reports the add or remove
 * to FavoriteActionListener. setFavoriteItems and setAllItems swap in new lists and dismiss that
 * dialog.
 */
package com.rennera.refactor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennera.R;
import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.utils.ProgressDialogManager;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<PreviewsItem> favoriteItems;
    private List<PreviewsItem> allItems;

    /**
     * Row kinds returned by getItemViewType; TYPE_EMPTY comes back only when both lists are null
     * or empty, and then getItemCount is 0, so no row asks for it.
     */
    private int TYPE_LABEL_FAVS = 0;
    private int TYPE_FAV_ITEM = 1;
    private int TYPE_SPACE = 2;
    private int TYPE_LABEL_ALL = 3;
    private int TYPE_ALL_ITEM = 4;
    private int TYPE_EMPTY = 5;

    private FavoriteActionListener listener;

    public FavoritesAdapter(Context context, List<PreviewsItem> favoriteItems, List<PreviewsItem> allItems, FavoriteActionListener listener) {
        this.context = context;
        this.favoriteItems = favoriteItems;
        this.allItems = allItems;
        this.listener = listener;
    }

    /**
     * Replaces the list reference and closes the loading dialog but does not notify the
     * RecyclerView, so the caller must trigger a refresh for the new rows to show.
     */
    public void setFavoriteItems(List<PreviewsItem> favoriteItems) {
        this.favoriteItems = favoriteItems;
        ProgressDialogManager.getInstance().dismissLoadingDialog();
    }

    /**
     * Works like setFavoriteItems, for the all-items section.
     */
    public void setAllItems(List<PreviewsItem> allItems) {
        this.allItems = allItems;
        ProgressDialogManager.getInstance().dismissLoadingDialog();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LABEL_FAVS) {
            v = inflater.inflate(R.layout.favorite_list_label_favs, parent, false);
            return new LabelFavsViewHolder(v);
        } else if (viewType == TYPE_FAV_ITEM) {
            v = inflater.inflate(R.layout.favorite_list_fav_items, parent, false);
            return new FavItemViewHolder(v);
        } else if (viewType == TYPE_SPACE) {
            v = inflater.inflate(R.layout.favorite_list_space, parent, false);
            return new SpaceViewHolder(v);
        } else if (viewType == TYPE_LABEL_ALL) {
            v = inflater.inflate(R.layout.favorite_list_label_all, parent, false);
            return new LabelAllViewHolder(v);
        } else {
            // Covers TYPE_ALL_ITEM, and would also take TYPE_EMPTY, which never occurs while
            // getItemCount is 0.
            v = inflater.inflate(R.layout.favorite_list_all_items, parent, false);
            return new AllItemViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        // Label and spacer rows have fixed content, so only the two item kinds need binding.
        if (viewType == TYPE_LABEL_FAVS) {
        } else if (viewType == TYPE_FAV_ITEM) {
            final FavItemViewHolder viewHolder = (FavItemViewHolder) holder;
            final PreviewsItem item = favoriteItems.get(getItemIndex(position));

            // Rows with no thumbnail URL skip the Picasso load.
            if (item.getThumbnailUrl() != null && !item.getThumbnailUrl().equals("")) {
                Picasso.with(context).load(item.getThumbnailUrl()).fit().centerCrop().into(viewHolder.presetImage);
            }

            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
            // as an empty one, so every item needs a valid color code like "#RRGGBB".
            viewHolder.presetCodeLayout.setBackgroundColor(Color.parseColor(item.getPresetColorCode()));
            viewHolder.presetCode.setText(item.getPresetCode());
            // Favorites rows start with the filled star, and a tap switches to the outline star
            // and reports REMOVED_FROM_FAVS.
            viewHolder.starIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.star_icon_black));

            viewHolder.favLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The star changes before the listener call so the tap shows at once; the
                    // dialog stays up until setFavoriteItems or setAllItems dismisses it.
                    ProgressDialogManager.getInstance().showLoadingDialog(context);
                    viewHolder.starIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.star_outline_icon_black));
                    listener.onFavoriteAction(FavoriteAction.REMOVED_FROM_FAVS, item.getCollectionName(), item.getPresetCode(), item.getPresetPlan());
                }
            });
        } else if (viewType == TYPE_SPACE) {
        } else if (viewType == TYPE_LABEL_ALL) {
        } else if (viewType == TYPE_ALL_ITEM) {
            final AllItemViewHolder viewHolder = (AllItemViewHolder) holder;
            final PreviewsItem item = allItems.get(getItemIndex(position));

            if (item.getThumbnailUrl() != null && !item.getThumbnailUrl().equals("")) {
                Picasso.with(context).load(item.getThumbnailUrl()).fit().centerCrop().into(viewHolder.presetImage);
            }

            viewHolder.presetCodeLayout.setBackgroundColor(Color.parseColor(item.getPresetColorCode()));
            viewHolder.presetCode.setText(item.getPresetCode());
            // All-items rows start with the outline star, and a tap fills it and reports
            // ADDED_TO_FAVS.
            viewHolder.starIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.star_outline_icon_black));

            viewHolder.favLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProgressDialogManager.getInstance().showLoadingDialog(context);
                    viewHolder.starIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.star_icon_black));
                    listener.onFavoriteAction(FavoriteAction.ADDED_TO_FAVS, item.getCollectionName(), item.getPresetCode(), item.getPresetPlan());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Example: 2 favorites and 3 other items give (2 + 1) + (3 + 1) + 1 spacer = 8 rows; with
        // no favorites the same 3 items give 4.
        int count = 0;

        if (favoriteItems != null && favoriteItems.size() > 0) {
            //+1 is header
            count = count + favoriteItems.size() + 1;
        }

        if (allItems != null && allItems.size() > 0) {
            //+1 is header
            count = count + allItems.size() + 1;
        }

        //+1 is space
        if (allItems != null && favoriteItems != null && favoriteItems.size() > 0 && allItems.size() > 0) {
            count++;
        }

        return count;
    }

    /**
     * Returns -1 for label and spacer rows; onBindViewHolder calls it only for the two item kinds.
     */
    private int getItemIndex(int position) {
        if (getItemViewType(position) == TYPE_FAV_ITEM) {
            // Favorites start right after the favorites label at position 0, so position 1 is
            // index 0.
            return position - 1;
        } else if (getItemViewType(position) == TYPE_ALL_ITEM) {
            // With 2 favorites, positions 0 to 4 are the label, two favorites, spacer and
            // all-items label, so position 5 maps to (5 - 1) - 2 - 1 - 1 = 0, the first all-items
            // entry.
            if (favoriteItems != null && favoriteItems.size() > 0) {
                // skip the favorites header and items, the space row and the all-items header
                return (position - 1) - (favoriteItems.size()) - 1 - 1;
            } else {
                // Without favorites there is no spacer and the all-items label sits at position 0,
                // so position 1 is index 0.
                return position - 1;
            }
        } else {
            return -1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Both sections present: with 2 favorites, position 3 is the spacer, 4 the all-items
        // label, and everything from 5 on is an all-items row.
        if (favoriteItems != null && favoriteItems.size() > 0 && allItems != null && allItems.size() > 0) {
            if (position == 0) {
                return TYPE_LABEL_FAVS;
            } else if (position > 0 && position < (favoriteItems.size() + 1)) {
                return TYPE_FAV_ITEM;
            } else if (position == (favoriteItems.size() + 1)) {
                return TYPE_SPACE;
            } else if (position == (favoriteItems.size() + 2)) {
                return TYPE_LABEL_ALL;
            } else {
                return TYPE_ALL_ITEM;
            }
        } else if (favoriteItems != null && favoriteItems.size() > 0 && (allItems == null || allItems.size() <= 0)) {
            // Only favorites: the label at 0 and favorites after it, with no spacer.
            if (position == 0) {
                return TYPE_LABEL_FAVS;
            } else {
                return TYPE_FAV_ITEM;
            }
        } else if (allItems != null && allItems.size() > 0 && (favoriteItems == null || favoriteItems.size() <= 0)) {
            // Only all-items: its label takes position 0.
            if (position == 0) {
                return TYPE_LABEL_ALL;
            } else {
                return TYPE_ALL_ITEM;
            }
        } else {
            return TYPE_EMPTY;
        }
    }

    /**
     * FavItemViewHolder and AllItemViewHolder look up the same view IDs; they differ only in the
     * layout inflated for them.
     */
    private class FavItemViewHolder extends RecyclerView.ViewHolder {
        ImageView presetImage;
        RelativeLayout presetCodeLayout;
        CustomProximaBoldTextview presetCode;
        RelativeLayout favLayout;
        ImageView starIcon;

        public FavItemViewHolder(View itemView) {
            super(itemView);
            presetImage = (ImageView) itemView.findViewById(R.id.imgPresetImage);
            presetCodeLayout = (RelativeLayout) itemView.findViewById(R.id.lytPresetCode);
            presetCode = (CustomProximaBoldTextview) itemView.findViewById(R.id.txPresetCode);
            favLayout = (RelativeLayout) itemView.findViewById(R.id.lytFav);
            starIcon = (ImageView) itemView.findViewById(R.id.imgStarIcon);
        }
    }

    private class AllItemViewHolder extends RecyclerView.ViewHolder {
        ImageView presetImage;
        RelativeLayout presetCodeLayout;
        CustomProximaBoldTextview presetCode;
        RelativeLayout favLayout;
        ImageView starIcon;

        public AllItemViewHolder(View itemView) {
            super(itemView);
            presetImage = (ImageView) itemView.findViewById(R.id.imgPresetImage);
            presetCodeLayout = (RelativeLayout) itemView.findViewById(R.id.lytPresetCode);
            presetCode = (CustomProximaBoldTextview) itemView.findViewById(R.id.txPresetCode);
            favLayout = (RelativeLayout) itemView.findViewById(R.id.lytFav);
            starIcon = (ImageView) itemView.findViewById(R.id.imgStarIcon);
        }
    }

    /**
     * Label and spacer holders keep no views because their rows are never bound.
     */
    private class LabelFavsViewHolder extends RecyclerView.ViewHolder {
        public LabelFavsViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class SpaceViewHolder extends RecyclerView.ViewHolder {
        public SpaceViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class LabelAllViewHolder extends RecyclerView.ViewHolder {
        public LabelAllViewHolder(View itemView) {
            super(itemView);
        }
    }
}
