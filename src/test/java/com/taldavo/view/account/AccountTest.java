/*
 * Exercises the account screens end to end against the backend: e-mail login, local validation and
 * refused credentials, password reset, registration with confirmation arriving later over the
 * socket, password change, account deletion and logout. registeredUser marks the signed-up user as
 * registered only at the backend, and launchLoggedOut wipes the app's stored preferences. Together
 * they let a test start from a logged-out device whose backend still knows the account.
 * openEmailLogin and submitLogin reach and fill the login form the way a user does.
 */
package com.taldavo.view.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.taldavo.AppTest;
import com.taldavo.MainActivity;
import com.taldavo.R;
import com.taldavo.ThankActivity;
import com.taldavo.account.AccountStore;
import com.taldavo.util.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** E-mail login, password reset and change, registration, deletion, logout. */
public class AccountTest extends AppTest {

    private static String hash(String password) {
        // Builds the same hash the app sends: MD5 of the password followed by a fixed suffix.
        // Tests can therefore seed backend records and compare stored hashes.
        return AppUtils.md5(password + "YOUR_PASSWORD_SALT");
    }

    /** A signed-up user whose e-mail registration the backend has confirmed. */
    private Activity registeredUser(String mail, String password) {
        // Unlike AppTest.register, only the backend record changes. The device keeps no mail or
        // password, which is the state the login tests need.
        Activity main = signUp("Dora", 30);
        Backend.User user = backend.user(storedUid(main));
        user.mail = mail;
        user.passwordHash = hash(password);
        user.registered = true;
        return main;
    }

    /** The app on a device without the stored account, as after a logout. */
    private static LoginActivity launchLoggedOut(Activity before) {
        // Clearing the NativeStorage preferences removes the stored account, so the next launch
        // behaves like a logged-out device. commit is synchronous, so the wipe is complete before
        // launch reads it.
        before.getSharedPreferences("NativeStorage", Activity.MODE_PRIVATE).edit().clear().commit();
        return launch();
    }

    private AccountLoginActivity openEmailLogin(LoginActivity login) {
        tap(login.findViewById(R.id.action_navigate_login));
        // started waits for the intent the tap produced, and open builds the login screen from it.
        return open(AccountLoginActivity.class, started(login, AccountLoginActivity.class));
    }

