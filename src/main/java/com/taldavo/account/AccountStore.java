/*
 * Keeps the signed-in account's mail, password and profile fields in the private "NativeStorage"
 * preferences, and holds two process-wide static values: the terms date and the current Schedule.
 * Each static helper opens that same preferences file, makes its edits and commits them with
 * apply(), so disk writes are queued while later reads in the process already see them.
 * loadAccount copies mail and pass into a new instance, and later saves do not change an instance
 * already loaded. clearAccount is the logout path: it removes the stored keys, resets the header,
 * session and token singletons, then disconnects the socket.
 */
package com.taldavo.account;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldavo.R;
import com.taldavo.api.SocketClient;
import com.taldavo.data.RequestHeaders;
import com.taldavo.data.TokenStore;
import com.taldavo.data.UserSession;
import com.taldavo.data.chat.DeletedChats;
import com.taldavo.data.places.Schedule;
import com.taldavo.util.AppUtils;

/**
 * Account credentials and user fields persisted in the "NativeStorage" shared preferences.
 *
 * Also holds the in-memory date of the last terms update and the {@link Schedule} session.
 * Provides static accessors for common login/session queries.
 *
 * @see BaseAccount
 * @see UserProfile
 * @see Schedule
 */
public class AccountStore {
    /**
     * Same file name DeletedChats uses, which lets clearAccount remove the deleted-chats key from
     * this file.
     */
    private static final String PREF_NAME = "NativeStorage";
    private static final String MAIL_KEY = "mail";
    private static final String PASS_KEY = "pass";

    /**
     * Shared by every caller in the process; setCurrentSession(null) is the only way to make
     * hasCurrentSession return false.
     */
    private static Schedule currentSession;
    /**
     * Not persisted; clearAccount sets it back to null, so getTermsUpdatedAt returns null until it
     * is set again.
     */
    private static String termsUpdatedAt;
    /**
     * Copied once by loadAccount; either may be null when its key was never stored.
     */
    public final String mail, pass;

    private AccountStore(String mail, String pass) {
        this.mail = mail;
        this.pass = pass;
    }

    /** Stores the date of the last terms update in memory. */
    public static void setTermsUpdatedAt(String newTermsUpdatedAt) {
        termsUpdatedAt = newTermsUpdatedAt;
    }

    /** Returns the date of the last terms update, or {@code null} if not set. */
    public static String getTermsUpdatedAt() {
        return termsUpdatedAt;
    }

    /** Returns {@code true} if the confirmed flag has been stored. */
    public static boolean isConfirmed(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Only the key's presence is checked, not its boolean value; clearAccount removes the key.
        return pref.contains("confirmed");
    }

    /** Returns {@code true} if a stored mail address is present. */
    public static boolean hasMail(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        return pref.contains(MAIL_KEY);
    }

    /** Returns {@code true} if the session gender is {@code "w"}. */
    public static boolean isFemale() {
        // Compared case-sensitively, so "W" does not count.
        return UserSession.getInstance().getGender().equals("w");
    }

    /**
     * Clears all stored account credentials, user profile, and session data. The membership
     * session ({@link #getCurrentSession()}) stays until the next settings load replaces it.
     */
    public static void clearAccount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Key names come from string resources and must match the ones putUserProfile writes with,
        // or those entries survive the clear.
        String userId = context.getString(R.string.pref_user_id_key);
        String userName = context.getString(R.string.pref_user_name_key);
        String gender = context.getString(R.string.pref_key_gender);
        String birthday = context.getString(R.string.pref_key_birthday);
        String age = context.getString(R.string.pref_key_age);
        String deletedConvsKey = DeletedChats.deletedConvsKey;

