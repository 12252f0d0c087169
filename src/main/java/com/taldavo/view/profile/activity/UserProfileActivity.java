package com.taldavo.view.profile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taldavo.AppCompatBackActivityBase;
import com.taldavo.R;
import com.taldavo.data.UserSession;

/**
 * A user's profile: the own one (MyUserProfileActivity, the profile tab) or another user's
 * (OtherUserProfileActivity).
 */
public class UserProfileActivity extends AppCompatBackActivityBase {

    public static final String USER_ID = "user_id";

    protected String uid;

    public static Intent createIntent(Context context, String uid) {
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
    }

    protected boolean isOwnProfile() {
        return this instanceof MyUserProfileActivity;
    }

    @Override
    public int getMenuId() {
        return isOwnProfile() ? R.id.navigation_profile : super.getMenuId();
    }
}
