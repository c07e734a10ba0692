/*
 * Builds the app's outgoing network requests and hands back unexecuted Retrofit Calls or RxJava
 * Singles for the caller to run. Most public methods read the saved auth token from AppPreferences
 * and build a header map with one of three private helpers. They then delegate to the main,
 * analytics, challenge or configs service from RetrofitInstanceHelper. Most methods also store
 * their Context in the shared mContext field, which the upload progress callbacks later use to
 * reach RenneraApplication and push percentages into its integer subject. The class is also its
 * own error handler: it turns selected server error codes into dialogs, or clears the token and
 * returns to SplashActivity.
 */
package com.rennera.network;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebSettings;

import com.google.gson.JsonObject;
import com.rennera.activities.RenneraApplication;
import com.rennera.activities.SplashActivity;
import com.rennera.network.requestmodels.BuyLifeTimeRequest;
import com.rennera.network.requestmodels.CancelSubscriptionRequest;
import com.rennera.network.requestmodels.CheckCanSubscribeRequest;
import com.rennera.network.requestmodels.CheckForceUpdateModel;
import com.rennera.network.requestmodels.CheckUsernameAvailableRequest;
import com.rennera.network.requestmodels.CreateEntryRequest;
import com.rennera.network.requestmodels.CreateProfileRequest;
import com.rennera.network.requestmodels.RenneraAnalyticsRequestModel;
import com.rennera.network.requestmodels.SignInRequestModel;
import com.rennera.network.requestmodels.SignUpRequestModel;
import com.rennera.network.requestmodels.SubscribeProductRequest;
import com.rennera.network.requestmodels.UpdateOneSignalRequest;
import com.rennera.network.requestmodels.UpdateReceiptRequest;
import com.rennera.network.responsemodels.AnalyticsResponse;
import com.rennera.network.responsemodels.ApplySinglePresetResponse;
import com.rennera.network.responsemodels.CancelSubscriptionResponse;
import com.rennera.network.responsemodels.ChallengeStatsResponse;
import com.rennera.network.responsemodels.CheckEmailExistResponse;
import com.rennera.network.responsemodels.CheckForceUpdateResponse;
import com.rennera.network.responsemodels.CheckProfileStatusResponse;
import com.rennera.network.responsemodels.CheckUsernameAvailableResponse;
import com.rennera.network.responsemodels.ConfigUrlsResponse;
import com.rennera.network.responsemodels.CreateEntryResponse;
import com.rennera.network.responsemodels.CreateProfileResponse;
import com.rennera.network.responsemodels.FavoritesResponse;
import com.rennera.network.responsemodels.ForgotPasswordResponse;
import com.rennera.network.responsemodels.GenericResponse;
import com.rennera.network.responsemodels.GetActiveChallengesResponse;
import com.rennera.network.responsemodels.GetCollectionsResponse;
import com.rennera.network.responsemodels.GetFeaturesResponse;
import com.rennera.network.responsemodels.GetFreePresetsResponse;
import com.rennera.network.responsemodels.GetLutFilesResponse;
import com.rennera.network.responsemodels.GetOffersResponse;
import com.rennera.network.responsemodels.GetPremium;
import com.rennera.network.responsemodels.GetReferralCodeResponse;
import com.rennera.network.responsemodels.GetSinglePresetResponse;
import com.rennera.network.responsemodels.GetSubscriptionsResponse;
import com.rennera.network.responsemodels.MagicLinkResponse;
import com.rennera.network.responsemodels.ParseReceiptResponse;
import com.rennera.network.responsemodels.RenneraHqPresetsResponse;
import com.rennera.network.responsemodels.PresetOrderResponse;
import com.rennera.network.responsemodels.PresetUrlsResponse;
import com.rennera.network.responsemodels.PreviewOrdersResponse;
import com.rennera.network.responsemodels.RetrofitBaseResponse;
import com.rennera.network.responsemodels.SignInResponse;
import com.rennera.network.responsemodels.SignUpResponse;
import com.rennera.network.responsemodels.SubscribeProductResponse;
import com.rennera.network.responsemodels.ThumbnailsResponse;
import com.rennera.network.responsemodels.UpdateOneSignalResponse;
import com.rennera.network.responsemodels.UploadPicForEntryResponse;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.AppUtils;
import com.rennera.utils.Logger;
import com.rennera.utils.callbacks.MarkerListener;

