// One owned item as the store reports it (purchase JSON plus its signature).
package net.garvilia.app.gpscheater.billing;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
    public final String sku;
    public final String orderId;
    public final String payload;
    public final String token;

    public Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.getString("productId");
        orderId = o.optString("orderId");
        payload = o.optString("developerPayload");
        token = o.optString("purchaseToken");
    }
}
