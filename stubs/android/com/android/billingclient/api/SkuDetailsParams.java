/*
 * Stand-in for the Google Play Billing library (the calls PaymentConfirmationActivity makes).
 * The Google Play billing service is not rebuilt here, so this answers "unpaid" unless a test
 * sets a purchase through BillingClient.setTestPurchase(sku, purchaseToken).
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Which product ids (and of which type) to look up. */
public final class SkuDetailsParams {
  private final List<String> skusList;
  private final String skuType;

  private SkuDetailsParams(List<String> skusList, String skuType) {
    this.skusList = skusList;
    this.skuType = skuType;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  List<String> getSkusList() {
    return skusList;
  }

  String getSkuType() {
    return skuType;
  }

  public static final class Builder {
    private List<String> skusList = Collections.emptyList();
    private String skuType;

    private Builder() {}

    public Builder setSkusList(List<String> skusList) {
      this.skusList = skusList == null ? Collections.emptyList() : skusList;
      return this;
    }

    public Builder setType(String type) {
      this.skuType = type;
      return this;
    }

    public SkuDetailsParams build() {
      return new SkuDetailsParams(
          Collections.unmodifiableList(new ArrayList<>(skusList)), skuType);
    }
  }
}
