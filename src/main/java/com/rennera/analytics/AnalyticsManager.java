/*
 * Fans app analytics events out to three TrackerApi implementations held in final fields of one
 * shared instance, which callers reach through getInstance. Each event method checks
 * FeatureFlags.isCropEnabled() to call secondTracker and then firstTracker, and
 * isWatermarkEnabled() to call thirdTracker. Setup is split across calls: onAppStart prepares the
 * crop-gated pair, onSessionStart prepares the third tracker, and initErrorReporting pushes user
 * properties and attaches the stored email to the Sentry context under a separate analytics flag.
 * Nearly every event method only forwards its arguments unchanged. trackOffersResponse is the
 * exception: it first drops responses that have no special, daily or weekly offer.
 */
package com.rennera.analytics;

import android.content.Context;

import com.rennera.network.responsemodels.GetOffersResponse;
import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.network.responsemodels.Special;
import com.rennera.refactor.processing.FilterOperation;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.FeatureFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.sentry.Sentry;
import org.json.JSONObject;

/**
 * Forwards each analytics event to the trackers whose feature flag is enabled.
 */
public class AnalyticsManager {
    /**
     * Set by the first getInstance call and never cleared in this class, so every later caller
     * shares the same three tracker objects.
     */
    private static AnalyticsManager instance;
    /**
     * Receives crop-gated events second, after secondTracker, and is prepared by onAppStart.
     */
    private final TrackerApi firstTracker = new MixpanelTracker();
    /**
     * Unlike the other two trackers this field is public, so code outside the class can call it
     * directly and skip the flag checks applied here. Within each crop-gated pair it is called
     * first.
     */
    public final TrackerApi secondTracker = new AnalyticsEvents();
    /**
     * The only tracker gated by the watermark flag. It is prepared in onSessionStart rather than
     * onAppStart, and it is called last in every dispatch.
     */
    private final TrackerApi thirdTracker = new EventLogger();