import io.reactivex.Single;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Implements the upload progress callbacks so getThumbnails can pass this instance to
 * ProgressRequestBody. Implements MarkerListener so getRequestErrorHandler can return the instance
 * itself.
 */
public class RequestManager implements ProgressRequestBody.UploadCallbacks, MarkerListener {

    /**
     * Name of the last file reported by onFinish, kept so back-to-back finish events for the same
     * file give only one 100 value.
     */
    private String oldFileName = "";
    /**
     * Context of the most recent request method that assigns it; updateReceipt, checkCanSubscribe,
     * parseReceipt and downloadLutFiles leave it unchanged. onProgressUpdate and onFinish
     * dereference it, so a method that sets it must have run before an upload reports progress.
     */
    public Context mContext;

    public Call<RetrofitBaseResponse<ThumbnailsResponse>> getThumbnails(File file, Context context) {
        mContext = context;
        // Wrapping the file with this instance as the callback routes upload progress into
        // onProgressUpdate and onFinish below.
        ProgressRequestBody fileBody = new ProgressRequestBody(file, this);
        // The multipart field name "originalImage" and the file's own name form the part the
        // server receives.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("originalImage", file.getName(), fileBody);
        String token = AppPreferences.getInstance().getToken(context);
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(context).uploadImage(getHeaders(context, token), filePart);
    }

