package com.rennera.analytics;

import android.content.Context;

import com.rennera.network.responsemodels.GetOffersResponse;
import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.network.responsemodels.Special;
import com.rennera.refactor.processing.FilterOperation;
import com.rennera.refactor.processing.FilterParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.sentry.Sentry;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every track method builds a new JSONObject, fills it inside one try block and then sends it. A
 * JSONException stops filling at the failing put, but the event is still sent with whatever keys
 * were already added. This means the order of the puts decides which keys survive a failure. Only
 * JSONException is caught. A NullPointerException, ClassCastException or IndexOutOfBoundsException
 * from reading an argument leaves the method without sending anything.
 */
public class AnalyticsEvents implements TrackerApi {

    private static AnalyticsEvents ourInstance;
    private AnalyticsReporter tracker;

    public static AnalyticsEvents getInstance() {

        // The instance is created on the first call and reused after that. Every method reaches
        // the tracker through this shared instance rather than through this. Its tracker stays
        // null until initMixpanel or setTracker has run, and every track call dereferences it, so
        // one of those must be called first.
        if(ourInstance == null){
            ourInstance = new AnalyticsEvents();
        }
        return ourInstance;
    }

    public AnalyticsReporter getTracker() {
        return tracker;
    }

    public void setTracker(AnalyticsReporter tracker) {
        this.tracker = tracker;
    }

    @Override
    public void initMixpanel(Context context) {
        // The context is not used. The reporter is installed on the shared instance, which every
        // track method reads, rather than on this object.
        getInstance().setTracker(AnalyticsReporter.getInstance());
    }

    @Override
    public void trackPhotosPickedFromGallery(Context context, int numofphotos, String[] idofphoto,String where) {

        JSONObject attributes = new JSONObject();
            try {
            attributes.put("numOfPhotos",numofphotos);
            // idofphoto must not be null, because Arrays.asList on a null array throws outside the
            // catch. The list is put as a single value under "idOfPhoto". numofphotos is taken as
            // given and not compared with the array length.
            attributes.put("idOfPhoto", Arrays.asList(idofphoto));
            attributes.put("where",where);


        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context,"PHOTOS_PICKED_FROM_GALLERY",attributes);
    }

    @Override
    public void trackCollectionDetailViewed(Context context,String collectionname, String screenname) {
        JSONObject attributes = new JSONObject();
        try{
            attributes.put("collectionName",collectionname);
            attributes.put("screenName", screenname);

        }
        catch (JSONException e){
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context,"VIEW_COLLECTION_DETAIL",attributes);
    }

