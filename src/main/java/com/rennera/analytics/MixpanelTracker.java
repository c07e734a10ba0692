/*
 * Sends the app's analytics events to Mixpanel through one shared MixpanelAPI client held by a
 * lazily created singleton. initMixpanel picks a project token from string resources and stores
 * the client on that singleton. setUserProperties then binds the stored user id and profile fields
 * to the client. Each event method either does nothing, sends a bare event name, forwards a
 * caller-supplied JSONObject, or first builds a JSONObject of properties, and every method that
 * sends reaches the client through getInstance().getMixpanel(). initMixpanel has to run before any
 * other call, because until then the client is null and each sending call throws a
 * NullPointerException.
 */
package com.rennera.analytics;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.rennera.R;
import com.rennera.network.responsemodels.GetOffersResponse;
import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.network.responsemodels.Special;
import com.rennera.refactor.processing.FilterOperation;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.sentry.Sentry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements every TrackerApi method, but a method whose body holds only a comment sends nothing,
 * so a caller cannot tell from the interface alone whether an event reaches Mixpanel.
 */
public class MixpanelTracker implements TrackerApi {

    /**
     * Filled on the first getInstance call and then reused. Every sending method reads the client
     * from this object rather than from the instance it was called on.
     */
    private static MixpanelTracker mInstance = null;

    /**
     * The client all events go through. It stays null until setMixpanel runs, which normally
     * happens inside initMixpanel.
     */
    private MixpanelAPI mMixpanel;

    /**
     * Public, so further instances can be built, but their own mMixpanel field is not what the
     * tracking methods read; events still go through the singleton's client.
     */
    public MixpanelTracker() { }

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * initMixpanel and the tracking methods all share one client field.
     */
    public static MixpanelTracker getInstance() {
        if (mInstance == null) {
            mInstance = new MixpanelTracker();
        }
        return mInstance;
    }

    /**
     * Replaces the shared client. Calling initMixpanel again stores a new client here, and every
     * later event uses that newest one.
     */
    public void setMixpanel(MixpanelAPI mMixpanel) {
        this.mMixpanel = mMixpanel;
    }

    public MixpanelAPI getMixpanel() {
        return this.mMixpanel;
    }

