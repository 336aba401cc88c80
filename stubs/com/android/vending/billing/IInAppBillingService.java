// Stand-in for the store's in-app billing service interface (AIDL, obfuscated buy-intent method a): the calls the app's billing helper makes.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {
    // Response code 0 when billing of the item type is supported.
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    // skus in ITEM_ID_LIST; answers RESPONSE_CODE and DETAILS_LIST (JSON strings).
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException;

    // The buy intent: RESPONSE_CODE and, on success, BUY_INTENT (a PendingIntent).
    Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    // Owned items: INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST.
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    // The bound binder as the interface; null when it is not a billing service.
    static IInAppBillingService asInterface(IBinder binder) {
        return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : null;
    }
}