    @Override
    public void trackPresetApplied(Context context,String presetplan, String presetcode, String collectionname, int emojicode, String idofphoto) {
        JSONObject attributes = new JSONObject();
        try {

            attributes.put("presetPlan",presetplan);
            attributes.put("presetCode",presetcode);
            attributes.put("collectionName",collectionname);
            attributes.put("emojiCode",emojicode);
            attributes.put("idOfPhoto",idofphoto);


        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);

        }
        getInstance().getTracker().sendEventWithData(context,"APPLY_PRESET_ACTION",attributes);
    }

    @Override
    public void trackEditedImageSaved(Context context, String presetplan, String presetcode, String collectionname, int emojicode, String idofphoto, HashMap<String,Object> edits) {
        JSONObject attributes = new JSONObject();
        try {

            attributes.put("presetPlan",presetplan);
            attributes.put("presetCode",presetcode);
            attributes.put("collectionName",collectionname);
            attributes.put("emojiCode",emojicode);
            attributes.put("idOfPhoto",idofphoto);

            // A key missing from edits yields null here. Putting null removes the mapping in
            // org.json, so that attribute is simply absent.
            attributes.put("contrast",edits.get("contrast"));
            attributes.put("brightness",edits.get("brightness"));
            attributes.put("saturation",edits.get("saturation"));
            // rotate must be present and must be an Integer. The cast unboxes it, so a missing key
            // or another type throws outside the JSONException catch and no event is sent. The
            // remainder keeps the sign of the input: 450 gives 90, 360 gives 0, and -90 stays -90.
            attributes.put("rotate",(int)edits.get("rotate")%360);
            attributes.put("crop",edits.get("crop"));
            // An intensity of exactly 255 is left out. Any other non-null value is sent as a
            // decimal string under "intensityValue". For example, 128 gives "128". The value must
            // be an Integer for the cast.
            if(edits.containsKey("intensity") && edits.get("intensity")!=null
                    && !((Integer)edits.get("intensity")).equals(255)){
                attributes.put("intensityValue", "" +(Integer)edits.get("intensity"));
            }
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);

        }
        getInstance().getTracker().sendEventWithData(context,"SAVE_EDITED_IMAGE",attributes);
    }

    @Override
    public void trackImageExported(Context context, String presetplan,Map<String,Object> preset, String photoID, Map<String, Object> edits, String type,String where) {
        JSONObject attributes = new JSONObject();
        try {

            attributes.put("presetPlan",presetplan);
            // preset must be a non-null map. Keys it lacks come back as null and are dropped from
            // the attributes rather than sent.
            attributes.put("presetCode",preset.get("presetCode"));
            attributes.put("collectionName",preset.get("collectionName"));
            attributes.put("emojiCode",preset.get("emojiCode"));
            attributes.put("idOfPhoto",photoID);

            attributes.put("contrast",edits.get("contrast"));
            attributes.put("brightness",edits.get("brightness"));
            attributes.put("saturation",edits.get("saturation"));
            // This follows the same rotate rule as trackEditedImageSaved: rotate is required and
            // must be an Integer, and the remainder keeps its sign.
            attributes.put("rotate",(int)edits.get("rotate")%360);
            attributes.put("crop",edits.get("crop"));
            attributes.put("type",type);
            attributes.put("where",where);

            // This follows the same intensity rule: 255 is dropped and any other value is sent as
            // a string.
            if(edits.containsKey("intensity") && edits.get("intensity")!=null
                    && !((Integer)edits.get("intensity")).equals(255)){
                attributes.put("intensityValue", "" +(Integer)edits.get("intensity"));
            }
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);

        }
        getInstance().getTracker().sendEventWithData(context,"EXPORT_IMAGE",attributes);

    }

    @Override
    public void trackEditPageViewed(Context context, String photoId, int tabId,String where) {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("idOfPhoto",photoId);
            // tabId is sent as a number here. The tour methods send their page number as a string.
            attributes.put("tabId",tabId);
            attributes.put("where",where);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);

        }
        getInstance().getTracker().sendEventWithData(context,"VIEW_EDIT_PAGE",attributes);
    }

    @Override
    public void trackPhotoDeleted(Context context, int numOfPhotos, List<String> photoId, boolean hasError) {
        JSONObject attributes = new JSONObject();
        // The list is copied into an array and wrapped again, and photoId must be non-null.
        // numOfPhotos comes from the caller and is not derived from the list size, so the two can
        // differ.
        String[] array= new String[photoId.size()];
        photoId.toArray(array);
        try {
            attributes.put("numOfPhotos",numOfPhotos);
            attributes.put("idOfPhoto",Arrays.asList(array));
            attributes.put("hasError",hasError);

        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);

        }
        getInstance().getTracker().sendEventWithData(context,"DELETE_PHOTO",attributes);
    }

    @Override
    public void trackPresetInfoDialogShown(Context context, String presetcode, String presetplan) {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("presetCode",presetcode);
            attributes.put("presetPlan",presetplan);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);

        }
        getInstance().getTracker().sendEventWithData(context,"PRESET_INFO_DIALOG_SHOWN",attributes);
    }

    @Override
    public void trackShopViewed(Context context, boolean isFromEditScreen, String screenName) {
        JSONObject attributes = new JSONObject();
        try {
            // isFromEditScreen is sent as a JSON boolean, not as the "TRUE"/"FALSE" strings used
            // by the tour events.
            attributes.put("isFromEditScreen",isFromEditScreen);
            attributes.put("screenName",screenName);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);

        }
        getInstance().getTracker().sendEventWithData(context,"VIEW_SHOP",attributes);
    }

    @Override
    public void trackRetryImageTapped(Context context, String idofphoto) {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("idOfPhoto",idofphoto);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);

        }
        getInstance().getTracker().sendEventWithData(context,"RETRY_IMAGE_TAPPED",attributes);
    }

    @Override
    public void trackEmailNextTapped(Context context, String nextButtonLocation) {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("nextButtonLocation",nextButtonLocation);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);

        }
        getInstance().getTracker().sendEventWithData(context,"EMAIL_SCREEN_NEXT_TAPPED",attributes);
    }

    @Override
    public void trackOnboardingError(Context context, String errorMessage, String screenName) {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("errorMessage",errorMessage);
            attributes.put("screenName",screenName);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);

        }
        getInstance().getTracker().sendEventWithData(context,"ERROR_ONBOARDING",attributes);
    }

    @Override
    public void trackPasswordNextTapped(Context context, String nextButtonLocation) {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("nextButtonLocation",nextButtonLocation);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);

        }
        getInstance().getTracker().sendEventWithData(context,"PASSWORD_SCREEN_NEXT_TAPPED",attributes);
    }

    /**
     * Events without attributes go through sendEvent rather than sendEventWithData with an empty
     * object.
     */
    @Override
    public void trackPrivacyPolicyTapped(Context context) {
        getInstance().getTracker().sendEvent(context, "PRIVACY_POLICY_TAPPED");
    }

    @Override
    public void trackPrivacyPolicyClosed(Context context) {
        getInstance().getTracker().sendEvent(context, "PRIVACY_POLICY_CLOSED");
    }

    @Override
    public void trackPasswordScreenBackTapped(Context context, String backActionLocation) {

        JSONObject attributes = new JSONObject();
        try {
            attributes.put("backActionLocation",backActionLocation);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);

        }
        getInstance().getTracker().sendEventWithData(context,"GO_BACK_FROM_PASSWORD_SCREEN",attributes);
    }
    @Override
    public void trackForgotPasswordTapped(Context context) {
        getInstance().getTracker().sendEvent(context, "FORGOT_PASSWORD_TAPPED");
    }

    @Override
    public void trackLoginRequested(Context context,String screenName) {

        JSONObject attributes = new JSONObject();
        try {
            attributes.put("screenName",screenName);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);

        }
        getInstance().getTracker().sendEventWithData(context,"LOGIN_REQUEST",attributes);
    }

    @Override
    public void trackLoginSucceeded(Context context) {
        getInstance().getTracker().sendEvent(context, "LOGIN_SUCCESS");
    }

    @Override
    public void trackPromoCodeNextTapped(Context context, String nextButtonLocation, String buttonText) {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("nextButtonLocation",nextButtonLocation);
            attributes.put("buttonText",buttonText);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);

        }
        getInstance().getTracker().sendEventWithData(context,"PROMO_CODE_NEXT_TAPPED",attributes);
    }

    @Override
    public void trackSignupRequested(Context context) {
        getInstance().getTracker().sendEvent(context, "SIGNUP_REQUEST");
    }

    @Override
    public void trackSignupSucceeded(Context context) {
        getInstance().getTracker().sendEvent(context, "SIGNUP_SUCCESS");
    }

    @Override
    public void trackUseDifferentAccount(Context context) {
        getInstance().getTracker().sendEvent(context, "USE_DIFFERENT_ACCOUNT");
    }

    @Override
    public void trackActivationScreenClosed(Context context) {
        getInstance().getTracker().sendEvent(context, "ACTIVATION_SCREEN_CLOSED");
    }

    @Override
    public void trackResendButtonTapped(Context context,String resendType)
    {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("resendType",resendType);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context,"RESEND_BUTTON_TAPPED",attributes);
    }

    @Override
    public void trackEmailChecked(Context context, String screenName, String email) {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("screenName",screenName);
            attributes.put("email",email);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context,"CHECK_EMAIL",attributes);
    }

    @Override
    public void trackEmailCheckSucceeded(Context context, boolean isEmailExist, String email) {
        JSONObject attributes = new JSONObject();
        try {
            // isEmailExist is sent as a JSON boolean alongside the address that was checked.
            attributes.put("isEmailExist",isEmailExist);
            attributes.put("email",email);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context,"CHECK_EMAIL_SUCCESS",attributes);
    }

    @Override
    public void trackForceUpdateDialogSeen(Context context)
    {
        getInstance().getTracker().sendEvent(context,  "FORCE_UPDATE_DIALOG_SEEN");
    }

    @Override
    public void trackUpdateAppTapped(Context context)
    {
        getInstance().getTracker().sendEvent(context, "UPDATE_APP_TAPPED");
    }

    @Override
    public void trackPremiumUserPageSeen(Context context, String screenName)
    {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("screenName", screenName);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context, "PREMIUM_USER_PAGE_SEEN", attributes);
    }

    @Override
    public void trackSubscriptionsPageSeen(Context context, String screenName)
    {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("screenName", screenName);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context, "SUBSCRIPTIONS_PAGE_SEEN", attributes);
    }

    @Override
    public void trackPaymentMethodsPageSeen(Context context, String screenName)
    {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("screenName", screenName);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context, "PAYMENT_METHODS_PAGE_SEEN", attributes);
    }

    @Override
    public void trackDiscoverNowTapped(Context context)
    {
        getInstance().getTracker().sendEvent(context, "DISCOVER_NOW_BUTTON_TAPPED");
    }

    /**
     * params is handed to the tracker as the caller built it. No keys are added or checked here.
     */
    @Override
    public void trackSubscriptionItemTapped(Context context,JSONObject params)
    {
        getInstance().getTracker().sendEventWithData(context, "SUBSCRIPTION_ITEM_TAPPED", params);
    }

    @Override
    public void trackCancelSubscriptionTapped(Context context,JSONObject params)
    {
        getInstance().getTracker().sendEventWithData(context, "CANCEL_SUBSCRIPTION_TAPPED", params);
    }

    @Override
    public void trackSubscriptionCancelled(Context context,JSONObject params)
    {
        getInstance().getTracker().sendEventWithData(context, "SUBSCRIPTION_CANCELLED", params);
    }

    @Override
    public void trackFirstPaymentMethodCreated(Context context,String screenName,int productId,String productType,String title,String interval,double price,String currency,String collectionName,String presetPlan,String presetCode)
    {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("screenName", screenName);
            attributes.put("productId",productId);
            attributes.put("productType",productType);
            attributes.put("titleName",title);
            attributes.put("interval",interval);
            // A NaN or infinite price makes put throw JSONException. Currency and the three "" +
            // fields after it are then skipped, but the event is still sent.
            attributes.put("price",price);
            attributes.put("currency",currency);
            // Concatenating with "" turns a null argument into the string "null". The key is
            // therefore always present, unlike a direct put of null, which removes it.
            attributes.put("collectionName",""+collectionName);
            attributes.put("presetPlan",""+presetPlan);
            attributes.put("presetCode",""+presetCode);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context, "CREATE_FIRST_PAYMENT_METHOD", attributes);
    }

    @Override
    public void trackPaymentMethodRetrieved(Context context,String screenName,int productId,String productType,String title,String interval,double price,String currency,String collectionName,String presetPlan,String presetCode)
    {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("screenName", screenName);
            attributes.put("productId",productId);
            attributes.put("productType",productType);
            attributes.put("titleName",title);
            attributes.put("interval",interval);
            attributes.put("price",price);
            attributes.put("currency",currency);
            attributes.put("collectionName",""+collectionName);
            attributes.put("presetPlan",""+presetPlan);
            attributes.put("presetCode",""+presetCode);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context, "PAYMENT_METHOD_RETRIEVED", attributes);
    }

    @Override
    public void trackCompletePurchaseTapped(Context context,JSONObject product,String screenName,double price,String currency,String collectionName,String presetPlan,String presetCode)
    {
        JSONObject attributes = new JSONObject();
        try {
            // JSONObject.get throws JSONException when the key is absent. A product without
            // productId therefore stops all later puts, and the event goes out with no attributes.
            // Each value is sent through toString, so a numeric id 7 becomes "7".
            attributes.put("productId", product.get("productId").toString());
            attributes.put("productType", product.get("productType").toString());
            attributes.put("title", product.get("title").toString());
            // A product without "interval" ends the block here. In that case screenName, price,
            // currency and the collection, plan and code fields are missing from the event.
            attributes.put("interval", product.get("interval").toString());
            attributes.put("screenName", screenName);
            attributes.put("price", price);
            attributes.put("currency", currency);
            attributes.put("collectionName", "" + collectionName);
            attributes.put("presetPlan", "" + presetPlan);
            attributes.put("presetCode", "" + presetCode);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context, "COMPLETE_PURCHASE_TAPPED", attributes);
    }

    @Override
    public void trackPurchaseSucceeded(Context context,JSONObject product,String screenName,double price,String currency,String collectionName,String presetPlan,String presetCode)
    {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("productId", product.get("productId").toString());
            attributes.put("productType", product.get("productType").toString());
            attributes.put("title", product.get("title").toString());
            attributes.put("interval", product.get("interval").toString());
            attributes.put("screenName", screenName);
            attributes.put("price", price);
            attributes.put("currency", currency);
            attributes.put("collectionName", "" + collectionName);
            attributes.put("presetPlan", "" + presetPlan);
            attributes.put("presetCode", "" + presetCode);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context, "COMPLETE_PURCHASE_SUCCESS",attributes);
    }

    @Override
    public void trackPaymentScreenSeen(Context context,JSONObject product,String screenName,String collectionName,String presetPlan,String presetCode)
    {
        JSONObject attributes = new JSONObject();
        try
        {
            attributes.put("screenName", screenName);
            // Here screenName is put before the product lookups, so it survives a missing product
            // key. The other purchase methods put it afterwards.
            attributes.put("productId", product.get("productId").toString());
            attributes.put("productType", product.get("productType").toString());
            attributes.put("title", product.get("title").toString());
            attributes.put("collectionName", "" + collectionName);
            attributes.put("presetPlan", "" + presetPlan);
            attributes.put("presetCode", "" + presetCode);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context, "PAYMENT_SCREEN_SEEN",attributes);
    }

    @Override
    public void trackPaymentBuyButtonTapped(Context context,JSONObject product,String screenName,double price,String currency,String collectionName,String presetPlan,String presetCode)
    {
        JSONObject attributes = new JSONObject();
        try
        {
            attributes.put("screenName", screenName);
            attributes.put("productId", product.get("productId").toString());
            attributes.put("productType", product.get("productType").toString());
            attributes.put("title", product.get("title").toString());
            attributes.put("interval", product.get("interval").toString());
            attributes.put("price", price);
            attributes.put("currency", currency);
            attributes.put("collectionName", "" + collectionName);
            attributes.put("presetPlan", "" + presetPlan);
            attributes.put("presetCode", "" + presetCode);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context, "PAYMENT_SCREEN_BUY_BUTTON_TAPPED" ,attributes);
    }

    /**
     * This passes the attributes through as the caller built them, the same as the subscription
     * events.
     */
    @Override
    public void trackTaskDetailOpened(Context context,JSONObject params)
    {
        getInstance().getTracker().sendEventWithData(context, "TASK_DETAIL_PAGE_OPENED", params);
    }

    @Override
    public void trackTaskDetailCtaTapped(Context context,JSONObject params)
    {
        getInstance().getTracker().sendEventWithData(context, "TASK_DETAIL_CTA_TAPPED", params);
    }

    @Override
    public void trackRateAndReviewTapped(Context context)
    {
        getInstance().getTracker().sendEvent(context, "RATE_AND_REVIEW_TAPPED");
    }

    @Override
    public void trackSupportTapped(Context context)
    {
        getInstance().getTracker().sendEvent(context, "SUPPORT_TAPPED");
    }

    @Override
    public void trackTermsTapped(Context context)
    {
        getInstance().getTracker().sendEvent(context, "TERMS_AND_CONDITIONS_TAPPED");
    }

    @Override
    public void trackTermsClosed(Context context)
    {
        getInstance().getTracker().sendEvent(context, "TERMS_AND_CONDITIONS_CLOSED");
    }

    @Override
    public void trackFaqTapped(Context context)
    {
        getInstance().getTracker().sendEvent(context, "FAQ_TAPPED");
    }

    @Override
    public void trackFaqClosed(Context context)
    {
        getInstance().getTracker().sendEvent(context, "FAQ_CLOSED");
    }

    @Override
    public void trackLoggedOut(Context context)
    {
        getInstance().getTracker().sendEvent(context, "LOGGED_OUT");
    }

    @Override
    public void trackPremiumInfoPageSeen(Context context,String screenName, String collectionName)
    {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("screenName", screenName);
            attributes.put("collectionName",""+ collectionName);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context, "PREMIUM_INFO_PAGE_SEEN", attributes);
    }

    @Override
    public void trackDiscoveredPremiumPageSeen(Context context,String screenName, String presetPlan, String presetCode, String collectionName)
    {
        JSONObject attributes = new JSONObject();
        try
        {
            attributes.put("screenName", screenName);
            // These are plain puts, so a null plan, code or collection drops the key. The "" +
            // methods above send "null" instead.
            attributes.put("presetPlan", presetPlan);
            attributes.put("presetCode", presetCode);
            attributes.put("collectionName", collectionName);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context, "DISCOVERED_PREMIUM_PAGE_SEEN", attributes);
    }

    @Override
    public void trackPremiumInfoClosed(Context context)
    {
        getInstance().getTracker().sendEvent(context, "PREMIUM_INFO_PAGE_CLOSED");
    }

    @Override
    public void trackPhotoLimitDialogSeen(Context context,String where)
    {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("where",where);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);

        }
        getInstance().getTracker().sendEventWithData(context, "PHOTO_ADDITION_LIMITED_DIALOG_SEEN", attributes);
    }

    @Override
    public void trackDismissTapped(Context context,String screenName)
    {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("screenName", screenName);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context, "DISMISS_TAPPED", attributes);
    }

    @Override
    public void trackPresetApplyExceededDialogSeen(Context context,String presetPlan,String presetCode,String collectionName)
    {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("presetPlan", presetPlan);
            attributes.put("presetCode", presetCode);
            attributes.put("collectionName", collectionName);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context, "PRESET_APPLY_EXCEEDED_DIALOG_SEEN", attributes);
    }

    @Override
    public void trackAppSession(Context context) {
        getInstance().getTracker().sendEvent(context,"APP_SESSION");
    }

    @Override
    public void trackImageOpenedInGallery(Context context) {
        getInstance().getTracker().sendEvent(context,"OPEN_IMAGE_IN_GALLERY");
    }

    @Override
    public void trackReferralDialogSeen(Context context, String screenName, String collectionName, String presetCode) {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("screenName",screenName);
            // screenName is always put. Putting null removes the key rather than storing it.
            // presetCode and collectionName are skipped explicitly when null.
            if(presetCode!=null)
                attributes.put("presetCode",presetCode);
            if(collectionName!=null)
                attributes.put("collectionName",collectionName);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);

        }
        getInstance().getTracker().sendEventWithData(context,"REFERRAL_DIALOG_SEEN",attributes);
    }

    @Override
    public void trackReferButtonTapped(Context context, String screenName, String collectionName, String presetCode) {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("screenName",screenName);
            if(presetCode!=null)
                attributes.put("presetCode",presetCode);
            if(collectionName!=null)
                attributes.put("collectionName",collectionName);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);

        }
        getInstance().getTracker().sendEventWithData(context,"REFER_BUTTON_TAPPED",attributes);
    }

    @Override
    public void trackReferralInfoPageSeen(Context context, String screenName, String collectionName, String presetCode) {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("screenName",screenName);
            if(presetCode!=null)
                attributes.put("presetCode",presetCode);
            if(collectionName!=null)
                attributes.put("collectionName",collectionName);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);

        }
        getInstance().getTracker().sendEventWithData(context,"REFERRAL_INFO_PAGE_SEEN",attributes);
    }

    @Override
    public void trackShareButtonTapped(Context context, String screenName, String collectionName, String presetCode) {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("screenName",screenName);
            if(presetCode!=null)
                attributes.put("presetCode",presetCode);
            if(collectionName!=null)
                attributes.put("collectionName",collectionName);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);

        }
        getInstance().getTracker().sendEventWithData(context,"SHARE_BUTTON_TAPPED",attributes);
    }

    @Override
    public void trackIntensityChanged(Context context, String presetPlan, String presetCode, String collectionName, Integer intensity) {
        JSONObject attributes = new JSONObject();
        try {
            // Every field is optional. A call with all nulls sends CHANGED_INTENSITY with no
            // attributes.
            if(presetPlan!=null)
                attributes.put("presetPlan",presetPlan);
            if(presetCode!=null)
                attributes.put("presetCode",presetCode);
            if(collectionName!=null)
                attributes.put("collectionName",collectionName);
            if(intensity!=null)
                attributes.put("intensity",intensity);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);

        }
        getInstance().getTracker().sendEventWithData(context,"CHANGED_INTENSITY",attributes);
    }

    @Override
    public void trackOffersLoaded(Context context, GetOffersResponse offers) {
        JSONObject attributes = new JSONObject();
        try {
            // The whole chain is checked before use. With no special offer, HAS_OFFER is still
            // sent, with no attributes.
            if(offers != null && offers.getOffers() != null && offers.getOffers().getSpecial() !=null) {
                // Title and description are uppercased without a null check, so the special must
                // carry both. A null title throws before any key is added, and the exception is
                // not a JSONException. Locale.ENGLISH keeps the uppercasing the same on every
                // device locale.
                attributes.put("offerTitle", offers.getOffers().getSpecial().getTitle().toUpperCase(Locale.ENGLISH));
                attributes.put("offerDesc", offers.getOffers().getSpecial().getDescription().toUpperCase(Locale.ENGLISH));
                attributes.put("startDate",""+offers.getOffers().getSpecial().getStartDate());

                attributes.put("endDate",""+offers.getOffers().getSpecial().getEndDate());
                long currentTime = System.currentTimeMillis();

                // Math.abs makes the difference positive whether the end date lies ahead of now or
                // behind it. For example, with an end of 1,000,000 ms and a now of 400,000 ms the
                // value is "600000". With a now of 1,300,000 ms the value is "300000". The field
                // alone does not show which side of the end date the call happened on.
                attributes.put("remainingTime",""+Math.abs(offers.getOffers().getSpecial().getEndDate()-currentTime));
                    // Only the first consumption type is read. Matching is exact and
                    // case-sensitive, so "Monthly" or any unlisted type leaves out both "price"
                    // and "offerType", while offerID is still added. An empty list is skipped here
                    // by the size check.
                    if (offers.getOffers().getSpecial().getConsumptionTypes().size()>0) {
                        if (offers.getOffers().getSpecial().getConsumptionTypes().get(0).equals("onetime")) {
                            attributes.put("price", "" + offers.getOffers().getSpecial().getOneTimePrice());
                            attributes.put("offerType", offers.getOffers().getSpecial().getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                        } else if (offers.getOffers().getSpecial().getConsumptionTypes().get(0).equals("monthly")) {
                            attributes.put("price", "" + offers.getOffers().getSpecial().getMonthlyPrice());
                            attributes.put("offerType", offers.getOffers().getSpecial().getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                        } else if (offers.getOffers().getSpecial().getConsumptionTypes().get(0).equals("yearly")) {
                            attributes.put("price", "" + offers.getOffers().getSpecial().getYearlyPrice());
                            attributes.put("offerType", offers.getOffers().getSpecial().getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                        }
                    }
                attributes.put("offerID",""+offers.getOffers().getSpecial().getId());
            }
        }catch (JSONException e){
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context,"HAS_OFFER",attributes);
    }


    /**
     * offerTitle, offerDesc, offerType and currency must be non-null, because each is uppercased
     * without a check. The numbers are sent as decimal strings. For example, a price of 4.99
     * becomes "4.99", and remainingTime is sent as given rather than recomputed.
     */
    @Override
    public void trackOfferDetailPageSeen(Context context, String offerTitle, String offerDesc,
                                               long startDate, long endDate, long remainingTime, double price, String offerType,int offerId,String currency,int testType) {
        JSONObject attributes = new JSONObject();
        try{
        attributes.put("offerTitle",offerTitle.toUpperCase(Locale.ENGLISH));
        attributes.put("offerDesc",offerDesc.toUpperCase(Locale.ENGLISH));
        attributes.put("startDate",""+startDate);
        attributes.put("endDate",""+endDate);
        attributes.put("remainingTime",""+remainingTime);
        attributes.put("price",""+price);
        attributes.put("offerType", offerType.toUpperCase(Locale.ENGLISH));
        attributes.put("offerID",""+offerId);
        attributes.put("currency",currency.toUpperCase(Locale.ENGLISH));
        attributes.put("testtype",""+testType);
        }catch (JSONException e){
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context,"OFFER_DETAIL_PAGE_SEEN",attributes);
    }

    @Override
    public void trackSpecialViewed(Context context, Special offers) {
        JSONObject attributes = new JSONObject();
        try{
           if(offers!=null) {
               attributes.put("offerTitle", offers.getTitle().toUpperCase(Locale.ENGLISH));
               attributes.put("offerDesc", offers.getDescription().toUpperCase(Locale.ENGLISH));
               attributes.put("startDate", "" + offers.getStartDate());

               attributes.put("endDate", "" + offers.getEndDate());
               long currentTime = System.currentTimeMillis();

               // This uses the same absolute difference as trackOffersLoaded. An end date 5,000 ms
               // in the past and one 5,000 ms in the future both give "5000".
               attributes.put("remainingTime", "" + Math.abs(offers.getEndDate() - currentTime));
               // Unlike trackOffersLoaded, this method does not check the list size. The special
               // must have at least one consumption type, because get(0) on an empty list throws
               // and no event is sent. Only the first type decides the price.
               if (offers.getConsumptionTypes().get(0).equals("onetime")) {
                   attributes.put("price", "" + offers.getOneTimePrice());
                   attributes.put("offerType", offers.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
               } else if (offers.getConsumptionTypes().get(0).equals("monthly")) {
                   attributes.put("price", "" + offers.getMonthlyPrice());
                   attributes.put("offerType", offers.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
               } else if (offers.getConsumptionTypes().get(0).equals("yearly")) {
                   attributes.put("price", "" + offers.getYearlyPrice());
                   attributes.put("offerType", offers.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
               }
               attributes.put("offerID", "" +offers.getId());
           }
        }catch (JSONException e){
            e.printStackTrace();
            Sentry.capture(e);
        }
        // This shares the PAYMENT_SCREEN_SEEN event name with trackPaymentScreenSeen and
        // trackPremiumPaymentScreenSeen, each of which sends a different set of keys.
        getInstance().getTracker().sendEventWithData(context,"PAYMENT_SCREEN_SEEN",attributes);
    }

    @Override
    public void trackSpecialBuyButtonTapped(Context context, Special offers) {
        JSONObject attributes = new JSONObject();
        try{
            if(offers!=null) {
                attributes.put("offerTitle", offers.getTitle().toUpperCase(Locale.ENGLISH));
                attributes.put("offerDesc", offers.getDescription().toUpperCase(Locale.ENGLISH));
                attributes.put("startDate", "" + offers.getStartDate());

                attributes.put("endDate", "" + offers.getEndDate());
                long currentTime = System.currentTimeMillis();

                attributes.put("remainingTime", "" + Math.abs(offers.getEndDate() - currentTime));
                // This needs a non-empty consumption type list, the same precondition as
                // trackSpecialViewed.
                if (offers.getConsumptionTypes().get(0).equals("onetime")) {
                    attributes.put("price", "" + offers.getOneTimePrice());
                    attributes.put("offerType", offers.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                } else if (offers.getConsumptionTypes().get(0).equals("monthly")) {
                    attributes.put("price", "" + offers.getMonthlyPrice());
                    attributes.put("offerType", offers.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                } else if (offers.getConsumptionTypes().get(0).equals("yearly")) {
                    attributes.put("price", "" + offers.getYearlyPrice());
                    attributes.put("offerType", offers.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                }
                attributes.put("offerID", "" +offers.getId());
            }
        }catch (JSONException e){
            e.printStackTrace();
            Sentry.capture(e);
        }
        // PAYMENT_SCREEN_BUY_BUTTON_TAPPED is also sent by trackPaymentBuyButtonTapped and
        // trackPremiumBuyButtonTapped.
        getInstance().getTracker().sendEventWithData(context,"PAYMENT_SCREEN_BUY_BUTTON_TAPPED",attributes);
    }

    @Override
    public void trackSpecialPaymentMethodRetrieved(Context context, Special offers) {
        JSONObject attributes = new JSONObject();
        try{
            if(offers!=null) {
                attributes.put("offerTitle", offers.getTitle().toUpperCase(Locale.ENGLISH));
                attributes.put("offerDesc", offers.getDescription().toUpperCase(Locale.ENGLISH));
                attributes.put("startDate", "" + offers.getStartDate());

                attributes.put("endDate", "" + offers.getEndDate());
                long currentTime = System.currentTimeMillis();

                attributes.put("remainingTime", "" + Math.abs(offers.getEndDate() - currentTime));
                if (offers.getConsumptionTypes().get(0).equals("onetime")) {
                    attributes.put("price", "" + offers.getOneTimePrice());
                    attributes.put("offerType", offers.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                } else if (offers.getConsumptionTypes().get(0).equals("monthly")) {
                    attributes.put("price", "" + offers.getMonthlyPrice());
                    attributes.put("offerType", offers.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                } else if (offers.getConsumptionTypes().get(0).equals("yearly")) {
                    attributes.put("price", "" + offers.getYearlyPrice());
                    attributes.put("offerType", offers.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                }
                attributes.put("offerID", "" + offers.getId());
            }
        }catch (JSONException e){
            e.printStackTrace();
            Sentry.capture(e);
        }
        // PAYMENT_METHOD_RETRIEVED is shared with trackPaymentMethodRetrieved.
        getInstance().getTracker().sendEventWithData(context,"PAYMENT_METHOD_RETRIEVED",attributes);
    }

    @Override
    public void trackSpecialFirstPaymentMethodCreated(Context context, Special offers) {
        JSONObject attributes = new JSONObject();
        try{
            if(offers!=null) {
                attributes.put("offerTitle", offers.getTitle().toUpperCase(Locale.ENGLISH));
                attributes.put("offerDesc", offers.getDescription().toUpperCase(Locale.ENGLISH));
                attributes.put("startDate", "" + offers.getStartDate());

                attributes.put("endDate", "" + offers.getEndDate());
                long currentTime = System.currentTimeMillis();

                attributes.put("remainingTime", "" + Math.abs(offers.getEndDate() - currentTime));
                if (offers.getConsumptionTypes().get(0).equals("onetime")) {
                    attributes.put("price", "" + offers.getOneTimePrice());
                    attributes.put("offerType", offers.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                } else if (offers.getConsumptionTypes().get(0).equals("monthly")) {
                    attributes.put("price", "" + offers.getMonthlyPrice());
                    attributes.put("offerType", offers.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                } else if (offers.getConsumptionTypes().get(0).equals("yearly")) {
                    attributes.put("price", "" + offers.getYearlyPrice());
                    attributes.put("offerType", offers.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                }
                attributes.put("offerID", "" +offers.getId());
            }
        }catch (JSONException e){
            e.printStackTrace();
            Sentry.capture(e);
        }
        // CREATE_FIRST_PAYMENT_METHOD is shared with trackFirstPaymentMethodCreated.
        getInstance().getTracker().sendEventWithData(context,"CREATE_FIRST_PAYMENT_METHOD",attributes);
    }

    @Override
    public void trackSpecialCompletePurchaseTapped(Context context, Special offers) {
        JSONObject attributes = new JSONObject();
        try{
            if(offers!=null) {
                attributes.put("offerTitle", offers.getTitle().toUpperCase(Locale.ENGLISH));
                attributes.put("offerDesc", offers.getDescription().toUpperCase(Locale.ENGLISH));
                attributes.put("startDate", "" + offers.getStartDate());

                attributes.put("endDate", "" + offers.getEndDate());
                long currentTime = System.currentTimeMillis();

                attributes.put("remainingTime", "" + Math.abs(offers.getEndDate() - currentTime));
                if (offers.getConsumptionTypes().get(0).equals("onetime")) {
                    attributes.put("price", "" + offers.getOneTimePrice());
                    attributes.put("offerType", offers.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                } else if (offers.getConsumptionTypes().get(0).equals("monthly")) {
                    attributes.put("price", "" + offers.getMonthlyPrice());
                    attributes.put("offerType", offers.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                } else if (offers.getConsumptionTypes().get(0).equals("yearly")) {
                    attributes.put("price", "" + offers.getYearlyPrice());
                    attributes.put("offerType", offers.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                }
                attributes.put("offerID", "" +offers.getId());
            }
        }catch (JSONException e){
            e.printStackTrace();
            Sentry.capture(e);
        }
        // COMPLETE_PURCHASE_TAPPED is shared with trackCompletePurchaseTapped.
        getInstance().getTracker().sendEventWithData(context,"COMPLETE_PURCHASE_TAPPED",attributes);
    }

    @Override
    public void trackSpecialPurchased(Context context, Special offers) {
        JSONObject attributes = new JSONObject();
        try{
            if(offers!=null) {
                attributes.put("offerTitle", offers.getTitle().toUpperCase(Locale.ENGLISH));
                attributes.put("offerDesc", offers.getDescription().toUpperCase(Locale.ENGLISH));
                attributes.put("startDate", "" + offers.getStartDate());

                attributes.put("endDate", "" + offers.getEndDate());
                long currentTime = System.currentTimeMillis();

                attributes.put("remainingTime", "" + Math.abs(offers.getEndDate() - currentTime));
                if (offers.getConsumptionTypes().get(0).equals("onetime")) {
                    attributes.put("price", "" + offers.getOneTimePrice());
                    attributes.put("offerType", offers.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                } else if (offers.getConsumptionTypes().get(0).equals("monthly")) {
                    attributes.put("price", "" + offers.getMonthlyPrice());
                    attributes.put("offerType", offers.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                } else if (offers.getConsumptionTypes().get(0).equals("yearly")) {
                    attributes.put("price", "" + offers.getYearlyPrice());
                    attributes.put("offerType", offers.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                }
                attributes.put("offerID", "" +offers.getId());
            }
        }catch (JSONException e){
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context,"COMPLETE_PURCHASE_SUCCESS",attributes);
    }

    @Override
    public void trackPresetFavorited(Context context,String presetCode, String collection,String presetPlan,String screenName) {
        JSONObject attributes = new JSONObject();
        try {
            // All four arguments must be non-null, and all are uppercased. The premium dialog
            // variant below sends the same fields without changing their case.
            attributes.put("presetCode",presetCode.toUpperCase(Locale.ENGLISH));
            attributes.put("collectionName",collection.toUpperCase(Locale.ENGLISH));
            attributes.put("presetPlan",presetPlan.toUpperCase(Locale.ENGLISH));
            attributes.put("screenName",screenName.toUpperCase(Locale.ENGLISH));
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);

        }
        getInstance().getTracker().sendEventWithData(context,"PRESET_FAVORITED",attributes);
    }

    @Override
    public void trackFavPresetRemoved(Context context,String presetCode, String collection,String presetPlan,String screenName) {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("presetCode",presetCode.toUpperCase(Locale.ENGLISH));
            attributes.put("collectionName",collection.toUpperCase(Locale.ENGLISH));
            attributes.put("presetPlan",presetPlan.toUpperCase(Locale.ENGLISH));
            attributes.put("screenName",screenName.toUpperCase(Locale.ENGLISH));
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);

        }
        getInstance().getTracker().sendEventWithData(context,"FAV_PRESET_REMOVED",attributes);
    }

    @Override
    public void trackFavPresetsPageSeen(Context context) {
        getInstance().getTracker().sendEvent(context,"FAV_PRESETS_PAGE_SEEN");
    }

    @Override
    public void trackFavPresetPremiumDialogSeen(Context context, String presetCode, String collection, String presetPlan, String screenName) {
        JSONObject attributes = new JSONObject();
        try {
            // These values are sent in their original case and without null checks. A null simply
            // removes that key.
            attributes.put("screenName",screenName);
            attributes.put("presetPlan",presetPlan);
            attributes.put("presetCode",presetCode);
            attributes.put("collectionName",collection);

        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);

        }
        getInstance().getTracker().sendEventWithData(context,"FAV_PRESET_PREMIUM_DIALOG_SEEN",attributes);
    }

    @Override
    public void trackEditedImageSavedWithFilters(Context context, PreviewsItem item, String idOfPhoto, ArrayList<FilterOperation> filterOperation) {
        JSONObject attributes = new JSONObject();
        try {

            if(item!=null) {
                attributes.put("presetPlan", item.getPresetPlan());
                attributes.put("presetCode", item.getPresetCode());
                attributes.put("collectionName", item.getCollectionName());
            }
            // idOfPhoto is put whether or not item is given, and a null id removes the key.
            attributes.put("idOfPhoto",idOfPhoto);
            if(filterOperation!=null) {
                for (FilterOperation param : filterOperation) {
                    // Each operation becomes one key per parameter when it has more than one, and
                    // a single key otherwise. An operation whose parameter list is empty takes the
                    // else branch, where get(0) throws, so every operation must have at least one
                    // parameter.
                    if (param.getParameters().size() > 1) {
                        for (FilterParameter params : param.getParameters()) {
                            // The key is the operation name, an underscore and the parameter
                            // label, both lowercased. For example, an operation named "Tone" with
                            // labels "Shadows" and "Highlights" gives "tone_shadows" and
                            // "tone_highlights". The names come from string resources, so the keys
                            // follow whatever text those resources resolve to for the current
                            // configuration. Locale.ENGLISH fixes only the lowercasing rules.
                            // Every value is sent as a string.
                            attributes.put(context.getResources().getString(param.getNameRes()).toLowerCase(Locale.ENGLISH) + "_" + context.getResources().getString(params.getLabelRes()).toLowerCase(Locale.ENGLISH), "" + params.getValue());
                        }
                    } else {
                        // A single-parameter operation is keyed by its name alone. For example,
                        // "Contrast" with value 12 gives "contrast" = "12". Two operations that
                        // resolve to the same key overwrite each other, and the later one in the
                        // list wins.
                        attributes.put("" + context.getResources().getString(param.getNameRes()).toLowerCase(Locale.ENGLISH), "" + param.getParameters().get(0).getValue());

                    }
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        // SAVE_EDITED_IMAGE is also sent by trackEditedImageSaved. That method reads fixed keys
        // from a map, while this one derives its keys from the filter list.
        getInstance().getTracker().sendEventWithData(context,"SAVE_EDITED_IMAGE",attributes);
    }

    @Override
    public void trackImageExportedWithFilters(Context context, PreviewsItem item, String idOfPhoto, ArrayList<FilterOperation> filterOperation, String type,String where) {
        JSONObject attributes = new JSONObject();
        try {

            if(item!=null) {
                attributes.put("presetPlan", item.getPresetPlan());
                attributes.put("presetCode", item.getPresetCode());
                attributes.put("collectionName", item.getCollectionName());
            }
            attributes.put("idOfPhoto",idOfPhoto);
            if(filterOperation!=null) {
                for (FilterOperation param : filterOperation) {
                    if (param.getParameters().size() > 1) {
                        for (FilterParameter params : param.getParameters()) {
                            // The key is built the same way as in
                            // trackEditedImageSavedWithFilters: name_label for multi-parameter
                            // operations and name alone otherwise.
                            attributes.put(context.getResources().getString(param.getNameRes()).toLowerCase(Locale.ENGLISH) + "_" + context.getResources().getString(params.getLabelRes()).toLowerCase(Locale.ENGLISH), "" + params.getValue());
                        }
                    } else {
                        attributes.put("" + context.getResources().getString(param.getNameRes()).toLowerCase(Locale.ENGLISH), "" + param.getParameters().get(0).getValue());

                    }
                }
            }
            // type and where are written after the filter loop. If a filter key ever resolves to
            // "type" or "where", these two values replace it.
            attributes.put("type",type);
            attributes.put("where",where);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        // EXPORT_IMAGE is shared with trackImageExported.
        getInstance().getTracker().sendEventWithData(context,"EXPORT_IMAGE",attributes);
    }

    @Override
    public void trackEditsCopied(Context context, PreviewsItem item, ArrayList<FilterOperation> filterOperation) {
        JSONObject attributes = new JSONObject();
        try {

            if(item!=null) {
                attributes.put("presetPlan", item.getPresetPlan());
                attributes.put("presetCode", item.getPresetCode());
                attributes.put("collectionName", item.getCollectionName());
            }

            if(filterOperation!=null) {
                for (FilterOperation param : filterOperation) {
                    if (param.getParameters().size() > 1) {
                        for (FilterParameter params : param.getParameters()) {
                            // This uses the same key derivation as the save and export methods.
                            // The photo id is not part of this event.
                            attributes.put(context.getResources().getString(param.getNameRes()).toLowerCase(Locale.ENGLISH) + "_" + context.getResources().getString(params.getLabelRes()).toLowerCase(Locale.ENGLISH), "" + params.getValue());
                        }
                    } else {
                        attributes.put("" + context.getResources().getString(param.getNameRes()).toLowerCase(Locale.ENGLISH), "" + param.getParameters().get(0).getValue());

                    }
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context,"COPIED_EDITS",attributes);
    }

    @Override
    public void trackEditsPasted(Context context, PreviewsItem item, ArrayList<FilterOperation> filterOperation, int changedPhotoCount) {
        JSONObject attributes = new JSONObject();
        try {

            if(item!=null) {
                attributes.put("presetPlan", item.getPresetPlan());
                attributes.put("presetCode", item.getPresetCode());
                attributes.put("collectionName", item.getCollectionName());
            }
            if(filterOperation!=null) {
                for (FilterOperation param : filterOperation) {
                    if (param.getParameters().size() > 1) {
                        for (FilterParameter params : param.getParameters()) {
                            attributes.put(context.getResources().getString(param.getNameRes()).toLowerCase(Locale.ENGLISH) + "_" + context.getResources().getString(params.getLabelRes()).toLowerCase(Locale.ENGLISH), "" + params.getValue());
                        }
                    } else {
                        // This uses the same key derivation. photoCount is added after the loop,
                        // so it wins over a filter key of the same text.
                        attributes.put("" + context.getResources().getString(param.getNameRes()).toLowerCase(Locale.ENGLISH), "" + param.getParameters().get(0).getValue());

                    }
                }
            }
            // The count is sent as a decimal string. For example, 3 becomes "3".
            attributes.put("photoCount",""+changedPhotoCount);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context,"PASTED_EDITS",attributes);
    }

    @Override
    public void trackTourNextTapped(Context context, int page_number, boolean change) {
        JSONObject attributes = new JSONObject();
        try {
            // page_number and change are sent as strings rather than as a number and a boolean.
            // For example, page 2 with a change gives "2" and "TRUE".
            attributes.put("page_number",""+page_number);
            if(change==true)
            {
                attributes.put("change","TRUE");
            }
            else {
                attributes.put("change","FALSE");
            }
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        // The tour events use lowercase names, unlike the uppercase names elsewhere in this class.
        getInstance().getTracker().sendEventWithData(context,"tour_next_tapped",attributes);
    }

    @Override
    public void trackTourClosed(Context context, int page_number) {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("page_number",""+page_number);
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context,"tour_closed",attributes);
    }

    @Override
    public void trackTourCompleted(Context context) {
        getInstance().getTracker().sendEvent(context, "tour_completed");
    }

    /**
     * This sends no attributes, and the name is lowercase like the other tour events.
     */
    @Override
    public void trackTourStarted(Context context) {
        getInstance().getTracker().sendEvent(context,"tour_started");
    }

    @Override
    public void trackPremiumDialogSeen(Context context, String dialogType, String trigger, PreviewsItem item,String where,String collectionName) {
        JSONObject attributes = new JSONObject();
        try {
            // dialogType is required, because it is uppercased without a check. trigger and where
            // are optional, and both are skipped when null.
            attributes.put("dialogType",dialogType.toUpperCase(Locale.ENGLISH));
            if(trigger!=null)
            attributes.put("trigger",trigger.toUpperCase(Locale.ENGLISH));
            if(item!=null) {
                attributes.put("presetPlan", item.getPresetPlan());
                attributes.put("presetCode", item.getPresetCode());
                // When an item is given, its collection name is written first.
                attributes.put("collectionName", item.getCollectionName());
            }
            if(collectionName!=null) {
                // A non-null collectionName argument overwrites the item's value because it comes
                // later. The item's value remains only when this argument is null.
                attributes.put("collectionName", collectionName);
            }
            if(where!=null)
            attributes.put("where",where.toUpperCase(Locale.ENGLISH));
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context,"PREMIUM_DIALOGS_SEEN",attributes);
    }

    @Override
    public void trackContinueButtonTapped(Context context) {
        JSONObject attributes = new JSONObject();
        try {
            // Every field is optional and uppercased with Locale.ENGLISH, including ids and
            // prices, which are strings here. For example, a product id "pro_yearly" is sent as
            // "PRO_YEARLY". When getCurrent() is null, the event still goes out with no
            // attributes.
            if(UserInfo.getCurrent()!=null) {
                if (UserInfo.getCurrent().getUserId() != null)
                    attributes.put("dialogType", UserInfo.getCurrent().getUserId().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getEmail() != null)
                    attributes.put("productId", UserInfo.getCurrent().getEmail().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getName() != null)
                    attributes.put("presetCode", UserInfo.getCurrent().getName().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getPhone() != null)
                    attributes.put("presetPlan", UserInfo.getCurrent().getPhone().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getToken() != null)
                    attributes.put("trigger", UserInfo.getCurrent().getToken().toUpperCase(Locale.ENGLISH));
                // title and productType are sent as stored, only uppercased. Nothing here checks
                // that they agree with productId.
                if (UserInfo.getCurrent().getSessionId() != null)
                    attributes.put("title", UserInfo.getCurrent().getSessionId().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getDeviceId() != null)
                    attributes.put("productType", UserInfo.getCurrent().getDeviceId().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getReferrer() != null)
                    attributes.put("feature", UserInfo.getCurrent().getReferrer().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getCountry() != null)
                    attributes.put("price", UserInfo.getCurrent().getCountry().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getLanguage() != null)
                    attributes.put("currency", UserInfo.getCurrent().getLanguage().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getCity() != null)
                    attributes.put("interval", UserInfo.getCurrent().getCity().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getRegion() != null)
                    attributes.put("collectionName", UserInfo.getCurrent().getRegion().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getZipCode() != null)
                    attributes.put("screenName", UserInfo.getCurrent().getZipCode().toUpperCase(Locale.ENGLISH));


            }
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context,"CONTINUE_BUTTON_TAPPED",attributes);
    }

    @Override
    public void trackUpgradeButtonTapped(Context context) {
        JSONObject attributes = new JSONObject();
        try {
            if(UserInfo.getCurrent()!=null) {
                if (UserInfo.getCurrent().getUserId() != null)
                    attributes.put("dialogType", UserInfo.getCurrent().getUserId().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getEmail() != null)
                    attributes.put("productId", UserInfo.getCurrent().getEmail().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getName() != null)
                    attributes.put("presetCode", UserInfo.getCurrent().getName().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getPhone() != null)
                    attributes.put("presetPlan", UserInfo.getCurrent().getPhone().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getToken() != null)
                    attributes.put("trigger", UserInfo.getCurrent().getToken().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getSessionId() != null)
                    attributes.put("title", UserInfo.getCurrent().getSessionId().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getDeviceId() != null)
                    attributes.put("productType", UserInfo.getCurrent().getDeviceId().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getReferrer() != null)
                    attributes.put("feature", UserInfo.getCurrent().getReferrer().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getCountry() != null)
                    attributes.put("price", UserInfo.getCurrent().getCountry().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getLanguage() != null)
                    attributes.put("currency", UserInfo.getCurrent().getLanguage().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getCity() != null)
                    attributes.put("interval", UserInfo.getCurrent().getCity().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getRegion() != null)
                    attributes.put("collectionName", UserInfo.getCurrent().getRegion().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getZipCode() != null)
                    attributes.put("screenName", UserInfo.getCurrent().getZipCode().toUpperCase(Locale.ENGLISH));


            }
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context,"UPGRADE_BUTTON_TAPPED",attributes);

    }

    @Override
    public void trackPurchaseCompleted(Context context) {
        JSONObject attributes = new JSONObject();
        try {
            if(UserInfo.getCurrent()!=null) {
                if (UserInfo.getCurrent().getUserId() != null)
                    attributes.put("dialogType", UserInfo.getCurrent().getUserId().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getEmail() != null)
                    attributes.put("productId", UserInfo.getCurrent().getEmail().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getName() != null)
                    attributes.put("presetCode", UserInfo.getCurrent().getName().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getPhone() != null)
                    attributes.put("presetPlan", UserInfo.getCurrent().getPhone().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getToken() != null)
                    attributes.put("trigger", UserInfo.getCurrent().getToken().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getSessionId() != null)
                    attributes.put("title", UserInfo.getCurrent().getSessionId().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getDeviceId() != null)
                    attributes.put("productType", UserInfo.getCurrent().getDeviceId().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getReferrer() != null)
                    attributes.put("feature", UserInfo.getCurrent().getReferrer().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getCountry() != null)
                    attributes.put("price", UserInfo.getCurrent().getCountry().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getLanguage() != null)
                    attributes.put("currency", UserInfo.getCurrent().getLanguage().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getCity() != null)
                    attributes.put("interval", UserInfo.getCurrent().getCity().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getRegion() != null)
                    attributes.put("collectionName", UserInfo.getCurrent().getRegion().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getZipCode() != null)
                    attributes.put("screenName", UserInfo.getCurrent().getZipCode().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getAvatar() != null)
                    attributes.put("offerTitle", UserInfo.getCurrent().getAvatar().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getAddress() != null)
                    attributes.put("offerDesc", UserInfo.getCurrent().getAddress().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getGender() != null)
                    attributes.put("startDate", UserInfo.getCurrent().getGender().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getBirthday() != null)
                    attributes.put("endDate", UserInfo.getCurrent().getBirthday().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getOccupation() != null)
                    attributes.put("remainingTime", UserInfo.getCurrent().getOccupation().toUpperCase(Locale.ENGLISH));
                // This write reuses the "price" key that the plain product price was put under
                // above. When an offer price is present it replaces that value, and it wins only
                // because it is written later in the block. Moving the offer block above the
                // product block would reverse which price is reported.
                if (UserInfo.getCurrent().getCompany() != null)
                    attributes.put("price", UserInfo.getCurrent().getCompany().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getWebsite() != null)
                    attributes.put("offerType", UserInfo.getCurrent().getWebsite().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getNickname() != null)
                    attributes.put("offerID", UserInfo.getCurrent().getNickname().toUpperCase(Locale.ENGLISH));
                // This works the same way as price: a non-null offer currency overwrites the
                // "currency" key written earlier. For example, a product currency "usd" followed
                // by an offer currency "eur" sends "EUR".
                if (UserInfo.getCurrent().getSignature() != null)
                    attributes.put("currency", UserInfo.getCurrent().getSignature().toUpperCase(Locale.ENGLISH));
                // The key is "testtype", all lowercase, matching the key written by
                // trackOfferDetailPageSeen.
                if (UserInfo.getCurrent().getExtra() != null)
                    attributes.put("testtype", UserInfo.getCurrent().getExtra().toUpperCase(Locale.ENGLISH));



            }
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        // A trial start is reported under its own event instead of a purchase
        if(UserInfo.getCurrent()!=null && UserInfo.getCurrent().isLoggedIn())
        {
            getInstance().getTracker().sendEventWithData(context,"TRIAL_STARTED",attributes);
        }
        else {
            // Non-trial purchases share COMPLETE_PURCHASE_SUCCESS with trackPurchaseSucceeded and
            // trackSpecialPurchased. Downstream, the three appear as one event with different key
            // sets.
            getInstance().getTracker().sendEventWithData(context,"COMPLETE_PURCHASE_SUCCESS",attributes);
        }
    }

    @Override
    public void trackPaymentSuccessScreenSeen(Context context) {
        JSONObject attributes = new JSONObject();
        try {
            if(UserInfo.getCurrent()!=null) {
                if (UserInfo.getCurrent().getUserId() != null)
                    attributes.put("dialogType", UserInfo.getCurrent().getUserId().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getEmail() != null)
                    attributes.put("productId", UserInfo.getCurrent().getEmail().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getName() != null)
                    attributes.put("presetCode", UserInfo.getCurrent().getName().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getPhone() != null)
                    attributes.put("presetPlan", UserInfo.getCurrent().getPhone().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getToken() != null)
                    attributes.put("trigger", UserInfo.getCurrent().getToken().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getSessionId() != null)
                    attributes.put("title", UserInfo.getCurrent().getSessionId().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getDeviceId() != null)
                    attributes.put("productType", UserInfo.getCurrent().getDeviceId().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getReferrer() != null)
                    attributes.put("feature", UserInfo.getCurrent().getReferrer().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getCountry() != null)
                    attributes.put("price", UserInfo.getCurrent().getCountry().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getLanguage() != null)
                    attributes.put("currency", UserInfo.getCurrent().getLanguage().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getCity() != null)
                    attributes.put("interval", UserInfo.getCurrent().getCity().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getRegion() != null)
                    attributes.put("collectionName", UserInfo.getCurrent().getRegion().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getZipCode() != null)
                    attributes.put("screenName", UserInfo.getCurrent().getZipCode().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getAvatar() != null)
                    attributes.put("offerTitle", UserInfo.getCurrent().getAvatar().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getAddress() != null)
                    attributes.put("offerDesc", UserInfo.getCurrent().getAddress().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getGender() != null)
                    attributes.put("startDate", UserInfo.getCurrent().getGender().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getBirthday() != null)
                    attributes.put("endDate", UserInfo.getCurrent().getBirthday().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getOccupation() != null)
                    attributes.put("remainingTime", UserInfo.getCurrent().getOccupation().toUpperCase(Locale.ENGLISH));
                // A non-null offer price replaces the product price put above, as in
                // trackPurchaseCompleted.
                if (UserInfo.getCurrent().getCompany() != null)
                    attributes.put("price", UserInfo.getCurrent().getCompany().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getWebsite() != null)
                    attributes.put("offerType", UserInfo.getCurrent().getWebsite().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getNickname() != null)
                    attributes.put("offerID", UserInfo.getCurrent().getNickname().toUpperCase(Locale.ENGLISH));
                // A non-null offer currency replaces the product currency because it is written
                // later.
                if (UserInfo.getCurrent().getSignature() != null)
                    attributes.put("currency", UserInfo.getCurrent().getSignature().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getExtra() != null)
                    attributes.put("testtype", UserInfo.getCurrent().getExtra().toUpperCase(Locale.ENGLISH));



            }
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        // The event is sent unless the current dialog info is marked as a trial. When getCurrent()
        // returns null, the attributes stay empty and the event still goes out. The condition is
        // equivalent to !(current != null && current.isTrial()).
        if(UserInfo.getCurrent()==null || (UserInfo.getCurrent()!=null && !UserInfo.getCurrent().isLoggedIn())) {

        getInstance().getTracker().sendEventWithData(context,"PAYMENT_SUCCESS_SCREEN_SEEN",attributes);}

    }

    @Override
    public void trackGetStartedOnPaymentSuccessTapped(Context context) {
        JSONObject attributes = new JSONObject();
        try {
            if(UserInfo.getCurrent()!=null) {
                if (UserInfo.getCurrent().getUserId() != null)
                    attributes.put("dialogType", UserInfo.getCurrent().getUserId().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getEmail() != null)
                    attributes.put("productId", UserInfo.getCurrent().getEmail().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getName() != null)
                    attributes.put("presetCode", UserInfo.getCurrent().getName().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getPhone() != null)
                    attributes.put("presetPlan", UserInfo.getCurrent().getPhone().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getToken() != null)
                    attributes.put("trigger", UserInfo.getCurrent().getToken().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getSessionId() != null)
                    attributes.put("title", UserInfo.getCurrent().getSessionId().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getDeviceId() != null)
                    attributes.put("productType", UserInfo.getCurrent().getDeviceId().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getReferrer() != null)
                    attributes.put("feature", UserInfo.getCurrent().getReferrer().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getCountry() != null)
                    attributes.put("price", UserInfo.getCurrent().getCountry().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getLanguage() != null)
                    attributes.put("currency", UserInfo.getCurrent().getLanguage().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getCity() != null)
                    attributes.put("interval", UserInfo.getCurrent().getCity().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getRegion() != null)
                    attributes.put("collectionName", UserInfo.getCurrent().getRegion().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getZipCode() != null)
                    attributes.put("screenName", UserInfo.getCurrent().getZipCode().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getAvatar() != null)
                    attributes.put("offerTitle", UserInfo.getCurrent().getAvatar().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getAddress() != null)
                    attributes.put("offerDesc", UserInfo.getCurrent().getAddress().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getGender() != null)
                    attributes.put("startDate", UserInfo.getCurrent().getGender().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getBirthday() != null)
                    attributes.put("endDate", UserInfo.getCurrent().getBirthday().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getOccupation() != null)
                    attributes.put("remainingTime", UserInfo.getCurrent().getOccupation().toUpperCase(Locale.ENGLISH));
                // The offer price overrides "price" here too, for the same reason of order.
                if (UserInfo.getCurrent().getCompany() != null)
                    attributes.put("price", UserInfo.getCurrent().getCompany().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getWebsite() != null)
                    attributes.put("offerType", UserInfo.getCurrent().getWebsite().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getNickname() != null)
                    attributes.put("offerID", UserInfo.getCurrent().getNickname().toUpperCase(Locale.ENGLISH));
                // The offer currency overrides "currency" here too.
                if (UserInfo.getCurrent().getSignature() != null)
                    attributes.put("currency", UserInfo.getCurrent().getSignature().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getExtra() != null)
                    attributes.put("testtype", UserInfo.getCurrent().getExtra().toUpperCase(Locale.ENGLISH));



            }
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        // This uses the same trial rule as trackPaymentSuccessScreenSeen. A trial produces no
        // event here, and missing dialog info still sends an empty one.
        if(UserInfo.getCurrent()==null || (UserInfo.getCurrent()!=null && !UserInfo.getCurrent().isLoggedIn())) {
            getInstance().getTracker().sendEventWithData(context, "GET_STARTED_ON_PAYMENT_SUCCESS_TAPPED", attributes);
        }
    }

    @Override
    public void trackPremiumPaymentScreenSeen(Context context) {
        JSONObject attributes = new JSONObject();
        try {
            if(UserInfo.getCurrent()!=null) {
                if (UserInfo.getCurrent().getUserId() != null)
                    attributes.put("dialogType", UserInfo.getCurrent().getUserId().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getEmail() != null)
                    attributes.put("productId", UserInfo.getCurrent().getEmail().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getName() != null)
                    attributes.put("presetCode", UserInfo.getCurrent().getName().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getPhone() != null)
                    attributes.put("presetPlan", UserInfo.getCurrent().getPhone().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getToken() != null)
                    attributes.put("trigger", UserInfo.getCurrent().getToken().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getSessionId() != null)
                    attributes.put("title", UserInfo.getCurrent().getSessionId().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getDeviceId() != null)
                    attributes.put("productType", UserInfo.getCurrent().getDeviceId().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getReferrer() != null)
                    attributes.put("feature", UserInfo.getCurrent().getReferrer().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getCountry() != null)
                    attributes.put("price", UserInfo.getCurrent().getCountry().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getLanguage() != null)
                    attributes.put("currency", UserInfo.getCurrent().getLanguage().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getCity() != null)
                    attributes.put("interval", UserInfo.getCurrent().getCity().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getRegion() != null)
                    attributes.put("collectionName", UserInfo.getCurrent().getRegion().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getZipCode() != null)
                    attributes.put("screenName", UserInfo.getCurrent().getZipCode().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getAvatar() != null)
                    attributes.put("offerTitle", UserInfo.getCurrent().getAvatar().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getAddress() != null)
                    attributes.put("offerDesc", UserInfo.getCurrent().getAddress().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getGender() != null)
                    attributes.put("startDate", UserInfo.getCurrent().getGender().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getBirthday() != null)
                    attributes.put("endDate", UserInfo.getCurrent().getBirthday().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getOccupation() != null)
                    attributes.put("remainingTime", UserInfo.getCurrent().getOccupation().toUpperCase(Locale.ENGLISH));
                // The offer price replaces the product price when present.
                if (UserInfo.getCurrent().getCompany() != null)
                    attributes.put("price", UserInfo.getCurrent().getCompany().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getWebsite() != null)
                    attributes.put("offerType", UserInfo.getCurrent().getWebsite().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getNickname() != null)
                    attributes.put("offerID", UserInfo.getCurrent().getNickname().toUpperCase(Locale.ENGLISH));
                // The offer currency replaces the product currency when present.
                if (UserInfo.getCurrent().getSignature() != null)
                    attributes.put("currency", UserInfo.getCurrent().getSignature().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getExtra() != null)
                    attributes.put("testtype", UserInfo.getCurrent().getExtra().toUpperCase(Locale.ENGLISH));



            }
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        // Unlike the payment-success methods, this event is sent for trials as well.
        getInstance().getTracker().sendEventWithData(context,"PAYMENT_SCREEN_SEEN",attributes);

    }

    @Override
    public void trackPremiumBuyButtonTapped(Context context) {
        JSONObject attributes = new JSONObject();
        try {
            if(UserInfo.getCurrent()!=null) {
                if (UserInfo.getCurrent().getUserId() != null)
                    attributes.put("dialogType", UserInfo.getCurrent().getUserId().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getEmail() != null)
                    attributes.put("productId", UserInfo.getCurrent().getEmail().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getName() != null)
                    attributes.put("presetCode", UserInfo.getCurrent().getName().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getPhone() != null)
                    attributes.put("presetPlan", UserInfo.getCurrent().getPhone().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getToken() != null)
                    attributes.put("trigger", UserInfo.getCurrent().getToken().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getSessionId() != null)
                    attributes.put("title", UserInfo.getCurrent().getSessionId().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getDeviceId() != null)
                    attributes.put("productType", UserInfo.getCurrent().getDeviceId().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getReferrer() != null)
                    attributes.put("feature", UserInfo.getCurrent().getReferrer().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getCountry() != null)
                    attributes.put("price", UserInfo.getCurrent().getCountry().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getLanguage() != null)
                    attributes.put("currency", UserInfo.getCurrent().getLanguage().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getCity() != null)
                    attributes.put("interval", UserInfo.getCurrent().getCity().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getRegion() != null)
                    attributes.put("collectionName", UserInfo.getCurrent().getRegion().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getZipCode() != null)
                    attributes.put("screenName", UserInfo.getCurrent().getZipCode().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getAvatar() != null)
                    attributes.put("offerTitle", UserInfo.getCurrent().getAvatar().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getAddress() != null)
                    attributes.put("offerDesc", UserInfo.getCurrent().getAddress().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getGender() != null)
                    attributes.put("startDate", UserInfo.getCurrent().getGender().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getBirthday() != null)
                    attributes.put("endDate", UserInfo.getCurrent().getBirthday().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getOccupation() != null)
                    attributes.put("remainingTime", UserInfo.getCurrent().getOccupation().toUpperCase(Locale.ENGLISH));
                // The offer price replaces the product price when present.
                if (UserInfo.getCurrent().getCompany() != null)
                    attributes.put("price", UserInfo.getCurrent().getCompany().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getWebsite() != null)
                    attributes.put("offerType", UserInfo.getCurrent().getWebsite().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getNickname() != null)
                    attributes.put("offerID", UserInfo.getCurrent().getNickname().toUpperCase(Locale.ENGLISH));
                // The offer currency replaces the product currency when present.
                if (UserInfo.getCurrent().getSignature() != null)
                    attributes.put("currency", UserInfo.getCurrent().getSignature().toUpperCase(Locale.ENGLISH));
                if (UserInfo.getCurrent().getExtra() != null)
                    attributes.put("testtype", UserInfo.getCurrent().getExtra().toUpperCase(Locale.ENGLISH));



            }
        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        // This event is sent for trials too. It shares its name with two other buy-button methods.
        getInstance().getTracker().sendEventWithData(context,"PAYMENT_SCREEN_BUY_BUTTON_TAPPED",attributes);

    }

    @Override
    public void setUserProperties(Context context) {

    }

    @Override
    public void trackChallengesSeen(Context context, PreviewsItem item, String where) {
        JSONObject attributes = new JSONObject();
        try
        {
            // item is optional. Without it, only the remaining fields are sent. where is put raw,
            // so a null where removes the key.
            if(item!=null) {
                attributes.put("presetPlan", item.getPresetPlan());
                attributes.put("presetCode", item.getPresetCode());
                attributes.put("collectionName", item.getCollectionName());
            }
            attributes.put("where",where);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context, "ALL_CHALLENGES_SEEN",attributes);
    }

    @Override
    public void trackChallengeSelected(Context context, PreviewsItem item,String challengename) {
        JSONObject attributes = new JSONObject();
        try
        {
            if(item!=null) {
                attributes.put("presetPlan", item.getPresetPlan());
                attributes.put("presetCode", item.getPresetCode());
                attributes.put("collectionName", item.getCollectionName());
            }
            attributes.put("challengename",challengename);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context, "CHALLENGE_SELECTED",attributes);
    }

    @Override
    public void trackCaptionEntered(Context context, PreviewsItem item,String challengename) {
        JSONObject attributes = new JSONObject();
        try
        {
            if(item!=null) {
                attributes.put("presetPlan", item.getPresetPlan());
                attributes.put("presetCode", item.getPresetCode());
                attributes.put("collectionName", item.getCollectionName());
            }
            attributes.put("challengename",challengename);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context, "CAPTION_ENTERED",attributes);
    }

    @Override
    public void trackChallengeProfileCreated(Context context,PreviewsItem item,String challengename,String where,String username) {
        JSONObject attributes = new JSONObject();
        try
        {
            if(item!=null) {
                attributes.put("presetPlan", item.getPresetPlan());
                attributes.put("presetCode", item.getPresetCode());
                attributes.put("collectionName", item.getCollectionName());
            }
            attributes.put("challengename",challengename);
            attributes.put("where",where);
            attributes.put("username",username);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context, "CHALLENGE_PROFILE_CREATED",attributes);
    }

    @Override
    public void trackChallengeEntryPosted(Context context,PreviewsItem item,String challengename,String where) {
        JSONObject attributes = new JSONObject();
        try
        {
            if(item!=null) {
                attributes.put("presetPlan", item.getPresetPlan());
                attributes.put("presetCode", item.getPresetCode());
                attributes.put("collectionName", item.getCollectionName());
            }
            attributes.put("challengename",challengename);
            attributes.put("where",where);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context, "CHALLENGE_ENTRY_POSTED",attributes);
    }

    @Override
    public void trackChallengeEntryUrlTapped(Context context,PreviewsItem item,String challengename) {
        JSONObject attributes = new JSONObject();
        try
        {
            if(item!=null) {
                attributes.put("presetPlan", item.getPresetPlan());
                attributes.put("presetCode", item.getPresetCode());
                attributes.put("collectionName", item.getCollectionName());
            }
            attributes.put("challengename",challengename);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context, "CHALLENGE_ENTRY_URL_TAPPED",attributes);
    }

    @Override
    public void trackChallengeShareButtonTapped(Context context,PreviewsItem item,String challengename) {
        JSONObject attributes = new JSONObject();
        try
        {
            if(item!=null) {
                attributes.put("presetPlan", item.getPresetPlan());
                attributes.put("presetCode", item.getPresetCode());
                attributes.put("collectionName", item.getCollectionName());
            }
            attributes.put("challengename",challengename);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        getInstance().getTracker().sendEventWithData(context, "CHALLENGE_SHARE_BUTTON_TAPPED",attributes);
    }

    @Override
    public void trackPaymentScreenAfterOnboardingSeen(Context context, String type, String collection,String trigger) {
        JSONObject attributes = new JSONObject();
        try {
            // Each field is optional, and any null argument is left out of the event.
            if(type!=null)
                attributes.put("type",type);
            if(collection!=null)
                attributes.put("collectionName",collection);
            if(trigger!=null)
                attributes.put("trigger",trigger);

        }catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);

        }
        getInstance().getTracker().sendEventWithData(context,"PAYMENT_SCREEN_AFTER_ONBOARDING_SEEN",attributes);
    }
}
