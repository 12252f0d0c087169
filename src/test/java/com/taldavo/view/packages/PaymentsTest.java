/*
 * Drives the payment screens from the points screen through the method and package lists to the
 * confirmation, and checks what the backend credits. In-app payment uses BillingClient test
 * purchases; memberships are paid on a web payment page. The tests also cover ProfileViewModel
 * converting a membership into points only once, and QR encoding checked by decoding. registered()
 * must run first in a test, since it sets main, from which buyPoints and the membership test
 * start. The @After method clears test purchases so none carries into the next test.
 */
package com.taldavo.view.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.Decoder;
import com.taldavo.AppTest;
import com.taldavo.R;
import com.taldavo.account.AccountStore;
import com.taldavo.model.profile.ResultResponse;
import com.taldavo.payment.viewmodel.PaymentViewModel;
import com.taldavo.ui.profile.ProfileViewModel;
import com.taldavo.view.profile.activity.MyPointsActivity;

import org.junit.After;
import org.junit.Test;

import java.util.Map;

import standin.Backend;

/** Buying points or a membership, converting a membership, QR codes. */
public class PaymentsTest extends AppTest {

    private Activity main;

    @After
    public void unpaid() {
        BillingClient.clearTestPurchases();
    }

    private Backend.User registered() {
        main = signUp("Anna", 30);
        return register(main, "anna@example.de", "hash");
    }

    /** Taps the row of the list that shows the text and opens the screen it starts. */
    private static <T extends Activity> T choose(Activity from, int listId, String text, Class<T> next) {
        RecyclerView list = from.findViewById(listId);
        // Waits until a row with that exact text is bound, taps it, and opens the screen of class
        // next that the tap started.
        waitFor("the list", () -> row(list, text) != null);
        tap(row(list, text));
        return open(next, started(from, next));
    }

    /**
     * Looks only at the direct children of each bound row for a TextView whose text equals the
     * given one. Rows not laid out and deeper TextViews are missed. Null means no such row, which
     * the membership test relies on.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++)
                if (row.getChildAt(j) instanceof TextView && ((TextView) row.getChildAt(j)).getText().toString().equals(text))
                    return row;
        }
        return null;
    }

    /** From the points screen's buy button through the method and the package to the confirmation. */
    private PaymentConfirmationActivity buyPoints(String method, String pkg) {
        MyPointsActivity points = open(MyPointsActivity.class, new Intent(main, MyPointsActivity.class));
        tap(points.findViewById(R.id.nav_buy_points));
        PaymentMethodActivity methods = open(PaymentMethodActivity.class, started(points, PaymentMethodActivity.class));
        BuyPointsPackageActivity packages = choose(methods, R.id.payment_list, method, BuyPointsPackageActivity.class);
        PaymentConfirmationActivity confirm = choose(packages, R.id.package_list, pkg, PaymentConfirmationActivity.class);
        // ViewModelProvider on the confirmation screen returns the PaymentViewModel that screen
        // already holds. Waiting for its transaction code keeps the caller from confirming before
        // a transaction exists.
        PaymentViewModel payment = new ViewModelProvider(confirm).get(PaymentViewModel.class);
        waitFor("the transaction code", () -> payment.getTransactionCodeData().getValue() != null);
        return confirm;
    }

    @Test
    public void googlePlayPurchaseIsVerifiedAndCredited() {
        Backend.User user = registered();
        // The registered purchase for the package's product and token is what the billing flow
        // returns; the backend verifies it before crediting 300 points.
        BillingClient.setTestPurchase("paket_s", "play-token-1");
        PaymentConfirmationActivity confirm = buyPoints("Google Pay", "Paket S");
        // The plus is escaped for the regex, while the dot in the price matches any character.
        assertTrue(((TextView) confirm.findViewById(R.id.descriptionView)).getText().toString().matches("300 Punkte für 4.99 € \\+ Mwst"));

        ((CheckBox) confirm.findViewById(R.id.checkBox)).setChecked(true);
        tap(confirm.findViewById(R.id.confirm_button));
        waitFor("the purchase to be credited", () -> user.pointsPurchased == 300);
        assertTrue(backend.requests().contains("POST /api/packages/android/verify"));
    }

