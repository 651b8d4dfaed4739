// Stand-in for Google Play Billing's BillingClient (a billing service is not rebuilt). It keeps the account's
// owned purchases for the process. A started flow answers unpaid (USER_CANCELED, no purchase); only a test
// may set flowsPaid, and then a flow records and reports a purchased, unacknowledged, unsigned purchase.
// A subscription's flow needs the offer token of its product's offer.
package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    /** Set by tests alone: started flows are paid. */
    public static boolean flowsPaid;
    /** The account's owned purchases: product type, then purchase token. */
    public static final Map<String, Map<String, Purchase>> owned = new HashMap<>();

    private final PurchasesUpdatedListener listener;

    public BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    private static Map<String, Purchase> owned(String productType) {
        return owned.computeIfAbsent(productType, t -> new LinkedHashMap<>());
    }

    public BillingResult startConnection() {
        return new BillingResult(BillingResponseCode.OK);
    }

    public List<Purchase> queryPurchases(String productType) {
        return new ArrayList<>(owned(productType).values());
    }

    /** One product of the asked type for each asked id. */
    public List<ProductDetails> queryProductDetails(String productType, List<?> productIds) {
        List<ProductDetails> details = new ArrayList<>();
        for (Object id : productIds) {
            details.add(new ProductDetails((String) id, productType));
        }
        return details;
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingFlowParams.ProductDetailsParams productParams = params.productDetailsParamsList.get(0);
        ProductDetails product = productParams.productDetails;
        if (product.subscriptionOfferDetails != null
                && !product.subscriptionOfferDetails.get(0).offerToken.equals(productParams.offerToken)) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR);
        }
        if (flowsPaid) {
            Purchase purchase = new Purchase(product.productId, UUID.randomUUID().toString());
            owned(product.productType).put(purchase.purchaseToken, purchase);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), List.of(purchase));
        } else {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public BillingResult acknowledgePurchase(String purchaseToken) {
        for (Map<String, Purchase> purchases : owned.values()) {
            Purchase purchase = purchases.get(purchaseToken);
            if (purchase != null) {
                purchase.acknowledged = true;
                return new BillingResult(BillingResponseCode.OK);
            }
        }
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED);
    }

    public BillingResult consume(String purchaseToken) {
        for (Map<String, Purchase> purchases : owned.values()) {
            if (purchases.remove(purchaseToken) != null) {
                return new BillingResult(BillingResponseCode.OK);
            }
        }
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED);
    }
}
