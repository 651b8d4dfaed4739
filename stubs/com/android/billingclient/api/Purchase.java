// Stand-in for Google Play Billing's Purchase (a billing service is not rebuilt): a purchased product,
// unsigned, as the stand-in's BillingClient records it.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    final String productId;
    final String purchaseToken;
    boolean acknowledged;

    Purchase(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    /** 1: purchased. */
    public int getPurchaseState() {
        return 1;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return "{\"productId\":" + JSONObject.quote(productId) + ",\"purchaseToken\":" + JSONObject.quote(purchaseToken)
                + ",\"purchaseState\":1,\"acknowledged\":" + acknowledged + "}";
    }

    /** The stand-in signs no purchase. */
    public String getSignature() {
        return "";
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + getOriginalJson();
    }
}
