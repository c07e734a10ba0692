/*
 * Turns user actions in the app into named analytics events and passes them to one shared tracker
 * session, after first writing each event to the crash-reporting log. A lazily created singleton
 * holds the TrackerSession. initMixpanel builds the session and stores it there, and the property
 * setters and track() all read it back through getInstance(), so initMixpanel or setTracker must
 * run before anything is tracked. Each tracking method builds an Event with a fixed name and adds
 * string params inside a try; when it catches an exception it prints it, reports it to Sentry and
 * still sends the event with the params added so far. Most text values are concatenated with ""
 * and then upper-cased with Locale.ENGLISH, so a null argument arrives as NULL, while values
 * passed straight to toUpperCase make a null end the param list. Several methods share one event
 * name and differ only in the params they attach.
 */
package com.rennera.analytics;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.rennera.analytics.tracker.Event;
import com.rennera.analytics.tracker.WoopraTracker;
import com.rennera.analytics.tracker.TrackerSession;
import com.rennera.network.responsemodels.GetOffersResponse;
import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.network.responsemodels.Special;
import com.rennera.refactor.processing.FilterOperation;
import com.rennera.refactor.processing.FilterParameter;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.FeatureFlags;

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
 * The class has no declared constructor, so it gets Java's public no-argument one and callers can
 * create more instances. Even so, every method reaches the session through getInstance() and never
 * through this.tracker, so all instances send through the singleton's session. The class holds no
 * per-event state: each Event is local to one call and is handed to the session at the end.
 */
public class EventLogger implements TrackerApi
{
    /**
     * Session that every event is submitted to. It stays null until setTracker runs. Only the
     * singleton's copy is ever read, because all callers go through getInstance().
     */
    private TrackerSession tracker;

    /**
     * Shared instance, created on the first getInstance() call and kept for the life of the
     * process.
     */
    private static EventLogger instance;

    /**
     * Creates the instance the first time it is called and returns that same object on every later
     * call. Nothing else in the class assigns the instance field.
     */
    public static EventLogger getInstance()
    {
        if (instance == null)
            instance = new EventLogger();
        return instance;
    }


    /**
     * Replaces the session for all later calls. Passing null makes every later track call throw at
     * submitTask, because track() does not check for it.
     */
    public void setTracker(TrackerSession tracker)
    {
        this.tracker = tracker;
    }

    /**
     * Returns null until setTracker has run. Callers in this class dereference the result at once
     * and do not check it.
     */
    public TrackerSession getTracker()
    {
        return tracker;
    }

    /**
     * Creates a WoopraTracker session from the context, installs it on the singleton, stamps it
     * with appVersion and os properties and starts its heartbeat. The domain comes from the JVM
     * system property rennera.tracker.domain. When that property is unset, tracker.example is
     * used, so getSession always receives a non-null string.
     */
    @Override
    public void initMixpanel(Context context)
    {
        WoopraTracker trackerClient = WoopraTracker.create(context);
        TrackerSession session = trackerClient.getSession(System.getProperty("rennera.tracker.domain", "tracker.example"));

        // Stored on the singleton and not on this, because track() reads the session back through
        // getInstance(). Every getTracker() call below depends on this step coming first; moving
        // it later would make them dereference null.
        EventLogger.getInstance().setTracker(session);

        // A fixed literal rather than a value read from the installed package. setUserProperties
        // writes the same literal again, so a change must be made in both places or the two calls
        // will disagree.
        String appVersion = "2.0.7";
        EventLogger.getInstance().getTracker().setProperty("appVersion", appVersion);

        String osVersion = "android";
        // The os property is the constant text android on every call.
        EventLogger.getInstance().getTracker().setProperty("os", osVersion);

        // Called last, after the session is installed and its base properties are set.
        EventLogger.getInstance().getTracker().startHeartbeat();
    }

    /**
     * Copies identity and campaign values from AppPreferences onto the session. It needs the
     * session installed first, since every line dereferences getTracker(). The name and userid
     * properties both receive getUserId's value.
     */
    @Override
    public void setUserProperties(Context context)
    {
        EventLogger.getInstance().getTracker().setProperty("name", AppPreferences.getInstance().getUserId(context));
        EventLogger.getInstance().getTracker().setProperty("userid", AppPreferences.getInstance().getUserId(context));
        EventLogger.getInstance().getTracker().setProperty("email", AppPreferences.getInstance().getEmailAddress(context));

        // appVersion and os are written again here, so a session installed through setTracker
        // alone still carries them after this call.
        String appVersion = "2.0.7";
        EventLogger.getInstance().getTracker().setProperty("appVersion", appVersion);
        String osVersion = "android";
        EventLogger.getInstance().getTracker().setProperty("os", osVersion);

        // Each UTM value is read twice, once for the null test and once for the value. A null
        // becomes an empty string, so the property is always written and never left over from an
        // earlier user.
        if (AppPreferences.getInstance().getUtmCampaign(context) != null)
            EventLogger.getInstance().getTracker().setProperty("utmCampaign", AppPreferences.getInstance().getUtmCampaign(context));
        else
            EventLogger.getInstance().getTracker().setProperty("utmCampaign", "");


        // Same null-to-empty rule as utmCampaign.
        if (AppPreferences.getInstance().getUtmMedium(context) != null)
            EventLogger.getInstance().getTracker().setProperty("utmMedium", AppPreferences.getInstance().getUtmMedium(context));
        else
            EventLogger.getInstance().getTracker().setProperty("utmMedium", "");


        // Same null-to-empty rule as utmCampaign.
        if (AppPreferences.getInstance().getUtmSource(context) != null)
            EventLogger.getInstance().getTracker().setProperty("utmSource", AppPreferences.getInstance().getUtmSource(context));
        else
            EventLogger.getInstance().getTracker().setProperty("utmSource", "");

        // The heartbeat is started here as well as in initMixpanel, so either call order ends with
        // it running.
        EventLogger.getInstance().getTracker().startHeartbeat();
    }

