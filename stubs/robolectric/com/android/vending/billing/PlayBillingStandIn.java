// Stand-in for Google Play's in-app billing service (IInAppBillingService, API 3), which the
// anjlab billing library binds to with the intent "com.android.vending.billing.InAppBillingService.BIND".
// Under Robolectric, install() registers it for that intent. It answers unpaid: billing is
// available, nothing is owned, product details come from billing-products.json on the test class
// path, and a purchase is cancelled. Only test code may make it answer paid (answerPaid).
package com.android.vending.billing;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayBillingStandIn extends IInAppBillingService.Stub {

    public static final String PRODUCTS_FILE = "billing-products.json";

    // Play's response codes
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_NOT_OWNED = 8;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private static boolean paid = false;
    private static int purchaseCount = 0;

    /** Owned purchases by purchase token: the purchase data JSON. Empty unless a test paid. */
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();

    private final Map<String, JSONObject> products = readProducts();

    /**
     * Registers the stand-in with Robolectric for the billing service intent of the running
     * application. Call it before the first billing screen is created.
     */
    public static void install() {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new PlayBillingStandIn());
    }

    /**
     * TEST HOOK, for test code only: with true, a purchase goes through (the product becomes owned
     * and the library reports it purchased); with false (the default) a purchase is cancelled.
     */
    public static synchronized void answerPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    /**
     * TEST HOOK, for test code only: the user owns this product ("subs" or "inapp") from now on,
     * as if bought earlier.
     */
    public static void addOwnedPurchase(String sku, String type) {
        own(RuntimeEnvironment.getApplication().getPackageName(), sku, type, null);
    }

    /** TEST HOOK, for test code only: back to unpaid with nothing owned. */
    public static synchronized void reset() {
        paid = false;
        owned.clear();
    }

    private static Map<String, JSONObject> readProducts() {
        Map<String, JSONObject> products = new LinkedHashMap<>();
        try (InputStream in = PlayBillingStandIn.class.getClassLoader().getResourceAsStream(PRODUCTS_FILE)) {
            if (in == null) {
                throw new IllegalStateException(PRODUCTS_FILE + " is not on the class path");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
            JSONArray list = new JSONArray(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            for (int i = 0; i < list.length(); i++) {
                JSONObject product = list.getJSONObject(i);
                products.put(product.getString("productId"), product);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + PRODUCTS_FILE, e);
        }
        return products;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (ids != null) {
            for (String id : ids) {
                JSONObject product = products.get(id);
                if (product != null && type.equals(product.optString("type"))) {
                    details.add(product.toString());
                }
            }
        }
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return buy(packageName, sku, type, developerPayload);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return buy(packageName, sku, type, developerPayload);
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        return buy(packageName, newSku, type, developerPayload);
    }

    /**
     * Unpaid: the user cancels. Paid (test hook): the product becomes owned and the answer is
     * "already owned", on which the library reloads the owned purchases and reports it purchased.
     */
    private static synchronized Bundle buy(String packageName, String sku, String type, String developerPayload) {
        if (!paid) {
            return response(RESULT_USER_CANCELED);
        }
        own(packageName, sku, type, developerPayload);
        return response(RESULT_ITEM_ALREADY_OWNED);
    }

    private static synchronized void own(String packageName, String sku, String type, String developerPayload) {
        try {
            purchaseCount++;
            String token = "token." + sku + "." + purchaseCount;
            JSONObject purchase = new JSONObject();
            purchase.put("orderId", "GPA.0000-0000-0000-" + (10000 + purchaseCount));
            purchase.put("packageName", packageName);
            purchase.put("productId", sku);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("developerPayload", developerPayload);
            purchase.put("purchaseToken", token);
            purchase.put("autoRenewing", "subs".equals(type));
            purchase.put("type", type);
            owned.put(token, purchase);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        return owned(type);
    }

    private static synchronized Bundle owned(String type) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (JSONObject purchase : owned.values()) {
            if (type.equals(purchase.optString("type"))) {
                items.add(purchase.optString("productId"));
                data.add(purchase.toString());
                signatures.add("");
            }
        }
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (PlayBillingStandIn.class) {
            return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
        }
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }
}
