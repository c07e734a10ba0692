/*
 * Signs in an already activated account through the activation screen. It then checks two
 * analytics channels that the sign-in feeds: an event posted to the backend's analytics API and a
 * request to the visitor tracker. The event and tracked helpers search the backend's recorded
 * events and tracker requests for the first match on email and name. Both return null when nothing
 * matches, so waitFor can poll them until the background sends arrive.
 */
package com.rennera.shared;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennera.AppTestBase;
import com.rennera.activities.signupflow.ActivationActivity;
import com.rennera.stubs.backend.BackendServer;
import com.rennera.utils.AppPreferences;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J25: the app's events reach the backend's analytics API and the visitor tracker's domain. */
public class AnalyticsTest extends AppTestBase {

    @Test
    public void signInAfterActivationReportsToBackendAndTracker() throws Exception {
        String email = freshEmail("events");
        activatedAccount(email, "secret123");
        configured();
        // The activation screen as sign-up opens it; the account is already activated, so it signs in.
        Robolectric.buildActivity(ActivationActivity.class, new Intent(app(), ActivationActivity.class)
                .putExtra("emailAddress", email).putExtra("password", "secret123").putExtra("promoCode", "")).setup();

        // Sign-in and the event post run in the background, so poll before parsing.
        waitFor("the offers event at the backend", () -> event(email, "HAS_OFFER") != null);
        // The event's data is a JSON string; the offer title and ID must match the offer the test
        // backend returns.
        JsonObject data = new JsonParser().parse(event(email, "HAS_OFFER").data).getAsJsonObject();
        assertEquals("SPRING SPECIAL", data.get("offerTitle").getAsString());
        assertEquals("101", data.get("offerID").getAsString());

        // The tracker's event carries the user properties set at sign-in.
        waitFor("the tracker's login event", () -> tracked(email, "LOGIN_SUCCESS") != null);
        // The tracker query's cv_userid must equal the user id stored at sign-in, so the user
        // properties were in place when the event went out.
        assertEquals(AppPreferences.getInstance().getUserId(app()), tracked(email, "LOGIN_SUCCESS").get("cv_userid"));
    }

    /**
     * Matches on both email and name, because the log may also hold events of other accounts.
     */
    private static BackendServer.AnalyticsEvent event(String email, String name) {
        for (BackendServer.AnalyticsEvent event : backend.getAnalyticsEvents()) {
            if (event.email.equals(email) && event.name.equals(name)) {
                return event;
            }
        }
        return null;
    }

    /**
     * Only "ce" tracker requests carry named events, read from ce_name and cv_email. The known
     * values are put on the left of equals, so a query without those keys gives false instead of
     * throwing.
     */
    private static Map<String, String> tracked(String email, String name) {
        for (BackendServer.TrackerRequest request : backend.getTrackerRequests()) {
            if (request.endpoint.equals("ce") && name.equals(request.query.get("ce_name"))
                    && email.equals(request.query.get("cv_email"))) {
                return request.query;
            }
        }
        return null;
    }
}
