// Stand-in for Google Play Billing (not served here): part of a store that answers every call itself and sells nothing.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String product;
    private final int purchaseState;
    private final String purchaseToken;

    public Purchase(String product, int purchaseState, String purchaseToken) {
        this.product = product;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public List<String> getProducts() {
        return Collections.singletonList(product);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
