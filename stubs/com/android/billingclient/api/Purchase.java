// Stand-in for Play Billing (com.android.billingclient.api): a bought product, as the store reports it.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String packageName, productId, orderId, purchaseToken;
    private final long purchaseTime;

    public Purchase(String packageName, String productId, String orderId, String purchaseToken, long purchaseTime) {
        this.packageName = packageName;
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * Always PURCHASED here, while Play Billing reads the state from the purchase JSON and can
     * report PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getOriginalJson() {
        try {
            return new JSONObject().put("orderId", orderId).put("packageName", packageName).put("productId", productId)
                    .put("purchaseTime", purchaseTime).put("purchaseToken", purchaseToken).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface PurchaseState {
        int PURCHASED = 1;
    }
}