    /**
     * Builds the manager on the first call and returns that same object on every later call, so
     * the three trackers are constructed only once.
     */
    public static AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    /**
     * Initializes secondTracker and firstTracker; thirdTracker is set up in onSessionStart instead.
     * If the crop flag is off at this moment, nothing here tries again later.
     */
    public void onAppStart(Context context) {
        // secondTracker is initialized before firstTracker. An exception from the first call
        // propagates out of this method and leaves firstTracker uninitialized.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.initMixpanel(context);
            firstTracker.initMixpanel(context);
        }
    }

    /**
     * Initializes thirdTracker only when the watermark flag is on. No state records an earlier
     * run, so each call invokes initMixpanel again.
     */
    public void onSessionStart(Context context) {
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.initMixpanel(context);
        }
    }

    /**
     * Independent steps: tracker user properties when the watermark flag is on and Mixpanel user
     * properties when the crop flag is on, then error-report setup when the analytics flag is on.
     * Each can run without the others.
     */
    public void initErrorReporting(Context context) {
        // These tracker calls run before the try block and outside it. An exception from either
        // one propagates and skips the Sentry step below.
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.setUserProperties(context);
        }
        // Only firstTracker gets user properties here. secondTracker is paired with it in every
        // event method but is not called in this step.
        if (FeatureFlags.isCropEnabled()) {
            firstTracker.setUserProperties(context);
        }
        // This flag is read only in this method, so error reporting is switched independently of
        // the two tracker flags.
        if (FeatureFlags.isAnalyticsEnabled()) {
            try {
                // The stored email goes into the builder unchecked, so whatever the preference
                // returns becomes the email of the reported user.
                String emailAddress = AppPreferences.getInstance().getEmailAddress(context);
                Sentry.getContext().setUser(new io.sentry.event.UserBuilder()
                        .setEmail(emailAddress)
                        .build());
            } catch (Exception e) {
                // Any failure while reading preferences or setting the user is printed, reported
                // through Sentry.capture, then swallowed, so the caller carries on normally.
                e.printStackTrace();
                Sentry.capture(e);
            }
        }
    }

    /**
     * Every dispatch method below follows this shape. secondTracker, then firstTracker, run when
     * isCropEnabled() is true and thirdTracker when isWatermarkEnabled() is true. Each flag is read
     * at call time, so a toggle applies to the next event. With both flags off the event is
     * dropped. secondTracker runs first and nothing is caught, so if one throws, the trackers
     * after it never see the event. This method records trackAppSession.
     */
    public void trackAppSession(Context context) {
        // Worked case: with crop on and watermark off the event makes two calls, secondTracker
        // then firstTracker. With both flags on it makes three. With crop off and watermark on
        // only thirdTracker is called.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackAppSession(context);
            firstTracker.trackAppSession(context);
        }
        // This is a separate if, not an else branch, so when both flags are on all three trackers
        // receive the same event.
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackAppSession(context);
        }
    }

    /**
     * Both trackers get the same filenames array object; numOfPhotos and where pass through
     * unchanged.
     */
    public void trackPhotosPickedFromGallery(Context context, int numOfPhotos, String[] filenames, String where) {
        // A null filenames array is forwarded as is, and numOfPhotos is never compared with its
        // length.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackPhotosPickedFromGallery(context, numOfPhotos, filenames, where);
            firstTracker.trackPhotosPickedFromGallery(context, numOfPhotos, filenames, where);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackPhotosPickedFromGallery(context, numOfPhotos, filenames, where);
        }
    }

    /**
     * collectionName and screenName go to both trackers as given; empty or null strings are not
     * filtered here.
     */
    public void trackCollectionDetailViewed(Context context, String collectionName, String screenName) {
        // collectionName precedes screenName in each of the three calls, matching the tracker
        // signature.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackCollectionDetailViewed(context, collectionName, screenName);
            firstTracker.trackCollectionDetailViewed(context, collectionName, screenName);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackCollectionDetailViewed(context, collectionName, screenName);
        }
    }

    /**
     * The arguments reach the trackers as passed; nothing here checks them.
     */
    public void logPresetApplied(Context context, String presetPlan, String presetCode, String collectionName, int emojiCode, String photoId) {
        // The tracker method is trackPresetApplied, not logPresetApplied. emojiCode travels as a
        // plain int, so it can never be null.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackPresetApplied(context, presetPlan, presetCode, collectionName, emojiCode, photoId);
            firstTracker.trackPresetApplied(context, presetPlan, presetCode, collectionName, emojiCode, photoId);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackPresetApplied(context, presetPlan, presetCode, collectionName, emojiCode, photoId);
        }
    }

    /**
     * Both trackers get the same edits map object, so an entry one tracker adds or removes is
     * visible to the other.
     */
    public void logImageSaved(Context context, String presetPlan, String presetCode, String collectionName, int emojiCode, String photoId, HashMap<String, Object> edits) {
        // Forwards to trackEditedImageSaved. A null edits map is passed on and is not replaced
        // with an empty one.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackEditedImageSaved(context, presetPlan, presetCode, collectionName, emojiCode, photoId, edits);
            firstTracker.trackEditedImageSaved(context, presetPlan, presetCode, collectionName, emojiCode, photoId, edits);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackEditedImageSaved(context, presetPlan, presetCode, collectionName, emojiCode, photoId, edits);
        }
    }

    /**
     * presetInfo and edits are shared by reference. The String arguments are interleaved with the
     * maps, so swapping two of them still compiles.
     */
    public void logExport(Context context, String presetPlan, Map<String, Object> presetInfo, String photoId, Map<String, Object> edits, String exportType, String where) {
        // This overload sends trackImageExported. The PreviewsItem overload further down sends
        // trackImageExportedWithFilters, so the argument types alone decide which event goes out.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackImageExported(context, presetPlan, presetInfo, photoId, edits, exportType, where);
            firstTracker.trackImageExported(context, presetPlan, presetInfo, photoId, edits, exportType, where);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackImageExported(context, presetPlan, presetInfo, photoId, edits, exportType, where);
        }
    }

    /**
     * tabId is forwarded with no range check; negative values pass through.
     */
    public void logTabOpened(Context context, String photoId, int tabId, String where) {
        // The event sent is trackEditPageViewed. The tabId value goes out as given, whatever tab
        // it names.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackEditPageViewed(context, photoId, tabId, where);
            firstTracker.trackEditPageViewed(context, photoId, tabId, where);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackEditPageViewed(context, photoId, tabId, where);
        }
    }

    /**
     * numOfPhotos is sent apart from filenames. Nothing here checks that it equals
     * filenames.size(), and a null list is forwarded.
     */
    public void trackPhotoDeleted(Context context, int numOfPhotos, List<String> filenames, boolean hasError) {
        // hasError is forwarded as given, so failed and successful deletions share one event and
        // differ only in that flag.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackPhotoDeleted(context, numOfPhotos, filenames, hasError);
            firstTracker.trackPhotoDeleted(context, numOfPhotos, filenames, hasError);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackPhotoDeleted(context, numOfPhotos, filenames, hasError);
        }
    }

    /**
     * Records trackPresetInfoDialogShown. It has the same two-string shape as
     * trackCollectionDetailViewed but sends a different event.
     */
    public void trackPresetInfoDialogShown(Context context, String presetCode, String presetPlan) {
        // presetCode comes before presetPlan here, the reverse of logPresetApplied, so callers
        // must keep the two strings in this method's order.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackPresetInfoDialogShown(context, presetCode, presetPlan);
            firstTracker.trackPresetInfoDialogShown(context, presetCode, presetPlan);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackPresetInfoDialogShown(context, presetCode, presetPlan);
        }
    }

    /**
     * Sends trackShopViewed with isFromEditScreen and screenName unchanged. The boolean is the
     * only non-string payload.
     */
    public void trackShopViewed(Context context, boolean isFromEditScreen, String screenName) {
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackShopViewed(context, isFromEditScreen, screenName);
            firstTracker.trackShopViewed(context, isFromEditScreen, screenName);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackShopViewed(context, isFromEditScreen, screenName);
        }
    }

    /**
     * Records trackRetryImageTapped with photoId as its only payload.
     */
    public void trackRetryImageTapped(Context context, String photoId) {
        // photoId may be null. Nothing here checks it before the trackers receive it.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackRetryImageTapped(context, photoId);
            firstTracker.trackRetryImageTapped(context, photoId);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackRetryImageTapped(context, photoId);
        }
    }

    /**
     * Records trackEmailNextTapped with nextButtonLocation as payload.
     */
    public void trackEmailNextTapped(Context context, String nextButtonLocation) {
        // nextButtonLocation is an unrestricted string, and each tracker receives the identical
        // value.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackEmailNextTapped(context, nextButtonLocation);
            firstTracker.trackEmailNextTapped(context, nextButtonLocation);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackEmailNextTapped(context, nextButtonLocation);
        }
    }

    /**
     * Records trackOnboardingError; errorMessage and screenName keep this order for both trackers.
     */
    public void trackOnboardingError(Context context, String errorMessage, String screenName) {
        // errorMessage is sent as received, so any text placed in it reaches every enabled
        // tracker.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackOnboardingError(context, errorMessage, screenName);
            firstTracker.trackOnboardingError(context, errorMessage, screenName);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackOnboardingError(context, errorMessage, screenName);
        }
    }

    /**
     * Has the same shape as trackEmailNextTapped but sends trackPasswordNextTapped, with the
     * button location as the only payload.
     */
    public void trackPasswordNextTapped(Context context, String nextButtonLocation) {
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackPasswordNextTapped(context, nextButtonLocation);
            firstTracker.trackPasswordNextTapped(context, nextButtonLocation);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackPasswordNextTapped(context, nextButtonLocation);
        }
    }

    /**
     * Takes no payload beyond the context. Its closing counterpart is trackPrivacyPolicyClosed.
     */
    public void trackPrivacyPolicyTapped(Context context) {
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackPrivacyPolicyTapped(context);
            firstTracker.trackPrivacyPolicyTapped(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackPrivacyPolicyTapped(context);
        }
    }

    /**
     * Context-only close event. Nothing links it to an earlier trackPrivacyPolicyTapped, so an
     * unmatched close is still sent.
     */
    public void trackPrivacyPolicyClosed(Context context) {
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackPrivacyPolicyClosed(context);
            firstTracker.trackPrivacyPolicyClosed(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackPrivacyPolicyClosed(context);
        }
    }

    /**
     * Records trackPasswordScreenBackTapped with backActionLocation.
     */
    public void trackPasswordScreenBackTapped(Context context, String backActionLocation) {
        // This class keeps no screen state, so the back event is sent whether or not any next-tap
        // event preceded it.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackPasswordScreenBackTapped(context, backActionLocation);
            firstTracker.trackPasswordScreenBackTapped(context, backActionLocation);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackPasswordScreenBackTapped(context, backActionLocation);
        }
    }

    /**
     * Context-only event forwarded to trackForgotPasswordTapped on each enabled tracker.
     */
    public void trackForgotPasswordTapped(Context context) {
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackForgotPasswordTapped(context);
            firstTracker.trackForgotPasswordTapped(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackForgotPasswordTapped(context);
        }
    }

    /**
     * Records trackLoginRequested; screenName is sent unvalidated.
     */
    public void trackLoginRequested(Context context, String screenName) {
        // Its success counterpart is trackLoginSucceeded, but this class neither records nor
        // enforces the order of the two.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackLoginRequested(context, screenName);
            firstTracker.trackLoginRequested(context, screenName);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackLoginRequested(context, screenName);
        }
    }

    /**
     * Records trackLoginSucceeded.
     */
    public void trackLoginSucceeded(Context context) {
        // No payload and no user identity: only the context reaches the trackers.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackLoginSucceeded(context);
            firstTracker.trackLoginSucceeded(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackLoginSucceeded(context);
        }
    }

    /**
     * Records trackPromoCodeNextTapped; nextButtonLocation and buttonText keep their order.
     */
    public void trackPromoCodeNextTapped(Context context, String nextButtonLocation, String buttonText) {
        // buttonText follows nextButtonLocation in all three calls, and both strings are forwarded
        // unchecked.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackPromoCodeNextTapped(context, nextButtonLocation, buttonText);
            firstTracker.trackPromoCodeNextTapped(context, nextButtonLocation, buttonText);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackPromoCodeNextTapped(context, nextButtonLocation, buttonText);
        }
    }

    /**
     * Context-only event. The matching success event is trackSignupSucceeded, sent through a
     * separate call.
     */
    public void trackSignupRequested(Context context) {
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackSignupRequested(context);
            firstTracker.trackSignupRequested(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackSignupRequested(context);
        }
    }

    /**
     * Records trackSignupSucceeded.
     */
    public void trackSignupSucceeded(Context context) {
        // Only the context is forwarded, so the trackers receive no account details with this
        // event.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackSignupSucceeded(context);
            firstTracker.trackSignupSucceeded(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackSignupSucceeded(context);
        }
    }

    /**
     * Context-only event forwarded to trackUseDifferentAccount. It does not clear UserInfo or any
     * tracker state.
     */
    public void trackUseDifferentAccount(Context context) {
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackUseDifferentAccount(context);
            firstTracker.trackUseDifferentAccount(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackUseDifferentAccount(context);
        }
    }

    /**
     * Records trackActivationScreenClosed.
     */
    public void trackActivationScreenClosed(Context context) {
        // Context-only event with no reason or screen attached.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackActivationScreenClosed(context);
            firstTracker.trackActivationScreenClosed(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackActivationScreenClosed(context);
        }
    }

    /**
     * Records trackResendButtonTapped with resendType.
     */
    public void trackResendButtonTapped(Context context, String resendType) {
        // resendType is an unrestricted string, and each tracker receives the same value.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackResendButtonTapped(context, resendType);
            firstTracker.trackResendButtonTapped(context, resendType);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackResendButtonTapped(context, resendType);
        }
    }

    /**
     * Records trackEmailChecked with screenName and email in that order.
     */
    public void trackEmailChecked(Context context, String screenName, String email) {
        // The email address itself is part of the payload, so it reaches every enabled tracker.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackEmailChecked(context, screenName, email);
            firstTracker.trackEmailChecked(context, screenName, email);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackEmailChecked(context, screenName, email);
        }
    }

    /**
     * Records trackEmailCheckSucceeded.
     */
    public void trackEmailCheckSucceeded(Context context, boolean emailExists, String email) {
        // emailExists comes first, then the email string. Both are forwarded unchanged.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackEmailCheckSucceeded(context, emailExists, email);
            firstTracker.trackEmailCheckSucceeded(context, emailExists, email);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackEmailCheckSucceeded(context, emailExists, email);
        }
    }

    /**
     * Records trackForceUpdateDialogSeen.
     */
    public void trackForceUpdateDialogSeen(Context context) {
        // Context-only event. The button counterpart is trackUpdateAppTapped.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackForceUpdateDialogSeen(context);
            firstTracker.trackForceUpdateDialogSeen(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackForceUpdateDialogSeen(context);
        }
    }

    /**
     * Records trackUpdateAppTapped.
     */
    public void trackUpdateAppTapped(Context context) {
        // Context-only. This class does not itself launch any update.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackUpdateAppTapped(context);
            firstTracker.trackUpdateAppTapped(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackUpdateAppTapped(context);
        }
    }

    /**
     * Records trackPremiumUserPageSeen with screenName.
     */
    public void trackPremiumUserPageSeen(Context context, String screenName) {
        // screenName is the only payload besides the context.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackPremiumUserPageSeen(context, screenName);
            firstTracker.trackPremiumUserPageSeen(context, screenName);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackPremiumUserPageSeen(context, screenName);
        }
    }

    /**
     * Records trackSubscriptionsPageSeen.
     */
    public void trackSubscriptionsPageSeen(Context context, String screenName) {
        // screenName is forwarded unchanged to trackSubscriptionsPageSeen.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackSubscriptionsPageSeen(context, screenName);
            firstTracker.trackSubscriptionsPageSeen(context, screenName);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackSubscriptionsPageSeen(context, screenName);
        }
    }

    /**
     * Records trackPaymentMethodsPageSeen with screenName.
     */
    public void trackPaymentMethodsPageSeen(Context context, String screenName) {
        // screenName is forwarded unchanged to trackPaymentMethodsPageSeen.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackPaymentMethodsPageSeen(context, screenName);
            firstTracker.trackPaymentMethodsPageSeen(context, screenName);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackPaymentMethodsPageSeen(context, screenName);
        }
    }

    /**
     * Records trackDiscoverNowTapped.
     */
    public void trackDiscoverNowTapped(Context context) {
        // Context-only event forwarded to trackDiscoverNowTapped.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackDiscoverNowTapped(context);
            firstTracker.trackDiscoverNowTapped(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackDiscoverNowTapped(context);
        }
    }

    /**
     * Every enabled tracker gets the same JSONObject instance, so a put or remove made by one
     * tracker is visible to the trackers called after it.
     */
    public void trackSubscriptionItemTapped(Context context, JSONObject data) {
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackSubscriptionItemTapped(context, data);
            firstTracker.trackSubscriptionItemTapped(context, data);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackSubscriptionItemTapped(context, data);
        }
    }

    /**
     * Same JSONObject sharing as trackSubscriptionItemTapped.
     */
    public void trackCancelSubscriptionTapped(Context context, JSONObject data) {
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackCancelSubscriptionTapped(context, data);
            firstTracker.trackCancelSubscriptionTapped(context, data);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackCancelSubscriptionTapped(context, data);
        }
    }

    /**
     * Same JSONObject sharing as trackSubscriptionItemTapped.
     */
    public void trackSubscriptionCancelled(Context context, JSONObject data) {
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackSubscriptionCancelled(context, data);
            firstTracker.trackSubscriptionCancelled(context, data);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackSubscriptionCancelled(context, data);
        }
    }

    /**
     * Despite the method name this sends trackFirstPaymentMethodCreated. All ten payload values,
     * including price as a double, are forwarded unchanged and in the same order.
     */
    public void trackOrder(Context context, String orderId, int quantity, String productType, String category, String description, double price, String currency, String optIn, String tier, String source) {
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackFirstPaymentMethodCreated(context, orderId, quantity, productType, category, description, price, currency, optIn, tier, source);
            firstTracker.trackFirstPaymentMethodCreated(context, orderId, quantity, productType, category, description, price, currency, optIn, tier, source);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackFirstPaymentMethodCreated(context, orderId, quantity, productType, category, description, price, currency, optIn, tier, source);
        }
    }

    /**
     * Takes the same parameter list as trackOrder but sends trackPaymentMethodRetrieved. The two
     * methods differ only in which tracker method they call.
     */
    public void trackOrderAlt(Context context, String orderId, int quantity, String productType, String category, String description, double price, String currency, String optIn, String tier, String source) {
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackPaymentMethodRetrieved(context, orderId, quantity, productType, category, description, price, currency, optIn, tier, source);
            firstTracker.trackPaymentMethodRetrieved(context, orderId, quantity, productType, category, description, price, currency, optIn, tier, source);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackPaymentMethodRetrieved(context, orderId, quantity, productType, category, description, price, currency, optIn, tier, source);
        }
    }

    /**
     * Sends trackCompletePurchaseTapped. orderData is one shared JSONObject, and weight is a
     * double passed through without conversion.
     */
    public void trackJsonOrder(Context context, JSONObject orderData, String productId, double weight, String currency, String status, String category, String methodType) {
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackCompletePurchaseTapped(context, orderData, productId, weight, currency, status, category, methodType);
            firstTracker.trackCompletePurchaseTapped(context, orderData, productId, weight, currency, status, category, methodType);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackCompletePurchaseTapped(context, orderData, productId, weight, currency, status, category, methodType);
        }
    }

    /**
     * Sends trackPurchaseSucceeded with the same parameter list as trackJsonOrder, so only the
     * method called tells the two events apart.
     */
    public void trackJsonOrderAlt(Context context, JSONObject orderData, String productId, double weight, String currency, String status, String category, String methodType) {
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackPurchaseSucceeded(context, orderData, productId, weight, currency, status, category, methodType);
            firstTracker.trackPurchaseSucceeded(context, orderData, productId, weight, currency, status, category, methodType);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackPurchaseSucceeded(context, orderData, productId, weight, currency, status, category, methodType);
        }
    }

    /**
     * Sends trackPaymentScreenSeen. itemData is shared by reference, and the four item strings
     * follow it in their given order.
     */
    public void trackJsonItem(Context context, JSONObject itemData, String itemId, String itemType, String itemCategory, String itemName) {
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackPaymentScreenSeen(context, itemData, itemId, itemType, itemCategory, itemName);
            firstTracker.trackPaymentScreenSeen(context, itemData, itemId, itemType, itemCategory, itemName);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackPaymentScreenSeen(context, itemData, itemId, itemType, itemCategory, itemName);
        }
    }

    /**
     * Sends trackPaymentBuyButtonTapped. It is the third method with the orderData parameter list,
     * after trackJsonOrder and trackJsonOrderAlt.
     */
    public void trackJsonOrderSecond(Context context, JSONObject orderData, String productId, double weight, String currency, String status, String category, String methodType) {
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackPaymentBuyButtonTapped(context, orderData, productId, weight, currency, status, category, methodType);
            firstTracker.trackPaymentBuyButtonTapped(context, orderData, productId, weight, currency, status, category, methodType);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackPaymentBuyButtonTapped(context, orderData, productId, weight, currency, status, category, methodType);
        }
    }

    /**
     * Records trackTaskDetailOpened; taskData is shared with both trackers.
     */
    public void trackTaskDetailViewed(Context context, JSONObject taskData) {
        // taskData may be null and is still forwarded to each tracker.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackTaskDetailOpened(context, taskData);
            firstTracker.trackTaskDetailOpened(context, taskData);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackTaskDetailOpened(context, taskData);
        }
    }

    /**
     * Records trackTaskDetailCtaTapped; taskData is shared with both trackers.
     */
    public void trackTaskButtonTapped(Context context, JSONObject taskData) {
        // The tracker method is trackTaskDetailCtaTapped. The JSON payload is the only data
        // besides the context.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackTaskDetailCtaTapped(context, taskData);
            firstTracker.trackTaskDetailCtaTapped(context, taskData);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackTaskDetailCtaTapped(context, taskData);
        }
    }

    /**
     * Records trackRateAndReviewTapped.
     */
    public void trackRateAndReviewTapped(Context context) {
        // Context-only event forwarded to trackRateAndReviewTapped.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackRateAndReviewTapped(context);
            firstTracker.trackRateAndReviewTapped(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackRateAndReviewTapped(context);
        }
    }

    /**
     * Records trackSupportTapped.
     */
    public void trackSupportTapped(Context context) {
        // Context-only event forwarded to trackSupportTapped.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackSupportTapped(context);
            firstTracker.trackSupportTapped(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackSupportTapped(context);
        }
    }

    /**
     * Records trackTermsTapped.
     */
    public void trackTermsTapped(Context context) {
        // Opening counterpart of trackTermsClosed. It carries only the context.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackTermsTapped(context);
            firstTracker.trackTermsTapped(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackTermsTapped(context);
        }
    }

    /**
     * Context-only. No state links it to an earlier trackTermsTapped, so it is sent on its own.
     */
    public void trackTermsClosed(Context context) {
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackTermsClosed(context);
            firstTracker.trackTermsClosed(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackTermsClosed(context);
        }
    }

    /**
     * Context-only. Its closing counterpart is trackFaqClosed.
     */
    public void trackFaqTapped(Context context) {
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackFaqTapped(context);
            firstTracker.trackFaqTapped(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackFaqTapped(context);
        }
    }

    /**
     * Records trackFaqClosed.
     */
    public void trackFaqClosed(Context context) {
        // Context-only close event for the FAQ.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackFaqClosed(context);
            firstTracker.trackFaqClosed(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackFaqClosed(context);
        }
    }

    /**
     * Records trackLoggedOut.
     */
    public void trackLoggedOut(Context context) {
        // Goes through the same flag checks as other events. It does not reset the singleton, the
        // trackers, UserInfo or the Sentry user set in initErrorReporting.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackLoggedOut(context);
            firstTracker.trackLoggedOut(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackLoggedOut(context);
        }
    }

    /**
     * Records trackPremiumInfoPageSeen with screenName and collectionName in order.
     */
    public void trackPremiumInfoPageSeen(Context context, String screenName, String collectionName) {
        // Both strings are forwarded unchanged, with screenName first.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackPremiumInfoPageSeen(context, screenName, collectionName);
            firstTracker.trackPremiumInfoPageSeen(context, screenName, collectionName);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackPremiumInfoPageSeen(context, screenName, collectionName);
        }
    }

    /**
     * Carries screenName and then the preset's plan, code and collection, in that order, to
     * trackDiscoveredPremiumPageSeen.
     */
    public void trackDiscoveredPremiumPageSeen(Context context, String screenName, String presetPlan, String presetCode, String collectionName) {
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackDiscoveredPremiumPageSeen(context, screenName, presetPlan, presetCode, collectionName);
            firstTracker.trackDiscoveredPremiumPageSeen(context, screenName, presetPlan, presetCode, collectionName);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackDiscoveredPremiumPageSeen(context, screenName, presetPlan, presetCode, collectionName);
        }
    }

    /**
     * Context-only close event forwarded to trackPremiumInfoClosed.
     */
    public void trackPremiumInfoClosed(Context context) {
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackPremiumInfoClosed(context);
            firstTracker.trackPremiumInfoClosed(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackPremiumInfoClosed(context);
        }
    }

    /**
     * Records trackPhotoLimitDialogSeen with where.
     */
    public void trackPhotoLimitDialogSeen(Context context, String where) {
        // where is the only payload and is forwarded unchecked.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackPhotoLimitDialogSeen(context, where);
            firstTracker.trackPhotoLimitDialogSeen(context, where);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackPhotoLimitDialogSeen(context, where);
        }
    }

    /**
     * Records trackDismissTapped with screenName.
     */
    public void trackDismissTapped(Context context, String screenName) {
        // screenName is the only payload and is forwarded unchecked.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackDismissTapped(context, screenName);
            firstTracker.trackDismissTapped(context, screenName);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackDismissTapped(context, screenName);
        }
    }

    /**
     * Forwards presetPlan, presetCode and collectionName in that order. This class does not count
     * applies itself.
     */
    public void trackPresetApplyExceededDialogSeen(Context context, String presetPlan, String presetCode, String collectionName) {
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackPresetApplyExceededDialogSeen(context, presetPlan, presetCode, collectionName);
            firstTracker.trackPresetApplyExceededDialogSeen(context, presetPlan, presetCode, collectionName);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackPresetApplyExceededDialogSeen(context, presetPlan, presetCode, collectionName);
        }
    }

    /**
     * Records trackImageOpenedInGallery.
     */
    public void trackImageOpenedInGallery(Context context) {
        // Context-only event forwarded to trackImageOpenedInGallery.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackImageOpenedInGallery(context);
            firstTracker.trackImageOpenedInGallery(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackImageOpenedInGallery(context);
        }
    }

    /**
     * Records trackReferralDialogSeen.
     */
    public void trackReferralDialogSeen(Context context, String screenName, String collectionName, String presetCode) {
        // trackReferralDialogSeen, trackReferButtonTapped, trackReferralInfoPageSeen and
        // trackShareButtonTapped all take screenName, collectionName and presetCode in this order.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackReferralDialogSeen(context, screenName, collectionName, presetCode);
            firstTracker.trackReferralDialogSeen(context, screenName, collectionName, presetCode);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackReferralDialogSeen(context, screenName, collectionName, presetCode);
        }
    }

    /**
     * Records trackReferButtonTapped; the three strings are only payload.
     */
    public void trackReferButtonTapped(Context context, String screenName, String collectionName, String presetCode) {
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackReferButtonTapped(context, screenName, collectionName, presetCode);
            firstTracker.trackReferButtonTapped(context, screenName, collectionName, presetCode);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackReferButtonTapped(context, screenName, collectionName, presetCode);
        }
    }

    /**
     * Records trackReferralInfoPageSeen.
     */
    public void trackReferralInfoPageSeen(Context context, String screenName, String collectionName, String presetCode) {
        // Same three strings as the other referral methods, forwarded to
        // trackReferralInfoPageSeen.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackReferralInfoPageSeen(context, screenName, collectionName, presetCode);
            firstTracker.trackReferralInfoPageSeen(context, screenName, collectionName, presetCode);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackReferralInfoPageSeen(context, screenName, collectionName, presetCode);
        }
    }

    /**
     * Records trackShareButtonTapped.
     */
    public void trackShareButtonTapped(Context context, String screenName, String collectionName, String presetCode) {
        // The share event carries only the three strings. This method does not launch any sharing.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackShareButtonTapped(context, screenName, collectionName, presetCode);
            firstTracker.trackShareButtonTapped(context, screenName, collectionName, presetCode);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackShareButtonTapped(context, screenName, collectionName, presetCode);
        }
    }

    /**
     * intensity is a boxed Integer forwarded without unboxing, so a null intensity does not throw
     * in this method.
     */
    public void logIntensityChanged(Context context, String presetPlan, String presetCode, String collectionName, Integer intensity) {
        // intensity reaches the trackers still boxed, so any unboxing happens inside each tracker.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackIntensityChanged(context, presetPlan, presetCode, collectionName, intensity);
            firstTracker.trackIntensityChanged(context, presetPlan, presetCode, collectionName, intensity);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackIntensityChanged(context, presetPlan, presetCode, collectionName, intensity);
        }
    }

    /**
     * Reads response.getOffers() up to three times, so a null response or a null offers object
     * throws NullPointerException before any flag is read.
     */
    public void trackOffersResponse(Context context, GetOffersResponse response) {
        // Worked case: special null, daily set and weekly null passes the check. If all three are
        // null, no tracker is called even with both flags on.
        if (response.getOffers().getSpecial() != null || response.getOffers().getDaily() != null || response.getOffers().getWeekly() != null) {
            if (FeatureFlags.isCropEnabled()) {
                secondTracker.trackOffersLoaded(context, response);
                firstTracker.trackOffersLoaded(context, response);
            }
            if (FeatureFlags.isWatermarkEnabled()) {
                thirdTracker.trackOffersLoaded(context, response);
            }
        }
    }

    /**
     * startDate, endDate, remainingTime and price pass through with no ordering or range checks.
     * offerTitle and offerType stay strings, and testType is an int.
     */
    public void trackOfferDetailPageSeen(Context context, String offerTitle, String offerDesc, long startDate, long endDate, long remainingTime, double price, String offerType, int offerId, String currency, int testType) {
        // offerId is an int and currency is a string. All ten payload values reach each tracker
        // unchanged.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackOfferDetailPageSeen(context, offerTitle, offerDesc, startDate, endDate, remainingTime, price, offerType, offerId, currency, testType);
            firstTracker.trackOfferDetailPageSeen(context, offerTitle, offerDesc, startDate, endDate, remainingTime, price, offerType, offerId, currency, testType);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackOfferDetailPageSeen(context, offerTitle, offerDesc, startDate, endDate, remainingTime, price, offerType, offerId, currency, testType);
        }
    }

    /**
     * Sends trackSpecialViewed. The five methods after it take the same Special and differ only in
     * which tracker method they call.
     */
    public void trackSpecial(Context context, Special special) {
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackSpecialViewed(context, special);
            firstTracker.trackSpecialViewed(context, special);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackSpecialViewed(context, special);
        }
    }

    /**
     * Records trackSpecialBuyButtonTapped.
     */
    public void trackSpecialAlt(Context context, Special special) {
        // The same Special object is shared with each tracker called.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackSpecialBuyButtonTapped(context, special);
            firstTracker.trackSpecialBuyButtonTapped(context, special);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackSpecialBuyButtonTapped(context, special);
        }
    }

    /**
     * Records trackSpecialPaymentMethodRetrieved.
     */
    public void trackSpecialSecond(Context context, Special special) {
        // Sends trackSpecialPaymentMethodRetrieved. The method's name does not indicate which
        // event it sends.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackSpecialPaymentMethodRetrieved(context, special);
            firstTracker.trackSpecialPaymentMethodRetrieved(context, special);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackSpecialPaymentMethodRetrieved(context, special);
        }
    }

    /**
     * Records trackSpecialFirstPaymentMethodCreated.
     */
    public void trackSpecialThird(Context context, Special special) {
        // Sends trackSpecialFirstPaymentMethodCreated with the Special unchanged.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackSpecialFirstPaymentMethodCreated(context, special);
            firstTracker.trackSpecialFirstPaymentMethodCreated(context, special);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackSpecialFirstPaymentMethodCreated(context, special);
        }
    }

    /**
     * Records trackSpecialCompletePurchaseTapped.
     */
    public void trackSpecialFourth(Context context, Special special) {
        // Sends trackSpecialCompletePurchaseTapped with the Special unchanged.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackSpecialCompletePurchaseTapped(context, special);
            firstTracker.trackSpecialCompletePurchaseTapped(context, special);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackSpecialCompletePurchaseTapped(context, special);
        }
    }

    /**
     * Sends trackSpecialPurchased for the given Special. A null Special is forwarded without a
     * check.
     */
    public void trackSpecialFifth(Context context, Special special) {
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackSpecialPurchased(context, special);
            firstTracker.trackSpecialPurchased(context, special);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackSpecialPurchased(context, special);
        }
    }

    /**
     * Records trackPresetFavorited.
     */
    public void logAddedToFavorites(Context context, String presetCode, String collectionName, String presetPlan, String screenName) {
        // presetCode comes first here, unlike logPresetApplied where presetPlan leads.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackPresetFavorited(context, presetCode, collectionName, presetPlan, screenName);
            firstTracker.trackPresetFavorited(context, presetCode, collectionName, presetPlan, screenName);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackPresetFavorited(context, presetCode, collectionName, presetPlan, screenName);
        }
    }

    /**
     * Records trackFavPresetRemoved.
     */
    public void logRemovedFromFavorites(Context context, String presetCode, String collectionName, String presetPlan, String screenName) {
        // Uses the same argument order as logAddedToFavorites but sends trackFavPresetRemoved.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackFavPresetRemoved(context, presetCode, collectionName, presetPlan, screenName);
            firstTracker.trackFavPresetRemoved(context, presetCode, collectionName, presetPlan, screenName);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackFavPresetRemoved(context, presetCode, collectionName, presetPlan, screenName);
        }
    }

    /**
     * Records trackFavPresetsPageSeen.
     */
    public void trackFavPresetsPageSeen(Context context) {
        // Context-only event forwarded to trackFavPresetsPageSeen.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackFavPresetsPageSeen(context);
            firstTracker.trackFavPresetsPageSeen(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackFavPresetsPageSeen(context);
        }
    }

    /**
     * Records trackFavPresetPremiumDialogSeen.
     */
    public void trackFavPresetPremiumDialogSeen(Context context, String presetCode, String collectionName, String presetPlan, String screenName) {
        // Uses the same presetCode, collectionName, presetPlan, screenName order as the favorite
        // methods.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackFavPresetPremiumDialogSeen(context, presetCode, collectionName, presetPlan, screenName);
            firstTracker.trackFavPresetPremiumDialogSeen(context, presetCode, collectionName, presetPlan, screenName);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackFavPresetPremiumDialogSeen(context, presetCode, collectionName, presetPlan, screenName);
        }
    }

    /**
     * Sends trackEditedImageSavedWithFilters. Each enabled tracker gets the same ArrayList object,
     * not a copy.
     */
    public void logSave(Context context, PreviewsItem preview, String photoId, ArrayList<FilterOperation> filters) {
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackEditedImageSavedWithFilters(context, preview, photoId, filters);
            firstTracker.trackEditedImageSavedWithFilters(context, preview, photoId, filters);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackEditedImageSavedWithFilters(context, preview, photoId, filters);
        }
    }

    /**
     * Records trackImageExportedWithFilters.
     */
    public void logExport(Context context, PreviewsItem preview, String photoId, ArrayList<FilterOperation> filters, String exportType, String where) {
        // This overload reports a PreviewsItem and a filter list rather than preset and edit maps.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackImageExportedWithFilters(context, preview, photoId, filters, exportType, where);
            firstTracker.trackImageExportedWithFilters(context, preview, photoId, filters, exportType, where);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackImageExportedWithFilters(context, preview, photoId, filters, exportType, where);
        }
    }

    /**
     * Records trackEditsCopied; filters is shared by reference.
     */
    public void trackEditsCopied(Context context, PreviewsItem preview, ArrayList<FilterOperation> filters) {
        // preview and filters may be null and are still forwarded.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackEditsCopied(context, preview, filters);
            firstTracker.trackEditsCopied(context, preview, filters);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackEditsCopied(context, preview, filters);
        }
    }

    /**
     * Records trackEditsPasted; changedPhotoCount is forwarded unchecked.
     */
    public void trackEditsPasted(Context context, PreviewsItem preview, ArrayList<FilterOperation> filters, int changedPhotoCount) {
        // A changedPhotoCount of zero or below is still sent.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackEditsPasted(context, preview, filters, changedPhotoCount);
            firstTracker.trackEditsPasted(context, preview, filters, changedPhotoCount);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackEditsPasted(context, preview, filters, changedPhotoCount);
        }
    }

    /**
     * Records trackTourNextTapped with pageNumber and change unchanged.
     */
    public void trackTourNextTapped(Context context, int pageNumber, boolean change) {
        // pageNumber and change go to trackTourNextTapped exactly as received.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackTourNextTapped(context, pageNumber, change);
            firstTracker.trackTourNextTapped(context, pageNumber, change);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackTourNextTapped(context, pageNumber, change);
        }
    }

    /**
     * Records trackTourClosed; zero and negative page numbers go through.
     */
    public void trackTourClosed(Context context, int pageNumber) {
        // Only the page number is sent, and no tour progress is stored here.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackTourClosed(context, pageNumber);
            firstTracker.trackTourClosed(context, pageNumber);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackTourClosed(context, pageNumber);
        }
    }

    /**
     * Records trackTourCompleted.
     */
    public void trackTourCompleted(Context context) {
        // Context-only event forwarded to trackTourCompleted.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackTourCompleted(context);
            firstTracker.trackTourCompleted(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackTourCompleted(context);
        }
    }

    /**
     * Records trackTourStarted.
     */
    public void trackTourStarted(Context context) {
        // This class keeps no tour state, so start, next, close and completion events can arrive
        // in any order.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackTourStarted(context);
            firstTracker.trackTourStarted(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackTourStarted(context);
        }
    }

    /**
     * Records trackPremiumDialogSeen; dialogType and trigger come before preview in this signature.
     */
    public void logPremiumDialogShown(Context context, String dialogType, String trigger, PreviewsItem preview, String source, String collectionName) {
        // preview may be null. It sits between trigger and source in each tracker call.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackPremiumDialogSeen(context, dialogType, trigger, preview, source, collectionName);
            firstTracker.trackPremiumDialogSeen(context, dialogType, trigger, preview, source, collectionName);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackPremiumDialogSeen(context, dialogType, trigger, preview, source, collectionName);
        }
    }

    /**
     * Records trackContinueButtonTapped.
     */
    public void logContinueClicked(Context context) {
        // Sends trackContinueButtonTapped. Only the context is forwarded.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackContinueButtonTapped(context);
            firstTracker.trackContinueButtonTapped(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackContinueButtonTapped(context);
        }
    }

    /**
     * Records trackUpgradeButtonTapped.
     */
    public void trackUpgradeButtonTapped(Context context) {
        // Context-only event forwarded to trackUpgradeButtonTapped.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackUpgradeButtonTapped(context);
            firstTracker.trackUpgradeButtonTapped(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackUpgradeButtonTapped(context);
        }
    }

    /**
     * Records trackPurchaseCompleted.
     */
    public void onTabChange(Context context) {
        // No tab information is sent. Only the context reaches the trackers.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackPurchaseCompleted(context);
            firstTracker.trackPurchaseCompleted(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackPurchaseCompleted(context);
        }
    }

    /**
     * Records trackPaymentSuccessScreenSeen.
     */
    public void trackPaymentSuccessScreenSeen(Context context) {
        // Context-only event forwarded to trackPaymentSuccessScreenSeen.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackPaymentSuccessScreenSeen(context);
            firstTracker.trackPaymentSuccessScreenSeen(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackPaymentSuccessScreenSeen(context);
        }
    }

    /**
     * Records trackGetStartedOnPaymentSuccessTapped.
     */
    public void trackGetStartedOnPaymentSuccessTapped(Context context) {
        // Context-only event forwarded to trackGetStartedOnPaymentSuccessTapped.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackGetStartedOnPaymentSuccessTapped(context);
            firstTracker.trackGetStartedOnPaymentSuccessTapped(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackGetStartedOnPaymentSuccessTapped(context);
        }
    }

    /**
     * Records trackPremiumPaymentScreenSeen.
     */
    public void onSubmit(Context context) {
        // Nothing is submitted here. The call only forwards the context.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackPremiumPaymentScreenSeen(context);
            firstTracker.trackPremiumPaymentScreenSeen(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackPremiumPaymentScreenSeen(context);
        }
    }

    /**
     * Records trackPremiumBuyButtonTapped.
     */
    public void onCancel(Context context) {
        // Nothing is cancelled here. The call only forwards the context.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackPremiumBuyButtonTapped(context);
            firstTracker.trackPremiumBuyButtonTapped(context);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackPremiumBuyButtonTapped(context);
        }
    }

    /**
     * Records trackChallengesSeen.
     */
    public void trackChallengesSeen(Context context, PreviewsItem preview, String where) {
        // where follows preview and is forwarded unchecked.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackChallengesSeen(context, preview, where);
            firstTracker.trackChallengesSeen(context, preview, where);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackChallengesSeen(context, preview, where);
        }
    }

    /**
     * Records trackChallengeSelected.
     */
    public void trackChallengeSelected(Context context, PreviewsItem preview, String challengeName) {
        // challengeName follows preview, and the challenge methods below keep that order.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackChallengeSelected(context, preview, challengeName);
            firstTracker.trackChallengeSelected(context, preview, challengeName);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackChallengeSelected(context, preview, challengeName);
        }
    }

    /**
     * Records trackCaptionEntered.
     */
    public void trackCaptionEntered(Context context, PreviewsItem preview, String challengeName) {
        // Same preview-then-challengeName shape as trackChallengeSelected, sent as
        // trackCaptionEntered.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackCaptionEntered(context, preview, challengeName);
            firstTracker.trackCaptionEntered(context, preview, challengeName);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackCaptionEntered(context, preview, challengeName);
        }
    }

    /**
     * Records trackChallengeProfileCreated with three strings in order.
     */
    public void trackChallengeProfileCreated(Context context, PreviewsItem preview, String challengeName, String where, String username) {
        // username is sent last and unchecked, so it reaches every enabled tracker as given.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackChallengeProfileCreated(context, preview, challengeName, where, username);
            firstTracker.trackChallengeProfileCreated(context, preview, challengeName, where, username);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackChallengeProfileCreated(context, preview, challengeName, where, username);
        }
    }

    /**
     * Records trackChallengeEntryPosted.
     */
    public void trackChallengeEntryPosted(Context context, PreviewsItem preview, String challengeName, String where) {
        // where follows challengeName here and is forwarded unchanged.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackChallengeEntryPosted(context, preview, challengeName, where);
            firstTracker.trackChallengeEntryPosted(context, preview, challengeName, where);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackChallengeEntryPosted(context, preview, challengeName, where);
        }
    }

    /**
     * Records trackChallengeEntryUrlTapped.
     */
    public void trackChallengeEntryUrlTapped(Context context, PreviewsItem preview, String challengeName) {
        // Forwards preview and challengeName to trackChallengeEntryUrlTapped.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackChallengeEntryUrlTapped(context, preview, challengeName);
            firstTracker.trackChallengeEntryUrlTapped(context, preview, challengeName);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackChallengeEntryUrlTapped(context, preview, challengeName);
        }
    }

    /**
     * Records trackChallengeShareButtonTapped.
     */
    public void trackChallengeShareButtonTapped(Context context, PreviewsItem preview, String challengeName) {
        // Forwards preview and challengeName to trackChallengeShareButtonTapped.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackChallengeShareButtonTapped(context, preview, challengeName);
            firstTracker.trackChallengeShareButtonTapped(context, preview, challengeName);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackChallengeShareButtonTapped(context, preview, challengeName);
        }
    }

    /**
     * Records trackPaymentScreenAfterOnboardingSeen.
     */
    public void trackPremiumScreen(Context context, String dialogType, String collectionName, String trigger) {
        // trigger is the last argument here but comes right after dialogType in
        // logPremiumDialogShown, so the order must be adjusted when moving calls between the two
        // methods.
        if (FeatureFlags.isCropEnabled()) {
            secondTracker.trackPaymentScreenAfterOnboardingSeen(context, dialogType, collectionName, trigger);
            firstTracker.trackPaymentScreenAfterOnboardingSeen(context, dialogType, collectionName, trigger);
        }
        if (FeatureFlags.isWatermarkEnabled()) {
            thirdTracker.trackPaymentScreenAfterOnboardingSeen(context, dialogType, collectionName, trigger);
        }
    }
}