    /**
     * numOfPhotos is sent as given and is not checked against the length of idOfPhotos. where is
     * upper-cased; a null where is sent as NULL.
     */
    @Override
    public void trackPhotosPickedFromGallery(Context context, int numOfPhotos, String[] idOfPhotos, String where)
    {
        Event event = new Event("PHOTOS_PICKED_FROM_GALLERY");
        try
        {
            event.addParam("numOfPhotos", "" + numOfPhotos);
            // Concatenating a List produces its bracketed toString form, so ids {"a","b"} are sent
            // as "[a, b]". A null array makes Arrays.asList throw NullPointerException. The catch
            // then keeps numOfPhotos but drops idOfPhoto and where.
            event.addParam("idOfPhoto", "" + Arrays.asList(idOfPhotos));
            // where + "" turns null into the text null before upper-casing, so a missing location
            // gives NULL instead of an exception.
            event.addParam("where", (where + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            // Every method in this class handles failures the same way: the stack trace is
            // printed, the exception goes to Sentry, and execution falls through to track() with
            // whatever params were added before the throw.
            e.printStackTrace();
            Sentry.capture(e);
        }
        // Sits outside the try, so the event is submitted even when building its params failed
        // part-way.
        track(event);
    }

    /**
     * Both names are upper-cased with Locale.ENGLISH, so the result does not depend on the device
     * locale. For example, Summer becomes SUMMER, and a null name becomes NULL.
     */
    @Override
    public void trackCollectionDetailViewed(Context context, String collectionName, String screenName)
    {
        Event event = new Event("VIEW_COLLECTION_DETAIL");
        try
        {
            event.addParam("collectionName", (collectionName + "").toUpperCase(Locale.ENGLISH));
            event.addParam("screenName", (screenName + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * The preset and collection texts are upper-cased. emojiCode is sent as its decimal text, and
     * photoId keeps its casing, so a null photoId is sent as lower-case null.
     */
    @Override
    public void trackPresetApplied(Context context, String presetPlan, String presetCode, String collectionName, int emojiCode, String photoId)
    {
        Event event = new Event("APPLY_PRESET_ACTION");
        try
        {
            event.addParam("presetPlan", (presetPlan + "").toUpperCase(Locale.ENGLISH));
            event.addParam("presetCode", (presetCode + "").toUpperCase(Locale.ENGLISH));
            event.addParam("collectionName", (collectionName + "").toUpperCase(Locale.ENGLISH));
            event.addParam("emojiCode", emojiCode + "");
            event.addParam("idOfPhoto", photoId + "");
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Builds the same five preset params as trackPresetApplied, then reads edit values from
     * eventInfo by fixed keys. The order matters: a failure at any step drops only the params that
     * come after it. SAVE_EDITED_IMAGE is also sent by trackEditedImageSavedWithFilters with a
     * different param set.
     */
    @Override
    public void trackEditedImageSaved(Context context, String presetPlan, String presetCode, String collectionName, int emojiCode, String photoId,
                                      HashMap<String, Object> eventInfo)
    {
        Event event = new Event("SAVE_EDITED_IMAGE");
        int rotateVal = 0;
        try
        {
            event.addParam("presetPlan", (presetPlan + "").toUpperCase(Locale.ENGLISH));
            event.addParam("presetCode", (presetCode + "").toUpperCase(Locale.ENGLISH));
            event.addParam("collectionName", (collectionName + "").toUpperCase(Locale.ENGLISH));
            event.addParam("emojiCode", emojiCode + "");
            event.addParam("idOfPhoto", photoId + "");

            // Missing map entries give null, which is sent as the text null. A null eventInfo map
            // throws here, leaving only the five preset params on the event.
            event.addParam("contrast", eventInfo.get("contrast") + "");
            event.addParam("brightness", eventInfo.get("brightness") + "");
            event.addParam("saturation", eventInfo.get("saturation") + "");
            // The cast and auto-unboxing require rotate to be present and to be an Integer. A
            // missing value throws NullPointerException and a value of another type throws
            // ClassCastException. Either one skips rotate, crop and intensityValue.
            rotateVal = (Integer) eventInfo.get("rotate");
            // Java's remainder keeps the sign of the left operand: 450 is sent as 90, 720 as 0,
            // and -90 stays -90 rather than becoming 270.
            event.addParam("rotate", rotateVal % 360 + "");
            // The param key is crop, but its value comes from the cropOccurrence entry. A missing
            // entry gives null.
            event.addParam("crop", eventInfo.get("cropOccurrence") + "");


            // intensityValue is added only when the key exists, its value is non-null and it is
            // not exactly 255. For example, 128 is sent and 255 is left out. The comparison
            // unboxes, so it tests the number and not object identity, and a non-Integer value
            // throws ClassCastException here.
            if (eventInfo.containsKey("intensity") && eventInfo.get("intensity") != null && ((Integer) eventInfo.get("intensity")) != 255)
            {
                event.addParam("intensityValue", (Integer) eventInfo.get("intensity") + "");
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Shares its rotate, crop and intensity rules with trackEditedImageSaved, but presetPlan comes
     * from type and the preset fields come from the presetInfo map by key. A missing presetInfo
     * entry is sent as NULL, or as null for emojiCode, which is not upper-cased.
     */
    @Override
    public void trackImageExported(Context context, String type, Map<String, Object> presetInfo, String photoId,
                                   Map<String, Object> eventInfo, String saveOrShare, String where)
    {
        Event event = new Event("EXPORT_IMAGE");
        int rotateVal = 0;
        try
        {
            event.addParam("presetPlan", (type + "").toUpperCase(Locale.ENGLISH));
            // A null presetInfo map throws here, so only presetPlan is added before the catch.
            event.addParam("presetCode", (presetInfo.get("presetCode") + "").toUpperCase(Locale.ENGLISH));
            event.addParam("collectionName", (presetInfo.get("collectionName") + "").toUpperCase(Locale.ENGLISH));
            event.addParam("emojiCode", presetInfo.get("emojiCode") + "");
            event.addParam("idOfPhoto", photoId + "");

            event.addParam("contrast", eventInfo.get("contrast") + "");
            event.addParam("brightness", eventInfo.get("brightness") + "");
            event.addParam("saturation", eventInfo.get("saturation") + "");

            // Absent or non-Integer rotate values throw. Because type and where are added later,
            // they are lost along with crop and intensityValue.
            rotateVal = (Integer) eventInfo.get("rotate");
            event.addParam("rotate", rotateVal % 360 + "");

            event.addParam("crop", eventInfo.get("cropOccurrence") + "");

            // saveOrShare goes out under the key type and where under where, both upper-cased,
            // with nulls sent as NULL.
            event.addParam("type", (saveOrShare + "").toUpperCase(Locale.ENGLISH));
            event.addParam("where", (where + "").toUpperCase(Locale.ENGLISH));

            // Same 255 rule as trackEditedImageSaved; it is added last, so no other param depends
            // on it.
            if (eventInfo.containsKey("intensity") && eventInfo.get("intensity") != null && ((Integer) eventInfo.get("intensity")) != 255)
            {
                event.addParam("intensityValue", (Integer) eventInfo.get("intensity") + "");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * tabName is sent under the where key, upper-cased. tabId is sent as decimal text, and photoId
     * keeps its casing.
     */
    @Override
    public void trackEditPageViewed(Context context, String photoId, int tabId, String tabName)
    {
        Event event = new Event("VIEW_EDIT_PAGE");
        try
        {
            event.addParam("idOfPhoto", photoId + "");
            event.addParam("tabId", tabId + "");
            event.addParam("where", (tabName + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * numOfPhotos is sent separately from the list and is not compared with its size.
     */
    @Override
    public void trackPhotoDeleted(Context context, int numOfPhotos, List<String> idOfPhotosList, boolean hasError)
    {
        Event event = new Event("DELETE_PHOTO");
        // The array is sized and filled before the try. A null list therefore throws
        // NullPointerException out of the method, and no event is sent.
        String[] idOfPhotos = new String[idOfPhotosList.size()];
        // toArray into an array of exactly the list's size fills that same array in list order.
        idOfPhotosList.toArray(idOfPhotos);
        try
        {
            event.addParam("numOfPhotos", numOfPhotos + "");
            // Same bracketed list text as trackPhotosPickedFromGallery. An empty list is sent as
            // "[]".
            event.addParam("idOfPhoto", "" + Arrays.asList(idOfPhotos));
            // A boolean concatenates to lower-case true or false.
            event.addParam("hasError", hasError + "");
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Both arguments go through the ""-concatenation, so nulls arrive as NULL and both params are
     * always added.
     */
    @Override
    public void trackPresetInfoDialogShown(Context context, String presetCode, String collectionName)
    {
        Event event = new Event("PRESET_INFO_DIALOG_SHOWN");
        try
        {
            event.addParam("presetCode", (presetCode + "").toUpperCase(Locale.ENGLISH));
            event.addParam("presetPlan", (collectionName + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * from_edit_screen is sent as lower-case true or false, whereas trackTourNextTapped sends
     * upper-case TRUE or FALSE.
     */
    @Override
    public void trackShopViewed(Context context, boolean from_edit_screen, String screenName)
    {
        Event event = new Event("VIEW_SHOP");
        try
        {
            event.addParam("isFromEditScreen", from_edit_screen + "");
            event.addParam("screenName", (screenName + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * The id is not upper-cased, so a null id is sent as lower-case null.
     */
    @Override
    public void trackRetryImageTapped(Context context, String photoId)
    {
        Event event = new Event("RETRY_IMAGE_TAPPED");
        try
        {
            event.addParam("idOfPhoto", "" + photoId);
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * The location text is upper-cased; a null location is sent as NULL.
     */
    @Override
    public void trackEmailNextTapped(Context context, String nextButtonLocation)
    {
        Event event = new Event("EMAIL_SCREEN_NEXT_TAPPED");
        try
        {
            event.addParam("nextButtonLocation", (nextButtonLocation + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * errorMessage is upper-cased like every other text param, so the message keeps its words but
     * loses its original casing.
     */
    @Override
    public void trackOnboardingError(Context context, String errorMessage, String screenName)
    {
        Event event = new Event("ERROR_ONBOARDING");
        try
        {
            event.addParam("errorMessage", (errorMessage + "").toUpperCase(Locale.ENGLISH));
            event.addParam("screenName", (screenName + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Same single upper-cased param as trackEmailNextTapped, under a different event name.
     */
    @Override
    public void trackPasswordNextTapped(Context context, String nextButtonLocation)
    {
        Event event = new Event("PASSWORD_SCREEN_NEXT_TAPPED");
        try
        {
            event.addParam("nextButtonLocation", (nextButtonLocation + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Methods with no params skip the try entirely. track() still writes them to the
     * crash-reporting log before submitting.
     */
    @Override
    public void trackPrivacyPolicyTapped(Context context)
    {
        track(new Event("PRIVACY_POLICY_TAPPED"));
    }

    @Override
    public void trackPrivacyPolicyClosed(Context context)
    {
        track(new Event("PRIVACY_POLICY_CLOSED"));
    }

    /**
     * backActionLocation is upper-cased; a null value is sent as NULL.
     */
    @Override
    public void trackPasswordScreenBackTapped(Context context, String backActionLocation)
    {
        Event event = new Event("GO_BACK_FROM_PASSWORD_SCREEN");
        try
        {
            event.addParam("backActionLocation", (backActionLocation + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    @Override
    public void trackForgotPasswordTapped(Context context)
    {
        track(new Event("FORGOT_PASSWORD_TAPPED"));
    }

    /**
     * screenName is the only param.
     */
    @Override
    public void trackLoginRequested(Context context, String screenName)
    {
        Event event = new Event("LOGIN_REQUEST");
        try
        {
            event.addParam("screenName", (screenName + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    @Override
    public void trackLoginSucceeded(Context context)
    {
        track(new Event("LOGIN_SUCCESS"));
    }

    /**
     * The screen name goes out under the nextButtonLocation key, next to the button text. Both are
     * upper-cased and default to NULL.
     */
    @Override
    public void trackPromoCodeNextTapped(Context context, String screenName, String buttonText)
    {
        Event event = new Event("PROMO_CODE_NEXT_TAPPED");
        try
        {
            event.addParam("nextButtonLocation", (screenName + "").toUpperCase(Locale.ENGLISH));
            event.addParam("buttonText", (buttonText + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    @Override
    public void trackSignupRequested(Context context)
    {
        track(new Event("SIGNUP_REQUEST"));
    }

    @Override
    public void trackSignupSucceeded(Context context)
    {
        track(new Event("SIGNUP_SUCCESS"));
    }

    @Override
    public void trackUseDifferentAccount(Context context)
    {
        track(new Event("USE_DIFFERENT_ACCOUNT"));
    }

    @Override
    public void trackActivationScreenClosed(Context context)
    {
        track(new Event("ACTIVATION_SCREEN_CLOSED"));
    }

    /**
     * resendType is upper-cased, for example sms becomes SMS.
     */
    @Override
    public void trackResendButtonTapped(Context context, String resendType)
    {
        Event event = new Event("RESEND_BUTTON_TAPPED");
        try
        {
            event.addParam("resendType", (resendType + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Both values are upper-cased with Locale.ENGLISH, and nulls are sent as NULL.
     */
    @Override
    public void trackEmailChecked(Context context, String screenName, String email)
    {
        Event event = new Event("CHECK_EMAIL");
        try
        {
            event.addParam("screenName", (screenName + "").toUpperCase(Locale.ENGLISH));
            event.addParam("email", (email + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * isEmailExist is sent as lower-case true or false, and email is upper-cased.
     */
    @Override
    public void trackEmailCheckSucceeded(Context context, boolean isEmailExist, String email)
    {
        Event event = new Event("CHECK_EMAIL_SUCCESS");
        try
        {
            event.addParam("isEmailExist", isEmailExist + "");
            event.addParam("email", (email + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    @Override
    public void trackForceUpdateDialogSeen(Context context)
    {
        track(new Event("FORCE_UPDATE_DIALOG_SEEN"));
    }

    @Override
    public void trackUpdateAppTapped(Context context)
    {
        track(new Event("UPDATE_APP_TAPPED"));
    }

    /**
     * This method and the two after it send one upper-cased screenName, each under its own event
     * name.
     */
    @Override
    public void trackPremiumUserPageSeen(Context context, String screenName)
    {
        Event event = new Event("PREMIUM_USER_PAGE_SEEN");
        try
        {
            event.addParam("screenName", (screenName + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    @Override
    public void trackSubscriptionsPageSeen(Context context, String screenName)
    {
        Event event = new Event("SUBSCRIPTIONS_PAGE_SEEN");
        try
        {
            event.addParam("screenName", (screenName + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    @Override
    public void trackPaymentMethodsPageSeen(Context context, String screenName)
    {
        Event event = new Event("PAYMENT_METHODS_PAGE_SEEN");
        try
        {
            event.addParam("screenName", (screenName + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    @Override
    public void trackDiscoverNowTapped(Context context)
    {
        track(new Event("DISCOVER_NOW_BUTTON_TAPPED"));
    }

    /**
     * Reads six fixed keys from the JSON item. JSONObject.get throws JSONException for a missing
     * key, which is caught and ends the param list at that key. Only JSONException is caught, so a
     * null item throws NullPointerException out of the method and no event is sent.
     */
    @Override
    public void trackSubscriptionItemTapped(Context context, JSONObject item)
    {
        Event event = new Event("SUBSCRIPTION_ITEM_TAPPED");
        try
        {
            event.addParam("title", (item.get("title") + "").toUpperCase(Locale.ENGLISH));
            // subscriptionId and productId keep their original text; the other four values are
            // upper-cased. A JSON null value comes back as JSONObject.NULL, whose text is null.
            event.addParam("subscriptionId", item.get("subscriptionId") + "");
            event.addParam("interval", (item.get("interval") + "").toUpperCase(Locale.ENGLISH));
            event.addParam("status", (item.get("status") + "").toUpperCase(Locale.ENGLISH));
            event.addParam("productId", item.get("productId") + "");
            event.addParam("productType", (item.get("productType") + "").toUpperCase(Locale.ENGLISH));

        } catch (JSONException e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Same keys, order and failure rules as trackSubscriptionItemTapped, under a different event
     * name.
     */
    @Override
    public void trackCancelSubscriptionTapped(Context context, JSONObject item)
    {
        Event event = new Event("CANCEL_SUBSCRIPTION_TAPPED");
        try
        {
            event.addParam("title", (item.get("title") + "").toUpperCase(Locale.ENGLISH));
            event.addParam("subscriptionId", item.get("subscriptionId") + "");
            event.addParam("interval", (item.get("interval") + "").toUpperCase(Locale.ENGLISH));
            event.addParam("status", (item.get("status") + "").toUpperCase(Locale.ENGLISH));
            event.addParam("productId", item.get("productId") + "");
            event.addParam("productType", (item.get("productType") + "").toUpperCase(Locale.ENGLISH));

        } catch (JSONException e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Same keys, order and failure rules as trackSubscriptionItemTapped.
     */
    @Override
    public void trackSubscriptionCancelled(Context context, JSONObject item)
    {
        Event event = new Event("SUBSCRIPTION_CANCELLED");
        try
        {
            event.addParam("title", (item.get("title") + "").toUpperCase(Locale.ENGLISH));
            event.addParam("subscriptionId", item.get("subscriptionId") + "");
            event.addParam("interval", (item.get("interval") + "").toUpperCase(Locale.ENGLISH));
            event.addParam("status", (item.get("status") + "").toUpperCase(Locale.ENGLISH));
            event.addParam("productId", item.get("productId") + "");
            event.addParam("productType", (item.get("productType") + "").toUpperCase(Locale.ENGLISH));

        } catch (JSONException e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Every argument becomes one param, in the order shown. Text values are upper-cased with nulls
     * as NULL, productId is decimal text, and price is a double's Java text.
     */
    @Override
    public void trackFirstPaymentMethodCreated(Context context, String screenName, int productId, String productType,
                                               String titleName, String interval, double price, String currency, String collectionName,
                                               String presetPlan, String presetCode)
    {
        Event event = new Event("CREATE_FIRST_PAYMENT_METHOD");
        try
        {
            event.addParam("screenName", (screenName + "").toUpperCase(Locale.ENGLISH));
            event.addParam("productId", productId + "");
            event.addParam("productType", (productType + "").toUpperCase(Locale.ENGLISH));
            event.addParam("titleName", (titleName + "").toUpperCase(Locale.ENGLISH));
            event.addParam("interval", (interval + "").toUpperCase(Locale.ENGLISH));
            // A double concatenates in Java's Double.toString form: 4.99 is sent as 4.99, and 5 is
            // sent as 5.0.
            event.addParam("price", price + "");
            event.addParam("currency", (currency + "").toUpperCase(Locale.ENGLISH));
            event.addParam("collectionName", (collectionName + "").toUpperCase(Locale.ENGLISH));
            event.addParam("presetPlan", (presetPlan + "").toUpperCase(Locale.ENGLISH));
            event.addParam("presetCode", (presetCode + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Same params and order as trackFirstPaymentMethodCreated. PAYMENT_METHOD_RETRIEVED is also
     * sent by trackSpecialPaymentMethodRetrieved, which carries offer params instead of product
     * params.
     */
    @Override
    public void trackPaymentMethodRetrieved(Context context, String screenName, int productId, String productType,
                                            String titleName, String interval, double price, String currency, String collectionName,
                                            String presetPlan, String presetCode)
    {
        Event event = new Event("PAYMENT_METHOD_RETRIEVED");
        try
        {
            event.addParam("screenName", (screenName + "").toUpperCase(Locale.ENGLISH));
            event.addParam("productId", productId + "");
            event.addParam("productType", (productType + "").toUpperCase(Locale.ENGLISH));
            event.addParam("titleName", (titleName + "").toUpperCase(Locale.ENGLISH));
            event.addParam("interval", (interval + "").toUpperCase(Locale.ENGLISH));
            event.addParam("price", price + "");
            event.addParam("currency", (currency + "").toUpperCase(Locale.ENGLISH));
            event.addParam("collectionName", (collectionName + "").toUpperCase(Locale.ENGLISH));
            event.addParam("presetPlan", (presetPlan + "").toUpperCase(Locale.ENGLISH));
            event.addParam("presetCode", (presetCode + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }


    /**
     * Product fields are read from the JSON object first, then the plain arguments. Only
     * JSONException is caught. A missing product key therefore drops that key and every param
     * after it, including screenName and price, and a null product throws out of the method before
     * track().
     */
    @Override
    public void trackCompletePurchaseTapped(Context context, JSONObject product, String screenName,
                                            double price, String currency, String collectionName,
                                            String presetPlan, String presetCode)
    {
        Event event = new Event("COMPLETE_PURCHASE_TAPPED");
        try
        {
            event.addParam("productId", product.get("productId") + "");
            event.addParam("productType", (product.get("productType") + "").toUpperCase(Locale.ENGLISH));
            event.addParam("title", (product.get("title") + "").toUpperCase(Locale.ENGLISH));
            event.addParam("interval", (product.get("interval") + "").toUpperCase(Locale.ENGLISH));
            event.addParam("screenName", (screenName + "").toUpperCase(Locale.ENGLISH));
            event.addParam("price", price + "");
            event.addParam("currency", (currency + "").toUpperCase(Locale.ENGLISH));
            event.addParam("collectionName", (collectionName + "").toUpperCase(Locale.ENGLISH));
            event.addParam("presetPlan", (presetPlan + "").toUpperCase(Locale.ENGLISH));
            event.addParam("presetCode", (presetCode + "").toUpperCase(Locale.ENGLISH));
        } catch (JSONException e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }


    /**
     * Same params and failure rules as trackCompletePurchaseTapped. COMPLETE_PURCHASE_SUCCESS is
     * also sent by trackSpecialPurchased, and by trackPurchaseCompleted when the current user is
     * absent or not logged in.
     */
    @Override
    public void trackPurchaseSucceeded(Context context, JSONObject product, String screenName, double price,
                                       String currency, String collectionName, String presetPlan, String presetCode)
    {
        final Event event = new Event("COMPLETE_PURCHASE_SUCCESS");
        try
        {
            event.addParam("productId", product.get("productId") + "");
            event.addParam("productType", (product.get("productType") + "").toUpperCase(Locale.ENGLISH));
            event.addParam("title", (product.get("title") + "").toUpperCase(Locale.ENGLISH));
            event.addParam("interval", (product.get("interval") + "").toUpperCase(Locale.ENGLISH));
            event.addParam("screenName", (screenName + "").toUpperCase(Locale.ENGLISH));
            event.addParam("price", price + "");
            event.addParam("currency", (currency + "").toUpperCase(Locale.ENGLISH));
            event.addParam("collectionName", (collectionName + "").toUpperCase(Locale.ENGLISH));
            event.addParam("presetPlan", (presetPlan + "").toUpperCase(Locale.ENGLISH));
            event.addParam("presetCode", (presetCode + "").toUpperCase(Locale.ENGLISH));
        } catch (JSONException e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }


    /**
     * Catches every Exception, not only JSONException. A null product is therefore reported, and
     * the event still goes out carrying only screenName, which is added before the first product
     * read.
     */
    @Override
    public void trackPaymentScreenSeen(Context context, JSONObject product, String screenName,
                                       String collectionName, String presetPlan, String presetCode)
    {
        Event event = new Event("PAYMENT_SCREEN_SEEN");
        try
        {
            event.addParam("screenName", (screenName + "").toUpperCase(Locale.ENGLISH));
            // productId, productType and title are sent with their original text. Only the three
            // plain text arguments are upper-cased.
            event.addParam("productId", product.get("productId") + "");
            event.addParam("productType", product.get("productType") + "");
            event.addParam("title", product.get("title") + "");
            event.addParam("collectionName", (collectionName + "").toUpperCase(Locale.ENGLISH));
            event.addParam("presetPlan", (presetPlan + "").toUpperCase(Locale.ENGLISH));
            event.addParam("presetCode", (presetCode + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }


    /**
     * Only JSONException is caught, as in trackCompletePurchaseTapped.
     * PAYMENT_SCREEN_BUY_BUTTON_TAPPED is also sent by trackSpecialBuyButtonTapped and
     * trackPremiumBuyButtonTapped.
     */
    @Override
    public void trackPaymentBuyButtonTapped(Context context, JSONObject product, String screenName, double price,
                                            String currency, String collectionName, String presetPlan, String presetCode)
    {
        Event event = new Event("PAYMENT_SCREEN_BUY_BUTTON_TAPPED");
        try
        {
            event.addParam("productId", product.get("productId") + "");
            event.addParam("productType", (product.get("productType") + "").toUpperCase(Locale.ENGLISH));
            event.addParam("title", (product.get("title") + "").toUpperCase(Locale.ENGLISH));
            event.addParam("interval", (product.get("interval") + "").toUpperCase(Locale.ENGLISH));
            event.addParam("screenName", (screenName + "").toUpperCase(Locale.ENGLISH));
            event.addParam("price", price + "");
            event.addParam("currency", (currency + "").toUpperCase(Locale.ENGLISH));
            event.addParam("collectionName", (collectionName + "").toUpperCase(Locale.ENGLISH));
            event.addParam("presetPlan", (presetPlan + "").toUpperCase(Locale.ENGLISH));
            event.addParam("presetCode", (presetCode + "").toUpperCase(Locale.ENGLISH));
        } catch (JSONException e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }


    /**
     * The param key Task keeps its capital T, the same text as the JSON key it is read from. A
     * missing key throws JSONException, which is caught. A null task is not caught.
     */
    @Override
    public void trackTaskDetailOpened(Context context, JSONObject task)
    {
        Event event = new Event("TASK_DETAIL_PAGE_OPENED");
        try
        {
            event.addParam("Task", (task.get("Task") + "").toUpperCase(Locale.ENGLISH));
            event.addParam("code", (task.get("code") + "").toUpperCase(Locale.ENGLISH));
        } catch (JSONException e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Same two keys and failure rules as trackTaskDetailOpened.
     */
    @Override
    public void trackTaskDetailCtaTapped(Context context, JSONObject task)
    {
        Event event = new Event("TASK_DETAIL_CTA_TAPPED");
        try
        {
            event.addParam("Task", (task.get("Task") + "").toUpperCase(Locale.ENGLISH));
            event.addParam("code", (task.get("code") + "").toUpperCase(Locale.ENGLISH));
        } catch (JSONException e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    @Override
    public void trackRateAndReviewTapped(Context context)
    {
        // The help-screen events from here to LOGGED_OUT carry no params.
        track(new Event("RATE_AND_REVIEW_TAPPED"));
    }

    @Override
    public void trackSupportTapped(Context context)
    {
        track(new Event("SUPPORT_TAPPED"));
    }

    @Override
    public void trackTermsTapped(Context context)
    {
        track(new Event("TERMS_AND_CONDITIONS_TAPPED"));
    }

    @Override
    public void trackTermsClosed(Context context)
    {
        track(new Event("TERMS_AND_CONDITIONS_CLOSED"));
    }

    @Override
    public void trackFaqTapped(Context context)
    {
        track(new Event("FAQ_TAPPED"));
    }

    @Override
    public void trackFaqClosed(Context context)
    {
        track(new Event("FAQ_CLOSED"));
    }

    @Override
    public void trackLoggedOut(Context context)
    {
        track(new Event("LOGGED_OUT"));
    }

    /**
     * Two upper-cased params; nulls are sent as NULL.
     */
    @Override
    public void trackPremiumInfoPageSeen(Context context, String screenName, String collectionName)
    {
        Event event = new Event("PREMIUM_INFO_PAGE_SEEN");
        try
        {
            event.addParam("screenName", (screenName + "").toUpperCase(Locale.ENGLISH));
            event.addParam("collectionName", (collectionName + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Four upper-cased params, each always added because of the ""-concatenation.
     */
    @Override
    public void trackDiscoveredPremiumPageSeen(Context context, String screenName, String
            presetPlan, String presetCode, String collectionName)
    {
        Event event = new Event("DISCOVERED_PREMIUM_PAGE_SEEN");
        try
        {
            event.addParam("screenName", (screenName + "").toUpperCase(Locale.ENGLISH));
            event.addParam("presetPlan", (presetPlan + "").toUpperCase(Locale.ENGLISH));
            event.addParam("presetCode", (presetCode + "").toUpperCase(Locale.ENGLISH));
            event.addParam("collectionName", (collectionName + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    @Override
    public void trackPremiumInfoClosed(Context context)
    {
        track(new Event("PREMIUM_INFO_PAGE_CLOSED"));
    }


    /**
     * eventFrom is sent under the where key, upper-cased.
     */
    @Override
    public void trackPhotoLimitDialogSeen(Context context, String eventFrom)
    {
        Event event = new Event("PHOTO_ADDITION_LIMITED_DIALOG_SEEN");
        try
        {
            event.addParam("where", (eventFrom + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * screenName is the only param.
     */
    @Override
    public void trackDismissTapped(Context context, String screenName)
    {
        Event event = new Event("DISMISS_TAPPED");
        try
        {
            event.addParam("screenName", (screenName + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Same three preset params as trackPresetApplied, without emoji or photo.
     */
    @Override
    public void trackPresetApplyExceededDialogSeen(Context context, String presetPlan, String presetCode, String collectionName)
    {
        Event event = new Event("PRESET_APPLY_EXCEEDED_DIALOG_SEEN");
        try
        {
            event.addParam("presetPlan", (presetPlan + "").toUpperCase(Locale.ENGLISH));
            event.addParam("presetCode", (presetCode + "").toUpperCase(Locale.ENGLISH));
            event.addParam("collectionName", (collectionName + "").toUpperCase(Locale.ENGLISH));

        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    @Override
    public void trackAppSession(Context context)
    {
        // Carries no params; any session detail comes from the properties set on the session
        // itself.
        track(new Event("APP_SESSION"));
    }

    @Override
    public void trackImageOpenedInGallery(Context context)
    {
        track(new Event("OPEN_IMAGE_IN_GALLERY"));
    }

    /**
     * screenName is always added, a null one as NULL. preset and colSelected are left out entirely
     * when null instead of being sent as NULL. For example, ("home", null, "p1") gives
     * screenName=HOME and presetCode=P1, with no collectionName key.
     */
    @Override
    public void trackReferralDialogSeen(Context context, String screenName, String colSelected, String preset)
    {
        Event event = new Event("REFERRAL_DIALOG_SEEN");
        try
        {
            event.addParam("screenName", (screenName + "").toUpperCase(Locale.ENGLISH));
            if (preset != null)
                event.addParam("presetCode", (preset + "").toUpperCase(Locale.ENGLISH));
            if (colSelected != null)
                event.addParam("collectionName", (colSelected + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    @Override
    public void trackReferButtonTapped(Context context, String screenName, String colSelected, String preset)
    {
        Event event = new Event("REFER_BUTTON_TAPPED");
        try
        {
            event.addParam("screenName", (screenName + "").toUpperCase(Locale.ENGLISH));
            // Same null rules as trackReferralDialogSeen.
            if (preset != null)
                event.addParam("presetCode", (preset + "").toUpperCase(Locale.ENGLISH));
            if (colSelected != null)
                event.addParam("collectionName", (colSelected + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    @Override
    public void trackReferralInfoPageSeen(Context context, String screenName, String colSelected, String preset)
    {
        Event event = new Event("REFERRAL_INFO_PAGE_SEEN");
        try
        {
            event.addParam("screenName", (screenName + "").toUpperCase(Locale.ENGLISH));
            // Same null rules as trackReferralDialogSeen.
            if (preset != null)
                event.addParam("presetCode", (preset + "").toUpperCase(Locale.ENGLISH));
            if (colSelected != null)
                event.addParam("collectionName", (colSelected + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    @Override
    public void trackShareButtonTapped(Context context, String screenName, String colSelected, String preset)
    {
        Event event = new Event("SHARE_BUTTON_TAPPED");
        try
        {
            event.addParam("screenName", (screenName + "").toUpperCase(Locale.ENGLISH));
            // Same null rules as trackReferralDialogSeen.
            if (preset != null)
                event.addParam("presetCode", (preset + "").toUpperCase(Locale.ENGLISH));
            if (colSelected != null)
                event.addParam("collectionName", (colSelected + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Every param is optional: a null argument leaves its key out. The boxed intensityValue
     * concatenates to its decimal text, so 70 is sent as 70; upper-casing digits changes nothing.
     */
    @Override
    public void trackIntensityChanged(Context context, String presetPlan, String presetCode, String collectionName, Integer intensityValue)
    {
        Event event = new Event("CHANGED_INTENSITY");
        try
        {
            if (presetPlan != null)
                event.addParam("presetPlan", (presetPlan + "").toUpperCase(Locale.ENGLISH));
            if (presetCode != null)
                event.addParam("presetCode", (presetCode + "").toUpperCase(Locale.ENGLISH));
            if (collectionName != null)
                event.addParam("collectionName", (collectionName + "").toUpperCase(Locale.ENGLISH));
            if (intensityValue != null)
                event.addParam("intensityValue", (intensityValue + "").toUpperCase(Locale.ENGLISH));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Reports the special offer from an offers response. HAS_OFFER is sent even when there is no
     * offer, in which case it carries no params.
     */
    @Override
    public void trackOffersLoaded(Context context, GetOffersResponse res)
    {
        Event event = new Event("HAS_OFFER");
        try
        {
            // Guards the response, its offers and its special. If any of the three is null, the
            // block is skipped and the event goes out bare.
            if (res != null && res.getOffers() != null && res.getOffers().getSpecial() != null)
            {
                // Title and description are upper-cased directly. A null title throws
                // NullPointerException and ends the list before any other offer field is added.
                event.addParam("offerTitle", res.getOffers().getSpecial().getTitle().toUpperCase(Locale.ENGLISH));
                event.addParam("offerDesc", res.getOffers().getSpecial().getDescription().toUpperCase(Locale.ENGLISH));
                event.addParam("startDate", res.getOffers().getSpecial().getStartDate() + "");
                event.addParam("endDate", res.getOffers().getSpecial().getEndDate() + "");
                long currentDate = System.currentTimeMillis();
                // Absolute difference from the current clock reading. For example, endDate 10000
                // with the clock at 4000 gives 6000, and endDate 4000 with the clock at 10000 also
                // gives 6000, so the value does not show whether the offer has ended.
                long remainingTime = Math.abs(res.getOffers().getSpecial().getEndDate() - currentDate);
                event.addParam("remainingTime", remainingTime + "");

                // Only the first consumption type is used, and an empty list skips pricing. A
                // value other than onetime, monthly or yearly adds neither price nor offerType.
                // The comparison is case-sensitive, so Monthly matches nothing.
                if (res.getOffers().getSpecial().getConsumptionTypes().size() > 0)
                {
                    if (res.getOffers().getSpecial().getConsumptionTypes().get(0).equals("onetime"))
                    {
                        event.addParam("price", String.valueOf(res.getOffers().getSpecial().getOneTimePrice()));
                        // offerType is the matched type upper-cased, for example monthly becomes
                        // MONTHLY. price is the matching price field's String.valueOf text.
                        event.addParam("offerType", res.getOffers().getSpecial().getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                    } else if (res.getOffers().getSpecial().getConsumptionTypes().get(0).equals("monthly"))
                    {
                        event.addParam("price", String.valueOf(res.getOffers().getSpecial().getMonthlyPrice()));
                        event.addParam("offerType", res.getOffers().getSpecial().getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                    } else if (res.getOffers().getSpecial().getConsumptionTypes().get(0).equals("yearly"))
                    {
                        event.addParam("price", String.valueOf(res.getOffers().getSpecial().getYearlyPrice()));
                        event.addParam("offerType", res.getOffers().getSpecial().getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                    }
                }
                // Added after pricing, so it is present whenever none of the earlier steps threw.
                event.addParam("offerID", res.getOffers().getSpecial().getId() + "");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }


    /**
     * Unlike most methods here, string arguments go straight to toUpperCase. The first null among
     * offerTitle, offerDesc, offerType and currency ends the list at that point, and the numeric
     * params after it are lost with it. For example, a null offerTitle leaves the event with no
     * params.
     */
    @Override
    public void trackOfferDetailPageSeen(Context context, String offerTitle, String offerDesc, long startDate, long endDate, long remainingTime, double price,
                                               String offerType, int offerID, String currency, int testType)
    {
        Event event = new Event("OFFER_DETAIL_PAGE_SEEN");
        try
        {
            event.addParam("offerTitle", offerTitle.toUpperCase(Locale.ENGLISH));
            event.addParam("offerDesc", offerDesc.toUpperCase(Locale.ENGLISH));
            event.addParam("startDate", startDate + "");
            event.addParam("endDate", endDate + "");
            event.addParam("remainingTime", remainingTime + "");
            // String.valueOf(double) gives Java's double text, so 9.5 is sent as 9.5 and 10 as
            // 10.0.
            event.addParam("price", String.valueOf(price));
            event.addParam("offerType", offerType.toUpperCase(Locale.ENGLISH));
            event.addParam("offerID", offerID + "");
            event.addParam("currency", currency.toUpperCase(Locale.ENGLISH));
            // The key is the lower-case testtype; its value is testType's decimal text.
            event.addParam("testtype", testType + "");
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }


    /**
     * Sends a Special's offer fields under PAYMENT_SCREEN_SEEN, the same name used by
     * trackPaymentScreenSeen and trackPremiumPaymentScreenSeen, so receivers can tell them apart
     * only by their params. A null special sends the event bare.
     */
    @Override
    public void trackSpecialViewed(Context context, Special special)
    {

        Event event = new Event("PAYMENT_SCREEN_SEEN");
        try
        {
            if (special != null)
            {
                event.addParam("offerTitle", special.getTitle().toUpperCase(Locale.ENGLISH));
                event.addParam("offerDesc", special.getDescription().toUpperCase(Locale.ENGLISH));
                event.addParam("startDate", special.getStartDate() + "");
                event.addParam("endDate", special.getEndDate() + "");
                long currentDate = System.currentTimeMillis();
                // Same absolute-difference rule as trackOffersLoaded: 6000 before the end and 6000
                // after it look the same.
                long remainingTime = Math.abs(special.getEndDate() - currentDate);

                event.addParam("remainingTime", remainingTime + "");

                // There is no size check here, unlike trackOffersLoaded. An empty consumption-type
                // list throws IndexOutOfBoundsException on get(0), which is caught and drops
                // price, offerType and offerID.
                if (special.getConsumptionTypes().get(0).equals("onetime"))
                {
                    event.addParam("price", String.valueOf(special.getOneTimePrice()));
                    event.addParam("offerType", special.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                } else if (special.getConsumptionTypes().get(0).equals("monthly"))
                {
                    event.addParam("price", String.valueOf(special.getMonthlyPrice()));
                    event.addParam("offerType", special.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                } else if (special.getConsumptionTypes().get(0).equals("yearly"))
                {
                    event.addParam("price", String.valueOf(special.getYearlyPrice()));
                    event.addParam("offerType", special.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                }
                // Reached only if nothing above threw, so a null title or an empty type list also
                // drops the offer id.
                event.addParam("offerID", special.getId() + "");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Same offer params, order and failure rules as trackSpecialViewed. It is sent as
     * PAYMENT_SCREEN_BUY_BUTTON_TAPPED, which the product and premium buy-button methods share.
     */
    @Override
    public void trackSpecialBuyButtonTapped(Context context, Special special)
    {
        Event event = new Event("PAYMENT_SCREEN_BUY_BUTTON_TAPPED");
        try
        {
            if (special != null)
            {
                event.addParam("offerTitle", special.getTitle().toUpperCase(Locale.ENGLISH));
                event.addParam("offerDesc", special.getDescription().toUpperCase(Locale.ENGLISH));
                event.addParam("startDate", special.getStartDate() + "");
                event.addParam("endDate", special.getEndDate() + "");
                long currentDate = System.currentTimeMillis();
                long remainingTime = Math.abs(special.getEndDate() - currentDate);

                event.addParam("remainingTime", remainingTime + "");

                // Unmatched consumption types leave price and offerType out but still reach
                // offerID.
                if (special.getConsumptionTypes().get(0).equals("onetime"))
                {
                    event.addParam("price", String.valueOf(special.getOneTimePrice()));
                    event.addParam("offerType", special.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                } else if (special.getConsumptionTypes().get(0).equals("monthly"))
                {
                    event.addParam("price", String.valueOf(special.getMonthlyPrice()));
                    event.addParam("offerType", special.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                } else if (special.getConsumptionTypes().get(0).equals("yearly"))
                {
                    event.addParam("price", String.valueOf(special.getYearlyPrice()));
                    event.addParam("offerType", special.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                }
                event.addParam("offerID", special.getId() + "");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Same offer params as trackSpecialViewed, sent as PAYMENT_METHOD_RETRIEVED.
     * trackPaymentMethodRetrieved sends that name with product params instead.
     */
    @Override
    public void trackSpecialPaymentMethodRetrieved(Context context, Special special)
    {
        Event event = new Event("PAYMENT_METHOD_RETRIEVED");
        try
        {

            if (special != null)
            {
                event.addParam("offerTitle", special.getTitle().toUpperCase(Locale.ENGLISH));
                event.addParam("offerDesc", special.getDescription().toUpperCase(Locale.ENGLISH));
                event.addParam("startDate", special.getStartDate() + "");
                event.addParam("endDate", special.getEndDate() + "");
                long currentDate = System.currentTimeMillis();
                long remainingTime = Math.abs(special.getEndDate() - currentDate);

                event.addParam("remainingTime", remainingTime + "");

                // As in trackSpecialViewed, get(0) is called with no size check, so an empty list
                // ends the params here.
                if (special.getConsumptionTypes().get(0).equals("onetime"))
                {
                    event.addParam("price", String.valueOf(special.getOneTimePrice()));
                    event.addParam("offerType", special.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                } else if (special.getConsumptionTypes().get(0).equals("monthly"))
                {
                    event.addParam("price", String.valueOf(special.getMonthlyPrice()));
                    event.addParam("offerType", special.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                } else if (special.getConsumptionTypes().get(0).equals("yearly"))
                {
                    event.addParam("price", String.valueOf(special.getYearlyPrice()));
                    event.addParam("offerType", special.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                }
                event.addParam("offerID", special.getId() + "");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Same offer params as trackSpecialViewed, sent as CREATE_FIRST_PAYMENT_METHOD, a name shared
     * with trackFirstPaymentMethodCreated.
     */
    @Override
    public void trackSpecialFirstPaymentMethodCreated(Context context, Special special)
    {
        Event event = new Event("CREATE_FIRST_PAYMENT_METHOD");
        try
        {

            if (special != null)
            {
                event.addParam("offerTitle", special.getTitle().toUpperCase(Locale.ENGLISH));
                event.addParam("offerDesc", special.getDescription().toUpperCase(Locale.ENGLISH));
                event.addParam("startDate", special.getStartDate() + "");
                event.addParam("endDate", special.getEndDate() + "");
                long currentDate = System.currentTimeMillis();
                long remainingTime = Math.abs(special.getEndDate() - currentDate);

                event.addParam("remainingTime", remainingTime + "");

                if (special.getConsumptionTypes().get(0).equals("onetime"))
                {
                    event.addParam("price", String.valueOf(special.getOneTimePrice()));
                    event.addParam("offerType", special.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                } else if (special.getConsumptionTypes().get(0).equals("monthly"))
                {
                    event.addParam("price", String.valueOf(special.getMonthlyPrice()));
                    event.addParam("offerType", special.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                } else if (special.getConsumptionTypes().get(0).equals("yearly"))
                {
                    event.addParam("price", String.valueOf(special.getYearlyPrice()));
                    event.addParam("offerType", special.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                }
                event.addParam("offerID", special.getId() + "");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Same offer params as trackSpecialViewed, sent as COMPLETE_PURCHASE_TAPPED, a name shared
     * with trackCompletePurchaseTapped.
     */
    @Override
    public void trackSpecialCompletePurchaseTapped(Context context, Special special)
    {
        Event event = new Event("COMPLETE_PURCHASE_TAPPED");
        try
        {
            if (special != null)
            {
                event.addParam("offerTitle", special.getTitle().toUpperCase(Locale.ENGLISH));
                event.addParam("offerDesc", special.getDescription().toUpperCase(Locale.ENGLISH));
                event.addParam("startDate", special.getStartDate() + "");
                event.addParam("endDate", special.getEndDate() + "");
                long currentDate = System.currentTimeMillis();
                long remainingTime = Math.abs(special.getEndDate() - currentDate);

                event.addParam("remainingTime", remainingTime + "");

                if (special.getConsumptionTypes().get(0).equals("onetime"))
                {
                    event.addParam("price", String.valueOf(special.getOneTimePrice()));
                    event.addParam("offerType", special.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                } else if (special.getConsumptionTypes().get(0).equals("monthly"))
                {
                    event.addParam("price", String.valueOf(special.getMonthlyPrice()));
                    event.addParam("offerType", special.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                } else if (special.getConsumptionTypes().get(0).equals("yearly"))
                {
                    event.addParam("price", String.valueOf(special.getYearlyPrice()));
                    event.addParam("offerType", special.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                }
                event.addParam("offerID", special.getId() + "");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Same offer params as trackSpecialViewed, sent as COMPLETE_PURCHASE_SUCCESS, a name shared
     * with trackPurchaseSucceeded and trackPurchaseCompleted.
     */
    @Override
    public void trackSpecialPurchased(Context context, Special special)
    {
        Event event = new Event("COMPLETE_PURCHASE_SUCCESS");
        try
        {
            if (special != null)
            {
                event.addParam("offerTitle", special.getTitle().toUpperCase(Locale.ENGLISH));
                event.addParam("offerDesc", special.getDescription().toUpperCase(Locale.ENGLISH));
                event.addParam("startDate", special.getStartDate() + "");
                event.addParam("endDate", special.getEndDate() + "");
                long currentDate = System.currentTimeMillis();
                long remainingTime = Math.abs(special.getEndDate() - currentDate);

                event.addParam("remainingTime", remainingTime + "");

                // The type is matched exactly against the three lower-case words; only the
                // matching price field is read.
                if (special.getConsumptionTypes().get(0).equals("onetime"))
                {
                    event.addParam("price", String.valueOf(special.getOneTimePrice()));
                    event.addParam("offerType", special.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                } else if (special.getConsumptionTypes().get(0).equals("monthly"))
                {
                    event.addParam("price", String.valueOf(special.getMonthlyPrice()));
                    event.addParam("offerType", special.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                } else if (special.getConsumptionTypes().get(0).equals("yearly"))
                {
                    event.addParam("price", String.valueOf(special.getYearlyPrice()));
                    event.addParam("offerType", special.getConsumptionTypes().get(0).toUpperCase(Locale.ENGLISH));
                }
                event.addParam("offerID", special.getId() + "");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Arguments are upper-cased directly, so a null one throws NullPointerException. The params
     * before it stay, the rest are lost, and the event is still sent. For example, a null
     * collectionName leaves only presetCode on the event.
     */
    @Override
    public void trackPresetFavorited(Context context, String presetCode, String collectionName, String presetPlan, String screenName)
    {
        Event event = new Event("PRESET_FAVORITED");
        try
        {
            event.addParam("presetCode", presetCode.toUpperCase(Locale.ENGLISH));
            event.addParam("collectionName", collectionName.toUpperCase(Locale.ENGLISH));
            event.addParam("presetPlan", presetPlan.toUpperCase(Locale.ENGLISH));
            event.addParam("screenName", screenName.toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    @Override
    public void trackFavPresetRemoved(Context context, String presetCode, String collectionName, String presetPlan, String screenName)
    {
        Event event = new Event("FAV_PRESET_REMOVED");
        try
        {
            // Same null rule as trackPresetFavorited: the first null argument ends the param list.
            event.addParam("presetCode", presetCode.toUpperCase(Locale.ENGLISH));
            event.addParam("collectionName", collectionName.toUpperCase(Locale.ENGLISH));
            event.addParam("presetPlan", presetPlan.toUpperCase(Locale.ENGLISH));
            event.addParam("screenName", screenName.toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    @Override
    public void trackFavPresetsPageSeen(Context context)
    {
        track(new Event("FAV_PRESETS_PAGE_SEEN"));
    }

    /**
     * Unlike the two favorite methods above, this one concatenates with "" first. Nulls are sent
     * as NULL and all four params are always added.
     */
    @Override
    public void trackFavPresetPremiumDialogSeen(Context context, String presetCode, String collectionName, String presetPlan, String screenName)
    {
        Event event = new Event("FAV_PRESET_PREMIUM_DIALOG_SEEN");
        try
        {
            event.addParam("screenName", (screenName + "").toUpperCase(Locale.ENGLISH));
            event.addParam("presetPlan", (presetPlan + "").toUpperCase(Locale.ENGLISH));
            event.addParam("presetCode", (presetCode + "").toUpperCase(Locale.ENGLISH));
            event.addParam("collectionName", (collectionName + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * After the optional preset params, adds one param per filter value. The key is the filter's
     * name resource, lower-cased. A filter with several parameters gets one key per parameter,
     * written name_label; a filter with one parameter gets just its name. If getParameters() is
     * empty, the size test fails and get(0) throws IndexOutOfBoundsException, which is caught and
     * skips that filter and all later ones.
     */
    @Override
    public void trackEditsCopied(Context context, PreviewsItem preview, ArrayList<FilterOperation> filters)
    {
        Event event = new Event("COPIED_EDITS");
        try
        {
            if (preview != null)
            {
                event.addParam("presetPlan", (preview.getPresetPlan() + "").toUpperCase(Locale.ENGLISH));
                event.addParam("presetCode", (preview.getPresetCode() + "").toUpperCase(Locale.ENGLISH));
                event.addParam("collectionName", (preview.getCollectionName() + "").toUpperCase(Locale.ENGLISH));
            }
            // A null list skips the loop entirely. A null entry in the list throws and ends it
            // there.
            if (filters != null)
                for (FilterOperation filter : filters)
                {
                    // Example: a filter named Curves with parameters labelled Red and Green gives
                    // keys curves_red and curves_green, while Contrast with one parameter of value
                    // 12 gives contrast=12. Values are the parameters' concatenated text.
                    if (filter.getParameters().size() > 1)
                        for (FilterParameter param : filter.getParameters())
                        {
                            // getString resolves against the context's current resource
                            // configuration, so key text follows whichever localized string is
                            // active. A null context throws on the first filter.
                            event.addParam(context.getResources().getString(filter.getNameRes()).toLowerCase(Locale.ENGLISH) + "_" + context.getResources().getString(param.getLabelRes()).toLowerCase(Locale.ENGLISH), param.getValue() + "");
                        }
                    else
                        event.addParam(context.getResources().getString(filter.getNameRes()).toLowerCase(Locale.ENGLISH) + "", filter.getParameters().get(0).getValue() + "");
                }
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * SAVE_EDITED_IMAGE is also sent by trackEditedImageSaved, which builds its params from a map
     * rather than from filter objects.
     */
    @Override
    public void trackEditedImageSavedWithFilters(Context context, PreviewsItem preview, String photoId, ArrayList<FilterOperation> filters)
    {
        Event event = new Event("SAVE_EDITED_IMAGE");
        try
        {
            if (preview != null)
            {
                event.addParam("presetPlan", (preview.getPresetPlan() + "").toUpperCase(Locale.ENGLISH));
                event.addParam("presetCode", (preview.getPresetCode() + "").toUpperCase(Locale.ENGLISH));
                event.addParam("collectionName", (preview.getCollectionName() + "").toUpperCase(Locale.ENGLISH));
            }

            // Added before the filter loop, so a failure inside the loop still leaves the photo id
            // on the event.
            event.addParam("idOfPhoto", photoId + "");

            if (filters != null)
                for (FilterOperation filter : filters)
                {
                    // Same key scheme and the same empty-parameter rule as in
                    // trackEditsCopied.
                    if (filter.getParameters().size() > 1)
                        for (FilterParameter param : filter.getParameters())
                        {
                            event.addParam(context.getResources().getString(filter.getNameRes()).toLowerCase(Locale.ENGLISH) + "_" + context.getResources().getString(param.getLabelRes()).toLowerCase(Locale.ENGLISH), param.getValue() + "");
                        }
                    else
                        event.addParam(context.getResources().getString(filter.getNameRes()).toLowerCase(Locale.ENGLISH) + "", filter.getParameters().get(0).getValue() + "");
                }
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Sends EXPORT_IMAGE, the name also sent by trackImageExported, with params taken from the
     * preview and filters instead of maps.
     */
    @Override
    public void trackImageExportedWithFilters(Context context, PreviewsItem preview, String photoId, ArrayList<FilterOperation> filters, String saveType, String screenFrom)
    {
        Event event = new Event("EXPORT_IMAGE");
        try
        {
            if (preview != null)
            {
                event.addParam("presetPlan", (preview.getPresetPlan() + "").toUpperCase(Locale.ENGLISH));
                event.addParam("presetCode", (preview.getPresetCode() + "").toUpperCase(Locale.ENGLISH));
                event.addParam("collectionName", (preview.getCollectionName() + "").toUpperCase(Locale.ENGLISH));
            }

            // Added before the loop, so it survives a filter failure; a null id is sent as
            // lower-case null.
            event.addParam("idOfPhoto", photoId + "");

            if (filters != null)
                for (FilterOperation filter : filters)
                {
                    // Same key scheme as in trackEditsCopied. A throw inside this loop also
                    // skips type and where, because they are added after it.
                    if (filter.getParameters().size() > 1)
                        for (FilterParameter param : filter.getParameters())
                        {
                            event.addParam(context.getResources().getString(filter.getNameRes()).toLowerCase(Locale.ENGLISH) + "_" + context.getResources().getString(param.getLabelRes()).toLowerCase(Locale.ENGLISH), param.getValue() + "");
                        }
                    else
                        event.addParam(context.getResources().getString(filter.getNameRes()).toLowerCase(Locale.ENGLISH) + "", filter.getParameters().get(0).getValue() + "");
                }

            // saveType and screenFrom become type and where, upper-cased, with nulls sent as NULL.
            event.addParam("type", (saveType + "").toUpperCase(Locale.ENGLISH));
            event.addParam("where", (screenFrom + "").toUpperCase(Locale.ENGLISH));

        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * PASTED_EDITS uses the same preview and filter params as trackEditsCopied, plus a count of
     * photos.
     */
    @Override
    public void trackEditsPasted(Context context, PreviewsItem preview, ArrayList<FilterOperation> filters, int photosCount)
    {
        Event event = new Event("PASTED_EDITS");
        try
        {
            if (preview != null)
            {
                event.addParam("presetPlan", (preview.getPresetPlan() + "").toUpperCase(Locale.ENGLISH));
                event.addParam("presetCode", (preview.getPresetCode() + "").toUpperCase(Locale.ENGLISH));
                event.addParam("collectionName", (preview.getCollectionName() + "").toUpperCase(Locale.ENGLISH));
            }
            if (filters != null)
                for (FilterOperation filter : filters)
                {
                    // Same key scheme as in trackEditsCopied. A throw inside this loop also
                    // skips photoCount, because it is added after it.
                    if (filter.getParameters().size() > 1)
                        for (FilterParameter param : filter.getParameters())
                        {
                            event.addParam(context.getResources().getString(filter.getNameRes()).toLowerCase(Locale.ENGLISH) + "_" + context.getResources().getString(param.getLabelRes()).toLowerCase(Locale.ENGLISH), param.getValue() + "");
                        }
                    else
                        event.addParam(context.getResources().getString(filter.getNameRes()).toLowerCase(Locale.ENGLISH) + "", filter.getParameters().get(0).getValue() + "");
                }

            // photosCount is sent as decimal text and is not checked against anything.
            event.addParam("photoCount", photosCount + "");

        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * The tour event names are lower-case, unlike the rest of the class. tour_completed goes under
     * change as upper-case TRUE or FALSE, so (3, true) gives page_number=3 and change=TRUE.
     */
    @Override
    public void trackTourNextTapped(Context context, int next_index, boolean tour_completed)
    {
        Event event = new Event("tour_next_tapped");
        try
        {
            event.addParam("page_number", next_index + "");
            if (tour_completed)
                event.addParam("change", "TRUE");
            else
                event.addParam("change", "FALSE");
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * page_number is next_index as given, with no offset applied.
     */
    @Override
    public void trackTourClosed(Context context, int next_index)
    {
        Event event = new Event("tour_closed");
        try
        {
            event.addParam("page_number", next_index + "");
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    @Override
    public void trackTourCompleted(Context context)
    {
        track(new Event("tour_completed"));
    }

    @Override
    public void trackTourStarted(Context context)
    {
        track(new Event("tour_started"));
    }

    /**
     * dialogType is upper-cased directly, so a null dialogType throws before any other param and
     * the event goes out bare. trigger, previewsItem, filterName and screenFrom are each optional.
     * screenFrom is sent under where with its original casing.
     */
    @Override
    public void trackPremiumDialogSeen(Context context, String dialogType, String trigger, PreviewsItem previewsItem, String screenFrom, String filterName)
    {
        Event event = new Event("PREMIUM_DIALOGS_SEEN");
        try
        {
            event.addParam("dialogType", dialogType.toUpperCase(Locale.ENGLISH));

            if (trigger != null)
                event.addParam("trigger", trigger.toUpperCase(Locale.ENGLISH));

            // A non-null item adds its three preset params; nulls inside it are sent as NULL.
            if (previewsItem != null)
            {
                event.addParam("presetPlan", (previewsItem.getPresetPlan() + "").toUpperCase(Locale.ENGLISH));
                event.addParam("presetCode", (previewsItem.getPresetCode() + "").toUpperCase(Locale.ENGLISH));
                event.addParam("collectionName", (previewsItem.getCollectionName() + "").toUpperCase(Locale.ENGLISH));
            }

            if (filterName != null)
                event.addParam("collectionName", (filterName + "").toUpperCase(Locale.ENGLISH));

            if (screenFrom != null)
                event.addParam("where", screenFrom);

        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Copies each non-null field of UserInfo.getCurrent() onto the event, upper-cased with
     * Locale.ENGLISH. Null fields are left out rather than sent as NULL, and a null current user
     * sends the event bare. getCurrent() is called again for every field, so all reads assume it
     * keeps returning the same user during the call.
     */
    @Override
    public void trackContinueButtonTapped(Context context)
    {
        Event event = new Event("CONTINUE_BUTTON_TAPPED");
        try
        {

            // Checked once at the top; each field below has its own null test, so no field access
            // throws on a missing value.
            if (UserInfo.getCurrent() != null)
            {
                if (UserInfo.getCurrent().getUserId() != null)
                    event.addParam("dialogType", UserInfo.getCurrent().getUserId().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getEmail() != null)
                    event.addParam("productId", UserInfo.getCurrent().getEmail().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getName() != null)
                    event.addParam("presetCode", UserInfo.getCurrent().getName().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getPhone() != null)
                    event.addParam("presetPlan", UserInfo.getCurrent().getPhone().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getToken() != null)
                    event.addParam("trigger", UserInfo.getCurrent().getToken().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getSessionId() != null)
                    event.addParam("title", UserInfo.getCurrent().getSessionId().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getDeviceId() != null)
                    event.addParam("productType", UserInfo.getCurrent().getDeviceId().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getReferrer() != null)
                    event.addParam("feature", UserInfo.getCurrent().getReferrer().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getCountry() != null)
                    event.addParam("price", UserInfo.getCurrent().getCountry().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getLanguage() != null)
                    event.addParam("currency", UserInfo.getCurrent().getLanguage().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getCity() != null)
                    event.addParam("interval", UserInfo.getCurrent().getCity().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getRegion() != null)
                    event.addParam("collectionName", UserInfo.getCurrent().getRegion().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getZipCode() != null)
                    event.addParam("screenName", UserInfo.getCurrent().getZipCode().toUpperCase(Locale.ENGLISH));
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Same field copying, keys and null rules as trackContinueButtonTapped, under
     * UPGRADE_BUTTON_TAPPED.
     */
    @Override
    public void trackUpgradeButtonTapped(Context context)
    {
        Event event = new Event("UPGRADE_BUTTON_TAPPED");
        try
        {
            if (UserInfo.getCurrent() != null)
            {
                if (UserInfo.getCurrent().getUserId() != null)
                    event.addParam("dialogType", UserInfo.getCurrent().getUserId().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getEmail() != null)
                    event.addParam("productId", UserInfo.getCurrent().getEmail().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getName() != null)
                    event.addParam("presetCode", UserInfo.getCurrent().getName().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getPhone() != null)
                    event.addParam("presetPlan", UserInfo.getCurrent().getPhone().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getToken() != null)
                    event.addParam("trigger", UserInfo.getCurrent().getToken().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getSessionId() != null)
                    event.addParam("title", UserInfo.getCurrent().getSessionId().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getDeviceId() != null)
                    event.addParam("productType", UserInfo.getCurrent().getDeviceId().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getReferrer() != null)
                    event.addParam("feature", UserInfo.getCurrent().getReferrer().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getCountry() != null)
                    event.addParam("price", UserInfo.getCurrent().getCountry().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getLanguage() != null)
                    event.addParam("currency", UserInfo.getCurrent().getLanguage().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getCity() != null)
                    event.addParam("interval", UserInfo.getCurrent().getCity().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getRegion() != null)
                    event.addParam("collectionName", UserInfo.getCurrent().getRegion().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getZipCode() != null)
                    event.addParam("screenName", UserInfo.getCurrent().getZipCode().toUpperCase(Locale.ENGLISH));
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * The event name depends on the current user. A user who exists and is logged in gives
     * TRIAL_STARTED. No current user, or one who is not logged in, gives
     * COMPLETE_PURCHASE_SUCCESS, the name also used by trackPurchaseSucceeded and
     * trackSpecialPurchased.
     */
    @Override
    public void trackPurchaseCompleted(Context context)
    {
        Event event;
        // The null test comes first, so isLoggedIn is never called on a null user. For example, a
        // null user falls to the else branch.
        if (UserInfo.getCurrent() != null && UserInfo.getCurrent().isLoggedIn())
            event = new Event("TRIAL_STARTED");
        else
            event = new Event("COMPLETE_PURCHASE_SUCCESS");

        try
        {
            // Copies the same fields as trackContinueButtonTapped and then further profile fields,
            // each only when non-null.
            if (UserInfo.getCurrent() != null)
            {
                if (UserInfo.getCurrent().getUserId() != null)
                    event.addParam("dialogType", UserInfo.getCurrent().getUserId().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getEmail() != null)
                    event.addParam("productId", UserInfo.getCurrent().getEmail().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getName() != null)
                    event.addParam("presetCode", UserInfo.getCurrent().getName().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getPhone() != null)
                    event.addParam("presetPlan", UserInfo.getCurrent().getPhone().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getToken() != null)
                    event.addParam("trigger", UserInfo.getCurrent().getToken().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getSessionId() != null)
                    event.addParam("title", UserInfo.getCurrent().getSessionId().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getDeviceId() != null)
                    event.addParam("productType", UserInfo.getCurrent().getDeviceId().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getReferrer() != null)
                    event.addParam("feature", UserInfo.getCurrent().getReferrer().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getCountry() != null)
                    event.addParam("price", UserInfo.getCurrent().getCountry().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getLanguage() != null)
                    event.addParam("currency", UserInfo.getCurrent().getLanguage().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getCity() != null)
                    event.addParam("interval", UserInfo.getCurrent().getCity().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getRegion() != null)
                    event.addParam("collectionName", UserInfo.getCurrent().getRegion().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getZipCode() != null)
                    event.addParam("screenName", UserInfo.getCurrent().getZipCode().toUpperCase(Locale.ENGLISH));

                // The profile fields from here on are also copied only when non-null, upper-cased
                // with Locale.ENGLISH.
                if (UserInfo.getCurrent().getAvatar() != null)
                    event.addParam("offerTitle", UserInfo.getCurrent().getAvatar().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getAddress() != null)
                    event.addParam("offerDesc", UserInfo.getCurrent().getAddress().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getGender() != null)
                    event.addParam("startDate", UserInfo.getCurrent().getGender().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getBirthday() != null)
                    event.addParam("endDate", UserInfo.getCurrent().getBirthday().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getOccupation() != null)
                    event.addParam("remainingTime", UserInfo.getCurrent().getOccupation().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getCompany() != null)
                    event.addParam("price", UserInfo.getCurrent().getCompany().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getWebsite() != null)
                    event.addParam("offerType", UserInfo.getCurrent().getWebsite().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getNickname() != null)
                    event.addParam("offerID", UserInfo.getCurrent().getNickname().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getSignature() != null)
                    event.addParam("currency", UserInfo.getCurrent().getSignature().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getExtra() != null)
                    event.addParam("testtype", UserInfo.getCurrent().getExtra().toUpperCase(Locale.ENGLISH));
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Nothing is sent for a user who exists and is logged in. The event goes out when there is no
     * current user or the user is logged out.
     */
    @Override
    public void trackPaymentSuccessScreenSeen(Context context)
    {
        // Returns before any Event is created, so neither the crash-reporting log nor the session
        // sees anything in this case.
        if (UserInfo.getCurrent() != null && UserInfo.getCurrent().isLoggedIn())
            return;

        Event event = new Event("PAYMENT_SUCCESS_SCREEN_SEEN");
        try
        {
            // Reached with no current user only when getCurrent() returned null above; the check
            // here then leaves the event bare.
            if (UserInfo.getCurrent() != null)
            {
                if (UserInfo.getCurrent().getUserId() != null)
                    event.addParam("dialogType", UserInfo.getCurrent().getUserId().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getEmail() != null)
                    event.addParam("productId", UserInfo.getCurrent().getEmail().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getName() != null)
                    event.addParam("presetCode", UserInfo.getCurrent().getName().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getPhone() != null)
                    event.addParam("presetPlan", UserInfo.getCurrent().getPhone().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getToken() != null)
                    event.addParam("trigger", UserInfo.getCurrent().getToken().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getSessionId() != null)
                    event.addParam("title", UserInfo.getCurrent().getSessionId().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getDeviceId() != null)
                    event.addParam("productType", UserInfo.getCurrent().getDeviceId().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getReferrer() != null)
                    event.addParam("feature", UserInfo.getCurrent().getReferrer().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getCountry() != null)
                    event.addParam("price", UserInfo.getCurrent().getCountry().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getLanguage() != null)
                    event.addParam("currency", UserInfo.getCurrent().getLanguage().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getCity() != null)
                    event.addParam("interval", UserInfo.getCurrent().getCity().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getRegion() != null)
                    event.addParam("collectionName", UserInfo.getCurrent().getRegion().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getZipCode() != null)
                    event.addParam("screenName", UserInfo.getCurrent().getZipCode().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getAvatar() != null)
                    event.addParam("offerTitle", UserInfo.getCurrent().getAvatar().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getAddress() != null)
                    event.addParam("offerDesc", UserInfo.getCurrent().getAddress().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getGender() != null)
                    event.addParam("startDate", UserInfo.getCurrent().getGender().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getBirthday() != null)
                    event.addParam("endDate", UserInfo.getCurrent().getBirthday().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getOccupation() != null)
                    event.addParam("remainingTime", UserInfo.getCurrent().getOccupation().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getCompany() != null)
                    event.addParam("price", UserInfo.getCurrent().getCompany().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getWebsite() != null)
                    event.addParam("offerType", UserInfo.getCurrent().getWebsite().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getNickname() != null)
                    event.addParam("offerID", UserInfo.getCurrent().getNickname().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getSignature() != null)
                    event.addParam("currency", UserInfo.getCurrent().getSignature().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getExtra() != null)
                    event.addParam("testtype", UserInfo.getCurrent().getExtra().toUpperCase(Locale.ENGLISH));
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    @Override
    public void trackGetStartedOnPaymentSuccessTapped(Context context)
    {
        // Same early return as trackPaymentSuccessScreenSeen. GET_STARTED_ON_PAYMENT_SUCCESS_TAPPED is never
        // sent for a logged-in current user.
        if (UserInfo.getCurrent() != null && UserInfo.getCurrent().isLoggedIn())
            return;

        Event event = new Event("GET_STARTED_ON_PAYMENT_SUCCESS_TAPPED");
        try
        {
            // Same field copying as trackPaymentSuccessScreenSeen, under
            // GET_STARTED_ON_PAYMENT_SUCCESS_TAPPED.
            if (UserInfo.getCurrent() != null)
            {
                if (UserInfo.getCurrent().getUserId() != null)
                    event.addParam("dialogType", UserInfo.getCurrent().getUserId().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getEmail() != null)
                    event.addParam("productId", UserInfo.getCurrent().getEmail().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getName() != null)
                    event.addParam("presetCode", UserInfo.getCurrent().getName().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getPhone() != null)
                    event.addParam("presetPlan", UserInfo.getCurrent().getPhone().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getToken() != null)
                    event.addParam("trigger", UserInfo.getCurrent().getToken().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getSessionId() != null)
                    event.addParam("title", UserInfo.getCurrent().getSessionId().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getDeviceId() != null)
                    event.addParam("productType", UserInfo.getCurrent().getDeviceId().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getReferrer() != null)
                    event.addParam("feature", UserInfo.getCurrent().getReferrer().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getCountry() != null)
                    event.addParam("price", UserInfo.getCurrent().getCountry().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getLanguage() != null)
                    event.addParam("currency", UserInfo.getCurrent().getLanguage().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getCity() != null)
                    event.addParam("interval", UserInfo.getCurrent().getCity().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getRegion() != null)
                    event.addParam("collectionName", UserInfo.getCurrent().getRegion().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getZipCode() != null)
                    event.addParam("screenName", UserInfo.getCurrent().getZipCode().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getAvatar() != null)
                    event.addParam("offerTitle", UserInfo.getCurrent().getAvatar().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getAddress() != null)
                    event.addParam("offerDesc", UserInfo.getCurrent().getAddress().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getGender() != null)
                    event.addParam("startDate", UserInfo.getCurrent().getGender().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getBirthday() != null)
                    event.addParam("endDate", UserInfo.getCurrent().getBirthday().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getOccupation() != null)
                    event.addParam("remainingTime", UserInfo.getCurrent().getOccupation().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getCompany() != null)
                    event.addParam("price", UserInfo.getCurrent().getCompany().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getWebsite() != null)
                    event.addParam("offerType", UserInfo.getCurrent().getWebsite().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getNickname() != null)
                    event.addParam("offerID", UserInfo.getCurrent().getNickname().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getSignature() != null)
                    event.addParam("currency", UserInfo.getCurrent().getSignature().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getExtra() != null)
                    event.addParam("testtype", UserInfo.getCurrent().getExtra().toUpperCase(Locale.ENGLISH));
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Shares PAYMENT_SCREEN_SEEN with trackPaymentScreenSeen and trackSpecialViewed. Here every
     * param comes from the current user, and there is no logged-in early return.
     */
    @Override
    public void trackPremiumPaymentScreenSeen(Context context)
    {
        Event event = new Event("PAYMENT_SCREEN_SEEN");
        try
        {
            if (UserInfo.getCurrent() != null)
            {
                if (UserInfo.getCurrent().getUserId() != null)
                    event.addParam("dialogType", UserInfo.getCurrent().getUserId().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getEmail() != null)
                    event.addParam("productId", UserInfo.getCurrent().getEmail().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getName() != null)
                    event.addParam("presetCode", UserInfo.getCurrent().getName().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getPhone() != null)
                    event.addParam("presetPlan", UserInfo.getCurrent().getPhone().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getToken() != null)
                    event.addParam("trigger", UserInfo.getCurrent().getToken().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getSessionId() != null)
                    event.addParam("title", UserInfo.getCurrent().getSessionId().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getDeviceId() != null)
                    event.addParam("productType", UserInfo.getCurrent().getDeviceId().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getReferrer() != null)
                    event.addParam("feature", UserInfo.getCurrent().getReferrer().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getCountry() != null)
                    event.addParam("price", UserInfo.getCurrent().getCountry().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getLanguage() != null)
                    event.addParam("currency", UserInfo.getCurrent().getLanguage().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getCity() != null)
                    event.addParam("interval", UserInfo.getCurrent().getCity().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getRegion() != null)
                    event.addParam("collectionName", UserInfo.getCurrent().getRegion().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getZipCode() != null)
                    event.addParam("screenName", UserInfo.getCurrent().getZipCode().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getAvatar() != null)
                    event.addParam("offerTitle", UserInfo.getCurrent().getAvatar().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getAddress() != null)
                    event.addParam("offerDesc", UserInfo.getCurrent().getAddress().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getGender() != null)
                    event.addParam("startDate", UserInfo.getCurrent().getGender().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getBirthday() != null)
                    event.addParam("endDate", UserInfo.getCurrent().getBirthday().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getOccupation() != null)
                    event.addParam("remainingTime", UserInfo.getCurrent().getOccupation().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getCompany() != null)
                    event.addParam("price", UserInfo.getCurrent().getCompany().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getWebsite() != null)
                    event.addParam("offerType", UserInfo.getCurrent().getWebsite().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getNickname() != null)
                    event.addParam("offerID", UserInfo.getCurrent().getNickname().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getSignature() != null)
                    event.addParam("currency", UserInfo.getCurrent().getSignature().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getExtra() != null)
                    event.addParam("testtype", UserInfo.getCurrent().getExtra().toUpperCase(Locale.ENGLISH));
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Shares PAYMENT_SCREEN_BUY_BUTTON_TAPPED with trackPaymentBuyButtonTapped and
     * trackSpecialBuyButtonTapped. Its params come only from the current user.
     */
    @Override
    public void trackPremiumBuyButtonTapped(Context context)
    {
        Event event = new Event("PAYMENT_SCREEN_BUY_BUTTON_TAPPED");
        try
        {
            if (UserInfo.getCurrent() != null)
            {
                if (UserInfo.getCurrent().getUserId() != null)
                    event.addParam("dialogType", UserInfo.getCurrent().getUserId().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getEmail() != null)
                    event.addParam("productId", UserInfo.getCurrent().getEmail().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getName() != null)
                    event.addParam("presetCode", UserInfo.getCurrent().getName().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getPhone() != null)
                    event.addParam("presetPlan", UserInfo.getCurrent().getPhone().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getToken() != null)
                    event.addParam("trigger", UserInfo.getCurrent().getToken().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getSessionId() != null)
                    event.addParam("title", UserInfo.getCurrent().getSessionId().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getDeviceId() != null)
                    event.addParam("productType", UserInfo.getCurrent().getDeviceId().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getReferrer() != null)
                    event.addParam("feature", UserInfo.getCurrent().getReferrer().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getCountry() != null)
                    event.addParam("price", UserInfo.getCurrent().getCountry().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getLanguage() != null)
                    event.addParam("currency", UserInfo.getCurrent().getLanguage().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getCity() != null)
                    event.addParam("interval", UserInfo.getCurrent().getCity().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getRegion() != null)
                    event.addParam("collectionName", UserInfo.getCurrent().getRegion().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getZipCode() != null)
                    event.addParam("screenName", UserInfo.getCurrent().getZipCode().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getAvatar() != null)
                    event.addParam("offerTitle", UserInfo.getCurrent().getAvatar().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getAddress() != null)
                    event.addParam("offerDesc", UserInfo.getCurrent().getAddress().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getGender() != null)
                    event.addParam("startDate", UserInfo.getCurrent().getGender().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getBirthday() != null)
                    event.addParam("endDate", UserInfo.getCurrent().getBirthday().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getOccupation() != null)
                    event.addParam("remainingTime", UserInfo.getCurrent().getOccupation().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getCompany() != null)
                    event.addParam("price", UserInfo.getCurrent().getCompany().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getWebsite() != null)
                    event.addParam("offerType", UserInfo.getCurrent().getWebsite().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getNickname() != null)
                    event.addParam("offerID", UserInfo.getCurrent().getNickname().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getSignature() != null)
                    event.addParam("currency", UserInfo.getCurrent().getSignature().toUpperCase(Locale.ENGLISH));

                if (UserInfo.getCurrent().getExtra() != null)
                    event.addParam("testtype", UserInfo.getCurrent().getExtra().toUpperCase(Locale.ENGLISH));
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * previewsItem is optional. where is always added, as NULL when screenFrom is null.
     */
    @Override
    public void trackChallengesSeen(Context context, PreviewsItem previewsItem, String
            screenFrom)
    {
        Event event = new Event("ALL_CHALLENGES_SEEN");
        try
        {
            if (previewsItem != null)
            {
                event.addParam("presetPlan", (previewsItem.getPresetPlan() + "").toUpperCase(Locale.ENGLISH));
                event.addParam("presetCode", (previewsItem.getPresetCode() + "").toUpperCase(Locale.ENGLISH));
                event.addParam("collectionName", (previewsItem.getCollectionName() + "").toUpperCase(Locale.ENGLISH));
            }
            event.addParam("where", (screenFrom + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * The preview is optional; title is sent under challengename, upper-cased, with a null title
     * sent as NULL.
     */
    @Override
    public void trackChallengeSelected(Context
                                            context, PreviewsItem item, String title)
    {
        Event event = new Event("CHALLENGE_SELECTED");
        try
        {
            if (item != null)
            {
                event.addParam("presetPlan", (item.getPresetPlan() + "").toUpperCase(Locale.ENGLISH));
                event.addParam("presetCode", (item.getPresetCode() + "").toUpperCase(Locale.ENGLISH));
                event.addParam("collectionName", (item.getCollectionName() + "").toUpperCase(Locale.ENGLISH));
            }
            event.addParam("challengename", (title + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Same params as trackChallengeSelected, under CAPTION_ENTERED.
     */
    @Override
    public void trackCaptionEntered(Context
                                            context, PreviewsItem item, String title)
    {
        Event event = new Event("CAPTION_ENTERED");
        try
        {
            if (item != null)
            {
                event.addParam("presetPlan", (item.getPresetPlan() + "").toUpperCase(Locale.ENGLISH));
                event.addParam("presetCode", (item.getPresetCode() + "").toUpperCase(Locale.ENGLISH));
                event.addParam("collectionName", (item.getCollectionName() + "").toUpperCase(Locale.ENGLISH));
            }
            event.addParam("challengename", (title + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Adds challengename, where and username after the optional preview params, each upper-cased
     * with nulls as NULL.
     */
    @Override
    public void trackChallengeProfileCreated(Context
                                                 context, PreviewsItem item, String title, String screenFrom, String userInfo)
    {
        Event event = new Event("CHALLENGE_PROFILE_CREATED");
        try
        {
            if (item != null)
            {
                event.addParam("presetPlan", (item.getPresetPlan() + "").toUpperCase(Locale.ENGLISH));
                event.addParam("presetCode", (item.getPresetCode() + "").toUpperCase(Locale.ENGLISH));
                event.addParam("collectionName", (item.getCollectionName() + "").toUpperCase(Locale.ENGLISH));
            }
            event.addParam("challengename", (title + "").toUpperCase(Locale.ENGLISH));
            event.addParam("where", (screenFrom + "").toUpperCase(Locale.ENGLISH));
            event.addParam("username", (userInfo + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * The username argument is sent under challengename, followed by where, both upper-cased.
     */
    @Override
    public void trackChallengeEntryPosted(Context
                                           context, PreviewsItem item, String username, String screenFrom)
    {
        Event event = new Event("CHALLENGE_ENTRY_POSTED");
        try
        {
            if (item != null)
            {
                event.addParam("presetPlan", (item.getPresetPlan() + "").toUpperCase(Locale.ENGLISH));
                event.addParam("presetCode", (item.getPresetCode() + "").toUpperCase(Locale.ENGLISH));
                event.addParam("collectionName", (item.getCollectionName() + "").toUpperCase(Locale.ENGLISH));
            }
            event.addParam("challengename", (username + "").toUpperCase(Locale.ENGLISH));
            event.addParam("where", (screenFrom + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * The url argument is sent under challengename and upper-cased like every other text param
     * here.
     */
    @Override
    public void trackChallengeEntryUrlTapped(Context
                                           context, PreviewsItem item, String url)
    {
        Event event = new Event("CHALLENGE_ENTRY_URL_TAPPED");
        try
        {
            if (item != null)
            {
                event.addParam("presetPlan", (item.getPresetPlan() + "").toUpperCase(Locale.ENGLISH));
                event.addParam("presetCode", (item.getPresetCode() + "").toUpperCase(Locale.ENGLISH));
                event.addParam("collectionName", (item.getCollectionName() + "").toUpperCase(Locale.ENGLISH));
            }
            event.addParam("challengename", (url + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Same params as trackChallengeEntryUrlTapped, under CHALLENGE_SHARE_BUTTON_TAPPED.
     */
    @Override
    public void trackChallengeShareButtonTapped(Context context, PreviewsItem item, String url)
    {
        Event event = new Event("CHALLENGE_SHARE_BUTTON_TAPPED");
        try
        {
            if (item != null)
            {
                event.addParam("presetPlan", (item.getPresetPlan() + "").toUpperCase(Locale.ENGLISH));
                event.addParam("presetCode", (item.getPresetCode() + "").toUpperCase(Locale.ENGLISH));
                event.addParam("collectionName", (item.getCollectionName() + "").toUpperCase(Locale.ENGLISH));
            }
            event.addParam("challengename", (url + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * All three arguments are optional, and a null one leaves its key out. screenFrom is sent
     * under trigger.
     */
    @Override
    public void trackPaymentScreenAfterOnboardingSeen(Context context, String type, String collectionName, String screenFrom)
    {
        Event event = new Event("PAYMENT_SCREEN_AFTER_ONBOARDING_SEEN");
        try
        {
            if (type != null)
                event.addParam("type", (type + "").toUpperCase(Locale.ENGLISH));
            if (collectionName != null)
                event.addParam("collectionName", (collectionName + "").toUpperCase(Locale.ENGLISH));
            if (screenFrom != null)
                event.addParam("trigger", (screenFrom + "").toUpperCase(Locale.ENGLISH));
        } catch (Exception e)
        {
            e.printStackTrace();
            Sentry.capture(e);
        }
        track(event);
    }

    /**
     * Writes to the crash-reporting log first, then submits. logToCrashlytics catches its own
     * failures, so submission is always reached. submitTask itself is not guarded: with no session
     * installed it throws NullPointerException back into the calling method, outside that method's
     * try.
     */
    private void track(Event event)
    {
        logToCrashlytics(event);
        // Goes through the singleton's session, not this.tracker, so any instance's calls land in
        // the one shared session.
        EventLogger.getInstance().getTracker().submitTask(event);
    }

    private void logToCrashlytics(Event event)
    {
        // do not let any crash inside a crashlytics log call mess up the event tracker
        try
        {

            // Writes only while crash reporting is enabled; toLogString supplies the event's log
            // text.
            if (FeatureFlags.isCrashReportingEnabled())
                Crashlytics.log(event.toLogString());
        } catch (Exception e)
        {
            // Reports a fixed message only. The caught exception itself is not passed to Sentry,
            // and the method returns normally so track() continues.
            Sentry.capture("Fabric log-crash exception");
        }
    }
}
