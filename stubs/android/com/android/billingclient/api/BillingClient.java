/*
 * Stand-in for the Google Play Billing library (the calls PaymentConfirmationActivity makes).
 * The Google Play billing service is not rebuilt here, so this answers "unpaid" unless a test
 * sets a purchase through BillingClient.setTestPurchase(sku, purchaseToken).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Client entry point. Callbacks are delivered synchronously on the calling thread. By default no
 * product is offered and no purchase can be made; only a test's own call to
 * {@link #setTestPurchase(String, String)} makes one product purchasable, once.
 */
public abstract class BillingClient {

  /** Response codes carried by {@link BillingResult#getResponseCode()}. */
  public static final class BillingResponseCode {
    public static final int SERVICE_TIMEOUT = -3;
    public static final int FEATURE_NOT_SUPPORTED = -2;
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int DEVELOPER_ERROR = 5;
    public static final int ERROR = 6;
    public static final int ITEM_ALREADY_OWNED = 7;
    public static final int ITEM_NOT_OWNED = 8;

    private BillingResponseCode() {}
  }

  // ---- test hooks (nothing in the app calls these) ----

  /** sku -> purchase token; each entry is offered and purchasable once. Guarded by LOCK. */
  private static final Map<String, String> TEST_PURCHASES = new LinkedHashMap<>();
  /** Purchases completed through launchBillingFlow since the last clear. Guarded by LOCK. */
  private static final List<PurchaseHistoryRecord> HISTORY = new ArrayList<>();
  private static final Object LOCK = new Object();

  /**
   * Test hook: offers {@code sku} as a purchasable product; the next launchBillingFlow for it
   * reports one purchase with {@code purchaseToken}, after which it is no longer offered.
   */
  public static void setTestPurchase(String sku, String purchaseToken) {
    if (sku == null || purchaseToken == null) {
      throw new IllegalArgumentException("sku and purchaseToken must not be null");
    }
    synchronized (LOCK) {
      TEST_PURCHASES.put(sku, purchaseToken);
    }
  }

  /** Test hook: forgets every test purchase and the purchase history; back to "unpaid". */
  public static void clearTestPurchases() {
    synchronized (LOCK) {
      TEST_PURCHASES.clear();
      HISTORY.clear();
    }
  }

  // ---- builder ----

  public static Builder newBuilder(Context context) {
    return new Builder(context);
  }

  public static final class Builder {
    private PurchasesUpdatedListener listener;

    private Builder(Context context) {}

    public Builder setListener(PurchasesUpdatedListener listener) {
      this.listener = listener;
      return this;
    }

    public Builder enablePendingPurchases() {
      return this;
    }

    public BillingClient build() {
      return new StandIn(listener);
    }
  }

  BillingClient() {}

  // ---- client API ----

  public abstract void startConnection(BillingClientStateListener listener);

  public abstract void endConnection();

  public abstract boolean isReady();

  public abstract void querySkuDetailsAsync(
      SkuDetailsParams params, SkuDetailsResponseListener listener);

  public abstract void queryPurchaseHistoryAsync(
      String skuType, PurchaseHistoryResponseListener listener);

  public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

  public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

  private static final class StandIn extends BillingClient {
    private final PurchasesUpdatedListener purchasesListener;
    private volatile boolean ready;

    StandIn(PurchasesUpdatedListener purchasesListener) {
      this.purchasesListener = purchasesListener;
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
      ready = true;
      if (listener != null) {
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
      }
    }

    @Override
    public void endConnection() {
      ready = false;
    }

    @Override
    public boolean isReady() {
      return ready;
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
      List<SkuDetails> found = new ArrayList<>();
      if (params != null) {
        synchronized (LOCK) {
          for (String sku : params.getSkusList()) {
            if (sku != null && TEST_PURCHASES.containsKey(sku)) {
              found.add(new SkuDetails(sku, params.getSkuType()));
            }
          }
        }
      }
      if (listener != null) {
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
      }
    }

    @Override
    public void queryPurchaseHistoryAsync(
        String skuType, PurchaseHistoryResponseListener listener) {
      List<PurchaseHistoryRecord> records;
      synchronized (LOCK) {
        records = new ArrayList<>(HISTORY);
      }
      if (listener != null) {
        listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), records);
      }
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
      SkuDetails details = params == null ? null : params.getSkuDetails();
      String sku = details == null ? null : details.getSku();
      String token = null;
      if (sku != null) {
        synchronized (LOCK) {
          token = TEST_PURCHASES.remove(sku);
          if (token != null) {
            HISTORY.add(new PurchaseHistoryRecord(sku, token));
          }
        }
      }
      if (token == null) {
        // Unpaid: no billing service; the purchases listener is not called.
        return new BillingResult(
            BillingResponseCode.BILLING_UNAVAILABLE, "Google Play billing is not available");
      }
      BillingResult ok = new BillingResult(BillingResponseCode.OK, "");
      if (purchasesListener != null) {
        purchasesListener.onPurchasesUpdated(
            ok, Collections.singletonList(new Purchase(sku, token)));
      }
      return ok;
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
      String token = params == null ? null : params.getPurchaseToken();
      if (listener != null) {
        listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), token);
      }
    }
  }
}
