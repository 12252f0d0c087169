/*
 * Walks through the settings screens a signed-up user can reach: the contact form, the settings
 * hub opened from the own profile with its privacy and legal entries, and the FAQ and licence
 * screens. Several checks rebuild a screen through a Robolectric controller and recreate it, as
 * when the device turns, then read the recreated instance's views. Every screen is opened from
 * intents that the previous one started, so the navigation itself is under test as well.
 */
package com.taldavo.view.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavo.AppCompatBackActivityBase;
import com.taldavo.AppTest;
import com.taldavo.R;
import com.taldavo.ThankActivity;
import com.taldavo.WebViewActivity;
import com.taldavo.view.account.AccountDeleteActivity;
import com.taldavo.view.account.AccountRegisterActivity;
import com.taldavo.view.profile.activity.ProfileActivity;
import com.taldavo.view.settings.ContactActivity;
import com.taldavo.view.settings.FaqListActivity;
import com.taldavo.view.settings.LicenseActivity;
import com.taldavo.view.settings.PrivacyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The settings hub, opened from the own profile, and its screens. */
public class SettingsTest extends AppTest {

    @Test
    public void contactFormSendsTheMessageAndThanks() {
        Activity main = signUp("Anna", 30);
        ContactActivity contact = open(ContactActivity.class, new Intent(main, ContactActivity.class));
        // Sending an empty form puts the required-field error on the message field and stores
        // nothing. String.valueOf turns a missing error into "null", so that case fails the
        // comparison.
        tap(contact.findViewById(R.id.contact_send));
        assertEquals(contact.getString(R.string.error_field_required), String.valueOf(((EditText) contact.findViewById(R.id.contact_message)).getError()));
        assertTrue(backend.contactMessages().isEmpty());

        type(contact, R.id.contact_mail, "anna@example.org");
        type(contact, R.id.contact_message, "Wie ändere ich mein Alter?");
        tap(contact.findViewById(R.id.contact_send));
        // A filled form starts the thank-you screen in contact mode.
        Intent thanks = started(contact, ThankActivity.class);
        assertEquals(ThankActivity.THANK_MODE_CONTACT, thanks.getIntExtra(ThankActivity.ARG_THANK_MODE_KEY, 0));
        // Turning the device keeps the message and the mail link.
        ThankActivity thank = Robolectric.buildActivity(ThankActivity.class, thanks).setup().recreate().get();
        assertEquals(thank.getString(R.string.thank_message_contact), UserProfileTest.text(thank, R.id.thank_text));
        assertTrue(thank.findViewById(R.id.thank_auto_link_email).isShown());
        // The backend keeps the message and the sender's mail as typed.
        assertEquals("Wie ändere ich mein Alter?", backend.contactMessages().get(0).get("message"));
        assertEquals("anna@example.org", backend.contactMessages().get(0).get("mail"));
    }

    @Test
    public void ownProfileOpensTheHubWhosePrivacyLeadsToAccountDeletionAndLegalEntriesShowTheirPages() {
        Activity main = signUp("Anna", 30);
        Activity profile = UserProfileTest.openOwnProfile(main);
        tap(profile.findViewById(R.id.profile_settings));
        Intent hub = started(profile, ProfileActivity.class);
        // The hub is told to mark the profile item of its navigation; -1 is only the fallback if
        // the extra is missing.
        assertEquals(R.id.navigation_profile, hub.getIntExtra(AppCompatBackActivityBase.NAV_MENU_ID, -1));
        ProfileActivity settings = open(ProfileActivity.class, hub);
        TextView register = settings.findViewById(R.id.profile_button_reg);
        assertEquals(settings.getString(R.string.action_register), register.getText().toString());
        tap(register);
        // Feeding result code 1102 back from registration changes the button away from the
        // register label to the email-and-password title.
        shadowOf(settings).receiveResult(started(settings, AccountRegisterActivity.class), 1102, null);
        assertEquals(settings.getString(R.string.pref_title_email_pass_not_reg), register.getText().toString());
        assertNotEquals(settings.getString(R.string.action_register), register.getText().toString());

        tap(settings.findViewById(R.id.nav_privacy));
        // The privacy screen opened from the hub must start account deletion from its delete
        // entry.
        PrivacyActivity privacy = open(PrivacyActivity.class, started(settings, PrivacyActivity.class));
        tap(privacy.findViewById(R.id.privacy_delete_account));
        started(privacy, AccountDeleteActivity.class);

        // Each row holds the entry to tap, the expected page title and the expected page URL, all
        // as resource ids.
        int[][] legal = {{R.id.info_data_protection, R.string.title_activity_policy, R.string.info_link_policy},
                {R.id.info_conditions, R.string.title_activity_conditions, R.string.info_link_conditions},
                {R.id.info_impressum, R.string.title_activity_impressum, R.string.info_link_impressum}};
        for (int[] entry : legal) {
            // The hub stays the launching activity for every entry, and started takes each page's
            // intent in turn.
            tap(settings.findViewById(entry[0]));
            // Turning the device shows the page again.
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started(settings, WebViewActivity.class)).setup().recreate().get();
            assertEquals(page.getString(entry[1]), UserProfileTest.text(page, R.id.title_view));
            // The web view must have loaded the URL that the string resource holds.
            assertEquals(page.getString(entry[2]), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    @Test
    public void faqAndLicencesShowTheirText() {
        Activity main = signUp("Anna", 30);
        FaqListActivity faq = open(FaqListActivity.class, new Intent(main, FaqListActivity.class));
        // The FAQ list shows one row for each entry in the faq_entries array.
        assertEquals(faq.getResources().getStringArray(R.array.faq_entries).length, ((ListView) faq.findViewById(R.id.faq_list)).getAdapter().getCount());
        LicenseActivity licences = open(LicenseActivity.class, new Intent(main, LicenseActivity.class));
        assertTrue(licences.findViewById(R.id.license_text).isShown());
    }
}
