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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.taldavo.AppTest;
import com.taldavo.R;
import com.taldavo.ThankActivity;
import com.taldavo.view.community.CommunityActivity;
import com.taldavo.view.post.FeedTest;
import com.taldavo.view.post.PostDetailsActivity;
import com.taldavo.view.post.PostReportActivity;
import com.taldavo.view.profile.activity.MyUserProfileActivity;
import com.taldavo.view.profile.activity.OtherUserProfileActivity;
import com.taldavo.view.profile.activity.UserProfileActivity;
import com.taldavo.view.profile.fragment.ProfilePostPlaceholderFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;

/** The own profile from the profile tab with its post tabs, another member's profile, reporting, blocking. */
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

    /** The grid of the profile's tab with that filter key, once it holds n tiles. */
    private static RecyclerView grid(FragmentActivity profile, String filter, int n) {
        waitFor("the " + filter + " tab", () -> tab(profile, filter) != null);
        return FeedTest.list((RecyclerView) tab(profile, filter).findViewById(R.id.profile_post_list), n);
    }

    private static View tab(FragmentActivity profile, String filter) {
        // The pages are nested in the posts fragment.
        for (Fragment posts : profile.getSupportFragmentManager().getFragments())
            for (Fragment f : posts.getChildFragmentManager().getFragments())
                if (f instanceof ProfilePostPlaceholderFragment && filter.equals(f.getArguments().getString("filter")))
                    return f.getView();
        return null;
    }

    @Test
    public void profileTabsShowTheOwnPostsCommentsAndLikesAndATileOpensThePost() {
        Backend.User berta = backend.addMember("Berta", "w", 40, 2, "4020");
        Activity main = signUp("Anna", 30);
        String uid = storedUid(main);
        backend.addPost(uid, 0, 2, "3", null, "Mein Text");
        backend.addComment(backend.addPost(berta.uid, 0, 1, "1", "https://img.example/p.png", "Bild"), uid, "Schön");
        int liked = backend.addPost(berta.uid, 0, 0, "3", null, "Bertas Text");
        backend.addRating(liked, uid, 5);

        MyUserProfileActivity profile = openOwnProfile(main);
        assertEquals("1", text(profile, R.id.entries_count));
        assertEquals("1", text(profile, R.id.comments_count));
        assertEquals("1", text(profile, R.id.likes_count));
        assertEquals("Mein Text", FeedTest.text(FeedTest.row(grid(profile, "my_posts", 1), 0), R.id.post_text));
        tap(profile.findViewById(R.id.comments_container));
        assertTrue(FeedTest.row(grid(profile, "commented", 1), 0).findViewById(R.id.profile_image).isShown());
        tap(profile.findViewById(R.id.likes_container));
        View tile = FeedTest.row(grid(profile, "my_likes", 1), 0).findViewById(R.id.post_text);
        assertEquals("Bertas Text", ((TextView) tile).getText().toString());
        tap(tile);
        assertEquals(liked, started(profile, PostDetailsActivity.class).getIntExtra("POST_ID", 0));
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
    public void anotherMembersProfileShowsTheirDataAndBlockingHidesThemFromTheSearchAndTheFeed() {
        Backend.User berta = backend.addMember("Berta", "w", 40, 2, "4020");
        backend.addPost(berta.uid, 0, 0, "3", null, "Von Berta");
        FragmentActivity main = (FragmentActivity) signUp("Anna", 30);
        tap(FeedTest.row(FeedTest.list(main, 1), 0).findViewById(R.id.profile_actions));
        tap(FeedTest.sheet(main, com.taldavo.view.post.FlagContentDialogFragment.class).findViewById(R.id.navigate_profile));
        Intent opened = started(main, OtherUserProfileActivity.class);
        OtherUserProfileActivity profile = open(OtherUserProfileActivity.class, opened);
        waitFor("the profile", () -> text(profile, R.id.profile_nickname).equals("Berta"));
        assertEquals("40J, Frau", text(profile, R.id.profile_age));
        assertEquals("Österreich, 4020", text(profile, R.id.profile_country));
        assertFalse(profile.findViewById(R.id.profile_edit).isShown());

        tap(profile.findViewById(R.id.profile_flag));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.block_user));
        waitFor("the profile to close", profile::isFinishing);
        assertEquals(10, shadowOf(profile).getResultCode());
        shadowOf(main).receiveResult(opened, 10, null);
        waitFor("the feed without her post", () -> main.findViewById(R.id.post_empty_text).isShown());

        CommunityActivity community = open(CommunityActivity.class, new Intent(main, CommunityActivity.class));
        waitFor("the empty search", () -> community.findViewById(R.id.text_not_accepted).isShown());
    }

    @Test
    public void reportingAnotherMemberSendsTheReportAndThanks() {
        Backend.User berta = backend.addMember("Berta", "w", 40, 2, "4020");
        Activity main = signUp("Anna", 30);
        OtherUserProfileActivity profile = open(OtherUserProfileActivity.class, UserProfileActivity.createIntent(main, berta.uid));
        waitFor("the profile", () -> text(profile, R.id.profile_nickname).equals("Berta"));
        tap(profile.findViewById(R.id.profile_flag));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.report_user));

        PostReportActivity report = open(PostReportActivity.class, started(profile, PostReportActivity.class));
        assertEquals("ID Berta", text(report, R.id.report_post_post_number));
        type(report, R.id.report_post_submit_text, "Beleidigt andere");
        tap(report.findViewById(R.id.report_post_submit_button));
        assertEquals(ThankActivity.THANK_MODE_REPORTENTRY, started(report, ThankActivity.class).getIntExtra(ThankActivity.ARG_THANK_MODE_KEY, 0));
        assertEquals(java.util.Map.of("kind", "user", "id", berta.uid, "by", storedUid(main), "type", "Spam", "message", "Beleidigt andere"), backend.reports().get(0));
    }
}
