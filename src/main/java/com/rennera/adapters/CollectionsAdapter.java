/*
 * Builds the collections screen's list from three response objects held in fields, and routes taps
 * on its cards to other screens. getItemCount and getItemViewType work out how many rows exist and
 * which kind sits at each position from which responses are present. onCreateViewHolder inflates a
 * layout for each kind, and onBindViewHolder fills it, mapping a collection row back to its list
 * index by subtracting the number of cards above it. Collection taps go to the supplied
 * OnItemClickListener and are also saved in AppPreferences, while the free, HQ and footer cards
 * start activities or dialogs themselves. The footer's label and tap target depend on the premium
 * record read from AppPreferences at bind and tap time, and openFeatureScreen picks the upsell
 * screen from a numeric feature flag.
 */
package com.rennera.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennera.R;
import com.rennera.activities.BaseActivity;
import com.rennera.activities.FreeCollectionsActivity;
import com.rennera.activities.PremiumInfoActivity;
import com.rennera.activities.PremiumUserActivity;
import com.rennera.activities.RenneraHqActivity;
import com.rennera.network.responsemodels.CollectionsItem;
import com.rennera.network.responsemodels.FreePresetsItem;
import com.rennera.network.responsemodels.GetCollectionsResponse;
import com.rennera.network.responsemodels.GetFreePresetsResponse;
import com.rennera.network.responsemodels.RenneraHqPresetsItem;
import com.rennera.network.responsemodels.RenneraHqPresetsResponse;
import com.rennera.premium.PremiumOnboardingDialog;
import com.rennera.premium.features.PremiumFeatureList.PremiumTrigger;
import com.rennera.refactor.PremiumDialogRouter;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.callbacks.OnItemClickListener;
import com.rennera.utils.customviews.CustomProximaBlackTextview;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.squareup.picasso.Picasso;

/**
 * Shows the collections screen as one list: an optional free-presets card, an optional Rennera HQ
 * card, one card per collection, and a premium footer that is always last. A section counts as
 * present when its response and its list are both non-null, even if the list is empty.
 * getItemCount, getItemViewType and the index offsets in onBindViewHolder must all follow this
 * same order.
 */
public class CollectionsAdapter extends RecyclerView.Adapter {

    /**
     * Used for Picasso, resource lookups and starting activities. The premium paths cast it to
     * BaseActivity, so it must be one when the footer is tapped and the feature flag is 1 or 2.
     */
    private Context context;
    /**
     * Supplies one card per item; when it or its list is null the adapter shows no rows at all,
     * not even the footer.
     */
    private GetCollectionsResponse collections;
    /**
     * A non-null response with a non-null list puts the free card at position 0 and moves every
     * row below it down by one.
     */
    private GetFreePresetsResponse freePresets;
    /**
     * When present, the HQ card takes the row right after the free card, or position 0 without
     * one, and moves the collections down by one more.
     */
    private RenneraHqPresetsResponse renneraHqPresets;
    /**
     * Receives collection-card taps only; the free, HQ and footer cards handle their own taps.
     */
    private OnItemClickListener clickListener;

    /**
     * Returned by getItemViewType and matched in onCreateViewHolder, so the values must stay
     * distinct; a value that matches none of the checks there gets the footer layout.
     */
    private int TYPE_FREE = 0, TYPE_COLLECTION = 1, TYPE_FOOTER = 2;
    private int TYPE_RENNERA_HQ = 3;

    /**
     * The row count is computed from these responses on every call, so if their lists change
     * later, the adapter must be notified before the list on screen matches them.
     */
    public CollectionsAdapter(Context context, GetCollectionsResponse collections, GetFreePresetsResponse freePresets, RenneraHqPresetsResponse renneraHqPresets, OnItemClickListener clickListener) {
        this.context = context;
        this.collections = collections;
        this.freePresets = freePresets;
        this.renneraHqPresets = renneraHqPresets;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;

        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());

