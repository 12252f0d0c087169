/*
 * Immutable profile record built through two factories: create fills every profile field and
 * leaves the password null, while withErrorMessage leaves the profile empty and carries an error
 * text in the inherited pass field. AccountStore.putUserProfile reads the public fields when
 * saving. The helper methods derive a Calendar from a birthday string and an encoded form of the
 * name.
 */
package com.taldavo.account;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.taldavo.util.AppUtils;

/**
 * User profile fields on top of {@link BaseAccount}.
 *
 * <p>
 * Do not use the constructor directly;
 * use {@link #create(String, String, int, String, String, boolean, boolean, String)}
 * or {@link #withErrorMessage(String)}.
 * </p>
 *
 * @see AccountStore
 */
public class UserProfile extends BaseAccount {
    public final String gender, name, birthday;
    public final boolean registered;
    /**
     * Primitive, so profiles from withErrorMessage hold 0 rather than a missing value.
     */
    public final int age; 
    public final boolean hidden;
    public final String affiliateLink;

    protected UserProfile(String mail, String gender, int age, String name, String birthday, boolean registered, boolean hidden, String affiliateLink, String pass) {
        super(mail, pass);
        this.gender = gender;
        this.name = name;
        this.birthday = birthday;
        this.registered = registered;
        this.age = age;
        this.hidden = hidden;
        this.affiliateLink = affiliateLink;
    }

    /**
     * Parses a birthday string into a {@link Calendar}.
     *
     * @param param date string in format {@code yyyy-MM-dd} (may be null or empty to use stored birthday)
     * @return Calendar set to the parsed date, or current date on parse failure
     */
    public Calendar getBirthdayCalendar(String param) {
        // Built with the default locale and lenient parsing, so out-of-range parts such as a month
        // of 13 roll over into the next year instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Starts at the current time, which is what comes back when parsing fails.
        Calendar cal = Calendar.getInstance();
        try {
            // A null or empty argument falls back to the stored birthday.
            String dateStr = param != null && !"".equals(param) ? param : birthday;
            Date date = sdf.parse(dateStr);
            // The parsed value is midnight of that day in the default time zone.
            cal.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal;
    }

    /**
     * Returns the name passed through {@link AppUtils#encodeBase64(String)}.
     *
     * @return encoded display name
     */
    public String getEncodedName() {
        return AppUtils.encodeBase64(name);
    }

    /** Returns a UserProfile instance holding only an error message, in pass (other fields {@code null}). */
    public static UserProfile withErrorMessage(String errorMessage) {
        // The error text sits in the pass slot; numbers and flags get 0 and false.
        return new UserProfile(null, null, 0, null, null, false, false, null, errorMessage);
    }

    /** Creates a UserProfile for the provided credentials and metadata. */
    public static UserProfile create(String mail, String gender, int age, String name,
                                     String birthday, boolean hidden, boolean registered, String affiliateLink) {
        // create takes hidden before registered while the constructor takes registered before
        // hidden; each is passed by its own name here.
        return new UserProfile(mail, gender, age, name, birthday, registered, hidden, affiliateLink, null);
    }

    /**
     * Returns the stored affiliate link.
     *
     * @return affiliateLink, or {@code null}
     */
    public String getAffiliateLink() {
        return affiliateLink;
    }
}
