// What the store reported: the owned purchases and the details of the products asked for, by sku.
package net.garvilia.app.gpscheater.billing;

import java.util.HashMap;
import java.util.Map;

public final class Inventory {
    public final Map<String, Purchase> purchaseMap = new HashMap<>();
    final Map<String, SkuDetails> skuMap = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    public void removePurchase(String sku) {
        purchaseMap.remove(sku);
    }

    // null when the store did not describe the sku.
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }
}
