/*
 * Stand-in for the Google Play Billing library (the calls PaymentConfirmationActivity makes).
 * The Google Play billing service is not rebuilt here, so this answers "unpaid" unless a test
 * sets a purchase through BillingClient.setTestPurchase(sku, purchaseToken).
 */
package com.android.billingclient.api;

/** Response code and debug message of a billing call. */
public final class BillingResult {
  private final int responseCode;
  private final String debugMessage;

  BillingResult(int responseCode, String debugMessage) {
    this.responseCode = responseCode;
    this.debugMessage = debugMessage == null ? "" : debugMessage;
  }

  public int getResponseCode() {
    return responseCode;
  }

  public String getDebugMessage() {
    return debugMessage;
  }

  @Override
  public String toString() {
    return "Response Code: " + responseCode + ", Debug Message: " + debugMessage;
  }
}
