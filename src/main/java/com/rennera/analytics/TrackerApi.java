/*
 * Declares the analytics calls the app makes, one method per user action or screen view, each
 * taking an Android Context plus that event's details. MixpanelTracker is the implementation given
 * with it: it sends some methods as Mixpanel events with properties, sends some as bare event
 * names, and leaves others empty, so a call through this interface may record nothing.
 * initMixpanel and setUserProperties are setup rather than events, and in MixpanelTracker both
 * have to run before the event methods that send.
 */
package com.rennera.analytics;

import android.content.Context;

import com.rennera.network.responsemodels.GetOffersResponse;
import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.network.responsemodels.Special;
import com.rennera.refactor.processing.FilterOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implementations receive event data only through arguments. MixpanelTracker reads stored user
 * data in setUserProperties alone, from AppPreferences.
 */
public interface TrackerApi {

    /**
     * Empty in MixpanelTracker, like every method that implementation marks as not tracked.
     */
    void trackContinueButtonTapped(Context context);

    void trackUpgradeButtonTapped(Context context);

    void trackPurchaseCompleted(Context context);

    void trackPaymentSuccessScreenSeen(Context context);

    void trackGetStartedOnPaymentSuccessTapped(Context context);

    /**
     * MixpanelTracker sends both strings, as errorMessage and screenName, on ERROR_ONBOARDING.
     */
    void trackOnboardingError(Context context, String errorMessage, String screenName);

    void trackPremiumPaymentScreenSeen(Context context);

    void trackPremiumBuyButtonTapped(Context context);

    /**
     * filenames must be non-null for MixpanelTracker, which wraps the array with Arrays.asList.
     * numOfPhotos is reported as given, not counted from the array.
     */
    void trackPhotosPickedFromGallery(Context context, int numOfPhotos, String[] filenames, String screenName);

    void trackTourClosed(Context context, int pageNumber);

    /**
     * MixpanelTracker copies the list into an array before sending, so a null list fails there and
     * no event is recorded.
     */
    void trackPhotoDeleted(Context context, int numOfPhotos, List<String> filenames, boolean hasError);

    void trackPhotoLimitDialogSeen(Context context, String screenName);

    void trackTourNextTapped(Context context, int pageNumber, boolean change);

    void trackOffersLoaded(Context context, GetOffersResponse containerBack);

    void trackChallengesSeen(Context context, PreviewsItem preview, String where);

    void trackChallengeEntryPosted(Context context, PreviewsItem preview, String challengeName, String where);

    void trackChallengeProfileCreated(Context context,
                                  PreviewsItem preview,
                                  String challengeName,
                                  String where,
                                  String username);

    /**
     * MixpanelTracker leaves this and the next three filter-based methods empty.
     */
    void trackEditedImageSavedWithFilters(Context context,
                                   PreviewsItem preview,
                                   String photoId,
                                   ArrayList<FilterOperation> filters);

    void trackImageExportedWithFilters(Context context,
                                    PreviewsItem preview,
                                    String photoId,
                                    ArrayList<FilterOperation> filters,
                                    String exportType,
                                    String where);

    void trackEditsCopied(Context context,
                                 PreviewsItem preview,
                                 ArrayList<FilterOperation> filters);

    void trackEditsPasted(Context context,
                                       PreviewsItem preview,
                                       ArrayList<FilterOperation> filters, int changedPhotoCount);

    void trackSpecialViewed(Context context, Special special);

    void trackCollectionDetailViewed(Context context, String collectionName, String screenName);

    void trackEditPageViewed(Context context, String filename, int selectedIndex, String screenName);

    /**
     * MixpanelTracker leaves this empty, so no offer field is recorded through it.
     */
    void trackOfferDetailPageSeen(Context context,
                                        String offerTitle,
                                        String offerDesc,
                                        long startDate,
                                        long endDate,
                                        long remainingTime,
                                        double price,
                                        String offerType,
                                        int offerId,
                                        String currency,
                                        int testType);

    void trackPremiumDialogSeen(Context context,
                           String dialogType,
                           String trigger,
                           PreviewsItem preview,
                           String source,
                           String collectionName);