    @Test
    public void unpaidPurchaseCreditsNothing() {
        Backend.User user = registered();
        PaymentConfirmationActivity confirm = buyPoints("Google Pay", "Schnupperpaket");
        // No test purchase is registered here. The first tap comes with the box unchecked and the
        // second with it checked. Neither sends a verify request, credits points or closes the
        // screen.
        tap(confirm.findViewById(R.id.confirm_button));
        ((CheckBox) confirm.findViewById(R.id.checkBox)).setChecked(true);
        tap(confirm.findViewById(R.id.confirm_button));
        waitFor("the screen to settle", () -> true);

        assertFalse(backend.requests().contains("POST /api/packages/android/verify"));
        assertEquals(0, user.pointsPurchased, 0);
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void membershipIsPaidOnTheWebPaymentPage() {
        registered();
        // The true argument opens the method list for a membership instead of points.
        PaymentMethodActivity methods = open(PaymentMethodActivity.class, PaymentMethodActivity.createIntent(main, true));
        RecyclerView list = methods.findViewById(R.id.payment_list);
        MembershipPackageActivity packages = choose(methods, R.id.payment_list, "PayPal", MembershipPackageActivity.class);
        // The membership method list has no in-app billing row, so row returns null.
        assertNull(row(list, "Google Pay"));
        PaymentConfirmationActivity confirm = choose(packages, R.id.package_list, "3 Monate", PaymentConfirmationActivity.class);
        ((CheckBox) confirm.findViewById(R.id.checkBox)).setChecked(true);
        tap(confirm.findViewById(R.id.confirm_button));
        // Confirming a membership closes the screen at once and starts the web payment screen
        // instead of a billing flow.
        assertTrue(confirm.isFinishing());

        PaymentViewActivity page = open(PaymentViewActivity.class, started(confirm, PaymentViewActivity.class));
        WebView web = page.findViewById(R.id.webView);
        waitFor("the payment page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(backend.baseUrl() + "pay?transaction="));
        // The page is loaded from the backend's base address with the transaction in the query and
        // a bearer token in the Authorization header.
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization").startsWith("Bearer ey"));
        assertTrue(backend.requests().contains("GET /api/packages/membership/12/paymenturl"));
    }

    @Test
    public void membershipIsConvertedIntoPointsOnce() {
        Backend.User user = registered();
        backend.setMembership(user.uid, 3);
        launch();
        waitFor("the settings with the membership", AccountStore::hasCurrentSession);

        // ProfileViewModel is built directly, without an activity, after launch has set up the
        // session.
        ProfileViewModel profile = new ProfileViewModel();
        profile.convertMembership();
        waitFor("the conversion", () -> profile.getMembershipData().getValue() != null);
        assertTrue(profile.getMembershipData().getValue().isSucceeded());
        assertNull(user.membership);
        assertEquals(300, user.pointsPurchased, 0);

        ResultResponse first = profile.getMembershipData().getValue();
        profile.convertMembership();
        // The second answer is also non-null, so the wait compares against the first answer
        // object. The second conversion fails and the 300 points stay.
        waitFor("the second answer", () -> profile.getMembershipData().getValue() != first);
        assertFalse(profile.getMembershipData().getValue().isSucceeded());
        assertEquals(300, user.pointsPurchased, 0);
    }

    @Test
    public void textIsEncodedAsAQrCode() throws Exception {
        com.google.zxing.k.QrMatrixWriter writer = new com.google.zxing.k.QrMatrixWriter();
        // With width and height 0 and margin 0, the matrix is the bare module grid. QR finder
        // patterns are 7 modules across at the top-left, top-right and bottom-left corners. So the
        // first 7 modules of the top row and left column, counted from each of those corners, are
        // dark.
        BitMatrix modules = writer.encode("https://taldavo.example/r/anna", BarcodeFormat.QR_CODE, 0, 0, Map.of(EncodeHintType.MARGIN, 0));
        for (int i = 0; i < 7; i++)
            assertTrue(modules.get(i, 0) && modules.get(0, i) && modules.get(modules.getWidth() - 1 - i, 0) && modules.get(0, modules.getHeight() - 1 - i));
        assertEquals("https://taldavo.example/r/anna", new Decoder().decode(modules).getText());

        // Encoded to 200 by 200 with the default margin, the first dark module sits at pixel (25,
        // 25), so (24, 24) is still in the light border.
        BitMatrix scaled = writer.encode("https://taldavo.example/r/anna", BarcodeFormat.QR_CODE, 200, 200);
        assertEquals(200, scaled.getWidth());
        assertEquals(200, scaled.getHeight());
        assertTrue(scaled.get(25, 25) && scaled.get(30, 30) && !scaled.get(24, 24));
        // BitMatrix equality compares the bits, so two different texts must give different
        // matrices.
        assertNotEquals(writer.encode("https://taldavo.example/r/anna", BarcodeFormat.QR_CODE, 0, 0), writer.encode("https://taldavo.example/r/bert", BarcodeFormat.QR_CODE, 0, 0));
    }
}
