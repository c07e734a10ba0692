/*
 * Lists the user's subscriptions as coloured cards, each with a short code, a name header, and a
 * status line built from the subscription's status and consumption type. Period-end timestamps are
 * rendered in UTC by formatDate. Tapping a card copies its fields and the displayed status text
 * into intent extras, sends an analytics event with a JSON summary, and then opens
 * SubscriptionItemDetailActivity.
 */
package com.rennera.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rennera.R;
import com.rennera.activities.SubscriptionItemDetailActivity;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.network.responsemodels.GetSubscriptionsResponse;
import com.rennera.network.responsemodels.SubscriptionsItem;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import io.sentry.Sentry;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionsAdapter extends RecyclerView.Adapter {
    private GetSubscriptionsResponse response;
    private Context context;

    public SubscriptionsAdapter(Context context, GetSubscriptionsResponse response) {
        this.context = context;
        this.response = response;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.subscriptions_list, parent, false);
        return new SubscriptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SubscriptionViewHolder viewHolder = (SubscriptionViewHolder) holder;
        // The item is read at the holder's adapter position, and the click listener below captures
        // this same item.
        final SubscriptionsItem item = response.getSubscriptions().get(viewHolder.getAdapterPosition());
        viewHolder.shortCodeText.setText(item.getShortcode());
        // Color.parseColor throws on an unparseable colorcode, so each item needs a valid colour
        // string.
        viewHolder.cardView.setCardBackgroundColor(Color.parseColor(item.getColorcode()));
        // Only onetime items leave out the interval; for example, name Pro with interval month
        // shows "Pro (month)". getConsumptionType and getStatus must be non-null, because equals
        // is called on them.
        if (item.getConsumptionType().equals("onetime")) {
            viewHolder.headerText.setText(item.getName());
        } else {
            viewHolder.headerText.setText(item.getName() + " (" + item.getInterval() + ")");
        }
        // footerText is filled in the renewing and waitingForCancellation branches and cleared in
        // the others listed. A status other than the three listed leaves both texts as they were.
        if (item.getStatus().equals("active")) {
            if (item.getConsumptionType().equals("onetime")) {
                viewHolder.statusText.setText(context.getResources().getString(R.string.life_time_access));
                viewHolder.footerText.setText("");
            } else {
                // The trailing space separates this label from the date in footerText, because the
                // Footer extra joins the two texts with no separator.
                viewHolder.statusText.setText(context.getResources().getString(R.string.renews) + " ");
                viewHolder.footerText.setText(formatDate(item.getCurrentPeriodEnd()));
            }
        } else if (item.getStatus().equals("waitingForCancellation")) {
            // The " - " suffix likewise separates the cancelled label from the footer text when
            // the two are joined into the Footer extra.
            viewHolder.statusText.setText(context.getResources().getString(R.string.cancelled) + " - ");
            viewHolder.footerText.setText(context.getResources().getString(R.string.active_until) + " " + formatDate(item.getCurrentPeriodEnd()));
        } else if (item.getStatus().equals("cancelled")) {
            viewHolder.statusText.setText(context.getResources().getString(R.string.cancelled));
            viewHolder.footerText.setText("");
        }


        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SubscriptionItemDetailActivity.class);
                intent.putExtra("Title", item.getName());
                intent.putExtra("ColorCode", item.getColorcode());
                intent.putExtra("ShortCode", item.getShortcode());
                intent.putExtra("Interval", item.getInterval());
                // Footer is read from the views at tap time, so it matches the status line on
                // screen.
                intent.putExtra("Footer", viewHolder.statusText.getText().toString() + viewHolder.footerText.getText().toString());
                intent.putExtra("Price", item.getPrice());
                intent.putExtra("ExpireDate", formatDate(item.getCurrentPeriodEnd()));
                intent.putExtra("Status", item.getStatus());
                intent.putExtra("SubscriptionId", item.getSubscriptionId());
                // Appending an empty string turns the product id into a String extra.
                intent.putExtra("ProductId", item.getProductId() + "");
                intent.putExtra("ProductType", item.getProductType());
                intent.putExtra("consumptionType", item.getConsumptionType());
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("title", item.getName());
                    jsonObject.put("subscriptionId", item.getSubscriptionId());
                    jsonObject.put("interval", item.getInterval());
                    jsonObject.put("status", item.getStatus());
                    jsonObject.put("productId", item.getProductId());
                    jsonObject.put("productType", item.getProductType());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Sentry.capture(e);
                }
                // The analytics event is recorded before the activity starts, on every tap.
                AnalyticsManager.getInstance().trackSubscriptionItemTapped(context, jsonObject);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Treats the value as milliseconds since the epoch and formats it as abbreviated month,
     * two-digit day and four-digit year in UTC, so the shown day does not shift with the device's
     * time zone. Month names follow the default locale, and each call creates a new
     * SimpleDateFormat.
     */
    private String formatDate(long date) {
        Date expiryDate = new Date(date);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(expiryDate);
    }

    @Override
    public int getItemCount() {
        // Requires a non-null response and a non-null subscriptions list.
        return response.getSubscriptions().size();
    }

    private class SubscriptionViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        CustomProximaBoldTextview shortCodeText;
        CustomProximaRegularTextview headerText;
        CustomProximaRegularTextview footerText;
        RelativeLayout layout;
        CustomProximaRegularTextview statusText;


        public SubscriptionViewHolder(final View v) {
            super(v);
            cardView = v.findViewById(R.id.cardView);
            shortCodeText = v.findViewById(R.id.txShortCode);
            headerText = v.findViewById(R.id.txHeader);
            footerText = v.findViewById(R.id.txFooter);
            layout = v.findViewById(R.id.lytListItem);
            statusText = v.findViewById(R.id.txStatus);
        }
    }
}
