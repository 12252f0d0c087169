/*
 * Confirms a chosen package and its payment method, then runs the purchase. onCreate fills the
 * screen from the intent built by createIntent, connects a Play BillingClient and asks
 * PaymentViewModel for a transaction code for the static selectedPackageId, which arrives through
 * a LiveData observer. Once the terms box is ticked, the confirm button calls startPurchase.
 * Google Pay goes through the billing flow, whose purchaseListener sends each purchase to the
 * backend via verifyPurchase and then consumes it. Any other method hands over to
 * PaymentViewActivity's web page. The static fields are written by the previous screens before
 * this one starts.
 */
package com.taldavo.view.packages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.taldavo.AppCompatBackActivityBase;
import com.taldavo.GlideApp;
import com.taldavo.R;
import com.taldavo.WebViewActivity;
import com.taldavo.data.places.Place;
import com.taldavo.payment.model.product.ProductResponse;
import com.taldavo.payment.model.verification.PaymentVerificationRequest;
import com.taldavo.payment.viewmodel.PaymentViewModel;
import com.taldavo.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class PaymentConfirmationActivity extends AppCompatBackActivityBase {

  /**
   * Set in PaymentMethodActivity.onPaymentSelected; it chooses between the billing flow and the
   * web page, and adds the " + Mwst" suffix to the details.
   */
  public static boolean isGooglePay = false;
  /**
   * Set by openConfirmation and used only to fetch the transaction code; the confirm button uses
   * the intent's points_package_id instead.
   */
  public static int selectedPackageId = -1;
  /**
   * Display name of the package, which findProductDetails maps to a store product id.
   */
  public static String productName = "";

  private int packageId;
  /**
   * Stays empty until the backend's transaction code arrives; verifyPurchase uses whatever value
   * it holds when a purchase completes.
   */
  private String transactionCode = "";
  private boolean isMembership;
  private PaymentViewModel viewModel;

  private BillingClient billingClient;
  /**
   * Created only when billing setup reports success; startPurchase builds its product query from
   * it.
   */
  private SkuDetailsParams.Builder skuDetailsBuilder;

  private final PurchasesUpdatedListener purchaseListener =
      (billingResult, purchases) -> {
        // Response code 0 is the library's OK code, and each purchase is verified and consumed in
        // turn. An OK result with a null list falls through to the unknown-error branch.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
          for (Purchase purchase : purchases) {
            verifyPurchase(purchase);
            Log.i("payment", "Purchase succeed");
          }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
          Log.i("payment", "Purchase canceled");
        } else {
          Log.i("payment", "Purchase : unknown error");
        }
      };

  private void observeViewModel() {
    viewModel
        .getTransactionCodeData()
        .observe(
            this,
            transactionCodeResponse -> {
              // Overwrites the code that verifyPurchase hashes and sends.
              transactionCode = transactionCodeResponse.getTransactionCode();
              Log.i("payment", "Transaction code from backend : " + transactionCode);
            });

    viewModel
        .getVerificationData()
        .observe(
            this,
            paymentVerificationResponse -> {
              // The verification result is only logged; consuming the purchase does not wait for
              // it.
              Log.i(
                  "payment",
                  "Payment verification from backend : " + paymentVerificationResponse.toString());
            });
  }

  private void initViewModel() {
    viewModel = new ViewModelProvider(this).get(PaymentViewModel.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_payment_confirmation);

    findViewById(R.id.chevron_right).setVisibility(View.GONE);
    findViewById(R.id.split_line).setVisibility(View.GONE);

    final CheckBox cb = (CheckBox) findViewById(R.id.checkBox);

    // The view model must exist before observeViewModel subscribes; the observers are bound to
    // this activity's lifecycle.
    initViewModel();
    observeViewModel();

    Intent intent = getIntent();
    if (intent != null) {
      // The title changes only for memberships; otherwise the layout's default title stays.
      isMembership = getIntent().getBooleanExtra("is_membership", false);
      if (isMembership) {
        ((TextView) findViewById(R.id.title_view))
            .setText(R.string.title_activity_payment_method_membership);
      }

      // Built by PackageListActivity.newIntent and passed on through openConfirmation; it holds
      // the method's name and icon URL.
      Bundle paymentBundle = intent.getBundleExtra("payment_method_bundle");
      String paymentName = paymentBundle.getString("payment_method_name");
      String paymentIcon = paymentBundle.getString("payment_icon");

      ((TextView) findViewById(R.id.paymentNameView)).setText(paymentName);

      ImageView iconView = (ImageView) findViewById(R.id.iconView);
      // Clears any earlier bitmap so no stale icon shows while Glide loads.
      iconView.setImageBitmap(null);
      GlideApp.with(iconView).load(paymentIcon).into(iconView);

      TextView nameTextView = ((TextView) findViewById(R.id.nameView));

      String packageName = intent.getStringExtra("points_package_name");
      nameTextView.setText(packageName);
      String packageDetails;
      // The static flag, not an intent extra, decides whether the suffix is added.
      if (isGooglePay) {
        packageDetails = intent.getStringExtra("points_package_details") + " + Mwst";
      } else {
        packageDetails = intent.getStringExtra("points_package_details");
      }
      ((TextView) findViewById(R.id.descriptionView)).setText(packageDetails);

      // Falls back to -1 when the extra is missing.
      packageId = intent.getIntExtra("points_package_id", -1);

      // For any id of 0 or less, the button gets no listener, so tapping it does nothing; a
      // snackbar reports the problem instead.
      if (packageId > 0) {
        findViewById(R.id.confirm_button)
            .setOnClickListener(
                v -> {
                  // The terms box is read at tap time, so ticking it later is enough.
                  if (cb.isChecked()) {
                    startPurchase(packageId);
                  } else {
                    Snackbar.make(v, getString(R.string.terms_not_agree), Snackbar.LENGTH_SHORT)
                        .show();
                  }
                });
      } else {
        Snackbar.make(nameTextView, "Error: package id is -1", Snackbar.LENGTH_SHORT).show();
      }
    }

    // Catches taps on links inside the checkbox text and opens the policy pages in WebViewActivity
    // instead of the default link handling.
    cb.setMovementMethod(
        new LinkMovementMethod() {
          @Override
          public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
              int x = (int) event.getX();
              int y = (int) event.getY();

              // Turns view coordinates into layout coordinates. For example, a touch at x 50 with
              // 16 left padding and no scroll maps to x 34.
              x -= widget.getTotalPaddingLeft();
              y -= widget.getTotalPaddingTop();

              x += widget.getScrollX();
              y += widget.getScrollY();

              Layout layout = widget.getLayout();
              int line = layout.getLineForVertical(y);
              int off = layout.getOffsetForHorizontal(line, x);

              // An empty range at off returns the spans that cover the touched character.
              URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
              if (link.length != 0) {
                // The policy URL is checked first, so a link containing both strings opens the
                // policy page.
                if (link[0].getURL().contains(getString(R.string.api_url_policy))) {
                  Intent intent =
                      WebViewActivity.getIntent(
                          getActivity(), R.string.info_link_policy, R.string.title_activity_policy);
                  startActivityForResult(intent, 0);
                  return true;
                } else if (link[0]
                    .getURL()
                    .contains(getString(R.string.api_url_policy_cancellation))) {
                  Intent intent =
                      WebViewActivity.getIntent(
                          getActivity(),
                          R.string.info_link_policy_cancellation,
                          R.string.title_activity_policy_cancellation);
                  startActivityForResult(intent, 0);
                  return true;
                }
              }
            }
            // Other links and other touch actions get the default handling.
            return super.onTouchEvent(widget, buffer, event);
          }
        });

    AppUtils.makeLinksNoUnderline(cb);

    BillingClient.Builder mbilling = BillingClient.newBuilder(this);
    mbilling.setListener(purchaseListener);
    // The billing library requires this call before build.
    mbilling.enablePendingPurchases();
    billingClient = mbilling.build();

    // Connection is asynchronous, so the user may tap confirm before setup has finished.
    billingClient.startConnection(
        new BillingClientStateListener() {
          @Override
          public void onBillingSetupFinished(BillingResult billingResult) {
            // These ids must match the ones that findProductDetails maps display names to.
            if (billingResult.getResponseCode() == 0) {
              // The BillingClient is ready. You can query purchases here.
              List<String> skuList = new ArrayList<>();

              skuList.add("paket_schnuper");
              skuList.add("paket_s");
              skuList.add("paket_m");
              skuList.add("paket_l");
              skuList.add("paket_xl");

              skuDetailsBuilder = SkuDetailsParams.newBuilder();
              // Only the builder is kept; startPurchase calls build again when it queries.
              skuDetailsBuilder.setSkusList(skuList).setType("inapp").build();
            }
            Log.i("payment", "Billing setup finished");
          }

          @Override
          public void onBillingServiceDisconnected() {
            Log.i("payment", "Billing service disconnected");
          }
        });

    // Uses the static package id; the result reaches the transaction code observer.
    viewModel.fetchTransactionCode(selectedPackageId);
  }

  public void startPurchase(int packageId) {
    if (isGooglePay) {
      // The purchase history is only logged.
      billingClient.queryPurchaseHistoryAsync(
          "inapp",
          (billingResult, list) ->
              Log.i("payment", "Purchase history called : " + list.toString()));
      billingClient.querySkuDetailsAsync(
          skuDetailsBuilder.build(),
          (billingResult, skuDetailsList) -> {
            // Checks the connection again before launching, since the query reply arrives
            // asynchronously.
            if (billingClient.isReady() == true) {
              SkuDetails selectedProduct = findProductDetails(productName, skuDetailsList);

              // When the name maps to no id or the store returned no matching product, no billing
              // flow starts.
              if (selectedProduct != null) {
                BillingFlowParams.Builder billingFlowParamsBuilder =
                    BillingFlowParams.newBuilder();
                billingFlowParamsBuilder.setSkuDetails(selectedProduct);

                BillingFlowParams billingFlowParams = billingFlowParamsBuilder.build();
                // The outcome arrives in purchaseListener.
                billingClient.launchBillingFlow(this, billingFlowParams);
              }
            }
          });

    } else {
      // Closes this screen and opens the web payment page for the intent's package id.
      finish();
      startActivityForResult(
          PaymentViewActivity.createIntent(this, packageId, isMembership), /*requestCode*/ 0);
    }
  }

  /**
   * Builds the intent that onCreate reads; the names of its extras must match the getters there.
   */
  public static Intent createIntent(
      Context context,
      Bundle paymentBundle,
      Place selectedPackage,
      String packageName,
      String description,
      boolean isMembership,
      boolean isGooglePay) {
    Intent intent = new Intent(context, PaymentConfirmationActivity.class);
    intent.putExtra("payment_method_bundle", paymentBundle);
    intent.putExtra("points_package_id", selectedPackage.placeId);
    intent.putExtra("points_package_name", packageName);
    intent.putExtra("points_package_details", description);
    intent.putExtra("points_package_price", selectedPackage.price);
    intent.putExtra("is_membership", isMembership);
    return intent;
  }

  /**
   * Sends the purchase token, the current transaction code and a code derived from it to the
   * backend, then consumes the purchase.
   */
  private void verifyPurchase(Purchase history) {

    String purchaseToken = history.getPurchaseToken();
    // The verification code depends only on transactionCode and a constant, so it changes whenever
    // the transaction code does.
    String verificationCode =
        AppUtils.md5(transactionCode + "VERIFICATION_SALT_PLACEHOLDER");

    PaymentVerificationRequest verificationRequest =
        new PaymentVerificationRequest(purchaseToken, transactionCode, verificationCode);
    // The request is sent before consuming, and consumption goes ahead without waiting for the
    // reply.
    viewModel.verifyPayment(verificationRequest);

    // payment completed, we can consume it now.
    acknowledgePurchase(history);
  }

  // Method to find product details by name
  private SkuDetails findProductDetails(
      String productName, List<SkuDetails> productDetailsList) {

    String productId;
    // Maps a display name to a store product id, for example "Paket M" to "paket_m". An unknown
    // name gives an empty id, which no product matches unless one has an empty id.
    switch (productName) {
      case "Schnupperpaket":
        productId = "paket_schnuper";
        break;
      case "Paket S":
        productId = "paket_s";
        break;
      case "Paket M":
        productId = "paket_m";
        break;
      case "Paket L":
        productId = "paket_l";
        break;
      case "Paket XL":
        productId = "paket_xl";
        break;
      default:
        productId = "";
    }

    // Parses each product's JSON text into ProductResponse so its product id can be compared.
    for (SkuDetails productDetails : productDetailsList) {
      // check if the received packages match with back end packages id
      String jsonString =
          productDetails.toString().substring(11); // drop the type prefix before the JSON
      Gson gson = new Gson();
      ProductResponse p = gson.fromJson(jsonString, ProductResponse.class);
      // The comparison ignores case, and the first match is returned.
      if (p.getProductId().equalsIgnoreCase(productId)) return productDetails;
    }
    // A null result makes startPurchase skip the billing flow.
    return null;
  }

  /**
   * Consumes the purchase by its token through consumeAsync, which lets the same in-app product be
   * bought again.
   */
  private void acknowledgePurchase(Purchase purchaseHistoryRecord) {
    ConsumeParams.Builder ack =
        ConsumeParams.newBuilder();
    ack.setPurchaseToken(purchaseHistoryRecord.getPurchaseToken());
    // purchaseToken from receipt

    ConsumeParams acknowledgePurchaseParams = ack.build();
    ConsumeResponseListener listener =
        (billingResult, purchaseToken) -> {
          // Only success is logged; a failed consume is silent.
          if (billingResult.getResponseCode() == 0) {
            Log.i(
                "payment",
                "handlePurchase consumable - purchaseToken is : "
                    + purchaseToken);
          }
        };

    billingClient.consumeAsync(acknowledgePurchaseParams, listener);
  }
}
