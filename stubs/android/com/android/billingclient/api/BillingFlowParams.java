/*
 * Stand-in for the Google Play Billing library (the calls PaymentConfirmationActivity makes).
 * The Google Play billing service is not rebuilt here, so this answers "unpaid" unless a test
 * sets a purchase through BillingClient.setTestPurchase(sku, purchaseToken).
 */
package com.android.billingclient.api;

/** The product a purchase flow is launched for. */
public final class BillingFlowParams {
  private final SkuDetails skuDetails;

  private BillingFlowParams(SkuDetails skuDetails) {
    this.skuDetails = skuDetails;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  SkuDetails getSkuDetails() {
    return skuDetails;
  }

  public static final class Builder {
    private SkuDetails skuDetails;

    private Builder() {}

    public Builder setSkuDetails(SkuDetails skuDetails) {
      this.skuDetails = skuDetails;
      return this;
    }

    public BillingFlowParams build() {
      return new BillingFlowParams(skuDetails);
    }
  }
}