        // All removals go into one editor and are committed together by the single apply below.
        editor.remove(MAIL_KEY);
        editor.remove(PASS_KEY);
        editor.remove("confirmed");
        editor.remove(deletedConvsKey);
        editor.remove(userId);
        editor.remove(userName);
        editor.remove(gender);
        editor.remove(birthday);
        editor.remove(age);
        // Literal key shared with setActivePayer.
        editor.remove("isActivePayer");
        // In-memory and singleton state is reset here; apply only queues the disk write, while the
        // in-process preferences already reflect the removals.
        termsUpdatedAt = null;
        RequestHeaders.getInstance().clearAuthorization();
        UserSession.getInstance().clear();
        TokenStore.getInstance().clearToken();
        editor.apply();
        // Runs last, after the authorization header, session and token have been cleared.
        SocketClient.getInstance().disconnect();
    }

    /** Returns the stored mail passed through {@link AppUtils#md5(String)}, or {@code null} if no mail is stored. */
    public String getMailHash() {
        // The null check keeps a missing mail from reaching md5.
        return mail == null ? null : AppUtils.md5(mail);
    }

    /** Returns the stored password. */
    public String getPass() {
        return pass;
    }

    /** Returns the raw stored mail address. */
    public static String getStoredMail(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // The null default, unlike the empty default of the name and id getters, lets callers tell
        // a never-stored mail apart.
        return pref.getString(MAIL_KEY, null);
    }

    /** Returns the stored user display name, or an empty string. */
    public static String getStoredUserName(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // The empty default means callers get "" rather than null when no name was saved; the key
        // is looked up in resources on every call.
        return pref.getString(context.getString(R.string.pref_user_name_key), "");
    }

    /** Returns the stored user ID, or an empty string. */
    public static String getStoredUserId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Returns what putUserProfile wrote under this key, which is the profile's mail field.
        return pref.getString(context.getString(R.string.pref_user_id_key), "");
    }

    /** Returns the current in-memory session schedule, or {@code null}. */
    public static Schedule getCurrentSession() {
        return currentSession;
    }

    /** Returns {@code true} if a session schedule is currently active. */
    public static boolean hasCurrentSession() {
        return currentSession != null;
    }

    /** Stores the confirmed flag. */
    public static void markConfirmed(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Always stores true; isConfirmed only tests for the key.
        editor.putBoolean("confirmed", true);
        editor.apply();
    }

    public String getMail() {
        return mail;
    }

    /** Loads the persisted account credentials from the "NativeStorage" preferences. */
    public static AccountStore loadAccount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Delegates to the overload that takes preferences, so both paths read the same keys.
        return loadAccount(pref);
    }

    /** Persists a new password without changing the stored mail. */
    public static void storePassword(Context context, String password) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // "pass" is the same key as PASS_KEY; an AccountStore loaded earlier still holds the old
        // password.
        editor.putString("pass", password);
        editor.apply();
    }

    /** Loads the account credentials from the specified preferences. */
    public static AccountStore loadAccount(SharedPreferences pref) {
        // Null defaults turn a missing key into a null field rather than an empty string, which
        // getMailHash checks for.
        String mail = pref.getString(MAIL_KEY, null);
        String pass = pref.getString(PASS_KEY, null);
        return new AccountStore(mail, pass);
    }

    /** Stores a session schedule in memory for the current app session. */
    public static void setCurrentSession(Schedule schedule) {
        // Replaces the schedule for every caller in the process.
        currentSession = schedule;
    }

    /** Persists whether the user is an active payer in the "NativeStorage" preferences. */
    public static void setActivePayer(Context context, boolean payer) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Same key that clearAccount removes.
        editor.putBoolean("isActivePayer", payer);
        editor.apply();
    }

    /** Persists account credentials to the "NativeStorage" preferences. */
    public static void saveCredentials(Context context, String mail, String pass) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // putCredentials only fills the editor, so it can be batched with other puts; the apply
        // here is what commits it.
        putCredentials(editor, mail, pass);
        editor.apply();
    }

    /** Puts the given account credentials into the given shared preferences editor. */
    public static void putCredentials(SharedPreferences.Editor editor, String mail, String pass) {
        // Nothing is stored until the caller's editor is applied or committed.
        editor.putString(MAIL_KEY, mail);
        editor.putString(PASS_KEY, pass);
    }

    /**
     * Puts the user profile fields into the given shared preferences editor.
     */
    public static void putUserProfile(Context context, SharedPreferences.Editor editor, UserProfile profile) {
        editor.putString(context.getString(R.string.pref_user_name_key), profile.name);
        // A null birthday leaves any earlier stored birthday in place; every other field is
        // written even when null.
        if (profile.birthday != null) {
            editor.putString(context.getString(R.string.pref_key_birthday), profile.birthday);
        }
        // Stored as an int, so a profile without an age, such as one from withErrorMessage, writes
        // 0.
        editor.putInt(context.getString(R.string.pref_key_age), profile.age);
        editor.putString(context.getString(R.string.pref_key_gender), profile.gender);
        // The user id key receives the profile's mail, which getStoredUserId later returns.
        editor.putString(context.getString(R.string.pref_user_id_key), profile.mail);
    }

    /** Persists the user profile to the "NativeStorage" preferences. */
    public static void saveUserProfile(Context context, UserProfile profile) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        putUserProfile(context, editor, profile);
        editor.apply();
    }

    /** Updates only the stored mail address without changing other saved fields. */
    public static void saveMail(Context context, String newMail) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Password and profile keys stay untouched, so the user id key written by putUserProfile
        // still holds the earlier mail.
        editor.putString(MAIL_KEY, newMail);
        editor.apply();
    }

    /** Does nothing. */
    public static void handleActive(boolean active) {
    }

    /** Does nothing. */
    public static void handleInactive(boolean inactive) {
    }
}
