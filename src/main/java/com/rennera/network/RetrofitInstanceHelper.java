/*
 * Builds the app's Retrofit clients and API proxies once, then reuses them for the rest of the
 * process through the object that getInstance() returns. Each get...RetrofitInstance method builds
 * its Retrofit on the first call and keeps it in a field. Three of these read their base URL
 * through AppPreferences, and the configs one uses ServerManager.CONFIGS_URL. Each
 * getRennera...RetrofitInstance method then creates and caches its API interface from the matching
 * Retrofit. The main, analytics and challenge Retrofits share one pinned OkHttpClient, while the
 * configs Retrofit gets its own client, pinned to the configs host; all four use RxJava2 call
 * adapters and Gson converters.
 */
package com.rennera.network;

import android.content.Context;

import com.rennera.utils.AppPreferences;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitInstanceHelper {

    /**
     * Created on the first getInstance() call and kept afterwards; every cached client and API
     * field below belongs to this one object.
     */
    private static RetrofitInstanceHelper instance;

    private Retrofit retrofit;
    private Retrofit analyticsRetrofit;
    private OkHttpClient client;
    private OkHttpClient configsClient;

    private RenneraAnalyticsApi renneraAnalyticsApi;
    private RenneraApi renneraApi;

    private Retrofit challengeRetrofit;
    private Retrofit configsRetrofit;
    private ChallengeApi challengeApi;
    private ConfigsApi configsApi;
    /**
     * Pins in OkHttp's sha256/ form, used by both clients; OkHttp accepts a connection to a pinned
     * host when its certificate chain matches any one of these three pins.
     */
    private static final String[] CERTIFICATES = {
            "sha256/Muj4+XrAonQx2VijI10QqRbVUNDn0AVaprDZCAR+HGk=",
            "sha256/x9SZw6TwIqfmvrLZ/kz1o0Ossjmn728BnBKpUFqGNVM=",
            "sha256/58qRu/uxh4gFezqAcERupSkRYBlBAvfcw7mEjGPLnNU="
    };


    public static RetrofitInstanceHelper getInstance() {
        if (instance == null)
            instance = new RetrofitInstanceHelper();
        return instance;
    }


    private OkHttpClient getOkHttpClient(Context context) {
        if (client == null) {

            String hostname = null;
            try {
                URL url = new URL(AppPreferences.getInstance().getBaseUrl(context));
                hostname = url.getHost();
            } catch (MalformedURLException e) {
                // A malformed URL is only printed here, and hostname then stays null when the
                // pinner below is built.
                e.printStackTrace();
            }

            // The pinner is attached to the client below.
            CertificatePinner certificatePinner = new CertificatePinner.Builder()
                    .add(hostname, CERTIFICATES)
                    .build();

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

            // Connect and read timeouts of 600 seconds each allow up to ten minutes per phase.
            // retryOnConnectionFailure lets OkHttp retry a request quietly after a failed
            // connection attempt.
            client = new OkHttpClient.Builder()
                    .certificatePinner(certificatePinner)
                    .connectTimeout(600, TimeUnit.SECONDS)
                    .readTimeout(600, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .addInterceptor(logging)
                    .build();
        }
        return client;
    }

    /**
     * Same construction as getOkHttpClient, but the pinner uses the host of
     * ServerManager.CONFIGS_URL, which is fixed when that class loads, so no Context is needed.
     */
    private OkHttpClient getConfigsOkHttpClient() {
        if (configsClient == null) {

            String hostname = null;
            try {
                URL url = new URL(ServerManager.CONFIGS_URL);
                hostname = url.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // The pinner is attached to the client below.
            CertificatePinner certificatePinner = new CertificatePinner.Builder()
                    .add(hostname, CERTIFICATES).build();

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

            configsClient = new OkHttpClient.Builder()
                    .certificatePinner(certificatePinner)
                    .connectTimeout(600, TimeUnit.SECONDS)
                    .readTimeout(600, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .addInterceptor(logging)
                    .build();
        }
        return configsClient;
    }

    public Retrofit getRetrofitInstance(Context context) {

        // The base URL is read only when this Retrofit is first built; a later change to the
        // stored URL does not reach the cached instance.
        if (retrofit == null) {
            // Retrofit requires the base URL to end in "/", and build() throws if it does not.
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppPreferences.getInstance().getBaseUrl(context))
                    .client(getOkHttpClient(context))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public RenneraApi getRenneraRetrofitInstance(Context context) {
        if (renneraApi == null) {
            // Creates the RenneraApi proxy once from the cached main Retrofit; later calls return
            // the same proxy.
            renneraApi = getInstance().getRetrofitInstance(context).create(RenneraApi.class);
        }
        return renneraApi;
    }

    public Retrofit getAnalyticsRetrofitInstance(Context context) {

        if (analyticsRetrofit == null) {
            // Shares the client from getOkHttpClient, and with it the pinner, connection pool and
            // timeouts, with the main Retrofit.
            analyticsRetrofit = new Retrofit.Builder()
                    .baseUrl(AppPreferences.getInstance().getAnalyticsBaseUrl(context))
                    .client(getOkHttpClient(context))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return analyticsRetrofit;
    }

    public RenneraAnalyticsApi getRenneraAnalyticsRetrofitInstance(Context context) {
        if (renneraAnalyticsApi == null) {
            renneraAnalyticsApi = getInstance().getAnalyticsRetrofitInstance(context).create(RenneraAnalyticsApi.class);
        }
        return renneraAnalyticsApi;
    }

    public Retrofit getChallengeRetrofitInstance(Context context) {

        if (challengeRetrofit == null) {
            // Same pattern as the analytics Retrofit, with the challenge base URL from
            // AppPreferences and the shared client.
            challengeRetrofit = new Retrofit.Builder()
                    .baseUrl(AppPreferences.getInstance().getChallengeBaseUrl(context))
                    .client(getOkHttpClient(context))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return challengeRetrofit;
    }

    public ChallengeApi getRenneraChallengeRetrofitInstance(Context context) {
        if (challengeApi == null) {
            challengeApi = getInstance().getChallengeRetrofitInstance(context).create(ChallengeApi.class);
        }
        return challengeApi;
    }

    public Retrofit getConfigsRetrofitInstance(Context context) {

        if (configsRetrofit == null) {
            // Uses the separately pinned configs client, so configs calls never share the main
            // client's connection pool.
            configsRetrofit = new Retrofit.Builder()
                    .baseUrl(ServerManager.CONFIGS_URL)
                    .client(getConfigsOkHttpClient())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return configsRetrofit;
    }

    public ConfigsApi getRenneraConfigsRetrofitInstance(Context context) {
        if (configsApi == null) {
            // Creates the ConfigsApi proxy once from the configs Retrofit and reuses it on later
            // calls.
            configsApi = getInstance().getConfigsRetrofitInstance(context).create(ConfigsApi.class);
        }
        return configsApi;
    }
}
