// Stand-in for Google Play Billing (not served here): part of a store that answers every call itself and sells nothing.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