        // The free and HQ cards inflate different layouts, but their holders look up the same view
        // ids.
        if (viewType == TYPE_FREE) {
            view = layoutInflater.inflate(R.layout.free_collections, viewGroup, false);
            return new FreeCollectionsViewHolder(view);
        } else if (viewType == TYPE_COLLECTION) {
            view = layoutInflater.inflate(R.layout.collections_cards, viewGroup, false);
            return new CollectionViewHolder(view);
        } else if (viewType == TYPE_RENNERA_HQ) {
            view = layoutInflater.inflate(R.layout.rennera_hq_collection, viewGroup, false);
            return new RenneraHqViewHolder(view);
        } else {
            view = layoutInflater.inflate(R.layout.adapter_footer, viewGroup, false);
            return new CollectionsFooterViewHolder(view);

        }
    }

    /**
     * The free and HQ cards read the first item of their list when it has one; a section that is
     * present but holds an empty list shows the placeholder image or an empty name instead.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final int position = i;

        if (getItemViewType(position) == TYPE_FREE) {
            FreeCollectionsViewHolder holder = (FreeCollectionsViewHolder) viewHolder;

            // Shows the size of the free list followed by the presets string, e.g. 6 items gives
            // "6 " plus that string.
            holder.presetAmountText.setText(freePresets.getFreePresets().size() + " " + context.getResources().getString(R.string.presets));

            Picasso.with(context)
                    .load(freePresets.getFreePresets().isEmpty() ? null : ((FreePresetsItem) freePresets.getFreePresets().get(0)).getHighlightImageUrl())
                    .placeholder(R.drawable.bg_collection_item)
                    .fit()
                    .centerCrop()
                    .into(holder.mainImage);

            // Opens the free collections screen directly with "Collections" under the "screenName"
            // extra; clickListener is not called for this card.
            holder.cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FreeCollectionsActivity.class);
                    intent.putExtra("screenName", "Collections");
                    context.startActivity(intent);
                }
            });


        } else if (getItemViewType(position) == TYPE_COLLECTION) {
            // Declared final so the click listener below can use it.
            final CollectionViewHolder holder = (CollectionViewHolder) viewHolder;

            // The index into collections is the adapter position minus the cards above it: 2 with
            // both the free and HQ cards, 1 with either one, 0 with neither. With both present and
            // 5 collections, positions 2 to 6 map to indices 0 to 4. These presence tests must
            // match getItemViewType and getItemCount exactly.
            final CollectionsItem collection;
            if (freePresets != null && freePresets.getFreePresets() != null) {
                if (renneraHqPresets != null && renneraHqPresets.getRenneraHqPresets() != null) {
                    collection = (CollectionsItem) collections.getCollections().get(holder.getAdapterPosition() - 2);
                } else {
                    collection = (CollectionsItem) collections.getCollections().get(holder.getAdapterPosition() - 1);
                }
            } else {
                if (renneraHqPresets != null && renneraHqPresets.getRenneraHqPresets() != null) {
                    collection = (CollectionsItem) collections.getCollections().get(holder.getAdapterPosition() - 1);
                } else {
                    collection = (CollectionsItem) collections.getCollections().get(holder.getAdapterPosition());
                }
            }

            Picasso.with(context)
                    .load(collection.getHighlightImageUrl())
                    .placeholder(R.drawable.bg_collection_item)
                    .fit()
                    .centerCrop()
                    .into(holder.mainImage);

            // A name that contains a space and is longer than 13 characters goes over two lines:
            // the first word, then each remaining word followed by a space. "Golden Hour Summer"
            // (18 characters) becomes "Golden" and then "Hour Summer ".
            if (collection.getName().contains(" ") && collection.getName().length() > 13) {
                String[] nameArray = collection.getName().split(" ");
                String name = "";
                for (int i1 = 1; i1 < nameArray.length; i1++) {
                    name += nameArray[i1] + " ";
                }
                holder.collectionNameText.setText(nameArray[0] + "\n" + name);
            } else {
                holder.collectionNameText.setText(collection.getName());
            }

            // The label is the shortcode followed by a range from 1 to the preset count, e.g.
            // shortcode "GH" with 12 presets gives "GH 1-12".
            String presetAmount = " 1-" + collection.getPresets().size();

            holder.presetCodeText.setText(collection.getShortcode() + presetAmount);
            // Color.parseColor throws IllegalArgumentException for a string it does not recognise,
            // so colorcode must be a form it accepts, such as #RRGGBB.
            holder.presetCodeLayout.setBackgroundColor(Color.parseColor(collection.getColorcode()));


            // An own value of exactly 1 shows the view_free label on black; any other value shows
            // the unlock label on the offer colour.
            if (collection.getOwn() == 1) {
                holder.actionButtonText.setText(context.getResources().getString(R.string.view_free));
                holder.actionButtonLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBlack));
            } else {
                holder.actionButtonText.setText(context.getResources().getString(R.string.unlock_item));
                holder.actionButtonLayout.setBackgroundColor(context.getResources().getColor(R.color.colorOfferPurchase));
            }

            // Gives the image the collection name as its transition name, so the image handed to
            // the listener can act as a shared element; collections with equal names get equal
            // transition names.
            ViewCompat.setTransitionName(holder.mainImage, collection.getName());

            holder.cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read again at tap time rather than taken from bind, so it
                    // follows later moves of the row. The listener is called first, and the tapped
                    // collection is stored in AppPreferences after it.
                    clickListener.onItemClick(holder.getAdapterPosition(), collection.getHighlightImageUrl(), holder.mainImage, collection.getShortcode(), collection.getMonthlyPrice(), collection.getYearlyPrice(), collection.getName(), "Collections");
                    AppPreferences.getInstance().setCollectionsItem(collection);
                }
            });

        } else if (getItemViewType(position) == TYPE_RENNERA_HQ) {

            RenneraHqViewHolder holder = (RenneraHqViewHolder) viewHolder;
            // The count text is the number of HQ items, built the same way as on the free card.
            holder.presetAmountText.setText(renneraHqPresets.getRenneraHqPresets().size() + " " + context.getResources().getString(R.string.presets));

            // The HQ image always comes from a bundled drawable, while the free and collection
            // cards load a URL.
            Picasso.with(context)
                    .load(R.drawable.prescohq_img_card)
                    .placeholder(R.drawable.bg_collection_item)
                    .fit()
                    .centerCrop()
                    .into(holder.mainImage);

            holder.collectionNameText.setText(renneraHqPresets.getRenneraHqPresets().isEmpty() ? "" : ((RenneraHqPresetsItem) renneraHqPresets.getRenneraHqPresets().get(0)).getCollectionName());

            // Here the tap listener is on cardView rather than cardLayout; it opens the HQ screen
            // with the same "screenName" extra.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RenneraHqActivity.class);
                    intent.putExtra("screenName", "Collections");
                    context.startActivity(intent);
                }
            });
        } else {
            CollectionsFooterViewHolder holder = (CollectionsFooterViewHolder) viewHolder;
            // The label reads "membership" only when a premium record exists, its own value is 1
            // and its expiration date is 0. Every other case, including a missing AppPreferences
            // instance or record, shows the get-premium label.
            if (AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchPremium(context) != null && AppPreferences.getInstance().fetchPremium(context).getOwn() == 1) {
                if (AppPreferences.getInstance().fetchPremium(context).getExpirationDate() == 0) {
                    holder.pricePrefixText.setText(context.getResources().getString(R.string.membership_uppercase));
                } else {
                    holder.pricePrefixText.setText(context.getResources().getString(R.string.get_premium_upper_case));
                }
            } else {
                holder.pricePrefixText.setText(context.getResources().getString(R.string.get_premium_upper_case));
            }

            // The tap reads the premium record again instead of using what bind saw, so it follows
            // changes made after the row was drawn.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no AppPreferences instance or no premium record, the tap does nothing.
                    if (AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchPremium(context) != null) {
                        // Same test as the "membership" label: own 1 with expiration 0 goes to
                        // PremiumUserActivity, and anything else goes to openFeatureScreen.
                        if (AppPreferences.getInstance().fetchPremium(context).getOwn() == 1 && AppPreferences.getInstance().fetchPremium(context).getExpirationDate() == 0) {
                            Intent intent = new Intent(context, PremiumUserActivity.class);
                            intent.putExtra("ScreenName", "CollectionsBottom");
                            context.startActivity(intent);
                        } else {
                            openFeatureScreen();
                        }
                    }
                }
            });
        }
    }

    /**
     * Chooses the upsell screen from feature flag f4: 0 opens PremiumInfoActivity, 1 asks
     * PremiumDialogRouter for the triggered premium dialog, and 2 shows the general onboarding
     * dialog. Any other value, or a missing features object at either level, falls back to
     * PremiumInfoActivity.
     */
    private void openFeatureScreen() {
        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getFeatures() != null && AppPreferences.getInstance().getFeatures().getFeatures() != null) {
            switch (AppPreferences.getInstance().getFeatures().getFeatures().getF4()) {
                case 0:
                    openPremiumInfo();
                    break;
                case 1:
                    // Needs the context to be a BaseActivity; COLLECTIONSBOTTOM marks this footer
                    // as the trigger, and the last argument is passed as null.
                    PremiumDialogRouter.getInstance().showTriggeredPremium(((BaseActivity) context), PremiumTrigger.COLLECTIONSBOTTOM, null);
                    break;
                case 2:
                    showGeneralPopup();
                    break;
                default:
                    openPremiumInfo();
                    break;
            }
        } else {
            openPremiumInfo();
        }
    }

    /**
     * Shows PremiumOnboardingDialog through the activity's support FragmentManager under the tag
     * "GENERAL_POPUP". The trigger goes in the arguments bundle under "triggered", which the
     * FragmentManager keeps if the dialog is recreated.
     */
    private void showGeneralPopup() {
        FragmentManager supportFragmentManager = ((BaseActivity) context).getSupportFragmentManager();
        PremiumOnboardingDialog premiumOnboardingDialog = new PremiumOnboardingDialog();
        Bundle args = new Bundle();
        args.putSerializable("triggered", PremiumTrigger.COLLECTIONSBOTTOM);
        premiumOnboardingDialog.setArguments(args);
        premiumOnboardingDialog.show(supportFragmentManager, "GENERAL_POPUP");
    }

    /**
     * Also the fallback for any unrecognised or missing feature flag; it passes
     * "CollectionsBottom" under the "ScreenName" extra.
     */
    private void openPremiumInfo() {
        Intent intent = new Intent(context, PremiumInfoActivity.class);
        intent.putExtra("ScreenName", "CollectionsBottom");
        context.startActivity(intent);
    }

    /**
     * With n collections: both sections give free at 0, HQ at 1, collections at 2 to n+1 and
     * footer at n+2; free only gives free at 0, collections at 1 to n and footer at n+1; HQ only
     * gives HQ at 0, collections at 1 to n and footer at n+1; neither gives collections at 0 to
     * n-1 and footer at n. Collections is read without a null check, which holds because
     * getItemCount returns 0 when that list is null.
     */
    @Override
    public int getItemViewType(int position) {
        if (freePresets != null && freePresets.getFreePresets() != null) {
            if (renneraHqPresets != null && renneraHqPresets.getRenneraHqPresets() != null) {
                if (position == 0) {
                    return TYPE_FREE;
                } else if (position == (collections.getCollections().size() + 2)) {
                    return TYPE_FOOTER;
                } else if (position == 1) {
                    return TYPE_RENNERA_HQ;
                } else {
                    return TYPE_COLLECTION;
                }
            } else {
                if (position == 0) {
                    return TYPE_FREE;
                } else if (position == (collections.getCollections().size() + 1)) {
                    return TYPE_FOOTER;
                } else {
                    return TYPE_COLLECTION;
                }
            }
        } else {
            if (renneraHqPresets != null && renneraHqPresets.getRenneraHqPresets() != null) {
                if (position == (collections.getCollections().size() + 1)) {
                    return TYPE_FOOTER;
                } else if (position == 0) {
                    return TYPE_RENNERA_HQ;
                } else {
                    return TYPE_COLLECTION;
                }
            } else {
                if (position == collections.getCollections().size()) {
                    return TYPE_FOOTER;
                } else {
                    return TYPE_COLLECTION;
                }
            }
        }
    }

    /**
     * One row per collection, one for each present section and one for the footer; 5 collections
     * with both sections give 8 rows, and with neither they give 6.
     */
    @Override
    public int getItemCount() {
        // A null collections response hides every row, including the free, HQ and footer cards.
        if (collections != null && collections.getCollections() != null) {
            if (freePresets != null && freePresets.getFreePresets() != null) {
                if (renneraHqPresets != null && renneraHqPresets.getRenneraHqPresets() != null) {
                    return collections.getCollections().size() + 3;
                } else {
                    return collections.getCollections().size() + 2;
                }
            } else {
                if (renneraHqPresets != null && renneraHqPresets.getRenneraHqPresets() != null) {
                    return collections.getCollections().size() + 2;
                } else {
                    return collections.getCollections().size() + 1;
                }
            }
        } else {
            return 0;
        }

    }

    private class FreeCollectionsViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout cardLayout;
        CardView cardView;
        ImageView mainImage;

        RelativeLayout actionButtonLayout;
        CustomProximaBoldTextview actionButtonText;

        RelativeLayout collectionNameLayout;
        CustomProximaBoldTextview collectionNameText;

        RelativeLayout presetAmountLayout;
        CustomProximaBlackTextview presetAmountText;

        /**
         * Each field comes from findViewById on the inflated layout and is null if that id is not
         * in it; binding uses cardLayout, mainImage and presetAmountText.
         */
        public FreeCollectionsViewHolder(View view) {
            super(view);
            cardLayout = view.findViewById(R.id.lytCard);
            cardView = view.findViewById(R.id.cardView);
            mainImage = view.findViewById(R.id.imgMainImage);

            actionButtonLayout = view.findViewById(R.id.lytActionButton);
            actionButtonText = view.findViewById(R.id.txActionButton);

            collectionNameLayout = view.findViewById(R.id.lytCollectionName);
            collectionNameText = view.findViewById(R.id.txCollectionName);

            presetAmountLayout = view.findViewById(R.id.lytPresetAmount);
            presetAmountText = view.findViewById(R.id.txPresetAmount);
        }
    }

    /**
     * Public, with a public mainImage, unlike the other holders; mainImage is the view handed to
     * OnItemClickListener when the card is tapped.
     */
    public class CollectionViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout cardLayout;
        CardView cardView;
        public ImageView mainImage;

        RelativeLayout actionButtonLayout;
        CustomProximaBoldTextview actionButtonText;

        RelativeLayout collectionNameLayout;
        CustomProximaBoldTextview collectionNameText;

        RelativeLayout presetCodeLayout;
        CustomProximaBlackTextview presetCodeText;

        public CollectionViewHolder(View view) {
            super(view);
            cardLayout = view.findViewById(R.id.lytCard);
            cardView = view.findViewById(R.id.cardView);
            mainImage = view.findViewById(R.id.imgMainImage);

            actionButtonLayout = view.findViewById(R.id.lytActionButton);
            actionButtonText = view.findViewById(R.id.txActionButton);

            collectionNameLayout = view.findViewById(R.id.lytCollectionName);
            collectionNameText = view.findViewById(R.id.txCollectionName);

            presetCodeLayout = view.findViewById(R.id.lytPresetCode);
            presetCodeText = view.findViewById(R.id.txPresetCode);
        }
    }

    private class RenneraHqViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout cardLayout;
        CardView cardView;
        ImageView mainImage;

        RelativeLayout actionButtonLayout;
        CustomProximaBoldTextview actionButtonText;

        RelativeLayout collectionNameLayout;
        CustomProximaBoldTextview collectionNameText;

        RelativeLayout presetAmountLayout;
        CustomProximaBlackTextview presetAmountText;

        public RenneraHqViewHolder(View view) {
            super(view);
            cardLayout = view.findViewById(R.id.lytCard);
            cardView = view.findViewById(R.id.cardView);
            mainImage = view.findViewById(R.id.imgMainImage);

            actionButtonLayout = view.findViewById(R.id.lytActionButton);
            actionButtonText = view.findViewById(R.id.txActionButton);

            collectionNameLayout = view.findViewById(R.id.lytCollectionName);
            collectionNameText = view.findViewById(R.id.txCollectionName);

            presetAmountLayout = view.findViewById(R.id.lytPresetAmount);
            presetAmountText = view.findViewById(R.id.txPresetAmount);
        }
    }

    /**
     * Only the card and its label are used by the footer, and both ids differ from those of the
     * other cards.
     */
    private class CollectionsFooterViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        CustomProximaBoldTextview pricePrefixText;

        public CollectionsFooterViewHolder(View view) {
            super(view);
            // These ids must exist in adapter_footer, or binding gets a null view.
            cardView = view.findViewById(R.id.fabCardview);
            pricePrefixText = view.findViewById(R.id.txPricePrefixBottom);
        }
    }
}
