/*
 * Talks to the store's in-app billing service (API version 3, item type "inapp") through a binder
 * interface and turns its bundles into BillingResult, Inventory and Purchase objects.
 * BillingServiceConnection fills service and sets setupDone once in-app billing is supported. Only
 * after that may queryInventoryAsync and consume run, and both refuse to run after dispose. At
 * most one asynchronous operation is marked at a time: flagStartAsync sets asyncOperation and
 * flagEndAsync clears it. queryInventoryAsync clears it on its worker thread, handleActivityResult
 * clears it for purchase results, and ConsumeRunnable clears it on its handler's thread. Every
 * purchase is checked against publicKey with verify before it is reported as owned or successful.
 */
package net.garvilia.app.gpscheater.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

// The app's in-app billing helper: setup through the store's service, inventory queries, purchase results, consumption.
public final class BillingHelper {
    private static final String TAG = "BillingHelper";

    /**
     * Supplies the package name for every store call and is the target of unbindService; dispose
     * sets it to null, so a later query fails with -1001.
     */
    public Context context;
    /**
     * Set by BillingServiceConnection on connect and cleared on disconnect or dispose; readers
     * copy it to a local first, so a concurrent reset cannot turn null between the check and the
     * call.
     */
    public IInAppBillingService service;
    /**
     * Becomes true only in onServiceConnected when "inapp" is supported; checkSetupDone throws
     * while it is false, and dispose sets it back to false.
     */
    public boolean setupDone;
    public boolean subscriptionsSupported;
    /**
     * handleActivityResult claims only activity results that carry this code.
     */
    public int requestCode;
    public OnPurchaseFinishedListener purchaseListener;
    public String purchasingItemType;
    /**
     * Unbound and cleared by dispose.
     */
    public ServiceConnection serviceConn;

