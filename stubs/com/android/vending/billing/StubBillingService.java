// Stand-in for the store app's billing service (com.android.vending): answers unpaid, holding only what a test adds.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubBillingService extends Service {
    private static final Map<String, String[]> owned = new LinkedHashMap<>();       // sku -> {purchase JSON, signature}

    public static synchronized void addOwned(String purchaseJson, String signature) {
        try {
            owned.put(new JSONObject(purchaseJson).getString("productId"), new String[] {purchaseJson, signature});
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized void clear() {
        owned.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new StoreBinder();
    }

    static final class StoreBinder extends Binder implements IInAppBillingService {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Answers supported for any API version and item type, where the store's service
            // rejects ones it lacks.
            return 0;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            // The asked-for skus are not read, where the store's service details each one it
            // knows.
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("DETAILS_LIST", new ArrayList<>()); // no product is sold here
            return b;
        }

        @Override
        public Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 4); // item unavailable: nothing is sold here
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // Lists every owned item whatever the type or token, with no continuation token or sku
            // list in the answer, unlike the store's service.
            ArrayList<String> data = new ArrayList<>(), sigs = new ArrayList<>();
            synchronized (StubBillingService.class) {
                for (String[] e : owned.values()) {
                    data.add(e[0]);
                    sigs.add(e[1]);
                }
            }
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (StubBillingService.class) {
                for (Map.Entry<String, String[]> e : owned.entrySet()) {
                    JSONObject o;
                    try {
                        o = new JSONObject(e.getValue()[0]);
                    } catch (JSONException ex) {
                        continue;
                    }
                    if (purchaseToken != null && purchaseToken.equals(o.optString("purchaseToken"))) {
                        owned.remove(e.getKey());
                        return 0;
                    }
                }
            }
            return 8; // item not owned
        }
    }
}