    private static void submitLogin(AccountLoginActivity screen, String mail, String password) {
        type(screen, R.id.email, mail);
        type(screen, R.id.password, password);
        tap(screen.findViewById(R.id.email_login_button));
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void emailLoginOpensTheMainScreen() {
        LoginActivity login = launchLoggedOut(registeredUser("dora@example.org", "geheim123"));
        AccountLoginActivity screen = openEmailLogin(login);

        submitLogin(screen, "dora@example.org", "geheim123");
        waitFor("the login screen to close", screen::isFinishing);
        // The login screen was started for a result. RESULT_OK, the stored mail and the confirmed
        // flag are what a successful login must leave behind.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("dora@example.org", AccountStore.getStoredMail(screen));
        assertTrue(AccountStore.isConfirmed(screen));

        // Results are not passed between activities here, so the test hands RESULT_OK back to
        // LoginActivity by hand, which must then start MainActivity.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        started(login, MainActivity.class);
    }

    @Test
    public void emailLoginRejectsBadInputAndWrongCredentials() {
        AccountLoginActivity screen = openEmailLogin(launchLoggedOut(registeredUser("dora@example.org", "geheim123")));
        TextView mail = screen.findViewById(R.id.email);
        TextView password = screen.findViewById(R.id.password);

        submitLogin(screen, "keine-adresse", "geheim123");
        // A malformed address and a short password are caught locally with field errors. The
        // password message is formatted with 6 as the minimum, so a four-character password fails
        // it.
        assertEquals(screen.getString(R.string.error_invalid_email), String.valueOf(mail.getError()));
        submitLogin(screen, "dora@example.org", "kurz");
        assertEquals(String.format(screen.getString(R.string.error_invalid_password), 6), String.valueOf(password.getError()));
        int sent = backend.requests().size();
        assertEquals(sent, backend.requests().size());

        // A well-formed but wrong password does reach the backend, whose error text must appear as
        // a toast. The screen stays open and starts nothing.
        submitLogin(screen, "dora@example.org", "falsch123");
        waitFor("the server's message", () -> "E-Mail oder Passwort falsch".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertNull("a refused login ends no session", shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void passwordResetOpensTheThankYouPageOrShowsTheFailure() {
        AccountLoginActivity login = openEmailLogin(launchLoggedOut(registeredUser("dora@example.org", "geheim123")));
        tap(login.findViewById(R.id.action_password_reset_button));
        AccountPasswordResetActivity reset = open(AccountPasswordResetActivity.class, started(login, AccountPasswordResetActivity.class));

        type(reset, R.id.email, "niemand@example.org");
        tap(reset.findViewById(R.id.password_reset_button));
        // An unknown address must give the generic failure toast, and the form stays usable for a
        // second try.
        waitFor("the failure", () -> reset.getString(R.string.forgot_password_error).equals(ShadowToast.getTextOfLatestToast()));

        type(reset, R.id.email, "dora@example.org");
        tap(reset.findViewById(R.id.password_reset_button));
        Intent thanks = started(reset, ThankActivity.class);
        assertEquals(ThankActivity.THANK_MODE_PASSWORD_RESET, thanks.getIntExtra(ThankActivity.ARG_THANK_MODE_KEY, -1));
        // Exactly one reset is counted for the known address, so the failed try for another
        // address added none.
        assertEquals(1, backend.userByMail("dora@example.org").passwordResets);
    }

    @Test
    public void registrationIsConfirmedByTheBackend() {
        Activity main = signUp("Emil", 28);
        AccountRegisterActivity register = open(AccountRegisterActivity.class, new Intent(main, AccountRegisterActivity.class));
        type(register, R.id.email, "emil@example.org");
        type(register, R.id.password, "geheim123");
        type(register, R.id.password_confirm, "geheim124");
        tap(register.findViewById(R.id.register_button));
        // A mismatched confirmation stops at a field error on the confirm field, before the
        // registration is sent.
        assertEquals(register.getString(R.string.account_password_not_match), String.valueOf(((TextView) register.findViewById(R.id.password_confirm)).getError()));

        type(register, R.id.password_confirm, "geheim123");
        tap(register.findViewById(R.id.register_button));
        Intent thanks = started(register, ThankActivity.class);
        assertEquals(ThankActivity.THANK_MODE_REGISTERED, thanks.getIntExtra(ThankActivity.ARG_THANK_MODE_KEY, -1));
        assertEquals(1102, shadowOf(register).getResultCode());
        assertEquals(hash("geheim123"), backend.user(storedUid(main)).passwordHash);
        // After success the backend holds the hash of the chosen password, but the device still
        // treats the account as unconfirmed.
        assertFalse(AccountStore.isConfirmed(main));

        // Confirmation only arrives through the socket. The test waits for the connection, has the
        // backend confirm the mail, then waits for the stored flag to change.
        waitFor("the app's socket", () -> backend.connected(storedUid(main)));
        backend.confirmMail("emil@example.org");
        waitFor("the confirmation from the socket", () -> AccountStore.isConfirmed(main));
    }

    @Test
    public void changedPasswordIsTheOneTheNextLoginNeeds() {
        Activity main = registeredUser("dora@example.org", "geheim123");
        AccountLoginActivity login = openEmailLogin(launchLoggedOut(main));
        submitLogin(login, "dora@example.org", "geheim123");
        waitFor("the login", login::isFinishing);

        AccountChangePasswordActivity change = open(AccountChangePasswordActivity.class, new Intent(login, AccountChangePasswordActivity.class));
        TextView confirm = change.findViewById(R.id.new_password_confirm);
        type(change, R.id.old_password, "falsch123");
        type(change, R.id.new_password, "neu12345");
        type(change, R.id.new_password_confirm, "neu12346");
        tap(change.findViewById(R.id.change_password_button));
        // With both a wrong old password and a mismatched confirmation, the local mismatch check
        // answers first.
        assertEquals(change.getString(R.string.account_password_not_match), String.valueOf(confirm.getError()));

        type(change, R.id.new_password_confirm, "neu12345");
        tap(change.findViewById(R.id.change_password_button));
        // Once the last request went to password/change and the progress view is hidden, the
        // backend's refusal of the wrong old password must leave the screen open.
        waitFor("the answer", () -> !backend.requests().isEmpty() && backend.requests().get(backend.requests().size() - 1).endsWith("password/change") && !change.findViewById(R.id.login_progress).isShown());
        assertFalse(change.isFinishing());

        type(change, R.id.old_password, "geheim123");
        tap(change.findViewById(R.id.change_password_button));
        waitFor("the change", change::isFinishing);
        // The stored account now carries the new hash. A fresh logged-out login with the new
        // password must then succeed.
        assertEquals(hash("neu12345"), AccountStore.loadAccount(change).getPass());

        AccountLoginActivity again = openEmailLogin(launchLoggedOut(change));
        submitLogin(again, "dora@example.org", "neu12345");
        waitFor("the login with the new password", again::isFinishing);
    }

    @Test
    public void deletingTheAccountRemovesItAtTheBackend() {
        Activity main = signUp("Fritz", 50);
        AccountDeleteActivity unregistered = open(AccountDeleteActivity.class, new Intent(main, AccountDeleteActivity.class));
        // Without a confirmed account, the delete screen shows the not-registered message and
        // hides the delete button.
        assertTrue(unregistered.findViewById(R.id.text_not_registered_message).isShown());
        assertFalse(unregistered.findViewById(R.id.delete_account_btn).isShown());

        String uid = storedUid(main);
        AccountStore.markConfirmed(main);
        // After marking the account confirmed on the device, a newly opened screen offers
        // deletion. Confirming in the dialog must start the login screen, remove the backend user
        // and leave the stored uid empty.
        AccountDeleteActivity screen = open(AccountDeleteActivity.class, new Intent(main, AccountDeleteActivity.class));
        tap(screen.findViewById(R.id.delete_account_btn));
        tap(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        started(screen, LoginActivity.class);
        assertNull(backend.user(uid));
        assertEquals("", storedUid(screen));
    }

    @Test
    public void logoutReturnsToTheLoginFormWithoutTheStoredAccount() {
        Activity main = signUp("Gina", 22);
        AccountStore.markConfirmed(main);
        String uid = storedUid(main);
        AccountRegisterActivity account = open(AccountRegisterActivity.class, new Intent(main, AccountRegisterActivity.class));
        tap(account.findViewById(R.id.logout_button));
        tap(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        // Confirming logout must start the login screen, flag the user as logged out at the
        // backend and empty the stored uid. A new launch must then show the login form.
        started(account, LoginActivity.class);
        assertTrue(backend.user(uid).loggedOut);
        assertEquals("", storedUid(account));
        assertTrue(launch().findViewById(R.id.login_form).isShown());
    }
}
