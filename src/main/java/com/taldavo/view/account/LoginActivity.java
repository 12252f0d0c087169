/*
 * Runs the screen where a new user signs up with nickname, age and gender, or where a stored
 * account logs in by itself. On start, when online, tryAutoLogin checks the "NativeStorage"
 * preferences for a user id; if one is there, performLogin authorizes with the credentials from
 * AccountStore. Otherwise the login button runs attemptLogin, and once the form passes,
 * performLogin builds a profile and asks ApiClient to create an account. Either reply reaches
 * updateDataSet or failed, and useStoredLogin, set by tryAutoLogin, steers both performLogin and
 * updateDataSet. After a good reply the activity is passed to loadSettings, and its Callback run()
 * leads to checkTermsAccepted, which opens AgbActivity or MainActivity.
 */
package com.taldavo.view.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.taldavo.MainActivity;
import com.taldavo.R;
import com.taldavo.WebViewActivity;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;
import com.taldavo.data.Refreshable;
import com.taldavo.data.UserSession;
import com.taldavo.account.AccountStore;
import com.taldavo.account.UserProfile;
import com.taldavo.state.Callback;
import com.taldavo.state.SessionState;
import com.taldavo.util.AppUtils;
import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A login screen that offers account login starting from the entered username.
 *
 */
public class LoginActivity extends AppCompatActivity implements DataCallback<UserProfile>, Callback {

    // UI references.
    private EditText usernameEdit;
    /**
     * Read as text and parsed as an integer age; attemptLogin requires it to be a whole number
     * from 18 to 99.
     */
    private TextView ageEdit;
    private View loginForm;
    private View contactProgress;
    private CheckBox agbCheckbox;

    /**
     * Holds either the profile built locally for a new account or the one returned by the API in
     * updateDataSet.
     */
    private UserProfile currentUser;

    /**
     * Set true only by tryAutoLogin and set back to false when a reply carries a pass message;
     * while true, performLogin uses the stored-account path and updateDataSet skips saving the
     * profile.
     */
    private Boolean useStoredLogin = false;

    /**
     * Fetch user specific data from the API.
     */
    private void fetchUserData() {
        // Called from updateDataSet only after a reply without a pass message; the activity is
        // both the context and the callback.
        ApiClient.getInstance(this).loadSettings(this, this);
    }

    /**
     * finish() removes the login screen, so Back from the main screen does not return here.
     */
    private void openMainScreen() {
        final Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);

