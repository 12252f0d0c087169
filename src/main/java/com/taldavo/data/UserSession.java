/*
 * Lazily created singleton holding the signed-in user's profile values, kept as strings in a
 * static map under fixed keys, plus a static user id and an affiliate link field. applyProfile
 * copies a UserProfile in through the setters, and clear() empties the stored values.
 */
package com.taldavo.data;

import android.text.TextUtils;

import com.taldavo.account.UserProfile;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds some session data of the current user
 */
public class UserSession {
    private static UserSession instance;

    /**
     * Static, so values outlive any instance; clear() resets this map and userId but leaves
     * affiliateLink.
     */
    private static HashMap<String, String> storage = new HashMap<>();
    /**
     * getUid reads this field, not the HEIMLICHUID map entry; setUid writes both.
     */
    private static String userId = "";
    public String affiliateLink = "";

    private UserSession() {

    }

    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public void setAge(int age) {
        // Stored as text, so age 30 becomes "30", and getAge returns that string.
        String ageString = String.valueOf(age);
        storage.put("HEIMLICHAGE", ageString);
    }

    public String getAge() {
        // Like the other getters, returns null for a key that was never set or was dropped by
        // clear().
        return storage.get("HEIMLICHAGE");
    }

    public String getBirthday() {
        return storage.get("HEIMLICHBIRTHDAY");
    }

    public String getGender() {
        return storage.get("HEIMLICHGENDER");
    }

    public String getNickname() {
        return storage.get("HEIMLICHNICK");
    }

    public String getUid() {
        return userId;
    }

    private void setAffiliateLink(String affiliateLink) {
        this.affiliateLink = affiliateLink;
    }

    public void setNickname(String displayName) {
        storage.put("HEIMLICHNICK", displayName);
    }

    public void setUid(String uid) {
        storage.put("HEIMLICHUID", uid);
        userId = uid;
    }

    public void setGender(String gender) {
        storage.put("HEIMLICHGENDER", gender);
    }

    public void setBirthday(Date birthday) {
        //it should look like this: 26.12.2017
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        String date = sdf.format(birthday);
        storage.put("HEIMLICHBIRTHDAY", date);
    }

    public void applyProfile(UserProfile profile) {
        affiliateLink = profile.affiliateLink;
        setAffiliateLink(profile.getAffiliateLink());


        setNickname(profile.getEncodedName());
        String rawBirthday = profile.birthday;
        // The birthday is parsed only when present, so a profile without one keeps any birthday
        // stored earlier.
        if (rawBirthday != null) {
            Calendar birthdayCalendar = profile.getBirthdayCalendar(rawBirthday);
            Date birthday = birthdayCalendar.getTime();
            setBirthday(birthday);
        }
        setAge(profile.age);
        setGender(profile.gender);

        String uid = profile.mail;
        // An absent or empty mail leaves the previous uid in place.
        if (uid != null && !TextUtils.isEmpty(uid)) {
            setUid(uid);
        }
    }

    public void clear() {
        storage = new HashMap<>();
        userId = "";
    }
}
