/*
 * Stand-in for the Google Play Billing library (the calls PaymentConfirmationActivity makes).
 * The Google Play billing service is not rebuilt here, so this answers "unpaid" unless a test
 * sets a purchase through BillingClient.setTestPurchase(sku, purchaseToken).
 */
package com.android.billingclient.api;

/** A purchase reported to PurchasesUpdatedListener (only ever one a test set up). */
public final class Purchase {
  private final String sku;
  private final String purchaseToken;

  Purchase(String sku, String purchaseToken) {
    this.sku = sku;
    this.purchaseToken = purchaseToken;
  }

  public String getPurchaseToken() {
    return purchaseToken;
  }

  @Override
  public String toString() {
    return "Purchase. Json: {\"productId\":" + SkuDetails.quote(sku)
        + ",\"purchaseToken\":" + SkuDetails.quote(purchaseToken) + "}";
  }
}