        finish();
    }

    /**
     * Shows the terms screen when there is no terms update time, or when the update time is
     * strictly later than the recorded acceptance time. Equal times, or an update time with no
     * recorded acceptance, go straight to the main screen.
     */
    private void checkTermsAccepted() {

        // Both stored strings are parsed with this same pattern, so they are compared on the same
        // basis.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        final String termsUpdate = AccountStore.getTermsUpdatedAt();
        final String acceptanceDate = SessionState.getInstance().getTermsAcceptedAt();

        boolean showTerms = termsUpdate == null || termsUpdate.isEmpty();
        try {
            if (!showTerms && (acceptanceDate != null) && !acceptanceDate.isEmpty()) {
                final Date termsUpdateDate = format.parse(termsUpdate);
                final Date acceptedTermsDate = format.parse(acceptanceDate);
                showTerms = (termsUpdateDate.compareTo(acceptedTermsDate) > 0) ? true : false;
            }

            if (showTerms) {
                // We need to show the terms and conditions
                final Intent intent = new Intent(this, AgbActivity.class);
                startActivity(intent);

                finish();
            } else {
                // Runs only when no terms screen is needed, just before the main screen opens.
                AccountStore.handleActive(true);

                // Start the main activity.
                openMainScreen();
            }
        } catch (Exception e) {
            // A parse or other failure is only printed; neither screen opens, so the progress view
            // stays up.
            e.printStackTrace();
        }
    }

    /**
     * Attempts to log in the specified input
     * If there are form errors (invalid age, missing fields, etc.), the
     * errors are presented and no actual log in attempt is made.
     */
    private void attemptLogin() {
        // Hide the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Reset errors.
        usernameEdit.setError(null);
        // Clears old errors before the checks run again, so only the current problems are shown.
        ageEdit.setError(null);

        // Store values at the time of the login attempt.
        String username = usernameEdit.getText().toString();

        boolean cancel = false;
        // Each failing check overwrites this, so focus goes to the last failing check: the
        // username wins over the age, and the age wins over the checkbox.
        View focusView = null;

        // check if the AGB-checkbox is clicked
        if (!agbCheckbox.isChecked()) {
            agbCheckbox.setError(getString(R.string.terms_not_agree));
            agbCheckbox.setError(getString(R.string.terms_not_agree));
            focusView = agbCheckbox;
            // A checkbox cannot normally take focus in touch mode; this lets requestFocus land on
            // it, and the cancel branch turns it off again.
            focusView.setFocusableInTouchMode(true);
            cancel = true;
        }

        // Check for a valid age value
        String age = ageEdit.getText().toString();
        if (TextUtils.isEmpty(age)) {
            ageEdit.setError(getString(R.string.error_field_required));
            focusView = ageEdit;
            cancel = true;
        }

        // The bounds are inclusive: 17 gives the below-18 error, 100 gives the above-99 error, and
        // 18 through 99 pass.
        if (AppUtils.isInteger(age)) {
            int ageInt = Integer.parseInt(age);
            if (ageInt < 18) {
                ageEdit.setError(getString(R.string.age_is_below_18));
                focusView = ageEdit;
                cancel = true;
            }
            else if (ageInt > 99) {
                ageEdit.setError(getString(R.string.age_is_more_than_99));
                focusView = ageEdit;
                cancel = true;
            }
        }
        else {
            ageEdit.setError(getString(R.string.age_containing_symbols));
            focusView = ageEdit;
            cancel = true;
        }

        // Check for a valid username
        if (TextUtils.isEmpty(username)) {
            usernameEdit.setError(getString(R.string.error_field_required));
            focusView = usernameEdit;
            cancel = true;
        }

        // focusView is non-null here, because every branch that sets cancel also sets it.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
            agbCheckbox.setFocusableInTouchMode(false);
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            performLogin();
        }
    }

    /**
     * Two paths: a stored account is authorized with saved credentials, while a form login builds
     * a new profile and creates an account. Either way the reply comes back to updateDataSet or
     * failed.
     */
    private void performLogin() {
        if (useStoredLogin) {
            // Same preferences file that tryAutoLogin checks for the user id.
            final SharedPreferences prefs = getSharedPreferences("NativeStorage", Context.MODE_PRIVATE);
            final String pref_user_id_key = getString(R.string.pref_user_id_key);
            final String pref_user_name_key = getString(R.string.pref_user_name_key);
            final String pref_gender_key = getString(R.string.pref_key_gender);
            final String pref_birth_key = getString(R.string.pref_key_birthday);
            String userId = prefs.getString(pref_user_id_key, null);
            String userName = prefs.getString(pref_user_name_key, null);
            String gender = prefs.getString(pref_gender_key, null);
            String birthday = prefs.getString(pref_birth_key, null);

            boolean changed = false;
            // A value stored inside quotes loses its first and last character; for example,
            // "\"abc\"" becomes "abc".
            if (userId != null && userId.startsWith("\"")) {
                userId = userId.substring(1, userId.length() - 1);
                changed = true;
            }
            if (userName != null && userName.startsWith("\"")) {
                userName = userName.substring(1, userName.length() - 1);
                changed = true;
            }
            if (gender != null && gender.startsWith("\"")) {
                gender = gender.substring(1, gender.length() - 1);
                changed = true;
            }
            if (birthday != null && birthday.startsWith("\"")) {
                birthday = birthday.substring(1, birthday.length() - 1);
                changed = true;
            }

            // Writes back all four values only when at least one was unquoted, so later reads get
            // the plain form.
            if (changed) {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString(pref_user_id_key, userId);
                editor.putString(pref_user_name_key, userName);
                editor.putString(pref_gender_key, gender);
                editor.putString(pref_birth_key, birthday);
                editor.apply();
            }

            // The credentials for authorize come from AccountStore, not from the preference values
            // cleaned above.
            final AccountStore account = AccountStore.loadAccount(this);

            ApiClient.getInstance(getApplicationContext()).authorize(this, true, account.getMail(), account.getPass(), false, this);
        }
        else {
            // A checked male button gives "m"; anything else gives "w".
            final CompoundButton genderSwitch = loginForm.findViewById(R.id.maleRadioButton);
            // Safe to parse only because attemptLogin has already checked the age; this branch is
            // reached only from there, since tryAutoLogin sets useStoredLogin.
            final int age = Integer.parseInt(ageEdit.getText().toString());
            final String nickname = usernameEdit.getText().toString();

            // The birth date is today minus the age in years, minus one more day, formatted as
            // yyyy-MM-dd. With age 30 it is 30 years and one day ago, so the birthday has already
            // passed and the date gives exactly age 30.
            final Calendar pastCal = Calendar.getInstance();
            final Date time = new Date(System.currentTimeMillis());
            pastCal.setTime(time);
            pastCal.add(Calendar.YEAR, -1 * age);
            pastCal.add(Calendar.DAY_OF_MONTH, -1);
            final Date pastDate = pastCal.getTime();
            final String date = new SimpleDateFormat("yyyy-MM-dd").format(pastDate);
            currentUser = UserProfile.create(
                    null,
                    genderSwitch.isChecked() ? "m" : "w", // Gender (female or male) w = woman
                    age, // User provided age
                    nickname,
                    date,
                    false,
                    false,
                    ""
            );
            // The new profile is put into the session before createAccount is called.
            UserSession.getInstance().applyProfile(currentUser);

            ApiClient.getInstance(getApplicationContext()).createAccount(LoginActivity.this, LoginActivity.this);
        }
    }

    /**
     * Checks if a user id is stored locally and uses the stored data to automatically
     * login the user.
     */
    private void tryAutoLogin() {
        // Having the user id key is all that triggers automatic login; the value itself is not
        // checked here.
        final SharedPreferences prefs = getSharedPreferences("NativeStorage", Context.MODE_PRIVATE);
        final String pref_user_id_key = getString(R.string.pref_user_id_key);
        if (prefs.contains(pref_user_id_key)) {
            OneSignal.clearOneSignalNotifications();

            useStoredLogin = true;
            showProgress(true);
            performLogin();
        }
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    private void showProgress(final boolean show) {
        // The form and the spinner are always in opposite states.
        loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
        contactProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void failed(final String reason) {
        // Brings the form back, but leaves useStoredLogin unchanged.
        showProgress(false);
    }

    /**
     * 101 Called after using proper account login.
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode The integer result code returned by the child activity
     *                   through its setResult().
     * @param data An Intent, which can return result data to the caller
     *               (various data can be attached to Intent "extras").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code used when AccountLoginActivity is opened from the navigate-login
        // view.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            openMainScreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so that the theme applies when the layout is inflated.
        setTheme(R.style.AppTheme_NoActionBar_Login);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Catches taps on the policy and data-protection links in the terms text and opens them in
        // WebViewActivity; any other tap keeps the default link handling.
        LinkMovementMethod linkMovementMethod = new LinkMovementMethod() {
            @Override
            public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event){
                int action = event.getAction();

                if (action == MotionEvent.ACTION_UP) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Turns the touch point into text layout coordinates by removing padding and
                    // adding the scroll offset, so the right character offset is found.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    // A zero-length range finds the spans that cover the tapped character; only
                    // the first one is checked.
                    URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
                    if (link.length != 0) {
                        // Matches by substring of the link URL: the policy URL opens the policy
                        // page, and the data-protection URL opens the conditions link and title.
                        // Returning true keeps the default handler from also opening the link.
                        if(link[0].getURL().contains(getString(R.string.api_url_policy))) {
                            final Intent intent = WebViewActivity.getIntent(LoginActivity.this, R.string.info_link_policy,
                                    R.string.title_activity_policy);
                            startActivityForResult(intent, 0);
                            return true;
                        } else if(link[0].getURL().contains(getString(R.string.api_url_data_protection))) {
                            final Intent intent = WebViewActivity.getIntent(LoginActivity.this, R.string.info_link_conditions,
                                    R.string.title_activity_conditions);
                            startActivityForResult(intent, 0);
                            return true;
                        }
                    }
                }

                return super.onTouchEvent(widget, buffer, event);
            }
        };

        TextView textView = findViewById(R.id.agb_text);
        textView.setMovementMethod(linkMovementMethod);
        AppUtils.makeLinksNoUnderline(textView);

        // set error message invisible after the AGB-check was ticked
        agbCheckbox = findViewById(R.id.agb_checkbox);
        // Clears the error when the box is ticked; unticking it does not bring the error back.
        agbCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    agbCheckbox.setError(null);
                }
            }
        });

        // Set up the login form.
        usernameEdit = findViewById(R.id.username);
        usernameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Any of these IME actions, or an Enter key-down, counts as submit-like.
                if (id == EditorInfo.IME_ACTION_SEARCH ||
                        id == EditorInfo.IME_ACTION_DONE ||
                        id == EditorInfo.IME_ACTION_GO ||
                        id == EditorInfo.IME_ACTION_NEXT ||
                        id == EditorInfo.IME_ACTION_SEND ||
                        keyEvent != null &&
                                keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                                keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    AppUtils.hideKeyboard(LoginActivity.this);
                    // Focus is cleared unless Shift is held; either way the method returns false,
                    // so the editor's default action still runs.
                    if (keyEvent == null || !keyEvent.isShiftPressed()) {
                        textView.clearFocus();
                        return false;
                    }
                }
                return false;
            }
        });

        final Button actionLoginButton = findViewById(R.id.login);
        actionLoginButton.setOnClickListener(new View.OnClickListener() {

            // Starts at 0, so the first click goes through; a click within 1000 ms of the last
            // accepted one is ignored.
            private long lastClickTime;

            @Override
            public void onClick(View view) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L){
                    return;
                }
                else{
                    lastClickTime = SystemClock.elapsedRealtime();
                }

                attemptLogin();
            }
        });

        // These are looked up after the listeners are set, which still works because they are only
        // used once the user acts.
        ageEdit = findViewById(R.id.ageEdit);
        loginForm = findViewById(R.id.login_form);
        contactProgress = findViewById(R.id.contact_progress);

        final View navigate_login = findViewById(R.id.action_navigate_login);
        navigate_login.setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;

            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                else{
                    lastClickTime = SystemClock.elapsedRealtime();
                }

                Intent accountIntent = new Intent(LoginActivity.this, AccountLoginActivity.class);
                startActivityForResult(accountIntent, 101);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs each time the activity becomes visible again, so a stored login is tried
        // again on each return while online.
        AppUtils.runIfOnline(this, new Refreshable() {
            @Override
            public void refresh() {
                tryAutoLogin();
            }
        });
    }

    @Override
    public void updateDataSet(final UserProfile userProfile) {
        // A non-empty pass field is treated as a message: it is shown as a toast, the stored-login
        // mode is left, and the form comes back.
        if ( userProfile.pass != null && !TextUtils.isEmpty(userProfile.pass)) {
            Toast.makeText(this, userProfile.pass, Toast.LENGTH_SHORT).show();
            useStoredLogin = false;
            showProgress(false);
        }
        else {
            // Successful reply: load settings, save the profile only for a newly created account,
            // then put it into the session.
            fetchUserData();
            currentUser = userProfile;
            if ( !useStoredLogin) {
                AccountStore.saveUserProfile(this, currentUser);
            }
            UserSession.getInstance().applyProfile(currentUser);
        }
    }

    @Override
    public void run() {
        // Entry point for the Callback interface; it goes straight to the terms check.
        checkTermsAccepted();
    }
}
