package com.taldavo.view.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.taldavo.AppTest;
import com.taldavo.R;
import com.taldavo.ThankActivity;
import com.taldavo.view.account.AccountDeleteActivity;
import com.taldavo.view.settings.ContactActivity;
import com.taldavo.view.settings.FaqListActivity;
import com.taldavo.view.settings.LicenseActivity;
import com.taldavo.view.settings.PrivacyActivity;

import org.junit.Test;

/** Job 29: the screens of the settings hub (opened with the intents ProfileActivity builds). */
public class SettingsTest extends AppTest {

    @Test
    public void contactFormSendsTheMessageAndThanks() {
        Activity main = signUp("Anna", 30);
        ContactActivity contact = open(ContactActivity.class, new Intent(main, ContactActivity.class));
        tap(contact.findViewById(R.id.contact_send));
        assertEquals(contact.getString(R.string.error_field_required), String.valueOf(((EditText) contact.findViewById(R.id.contact_message)).getError()));
        assertTrue(backend.contactMessages().isEmpty());

        type(contact, R.id.contact_mail, "anna@example.org");
        type(contact, R.id.contact_message, "Wie ändere ich mein Alter?");
        tap(contact.findViewById(R.id.contact_send));
        Intent thanks = started(contact, ThankActivity.class);
        assertEquals(ThankActivity.THANK_MODE_CONTACT, thanks.getIntExtra(ThankActivity.ARG_THANK_MODE_KEY, 0));
        assertEquals("Wie ändere ich mein Alter?", backend.contactMessages().get(0).get("message"));
        assertEquals("anna@example.org", backend.contactMessages().get(0).get("mail"));
    }

    @Test
    public void privacyLeadsToAccountDeletionAndFaqAndLicencesShowTheirText() {
        Activity main = signUp("Anna", 30);
        PrivacyActivity privacy = open(PrivacyActivity.class, new Intent(main, PrivacyActivity.class));
        tap(privacy.findViewById(R.id.privacy_delete_account));
        started(privacy, AccountDeleteActivity.class);

        FaqListActivity faq = open(FaqListActivity.class, new Intent(main, FaqListActivity.class));
        assertEquals(faq.getResources().getStringArray(R.array.faq_entries).length, ((ListView) faq.findViewById(R.id.faq_list)).getAdapter().getCount());
        LicenseActivity licences = open(LicenseActivity.class, new Intent(main, LicenseActivity.class));
        assertTrue(licences.findViewById(R.id.license_text).isShown());
    }
}
