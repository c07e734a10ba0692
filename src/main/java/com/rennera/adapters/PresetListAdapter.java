/*
 * Drives the horizontal strip of rows on the photo-editing screen: a shop entry, the user's photo,
 * an optional last-edit row, optional favourite presets followed by a spacer, then every preset
 * preview. getItemViewType, toFavIndex and toPreviewIndex share one position scheme that depends
 * on editedBefore, showNames and the favourites count, and onFavChanged maps list indexes back
 * into that scheme. selectedPosition is shared by binding and taps: the first tap on a row selects
 * it and rebinds everything, and binding the selected preset row reports its image to
 * OnImageSelectedListener, fetching it from the server first when the preview has no full URL. A
 * second tap on the selected preset passes the stored preset fields to OnPresetSelectedListener.
 */
package com.rennera.adapters;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennera.R;
import com.rennera.activities.EditPhotoActivity;
import com.rennera.fragments.FavoritePresetsFragment;
import com.rennera.network.RequestManager;
import com.rennera.network.responsemodels.ApplySinglePresetResponse;
import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.network.responsemodels.RetrofitBaseResponse;
import com.rennera.utils.ImageFileManager;
import com.rennera.utils.ProgressDialogManager;
import com.rennera.utils.RateLimiter;
import com.rennera.utils.callbacks.OnImageSelectedListener;
import com.rennera.utils.callbacks.OnLastEditImageTappedListener;
import com.rennera.utils.callbacks.OnPresetSelectedListener;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PresetListAdapter extends RecyclerView.Adapter {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; any id other than the five explicit ones is inflated as a preset card.
     */
    private int TYPE_SHOP = 0;
    private int TYPE_ORIGINAL = 1;
    private int TYPE_PRESET = 2;
    private int TYPE_LAST_EDIT = 3;
    private int TYPE_FAV_PRESET = 4;
    private int TYPE_MARGIN = 5;
    /**
     * Forwarded as the last argument of every onSelected call; each tap handler clears it before
     * reporting, so only setPendingEdit can make it true, and a true value reaches the listener
     * only when the selected preset row is rebound before any tap.
     */
    private boolean pendingEdit = false;
    private Context context;
    private boolean showNames;
    private List<PreviewsItem> previews;
    private List<PreviewsItem> favPresets;
    private OnPresetSelectedListener presetSelectionListener;
    private OnImageSelectedListener imageSelectionListener;
    private OnLastEditImageTappedListener lastEditListener;
    private Uri originalUri;
    private Uri editedUri;
    /**
     * Adapter position of the highlighted row, compared with getAdapterPosition in every bind; it
     * stays 0 (the shop row, which draws no highlight) unless the constructor, a tap or
     * onFavChanged moves it.
     */
    private int selectedPosition;
    private boolean editedBefore;
    private String lastPresetCode;
    private boolean lastPresetFav;
    /**
     * Snapshot of the most recently tapped preset row, taken on every tap so a second tap on the
     * same row can hand all six values to onPresetSelected without reading the list again.
     */
    private String selectedPresetCode;
    private String selectedPresetColorCode;
    private String selectedCollectionName;
    private String selectedCollectionDescription;
    private String selectedPresetPlan;
    private String selectedPresetPlanColorCode;
    /**
     * Unicode code point shown as a badge on the row whose code equals lastPresetCode; it is
     * converted by toEmoji.
     */
    private int lastPresetEmojiCode;
    /**
     * Only its file name is used, as the image name sent with applySinglePreset when a preview
     * lacks a full URL.
     */
    private File tempFile;
    private Map<String, Object> preferences;

    /**
     * The preferences map must hold islastPresetFav and isEditedBefore as Boolean and
     * lastPresetEmojiCode as Integer; the casts unbox them, so a missing key throws
     * NullPointerException here and a value of another type throws ClassCastException.
     */
    public PresetListAdapter(Context context, boolean showNames, Uri originalUri, OnPresetSelectedListener presetSelectionListener, OnImageSelectedListener imageSelectionListener, List<PreviewsItem> previews, Map<String, Object> preferences, OnLastEditImageTappedListener lastEditListener, List<PreviewsItem> favPresets) {
        this.context = context;
        this.originalUri = originalUri;
        this.presetSelectionListener = presetSelectionListener;
        this.imageSelectionListener = imageSelectionListener;
        this.previews = previews;
        this.preferences = preferences;
        this.showNames = showNames;
        this.lastEditListener = lastEditListener;
        this.favPresets = favPresets;
        this.lastPresetCode = (String) preferences.get("lastPresetCode");
        this.lastPresetFav = (boolean) preferences.get("islastPresetFav");
        this.lastPresetEmojiCode = (int) preferences.get("lastPresetEmojiCode");
        this.editedBefore = (boolean) preferences.get("isEditedBefore");
        // editedUri is what the original-photo row shows and reports, while originalUri feeds the
        // last-edit row.
        this.editedUri = ImageFileManager.getInstance().getOriginalUri(originalUri);
        tempFile = new File(editedUri.getPath());
        // With a previous edit, row 2 is the last-edit row, so that row starts highlighted;
        // otherwise no row is highlighted until a tap.
        if (editedBefore) {
            selectedPosition = 2;
        }
    }

    /**
     * Only replaces the reference; the adapter does not refresh itself, so the caller must issue a
     * notify call before the new rows are counted or drawn.
     */
    public void setPreviews(List<PreviewsItem> previews) {
        this.previews = previews;
    }

    /**
     * Also changes the row layout, because getItemCount, getItemViewType and toPreviewIndex all
     * read favPresets.size(); onFavChanged uses whatever list is stored here at the time it is
     * called.
     */
    public void setFavPresets(List<PreviewsItem> favPresets) {
        this.favPresets = favPresets;
    }

    /**
     * Stored until the next tap handler clears it; see the field for when the value is forwarded.
     */
    public void setPendingEdit(boolean pendingEdit) {
        this.pendingEdit = pendingEdit;
    }

    /**
     * Converts a list index from the favourites screen into an adapter position for
     * selectedPosition; it does not call notifyDataSetChanged, so the new highlight appears only
     * after the caller refreshes.
     */
    public void onFavChanged(FavoritePresetsFragment.FavoriteAction favoriteAction, int position) {
        // For a favourite the offset is the rows before the first favourite: shop and original,
        // plus last edit when editedBefore, so index 0 becomes position 3 or 2, the inverse of
        // toFavIndex.
        if (favoriteAction.equals(FavoritePresetsFragment.FavoriteAction.ADDED_TO_FAVS)) {
            if (editedBefore) {
                selectedPosition = position + 3;
            } else {
                selectedPosition = position + 2;
            }
        } else if (favoriteAction.equals(FavoritePresetsFragment.FavoriteAction.REMOVED_FROM_FAVS)) {
            if (editedBefore) {
                if (favPresets.size() > 0) {
                    selectedPosition = position + 3 + favPresets.size() + 1;
                } else {
                    selectedPosition = position + 3 + favPresets.size();
                }
            } else {
                if (favPresets.size() > 0) {
                    selectedPosition = position + 2 + favPresets.size() + 1;
                } else {
                    selectedPosition = position + 2 + favPresets.size();
                }
            }
        } else if (favoriteAction.equals(FavoritePresetsFragment.FavoriteAction.TAB_ACTION)) {
            if (editedBefore) {
                selectedPosition = position + 3;
            } else {
                selectedPosition = position + 2;
            }
        }
    }

    /**
     * The holder type follows the view type id; a TYPE_PRESET id, like any unmatched id, falls
     * through to the preset card layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_SHOP) {
            View view = inflater.inflate(R.layout.preset_list_adapter_shop_card, parent, false);
            return new ShopViewHolder(view);
        } else if (viewType == TYPE_ORIGINAL) {
            View view = inflater.inflate(R.layout.preset_list_adapter_original_photo_card, parent, false);
            return new OriginalViewHolder(view);
        } else if (viewType == TYPE_LAST_EDIT) {
            View view = inflater.inflate(R.layout.preset_list_adapter_last_edit, parent, false);
            return new LastEditViewHolder(view);
        } else if (viewType == TYPE_FAV_PRESET) {
            View view = inflater.inflate(R.layout.preset_list_adapter_fav_preset, parent, false);
            return new FavPresetViewHolder(view);
        } else if (viewType == TYPE_MARGIN) {
            View view = inflater.inflate(R.layout.preset_list_adapter_margin, parent, false);
            return new MarginViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.preset_list_adapter_preset_photo_card, parent, false);
            return new PresetViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // The type is recomputed from the position rather than read from the holder, so it relies
        // on the layout state still matching the state used when the holder was created.
        int viewType = getItemViewType(position);
        if (viewType == TYPE_SHOP) {
            final ShopViewHolder shopViewHolder = (ShopViewHolder) holder;
            // The shop row never changes selectedPosition; it only reports a SHOP selection with
            // every other argument empty.
            shopViewHolder.shopContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingEdit = false;
                    imageSelectionListener.onSelected(null, null, false, null, 0, EditPhotoActivity.ImageSelectionType.SHOP, null, null, null, pendingEdit);
                }
            });
        } else if (viewType == TYPE_ORIGINAL) {
            final OriginalViewHolder originalViewHolder = (OriginalViewHolder) holder;

            // The spacer inside the original row is shown only when no last-edit row follows it.
            if (editedBefore) {
                originalViewHolder.marginLayout.setVisibility(View.GONE);
            } else {
                originalViewHolder.marginLayout.setVisibility(View.VISIBLE);
            }

            if (editedUri != null) {
                Picasso.with(context)
                        .load(editedUri)
                        .fit()
                        .centerCrop()
                        .into(originalViewHolder.originalImage);
            }

            // Binding only toggles the highlight; taps reach this state through
            // notifyDataSetChanged, which rebinds every visible row.
            if (selectedPosition == originalViewHolder.getAdapterPosition()) {
                originalViewHolder.selectedState.setVisibility(View.VISIBLE);
            } else {
                originalViewHolder.selectedState.setVisibility(View.GONE);
            }

            // Selecting the original photo reports editedUri, the same URI the thumbnail loads,
            // and rebinds so the previous highlight is cleared.
            originalViewHolder.originalContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = originalViewHolder.getAdapterPosition();
                    pendingEdit = false;
                    imageSelectionListener.onSelected(editedUri, null, false, null, 0, EditPhotoActivity.ImageSelectionType.ORIGINAL_IMAGE, null, null, null, pendingEdit);
                    notifyDataSetChanged();
                }
            });
        } else if (viewType == TYPE_LAST_EDIT) {
            final LastEditViewHolder lastEditViewHolder = (LastEditViewHolder) holder;

            // The last-edit thumbnail is derived from originalUri through
            // ImageFileManager.getFinalPath, not from editedUri.
            if (originalUri != null) {
                Picasso.with(context)
                        .load(ImageFileManager.getInstance().getFinalPath(originalUri.toString()))
                        .fit()
                        .centerCrop()
                        .into(lastEditViewHolder.lastEditImage);
            }

            if (selectedPosition == lastEditViewHolder.getAdapterPosition()) {
                lastEditViewHolder.selectedState.setVisibility(View.VISIBLE);
                lastEditViewHolder.blackPrecoImage.setVisibility(View.VISIBLE);
            } else {
                lastEditViewHolder.selectedState.setVisibility(View.GONE);
                lastEditViewHolder.blackPrecoImage.setVisibility(View.GONE);
            }

            // The first tap selects the row and reports originalUri as LAST_IMAGE; a tap on the
            // already selected row instead calls lastEditListener with showNames.
            lastEditViewHolder.lastEditContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPosition == lastEditViewHolder.getAdapterPosition()) {
                        lastEditListener.lastEditImageTappedListener(showNames);
                    } else {
                        selectedPosition = lastEditViewHolder.getAdapterPosition();
                        lastEditViewHolder.selectedState.setVisibility(View.VISIBLE);
                        pendingEdit = false;
                        imageSelectionListener.onSelected(originalUri, null, false, null, 0, EditPhotoActivity.ImageSelectionType.LAST_IMAGE, null, null, null, pendingEdit);
                        notifyDataSetChanged();
                    }
                }
            });
        } else if (viewType == TYPE_FAV_PRESET) {
            final FavPresetViewHolder favViewHolder = (FavPresetViewHolder) holder;

            // toFavIndex converts the adapter position into a favPresets index; for this view type
            // that subtracts 3 when editedBefore and 2 otherwise.
            Picasso.with(context)
                    .load(favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getThumbnailUrl())
                    .fit()
                    .centerCrop()
                    .into(favViewHolder.presetImage);

            // With names shown the strip shows the preset code on the preset's colour;
            // Color.parseColor throws on a null or unparsable colour string, so getPresetColorCode
            // must hold a value such as #RRGGBB.
            if (showNames) {

                favViewHolder.presetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                favViewHolder.presetText.setText(favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getPresetCode());
                favViewHolder.presetTextContainer.setBackgroundColor(Color.parseColor(favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getPresetColorCode()));
                favViewHolder.presetText.setTextColor(context.getResources().getColor(R.color.colorWhite));
            }

            // Unselected favourite rows get only their highlight hidden; the emoji, badge and
            // label updates below run only for the selected row.
            if (selectedPosition == favViewHolder.getAdapterPosition()) {
                favViewHolder.selectedState.setVisibility(View.VISIBLE);

                // Zero means no stored emoji. Otherwise, on the last preset's row, the stored code
                // point is shown in place of the black badge image.
                if (lastPresetEmojiCode != 0 && lastPresetCode != null && lastPresetCode.equals(favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getPresetCode())) {
                    favViewHolder.emojiText.setText(toEmoji(lastPresetEmojiCode));
                    favViewHolder.emojiText.setVisibility(View.VISIBLE);
                    favViewHolder.blackPrecoImage.setVisibility(View.GONE);
                } else {
                    favViewHolder.emojiText.setVisibility(View.GONE);
                    favViewHolder.blackPrecoImage.setVisibility(View.VISIBLE);
                }

                // In name mode the label is always the preset code; otherwise the plan name is
                // used at 9sp, falling back to the code at 12sp when the plan is null.
                if (showNames) {
                    favViewHolder.selectedLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    favViewHolder.selectedLabel.setText(favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getPresetCode());
                } else {
                    favViewHolder.selectedLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                    if (favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())) != null && favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getPresetPlan() != null) {
                        favViewHolder.selectedLabel.setText(favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getPresetPlan());
                    } else {
                        favViewHolder.selectedLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        favViewHolder.selectedLabel.setText(favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getPresetCode());
                    }
                }

                // Binding the selected row also reports its image, so each rebind of this row,
                // including those caused by notifyDataSetChanged after a tap, calls onSelected
                // again or sends another request.
                if (favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getFullUrl() != null && !favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getFullUrl().equals("")) {
                    imageSelectionListener.onSelected(Uri.parse(favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getFullUrl()), favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getPresetCode(), false, favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getCollectionName(), 0,
                            EditPhotoActivity.ImageSelectionType.PRESET_IMAGE, favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getPresetPlan(), favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getPresetColorCode(), favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getCollectionDescription(),
                            pendingEdit);
                } else {
                    // No full-size URL is stored, so the loading dialog is shown and the server is
                    // asked to apply this preset to the image named by tempFile.
                    ProgressDialogManager.getInstance().showLoadingDialog(context);
                    RequestManager requestManager = new RequestManager();
                    // Captured before the call so the callback does not depend on the holder's
                    // position, which may change or be recycled before the response arrives.
                    final PreviewsItem favItem = favPresets.get(toFavIndex(favViewHolder.getAdapterPosition()));
                    requestManager.applySinglePreset(context, favItem.getPresetCode(), tempFile.getName()).enqueue(new Callback<RetrofitBaseResponse<ApplySinglePresetResponse>>() {
                        @Override
                        public void onResponse(Call<RetrofitBaseResponse<ApplySinglePresetResponse>> call, Response<RetrofitBaseResponse<ApplySinglePresetResponse>> response) {
                            if (response.isSuccessful()) {
                                if (response != null && response.body() != null && response.body().getData() != null && response.body().getData().getFullUrl() != null) {
                                    // The preset fields come from the item captured when the
                                    // request was sent.
                                    imageSelectionListener.onSelected(Uri.parse(response.body().getData().getFullUrl()), favItem.getPresetCode(), false, favItem.getCollectionName(), 0,
                                            EditPhotoActivity.ImageSelectionType.PRESET_IMAGE, favItem.getPresetPlan(), favItem.getPresetColorCode(), favItem.getCollectionDescription(),
                                            pendingEdit);
                                }
                            } else {
                                // ErrorUtils supplies a map whose code entry must be a decimal
                                // integer string; Integer.parseInt throws otherwise.
                                Map<String, String> error = com.rennera.network.ErrorUtils.getError(context, response);
                                RequestManager requestManager = new RequestManager();
                                requestManager.onErrorCaptured(context, Integer.parseInt(error.get("code")), error.get("desc"));
                            }
                            // Reached after both a successful and an error response, so the dialog
                            // opened above is closed once per request.
                            ProgressDialogManager.getInstance().dismissLoadingDialog();
                        }

                        @Override
                        public void onFailure(Call<RetrofitBaseResponse<ApplySinglePresetResponse>> call, Throwable t) {
                            // A transport failure only closes the dialog; no selection is reported
                            // and nothing is retried.
                            ProgressDialogManager.getInstance().dismissLoadingDialog();
                        }
                    });
                }
            } else {
                favViewHolder.selectedState.setVisibility(View.GONE);
            }

            // A tap either starts a selection or, on the already selected row, confirms it through
            // onPresetSelected.
            favViewHolder.presetCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder is
                    // detached or an update is pending; the index then comes out negative and the
                    // tap is ignored.
                    if (toFavIndex(favViewHolder.getAdapterPosition()) >= 0) {
                        selectedPresetCode = favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getPresetCode();
                        selectedPresetColorCode = favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getPresetColorCode();
                        selectedCollectionName = favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getCollectionName();
                        selectedCollectionDescription = favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getCollectionDescription();
                        selectedPresetPlan = favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getPresetPlan();
                        selectedPresetPlanColorCode = favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getPresetPlanColorCode();
                        pendingEdit = false;

                        if (!showNames) {
                            // A PREMIUM preset for which RateLimiter.tryAcquire returns false is
                            // reported directly as a PRESET_IMAGE, and the selection and highlight
                            // are left unchanged.
                            if (selectedPresetPlan != null && selectedPresetPlan.equals("PREMIUM") && !RateLimiter.getInstance().tryAcquire(context, false)) {
                                imageSelectionListener.onSelected(Uri.parse(favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getFullUrl()), favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getPresetCode(), false, favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getCollectionName(), 0, EditPhotoActivity.ImageSelectionType.PRESET_IMAGE,
                                        favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getPresetPlan(), favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getPresetColorCode(), favPresets.get(toFavIndex(favViewHolder.getAdapterPosition())).getCollectionDescription(), pendingEdit);
                            } else {
                                favViewHolder.selectedState.setVisibility(View.VISIBLE);

                                // The second tap on the same row hands the snapshot fields to
                                // presetSelectionListener; the first tap only moves the highlight.
                                if (selectedPosition == favViewHolder.getAdapterPosition()) {
                                    presetSelectionListener.onPresetSelected(selectedPresetCode, selectedPresetColorCode, selectedCollectionName, selectedCollectionDescription, selectedPresetPlan, selectedPresetPlanColorCode);
                                } else {
                                    selectedPosition = favViewHolder.getAdapterPosition();
                                    // Overwriting lastPresetCode affects the emoji comparison in
                                    // bind, so the stored badge no longer follows the previously
                                    // used preset once the user picks a row.
                                    lastPresetCode = "";
                                    notifyDataSetChanged();
                                }
                            }
                        } else {

                            // Name mode skips the plan check entirely, so every tap goes straight
                            // to the select-or-confirm logic.
                            favViewHolder.selectedState.setVisibility(View.VISIBLE);
                            if (selectedPosition == favViewHolder.getAdapterPosition()) {
                                presetSelectionListener.onPresetSelected(selectedPresetCode, selectedPresetColorCode, selectedCollectionName, selectedCollectionDescription, selectedPresetPlan, selectedPresetPlanColorCode);
                            } else {
                                selectedPosition = favViewHolder.getAdapterPosition();
                                lastPresetCode = "";
                                notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
        } else if (viewType == TYPE_MARGIN) {
            // Margin rows only add spacing; nothing to bind.
        } else {
            final PresetViewHolder presetViewHolder = (PresetViewHolder) holder;

            // toPreviewIndex turns the adapter position into a previews index by skipping the
            // fixed rows and, in name mode, every favourite plus the spacer.
            Picasso.with(context)
                    .load(previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getThumbnailUrl())
                    .fit()
                    .centerCrop()
                    .into(presetViewHolder.presetImage);

            // In name mode the label is always the code on the preset colour; otherwise a preset
            // with a plan shows the plan name on the plan colour, and one without a plan shows the
            // code.
            if (showNames) {

                presetViewHolder.presetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                presetViewHolder.presetText.setText(previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getPresetCode());
                presetViewHolder.presetTextContainer.setBackgroundColor(Color.parseColor(previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getPresetColorCode()));
                presetViewHolder.presetText.setTextColor(context.getResources().getColor(R.color.colorWhite));

            } else if (previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())) != null) {
                presetViewHolder.presetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);

                if (previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getPresetPlan() != null) {
                    presetViewHolder.presetText.setText(previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getPresetPlan());
                    presetViewHolder.presetTextContainer.setBackgroundColor(Color.parseColor(previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getPresetPlanColorCode()));

                    // Only the plan named HQ gets black label text; every other plan gets white.
                    if (previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getPresetPlan().equals("HQ")) {
                        presetViewHolder.presetText.setTextColor(context.getResources().getColor(R.color.colorBlack));
                    } else {
                        presetViewHolder.presetText.setTextColor(context.getResources().getColor(R.color.colorWhite));
                    }
                } else {
                    presetViewHolder.presetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    presetViewHolder.presetText.setText(previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getPresetCode());
                    presetViewHolder.presetTextContainer.setBackgroundColor(Color.parseColor(previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getPresetColorCode()));
                    presetViewHolder.presetText.setTextColor(context.getResources().getColor(R.color.colorWhite));
                }
            }

            // Selected preview rows mirror the favourite branch: highlight, emoji or black badge,
            // label, then an image report.
            if (selectedPosition == presetViewHolder.getAdapterPosition()) {
                presetViewHolder.selectedState.setVisibility(View.VISIBLE);

                // The same emoji rule as for favourites, compared against the preview's own preset
                // code.
                if (lastPresetEmojiCode != 0 && lastPresetCode != null && lastPresetCode.equals(previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getPresetCode())) {
                    presetViewHolder.emojiText.setText(toEmoji(lastPresetEmojiCode));
                    presetViewHolder.emojiText.setVisibility(View.VISIBLE);
                    presetViewHolder.blackPrecoImage.setVisibility(View.GONE);
                } else {
                    presetViewHolder.emojiText.setVisibility(View.GONE);
                    presetViewHolder.blackPrecoImage.setVisibility(View.VISIBLE);
                }

                if (showNames) {
                    presetViewHolder.selectedLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    presetViewHolder.selectedLabel.setText(previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getPresetCode());
                } else {
                    presetViewHolder.selectedLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                    if (previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())) != null && previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getPresetPlan() != null) {
                        presetViewHolder.selectedLabel.setText(previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getPresetPlan());
                    } else {
                        presetViewHolder.selectedLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        presetViewHolder.selectedLabel.setText(previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getPresetCode());
                    }
                }

                // As with favourites, each bind of the selected preview reports a stored full URL
                // at once or requests one from the server.
                if (previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getFullUrl() != null && !previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getFullUrl().equals("")) {
                    imageSelectionListener.onSelected(Uri.parse(previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getFullUrl()), previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getPresetCode(), false, previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getCollectionName(), 0, EditPhotoActivity.ImageSelectionType.PRESET_IMAGE,
                            previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getPresetPlan(), previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getPresetColorCode(), previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getCollectionDescription(), pendingEdit);
                } else {
                    ProgressDialogManager.getInstance().showLoadingDialog(context);
                    RequestManager requestManager = new RequestManager();
                    // Captured so the response is matched to the preview that was bound, not to
                    // whatever the holder shows when the callback runs.
                    final PreviewsItem previewItem = previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition()));
                    requestManager.applySinglePreset(context, previewItem.getPresetCode(), tempFile.getName()).enqueue(new Callback<RetrofitBaseResponse<ApplySinglePresetResponse>>() {
                        @Override
                        public void onResponse(Call<RetrofitBaseResponse<ApplySinglePresetResponse>> call, Response<RetrofitBaseResponse<ApplySinglePresetResponse>> response) {
                            if (response.isSuccessful()) {
                                if (response != null && response.body() != null && response.body().getData() != null && response.body().getData().getFullUrl() != null) {
                                    // Uses the server's full URL together with the captured item's
                                    // code, collection, plan, colour and description.
                                    imageSelectionListener.onSelected(Uri.parse(response.body().getData().getFullUrl()), previewItem.getPresetCode(), false, previewItem.getCollectionName(), 0, EditPhotoActivity.ImageSelectionType.PRESET_IMAGE,
                                            previewItem.getPresetPlan(), previewItem.getPresetColorCode(), previewItem.getCollectionDescription(), pendingEdit);
                                }
                            } else {
                                // Error responses follow the same path as for favourites: the
                                // parsed code and description go to
                                // RequestManager.onErrorCaptured.
                                Map<String, String> error = com.rennera.network.ErrorUtils.getError(context, response);
                                RequestManager requestManager = new RequestManager();
                                requestManager.onErrorCaptured(context, Integer.parseInt(error.get("code")), error.get("desc"));
                            }
                            ProgressDialogManager.getInstance().dismissLoadingDialog();
                        }

                        @Override
                        public void onFailure(Call<RetrofitBaseResponse<ApplySinglePresetResponse>> call, Throwable t) {
                            ProgressDialogManager.getInstance().dismissLoadingDialog();
                        }
                    });
                }
            } else {

                presetViewHolder.selectedState.setVisibility(View.GONE);
            }

            // Tap handling matches the favourite rows, but it reads from previews through
            // toPreviewIndex.
            presetViewHolder.presetCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A negative index means the holder has no valid adapter position, so the tap
                    // is dropped.
                    if (toPreviewIndex(presetViewHolder.getAdapterPosition()) >= 0) {
                        selectedPresetCode = previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getPresetCode();
                        selectedPresetColorCode = previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getPresetColorCode();
                        selectedCollectionName = previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getCollectionName();
                        selectedCollectionDescription = previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getCollectionDescription();
                        selectedPresetPlan = previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getPresetPlan();
                        selectedPresetPlanColorCode = previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getPresetPlanColorCode();
                        pendingEdit = false;

                        if (!showNames) {
                            // The PREMIUM check runs only when names are hidden; a refused
                            // tryAcquire reports the preview image without changing
                            // selectedPosition.
                            if (selectedPresetPlan != null && selectedPresetPlan.equals("PREMIUM") && !RateLimiter.getInstance().tryAcquire(context, false)) {
                                imageSelectionListener.onSelected(Uri.parse(previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getFullUrl()), previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getPresetCode(), false, previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getCollectionName(), 0, EditPhotoActivity.ImageSelectionType.PRESET_IMAGE,
                                        previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getPresetPlan(), previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getPresetColorCode(), previews.get(toPreviewIndex(presetViewHolder.getAdapterPosition())).getCollectionDescription(), pendingEdit);
                            } else {
                                presetViewHolder.selectedState.setVisibility(View.VISIBLE);

                                // Confirming requires that this row already holds the selection,
                                // so a tap on any other row always costs one extra tap before
                                // onPresetSelected fires.
                                if (selectedPosition == presetViewHolder.getAdapterPosition()) {
                                    presetSelectionListener.onPresetSelected(selectedPresetCode, selectedPresetColorCode, selectedCollectionName, selectedCollectionDescription, selectedPresetPlan, selectedPresetPlanColorCode);
                                } else {
                                    selectedPosition = presetViewHolder.getAdapterPosition();
                                    // Moving the selection rebinds all rows, and that bind reports
                                    // the newly selected preview's image.
                                    lastPresetCode = "";
                                    notifyDataSetChanged();
                                }
                            }
                        } else {

                            // Name mode goes straight to select-or-confirm with no plan check.
                            presetViewHolder.selectedState.setVisibility(View.VISIBLE);
                            if (selectedPosition == presetViewHolder.getAdapterPosition()) {
                                presetSelectionListener.onPresetSelected(selectedPresetCode, selectedPresetColorCode, selectedCollectionName, selectedCollectionDescription, selectedPresetPlan, selectedPresetPlanColorCode);
                            } else {
                                selectedPosition = presetViewHolder.getAdapterPosition();
                                lastPresetCode = "";
                                notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Character.toChars yields one char for a code point up to 0xFFFF and a surrogate pair above
     * it (0x10000 gives two chars); it throws IllegalArgumentException for an invalid code point,
     * and 0 yields an empty string.
     */
    public String toEmoji(int emoji) {
        if (emoji != 0)
            return new String(Character.toChars(emoji));
        else {
            return "";
        }
    }

    /**
     * Holds the shop row's views; only shopContainer is used, for the tap listener.
     */
    private class ShopViewHolder extends RecyclerView.ViewHolder {
        CustomProximaRegularTextview shopText;
        RelativeLayout shopContainer;

        public ShopViewHolder(View itemView) {
            super(itemView);
            shopText = (CustomProximaRegularTextview) itemView.findViewById(R.id.txShop);
            shopContainer = (RelativeLayout) itemView.findViewById(R.id.lytShop);
        }
    }

    /**
     * Holds the original-photo row's views; binding uses the image, container, highlight and
     * marginLayout.
     */
    private class OriginalViewHolder extends RecyclerView.ViewHolder {
        CustomProximaBoldTextview originalText;
        ImageView originalImage;
        RelativeLayout originalContainer;
        RelativeLayout selectedState;
        CustomProximaBoldTextview selectedLabel;
        RelativeLayout originalLayout;
        TextView emojiText;
        /**
         * Hidden when editedBefore, so spacing after this row appears only when the last-edit row
         * is absent.
         */
        RelativeLayout marginLayout;

        public OriginalViewHolder(View itemView) {
            super(itemView);
            originalText = (CustomProximaBoldTextview) itemView.findViewById(R.id.txOriginalImage);
            originalImage = (ImageView) itemView.findViewById(R.id.imageViewOrg);
            originalContainer = (RelativeLayout) itemView.findViewById(R.id.lytOriginalImage);
            selectedState = (RelativeLayout) itemView.findViewById(R.id.lytSelectedState);
            selectedLabel = (CustomProximaBoldTextview) itemView.findViewById(R.id.txPresetSelected);
            originalLayout = (RelativeLayout) itemView.findViewById(R.id.lytOriginal);
            emojiText = (TextView) itemView.findViewById(R.id.txEmoji);
            marginLayout = (RelativeLayout) itemView.findViewById(R.id.lytMargin);
        }
    }

    /**
     * Holds the last-edit row's views; the black badge image is shown together with the highlight.
     */
    private class LastEditViewHolder extends RecyclerView.ViewHolder {
        CustomProximaBoldTextview lastEditText;
        ImageView lastEditImage;
        RelativeLayout lastEditContainer;
        RelativeLayout selectedState;
        CustomProximaBoldTextview selectedLabel;
        TextView emojiText;
        ImageView blackPrecoImage;

        public LastEditViewHolder(View itemView) {
            super(itemView);
            lastEditText = (CustomProximaBoldTextview) itemView.findViewById(R.id.txLastEditImage);
            lastEditImage = (ImageView) itemView.findViewById(R.id.imgLastEditImage);
            lastEditContainer = (RelativeLayout) itemView.findViewById(R.id.lytLastEditImage);
            selectedState = (RelativeLayout) itemView.findViewById(R.id.lytSelectedState);
            selectedLabel = (CustomProximaBoldTextview) itemView.findViewById(R.id.txPresetSelected);
            emojiText = (TextView) itemView.findViewById(R.id.txEmoji);
            blackPrecoImage = (ImageView) itemView.findViewById(R.id.imgPrecoBlack);
        }
    }

    /**
     * Holds a preview row's views, resolved with the same ids as FavPresetViewHolder.
     */
    private class PresetViewHolder extends RecyclerView.ViewHolder {
        CustomProximaBoldTextview presetText;
        RelativeLayout presetTextContainer;
        ImageView presetImage;
        RelativeLayout presetCard;
        RelativeLayout selectedState;
        CustomProximaBoldTextview selectedLabel;
        TextView emojiText;
        ImageView blackPrecoImage;

        public PresetViewHolder(View itemView) {
            super(itemView);
            presetText = (CustomProximaBoldTextview) itemView.findViewById(R.id.txPreset);
            presetTextContainer = (RelativeLayout) itemView.findViewById(R.id.lytPresetText);
            presetImage = (ImageView) itemView.findViewById(R.id.imgPresetImage);
            presetCard = (RelativeLayout) itemView.findViewById(R.id.lytPresetCard);
            selectedState = (RelativeLayout) itemView.findViewById(R.id.lytSelectedState);
            selectedLabel = (CustomProximaBoldTextview) itemView.findViewById(R.id.txPresetSelected);
            emojiText = (TextView) itemView.findViewById(R.id.txEmoji);
            blackPrecoImage = (ImageView) itemView.findViewById(R.id.imgPrecoBlack);
        }
    }

    /**
     * Holds a favourite row's views; it has the same fields and view ids as PresetViewHolder but
     * is built from the favourite layout.
     */
    private class FavPresetViewHolder extends RecyclerView.ViewHolder {
        CustomProximaBoldTextview presetText;
        RelativeLayout presetTextContainer;
        ImageView presetImage;
        RelativeLayout presetCard;
        RelativeLayout selectedState;
        CustomProximaBoldTextview selectedLabel;
        TextView emojiText;
        ImageView blackPrecoImage;

        public FavPresetViewHolder(View itemView) {
            super(itemView);
            presetText = (CustomProximaBoldTextview) itemView.findViewById(R.id.txPreset);
            presetTextContainer = (RelativeLayout) itemView.findViewById(R.id.lytPresetText);
            presetImage = (ImageView) itemView.findViewById(R.id.imgPresetImage);
            presetCard = (RelativeLayout) itemView.findViewById(R.id.lytPresetCard);
            selectedState = (RelativeLayout) itemView.findViewById(R.id.lytSelectedState);
            selectedLabel = (CustomProximaBoldTextview) itemView.findViewById(R.id.txPresetSelected);
            emojiText = (TextView) itemView.findViewById(R.id.txEmoji);
            blackPrecoImage = (ImageView) itemView.findViewById(R.id.imgPrecoBlack);
        }
    }

    /**
     * The spacer row between the favourites and the previews has no views to bind.
     */
    private class MarginViewHolder extends RecyclerView.ViewHolder {

        public MarginViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Without a previous edit and with favourites shown, two favourites put preview 0 at position
     * 5, and 5 - 2 - 2 - 1 = 0; with editedBefore the fixed offset is 3. Positions whose type is
     * not TYPE_PRESET always use the offset-2 formula, so callers pass only preview row positions.
     */
    private int toPreviewIndex(int nativePosition) {

        if (getItemViewType(nativePosition) == TYPE_PRESET && editedBefore) {
            if (showNames && favPresets != null && favPresets.size() > 0) {
                return nativePosition - 3 - favPresets.size() - 1;
            } else {
                return nativePosition - 3;
            }
        }

        if (showNames && favPresets != null && favPresets.size() > 0) {
            return nativePosition - 2 - favPresets.size() - 1;
        } else {
            return nativePosition - 2;
        }
    }

    /**
     * Favourites start right after the fixed rows, so the offset is 3 with a last-edit row and 2
     * without one; positions of other types use 2.
     */
    private int toFavIndex(int nativePosition) {

        if (getItemViewType(nativePosition) == TYPE_FAV_PRESET && editedBefore) {
            return nativePosition - 3;
        }

        return nativePosition - 2;
    }

    /**
     * The count is the previews plus the fixed rows (2, or 3 with a last edit), plus the
     * favourites and one spacer only when names are shown and the list is non-empty; editedBefore,
     * showNames, 2 favourites and 5 previews give 5 + 3 + 2 + 1 = 11.
     */
    @Override
    public int getItemCount() {

        if (editedBefore) {
            if (showNames && favPresets != null && favPresets.size() > 0) {
                return previews.size() + 3 + favPresets.size() + 1;
            } else {
                return previews.size() + 3;
            }
        } else {
            if (showNames && favPresets != null && favPresets.size() > 0) {
                return previews.size() + 2 + favPresets.size() + 1;
            } else {
                return previews.size() + 2;
            }
        }
    }

    /**
     * Order: shop at 0, original at 1, last edit at 2 if editedBefore, then in name mode each
     * favourite followed by one margin row, then previews; with no edit and 2 favourites,
     * positions 2–3 are favourites, 4 is the margin and 5 onward are presets.
     */
    @Override
    public int getItemViewType(int position) {
        if (!editedBefore) {
            if (position == 0) {
                return TYPE_SHOP;
            } else if (position == 1) {
                return TYPE_ORIGINAL;
            } else {

                // Favourite and margin rows exist only in name mode with a non-null, non-empty
                // favourites list; otherwise every remaining position is a preset.
                if (showNames && favPresets != null && favPresets.size() > 0) {

                    if (position >= 2 && position < favPresets.size() + 2) {
                        return TYPE_FAV_PRESET;
                    } else if (position >= (favPresets.size() + 2) && position < favPresets.size() + 3) {
                        return TYPE_MARGIN;
                    } else {
                        return TYPE_PRESET;
                    }
                } else {
                    return TYPE_PRESET;
                }
            }
        } else {
            if (position == 0) {
                return TYPE_SHOP;
            } else if (position == 1) {
                return TYPE_ORIGINAL;
            } else if (position == 2) {
                return TYPE_LAST_EDIT;
            } else {

                // The same split shifted by one for the last-edit row: with 2 favourites,
                // positions 3–4 are favourites, 5 is the margin and 6 onward are presets.
                if (showNames && favPresets != null && favPresets.size() > 0) {

                    if (position >= 3 && position < favPresets.size() + 3) {
                        return TYPE_FAV_PRESET;
                    } else if (position >= (favPresets.size() + 3) && position < favPresets.size() + 4) {
                        return TYPE_MARGIN;
                    } else {
                        return TYPE_PRESET;
                    }
                } else {
                    return TYPE_PRESET;
                }
            }
        }
    }
}
