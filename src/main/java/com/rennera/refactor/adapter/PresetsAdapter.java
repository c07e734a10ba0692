/*
 * Shows a horizontal list of photo-editing choices: a shop card, the original photo, an optional
 * last-edit card, optional favorite presets followed by a spacer, and then all preset previews. On
 * the favorites tab it shows only a spacer and the favorites, or a single hint row when there are
 * none. getItemViewType decides the row layout, getItemCount sizes it, and toPreviewIndex and
 * toFavoriteIndex map adapter positions back into the two lists. All of these must agree.
 * selectedPosition holds one adapter position that binding compares against to draw the selected
 * overlay, and clicks report through ItemSelectionListener.
 */
package com.rennera.refactor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennera.R;
import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.refactor.EditSession;
import com.rennera.refactor.fragment.PresetsFragment;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder receives the base holder type and
 * casts it according to getItemViewType(position).
 */
public class PresetsAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<PreviewsItem> previews;
    private List<PreviewsItem> favoritePreviews;
    /**
     * Row kinds returned by getItemViewType. onCreateViewHolder and onBindViewHolder compare
     * against these same values, so a new kind has to be added to all three methods.
     */
    private int SHOP_VIEW_TYPE = 0;
    private int ORIGINAL_IMAGE_VIEW_TYPE = 1;
    private int PRESET_IMAGE_VIEW_TYPE = 2;
    private int LAST_EDIT_VIEW_TYPE = 3;
    private int FAVORITE_PRESET_VIEW_TYPE = 4;
    /**
     * Empty spacer row placed before the first preset on the favorites tab and after the last
     * favorite on other tabs.
     */
    private int MARGIN_VIEW_TYPE = 5;
    /**
     * Single hint row shown on the favorites tab when no favorites exist.
     */
    private int FAVORITE_EMPTY_VIEW_TYPE = 6;
    private ItemSelectionListener listener;
    private boolean useBlackLogo;
    private boolean showLastEdit;
    private boolean showFavorites;
    private boolean isPaidUser;
    /**
     * An adapter position, not a list index. Binding compares it with holder.getAdapterPosition(),
     * so it is only correct while it matches the current row layout.
     */
    private int selectedPosition;
    /**
     * Stays null when the constructor receives a tab number other than 0, 1 or 2. Every
     * favorites-tab check tests for null first, so a null tab is laid out like a non-favorites
     * tab.
     */
    private PresetsFragment.PresetSortMode currentTab;
    /**
     * Used as the fallback thumbnail for presets that need no fix image.
     */
    public final Bitmap defaultThumbnail;
    /**
     * currentTab is passed as an int and mapped to PresetSortMode here. The starting selection is
     * the original-image card at 1, or the last-edit card at 2 when that card is shown. The
     * favorites tab overrides this with 0.
     */
    public PresetsAdapter(Context context, ItemSelectionListener listener, boolean showFavorites, boolean showLastEdit, boolean useBlackLogo, List<PreviewsItem> favoritePreviews, List<PreviewsItem> previews, boolean isPaidUser, Bitmap defaultThumbnail, int currentTab) {
        this.context = context;
        this.showFavorites = showFavorites;
        this.showLastEdit = showLastEdit;
        this.favoritePreviews = favoritePreviews;
        this.previews = previews;
        this.listener = listener;
        this.useBlackLogo = useBlackLogo;
        this.isPaidUser = isPaidUser;
        // With the last-edit card present, positions 0, 1 and 2 are shop, original and last edit,
        // so 2 selects the last-edit card.
        if (showLastEdit) {
            this.selectedPosition = 2;
        } else {
            this.selectedPosition = 1;
        }
        this.defaultThumbnail = defaultThumbnail;
        if (currentTab == 0) {
            this.currentTab = PresetsFragment.PresetSortMode.ALL_PRESETS;
        } else if (currentTab == 1) {
            this.currentTab = PresetsFragment.PresetSortMode.POPULAR_PRESETS;
        } else if (currentTab == 2) {
            this.currentTab = PresetsFragment.PresetSortMode.FAVORITE_PRESETS;
            // On the favorites tab, position 0 is the spacer when favorites exist, or the only
            // hint row when none do.
            this.selectedPosition = 0;
        }
    }

    /**
     * Only stores the tab. Nothing in this adapter calls a notify method, so the list changes only
     * after the caller notifies the RecyclerView.
     */
    public void setCurrentTab(PresetsFragment.PresetSortMode currentTab) {
        this.currentTab = currentTab;
    }

    /**
     * Keeps the caller's list reference. After a change, the caller has to notify the
     * RecyclerView, because getItemCount and getItemViewType read this list directly.
     */
    public void setPreviews(List<PreviewsItem> previews) {
        this.previews = previews;
    }

    /**
     * Replaces the list that drives the favorites section size. Positions computed later by
     * updateSelection, toPreviewIndex and getItemViewType all read it, so it should be set before
     * those run.
     */
    public void setFavoritePreviews(List<PreviewsItem> favoritePreviews) {
        this.favoritePreviews = favoritePreviews;
    }

    /**
     * Despite the parameter name, the value is stored as an adapter position and compared with
     * holder positions during binding.
     */
    public void setSelectedPosition(int previewId) {
        this.selectedPosition = previewId;
    }

    /**
     * Converts a list index into the adapter position of the card to highlight. The offset depends
     * on the action and on which leading rows are present. favoritePreviews is read at call time,
     * so it should already hold the list that will be displayed.
     */
    public void updateSelection(FavoriteAction favoriteAction, int position) {


        // position is treated as an index into favoritePreviews. The first favorite sits after
        // shop, original and optional last edit. For example, with last edit shown, index 0 maps
        // to 3.
        if (favoriteAction.equals(FavoriteAction.ADDED_TO_FAVS)) { //when add to favs
            if (showLastEdit) {
                this.selectedPosition = position + 3;
            } else {
                this.selectedPosition = position + 2;
            }
        } else if (favoriteAction.equals(FavoriteAction.REMOVED_FROM_FAVS)) { //when remove from favs.
            if (showLastEdit) {
                if (favoritePreviews.size() > 0) {
                    this.selectedPosition = position + 3 + favoritePreviews.size() + 1;
                } else {
                    this.selectedPosition = position + 3 + favoritePreviews.size();
                }
            } else {
                if (favoritePreviews.size() > 0) {
                    this.selectedPosition = position + 2 + favoritePreviews.size() + 1;
                } else {
                    this.selectedPosition = position + 2 + favoritePreviews.size();
                }
            }
        } else if (favoriteAction.equals(FavoriteAction.TAB_SWITCH)) {
            // On the favorites tab, row 0 is the spacer, so favorite index i sits at i + 1. Any
            // other source, or an empty favorites list, falls back to row 0.
            if (showFavorites && currentTab == PresetsFragment.PresetSortMode.FAVORITE_PRESETS) { //if favorite tab selected
                if (favoritePreviews != null && favoritePreviews.size() > 0 && EditSession.getInstance().getDocument().getPresetAdapter() == ItemSource.PRESET_IMAGE) {
                    this.selectedPosition = position + 1;
                } else {
                    this.selectedPosition = 0;
                }
            } else { // if another tab selected
                // Outside the favorites tab only the fixed leading cards are added. A preset
                // source adds all of them, and a non-preset source adds one fewer. For example,
                // with last edit and a non-preset source, position 0 becomes 2.
                if (showLastEdit) {
                    if (EditSession.getInstance().getDocument().getPresetAdapter() == ItemSource.PRESET_IMAGE) {
                        this.selectedPosition = position + 3;
                    } else {
                        this.selectedPosition = position + 2;
                    }
                } else {
                    if (EditSession.getInstance().getDocument().getPresetAdapter() == ItemSource.PRESET_IMAGE) {
                        this.selectedPosition = position + 2;
                    } else {
                        this.selectedPosition = position + 1;
                    }
                }
            }
        }
    }

    /**
     * PRESET_IMAGE_VIEW_TYPE has no branch of its own. It, and any unknown type, falls through to
     * the preset card layout in the final else.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == SHOP_VIEW_TYPE) {
            View shopView = inflater.inflate(R.layout.preset_list_adapter_shop_card, parent, false);
            return new ShopViewHolder(shopView);
        } else if (viewType == ORIGINAL_IMAGE_VIEW_TYPE) {
            View originalImageView = inflater.inflate(R.layout.preset_list_adapter_original_photo_card, parent, false);
            return new OriginalImageViewHolder(originalImageView);
        } else if (viewType == LAST_EDIT_VIEW_TYPE) {
            View lastEditView = inflater.inflate(R.layout.preset_list_adapter_last_edit, parent, false);
            return new LastEditViewHolder(lastEditView);
        } else if (viewType == FAVORITE_PRESET_VIEW_TYPE) {
            View favoritePreaetView = inflater.inflate(R.layout.preset_list_adapter_fav_preset, parent, false);
            return new FavoritePresetViewHolder(favoritePreaetView);
        } else if (viewType == MARGIN_VIEW_TYPE) {
            View marginView = inflater.inflate(R.layout.preset_list_adapter_margin, parent, false);
            return new MarginViewHolder(marginView);
        } else if (viewType == FAVORITE_EMPTY_VIEW_TYPE) {
            View favoriteEmptyView = inflater.inflate(R.layout.fav_preset_not_exist, parent, false);
            return new DescriptionViewHolder(favoriteEmptyView);
        } else {
            View presetView = inflater.inflate(R.layout.preset_list_adapter_preset_photo_card, parent, false);
            return new PresetViewHolder(presetView);
        }
    }

    /**
     * Dispatches on the same view type used for creation, so each cast below matches the holder
     * built in onCreateViewHolder. Click handlers read holder.getAdapterPosition() when the click
     * happens, not the position captured at bind time, so they report where the row is at that
     * moment.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderBase, int position) {
        int viewType = getItemViewType(position);
        if (viewType == SHOP_VIEW_TYPE) { // if viewholder is shop view
            ShopViewHolder holder = (ShopViewHolder) holderBase;
            // The shop card carries no item, so the listener receives null together with
            // ItemSource.SHOP.
            holder.shopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemSelected(null, ItemSource.SHOP, holder.getAdapterPosition());
                }
            });
        } else if (viewType == ORIGINAL_IMAGE_VIEW_TYPE) { // if viewholder is original image view
            OriginalImageViewHolder holder = (OriginalImageViewHolder) holderBase;
            // The card's own spacer is shown only when no last-edit card follows it.
            if (showLastEdit) {
                holder.marginLayout.setVisibility(View.GONE);
            } else {
                holder.marginLayout.setVisibility(View.VISIBLE);
            }
            // When selected, only the overlay is shown and no image load is started. The
            // document's source file is loaded with Picasso only in the unselected state.
            if (selectedPosition == holder.getAdapterPosition()) {
                holder.selectedStateLayout.setVisibility(View.VISIBLE);
            } else {
                holder.selectedStateLayout.setVisibility(View.GONE);
                Picasso.with(context).load(EditSession.getInstance().getDocument().getSourceFileUrl()).fit().centerCrop().into(holder.originalImage);
            }
            holder.originalImageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemSelected(null, ItemSource.ORIGINAL_IMAGE, holder.getAdapterPosition());
                }
            });
        } else if (viewType == LAST_EDIT_VIEW_TYPE) { // if viewholder is last edit view
            LastEditViewHolder holder = (LastEditViewHolder) holderBase;
            // A selected last-edit card shows exactly one of the two logos, chosen by
            // useBlackLogo. An unselected one hides both and loads the document's result image.
            if (selectedPosition == holder.getAdapterPosition()) { // if this view selected
                holder.selectedStateLayout.setVisibility(View.VISIBLE);
                if (useBlackLogo) {
                    holder.blackLogo.setVisibility(View.VISIBLE);
                    holder.renneraLogo.setVisibility(View.GONE);
                } else {
                    holder.blackLogo.setVisibility(View.GONE);
                    holder.renneraLogo.setVisibility(View.VISIBLE);
                }
            } else { // if this view not selected
                holder.selectedStateLayout.setVisibility(View.GONE);
                holder.blackLogo.setVisibility(View.GONE);
                holder.renneraLogo.setVisibility(View.GONE);
                Picasso.with(context).load(EditSession.getInstance().getDocument().getResultUri()).fit().centerCrop().into(holder.lastEditImage);
            }
            holder.lastEditContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemSelected(null, ItemSource.LAST_EDIT, holder.getAdapterPosition());
                }
            });
        } else if (viewType == FAVORITE_PRESET_VIEW_TYPE) { //if viewholder is favorite preset view

            FavoritePresetViewHolder holder = (FavoritePresetViewHolder) holderBase;
            // toFavoriteIndex subtracts whichever leading rows exist on the current tab, giving
            // the index into favoritePreviews.
            PreviewsItem item = favoritePreviews.get(toFavoriteIndex(position));
            // The item is stored as a tag on the image view. The async thumbnail callback compares
            // against this tag so that a recycled holder does not receive another item's image.
            holder.presetImage.setTag(R.id.imgPresetImage, item);
            if (selectedPosition == holder.getAdapterPosition()) { //if favorite preset view selected
                holder.selectedStateLayout.setVisibility(View.VISIBLE);
                holder.blackLogo.setVisibility(View.VISIBLE);
                holder.selectedText.setText(item.getPresetCode());
            } else { //if favorite preset view not selected
                // The previous bitmap is cleared first so that a recycled row does not show a
                // stale thumbnail while the new one loads, or if loading fails.
                holder.presetImage.setImageBitmap(null);
                holder.selectedStateLayout.setVisibility(View.GONE);
                holder.blackLogo.setVisibility(View.GONE);
                if (item.getThumbnailUrl() != null && !item.getThumbnailUrl().equals("")) {
                    Context context = this.context;
                    // The fallback image is defaultThumbnail unless the item's sholdShowFix
                    // returns true, in which case a bundled drawable is decoded on every bind.
                    Bitmap defaultImage = !item.sholdShowFix(this.context) ? this.defaultThumbnail : BitmapFactory.decodeResource(this.context.getResources(), R.drawable.thumbnail_fixed_scaled);
                    // The returned stream is observed on the Android main thread, so the Picasso
                    // call and the view updates in the callback run on the UI thread.
                    item.getThumbnailUrlSingle(context,
                            defaultImage, EditSession.getInstance().getDocument().getSourceFileUrl())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe((result, error) -> {
                                // Reference equality against the tag set above. If the holder has
                                // been rebound to a different item meanwhile, the result is
                                // dropped.
                                if (holder.presetImage.getTag(R.id.imgPresetImage) == item) {
                                    loadFavoriteThumbnail(holder, result, error);
                                }
                            });
                }
                holder.presetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                holder.presetText.setText(item.getPresetCode());
                // Color.parseColor throws IllegalArgumentException for a malformed color string,
                // so getPresetColorCode must return a parseable value.
                holder.presetTextLayout.setBackgroundColor(Color.parseColor(item.getPresetColorCode()));
                holder.presetText.setTextColor(context.getResources().getColor(R.color.colorWhite));
            }
            holder.presetCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored for items without a thumbnail URL, matching the condition
                    // that skips loading their image.
                    if (item.getThumbnailUrl() != null && !item.getThumbnailUrl().equals("")) {
                        listener.onItemSelected(item, ItemSource.PRESET_IMAGE, holder.getAdapterPosition());
                    }
                }
            });
        } else if (viewType == FAVORITE_EMPTY_VIEW_TYPE) {
            DescriptionViewHolder holder = (DescriptionViewHolder) holderBase;
            // Spaces are added on each side, and the concatenation adds one more character between
            // them. That middle character is the one replaced by the icon below.
            String beforeIcon = context.getString(R.string.fav_sorting_desc_before_icon) + " ";
            String afterIcon = " " + context.getString(R.string.fav_sorting_desc_after_icon);
            SpannableString spannableString = new SpannableString(beforeIcon + " " + afterIcon);
            ImageSpan imageSpan = new ImageSpan(context, R.drawable.fav_active_icon);
            // The span covers exactly one character, starting right after beforeIcon. If
            // beforeIcon has length 10, the span covers index 10 only, which is the middle space.
            // The 0 flags value sets no span flags.
            spannableString.setSpan(imageSpan, beforeIcon.length(), beforeIcon.length() + 1, 0);
            holder.descriptionText.setText(spannableString);
        } else if (viewType == PRESET_IMAGE_VIEW_TYPE) { //if viewholder is preset view
            PresetViewHolder holder = (PresetViewHolder) holderBase;
            // toPreviewIndex skips the leading cards, every favorite and the spacer. For example,
            // with last edit, 2 favorites and position 6, the index is 6 - 3 - 2 - 1 = 0.
            PreviewsItem item = previews.get(toPreviewIndex(position));
            holder.presetImage.setTag(R.id.imgPresetImage, item);
            if (selectedPosition == holder.getAdapterPosition()) { //if preset view selected
                holder.selectedStateLayout.setVisibility(View.VISIBLE);
                holder.blackLogo.setVisibility(View.VISIBLE);
                // Label rule for the selected overlay: with favorites enabled, always the preset
                // code at 12sp. Otherwise, paid users see the plan name at 9sp only for FREE
                // presets and the code elsewhere. Unpaid users see the plan at 9sp when it is set,
                // or the code at 12sp when it is not.
                if (showFavorites) {
                    holder.selectedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    holder.selectedText.setText(item.getPresetCode());
                } else {
                    if (isPaidUser) {
                        if ("FREE".equals(item.getPresetPlan())) {
                            holder.selectedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                            if (item.getPresetPlan() != null) {
                                holder.selectedText.setText(item.getPresetPlan());
                            }
                        } else {
                            holder.selectedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                            holder.selectedText.setText(item.getPresetCode());
                        }
                    } else {
                        holder.selectedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                        if (item.getPresetPlan() != null) {
                            holder.selectedText.setText(item.getPresetPlan());
                        } else {
                            holder.selectedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                            holder.selectedText.setText(item.getPresetCode());
                        }
                    }
                }
            } else { //if preset view not selected
                holder.presetImage.setImageBitmap(null);
                holder.selectedStateLayout.setVisibility(View.GONE);
                holder.blackLogo.setVisibility(View.GONE);
                // Same async thumbnail path as the favorite card, including the tag check that
                // drops results for a recycled holder.
                if (item.getThumbnailUrl() != null && !item.getThumbnailUrl().equals("")) {
                    Context context = this.context;
                    Bitmap defaultImage = !item.sholdShowFix(this.context) ? this.defaultThumbnail : BitmapFactory.decodeResource(this.context.getResources(), R.drawable.thumbnail_fixed_scaled);
                    item.getThumbnailUrlSingle(context,
                            defaultImage, EditSession.getInstance().getDocument().getSourceFileUrl())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe((result, error) -> {
                                if (holder.presetImage.getTag(R.id.imgPresetImage) == item) {
                                    loadPresetThumbnail(holder, result, error);
                                }
                            });
                }
                // With favorites enabled, the label is always the preset code on the item's own
                // color.
                if (showFavorites) {
                    holder.presetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    holder.presetText.setText(item.getPresetCode());
                    holder.presetTextLayout.setBackgroundColor(Color.parseColor(item.getPresetColorCode()));
                    holder.presetText.setTextColor(context.getResources().getColor(R.color.colorWhite));
                } else {
                    // Paid users get a plan label only for FREE presets. Every other preset shows
                    // its code on the item's own color.
                    if (isPaidUser) {
                        if ("FREE".equals(item.getPresetPlan())) {
                            holder.presetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                            if (item.getPresetPlan() != null) {
                                holder.presetText.setText(item.getPresetPlan());
                                // One fixed background is used for the FREE plan and another for
                                // any other plan. A separate check gives the HQ plan black text,
                                // and all other plans get white text.
                                if (item.getPresetPlan().equals("FREE")) {
                                    holder.presetTextLayout.setBackgroundColor(Color.parseColor("#7CA982"));
                                } else {
                                    holder.presetTextLayout.setBackgroundColor(Color.parseColor("#F05D5E"));
                                }
                                if (item.getPresetPlan().equals("HQ")) {
                                    holder.presetText.setTextColor(context.getResources().getColor(R.color.colorBlack));
                                } else {
                                    holder.presetText.setTextColor(context.getResources().getColor(R.color.colorWhite));
                                }
                            } else {
                                holder.presetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                holder.presetText.setText(item.getPresetCode());
                                holder.presetTextLayout.setBackgroundColor(Color.parseColor("#F05D5E"));
                                holder.presetText.setTextColor(context.getResources().getColor(R.color.colorWhite));
                            }
                        } else {
                            holder.presetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                            holder.presetText.setText(item.getPresetCode());
                            holder.presetTextLayout.setBackgroundColor(Color.parseColor(item.getPresetColorCode()));
                            holder.presetText.setTextColor(context.getResources().getColor(R.color.colorWhite));
                        }
                    } else {
                        // Unpaid users always see the plan name at 9sp when it is set. A missing
                        // plan falls back to the code at 12sp on the non-FREE background.
                        holder.presetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                        if (item.getPresetPlan() != null) {
                            holder.presetText.setText(item.getPresetPlan());
                            if (item.getPresetPlan().equals("FREE")) {
                                holder.presetTextLayout.setBackgroundColor(Color.parseColor("#7CA982"));
                            } else {
                                holder.presetTextLayout.setBackgroundColor(Color.parseColor("#F05D5E"));
                            }
                            if (item.getPresetPlan().equals("HQ")) {
                                holder.presetText.setTextColor(context.getResources().getColor(R.color.colorBlack));
                            } else {
                                holder.presetText.setTextColor(context.getResources().getColor(R.color.colorWhite));
                            }
                        } else {
                            holder.presetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                            holder.presetText.setText(item.getPresetCode());
                            holder.presetTextLayout.setBackgroundColor(Color.parseColor("#F05D5E"));
                            holder.presetText.setTextColor(context.getResources().getColor(R.color.colorWhite));
                        }
                    }
                }
            }
            holder.presetCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As with favorites, a tap on a preset with no thumbnail URL does nothing.
                    if (item.getThumbnailUrl() != null && !item.getThumbnailUrl().equals("")) {
                        listener.onItemSelected(item, ItemSource.PRESET_IMAGE, holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Runs from the main-thread callback and only after the tag check. On error, nothing is loaded
     * and the image stays cleared.
     */
    private void loadFavoriteThumbnail(FavoritePresetViewHolder holder, String result, Throwable error) throws Exception {
        if (error == null) {
            Picasso.with(context).load(result).fit().centerCrop()
                    .into(holder.presetImage);

        }
    }

    /**
     * Same as loadFavoriteThumbnail but for the preset card. An error leaves the image view empty.
     */
    private void loadPresetThumbnail(PresetViewHolder holder, String result, Throwable error) throws Exception {
        if (error == null) {
            Picasso.with(context).load(result).fit().centerCrop()
                    .into(holder.presetImage);
        }
    }

    /**
     * Meant for PRESET_IMAGE rows only. It subtracts shop, original and optional last edit (3 or
     * 2), plus every favorite and the spacer when favorites are shown and non-empty. For example,
     * without last edit, with 1 favorite and position 4: 4 - 2 - 1 - 1 = 0.
     */
    private int toPreviewIndex(int position) {
        if (getItemViewType(position) == PRESET_IMAGE_VIEW_TYPE && showLastEdit) {
            if (showFavorites && favoritePreviews != null && favoritePreviews.size() > 0) {
                return position - 3 - favoritePreviews.size() - 1;
            } else {
                return position - 3;
            }
        } else {
            if (showFavorites && favoritePreviews != null && favoritePreviews.size() > 0) {
                return position - 2 - favoritePreviews.size() - 1;
            } else {
                return position - 2;
            }
        }
    }

    /**
     * On the favorites tab with favorites present, only the spacer at row 0 precedes them, so
     * index = position - 1. Otherwise it subtracts the leading cards: 3 with last edit, 2 without.
     * For example, position 4 with last edit gives index 1.
     */
    private int toFavoriteIndex(int position) {
        if (showFavorites && currentTab != null && currentTab == PresetsFragment.PresetSortMode.FAVORITE_PRESETS && favoritePreviews != null && favoritePreviews.size() > 0) {
            return position - 1;
        } else {
            if (getItemViewType(position) == FAVORITE_PRESET_VIEW_TYPE && showLastEdit) {
                return position - 3;
            } else {
                return position - 2;
            }
        }
    }

    /**
     * Must match the row layout in getItemViewType exactly, or binding will index past the end of
     * a list. The spacer row is counted only when favorites are shown and non-empty.
     */
    @Override
    public int getItemCount() {
        if (showFavorites && currentTab != null && currentTab == PresetsFragment.PresetSortMode.FAVORITE_PRESETS) {
            if (favoritePreviews != null && favoritePreviews.size() > 0) {
                return favoritePreviews.size() + 1; //add 1 to favorite preview size to add margin layout
            } else {
                // With no favorites, the favorites tab still has one row: the hint row.
                return 1;
            }
        } else {
            if (showLastEdit) {
                if (showFavorites && favoritePreviews != null && favoritePreviews.size() > 0) {
                    // For example, 5 previews, last edit and 2 favorites: 5 + 3 + 2 + 1 = 11 rows.
                    return previews.size() + 3 + favoritePreviews.size() + 1; //add 3 to preview size to add shop, original image and last edit cards, add 1 to favorite preview size to add margin layout
                } else {
                    return previews.size() + 3;
                }
            } else {
                if (showFavorites && favoritePreviews != null && favoritePreviews.size() > 0) {
                    return previews.size() + 2 + favoritePreviews.size() + 1; //add 2 to preview size to add shop and original image cards, add 1 to favorite preview size to add margin layout
                } else {
                    return previews.size() + 2;
                }
            }
        }
    }

    /**
     * Layout outside the favorites tab: 0 is shop, 1 is original, then an optional last edit at 2,
     * then the favorites, one spacer, and the presets. With last edit and 2 favorites, rows 3 and
     * 4 are favorites, 5 is the spacer, and 6 onward are presets.
     */
    @Override
    public int getItemViewType(int position) {
        // The favorites tab layout applies only when favorites are enabled. Otherwise a
        // FAVORITE_PRESETS tab is laid out like any other tab.
        if (showFavorites && currentTab != null && currentTab == PresetsFragment.PresetSortMode.FAVORITE_PRESETS) {
            if (favoritePreviews != null && favoritePreviews.size() > 0) {
                if (position == 0) {
                    return MARGIN_VIEW_TYPE;
                } else {
                    return FAVORITE_PRESET_VIEW_TYPE;
                }
            } else {
                return FAVORITE_EMPTY_VIEW_TYPE;
            }
        } else {
            if (showLastEdit) {
                if (position == 0) {
                    return SHOP_VIEW_TYPE;
                } else if (position == 1) {
                    return ORIGINAL_IMAGE_VIEW_TYPE;
                } else if (position == 2) {
                    return LAST_EDIT_VIEW_TYPE;
                } else {
                    if (showFavorites && favoritePreviews != null && favoritePreviews.size() > 0) {
                        // The range check covers positions 3 up to 3 + size - 1. For size 2, that
                        // is rows 3 and 4.
                        if (position >= 3 && position < favoritePreviews.size() + 3) {
                            return FAVORITE_PRESET_VIEW_TYPE;
                        } else if (position >= favoritePreviews.size() + 3 && position < favoritePreviews.size() + 4) { // add 1 for margin view
                            return MARGIN_VIEW_TYPE;
                        } else {
                            return PRESET_IMAGE_VIEW_TYPE;
                        }
                    } else {
                        return PRESET_IMAGE_VIEW_TYPE;
                    }
                }
            } else {
                if (position == 0) {
                    return SHOP_VIEW_TYPE;
                } else if (position == 1) {
                    return ORIGINAL_IMAGE_VIEW_TYPE;
                } else {
                    if (showFavorites && favoritePreviews != null && favoritePreviews.size() > 0) {
                        // Without last edit, the favorites start at 2 instead of 3, and the spacer
                        // is at 2 + size.
                        if (position >= 2 && position < favoritePreviews.size() + 2) {
                            return FAVORITE_PRESET_VIEW_TYPE;
                        } else if (position >= favoritePreviews.size() + 2 && position < favoritePreviews.size() + 3) { // add 1 for margin view
                            return MARGIN_VIEW_TYPE;
                        } else {
                            return PRESET_IMAGE_VIEW_TYPE;
                        }
                    } else {
                        return PRESET_IMAGE_VIEW_TYPE;
                    }
                }
            }
        }
    }

    /**
     * Returns the stored adapter position, not an index into either list.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Holds the shop card. Only shopLayout is used, as the click target.
     */
    private class ShopViewHolder extends RecyclerView.ViewHolder {
        CustomProximaRegularTextview shopText;
        RelativeLayout shopLayout;

        public ShopViewHolder(View itemView) {
            super(itemView);
            shopText = (CustomProximaRegularTextview) itemView.findViewById(R.id.txShop);
            shopLayout = (RelativeLayout) itemView.findViewById(R.id.lytShop);
        }
    }

    /**
     * Holds the original-photo card. marginLayout is toggled depending on whether a last-edit card
     * follows.
     */
    private class OriginalImageViewHolder extends RecyclerView.ViewHolder {
        CustomProximaBoldTextview originalText;
        RelativeLayout originalLayout;
        RelativeLayout selectedStateLayout;
        ImageView originalImage;
        RelativeLayout originalImageLayout;
        CustomProximaBoldTextview selectedText;
        TextView emojiText;
        RelativeLayout marginLayout;

        public OriginalImageViewHolder(View itemView) {
            super(itemView);
            originalText = (CustomProximaBoldTextview) itemView.findViewById(R.id.txOriginalImage);
            originalImage = itemView.findViewById(R.id.imageViewOrg);
            originalImageLayout = itemView.findViewById(R.id.lytOriginalImage);
            selectedStateLayout = (RelativeLayout) itemView.findViewById(R.id.lytSelectedState);
            selectedText = (CustomProximaBoldTextview) itemView.findViewById(R.id.txPresetSelected);
            originalLayout = (RelativeLayout) itemView.findViewById(R.id.lytOriginal);
            emojiText = (TextView) itemView.findViewById(R.id.txEmoji);
            marginLayout = (RelativeLayout) itemView.findViewById(R.id.lytMargin);
        }
    }

    /**
     * Holds a preset card. presetImage also carries the item tag that async thumbnail results are
     * checked against.
     */
    private class PresetViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout presetTextLayout;
        CustomProximaBoldTextview presetText;
        RelativeLayout selectedStateLayout;
        RelativeLayout presetCard;
        ImageView presetImage;
        CustomProximaBoldTextview selectedText;
        TextView emojiText;
        ImageView blackLogo;

        public PresetViewHolder(View itemView) {
            super(itemView);
            presetText = (CustomProximaBoldTextview) itemView.findViewById(R.id.txPreset);
            presetTextLayout = (RelativeLayout) itemView.findViewById(R.id.lytPresetText);
            presetImage = (ImageView) itemView.findViewById(R.id.imgPresetImage);
            presetCard = (RelativeLayout) itemView.findViewById(R.id.lytPresetCard);
            selectedStateLayout = (RelativeLayout) itemView.findViewById(R.id.lytSelectedState);
            selectedText = (CustomProximaBoldTextview) itemView.findViewById(R.id.txPresetSelected);
            emojiText = (TextView) itemView.findViewById(R.id.txEmoji);
            blackLogo = (ImageView) itemView.findViewById(R.id.imgPrecoBlack);
        }
    }

    /**
     * Holds a favorite preset card. Its view ids are the same as in PresetViewHolder, but it
     * inflates a different layout.
     */
    private class FavoritePresetViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout presetTextLayout;
        CustomProximaBoldTextview presetText;
        RelativeLayout selectedStateLayout;
        RelativeLayout presetCard;
        ImageView presetImage;
        CustomProximaBoldTextview selectedText;
        TextView emojiText;
        ImageView blackLogo;

        public FavoritePresetViewHolder(View itemView) {
            super(itemView);
            presetText = (CustomProximaBoldTextview) itemView.findViewById(R.id.txPreset);
            presetTextLayout = (RelativeLayout) itemView.findViewById(R.id.lytPresetText);
            presetImage = (ImageView) itemView.findViewById(R.id.imgPresetImage);
            presetCard = (RelativeLayout) itemView.findViewById(R.id.lytPresetCard);
            selectedStateLayout = (RelativeLayout) itemView.findViewById(R.id.lytSelectedState);
            selectedText = (CustomProximaBoldTextview) itemView.findViewById(R.id.txPresetSelected);
            emojiText = (TextView) itemView.findViewById(R.id.txEmoji);
            blackLogo = (ImageView) itemView.findViewById(R.id.imgPrecoBlack);
        }
    }

    /**
     * Holds the last-edit card. Selection shows either blackLogo or renneraLogo, never both.
     */
    private class LastEditViewHolder extends RecyclerView.ViewHolder {
        CustomProximaBoldTextview lastEditText;
        ImageView lastEditImage;
        RelativeLayout selectedStateLayout;
        RelativeLayout lastEditContainer;
        CustomProximaBoldTextview selectedText;
        TextView emojiText;
        ImageView blackLogo;
        ImageView renneraLogo;

        public LastEditViewHolder(View itemView) {
            super(itemView);
            lastEditText = (CustomProximaBoldTextview) itemView.findViewById(R.id.txLastEditImage);
            lastEditImage = (ImageView) itemView.findViewById(R.id.imgLastEditImage);
            lastEditContainer = (RelativeLayout) itemView.findViewById(R.id.lytLastEditImage);
            selectedStateLayout = (RelativeLayout) itemView.findViewById(R.id.lytSelectedState);
            selectedText = (CustomProximaBoldTextview) itemView.findViewById(R.id.txPresetSelected);
            emojiText = (TextView) itemView.findViewById(R.id.txEmoji);
            blackLogo = (ImageView) itemView.findViewById(R.id.imgPrecoBlack);
            renneraLogo = (ImageView) itemView.findViewById(R.id.imgRennera);
        }
    }

    /**
     * Holds a spacer row. It has no views to bind, so onBindViewHolder has no branch for it.
     */
    private class MarginViewHolder extends RecyclerView.ViewHolder {

        public MarginViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the hint row shown on an empty favorites tab. Its text is built with an inline icon
     * during binding.
     */
    private class DescriptionViewHolder extends RecyclerView.ViewHolder {
        CustomProximaRegularTextview descriptionText;

        public DescriptionViewHolder(View itemView) {
            super(itemView);
            descriptionText = (CustomProximaRegularTextview) itemView.findViewById(R.id.txDesc);
        }
    }

}