    /**
     * filePath and url are passed through unchanged to the service method, which decides how each
     * is placed in the request.
     */
    public Call<RetrofitBaseResponse<ApplySinglePresetResponse>> applySinglePreset(Context ctx, String filePath, String url) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).applySinglePreset(getHeaders(ctx, token), url, filePath);
    }

    /**
     * Passing null as the token leaves the auth header out, so this call, like signIn, signUp,
     * forgotPassword and checkForceUpdate, goes out with only the client OS and version headers.
     */
    public Call<RetrofitBaseResponse<CheckEmailExistResponse>> checkEmailExist(Context ctx, String email) {
        mContext = ctx;
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).checkEmail(getHeaders(ctx, null), email);
    }

    public Call<RetrofitBaseResponse<SignInResponse>> signIn(Context ctx, SignInRequestModel signInRequestModel) {
        mContext = ctx;
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).signIn(getHeaders(ctx, null), signInRequestModel);

    }

    public Call<RetrofitBaseResponse<SignUpResponse>> signUp(Context ctx, SignUpRequestModel signUpRequestModel) {
        mContext = ctx;
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).signUp(getHeaders(ctx, null), signUpRequestModel);

    }

    public Call<RetrofitBaseResponse<ForgotPasswordResponse>> forgotPassword(Context ctx, String email) {
        mContext = ctx;
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).forgotPassword(getHeaders(ctx, null), email);
    }

    public Call<RetrofitBaseResponse<GetCollectionsResponse>> getUserCollections(Context ctx) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).getCollections(getHeaders(ctx, token));
    }

    public Call<RetrofitBaseResponse<GetFreePresetsResponse>> getFreePresets(Context ctx) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).getFreePresets(getHeaders(ctx, token));
    }

    public Call<RetrofitBaseResponse<GetOffersResponse>> getOffers(Context ctx) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).getOffers(getHeaders(ctx, token));
    }

    public Call<RetrofitBaseResponse<CheckForceUpdateResponse>> checkForceUpdate(Context ctx) {
        mContext = ctx;
        // The token is deliberately null here, so the force-update check works before the user has
        // signed in.
        String token = null;
        // A freshly constructed CheckForceUpdateModel is sent as the body; whatever fields it
        // fills come from its own constructor.
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).checkForceUpdate(getHeaders(ctx, token), new CheckForceUpdateModel());
    }

    public Call<RetrofitBaseResponse<GetPremium>> getPremium(Context ctx) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).getPremium(getHeaders(ctx, token));
    }

    public Call<RetrofitBaseResponse<SubscribeProductResponse>> subscribeProduct(Context ctx, SubscribeProductRequest productRequest) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).subscribeProduct(getHeaders(ctx, token), productRequest);
    }

    public Call<RetrofitBaseResponse<SubscribeProductResponse>> buyLifeTime(Context ctx, BuyLifeTimeRequest buyLifeTimeRequest) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).buyLifeTime(getHeaders(ctx, token), buyLifeTimeRequest);
    }

    public Call<RetrofitBaseResponse<GetSubscriptionsResponse>> getSubscriptions(Context ctx) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).getSubscriptions(getHeaders(ctx, token));
    }

    public Call<RetrofitBaseResponse<CancelSubscriptionResponse>> cancelSubscription(Context ctx, CancelSubscriptionRequest subscriptionRequest) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).cancelSubscription(getHeaders(ctx, token), subscriptionRequest);
    }

    public Call<RetrofitBaseResponse<RenneraHqPresetsResponse>> getRenneraHqPresets(Context ctx) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).getRenneraHqPresets(getHeaders(ctx, token));
    }

    public Call<RetrofitBaseResponse<GetFeaturesResponse>> getFeatures(Context ctx) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).getFeatures(getHeaders(ctx, token));
    }

    public Call<RetrofitBaseResponse<UpdateOneSignalResponse>> updateOneSignal(Context ctx, String playerId) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        // Only the device id is set on the request object before it is sent; the caller supplies
        // it as playerId.
        UpdateOneSignalRequest updateOneSignalRequest = new UpdateOneSignalRequest();
        updateOneSignalRequest.setOneSignalDeviceId(playerId);
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).updateOneSignal(getHeaders(ctx, token), updateOneSignalRequest);
    }

    /**
     * Goes to the separate analytics service with the analytics header layout instead of the main
     * API headers.
     */
    public Call<AnalyticsResponse> sendRenneraAnalytics(Context ctx, RenneraAnalyticsRequestModel renneraAnalyticsRequestModel) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        // With no saved token this returns null instead of a Call, so callers must null-check
        // before enqueueing.
        if (token != null)
            return RetrofitInstanceHelper.getInstance().getRenneraAnalyticsRetrofitInstance(ctx).sendRenneraAnalytics(getAnalyticsHeader(ctx, token), renneraAnalyticsRequestModel);
        else
            return null;
    }

    /**
     * Reports the device identity to the analytics service as a version tag plus the WebView
     * default user agent; like sendRenneraAnalytics, it returns null when no token is saved.
     */
    public Call<AnalyticsResponse> sendIdentifier(Context ctx) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        String osVersion = Build.VERSION.RELEASE;
        // Keeps only the major OS version. The dot is escaped because split takes a regex, so
        // "10.0.1" becomes "10", while a release with no dot, such as "14", is used as is.
        if (osVersion.contains("."))
            osVersion = osVersion.split("\\.")[0];
        // With release "10.0.1" and default language "en", this yields "android_10_en".
        String appVersion = "android_" + osVersion + "_" + Locale.getDefault().getLanguage();
        // Reads the system WebView's default user agent string for the given context.
        String userAgent = WebSettings.getDefaultUserAgent(ctx);
        if (token != null)
            return RetrofitInstanceHelper.getInstance().getRenneraAnalyticsRetrofitInstance(ctx).sendIdentifier(getAnalyticsHeader(ctx, token), appVersion, userAgent);
        else
            return null;
    }

    public Call<RetrofitBaseResponse<GetReferralCodeResponse>> getReferralCode(Context ctx) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).getReferralCode(getHeaders(ctx, token));
    }

    /**
     * filter is forwarded unchanged to the favorites endpoint; its accepted values are defined by
     * the server.
     */
    public Call<RetrofitBaseResponse<FavoritesResponse>> getFavoritePresets(Context ctx, String filter) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).getFavorites(getHeaders(ctx, token), filter);
    }

    public Call<RetrofitBaseResponse<PreviewOrdersResponse>> addToFavorites(Context ctx, String presetId, String paidPresetRule) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        // The preset id is appended to a relative path, so presetId "42" gives
        // "user/v2/favorites/42", resolved against the main service's base URL.
        String url = "user/v2/favorites/" + presetId;
        // An empty JsonObject serialises as {}, giving the request a body even though the path and
        // paidPresetRule carry the data.
        JsonObject emptyBody = new JsonObject();
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).addToFavorites(url, getHeaders(ctx, token), emptyBody, paidPresetRule);
    }

    /**
     * Targets the same path as addToFavorites but sends no body; both return the updated preview
     * orders.
     */
    public Call<RetrofitBaseResponse<PreviewOrdersResponse>> removeFromFavorites(Context ctx, String presetId, String paidPresetRule) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        String url = "user/v2/favorites/" + presetId;
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).removeFromFavorites(url, getHeaders(ctx, token), paidPresetRule);
    }

    /**
     * Returns a Single, so nothing is sent until the caller subscribes. Unlike the Call methods,
     * it does not touch mContext; checkCanSubscribe and parseReceipt behave the same way.
     */
    public Single<RetrofitBaseResponse<GenericResponse>> updateReceipt(Context context, UpdateReceiptRequest updateReceiptRequest) {
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(context).updateReceipts(getHeaders(context, AppPreferences.getInstance().getToken(context)), updateReceiptRequest);
    }

    public Single<RetrofitBaseResponse<GenericResponse>> checkCanSubscribe(Context context, CheckCanSubscribeRequest checkCanSubscribeRequest) {
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(context).checkCanSubscribeToProduct(getHeaders(context, AppPreferences.getInstance().getToken(context)), checkCanSubscribeRequest);
    }

    /**
     * Sends the same request type as updateReceipt but to the parse endpoint, which answers with
     * parsed receipt data instead of a generic response.
     */
    public Single<RetrofitBaseResponse<ParseReceiptResponse>> parseReceipt(Context context, UpdateReceiptRequest updateReceiptRequest) {
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(context).parseReceipt(getHeaders(context, AppPreferences.getInstance().getToken(context)), updateReceiptRequest);
    }

    /**
     * Challenge endpoints use their own service and getChallengeHeaders, and their responses are
     * not wrapped in RetrofitBaseResponse. page is forwarded for the server's paging.
     */
    public Call<GetActiveChallengesResponse> getActiveChallenges(Context ctx, int page) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        return RetrofitInstanceHelper.getInstance().getRenneraChallengeRetrofitInstance(ctx).getActiveChallenges(getChallengeHeaders(ctx, token), page);
    }

    public Call<UploadPicForEntryResponse> uploadPicForEntry(Context ctx, File thumbnailFile, String entryId) {
        mContext = ctx;
        // Uses a plain RequestBody instead of ProgressRequestBody, so this upload reports no
        // progress to the integer subject.
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), thumbnailFile);
        // The picture goes under the multipart field "entry_picture", and entryId selects the
        // entry it belongs to.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("entry_picture", thumbnailFile.getName(), fileBody);
        String token = AppPreferences.getInstance().getToken(ctx);
        return RetrofitInstanceHelper.getInstance().getRenneraChallengeRetrofitInstance(ctx).uploadPicForEntry(getChallengeHeaders(ctx, token), entryId, filePart);
    }

    public Call<CreateEntryResponse> createEntry(Context ctx, CreateEntryRequest createEntryRequest) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        return RetrofitInstanceHelper.getInstance().getRenneraChallengeRetrofitInstance(ctx).createEntry(getChallengeHeaders(ctx, token), createEntryRequest);
    }

    public Call<CheckProfileStatusResponse> checkProfileStatus(Context ctx) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        return RetrofitInstanceHelper.getInstance().getRenneraChallengeRetrofitInstance(ctx).checkProfileStatus(getChallengeHeaders(ctx, token));
    }

    public Call<CheckUsernameAvailableResponse> checkUsernameAvailable(Context ctx, CheckUsernameAvailableRequest checkUsernameAvailableRequest) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        return RetrofitInstanceHelper.getInstance().getRenneraChallengeRetrofitInstance(ctx).checkUsernameAvailable(getChallengeHeaders(ctx, token), checkUsernameAvailableRequest);
    }

    public Call<CreateProfileResponse> createProfile(Context ctx, CreateProfileRequest createProfileRequest) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        return RetrofitInstanceHelper.getInstance().getRenneraChallengeRetrofitInstance(ctx).createProfile(getChallengeHeaders(ctx, token), createProfileRequest);
    }

    public Call<ChallengeStatsResponse> getChallengeStats(Context ctx) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        return RetrofitInstanceHelper.getInstance().getRenneraChallengeRetrofitInstance(ctx).getChallengeStats(getChallengeHeaders(ctx, token));
    }

    public Call<RetrofitBaseResponse<MagicLinkResponse>> getMagicLink(Context ctx) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).getMagicLink(getHeaders(ctx, token));
    }

    public Call<RetrofitBaseResponse<PreviewOrdersResponse>> getPreviewOrders(Context ctx) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).getPreviewOrders(getHeaders(ctx, token));
    }

    public Call<RetrofitBaseResponse<PresetUrlsResponse>> getPresetUrls(Context ctx, String lut) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).getPresetUrls(getHeaders(ctx, token), lut);
    }

    /**
     * Returns a Single like the receipt methods, but still records mContext. url and presetId go
     * to the service method unchanged.
     */
    public Single<RetrofitBaseResponse<GetSinglePresetResponse>> getSinglePreset(Context ctx, String url, String presetId) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).getSinglePreset(getHeaders(ctx, token), url, presetId);
    }

    /**
     * Sends no headers at all, so the LUT file list is requested without token or client
     * information.
     */
    public Call<RetrofitBaseResponse<GetLutFilesResponse>> getLutFilesResponse(Context ctx) {
        mContext = ctx;
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).getLutFiles();
    }

    /**
     * Downloads from an absolute URL given by the caller; the name says the download is
     * synchronous, and it neither sends headers nor sets mContext.
     */
    public Call<ResponseBody> downloadLutFiles(Context ctx, String fileUrl) {
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).downloadFileWithDynamicUrlSync(fileUrl);
    }

    public Call<RetrofitBaseResponse<PresetOrderResponse>> getOnlyPresetOrders(Context ctx) {
        mContext = ctx;
        String token = AppPreferences.getInstance().getToken(ctx);
        return RetrofitInstanceHelper.getInstance().getRenneraRetrofitInstance(ctx).getOnlyPresetOrders(getHeaders(ctx, token));
    }

    /**
     * Fetched from the separate configs service without any headers.
     */
    public Call<ConfigUrlsResponse> getConfigUrls(Context ctx) {
        mContext = ctx;
        return RetrofitInstanceHelper.getInstance().getRenneraConfigsRetrofitInstance(ctx).getConfigUrls();
    }

    @Override
    public void onProgressUpdate(int percentage) {
        // Logs each reported percentage under the "PERCENTAGE" tag before forwarding it.
        Logger.getInstance().log("PERCENTAGE", percentage + "");
        // Forwards the percentage only when the application object is a RenneraApplication;
        // otherwise the value is just logged.
        if (mContext.getApplicationContext() instanceof RenneraApplication)
            ((RenneraApplication) mContext.getApplicationContext()).getFirstIntegerSubject().onNext(percentage);
    }

    @Override
    public void onFinish(String fileName) {
        // Report 100% only once per uploaded file
        if (!fileName.equals(oldFileName) && mContext.getApplicationContext() instanceof RenneraApplication)
            ((RenneraApplication) mContext.getApplicationContext()).getFirstIntegerSubject().onNext(100);
        // Recorded even when nothing was emitted, so the next call compares against this file
        // name.
        oldFileName = fileName;
    }

    @Override
    public void onError() {

    }

    /**
     * Builds a new header map on each call for the main service. The caller's token travels under
     * the header named "Bearer", next to fixed client OS and version entries.
     */
    private Map<String, String> getHeaders(Context context, String token) {
        Map<String, String> stringMap = new HashMap<>();
        // A null token omits the auth header rather than sending an empty value, which is how the
        // sign-in and sign-up calls go out unauthenticated.
        if (token != null)
            stringMap.put("Bearer", token);
        stringMap.put("x-client-os", "android");
        // The client version is a fixed literal repeated in all three header builders, so a change
        // must be made in each.
        stringMap.put("x-client-version", "2.0.7");
        return stringMap;
    }

    /**
     * Same as getHeaders, except that the token travels under "x-rennera-token", which the
     * challenge endpoints expect.
     */
    private Map<String, String> getChallengeHeaders(Context context, String token) {
        Map<String, String> stringMap = new HashMap<>();
        if (token != null)
            stringMap.put("x-rennera-token", token);
        stringMap.put("x-client-os", "android");
        stringMap.put("x-client-version", "2.0.7");
        return stringMap;
    }

    /**
     * Builds the analytics headers: the token under "token" plus an "appVersion" entry, and no OS
     * header.
     */
    private Map<String, String> getAnalyticsHeader(Context context, String token) {
        Map<String, String> stringMap = new HashMap<>();
        // Both entries are added only with a token; a null token yields an empty map.
        if (token != null) {
            stringMap.put("token", token);
            stringMap.put("appVersion", "2.0.7");
        }
        return stringMap;
    }

    /**
     * Error handler handed out by getRequestErrorHandler; it is assigned only there, lazily.
     */
    private MarkerListener requestErrorHandler;

    /**
     * On first call it stores this instance, so the handler returned is always this RequestManager
     * and its onErrorCaptured.
     */
    public MarkerListener getRequestErrorHandler() {
        if (requestErrorHandler == null)
            requestErrorHandler = this;
        return requestErrorHandler;
    }

    /**
     * Maps a server error code to a user-visible reaction; codes other than 211, 401, 403 and 471
     * are ignored.
     */
    public void onErrorCaptured(Context context, int errorCode, String message) {
        switch (errorCode) {
            case 211:
                if (message != null) {
                    // Splits the message on literal periods, and Java's split drops trailing empty
                    // pieces. "Title. Details." becomes ["Title", " Details"], and a message with
                    // no period becomes a one-element array.
                    String[] messageArray = message.split("\\.");
                    // The last piece is passed first and the first piece second, both trimmed. For
                    // "Title. Details." that is "Details", then "Title"; with no period, the same
                    // text is passed twice.
                    AppUtils.getInstance().showErrorDialog(context, messageArray[messageArray.length - 1].trim(), messageArray[0].trim());
                }
                break;
            // 401 is handled as an invalid session.
            case 401:
                // Clears the saved token first, so requests built after the restart carry no auth
                // header until a new token is stored.
                AppPreferences.getInstance().setToken(context, null);
                // Sends the user back to SplashActivity once the token has been cleared.
                context.startActivity(new Intent(context, SplashActivity.class));
                break;
            // Handled the same way as 211: no dialog for a null message, otherwise the
            // period-split pieces go to showErrorDialog.
            case 403:
                if (message != null) {
                    String[] messageArray = message.split("\\.");
                    AppUtils.getInstance().showErrorDialog(context, messageArray[messageArray.length - 1].trim(), messageArray[0].trim());
                    break;
                }
                break;
            // Also handled like 211, with the same split of the message into two dialog strings.
            case 471:
                if (message != null) {
                    String[] messageArray = message.split("\\.");
                    AppUtils.getInstance().showErrorDialog(context, messageArray[messageArray.length - 1].trim(), messageArray[0].trim());
                }
                break;
        }
    }
}
