/*
 * Edits the own profile through ChangeProfileActivity, whose settings are rows of a RecyclerView
 * that each open a dialog. The tests use row 0 for the country, 1 for the postal code, 2 for the
 * gender and 3 for the birthday. They check both the value each row shows and what reaches the
 * backend. save hands the editor's result back to MyUserProfileActivity the way the system would,
 * so the profile reloads and the tests can wait on its refreshed text.
 */
package com.taldavo.view.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.taldavo.AppTest;
import com.taldavo.R;
import com.taldavo.view.profile.activity.ChangeProfileActivity;
import com.taldavo.view.profile.activity.MyUserProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Editing the own profile (country, postal code, gender, birthday). */
public class ChangeProfileTest extends AppTest {

    /**
     * Taps the profile's edit button and opens the editor from the intent that tap started.
     */
    private static ChangeProfileActivity edit(MyUserProfileActivity profile) {
        tap(profile.findViewById(R.id.profile_edit));
        return open(ChangeProfileActivity.class, started(profile, ChangeProfileActivity.class));
    }

    /**
     * The list is measured and laid out at a fixed 900 by 2000 pixels before each lookup so that
     * its rows exist as children. The index counts attached children, so every row must fit in
     * that height.
     */
    private static View row(ChangeProfileActivity change, int index) {
        RecyclerView rows = change.findViewById(R.id.changeProfileRecyclerView);
        rows.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 900, 2000);
        return rows.getChildAt(index);
    }

    /** Taps a row and picks an entry of the dialog it opens; returns the dialog's entries. */
    private static List<String> choose(ChangeProfileActivity change, int row, int which) {
        tap(row(change, row));
        // The entries are read from the dialog's adapter before the click, because the click picks
        // an entry and the dialog is done with.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            entries.add(list.getAdapter().getItem(i).toString());
        // Position and id are both which. Idling the main looper afterwards lets the work the
        // click posted run, so the row shows the new value before the caller reads it.
        list.performItemClick(list.getChildAt(which), which, which);
        shadowOf(Looper.getMainLooper()).idle();
        return entries;
    }

    private static String value(ChangeProfileActivity change, int row) {
        // Reads the value a row shows, as opposed to its label.
        return ((TextView) row(change, row).findViewById(R.id.textTextView)).getText().toString();
    }

    /**
     * Accepts and confirms the changes; the profile gets the result and reloads. The screen
     * closes on the first save that answers, so the result is handed on once the backend holds
     * all of them.
     */
    private static void save(MyUserProfileActivity profile, ChangeProfileActivity change, String changes, BooleanSupplier saved) {
        // If the profile started the editor for a result, that request is taken off the queue so
        // the result can be matched to it; otherwise an empty intent stands in. peek is checked
        // first because get would consume it.
        Intent started = shadowOf(profile).peekNextStartedActivityForResult() == null ? new Intent() : shadowOf(profile).getNextStartedActivityForResult().intent;
        tap(change.findViewById(R.id.acceptButton));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the edit screen to close", change::isFinishing);
        waitFor(changes, saved);
        // The editor's own result code goes back to the profile, which is what makes it reload.
        shadowOf(profile).receiveResult(started, shadowOf(change).getResultCode(), null);
    }

    @Test
    public void genderAndBirthdayAreSavedAndShownOnTheProfile() {
        Activity main = signUp("Anna", 30);
        MyUserProfileActivity profile = UserProfileTest.openOwnProfile(main);
        tap(profile.findViewById(R.id.profile_edit));
        // Built through a controller rather than open so the same screen can be recreated further
        // down.
        ActivityController<ChangeProfileActivity> screen = Robolectric.buildActivity(ChangeProfileActivity.class, started(profile, ChangeProfileActivity.class)).setup();
        ChangeProfileActivity change = screen.get();
        assertEquals("M", value(change, 2));

        // Entry 1 of the gender dialog turns the shown "M" into "W".
        choose(change, 2, 1);
        assertEquals("W", value(change, 2));
        tap(row(change, 3));
        // The device turns while the date picker is open.
        change = screen.recreate().get();
        // The date picker opened before recreation is still the latest dialog. Its month is
        // zero-based, so 4 means May and the backend stores "1990-05-07".
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 4, 7);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        String uid = storedUid(main);
        // The backend keeps the gender in lower case ("w"), while the row shows "W" and the
        // reloaded profile shows "Frau".
        save(profile, change, "both changes", () -> "w".equals(backend.user(uid).gender) && "1990-05-07".equals(backend.user(uid).birthday));
        waitFor("the reloaded profile", () -> UserProfileTest.text(profile, R.id.profile_age).endsWith("Frau"));
    }

    @Test
    public void postalCodesAreThoseOfTheChosenCountryAndKeepIt() {
        Activity main = signUp("Anna", 30);
        String uid = storedUid(main);
        MyUserProfileActivity profile = UserProfileTest.openOwnProfile(main);
        ChangeProfileActivity change = edit(profile);

        // Country entry 1 shows Österreich. Its postal codes come after "Egal", so entry 2 of that
        // list is "4020".
        choose(change, 0, 1);
        assertEquals("Österreich", value(change, 0));
        assertEquals(List.of("Egal", "1010", "4020", "5020", "8010"), choose(change, 1, 2));
        assertEquals("4020", value(change, 1));
        // Switching to country entry 2 drops the postal code back to the "ändern" prompt. Entry 1
        // of the new list is "3000", the first code after "Egal".
        choose(change, 0, 2);
        assertEquals("ändern", value(change, 1));
        choose(change, 1, 1);
        // The backend must hold country 3 and postal code 3000 before the profile is reloaded.
        save(profile, change, "the saved country", () -> Integer.valueOf(3).equals(backend.profileOf(uid).get("country")) && "3000".equals(backend.profileOf(uid).get("zipcode")));
        waitFor("the reloaded profile", () -> UserProfileTest.text(profile, R.id.profile_country).equals("Schweiz, 3000"));

        // The reopened editor still lists the saved country's codes, and entry 3 picks "8001".
        change = edit(profile);
        assertEquals(List.of("Egal", "3000", "4001", "8001"), choose(change, 1, 3));
        save(profile, change, "the saved postal code", () -> "8001".equals(backend.profileOf(uid).get("zipcode")));
        waitFor("the reloaded profile", () -> UserProfileTest.text(profile, R.id.profile_country).endsWith("8001"));
        assertEquals(3, backend.profileOf(uid).get("country"));
        // Over both saves the country update is sent only once, so saving just a new postal code
        // keeps the country without sending it again.
        assertEquals(1, backend.requests().stream().filter("POST /api/profile/country/update"::equals).count());
    }
}
