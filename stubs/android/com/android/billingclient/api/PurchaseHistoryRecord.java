/*
 * Stand-in for the Google Play Billing library (the calls PaymentConfirmationActivity makes).
 * The Google Play billing service is not rebuilt here, so this answers "unpaid" unless a test
 * sets a purchase through BillingClient.setTestPurchase(sku, purchaseToken).
 */
package com.android.billingclient.api;

/** An entry of the purchase history (purchases a test made through launchBillingFlow). */
public final class PurchaseHistoryRecord {
  private final String sku;
  private final String purchaseToken;

  PurchaseHistoryRecord(String sku, String purchaseToken) {
    this.sku = sku;
    this.purchaseToken = purchaseToken;
  }

  @Override
  public String toString() {
    return "PurchaseHistoryRecord. Json: {\"productId\":" + SkuDetails.quote(sku)
        + ",\"purchaseToken\":" + SkuDetails.quote(purchaseToken) + "}";
  }
}
