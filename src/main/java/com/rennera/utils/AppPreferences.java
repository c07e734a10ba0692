/*
 * Keeps the app's shared state in two tiers. Plain fields cache server responses, billing
 * transactions and UI flags until a setter replaces them. Settings, identifiers, base URLs, saved
 * paths, per-user upload timestamps and usage counters are read from and written to
 * SharedPreferences on every call. Premium and Restriction are the only fields that fill
 * themselves: fetchPremium and fetchRestriction return the cached value and, when it is null,
 * start an asynchronous server request that stores both once it succeeds. isPremium and
 * isNotStripeUser build on fetchPremium, and consumeQuota pairs each LimitType with a persisted
 * counter and a fixed limit.
 */
package com.rennera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rennera.network.ErrorUtils;
import com.rennera.network.RequestManager;
import com.rennera.network.responsemodels.ChallengeStatsResponse;
import com.rennera.network.responsemodels.CollectionsItem;
import com.rennera.network.responsemodels.GetActiveChallengesResponse;
import com.rennera.network.responsemodels.GetCollectionsResponse;
import com.rennera.network.responsemodels.GetFeaturesResponse;
import com.rennera.network.responsemodels.GetFreePresetsResponse;
import com.rennera.network.responsemodels.GetOffersResponse;
import com.rennera.network.responsemodels.GetPremium;
import com.rennera.network.responsemodels.GetSubscriptionsResponse;
import com.rennera.network.responsemodels.Premium;
import com.rennera.network.responsemodels.RenneraHqPresetsResponse;
import com.rennera.network.responsemodels.PresetOrderResponse;
import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.network.responsemodels.Profile;
import com.rennera.network.responsemodels.Restriction;
import com.rennera.network.responsemodels.RetrofitBaseResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Process-wide holder of app state. It keeps server responses in memory, which are lost when the
 * process dies, and wraps getters and setters over the "RENNERA_APP" SharedPreferences file. The
 * file counter alone uses the default SharedPreferences. getInstance() hands out a lazily created
 * shared instance. The public constructor can also make separate instances: their in-memory fields
 * are their own, while preference-backed values are shared through the files.
 */
public class AppPreferences {
    /**
     * Offline mode counts as premium without any network call. Otherwise the result is true only
     * when a cached Premium exists and its getOwn() is 1. Before the first fetchPremium response
     * arrives, the cache is null and this returns false.
     */
    public boolean isPremium(Context context){
        if (FeatureFlags.isOfflineMode()){
            return true;
        }
        return fetchPremium(context) != null && fetchPremium(context).getOwn() == 1;
    }

    /**
     * The list of billing TransactionDetails is held by reference as given, in memory only, and is
     * null until set.
     */
    public void setItems(List<com.anjlab.android.iab.v3.TransactionDetails> items) {
        this.items = items;
    }

    public List<com.anjlab.android.iab.v3.TransactionDetails> getItems() {
        return items;
    }


    public void setSecondaryFlag(boolean secondaryFlag) {
        this.secondaryFlag = secondaryFlag;
    }

    public boolean isSecondaryFlag() {
        return secondaryFlag;
    }

    public void setTertiaryFlag(boolean tertiaryFlag) {
        this.tertiaryFlag = tertiaryFlag;
    }

    public boolean isTertiaryFlag() {
        return tertiaryFlag;
    }

    private List<com.anjlab.android.iab.v3.TransactionDetails> items;


    /**
     * All three flags live only in memory: they start false and go back to false whenever the
     * process is recreated.
     */
    private boolean primaryFlag, secondaryFlag, tertiaryFlag;

    public void setPrimaryFlag(boolean primaryFlag) {
        this.primaryFlag = primaryFlag;
    }

    public boolean isPrimaryFlag() {
        return primaryFlag;
    }

    /**
     * This and the other response fields below are plain references, null until a caller sets
     * them. Apart from premium and restriction, nothing in this class loads them.
     */
    private PresetOrderResponse presetOrder;

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public Profile getProfile() {
        return profile;
    }

