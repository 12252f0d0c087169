/*
 * Stand-in for the Google Play Billing library (the calls PaymentConfirmationActivity makes).
 * The Google Play billing service is not rebuilt here, so this answers "unpaid" unless a test
 * sets a purchase through BillingClient.setTestPurchase(sku, purchaseToken).
 */
package com.android.billingclient.api;

/** The purchase token to consume. */
public final class ConsumeParams {
  private final String purchaseToken;

  private ConsumeParams(String purchaseToken) {
    this.purchaseToken = purchaseToken;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  String getPurchaseToken() {
    return purchaseToken;
  }

  public static final class Builder {
    private String purchaseToken;

    private Builder() {}

    public Builder setPurchaseToken(String purchaseToken) {
      this.purchaseToken = purchaseToken;
      return this;
    }

    public ConsumeParams build() {
      return new ConsumeParams(purchaseToken);
    }
  }
}
