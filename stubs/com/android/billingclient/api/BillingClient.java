// Stand-in for Play Billing (com.android.billingclient.api): an in-process store. It sells only the products a test puts in products, and a
// purchase flow answers "cancelled by the user" (unpaid) unless a test has set payNext; a paid product stays owned
// until it is consumed. Purchase flow answers reach the PurchasesUpdatedListener on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public static final List<ProductDetails> products = new ArrayList<>();
    public static boolean payNext;
    static final List<Purchase> owned = new ArrayList<>();
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Setup succeeds at once, on the calling thread and with no Play Store to reach, whereas Play
     * Billing connects asynchronously and can report an error.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Answers synchronously from the products list, as queryPurchasesAsync and consumeAsync below
     * also do, where Play Billing answers later, asynchronously.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product wanted : params.productList) {
            for (ProductDetails product : products) {
                if (product.getProductId().equals(wanted.productId) && product.productType.equals(wanted.productType)) {
                    found.add(product);
                }
            }
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        final BillingResult answer;
        List<Purchase> bought = null;
        if (ownedPurchase(productId) != null) {
            answer = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
        } else if (!payNext) {
            answer = new BillingResult(BillingResponseCode.USER_CANCELED);
        } else {
            payNext = false;
            Purchase purchase = new Purchase(context.getPackageName(), productId, "GPA." + UUID.randomUUID(),
                    UUID.randomUUID().toString(), System.currentTimeMillis());
            owned.add(purchase);
            bought = Collections.singletonList(purchase);
            answer = new BillingResult(BillingResponseCode.OK);
        }
        final List<Purchase> purchases = bought;
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(answer, purchases));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK),
                ProductType.INAPP.equals(params.productType) ? new ArrayList<>(owned) : new ArrayList<>());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                owned.remove(purchase);
                responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken);
                return;
            }
        }
        responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
    }

    private static Purchase ownedPurchase(String productId) {
        for (Purchase purchase : owned) {
            if (purchase.getProducts().contains(productId)) {
                return purchase;
            }
        }
        return null;
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored here, and build never checks that a listener was set, whereas Play Billing's
         * builder throws when the listener or pending-purchase support is missing.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