    private Profile profile;
    private GetActiveChallengesResponse activeChallenges;
    private ChallengeStatsResponse challengeStats;

    public void setActiveChallenges(GetActiveChallengesResponse activeChallenges) {
        this.activeChallenges = activeChallenges;
    }

    public GetActiveChallengesResponse getActiveChallenges() {
        return activeChallenges;
    }

    public void setChallengeStats(ChallengeStatsResponse challengeStats) {
        this.challengeStats = challengeStats;
    }

    public ChallengeStatsResponse getChallengeStats() {
        return challengeStats;
    }

    private String pendingString;

    public void setPendingString(String pendingString) {
        this.pendingString = pendingString;
    }

    public String getPendingString() {
        return pendingString;
    }


    private List<PreviewsItem> previews, secondaryPreviews;

    private Premium premium;

    private Restriction restriction;
    private GetOffersResponse offers;

    private Map<String, String> extras;

    private GetFreePresetsResponse freePresets;

    private CollectionsItem collectionsItem;

    private GetCollectionsResponse collections;

    private GetFeaturesResponse features;

    /**
     * Exposes the "special_offer" key as a static field, so callers read it without an
     * AppPreferences instance.
     */
    public static class SpecialOffer {
        public static String key = "special_offer";
    }

    private static AppPreferences instance;

    public AppPreferences() {
    }

    /**
     * The first call creates the shared instance, and every later call returns that same object.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /**
     * FILE_COUNTER lives in the default SharedPreferences, not in "RENNERA_APP", so the
     * "RENNERA_APP" setters and removers never touch it. Reads 0 when it was never set or after
     * clearFileCounter.
     */
    public int getFileCounter(Context context) {
        return PreferenceManager
                .getDefaultSharedPreferences(context).getInt("FILE_COUNTER",0);
    }

    /**
     * apply() updates the in-memory preference values at once, so the re-read on return already
     * sees the new count. For example, a stored 4 is written as 5 and 5 is returned.
     */
    public int incrementFileCounter(Context context){
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        int counter = AppPreferences.getInstance().getFileCounter(context) + 1;
        preferences.edit().putInt("FILE_COUNTER",counter).apply();
        return AppPreferences.getInstance().getFileCounter(context);
    }

    public void clearFileCounter(Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("FILE_COUNTER").apply();
    }
    /**
     * Merges the stored PATHS set with pathList into a fresh HashSet, so duplicates collapse and
     * order is not kept. A fresh set is needed because the set returned by getStringSet must not
     * be modified in place. When nothing is stored yet, only pathList is written.
     */
    public void addPaths(Context context, List<String> pathList) {
        final SharedPreferences preferences = context.getSharedPreferences("RENNERA_APP", 0);
        Set<String> pathsToAdd;
        if (AppPreferences.getInstance().getPaths(context) == null) {
            pathsToAdd = new HashSet<>();
            pathsToAdd.addAll(pathList);
        } else {
            pathsToAdd = new HashSet<>();
            pathsToAdd.addAll(AppPreferences.getInstance().getPaths(context));
            pathsToAdd.addAll(pathList);
        }
        preferences.edit().putStringSet("PATHS", pathsToAdd).apply();
    }
    /**
     * Each Long is stored as its decimal text, e.g. 1700000000 becomes "1700000000". The set's key
     * is the user id itself, not a fixed name. The existing set is read and the merged set is
     * written under the userId argument. Entries are only ever added: values
     * already stored stay even when they are missing from pathList.
     */
    public void addIds(Context context, List<Long> pathList,String userId) {
        final SharedPreferences preferences = context.getSharedPreferences("RENNERA_APP", 0);
        Set<String> pathsToAdd;
        List<String> longList = new ArrayList<>();
        // Concatenating with "" gives the decimal text of each Long. A null element would be
        // stored as the text "null".
        for(int i = 0 ; i < pathList.size() ; i++)
        {
            longList.add(pathList.get(i)+"");
        }
        if (AppPreferences.getInstance().getIds(context,userId ) == null) {
            pathsToAdd = new HashSet<>();
            pathsToAdd.addAll(longList);
        } else {
            pathsToAdd = new HashSet<>();
            pathsToAdd.addAll(AppPreferences.getInstance().getIds(context,userId ));
            pathsToAdd.addAll(longList);
        }
        preferences.edit().putStringSet(userId, pathsToAdd).apply();
    }

