/*
 * Covers the points screens against the in-memory Backend: the balance and paged history in
 * MyPointsActivity, the vouchers in PointsRedeemActivity, PartnerLinkActivity, and the application
 * form in RealAnimatorActivity. Most tests start from registered(), because unregistered users get
 * registration prompts instead of content. The main field keeps the signed-up activity, which
 * serves as the context for every explicit intent. redeemScreen credits points, then goes from the
 * balance screen to the voucher list, and waits until both the data and the laid-out rows are
 * there.
 */
package com.taldavo.view.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.taldavo.AppTest;
import com.taldavo.R;
import com.taldavo.ThankActivity;
import com.taldavo.view.account.AccountRegisterActivity;
import com.taldavo.view.profile.activity.MyPointsActivity;
import com.taldavo.view.profile.activity.MyPointsWhyActivity;
import com.taldavo.view.profile.activity.PartnerLinkActivity;
import com.taldavo.view.profile.activity.PointsRedeemActivity;
import com.taldavo.view.profile.activity.RealAnimatorActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import standin.Backend;

/** Points balance and history, redeeming, the partner link, the real-entertainer application. */
public class PointsTest extends AppTest {

    /**
     * Set by registered() or directly by signUp in each test; screens are opened with intents
     * built from it.
     */
    private Activity main;

    /** A signed-up user whose account is registered and confirmed, as the app stores it. */
    private Backend.User registered() {
        main = signUp("Anna", 30);
        return register(main, "anna@example.de", "hash");
    }

