// Stand-in for Google Play Billing's ProductDetails (a billing service is not rebuilt): a product's id and type,
// and a subscription's one offer.
package com.android.billingclient.api;

import java.util.List;
import java.util.UUID;

public class ProductDetails {
    final String productId;
    final String productType;
    final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        subscriptionOfferDetails = productType.equals("subs")
                ? List.of(new SubscriptionOfferDetails(UUID.randomUUID().toString())) : null;
    }

    /** The offers of a subscription; null for an in-app product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + productId + "', productType='" + productType + "'}";
    }

    public static class SubscriptionOfferDetails {
        final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