    /**
     * Returns null when no set has been stored under this userId key.
     */
    public Set<String> getIds(Context context,String userId) {
        return context.getSharedPreferences("RENNERA_APP", 0).getStringSet(userId, null);
    }

    public Set<String> getPaths(Context context) {
        return context.getSharedPreferences("RENNERA_APP", 0).getStringSet("PATHS", null);
    }

    /**
     * Does nothing unless PATHS exists and contains path. Otherwise it copies the set without
     * path, clears the key and re-adds the remainder.
     */
    public void removePath(Context context, String path) {
        List<String> pathList = new ArrayList<String>();
        if (AppPreferences.getInstance().getPaths(context) != null && AppPreferences.getInstance().getPaths(context).contains(path)) {
            Set<String> remaining = new HashSet<>(AppPreferences.getInstance().getPaths(context));
            remaining.remove(path);
            pathList.addAll(remaining);
            // The clear must come first: addPaths merges with whatever is stored, so re-adding
            // onto the old set would bring the removed path back. Because the cleared key now
            // reads null, addPaths writes only the remainder. If that remainder is empty, an empty
            // set is stored rather than null.
            getInstance().clearPaths(context);
            getInstance().addPaths(context, pathList);
        }
    }

    public void clearPaths(Context context) {
        context.getSharedPreferences("RENNERA_APP", 0).edit().remove("PATHS").apply();
    }


    public void setToken(Context context, String token) {
        context.getSharedPreferences("RENNERA_APP", 0).edit().putString("TOKEN", token).apply();
    }

    public String getToken(Context context) {
        return context.getSharedPreferences("RENNERA_APP", 0).getString("TOKEN", null);
    }

    public void setCollections(GetCollectionsResponse collections) {
        this.collections = collections;
    }

    public GetCollectionsResponse getCollections() {
        return collections;
    }

    public void setCollectionsItem(CollectionsItem collectionsItem) {
        this.collectionsItem = collectionsItem;
    }

    public CollectionsItem getCollectionsItem() {
        return collectionsItem;
    }

    public void setFreePresets(GetFreePresetsResponse freePresets) {
        this.freePresets = freePresets;
    }

    public GetFreePresetsResponse getFreePresets() {
        return freePresets;
    }

    public void setOffers(GetOffersResponse offers) {
        this.offers = offers;
    }

    public GetOffersResponse getOffers() {
        return offers;
    }

    public void setUserId(Context context, String userId) {
        context.getSharedPreferences("RENNERA_APP", 0).edit().putString("USER_ID", userId).apply();
    }

    public String getUserId(Context context) {
        return context.getSharedPreferences("RENNERA_APP", 0).getString("USER_ID", null);
    }

    public String getEmailAddress(Context context) {
        return context.getSharedPreferences("RENNERA_APP", 0).getString("EMAIL_ADDRESS", null);
    }

    public void setEmailAddress(Context context, String email) {
        context.getSharedPreferences("RENNERA_APP", 0).edit().putString("EMAIL_ADDRESS", email).apply();
    }

    public void setUtmCampaign(Context context, String utmCampaign) {
        context.getSharedPreferences("RENNERA_APP", 0).edit().putString("UTM_CAMPAIGN", utmCampaign).apply();
    }

    public String getUtmCampaign(Context context) {
        return context.getSharedPreferences("RENNERA_APP", 0).getString("UTM_CAMPAIGN", null);
    }
    public int getLastSorting(Context context) {
        return context.getSharedPreferences("RENNERA_APP", 0).getInt("LAST_SORTING", 0);
    }
    public void setLastSorting(Context context, int lastSorting) {
        context.getSharedPreferences("RENNERA_APP", 0).edit().putInt("LAST_SORTING", lastSorting).apply();
    }

    public void setUtmMedium(Context context, String utmMedium) {
        context.getSharedPreferences("RENNERA_APP", 0).edit().putString("UTM_MEDIUM", utmMedium).apply();
    }