    /**
     * MixpanelTracker sends all five values, storing filename as idOfPhoto.
     */
    void trackPresetApplied(Context context,
                            String plan,
                            String presetCode,
                            String collectionName,
                            int emojiCode,
                            String filename);

    /**
     * editParams is expected to hold contrast, brightness, saturation, rotate and crop. rotate
     * must be an Integer, because MixpanelTracker unboxes it and sends it modulo 360, for example
     * 370 as 10.
     */
    void trackEditedImageSaved(Context context,
                               String plan,
                               String presetCode,
                               String collectionName,
                               int emojiCode,
                               String filename,
                               HashMap<String, Object> editParams);

    void trackIntensityChanged(Context context,
                                String presetPlan,
                                String presetCode,
                                String collectionName,
                                Integer intensity);

    void trackDiscoveredPremiumPageSeen(Context context, String screenName, String presetCode, String plan,
                                        String collectionName);

    void trackPresetApplyExceededDialogSeen(Context context,
                                            String plan,
                                            String presetCode,
                                            String collectionName);

    /**
     * preset is read for presetCode, collectionName and emojiCode, and adjust for the same five
     * keys as editParams above, including an Integer rotate. Neither map may be null in
     * MixpanelTracker.
     */
    void trackImageExported(Context context,
                            String filename,
                            Map<String, Object> preset,
                            String mime,
                            Map<String, Object> adjust,
                            String integrationAppPackageName,
                            String errorMessage);

    void trackRetryImageTapped(Context context, String filename);

    void trackShopViewed(Context context, boolean isPurchaseAutoPresent, String screenName);

    /**
     * MixpanelTracker forwards this JSONObject unchanged as the event's properties. The same holds
     * for every other method here whose first data argument is a JSONObject, except
     * trackPaymentScreenSeen.
     */
    void trackSubscriptionItemTapped(Context context, JSONObject plan);

    void trackCompletePurchaseTapped(Context context, JSONObject plan, String presetPlan, double amount,
                                     String currency, String paymentMethod, String serial, String transId);

    /**
     * MixpanelTracker nests plan under details and sends the second argument as screenName.
     */
    void trackPaymentScreenSeen(Context context, JSONObject plan, String presetPlan, String presetCode,
                                String collectionName, String filename);

    /**
     * Must run after initMixpanel in MixpanelTracker. It identifies the client with the stored
     * user id, then writes name, email and any non-null UTM values to the people profile.
     */
    void setUserProperties(Context context);

    void trackChallengeSelected(Context context, PreviewsItem preview, String challengeName);

    void trackSpecialBuyButtonTapped(Context context, Special special);

    void trackEmailNextTapped(Context context, String position);

    /**
     * MixpanelTracker sends only screenName for this event; the card and payment values are not
     * recorded.
     */
    void trackFirstPaymentMethodCreated(Context context, String screenName, int fav, String type, String exp,
                                        String cvc, double amount, String currency, String paymentMethod,
                                        String serial, String transId);

    /**
     * MixpanelTracker sends nothing but the event name for this call.
     */
    void trackPaymentMethodRetrieved(Context context, String previousValue, int fav, String type, String exp,
                                     String cvc, double amount, String currency, String paymentMethod, String serial,
                                     String transId);

    /**
     * MixpanelTracker sends both values on PRESET_INFO_DIALOG_SHOWN.
     */
    void trackPresetInfoDialogShown(Context context, String plan, String presetCode);

    void trackReferralDialogSeen(Context context, String screenName, String collectionName, String presetCode);

    void trackPresetFavorited(Context context, String presetCode, String collectionName, String presetPlan, String screenName);

    /**
     * MixpanelTracker sends the flag as isEmailExist along with the address.
     */
    void trackEmailCheckSucceeded(Context context, boolean exist, String email);

    void trackCancelSubscriptionTapped(Context context, JSONObject id);

    void trackPurchaseSucceeded(Context context, JSONObject order, String previousValue, double amount,
                                String currency, String paymentMethod, String serial, String transId);

    void trackPrivacyPolicyTapped(Context context);

