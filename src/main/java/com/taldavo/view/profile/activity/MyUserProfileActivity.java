/*
 * Inherits all behaviour from UserProfileActivity and declares no members of its own.
 */
package com.taldavo.view.profile.activity;

public class MyUserProfileActivity extends UserProfileActivity {
}