    public String getUtmMedium(Context context) {
        return context.getSharedPreferences("RENNERA_APP", 0).getString("UTM_MEDIUM", null);
    }

    public void setUtmSource(Context context, String utmSource) {
        context.getSharedPreferences("RENNERA_APP", 0).edit().putString("UTM_SOURCE", utmSource).apply();
    }

    public String getUtmSource(Context context) {
        return context.getSharedPreferences("RENNERA_APP", 0).getString("UTM_SOURCE", null);
    }

    public void setZipUrl(Context context, String zipUrl) {
        context.getSharedPreferences("RENNERA_APP", 0).edit().putString("ZIP_URL", zipUrl).apply();
    }

    public String getZipUrl(Context context) {
        return context.getSharedPreferences("RENNERA_APP", 0).getString("ZIP_URL", null);
    }

    public void setZipVersion(Context context, String zipVersion) {
        context.getSharedPreferences("RENNERA_APP", 0).edit().putString("ZIP_VERSION", zipVersion).apply();
    }

    public String getZipVersion(Context context) {
        // An unset zip version reads as "v1", unlike the other string getters here, which fall
        // back to null.
        return context.getSharedPreferences("RENNERA_APP", 0).getString("ZIP_VERSION", "v1");
    }

    public void setProdBaseUrl(Context context, String url) {
        context.getSharedPreferences("RENNERA_APP", 0).edit().putString("PROD_BASE_URL", url).apply();
    }

    public void setDevBaseUrl(Context context, String url) {
        context.getSharedPreferences("RENNERA_APP", 0).edit().putString("DEV_BASE_URL", url).apply();
    }

    /**
     * FeatureFlags.isPremium() chooses the key: true reads DEV_BASE_URL and false reads
     * PROD_BASE_URL. The result is null when the chosen key was never set.
     */
    public String getBaseUrl(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("RENNERA_APP", 0);
        if (FeatureFlags.isPremium()) {
            return sharedPreferences.getString("DEV_BASE_URL", null);
        } else {
            return sharedPreferences.getString("PROD_BASE_URL", null);
        }
    }

    public void setAnalyticsBaseUrl(Context context, String analyticsBaseUrl) {
        context.getSharedPreferences("RENNERA_APP", 0).edit().putString("ANALYTICS_BASE_URL", analyticsBaseUrl).apply();
    }

    public String getAnalyticsBaseUrl(Context context) {
        return context.getSharedPreferences("RENNERA_APP", 0).getString("ANALYTICS_BASE_URL", null);
    }

    public void setChallengeBaseUrl(Context context, String challengeBaseUrl) {
        context.getSharedPreferences("RENNERA_APP", 0).edit().putString("CHALLENGE_BASE_URL", challengeBaseUrl).apply();
    }

    public String getChallengeBaseUrl(Context context) {
        return context.getSharedPreferences("RENNERA_APP", 0).getString("CHALLENGE_BASE_URL", null);
    }

    public void setPresetOrder(PresetOrderResponse presetOrder) {
        this.presetOrder = presetOrder;
    }

    public PresetOrderResponse getPresetOrder() {
        return presetOrder;
    }

    public void setPreviews(List<PreviewsItem> previews) {
        this.previews = previews;
    }

    public List<PreviewsItem> getPreviews() {
        return previews;
    }

    public void setSecondaryPreviews(List<PreviewsItem> secondaryPreviews) {
        this.secondaryPreviews = secondaryPreviews;
    }

    public List<PreviewsItem> getSecondaryPreviews() {
        return secondaryPreviews;
    }


    public void setPremium(Premium premium) {
        this.premium = premium;
    }

