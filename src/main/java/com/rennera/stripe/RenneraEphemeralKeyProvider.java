/*
 * Supplies Stripe's SDK with ephemeral keys fetched from the app's own backend. Stripe calls
 * createEphemeralKey with its API version, which is wrapped in a request model and posted through
 * StripeService on an IO thread, with the stored user token in the headers. The result comes back
 * on the main thread and goes to both the Stripe listener and the caller's ProgressListener. Each
 * request's subscription is added to one CompositeDisposable.
 */
package com.rennera.stripe;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rennera.network.RetrofitInstanceHelper;
import com.rennera.network.requestmodels.EphemeralKeyRequestModel;
import com.rennera.network.requestmodels.StripeApiVersion;
import com.rennera.utils.AppPreferences;
import com.stripe.android.EphemeralKeyProvider;
import com.stripe.android.EphemeralKeyUpdateListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.sentry.Sentry;

import java.util.HashMap;
import java.util.Map;

public class RenneraEphemeralKeyProvider implements EphemeralKeyProvider {

    private StripeService mStripeService;
    private CompositeDisposable mCompositeSubscription;

    private ProgressListener mProgressListener;
    private Context context;

    public RenneraEphemeralKeyProvider(Context context, ProgressListener listener) {
        // Builds the Retrofit service once per provider, from the shared Retrofit instance for
        // this context.
        mStripeService = RetrofitInstanceHelper.getInstance().getRetrofitInstance(context).create(StripeService.class);
        mCompositeSubscription = new CompositeDisposable();
        mProgressListener = listener;
        this.context = context;
    }

    @Override
    public void createEphemeralKey(String apiVersion, final EphemeralKeyUpdateListener listener) {
        StripeApiVersion stripeApiVersion = new StripeApiVersion();
        stripeApiVersion.setApiVersion(apiVersion);

        EphemeralKeyRequestModel ephemeralKeyRequestModel = new EphemeralKeyRequestModel();
        ephemeralKeyRequestModel.setStripeApiVersion(stripeApiVersion);

        // With no stored token, getHeaders returns an empty map and the request is sent without
        // the auth headers.
        String token = AppPreferences.getInstance().getToken(context);

        mCompositeSubscription.add(mStripeService.createEphemeralKey(getHeaders(context, token), ephemeralKeyRequestModel)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    try {
                        Gson gson = new GsonBuilder().create();
                        // The response envelope's data is turned back into JSON text, since the
                        // Stripe listener takes the key as a raw JSON string.
                        String responseString = gson.toJson(response.getData());
                        listener.onKeyUpdate(responseString);

                        mProgressListener.onStringResponse(responseString);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Sentry.capture(e);
                    }
                }, err -> {

                    // On failure the progress listener gets the error message with the "Error: "
                    // prefix its caller checks for, and the Stripe listener is told the key failed.
                    mProgressListener.onStringResponse("Error: " + err.getMessage());
                    // The failure code is always 0, and String.valueOf turns a null message into
                    // the text "null".
                    listener.onKeyUpdateFailure(0, String.valueOf(err.getMessage()));
                })
        );
    }

    /**
     * Puts the token under a header named Bearer, and adds the client OS tag only when a token is
     * present.
     */
    private Map<String, String> getHeaders(Context context, String jwt) {
        Map<String, String> headerMap = new HashMap<>();
        if (jwt != null) {
            headerMap.put("Bearer", jwt);
            headerMap.put("x-client-os", "android");
        }

        return headerMap;
    }

    public interface ProgressListener {
        public void onStringResponse(String responseString);
    }
}