    @Override
    public void initMixpanel(Context context) {
        // When AppUtils.isEnabled() returns false, the token comes from
        // R.string.mixpanel_credential; otherwise it comes from R.string.mixpanel_credential_test.
        // MixpanelAPI.getInstance then returns the client for that token.
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context,!AppUtils.getInstance().isEnabled() ? context.getString(R.string.mixpanel_credential) : context.getString(R.string.mixpanel_credential_test));
        // Stored on the singleton rather than on this, so tracking works even when initMixpanel
        // was called on a separately constructed instance.
        MixpanelTracker.getInstance().setMixpanel(mixpanel);
    }

    @Override
    public void setUserProperties(Context context) {
        // identify has to come first, so that getDistinctId on the next line returns the stored
        // user id. The people profile is then tied to that same id before any property is written.
        // A null client here, because initMixpanel has not run, throws a NullPointerException.
        MixpanelTracker.getInstance().getMixpanel().identify(AppPreferences.getInstance().getUserId(context));
        MixpanelTracker.getInstance().getMixpanel().getPeople().identify(MixpanelTracker.getInstance().getMixpanel().getDistinctId());
        // Profile fields are written one set call at a time. The user id is also sent under the
        // name key, and each value is read fresh from AppPreferences when this method runs.
        MixpanelTracker.getInstance().getMixpanel().getPeople().set("name", AppPreferences.getInstance().getUserId(context));
        MixpanelTracker.getInstance().getMixpanel().getPeople().set("email", AppPreferences.getInstance().getEmailAddress(context));
        // Each UTM value is set only when its stored preference is non-null. A missing value is
        // simply not sent, so it leaves any value already on the profile as it was instead of
        // clearing it.
        if (AppPreferences.getInstance().getUtmCampaign(context) != null) {
            MixpanelTracker.getInstance().getMixpanel().getPeople().set("utmCampaign", AppPreferences.getInstance().getUtmCampaign(context));
        }
        if (AppPreferences.getInstance().getUtmMedium(context) != null) {
            MixpanelTracker.getInstance().getMixpanel().getPeople().set("utmMedium", AppPreferences.getInstance().getUtmMedium(context));
        }
        if (AppPreferences.getInstance().getUtmSource(context) != null) {
            MixpanelTracker.getInstance().getMixpanel().getPeople().set("utmSource", AppPreferences.getInstance().getUtmSource(context));
        }
    }

    @Override
    public void trackContinueButtonTapped(Context context) {
        // not tracked
    }

    @Override
    public void trackUpgradeButtonTapped(Context context) {
        // not tracked
    }

    @Override
    public void trackPurchaseCompleted(Context context) {
        // not tracked
    }

    @Override
    public void trackPaymentSuccessScreenSeen(Context context) {
        // not tracked
    }

    @Override
    public void trackGetStartedOnPaymentSuccessTapped(Context context) {
        // not tracked
    }

    @Override
    public void trackOnboardingError(Context context, String errorMessage, String screenName) {
        // Properties are built inside the try block. On a JSONException the stack trace is printed
        // and the exception is reported to Sentry, but the event is still sent with whatever
        // properties were added before the failure. The same pattern repeats in each method here
        // that builds props.
        JSONObject props = new JSONObject();
        try {
            props.put("errorMessage", errorMessage);
            props.put("screenName", screenName);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        MixpanelTracker.getInstance().getMixpanel().track("ERROR_ONBOARDING", props);
    }

    @Override
    public void trackPremiumPaymentScreenSeen(Context context) {
        // not tracked
    }

    @Override
    public void trackPremiumBuyButtonTapped(Context context) {
        // not tracked
    }

    @Override
    public void trackPhotosPickedFromGallery(Context context, int numOfPhotos, String[] filenames, String screenName) {
        JSONObject props = new JSONObject();
        try {
            props.put("numOfPhotos", numOfPhotos);
            // The filename array is wrapped as a List and stored as one property value.
            // numOfPhotos comes from the caller, not from the array length, so the two can differ.
            // A null array makes Arrays.asList throw a NullPointerException, which the
            // JSONException handler does not catch, so no event is sent.
            props.put("idOfPhoto", Arrays.asList(filenames));
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        MixpanelTracker.getInstance().getMixpanel().track("PHOTOS_PICKED_FROM_GALLERY", props);
    }

    @Override
    public void trackTourClosed(Context context, int flagId) {
        // not tracked
    }

    @Override
    public void trackPhotoDeleted(Context context, int numOfPhotos, List<String> filenames, boolean hasError) {
        JSONObject props = new JSONObject();
        // The list is copied into an array sized to match it, then wrapped again as a List below.
        // A null list throws a NullPointerException here, before any property is set.
        String[] arrayList = new String[filenames.size()];
        filenames.toArray(arrayList);

        try {
            props.put("numOfPhotos", numOfPhotos);
            props.put("idOfPhoto", Arrays.asList(arrayList));
            props.put("hasError", hasError);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        MixpanelTracker.getInstance().getMixpanel().track("DELETE_PHOTO", props);
    }

    @Override
    public void trackPhotoLimitDialogSeen(Context context, String screenName) {
        // Sends the event name with no properties.
        MixpanelTracker.getInstance().getMixpanel().track("PHOTO_ADDITION_LIMITED_DIALOG_SEEN");
    }

    @Override
    public void trackTourNextTapped(Context context, int flagId, boolean on) {
        // not tracked
    }

    @Override
    public void trackOffersLoaded(Context context, GetOffersResponse containerBack) {
        // not tracked
    }

    @Override
    public void trackChallengesSeen(Context context, PreviewsItem theItem, String previewLocation) {
        // not tracked
    }

    @Override
    public void trackChallengeEntryPosted(Context context, PreviewsItem selectedPreview, String screenName, String action) {
        // not tracked
    }

    @Override
    public void trackChallengeProfileCreated(Context context, PreviewsItem selectedPreview, String screenName, String action, String newName) {
        // not tracked
    }

    @Override
    public void trackEditedImageSavedWithFilters(Context context, PreviewsItem selectedPreview, String screenName, ArrayList<FilterOperation> listOfFilesForAction) {
        // not tracked
    }

    @Override
    public void trackImageExportedWithFilters(Context context, PreviewsItem selectedPreview, String screenName, ArrayList<FilterOperation> listOfFilesForAction, String actionStart, String actionType) {
        // not tracked
    }

    @Override
    public void trackEditsCopied(Context context, PreviewsItem selectedPreview, ArrayList<FilterOperation> listOfFilesForAction) {
        // not tracked
    }

    @Override
    public void trackEditsPasted(Context context, PreviewsItem selectedPreview, ArrayList<FilterOperation> listOfFilesForAction, int queueSize) {
        // not tracked
    }

    @Override
    public void trackSpecialViewed(Context context, Special special) {
        // not tracked
    }

    @Override
    public void trackCollectionDetailViewed(Context context, String presetPlan, String name) {
        JSONObject props = new JSONObject();
        try {
            // The interface names this first argument collectionName, which is the key it is
            // stored under. The second argument is stored as screenName.
            props.put("collectionName", presetPlan);
            props.put("screenName", name);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        MixpanelTracker.getInstance().getMixpanel().track("VIEW_COLLECTION_DETAIL", props);
    }

    @Override
    public void trackEditPageViewed(Context context, String filename, int selectedIndex, String screenName) {
        JSONObject props = new JSONObject();
        try {
            props.put("idOfPhoto", filename);
            // The selected index is sent as tabId, next to the photo id.
            props.put("tabId", selectedIndex);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        MixpanelTracker.getInstance().getMixpanel().track("VIEW_EDIT_PAGE", props);
    }

    @Override
    public void trackOfferDetailPageSeen(Context context, String operation, String filename, long durationMills, long inputSize, long outputSize, double widthRatio, String format, int originalHeight, String outputSerial, int index) {
        // not tracked
    }

    @Override
    public void trackPremiumDialogSeen(Context context, String presetName, String mimeType, PreviewsItem previewItem, String outputSerialNumber, String workstop) {
        // not tracked
    }

    @Override
    public void trackPresetApplied(Context context, String plan, String presetCode, String collectionName, int emojiCode, String filename) {
        JSONObject props = new JSONObject();
        try {
            props.put("presetPlan", plan);
            props.put("presetCode", presetCode);
            props.put("collectionName", collectionName);
            props.put("emojiCode", emojiCode);
            props.put("idOfPhoto", filename);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        MixpanelTracker.getInstance().getMixpanel().track("APPLY_PRESET_ACTION", props);
    }

    @Override
    public void trackEditedImageSaved(Context context, String plan, String presetCode, String collectionName, int emojiCode, String filename, HashMap<String, Object> editParams) {
        JSONObject props = new JSONObject();
        try {
            props.put("presetPlan", plan);
            props.put("presetCode", presetCode);
            props.put("collectionName", collectionName);
            props.put("emojiCode", emojiCode);
            props.put("idOfPhoto", filename);
            // Values are copied from editParams by key. A missing key yields null, and Android's
            // JSONObject.put with a null value removes the property instead of storing a JSON
            // null, so that key is simply absent from the event.
            props.put("contrast", editParams.get("contrast"));
            props.put("brightness", editParams.get("brightness"));
            props.put("saturation", editParams.get("saturation"));
            // The cast binds before %, so the Object is unboxed to int and then reduced: 450 gives
            // 90, 720 gives 0, and -90 stays -90 because Java's remainder keeps the sign of the
            // dividend. A missing rotate entry throws a NullPointerException and a non-Integer
            // value throws a ClassCastException. The JSONException handler catches neither, so no
            // event is sent.
            props.put("rotate", (int)editParams.get("rotate") % 360);
            props.put("crop", editParams.get("crop"));
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        MixpanelTracker.getInstance().getMixpanel().track("SAVE_EDITED_IMAGE", props);
    }

    @Override
    public void trackIntensityChanged(Context context, String plan, String presetCode, String collectionName, Integer tab) {
        // not tracked
    }

    @Override
    public void trackImageExported(Context context, String filename, Map<String, Object> preset, String mime, Map<String, Object> adjust, String integrationAppPackageName, String errorMessage) {
        JSONObject props = new JSONObject();
        try {
            props.put("presetPlan", filename);
            // Preset fields are read from the preset map by the same key names that
            // trackPresetApplied takes as arguments. A null preset map throws here, before the
            // event is sent.
            props.put("presetCode", preset.get("presetCode"));
            props.put("collectionName", preset.get("collectionName"));
            props.put("emojiCode", preset.get("emojiCode"));
            props.put("idOfPhoto", mime);
            // Adjustment values come from the adjust map using the same keys as editParams in
            // trackEditedImageSaved. A null adjust map fails at this first lookup.
            props.put("contrast", adjust.get("contrast"));
            props.put("brightness", adjust.get("brightness"));
            props.put("saturation", adjust.get("saturation"));
            // Same rotate normalisation as in trackEditedImageSaved: 370 becomes 10, and a missing
            // or non-Integer value throws before the event goes out.
            props.put("rotate", (int)adjust.get("rotate") % 360);
            props.put("crop", adjust.get("crop"));
            // The package name of the receiving app is stored under type.
            props.put("type", integrationAppPackageName);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        MixpanelTracker.getInstance().getMixpanel().track("EXPORT_IMAGE", props);
    }

    @Override
    public void trackRetryImageTapped(Context context, String filename) {
        JSONObject props = new JSONObject();
        try {
            props.put("idOfPhoto", filename);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        MixpanelTracker.getInstance().getMixpanel().track("RETRY_IMAGE_TAPPED", props);
    }

    @Override
    public void trackDiscoveredPremiumPageSeen(Context context, String screenName, String presetCode, String plan, String collectionName) {
        JSONObject props = new JSONObject();
        try {
            // Only screenName is attached to this event.
            props.put("screenName", screenName);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        MixpanelTracker.getInstance().getMixpanel().track("DISCOVERED_PREMIUM_PAGE_SEEN", props);
    }

    @Override
    public void trackPresetApplyExceededDialogSeen(Context context, String plan, String presetCode, String collectionName) {
        // Sends the event name with no properties.
        MixpanelTracker.getInstance().getMixpanel().track("PRESET_APPLY_EXCEEDED_DIALOG_SEEN");
    }

    @Override
    public void trackShopViewed(Context context, boolean isPurchaseAutoPresent, String screenName) {
        JSONObject props = new JSONObject();
        try {
            // The boolean argument is reported under the key isFromEditScreen.
            props.put("isFromEditScreen", isPurchaseAutoPresent);
            props.put("screenName", screenName);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        MixpanelTracker.getInstance().getMixpanel().track("VIEW_SHOP", props);
    }

    @Override
    public void trackPaymentMethodRetrieved(Context context, String previousValue, int fav, String type, String exp, String cvc, double amount, String currency, String paymentMethod, String serial, String transId) {
        // Sends only the event name, so none of the payment arguments reach Mixpanel from here.
        MixpanelTracker.getInstance().getMixpanel().track("PAYMENT_METHOD_RETRIEVED");
    }

    @Override
    public void trackPresetInfoDialogShown(Context context, String plan, String presetCode) {
        JSONObject props = new JSONObject();
        try {
            props.put("presetCode", plan);
            props.put("presetPlan", presetCode);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        MixpanelTracker.getInstance().getMixpanel().track("PRESET_INFO_DIALOG_SHOWN", props);
    }

    @Override
    public void trackReferralDialogSeen(Context context, String value, String name, String id) {
        // not tracked
    }

    @Override
    public void trackPresetFavorited(Context context, String value, String name, String outputName, String serial) {
        // not tracked
    }

    @Override
    public void trackEmailNextTapped(Context context, String position) {
        JSONObject props = new JSONObject();
        try {
            // position becomes nextButtonLocation. trackPasswordNextTapped and
            // trackPromoCodeNextTapped use the same key, so these events share a property name.
            props.put("nextButtonLocation", position);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }

        MixpanelTracker.getInstance().getMixpanel().track("EMAIL_SCREEN_NEXT_TAPPED", props);
    }

    @Override
    public void trackEmailCheckSucceeded(Context context, boolean exist, String email) {
        JSONObject props = new JSONObject();
        try {
            // The checked address is sent as a plain property alongside the existence flag.
            props.put("isEmailExist", exist);
            props.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        MixpanelTracker.getInstance().getMixpanel().track("CHECK_EMAIL_SUCCESS", props);
    }

    @Override
    public void trackCancelSubscriptionTapped(Context context, JSONObject id) {
        // The caller's JSONObject is passed as the whole property set, so its keys become the
        // event's property names unchanged.
        MixpanelTracker.getInstance().getMixpanel().track("CANCEL_SUBSCRIPTION_TAPPED", id);
    }

    @Override
    public void trackPurchaseSucceeded(Context context, JSONObject order, String previousValue, double amount, String currency, String paymentMethod, String serial, String transId) {
        // Only order is forwarded as the properties. The amount, currency, payment method and id
        // arguments are not read here.
        MixpanelTracker.getInstance().getMixpanel().track("COMPLETE_PURCHASE_SUCCESS", order);
    }

    @Override
    public void trackPrivacyPolicyTapped(Context context) {
        MixpanelTracker.getInstance().getMixpanel().track("PRIVACY_POLICY_TAPPED");
    }

    @Override
    public void trackCaptionEntered(Context context, PreviewsItem previewsItem, String source) {
        // not tracked
    }

    @Override
    public void trackSpecialPaymentMethodRetrieved(Context context, Special special) {
        // not tracked
    }

    @Override
    public void trackSpecialBuyButtonTapped(Context context, Special special) {
        // not tracked
    }

    @Override
    public void trackPasswordNextTapped(Context context, String position) {
        JSONObject props = new JSONObject();
        try {
            props.put("nextButtonLocation", position);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }

        MixpanelTracker.getInstance().getMixpanel().track("PASSWORD_SCREEN_NEXT_TAPPED", props);
    }

    @Override
    public void trackReferButtonTapped(Context context, String plan, String presetCode, String collectionName) {
        // not tracked
    }

    @Override
    public void trackFavPresetRemoved(Context context, String previousValue, String name, String outputName, String serial) {
        // not tracked
    }

    @Override
    public void trackSubscriptionCancelled(Context context, JSONObject order) {
        // Forwards the caller's object as the event properties, as trackCancelSubscriptionTapped
        // does.
        MixpanelTracker.getInstance().getMixpanel().track("SUBSCRIPTION_CANCELLED", order);
    }

    @Override
    public void trackPaymentBuyButtonTapped(Context context, JSONObject plan, String previousValue, double amount, String currency, String paymentMethod, String serial, String transId) {
        // Only the plan object is forwarded; the remaining payment arguments are not read.
        MixpanelTracker.getInstance().getMixpanel().track("PAYMENT_SCREEN_BUY_BUTTON_TAPPED", plan);
    }

    @Override
    public void trackPrivacyPolicyClosed(Context context) {
        MixpanelTracker.getInstance().getMixpanel().track("PRIVACY_POLICY_CLOSED");
    }

    @Override
    public void trackChallengeEntryUrlTapped(Context context, PreviewsItem previewsItem, String one) {
        // not tracked
    }

    @Override
    public void trackChallengeSelected(Context context, PreviewsItem previewsItem, String source) {
        // not tracked
    }

    @Override
    public void trackSpecialFirstPaymentMethodCreated(Context context, Special special) {
        // not tracked

    }

    @Override
    public void trackPasswordScreenBackTapped(Context context, String backPressedPosition) {
        JSONObject props = new JSONObject();
        try {
            // The back-press location is stored as backActionLocation.
            props.put("backActionLocation", backPressedPosition);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }

        MixpanelTracker.getInstance().getMixpanel().track("GO_BACK_FROM_PASSWORD_SCREEN", props);
    }

    @Override
    public void trackPromoCodeNextTapped(Context context, String position, String promoStatusEventName) {
        JSONObject props = new JSONObject();
        try {
            props.put("nextButtonLocation", position);
            // The second argument is sent as buttonText, next to the button location.
            props.put("buttonText", promoStatusEventName);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }

        MixpanelTracker.getInstance().getMixpanel().track("PROMO_CODE_NEXT_TAPPED", props);
    }

    @Override
    public void trackReferralInfoPageSeen(Context context, String value, String name, String id) {
        // not tracked
    }

    @Override
    public void trackFavPresetPremiumDialogSeen(Context context, String value, String name, String id, String imageUrl) {
        // not tracked
    }

    @Override
    public void trackTaskDetailOpened(Context context, JSONObject taskId) {
        // Forwards the caller's JSONObject unchanged as the properties. trackTaskDetailCtaTapped
        // does the same with its object.
        MixpanelTracker.getInstance().getMixpanel().track("TASK_DETAIL_PAGE_OPENED", taskId);
    }

    @Override
    public void trackForgotPasswordTapped(Context context) {
        MixpanelTracker.getInstance().getMixpanel().track("FORGOT_PASSWORD_TAPPED");
    }

    @Override
    public void trackChallengeShareButtonTapped(Context context, PreviewsItem previewsItem, String source) {
        // not tracked
    }

    @Override
    public void trackSpecialCompletePurchaseTapped(Context context, Special special) {
        // not tracked
    }

    @Override
    public void trackLoginRequested(Context context, String position) {
        JSONObject props = new JSONObject();
        try {
            // The argument named position is stored as screenName here, unlike the next-button
            // events, which store it as nextButtonLocation.
            props.put("screenName", position);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }

        MixpanelTracker.getInstance().getMixpanel().track("LOGIN_REQUEST", props);
    }

    @Override
    public void trackEmailChecked(Context context, String position, String email) {
        JSONObject props = new JSONObject();
        try {
            // Same screenName mapping as trackLoginRequested, plus the address being checked.
            props.put("screenName", position);
            props.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }

        MixpanelTracker.getInstance().getMixpanel().track("CHECK_EMAIL", props);
    }

    @Override
    public void trackShareButtonTapped(Context context, String value, String name, String id) {
        // not tracked
    }

    @Override
    public void trackTaskDetailCtaTapped(Context context, JSONObject taskId) {
        MixpanelTracker.getInstance().getMixpanel().track("TASK_DETAIL_CTA_TAPPED", taskId);
    }

    @Override
    public void trackLoginSucceeded(Context context) {
        // Sends the name only. Which user it is attributed to depends on the identify call that
        // last ran on the client, normally in setUserProperties.
        MixpanelTracker.getInstance().getMixpanel().track("LOGIN_SUCCESS");
    }

    @Override
    public void trackSignupRequested(Context context) {
        MixpanelTracker.getInstance().getMixpanel().track("SIGNUP_REQUEST");
    }

    @Override
    public void trackSpecialPurchased(Context context, Special special) {
        // not tracked
    }

    @Override
    public void trackResendButtonTapped(Context context, String fragment) {
        JSONObject props = new JSONObject();
        try {
            // The fragment argument is reported as resendType.
            props.put("resendType", fragment);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        MixpanelTracker.getInstance().getMixpanel().track("RESEND_BUTTON_TAPPED", props);
    }

    @Override
    public void trackPaymentScreenAfterOnboardingSeen(Context context, String value, String name, String outputName) {
        // not tracked
    }

    @Override
    public void trackPremiumInfoPageSeen(Context context, String forceUpdate, String version) {
        JSONObject props = new JSONObject();
        try {
            // Only the first argument is sent, as screenName; version is not attached.
            props.put("screenName", forceUpdate);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        MixpanelTracker.getInstance().getMixpanel().track("PREMIUM_INFO_PAGE_SEEN", props);
    }

    @Override
    public void trackUseDifferentAccount(Context context) {
        MixpanelTracker.getInstance().getMixpanel().track("USE_DIFFERENT_ACCOUNT");
    }

    @Override
    public void trackPaymentMethodsPageSeen(Context context, String forceUpdate) {
        JSONObject props = new JSONObject();
        try {
            // The argument named forceUpdate carries the screen name and is stored under
            // screenName, as in the other page-seen and dismiss events below.
            props.put("screenName", forceUpdate);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        MixpanelTracker.getInstance().getMixpanel().track("PAYMENT_METHODS_PAGE_SEEN", props);
    }

    @Override
    public void trackPremiumUserPageSeen(Context context, String forceUpdate) {
        JSONObject props = new JSONObject();
        try {
            props.put("screenName", forceUpdate);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        MixpanelTracker.getInstance().getMixpanel().track("PREMIUM_USER_PAGE_SEEN", props);
    }

    @Override
    public void trackSignupSucceeded(Context context) {
        MixpanelTracker.getInstance().getMixpanel().track("SIGNUP_SUCCESS");
    }

    @Override
    public void trackActivationScreenClosed(Context context) {
        MixpanelTracker.getInstance().getMixpanel().track("ACTIVATION_SCREEN_CLOSED");
    }

    @Override
    public void trackSubscriptionItemTapped(Context context, JSONObject order) {
        // Forwards the tapped item's JSONObject unchanged as the properties.
        MixpanelTracker.getInstance().getMixpanel().track("SUBSCRIPTION_ITEM_TAPPED", order);
    }

    @Override
    public void trackSubscriptionsPageSeen(Context context, String forceUpdate) {
        JSONObject props = new JSONObject();
        try {
            props.put("screenName", forceUpdate);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }

        MixpanelTracker.getInstance().getMixpanel().track("SUBSCRIPTIONS_PAGE_SEEN", props);
    }

    @Override
    public void trackCompletePurchaseTapped(Context context, JSONObject plan, String presetPlan, double amount, String currency, String paymentMethod, String serial, String transId) {
        // Only the plan object is forwarded; the amount, currency and id arguments are not read.
        MixpanelTracker.getInstance().getMixpanel().track("COMPLETE_PURCHASE_TAPPED", plan);
    }

    @Override
    public void trackPaymentScreenSeen(Context context, JSONObject details, String screenName, String presetCode, String collectionName, String filename) {
        JSONObject props = new JSONObject();
        try {
            props.put("screenName", screenName);
            // The caller's JSONObject is nested under details rather than merged, so its keys
            // appear one level below screenName in the event.
            props.put("details", details);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        MixpanelTracker.getInstance().getMixpanel().track("PAYMENT_SCREEN_SEEN", props);
    }

    @Override
    public void trackPremiumInfoClosed(Context context) {
        MixpanelTracker.getInstance().getMixpanel().track("PREMIUM_INFO_PAGE_CLOSED");
    }

    @Override
    public void trackFirstPaymentMethodCreated(Context context, String forceUpdate, int fav, String type, String exp, String cvc, double amount, String currency, String paymentMethod, String serial, String transId) {
        JSONObject props = new JSONObject();
        try {
            // Only the first argument is sent, as screenName. The card and payment fields are not
            // attached to this event.
            props.put("screenName", forceUpdate);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        MixpanelTracker.getInstance().getMixpanel().track("CREATE_FIRST_PAYMENT_METHOD", props);
    }

    @Override
    public void trackForceUpdateDialogSeen(Context context) {
        MixpanelTracker.getInstance().getMixpanel().track("FORCE_UPDATE_DIALOG_SEEN");
    }

    @Override
    public void trackDismissTapped(Context context, String forceUpdate) {
        JSONObject props = new JSONObject();
        try {
            // The screen the dismissal came from is sent as screenName.
            props.put("screenName", forceUpdate);
        } catch (JSONException e) {
            e.printStackTrace();
            Sentry.capture(e);
        }
        MixpanelTracker.getInstance().getMixpanel().track("DISMISS_TAPPED", props);
    }

    @Override
    public void trackUpdateAppTapped(Context context) {
        MixpanelTracker.getInstance().getMixpanel().track("UPDATE_APP_TAPPED");
    }

    @Override
    public void trackDiscoverNowTapped(Context context) {
        MixpanelTracker.getInstance().getMixpanel().track("DISCOVER_NOW_BUTTON_TAPPED");
    }

    @Override
    public void trackRateAndReviewTapped(Context context) {
        MixpanelTracker.getInstance().getMixpanel().track("RATE_AND_REVIEW_TAPPED");
    }

    @Override
    public void trackSupportTapped(Context context) {
        MixpanelTracker.getInstance().getMixpanel().track("SUPPORT_TAPPED");
    }

    @Override
    public void trackTermsTapped(Context context) {
        MixpanelTracker.getInstance().getMixpanel().track("TERMS_AND_CONDITIONS_TAPPED");
    }

    @Override
    public void trackTermsClosed(Context context) {
        MixpanelTracker.getInstance().getMixpanel().track("TERMS_AND_CONDITIONS_CLOSED");
    }

    @Override
    public void trackFaqTapped(Context context) {
        MixpanelTracker.getInstance().getMixpanel().track("FAQ_TAPPED");
    }

    @Override
    public void trackFaqClosed(Context context) {
        MixpanelTracker.getInstance().getMixpanel().track("FAQ_CLOSED");
    }

    @Override
    public void trackAppSession(Context context) {
        // not tracked
    }

    @Override
    public void trackImageOpenedInGallery(Context context) {
        // not tracked
    }

    @Override
    public void trackFavPresetsPageSeen(Context context) {
        // not tracked
    }

    @Override
    public void trackTourCompleted(Context context) {
        // not tracked
    }

    @Override
    public void trackLoggedOut(Context context) {
        // Sends a bare LOGGED_OUT event. This method does not reset the identity that
        // setUserProperties set on the client.
        MixpanelTracker.getInstance().getMixpanel().track("LOGGED_OUT");
    }

    @Override
    public void trackTourStarted(Context context) {
        // not tracked
    }
}
