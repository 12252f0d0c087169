/*
 * Shows one user's profile and their posts; the subclass tells the own profile from another
 * user's. onCreate settles the uid, shows the own-only or the other-only buttons, adds the posts
 * fragment once and loads the profile. Every later reload goes through loadProfile, started by a
 * slogan change in the view model or by a result from the profile editor. showProfile fills the
 * header and hands the counts to the posts fragment, and the flag dialog reports back through
 * onReportUser, onBlockUser and onCancel.
 */
package com.taldavo.view.profile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.taldavo.AppCompatBackActivityBase;
import com.taldavo.R;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;
import com.taldavo.data.UserSession;
import com.taldavo.model.profile.ProfileDetail;
import com.taldavo.state.SessionState;
import com.taldavo.ui.profile.ProfileViewModel;
import com.taldavo.view.post.PostReportActivity;
import com.taldavo.view.profile.fragment.ProfilePostFragment;
import com.taldavo.view.profile.fragment.UserProfileFlagFragment;

/**
 * A user's profile: the own one (MyUserProfileActivity, the profile tab) or another user's
 * (OtherUserProfileActivity). The own profile can be edited; another user can be reported or
 * blocked.
 */
public class UserProfileActivity extends AppCompatBackActivityBase implements UserProfileFlagFragment.UserProfileFlagListener {

    public static final String USER_ID = "user_id";
    private static final int EDIT_PROFILE = 100;
    private static final String POSTS_TAG = "profilePosts";
    /** The result that makes the feed reload after a block (PostFragment). */
    private static final int RESULT_BLOCKED = 10;

    /**
     * The id of the user shown; in the own variant it is the session's uid.
     */
    protected String uid;
    /**
     * Null until the first load succeeds; editProfile, editSlogan and onReportUser check for that.
     */
    private ProfileDetail profile;
    private ProfileViewModel profileViewModel;