    /**
     * Checks the started intent targets the expected screen before opening it, so a wrong
     * navigation fails here rather than later.
     */
    private static <T extends Activity> T openAs(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resolved ARGB text colour, which the tests compare with colour resources.
     */
    private static int color(View root, int id) {
        return ((TextView) root.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void myPointsShowsBalanceAndHistoryPageByPage() {
        // Eleven +10 entries and one -5 entry make 12 history entries. The expected totals are 110
        // earned and 150 in all, which is the 110 from the chats plus the 40 purchased; the -5
        // entry appears only in the history.
        Backend.User user = registered();
        for (int i = 1; i <= 11; i++)
            backend.addPoints(user.uid, 10, "Chat " + i);
        backend.addPoints(user.uid, -5, "Nachricht");
        user.pointsPurchased = 40;

        MyPointsActivity points = open(MyPointsActivity.class, new Intent(main, MyPointsActivity.class));
        RecyclerView list = points.findViewById(R.id.points_list);
        // A page holds 10 entries, and the check for more than one child makes sure rows are bound
        // before they are read.
        waitFor("the first page", () -> list.getAdapter().getItemCount() >= 10 && list.getChildCount() > 1);
        assertEquals("+150", text(points.getWindow().getDecorView(), R.id.points_sum));
        assertEquals(points.getColor(R.color.points_green), color(points.getWindow().getDecorView(), R.id.points_sum));
        assertEquals("+110", text(points.getWindow().getDecorView(), R.id.points_earned));
        assertEquals(points.getColor(R.color.points_gold), color(points.getWindow().getDecorView(), R.id.points_earned));

        // Position 0 is the newest entry, the -5 added last, shown in red; position 1 is one of
        // the +10 chats.
        View newest = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Nachricht", text(newest, R.id.points_reason));
        assertEquals("-5", text(newest, R.id.points_value));
        assertEquals(points.getColor(R.color.points_red), color(newest, R.id.points_value));
        assertEquals("+10", text(list.getLayoutManager().findViewByPosition(1), R.id.points_value));

        // Scrolling far down asks for the second page, which brings the list to all 12 entries.
        list.scrollBy(0, 5000);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 12);
        assertTrue(backend.requests().contains("POST /api/points/history"));
        assertFalse(points.isFinishing());

        // Back from the redeem screen the history is loaded again, each entry once.
        tap(points.findViewById(R.id.nav_points_redeem));
        // Returning OK from the redeem screen resets the list to a freshly loaded first page of
        // 10.
        shadowOf(points).receiveResult(started(points, PointsRedeemActivity.class), Activity.RESULT_OK, null);
        waitFor("the reloaded first page", () -> list.getAdapter().getItemCount() == 10);
        // Scrolling up and down again must load the second page once more to exactly 12, with no
        // entry repeated. Position 11 is then the oldest entry, "Chat 1".
        list.scrollBy(0, -5000);
        list.scrollBy(0, 5000);
        waitFor("the second page again", () -> list.getAdapter().getItemCount() == 12);
        list.scrollBy(0, 5000);
        assertEquals("Chat 1", text(list.getLayoutManager().findViewByPosition(11), R.id.points_reason));
    }

    @Test
    public void unregisteredUsersAreSentToRegistration() {
        // Bert is only signed up, so the points screen has no history list at all.
        main = signUp("Bert", 40);
        MyPointsActivity points = open(MyPointsActivity.class, new Intent(main, MyPointsActivity.class));
        assertNull(points.findViewById(R.id.points_list));

        tap(points.findViewById(R.id.nav_my_points_why));
        MyPointsWhyActivity why = openAs(started(points, MyPointsWhyActivity.class), MyPointsWhyActivity.class);
        // The why screen's register button starts registration and closes the why screen; the
        // partner screen below does the same.
        tap(why.findViewById(R.id.nav_reg));
        started(why, AccountRegisterActivity.class);
        assertTrue(why.isFinishing());

        PartnerLinkActivity partner = open(PartnerLinkActivity.class, new Intent(main, PartnerLinkActivity.class));
        tap(partner.findViewById(R.id.nav_reg));
        started(partner, AccountRegisterActivity.class);
        assertTrue(partner.isFinishing());
    }

    /**
     * The balance text must be filled before going on, so the redeem screen opens only after the
     * points have loaded. The voucher list is expected to hold three laid-out rows.
     */
    private PointsRedeemActivity redeemScreen(Backend.User user, double earned) {
        backend.addPoints(user.uid, earned, "Chat");
        MyPointsActivity points = open(MyPointsActivity.class, new Intent(main, MyPointsActivity.class));
        waitFor("the balance", () -> text(points.getWindow().getDecorView(), R.id.points_sum).length() > 0);
        tap(points.findViewById(R.id.nav_points_redeem));
        PointsRedeemActivity redeem = openAs(started(points, PointsRedeemActivity.class), PointsRedeemActivity.class);
        RecyclerView list = redeem.findViewById(R.id.points_redeem_list);
        waitFor("the vouchers", () -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        return redeem;
    }

    @Test
    public void redeemingAVoucherLowersTheEarnedPoints() {
        Backend.User user = registered();
        // Voucher 1 costs 1000 points, so confirming it with 1200 earned leaves 200 on the server.
        PointsRedeemActivity redeem = redeemScreen(user, 1200);
        assertEquals("+1200", text(redeem.getWindow().getDecorView(), R.id.points_earned));

        tap(((RecyclerView) redeem.findViewById(R.id.points_redeem_list)).getChildAt(1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent thanks = started(redeem, ThankActivity.class);
        assertEquals(ThankActivity.THANK_MODE_USED_POINTS, thanks.getIntExtra(ThankActivity.ARG_THANK_MODE_KEY, 0));
        assertEquals(200, user.pointsEarned, 0);
    }

    @Test
    public void vouchersAboveTheEarnedPointsShowWhatIsMissing() {
        Backend.User user = registered();
        PointsRedeemActivity redeem = redeemScreen(user, 1000);
        RecyclerView list = redeem.findViewById(R.id.points_redeem_list);
        // With 1000 earned, voucher 1 costs exactly the earned amount and shows no missing line.
        // Voucher 2 shows 1500 missing, so it costs 2500.
        View equal = list.getChildAt(1), above = list.getChildAt(2);
        assertEquals("€ 10", text(equal, R.id.points_redeem_price));
        assertEquals("1000 Punkte", text(equal, R.id.points_redeem_points));
        assertEquals(View.GONE, equal.findViewById(R.id.points_redeem_desc).getVisibility());
        assertEquals("Dir fehlen noch 1500 Punkte", text(above, R.id.points_redeem_desc));

        // A voucher the user cannot afford opens no dialog. One they can afford opens the
        // confirmation, and nothing is deducted until it is confirmed.
        tap(above);
        assertNull(ShadowDialog.getLatestDialog());
        tap(equal);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1000, user.pointsEarned, 0);
    }

    @Test
    public void aClaimTheServerRefusesShowsItsMessage() {
        Backend.User user = registered();
        PointsRedeemActivity redeem = redeemScreen(user, 1000);
        // Lowering the points on the server after the screen loaded means the app still offers
        // voucher 1, but the server refuses the claim. Its message appears in a snackbar, no
        // thank-you screen starts and the points stay at 400.
        user.pointsEarned = 400;

        tap(((RecyclerView) redeem.findViewById(R.id.points_redeem_list)).getChildAt(1));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("the message", () -> redeem.findViewById(R.id.snackbar_text) != null);
        assertEquals("Du hast nicht genug Punkte für diesen Gutschein", text(redeem.getWindow().getDecorView(), R.id.snackbar_text));
        assertNull(shadowOf(redeem).getNextStartedActivity());
        assertEquals(400, user.pointsEarned, 0);
    }

    @Test
    public void partnerLinkShowsTheLinkAndTheRewardFromTheSettings() {
        Backend.User user = registered();
        // The header must show the reward set on the server under "appinstall" once the settings
        // have loaded.
        backend.setPointsSetting("appinstall", 75);
        PartnerLinkActivity partner = open(PartnerLinkActivity.class, new Intent(main, PartnerLinkActivity.class));
        View root = partner.getWindow().getDecorView();
        waitFor("the settings", () -> text(root, R.id.partner_header).contains("75"));
        assertEquals(user.affiliatelink, text(root, R.id.partner_link_url));
        // The footer ends with the user's name as the partner code.
        assertTrue(text(root, R.id.partner_footer).endsWith("Dein Partnercode: Anna"));

        tap(partner.findViewById(R.id.partner_link_url_copy));
        ClipboardManager clipboard = (ClipboardManager) partner.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts exactly the shown link on the clipboard.
        assertEquals(user.affiliatelink, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void realEntertainerApplicationSendsPhotoAndForm() throws Exception {
        main = signUp("Carla", 28);
        // Carla is only signed up. The storage permission is granted to the application before any
        // photo is picked.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RealAnimatorActivity apply = open(RealAnimatorActivity.class, new Intent(main, RealAnimatorActivity.class));
        // Sending from the second page with nothing filled in shows the fill-all-fields toast and
        // sends nothing.
        tap(apply.findViewById(R.id.nextPageView));
        tap(apply.findViewById(R.id.verifyUserButton));
        assertEquals("Fülle bitte alle Felder aus", ShadowToast.getTextOfLatestToast());

        tap(apply.findViewById(R.id.photoContainer));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_gallery));
        // The gallery choice starts a content picker for a result, and that request is answered by
        // hand with a five-byte file.
        Intent pick = shadowOf(apply).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4, 5});
        shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ImageView icon = apply.findViewById(R.id.photoIconImageView);
        // A picked photo swaps the container's icon for the verified drawable.
        assertEquals(R.drawable.ic_photo_verified, shadowOf(icon.getDrawable()).getCreatedFromResId());

        type(apply, R.id.nameEdiText, "Carla Muster");
        type(apply, R.id.skypeEdiText, "carla.m");
        type(apply, R.id.reasonEditText, "Ich chatte gern");
        tap(apply.findViewById(R.id.verifyUserButton));
        // The screen closes once the application has been sent, and only then is the backend read.
        waitFor("the application", apply::isFinishing);
        Map<String, Object> application = backend.applications().get(0);
        assertEquals(storedUid(apply), application.get("uid"));
        assertEquals("Carla Muster", application.get("realname"));
        assertEquals("carla.m", application.get("skype"));
        assertEquals("Ich chatte gern", application.get("reason"));
        // The photo file holds five bytes, the number the stored application's image entry is
        // compared with.
        assertEquals(5, application.get("image"));
    }

}
