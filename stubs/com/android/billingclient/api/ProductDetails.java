// Stand-in for Play Billing (com.android.billingclient.api): a product the store sells.
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    final String productType;

    public ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }
}