    public static Intent createIntent(Context context, String uid) {
        // A null uid and the session's own uid both give the own variant, which always carries the
        // session uid. For example, createIntent(context, null) opens MyUserProfileActivity for
        // the logged-in user.
        final boolean own = uid == null || uid.equals(UserSession.getInstance().getUid());
        final Intent intent = new Intent(context, own ? MyUserProfileActivity.class : OtherUserProfileActivity.class);
        intent.putExtra(USER_ID, own ? UserSession.getInstance().getUid() : uid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getIntent().getStringExtra(USER_ID);
        if (uid == null)
            uid = UserSession.getInstance().getUid();
        setContentView(R.layout.activity_user_profile);

        final boolean own = isOwnProfile();
        findViewById(R.id.profile_edit).setVisibility(own ? View.VISIBLE : View.GONE);
        findViewById(R.id.profile_slogan_edit).setVisibility(own ? View.VISIBLE : View.GONE);
        findViewById(R.id.profile_settings).setVisibility(own ? View.VISIBLE : View.GONE);
        findViewById(R.id.profile_flag).setVisibility(own ? View.GONE : View.VISIBLE);
        findViewById(R.id.profile_edit).setOnClickListener(v -> editProfile());
        findViewById(R.id.profile_slogan_edit).setOnClickListener(v -> editSlogan());
        // For result, so the settings hub and its screens keep the profile tab (NAV_MENU_ID).
        findViewById(R.id.profile_settings).setOnClickListener(v -> startActivityForResult(new Intent(this, ProfileActivity.class), 0));
        findViewById(R.id.profile_flag).setOnClickListener(v ->
                UserProfileFlagFragment.newInstance(uid).show(getSupportFragmentManager(), "flagUser"));

        // Only on a fresh start: after recreation the fragment manager restores the tagged
        // fragment, and adding it again would show the posts twice.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.profile_container, ProfilePostFragment.newInstance(uid), POSTS_TAG).commit();

        profileViewModel = new ViewModelProvider(this).get(ProfileViewModel.class);
        // Each slogan update from the view model reloads the whole profile, so the slogan on
        // screen is the one the server returns.
        profileViewModel.getSloganData().observe(this, countryInfo -> loadProfile());
        loadProfile();
    }

    protected boolean isOwnProfile() {
        // Decided by the runtime class, not by the uid, so the subclass that createIntent picked
        // fixes the mode.
        return this instanceof MyUserProfileActivity;
    }

    @Override
    public int getMenuId() {
        // Only the own profile marks the profile tab; other profiles keep the base class's choice.
        return isOwnProfile() ? R.id.navigation_profile : super.getMenuId();
    }

    private void loadProfile() {
        ApiClient.getInstance(this).loadProfile(this, uid, new DataCallback<ProfileDetail>() {
            @Override
            public void updateDataSet(ProfileDetail data) {
                profile = data;
                showProfile();
            }

            @Override
            public void failed(String error) {
                Toast.makeText(UserProfileActivity.this, R.string.profile_load_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showProfile() {
        ((TextView) findViewById(R.id.profile_nickname)).setText(profile.getNickname());
        // Index 0 for "m", 1 for any other value, including a null gender.
        String[] genders = getResources().getStringArray(R.array.gender_type_names);
        ((TextView) findViewById(R.id.profile_age)).setText(getString(R.string.profile_age_format, profile.getAge(),
                genders["m".equals(profile.getGender()) ? 0 : 1]));
        // Country ids start at 1 and index the session's country list one lower, so id 3 reads
        // entry 2; an id of 0 or below shows no country. The postal code follows after a comma
        // only when there is one.
        String country = profile.getCountryId() > 0 ? SessionState.getInstance().getCountries().get(profile.getCountryId() - 1).getName() : "";
        ((TextView) findViewById(R.id.profile_country)).setText(TextUtils.isEmpty(profile.getPostalCode()) ? country : country + ", " + profile.getPostalCode());
        ((TextView) findViewById(R.id.profile_slogan)).setText(profile.getSlogan());
        // The counts come with the profile answer, so the post tabs' views exist by now.
        ProfilePostFragment posts = (ProfilePostFragment) getSupportFragmentManager().findFragmentByTag(POSTS_TAG);
        posts.setEntriesCount(profile.getPostCount());
        posts.updateCommentsState(profile.getCommentsCount(), false);
        posts.updateLikesState(profile.getLikesCount(), false);
    }

    /** ChangeProfileActivity reads the current values from its statics, so they are set first. */
    private void editProfile() {
        if (profile == null)
            return;
        // A country id of 0 is raised to 1 for the editor. Each value is written twice, as the
        // current and the initial value.
        ChangeProfileActivity.regionIdText = ChangeProfileActivity.initialRegionIdText = String.valueOf(Math.max(1, profile.getCountryId()));
        ChangeProfileActivity.postalCode = ChangeProfileActivity.initialPostalCode = profile.getPostalCode();
        ChangeProfileActivity.gender = ChangeProfileActivity.initialGender = profile.getGender();
        ChangeProfileActivity.age = ChangeProfileActivity.initialAge = String.valueOf(profile.getAge());
        startActivityForResult(new Intent(this, ChangeProfileActivity.class), EDIT_PROFILE);
    }

    private void editSlogan() {
        final EditText input = new EditText(this);
        // With no profile loaded yet, the field starts empty.
        input.setText(profile == null ? null : profile.getSlogan());
        // Saving only hands the text to the view model; the new profile then arrives through the
        // observer set up in onCreate.
        new AlertDialog.Builder(this)
                .setTitle(R.string.profile_slogan_edit)
                .setView(input)
                .setPositiveButton(R.string.action_save, (dialog, which) -> profileViewModel.updateSlogan(input.getText().toString()))
                .create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ChangeProfileActivity closes with 101-104 (country, postal code, gender, birthday).
        if (requestCode == EDIT_PROFILE && resultCode >= 101 && resultCode <= 104)
            loadProfile();
    }

    @Override
    public void onReportUser(String userId) {
        // The nickname goes along only once the profile has loaded; otherwise null is passed.
        startActivity(PostReportActivity.createUserIntent(this, userId, 3, profile == null ? null : profile.getNickname()));
    }

    @Override
    public void onBlockUser(String userId) {
        ApiClient.getInstance(this).blockUser(this, userId, new DataCallback<Boolean>() {
            @Override
            public void updateDataSet(Boolean blocked) {
                // On success the profile closes with RESULT_BLOCKED for the screen that opened it;
                // on failure it stays open and shows a toast.
                setResult(RESULT_BLOCKED);
                finish();
            }

            @Override
            public void failed(String error) {
                Toast.makeText(UserProfileActivity.this, R.string.flag_block_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Dismissing the flag dialog needs no action.
     */
    @Override
    public void onCancel() {
    }
}
