// The store's description of one product (details JSON), shown by the shop screen.
package net.garvilia.app.gpscheater.billing;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    public final String sku;
    public final String title;
    public final String description;
    public final String price;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.getString("productId");
        title = o.optString("title");
        description = o.optString("description");
        price = o.optString("price");
    }
}
