/*
 * Shows a set of special offers as a single RecyclerView row whose layout depends on how many
 * offers there are: three offers pick the triple layout, two pick the double layout, and any other
 * count picks the single layout. getItemViewType chooses the type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills only the single layout, using the first offer. A
 * call-to-action text read once from AppPreferences by resolveCtaText can replace the price label
 * for yearly offers. Tapping the single card passes the first offer to the OnOfferTappedListener.
 */
package com.rennera.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rennera.R;
import com.rennera.network.responsemodels.Special;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.callbacks.OnOfferTappedListener;
import com.rennera.utils.customviews.CustomProximaBlackTextview;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OfferAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Special> offers;
    /**
     * These are view type ids. The ids 2 and 3 equal the list sizes that select them in
     * getItemViewType, and 1 covers every other size.
     */
    private int tripleViewType = 3;
    private int doubleViewType = 2;
    private int singleViewType = 1;
    /**
     * Holds the last inflated row view. Each onCreateViewHolder call overwrites it, and the holder
     * it returns wraps that same view.
     */
    private View currentView;
    private OnOfferTappedListener tapListener;
    /**
     * Set once in the constructor. A yearly bind may overwrite it with the price already
     * substituted, and later binds reuse that stored text.
     */
    private String ctaText;

    public OfferAdapter(Context context, List<Special> offers, OnOfferTappedListener listener) {
        this.context = context;
        this.offers = offers;
        this.tapListener = listener;
        // The CTA text is read only here, so preference changes made after construction are not
        // seen until a new adapter is built.
        ctaText = resolveCtaText();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == singleViewType) {
            currentView = inflater.inflate(R.layout.offer_single, parent, false);
            return new SingleViewHolder(currentView);
        } else if (viewType == doubleViewType) {
            currentView = inflater.inflate(R.layout.offer_double, parent, false);
            return new DoubleViewHolder(currentView);
        } else {
            currentView = inflater.inflate(R.layout.offer_triple, parent, false);
            return new TripleViewHolder(currentView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        // Only the single offer layout is bound
        if (type != tripleViewType && type != doubleViewType) {
            final SingleViewHolder singleViewHolder = (SingleViewHolder) holder;
            // Binding always reads offers.get(0), never the position, which matches getItemCount
            // returning 1. An empty list gives no item, so binding only runs when a first offer
            // exists.
            Picasso.with(context).load(offers.get(0).getHighlightImageUrl()).fit().centerCrop().into(singleViewHolder.image);
            singleViewHolder.nameText.setText(offers.get(0).getTitle());
            // Only the first consumption type decides the price label, so that list must hold at
            // least one entry. If the first type is not onetime, yearly or monthly, the price text
            // stays as it was inflated or recycled.
            if (offers.get(0).getConsumptionTypes().get(0).equals("onetime")) {
                singleViewHolder.priceText.setText(offers.get(0).getLocalizedPrice());

            } else if (offers.get(0).getConsumptionTypes().get(0).equals("yearly")) {
                if (ctaText != null) {

                    // The CTA text may carry a $price$ placeholder for the localized price
                    if (ctaText.contains("$price$")) {
                        // The substituted text is stored back into ctaText, so after the first
                        // yearly bind the placeholder is gone and later binds take the else branch
                        // with the same text. For example, "Then $price$/year" with price "9,99 €"
                        // becomes "Then 9,99 €/year".
                        ctaText = ctaText.replace("$price$", offers.get(0).getLocalizedPrice());
                        singleViewHolder.priceText.setText(ctaText);
                    } else {
                        singleViewHolder.priceText.setText(ctaText);
                    }
                } else {
                    // With no CTA text available, yearly offers fall back to the plain localized
                    // price, as onetime and monthly offers do.
                    singleViewHolder.priceText.setText(offers.get(0).getLocalizedPrice());
                }

            } else if (offers.get(0).getConsumptionTypes().get(0).equals("monthly")) {
                singleViewHolder.priceText.setText(offers.get(0).getLocalizedPrice());
            }
            singleViewHolder.descText.setText(offers.get(0).getDescription());
            // A percent sign is appended to the discount, so 30 is shown as "30%".
            singleViewHolder.discountText.setText(offers.get(0).getDiscount() + "%");

            singleViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at tap time, and the listener always receives the
                    // first offer.
                    tapListener.onOfferTapped(offers.get(0));
                }
            });
        }
    }

    /**
     * Walks the AppPreferences chain and returns the CTA text only when every link is non-null and
     * getF3() on the features object is 2 or 3. A missing link or any other value returns null,
     * and yearly offers then show their plain price.
     */
    public String resolveCtaText() {
        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getFeatures() != null) {
            if (AppPreferences.getInstance().getFeatures().getFeatures() != null &&
                    (AppPreferences.getInstance().getFeatures().getFeatures().getF3() == 2 || AppPreferences.getInstance().getFeatures().getFeatures().getF3() == 3)) {
                if (AppPreferences.getInstance().getFeatures().getInfo() != null &&
                        AppPreferences.getInstance().getFeatures().getInfo().getF3() != null &&
                        AppPreferences.getInstance().getFeatures().getInfo().getF3().getCtaText() != null) {
                    return AppPreferences.getInstance().getFeatures().getInfo().getF3().getCtaText();
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the list size, never on position, so the single row's type is
        // fixed by how many offers were passed in. For example, four offers give singleViewType.
        if (offers.size() == 3) {
            return tripleViewType;
        } else if (offers.size() == 2) {
            return doubleViewType;
        } else {
            return singleViewType;
        }

    }

    // All offers are shown in one row
    @Override
    public int getItemCount() {
        return offers.isEmpty() ? 0 : 1;
    }

    /**
     * Holds the single-offer card's views. The whole lytOfferSingle layout is the tap target.
     */
    private class SingleViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        ImageView image;
        CustomProximaBoldTextview nameText;
        CustomProximaBoldTextview priceText;
        CustomProximaBoldTextview descText;
        CustomProximaBoldTextview discountText;


        public SingleViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.txOfferSingleName);
            descText = v.findViewById(R.id.txOfferSingleDesc);
            priceText = v.findViewById(R.id.txOfferSinglePrice);
            image = v.findViewById(R.id.imgOfferSingle);
            layout = v.findViewById(R.id.lytOfferSingle);
            discountText = v.findViewById(R.id.txDiscountAmount);
        }
    }

    /**
     * Holds the views of the two-offer layout, looked up once per inflated row and numbered 1 and
     * 2 by slot.
     */
    private class DoubleViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout1;
        LinearLayout layout2;
        ImageView image1;
        ImageView image2;
        CustomProximaBoldTextview nameText1;
        CustomProximaBoldTextview nameText2;
        CustomProximaBlackTextview priceText1;
        CustomProximaBlackTextview priceText2;
        CustomProximaRegularTextview descText1;
        CustomProximaRegularTextview descText2;


        public DoubleViewHolder(View v) {
            super(v);
            nameText1 = v.findViewById(R.id.txOfferDoubleName1);
            nameText2 = v.findViewById(R.id.txOfferDoubleName2);
            descText1 = v.findViewById(R.id.txOfferDoubleDesc1);
            descText2 = v.findViewById(R.id.txOfferDoubleDesc2);
            priceText1 = v.findViewById(R.id.txOfferDoublePrice1);
            priceText2 = v.findViewById(R.id.txOfferDoublePrice2);
            image1 = v.findViewById(R.id.imgOfferDouble1);
            image2 = v.findViewById(R.id.imgOfferDouble2);
            layout1 = v.findViewById(R.id.lytDouble1);
            layout2 = v.findViewById(R.id.lytDouble2);
        }
    }

    /**
     * Holds the views of the three-offer layout, looked up once per inflated row and numbered 1 to
     * 3 by slot.
     */
    private class TripleViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout1;
        LinearLayout layout2;
        LinearLayout layout3;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        CustomProximaBoldTextview nameText1;
        CustomProximaBoldTextview nameText2;
        CustomProximaBoldTextview nameText3;
        CustomProximaBlackTextview priceText1;
        CustomProximaBlackTextview priceText2;
        CustomProximaBlackTextview priceText3;
        CustomProximaRegularTextview descText1;
        CustomProximaRegularTextview descText2;
        CustomProximaRegularTextview descText3;


        public TripleViewHolder(View v) {
            super(v);
            nameText1 = v.findViewById(R.id.txOfferTripleName1);
            nameText2 = v.findViewById(R.id.txOfferTripleName2);
            nameText3 = v.findViewById(R.id.txOfferTripleName3);
            descText1 = v.findViewById(R.id.txOfferTripleDesc1);
            descText2 = v.findViewById(R.id.txOfferTripleDesc2);
            descText3 = v.findViewById(R.id.txOfferTripleDesc3);
            priceText1 = v.findViewById(R.id.txOfferTriplePrice1);
            priceText2 = v.findViewById(R.id.txOfferTriplePrice2);
            priceText3 = v.findViewById(R.id.txOfferTriplePrice3);
            image1 = v.findViewById(R.id.imgOfferTriple1);
            image2 = v.findViewById(R.id.imgOfferTriple2);
            image3 = v.findViewById(R.id.imgOfferTriple3);
            layout1 = v.findViewById(R.id.lytTriple1);
            layout2 = v.findViewById(R.id.lytTriple2);
            layout3 = v.findViewById(R.id.lytTriple3);
        }
    }
}
