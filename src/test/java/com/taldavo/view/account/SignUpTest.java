/*
 * Drives the start screen the way a user would, then checks both the screen that follows and what
 * the test backend recorded. Each test begins with launch() or signUp() from AppTest. signUp hands
 * back whatever screen the app opened after the form was submitted. The last test keeps the uid
 * stored by a first sign-up and checks that a second launch logs in with that account instead of
 * showing the form.
 */
package com.taldavo.view.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.taldavo.AppTest;
import com.taldavo.MainActivity;
import com.taldavo.R;

import org.junit.Test;

import standin.Backend;

/** The start, sign-up, the terms and the automatic login. */
public class SignUpTest extends AppTest {

    @Test
    public void launcherShowsTheSignUpForm() {
        LoginActivity login = launch();
        // Each control of the form, including the link to the login screen, must be visible on
        // screen, not merely present in the layout.
        for (int id : new int[]{R.id.username, R.id.ageEdit, R.id.maleRadioButton, R.id.agb_checkbox, R.id.agb_text, R.id.login, R.id.action_navigate_login})
            assertTrue(login.findViewById(id).isShown());
    }

    @Test
    public void signUpCreatesTheUserAndOpensTheMainScreen() {
        // The stored gender "m" matches the male option of the form.
        Activity next = signUp("Anna", 25);

        assertTrue(next instanceof MainActivity);
        // Looking the account up by the uid the screen stored shows that the app and the backend
        // refer to the same account.
        Backend.User user = backend.user(storedUid(next));
        assertNotNull(user);
        assertEquals("Anna", user.nickname);
        assertEquals("m", user.gender);
        assertEquals(25, user.age);
    }

    @Test
    public void changedTermsOpenTheTermsAndAcceptingThemTheMainScreen() {
        // A terms date far in the future is newer than any sign-up, so the app must show the terms
        // screen before the main screen.
        backend.setTermsUpdatedAt("2999-01-01 00:00:00");
        Activity terms = signUp("Bert", 40);
        assertTrue(terms instanceof AgbActivity);

        tap(terms.findViewById(R.id.accept_button));
        // Accepting must start the main screen and also record an acceptance time on the account.
        assertEquals(MainActivity.class.getName(), started(terms, MainActivity.class).getComponent().getClassName());
        assertNotNull(backend.user(storedUid(terms)).termsAcceptedAt);
    }

    @Test
    public void invalidFormShowsErrorsAndSendsNothing() {
        LoginActivity login = launch();
        EditText name = login.findViewById(R.id.username);
        EditText age = login.findViewById(R.id.ageEdit);
        CheckBox terms = login.findViewById(R.id.agb_checkbox);
        terms.setChecked(true);

        // Each case holds a name, an age and the name of the expected string resource. For
        // example, age 17 must give age_is_below_18 and an empty name must give
        // error_field_required. The terms box is ticked, so only the field checks can fail.
        String[][] cases = {{"Anna", "17", "age_is_below_18"}, {"Anna", "100", "age_is_more_than_99"}, {"Anna", "zwanzig", "age_containing_symbols"}, {"", "30", "error_field_required"}};
        for (String[] c : cases) {
            name.setText(c[0]);
            age.setText(c[1]);
            tap(login.findViewById(R.id.login));
            // The resource is resolved by its name, so the table above can hold names instead of
            // R.string ids.
            int message = login.getResources().getIdentifier(c[2], "string", login.getPackageName());
            // Only the empty-name case reports its error on the name field; every other case
            // reports on the age field.
            EditText field = c[0].isEmpty() ? name : age;
            assertEquals(c[1], login.getString(message), String.valueOf(field.getError()));
        }
        name.setText("Anna");
        age.setText("30");
        // Valid fields with the terms box cleared leave only the terms check to fail, and its
        // error sits on the checkbox.
        terms.setChecked(false);
        tap(login.findViewById(R.id.login));
        assertEquals(login.getString(R.string.terms_not_agree), String.valueOf(terms.getError()));

        assertTrue(login.findViewById(R.id.login_form).isShown());
        // None of the rejected submissions may start a screen or reach the user creation endpoint.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(backend.requests().stream().anyMatch(r -> r.contains("user/create")));
    }

    @Test
    public void laterStartLogsInWithTheStoredAccount() {
        String uid = storedUid(signUp("Carla", 33));

        // The second launch must hide the form, create no second account and keep the stored uid
        // while it authorizes against the server.
        LoginActivity login = launch();
        assertEquals(View.GONE, login.findViewById(R.id.login_form).getVisibility());
        started(login, MainActivity.class);
        assertEquals(1, backend.userCount());
        assertEquals(uid, storedUid(login));
        assertTrue(backend.requests().contains("POST /api/user/authorize"));
    }
}
