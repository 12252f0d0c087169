package com.taldavo.view.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.taldavo.AppTest;
import com.taldavo.R;
import com.taldavo.view.community.CommunityActivity;
import com.taldavo.view.profile.activity.MyUserProfileActivity;
import com.taldavo.view.profile.activity.OtherUserProfileActivity;
import com.taldavo.view.profile.activity.UserProfileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;

/** Jobs 26 and 27: the own profile from the profile tab, another member's profile, blocking. */
public class UserProfileTest extends AppTest {

    static MyUserProfileActivity openOwnProfile(Activity main) {
        ((AHBottomNavigation) main.findViewById(R.id.navigation)).setCurrentItem(4);
        MyUserProfileActivity profile = open(MyUserProfileActivity.class, started(main, MyUserProfileActivity.class));
        waitFor("the profile", () -> text(profile, R.id.profile_nickname).length() > 0);
        return profile;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static EditText editText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void profileTabShowsTheOwnProfileWhoseSloganCanBeChanged() {
        Activity main = signUp("Anna", 30);
        String uid = storedUid(main);
        assertEquals(MyUserProfileActivity.class.getName(), UserProfileActivity.createIntent(main, uid).getComponent().getClassName());
        assertEquals(MyUserProfileActivity.class.getName(), UserProfileActivity.createIntent(main, null).getComponent().getClassName());
        assertEquals(OtherUserProfileActivity.class.getName(), UserProfileActivity.createIntent(main, "other").getComponent().getClassName());

        MyUserProfileActivity profile = openOwnProfile(main);
        assertEquals("Anna", text(profile, R.id.profile_nickname));
        assertEquals("30J, Mann", text(profile, R.id.profile_age));
        assertTrue(profile.findViewById(R.id.profile_edit).isShown());
        assertFalse(profile.findViewById(R.id.profile_flag).isShown());

        tap(profile.findViewById(R.id.profile_slogan_edit));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText("Hallo Welt");
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the new slogan", () -> text(profile, R.id.profile_slogan).equals("Hallo Welt"));
        assertEquals("Hallo Welt", backend.profileOf(uid).get("slogan"));
    }

    @Test
    public void anotherMembersProfileShowsTheirDataAndBlockingHidesThemFromTheSearch() {
        Backend.User berta = backend.addMember("Berta", "w", 40, 2, "4020");
        Activity main = signUp("Anna", 30);
        OtherUserProfileActivity profile = open(OtherUserProfileActivity.class, UserProfileActivity.createIntent(main, berta.uid));
        waitFor("the profile", () -> text(profile, R.id.profile_nickname).equals("Berta"));
        assertEquals("40J, Frau", text(profile, R.id.profile_age));
        assertEquals("Österreich, 4020", text(profile, R.id.profile_country));
        assertFalse(profile.findViewById(R.id.profile_edit).isShown());

        tap(profile.findViewById(R.id.profile_flag));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.block_user));
        waitFor("the profile to close", profile::isFinishing);
        assertEquals(10, shadowOf(profile).getResultCode());

        CommunityActivity community = open(CommunityActivity.class, new Intent(main, CommunityActivity.class));
        waitFor("the empty search", () -> community.findViewById(R.id.text_not_accepted).isShown());
    }
}