    public Premium fetchPremium(Context baseActivity) {
        // Requests the premium value from the server when it is still null; returns the cached value meanwhile.
        if (premium == null) {
            // The loading dialog is shown on the given context. Every path of the callback
            // dismisses it: success, server error and transport failure.
            ProgressDialogManager.getInstance().showLoadingDialog(baseActivity);
            Call<RetrofitBaseResponse<GetPremium>> premiumCall = new RequestManager().getPremium(baseActivity);
            Context finalBaseActivity = baseActivity;
            premiumCall.enqueue(new Callback<RetrofitBaseResponse<GetPremium>>() {
                @Override
                public void onResponse(Call<RetrofitBaseResponse<GetPremium>> call, Response<RetrofitBaseResponse<GetPremium>> response) {
                    if (response.isSuccessful()) {
                        // Only a successful body carrying a non-null premium is stored. Both the
                        // shared instance and this object receive it, so a separately constructed
                        // instance also keeps its own copy. The restriction is copied along even
                        // if it is null.
                        if (response != null && response.body() != null && response.body().getData() != null && response.body().getData().getPremium() != null) {
                            getInstance().setPremium(response.body().getData().getPremium());
                            getInstance().setRestriction(response.body().getData().getRestriction());
                            premium = response.body().getData().getPremium();
                        }
                        ProgressDialogManager.getInstance().dismissLoadingDialog();
                    } else {
                        // The error map's "code" entry is parsed as an int and handed, with
                        // "desc", to RequestManager.onErrorCaptured.
                        final Map<String, String> error = ErrorUtils.getError(finalBaseActivity, response);
                        new RequestManager().onErrorCaptured(finalBaseActivity, Integer.parseInt(error.get("code")), error.get("desc"));
                        ProgressDialogManager.getInstance().dismissLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<RetrofitBaseResponse<GetPremium>> call, Throwable t) {
                    ProgressDialogManager.getInstance().dismissLoadingDialog();
                }
            });
        }
        // enqueue returns at once, so the first call yields null. The fetched value only appears
        // on calls made after onResponse has stored it.
        return premium;
    }

    public void setRestriction(Restriction restriction){
        this.restriction = restriction;
    }

    public Restriction fetchRestriction(Context baseActivity) {
        // Requests the restriction value from the server when it is still null; returns the cached value meanwhile.
        if (restriction == null) {

            // Uses the same premium endpoint as fetchPremium, and a success fills premium and
            // restriction alike.
            ProgressDialogManager.getInstance().showLoadingDialog(baseActivity);
            Call<RetrofitBaseResponse<GetPremium>> premiumCall = new RequestManager().getPremium(baseActivity);
            Context finalBaseActivity = baseActivity;
            premiumCall.enqueue(new Callback<RetrofitBaseResponse<GetPremium>>() {
                @Override
                public void onResponse(Call<RetrofitBaseResponse<GetPremium>> call, Response<RetrofitBaseResponse<GetPremium>> response) {
                    if (response.isSuccessful()) {
                        // The guard tests getPremium(), not getRestriction(). A response with a
                        // premium but a null restriction leaves the restriction null, and the next
                        // call requests again.
                        if (response != null && response.body() != null && response.body().getData() != null && response.body().getData().getPremium() != null) {
                            getInstance().setPremium(response.body().getData().getPremium());
                            getInstance().setRestriction(response.body().getData().getRestriction());
                            restriction = response.body().getData().getRestriction();
                        }
                        ProgressDialogManager.getInstance().dismissLoadingDialog();
                    } else {
                        final Map<String, String> error = ErrorUtils.getError(finalBaseActivity, response);
                        new RequestManager().onErrorCaptured(finalBaseActivity, Integer.parseInt(error.get("code")), error.get("desc"));
                        ProgressDialogManager.getInstance().dismissLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<RetrofitBaseResponse<GetPremium>> call, Throwable t) {
                    ProgressDialogManager.getInstance().dismissLoadingDialog();
                }
            });
        }
        return restriction;
    }

    private GetSubscriptionsResponse subscriptions;

    public void setSubscriptions(GetSubscriptionsResponse subscriptions) {
        this.subscriptions = subscriptions;
    }

    public GetSubscriptionsResponse getSubscriptions() {
        return subscriptions;
    }

    private RenneraHqPresetsResponse hqPresets;

    public void setHqPresets(RenneraHqPresetsResponse hqPresets) {
        this.hqPresets = hqPresets;
    }

    public RenneraHqPresetsResponse getHqPresets() {
        return hqPresets;
    }

    public void setFeatures(GetFeaturesResponse features) {
        this.features = features;
    }

    public GetFeaturesResponse getFeatures() {
        return features;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * Only one preset code is kept, so each call replaces the previous quick-export choice.
     */
    public void setQuickExport(String presetCode, Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("RENNERA_APP", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("QUICK_EXPORT", presetCode);
        editor.apply();
    }

    /**
     * Returns true only when a code is stored and equals presetCode. No stored code, or a null
     * presetCode, gives false.
     */
    public boolean isQuickExport(Context context, String presetCode) {
        final SharedPreferences preferences = context.getSharedPreferences("RENNERA_APP", 0);
        if (preferences.getString("QUICK_EXPORT", null) == null) {
            return false;
        } else {
            return preferences.getString("QUICK_EXPORT", null).equals(presetCode);
        }
    }

    /**
     * In consumeQuota the limits are PRESET_APPLY_EXCEEDED 2, MULTIPLE_UPLOAD 3, PRESET_INFO_POPUP
     * 3, PHOTO_IMPORT 10 and PHOTO_EXPORT 5, each with its own persisted counter.
     */
    public enum LimitType {
        PRESET_APPLY_EXCEEDED,
        MULTIPLE_UPLOAD,
        PRESET_INFO_POPUP,
        PHOTO_IMPORT,
        PHOTO_EXPORT
    }

    /**
     * Returns true only on the call that raises the counter to its limit. Take
     * PRESET_APPLY_EXCEEDED with limit 2: counter 0 becomes 1 and returns false, 1 becomes 2 and
     * returns true, and from 2 on it returns false without counting further.
     */
    public boolean consumeQuota(LimitType type, Context context) {

        switch (type) {

            case PRESET_APPLY_EXCEEDED:
                if (getInstance().getPresetApplyExceededCounter(context) < 2) {

                    // The read right after relies on apply() having already updated the in-memory
                    // value, so it sees the incremented count.
                    getInstance().incrementPresetApplyExceededCounter(context);
                    return getInstance().getPresetApplyExceededCounter(context) >= 2;
                } else {
                    return false;
                }


            case PRESET_INFO_POPUP:
                if (getInstance().getPresetInfoPopupCounter(context) < 3) {
                    getInstance().incrementPresetInfoPopupCounter(context);
                    return getInstance().getPresetInfoPopupCounter(context) >= 3;
                } else {
                    return false;
                }


            case MULTIPLE_UPLOAD:
                if (getInstance().getMultipleUploadCounter(context) < 3) {
                    getInstance().incrementMultipleUploadCounter(context);
                    return getInstance().getMultipleUploadCounter(context) >= 3;
                } else {
                    return false;
                }


            case PHOTO_IMPORT:
                if (getInstance().getPhotoImportCounter(context) < 10) {
                    getInstance().incrementPhotoImportCounter(context);
                    return getInstance().getPhotoImportCounter(context) >= 10;
                } else {
                    return false;
                }


            case PHOTO_EXPORT:
                if (getInstance().getPhotoExportCounter(context) < 5) {
                    getInstance().incrementPhotoExportCounter(context);
                    return getInstance().getPhotoExportCounter(context) >= 5;
                } else {
                    return false;
                }

            default:
                return false;
        }
    }

    /**
     * The quota counters default to 0 and are only ever raised; no method in this class lowers or
     * clears them.
     */
    public int getPresetApplyExceededCounter(Context context) {
        return context.getSharedPreferences("RENNERA_APP", 0).getInt("PRESET_APPLY_EXCEEDED_COUNTER", 0);
    }

    public void incrementPresetApplyExceededCounter(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("RENNERA_APP", 0);
        int count = getInstance().getPresetApplyExceededCounter(context) + 1;
        preferences.edit().putInt("PRESET_APPLY_EXCEEDED_COUNTER", count).apply();
    }

    public int getMultipleUploadCounter(Context context) {
        return context.getSharedPreferences("RENNERA_APP", 0).getInt("MULTIPLE_UPLOAD_COUNTER", 0);
    }

    public void incrementMultipleUploadCounter(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("RENNERA_APP", 0);
        int count = getInstance().getMultipleUploadCounter(context) + 1;
        preferences.edit().putInt("MULTIPLE_UPLOAD_COUNTER", count).apply();
    }

    /**
     * This counter is stored under the key "PRESET_INFO_POPUP", without the "_COUNTER" suffix used
     * by the others.
     */
    public int getPresetInfoPopupCounter(Context context) {
        return context.getSharedPreferences("RENNERA_APP", 0).getInt("PRESET_INFO_POPUP", 0);
    }

    public void incrementPresetInfoPopupCounter(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("RENNERA_APP", 0);
        int count = getInstance().getPresetInfoPopupCounter(context) + 1;
        preferences.edit().putInt("PRESET_INFO_POPUP", count).apply();
    }

    public int getPhotoImportCounter(Context context) {
        return context.getSharedPreferences("RENNERA_APP", 0).getInt("PHOTO_IMPORT_COUNTER", 0);
    }

    public void incrementPhotoImportCounter(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("RENNERA_APP", 0);
        int count = getInstance().getPhotoImportCounter(context) + 1;
        preferences.edit().putInt("PHOTO_IMPORT_COUNTER", count).apply();
    }

    public int getPhotoExportCounter(Context context) {
        return context.getSharedPreferences("RENNERA_APP", 0).getInt("PHOTO_EXPORT_COUNTER", 0);
    }

    public void incrementPhotoExportCounter(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("RENNERA_APP", 0);
        int count = getInstance().getPhotoExportCounter(context) + 1;
        preferences.edit().putInt("PHOTO_EXPORT_COUNTER", count).apply();
    }

    /**
     * Defaults to true until setRateApp stores a value.
     */
    public boolean shouldRateApp(Context context) {
        return context.getSharedPreferences("RENNERA_APP", 0).getBoolean("RATE_RENNERA", true);
    }

    public void setRateApp(Context context, boolean flag) {
        context.getSharedPreferences("RENNERA_APP", 0).edit().putBoolean("RATE_RENNERA", flag).apply();
    }

    /**
     * These plan names are instance fields, so callers reach them through an AppPreferences
     * object.
     */
    public final String monthlyPlan = "monthly";
    public final String yearlyPlan = "yearly";
    public final String sixMonthPlan = "sixmonth";
    public String privacyPolicyUrl = "https://photoapp.example/privacy-policy";
    public String termsUrl = "https://photoapp.example/terms-and-conditions";
    public String faqUrl = "https://photoapp.example/faq";

    /**
     * These imported and exported totals use keys separate from the quota counters and grow
     * without any limit.
     */
    public void incrementImportedPhoto(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("RENNERA_APP", 0);
        int count = getInstance().getImportedPhoto(context) + 1;
        preferences.edit().putInt("IMPORTED_PHOTO", count).apply();
    }

    public int getImportedPhoto(Context context) {
        return context.getSharedPreferences("RENNERA_APP", 0).getInt("IMPORTED_PHOTO", 0);
    }

    public void incrementExportedPhoto(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("RENNERA_APP", 0);
        int count = getInstance().getExportedPhoto(context) + 1;
        preferences.edit().putInt("EXPORTED_PHOTO", count).apply();
    }

    public int getExportedPhoto(Context context) {
        return context.getSharedPreferences("RENNERA_APP", 0).getInt("EXPORTED_PHOTO", 0);
    }

    /**
     * A missing Premium, including while its first request is still running, counts as not Stripe.
     */
    public boolean isNotStripeUser(Context context) {
        if (fetchPremium(context) == null) {
            return true;
        } else {
            // For a premium user the store type is compared with STRIPE. Otherwise the purchase
            // method is compared.
            if (isPremium(context)) {
                return fetchPremium(context).getStoreType() != Premium.PurchaseMethod.STRIPE;
            } else {
                return fetchPremium(context).getPurchaseMethod() != Premium.PurchaseMethod.STRIPE;
            }
        }
    }


}
