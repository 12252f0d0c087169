/*
 * Stand-in for the Google Play Billing library (the calls PaymentConfirmationActivity makes).
 * The Google Play billing service is not rebuilt here, so this answers "unpaid" unless a test
 * sets a purchase through BillingClient.setTestPurchase(sku, purchaseToken).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
  void onBillingSetupFinished(BillingResult billingResult);

  void onBillingServiceDisconnected();
}