    /**
     * Base64 X.509 RSA key that verify checks every owned item and purchase result against.
     */
    private final String publicKey;
    /**
     * Read by checkNotDisposed, by the posted inventory callback and by onServiceConnected, so
     * work that finishes after dispose is dropped.
     */
    private boolean disposed;
    private String asyncOperation; // non-null while an asynchronous operation runs

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.publicKey = base64PublicKey;
    }

    public interface OnSetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface OnInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /**
     * Carries a whole BillingResult, so queryInventoryAsync can hand the failing result to its
     * listener unchanged.
     */
    public static final class IabException extends Exception {
        private static final long serialVersionUID = 1L;
        public final BillingResult result;

        public IabException(BillingResult result) {
            super(result.toString());
            this.result = result;
        }

        IabException(int response, String message) {
            this(new BillingResult(response, message));
        }
    }

    public void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("Billing helper was disposed.");
        }
    }

    public void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("Billing helper is not set up; cannot " + operation + ".");
        }
    }

    /**
     * Synchronized check-and-set, so two threads cannot both start. For example, a second
     * queryInventoryAsync while the first runs throws -1008 "Cannot start refresh inventory while
     * refresh inventory runs." Each successful start must be followed by flagEndAsync, or every
     * later start is refused.
     */
    public synchronized void flagStartAsync(String operation) throws IabException {
        if (asyncOperation != null) {
            throw new IabException(-1008, "Cannot start " + operation + " while " + asyncOperation + " runs.");
        }
        asyncOperation = operation;
    }

    /**
     * Clears whatever operation is marked, with no check of which one it was.
     */
    public synchronized void flagEndAsync() {
        asyncOperation = null;
    }

    public void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public void logError(String msg) {
        Log.e(TAG, msg);
    }

    // RESPONSE_CODE as Integer or Long; missing means 0 (OK).
    @SuppressWarnings("deprecation")
    public int getResponseCodeFromBundle(Bundle b) {
        // A null bundle is handled like a bundle without RESPONSE_CODE, so it also reads as 0.
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        if (o == null) {
            return 0;
        }
        if (o instanceof Integer) {
            return (Integer) o;
        }
        if (o instanceof Long) {
            // A Long is narrowed to int, which keeps only its low 32 bits; Long 7 gives 7.
            return (int) (long) (Long) o;
        }
        logError("Response code of unexpected type " + o.getClass().getName());
        // Any other type, such as a String, ends in an unchecked RuntimeException rather than an
        // IabException.
        throw new RuntimeException("Response code of unexpected type " + o.getClass().getName());
    }

    /**
     * Codes 0 to 8 come from the store, and the negative codes from -1001 to -1009 are raised by
     * this helper itself; any other code is described with its number.
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case 0: return "OK";
            case 1: return "User cancelled";
            case 2: return "Service unavailable";
            case 3: return "Billing unavailable";
            case 4: return "Item unavailable";
            case 5: return "Developer error";
            case 6: return "Error";
            case 7: return "Item already owned";
            case 8: return "Item not owned";
            case -1001: return "Remote exception";
            case -1002: return "Bad response from the store";
            case -1003: return "Purchase signature verification failed";
            case -1004: return "Could not send the purchase intent";
            case -1005: return "User cancelled";
            case -1006: return "Unknown purchase response";
            case -1007: return "Purchase has no token";
            case -1008: return "Another operation is in progress";
            case -1009: return "Subscriptions are not available";
            default: return "Unknown response " + code;
        }
    }

    // SHA1withRSA over the purchase data with the X.509 key in Base64; any bad part means not verified.
    static boolean verify(String base64Key, String data, String signature) {
        // An empty signature is rejected before any key is parsed, but empty data still goes
        // through verification.
        if (base64Key == null || data == null || signature == null || signature.isEmpty()) {
            return false;
        }
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which is why the
            // catch includes it next to GeneralSecurityException.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the JSON string as received, so the
            // string has to be passed unchanged.
            sig.update(data.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Signature not verified: " + e);
            return false;
        }
    }

    /**
     * Checks and flagging happen on the caller's thread. A disposed or unready helper throws
     * IllegalStateException, and a busy one throws IabException -1008, before any thread starts.
     */
    public void queryInventoryAsync(final List<String> skus, final List<String> moreSkus, final OnInventoryListener listener) throws IabException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // Bound to the main looper, so the listener always runs on the main thread, whichever
        // thread called this.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Assumes success, and is replaced by the exception's result when queryInventory
                // fails; in that case inv stays null.
                BillingResult result = new BillingResult(0, "Inventory refreshed.");
                Inventory inv = null;
                try {
                    inv = queryInventory(skus, moreSkus);
                } catch (IabException e) {
                    result = e.result;
                }
                // The flag is cleared before the result is posted, so the listener may start
                // another operation from inside its callback.
                flagEndAsync();
                final BillingResult r = result;
                final Inventory i = inv;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // dispose may run between posting and delivery; in that case the result is
                        // dropped rather than reported to a torn-down caller.
                        if (!disposed && listener != null) {
                            listener.onQueryInventoryFinished(r, i);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Makes blocking binder calls; the only caller shown runs it on the worker thread of
     * queryInventoryAsync.
     */
    private Inventory queryInventory(List<String> skus, List<String> moreSkus) throws IabException {
        IInAppBillingService s = service;
        if (s == null || context == null) {
            throw new IabException(-1001, "Not connected to the store.");
        }
        String pkg = context.getPackageName();
        Inventory inv = new Inventory();
        try {
            Bundle b = s.getPurchases(3, pkg, "inapp", null);
            int code = getResponseCodeFromBundle(b);
            if (code != 0) {
                throw new IabException(code, "Could not get the owned items.");
            }
            ArrayList<String> data = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> sigs = b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are parallel by index; a missing list or a length
            // mismatch fails the whole query with -1002.
            if (data == null || sigs == null || data.size() != sigs.size()) {
                throw new IabException(-1002, "Owned items list is incomplete.");
            }
            for (int i = 0; i < data.size(); i++) {
                // A purchase whose signature fails is left out without failing the query. Entries
                // are keyed by sku, so a later entry with the same sku replaces an earlier one.
                if (verify(publicKey, data.get(i), sigs.get(i))) {
                    Purchase p = new Purchase(data.get(i));
                    inv.purchaseMap.put(p.sku, p);
                } else {
                    logDebug("Leaving out a purchase whose signature fails: " + data.get(i));
                }
            }

            // Both sku lists are merged into one ITEM_ID_LIST, duplicates included. When both are
            // null or empty, no details call is made and skuMap stays empty.
            ArrayList<String> asked = new ArrayList<>();
            if (skus != null) {
                asked.addAll(skus);
            }
            if (moreSkus != null) {
                asked.addAll(moreSkus);
            }
            if (!asked.isEmpty()) {
                Bundle q = new Bundle();
                q.putStringArrayList("ITEM_ID_LIST", asked);
                Bundle d = s.getSkuDetails(3, pkg, "inapp", q);
                int r = getResponseCodeFromBundle(d);
                ArrayList<String> details = d.getStringArrayList("DETAILS_LIST");
                if (r != 0 || details == null) {
                    // The store's code is kept when it is nonzero, otherwise -1002 is used: r = 4
                    // gives 4, while r = 0 with a null DETAILS_LIST gives -1002.
                    throw new IabException(r != 0 ? r : -1002, "Could not get the product details.");
                }
                for (String json : details) {
                    SkuDetails sd = new SkuDetails(json);
                    inv.skuMap.put(sd.sku, sd);
                }
            }
        } catch (RemoteException e) {
            throw new IabException(-1001, "Remote exception while querying the inventory.");
        } catch (JSONException e) {
            // The parse failure can come from any one purchase or detail entry, and a single
            // malformed entry discards the whole inventory.
            throw new IabException(-1002, "Could not parse the store's answer.");
        }
        return inv;
    }

    // true when the result belongs to the purchase flow (reported to purchaseListener).
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false lets the caller handle results that belong to other requests itself.
        if (requestCode != this.requestCode) {
            return false;
        }
        // The flag is cleared for every claimed result, including missing data and cancellation.
        flagEndAsync();
        BillingResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new BillingResult(-1002, "No data in the purchase result.");
        } else {
            int response = getResponseCodeFromBundle(data.getExtras());
            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            String sig = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // RESULT_OK with response 0 is the only path that checks the data and may build a
            // Purchase. RESULT_OK with a store code keeps that code (7 gives "Item already
            // owned"). RESULT_CANCELED always gives -1005, whatever the response is, and any other
            // result code gives -1006.
            if (resultCode == Activity.RESULT_OK && response == 0) {
                if (json == null || sig == null) {
                    result = new BillingResult(-1002, "Purchase data or signature missing.");
                } else if (!verify(publicKey, json, sig)) {
                    // A purchase with a bad signature is reported as -1003 with a null purchase.
                    result = new BillingResult(-1003, "Purchase signature not verified.");
                } else {
                    try {
                        purchase = new Purchase(json);
                        result = new BillingResult(0, "Purchase successful.");
                    } catch (JSONException e) {
                        result = new BillingResult(-1002, "Could not parse the purchase data.");
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                result = new BillingResult(response, "Purchase failed.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new BillingResult(-1005, "Purchase cancelled.");
            } else {
                result = new BillingResult(-1006, "Unknown purchase result " + resultCode + ".");
            }
        }
        logDebug("Purchase result: " + result);
        // The listener gets every claimed result, but the purchase is non-null only on success.
        if (purchaseListener != null) {
            purchaseListener.onIabPurchaseFinished(result, purchase);
        }
        return true;
    }

    /**
     * Synchronous; ConsumeRunnable calls it off the main thread. A null or empty token fails with
     * -1007 before the store is contacted.
     */
    void consume(Purchase p) throws IabException {
        checkNotDisposed();
        checkSetupDone("consume");
        if (p.token == null || p.token.isEmpty()) {
            throw new IabException(-1007, "No token to consume " + p.sku + ".");
        }
        IInAppBillingService s = service;
        if (s == null) {
            throw new IabException(-1001, "Not connected to the store.");
        }
        try {
            // consumePurchase returns the response code directly rather than in a bundle.
            int r = s.consumePurchase(3, context.getPackageName(), p.token);
            if (r != 0) {
                throw new IabException(r, "Could not consume " + p.sku + ".");
            }
        } catch (RemoteException e) {
            throw new IabException(-1001, "Remote exception while consuming " + p.sku + ".");
        }
    }

    /**
     * setupDone is cleared first, so operations started during teardown fail their checks.
     * IllegalArgumentException from unbinding a connection that is not bound is swallowed. A
     * second call skips the unbind because serviceConn is already null.
     */
    public void dispose() {
        setupDone = false;
        if (serviceConn != null && context != null) {
            try {
                context.unbindService(serviceConn);
            } catch (IllegalArgumentException e) {
                logDebug("Store service was not bound.");
            }
        }
        disposed = true;
        context = null;
        serviceConn = null;
        service = null;
        purchaseListener = null;
    }

    // Consumes each purchase through the store on its thread, then ends the async flag on the handler's thread.
    public static final class ConsumeRunnable implements Runnable {
        private final BillingHelper helper;
        private final List<Purchase> purchases;
        private final Handler handler;

        public ConsumeRunnable(BillingHelper helper, List<Purchase> purchases, Handler handler) {
            this.helper = helper;
            this.purchases = purchases;
            this.handler = handler;
        }

        @Override
        public void run() {
            // Each purchase is consumed on its own; a failure is logged and the loop goes on with
            // the next one.
            for (Purchase p : purchases) {
                try {
                    helper.consume(p);
                    helper.logDebug("Consumed " + p.sku);
                } catch (IabException | IllegalStateException e) {
                    helper.logError(e.getMessage());
                }
            }
            // Posted only after the whole batch has run, so the async flag stays set while any
            // consumption is still pending.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    helper.flagEndAsync();
                }
            });
        }
    }

    // Connection to the store's service: on connect checks in-app billing support and reports setup.
    public static final class BillingServiceConnection implements ServiceConnection {
        private final BillingHelper helper;
        private final OnSetupFinishedListener listener;

        public BillingServiceConnection(BillingHelper helper, OnSetupFinishedListener listener) {
            this.helper = helper;
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A connection that arrives after dispose is ignored, and no setup result is reported.
            if (helper.disposed) {
                return;
            }
            helper.logDebug("Store service connected.");
            helper.service = IInAppBillingService.asInterface(binder);
            BillingResult result;
            if (helper.service == null) {
                // Reports code 3 (billing unavailable) when the binder does not yield a billing
                // interface.
                result = new BillingResult(3, "The bound service is not a billing service.");
            } else {
                try {
                    String pkg = helper.context.getPackageName();
                    int r = helper.service.isBillingSupported(3, pkg, "inapp");
                    if (r != 0) {
                        result = new BillingResult(r, "In-app billing is not supported.");
                    } else {
                        // Subscription support is only recorded; when it is missing, setup still
                        // succeeds.
                        helper.subscriptionsSupported = helper.service.isBillingSupported(3, pkg, "subs") == 0;
                        helper.setupDone = true;
                        result = new BillingResult(0, "Setup successful.");
                    }
                } catch (RemoteException e) {
                    result = new BillingResult(-1001, "Remote exception during setup.");
                }
            }
            // The setup listener hears every outcome of a connection made before dispose.
            if (listener != null) {
                listener.onIabSetupFinished(result);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            helper.logDebug("Store service disconnected.");
            // setupDone is left true here, so later queries pass checkSetupDone and then fail with
            // -1001 at the null-service check.
            helper.service = null;
        }
    }
}