    void trackCaptionEntered(Context context, PreviewsItem preview, String challengeName);

    void trackSpecialPaymentMethodRetrieved(Context context, Special special);

    void trackPasswordNextTapped(Context context, String position);

    void trackReferButtonTapped(Context context, String screenName, String collectionName, String presetCode);

    void trackFavPresetRemoved(Context context, String presetCode, String collectionName, String presetPlan, String screenName);

    void trackSubscriptionCancelled(Context context, JSONObject id);

    void trackPaymentBuyButtonTapped(Context context, JSONObject plan, String previousValue, double amount,
                                     String currency, String paymentMethod, String serial, String id);

    void trackPrivacyPolicyClosed(Context context);

    void trackChallengeEntryUrlTapped(Context context, PreviewsItem preview, String challengeName);

    void trackSpecialFirstPaymentMethodCreated(Context context, Special special);

    void trackPasswordScreenBackTapped(Context context, String backPressedFromPasswordScreen);

    /**
     * MixpanelTracker sends the first value as nextButtonLocation and the second as buttonText.
     */
    void trackPromoCodeNextTapped(Context context, String promo_code_next_button, String promoCodeNextTapped);

    void trackReferralInfoPageSeen(Context context, String screenName, String collectionName, String presetCode);

    void trackFavPresetPremiumDialogSeen(Context context, String presetCode, String collectionName, String presetPlan, String screenName);

    void trackTaskDetailOpened(Context context, JSONObject taskId);

    void trackForgotPasswordTapped(Context context);

    void trackChallengeShareButtonTapped(Context context, PreviewsItem preview, String challengeName);

    void trackSpecialCompletePurchaseTapped(Context context, Special special);

    /**
     * MixpanelTracker stores position as screenName, and trackEmailChecked below does the same.
     */
    void trackLoginRequested(Context context, String position);

    void trackEmailChecked(Context context, String position, String email);

    void trackShareButtonTapped(Context context, String screenName, String collectionName, String presetCode);

    void trackTaskDetailCtaTapped(Context context, JSONObject taskId);

    void trackLoginSucceeded(Context context);

    void trackSpecialPurchased(Context context, Special special);

    void trackResendButtonTapped(Context context, String fragment);

    /**
     * MixpanelTracker sends only the first value, as screenName. The parameters named forceUpdate
     * here and below carry the screen name in that implementation.
     */
    void trackPremiumInfoPageSeen(Context context, String forceUpdate, String version);

    void trackPaymentScreenAfterOnboardingSeen(Context context, String dialogType, String collectionName, String trigger);

    void trackSignupRequested(Context context);

    void trackPremiumUserPageSeen(Context context, String forceUpdate);

    void trackSignupSucceeded(Context context);

    void trackSubscriptionsPageSeen(Context context, String forceUpdate);

    void trackUseDifferentAccount(Context context);

    void trackPaymentMethodsPageSeen(Context context, String forceUpdate);

    void trackActivationScreenClosed(Context context);

    void trackForceUpdateDialogSeen(Context context);

    void trackDismissTapped(Context context, String forceUpdate);

    void trackUpdateAppTapped(Context context);

    void trackDiscoverNowTapped(Context context);

    void trackRateAndReviewTapped(Context context);

    void trackSupportTapped(Context context);

    void trackTermsTapped(Context context);

    void trackTermsClosed(Context context);

    void trackFaqTapped(Context context);

    void trackFaqClosed(Context context);

    /**
     * MixpanelTracker sends a bare LOGGED_OUT event and does not clear the identity.
     */
    void trackLoggedOut(Context context);

    void trackPremiumInfoClosed(Context context);

    /**
     * This and the remaining event methods below are empty in MixpanelTracker.
     */
    void trackAppSession(Context context);

    void trackImageOpenedInGallery(Context context);

    void trackFavPresetsPageSeen(Context context);

    void trackTourCompleted(Context context);

    void trackTourStarted(Context context);

    /**
     * Expected to be the first call. MixpanelTracker chooses the token here and stores the client
     * on its singleton, and every method that sends depends on that client being set.
     */
    void initMixpanel(Context context);
}
