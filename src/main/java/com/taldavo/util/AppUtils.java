package com.taldavo.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.taldavo.R;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;
import com.taldavo.data.Refreshable;
import com.taldavo.data.UserSession;
import com.taldavo.account.AccountStore;
import com.taldavo.view.account.LoginActivity;
import com.taldavo.view.profile.activity.ChangeProfileActivity;
import com.onesignal.OneSignal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Static helpers. The duration labels below are shared mutable state, not per-context values.
 */
public class AppUtils {
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
    public static String DEVICE_TOKEN_KEY = "devicetoken";
    public static String DEVICE_TYPE_KEY = "devicetype";
    public static String PLATFORM_ANDROID = "android";
    /**
     * Shows at most two fraction digits and drops trailing zeros: 3.0 becomes "3", 2.50 becomes
     * "2.5", 1.236 becomes "1.24".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#.##");

    static {
        Pattern.compile("^[0-9]{4,5}$");
    }

    /**
     * Defaults used until loadDurationStrings loads the resource strings.
     */
    private static String secShort = "Sec.";
    private static String minShort = "Min.";
    private static String hourShort = "Std.";
    private static String dayShort = "T.";
    private static String weekShort = "W.";
    private static String monthShort = "M.";
    private static String yearShort = "J.";

    private static String dayLong = "Tag";
    private static String weekLong = "Woche";
    private static String monthLong = "Monat";
    private static String yearLong = "Jahr";

    private static String daysLong = "Tage";
    private static String weeksLong = "Wochen";
    private static String monthsLong = "Monate";
    private static String yearsLong = "Jahre";

    /**
     * Shows a {@link AlertDialog} with a message that you are not connected to the internet.
     * @param context The context, usually something like "YourActivityClass.this"
     * @param refreshable The Interface with the implemneted "refresh()" method.
     */
    public static void showNetworkErrorDialog(Context context, final Refreshable refreshable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.app_name));
        builder.setMessage(context.getResources().getString(R.string.internet_error));
        builder.setPositiveButton(R.string.try_again_internet_connection, new DialogInterface.OnClickListener() {
            // Each listener keeps its own timestamp, starting at 0, so the first tap normally
            // passes the 1000 ms check.
            private long lastClickTime;

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // preventing double, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                // Connectivity is checked again on every tap. While still offline, the dialog is
                // shown again, so the user stays in this loop until connected.
                if(!isNetworkAvailable(context)) {
                    showNetworkErrorDialog(context, refreshable);
                } else {
                    refreshable.refresh();
                }
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Executes the refresh() on the parameter when the app is online, otherwise shows the error dialog.
     * @param context The context, usually something like "YourActivityClass.this"
     * @param refreshable The Interface with the implemneted "refresh()" method.
     */
    public static void runIfOnline(Context context, Refreshable refreshable) {
        // refresh() runs synchronously on the calling thread when online.
        if(!isNetworkAvailable(context)) {
            showNetworkErrorDialog(context, refreshable);
        } else {
            refreshable.refresh();
        }
    }

    /**
     * Returns whether or not the backend host can be resolved.
     * Returns false when the lookup failed.
     * Note: Might be slow (delay).
     * @return boolean
     */
    public static boolean isOnline() {
        try {
            InetAddress ipAddr = InetAddress.getByName("service.example");
            return !ipAddr.equals("");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns whether or not the phone is connected to the internet.
     * Returns true if no context is given.
     * @param context The context, usually something like "YourActivityClass.this"
     * @return boolean
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context counts as online, so callers run refresh() without showing a dialog.
        if(context == null)
            return true;
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available. No active network gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Parses a date in the defined format.
     * @param date The date to parse.
     * @return The parsed date.
     */
    public static Date parseDateTime(String date) {
        return parseDateTimeFormatted(date, false);
    }

    /**
     * Parses a date time in the defined format.
     * @param iso Is the date in the ISO 8601 format?
     * @param date The date to parse.
     * @return The parsed date.
     */
    public static Date parseDateTimeFormatted(String date, boolean iso) {
        // The ISO pattern parses a zone from the string. The plain pattern has none, so the Berlin
        // zone set below decides the instant.
        SimpleDateFormat f = new SimpleDateFormat(iso ? "yyyy-MM-dd'T'HH:mm:ssz" : "yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        Date parsedDate;
        try {
            parsedDate = f.parse(date);
        } catch (ParseException e) {
            // A bad string yields the current time, not null, so callers cannot tell a parse
            // failure from "now".
            parsedDate = new Date();
            Log.e("parseDate", "parseDate: current value - " + date + ", format to parse - " + f, e);
        }
        return parsedDate;
    }

    public static String formatDate(String date, boolean iso) {
        return formatDateTime(parseDateTimeFormatted(date, iso));
    }
    /**
     * Date-only strings parse to midnight Berlin time, with the same "now" fallback on failure.
     */
    public static Date parseDate(String date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        Date parsedDate;
        try {
            parsedDate = f.parse(date);
        } catch (ParseException e) {
            parsedDate = new Date();
            Log.e("parseDate", "parseDate: current value - " + date + ", format to parse - " + f, e);
        }
        return parsedDate;
    }

    /**
     * Returns the MD5 hash of the given String as lower case hex string.
     * Returns an empty String if MD5 is not available.
     * @param input The String to hash.
     * @return The hex encoded hash.
     */
    public static String md5(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the same text can hash differently
            // under another charset.
            digest.update(input.getBytes());
            byte[] hash = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte value : hash) {
                // Masking with 0xff makes the byte unsigned, so -1 becomes "ff". The padding turns
                // 0x0a into "0a", so the result is always 32 hex characters.
                String hex = Integer.toHexString(value & 0xff);
                while (hex.length() < 2)
                    hex = "0" + hex;
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Takes a String and checks if it is an integer.
     * Returns true only if it is an integer.
     * @param toCheck The String to check.
     * @return boolean.
     */
    public static boolean isInteger(String toCheck) {
        try {
            // Accepts an optional leading sign. Whitespace, decimals, values outside the int range
            // and null all return false.
            Integer.parseInt(toCheck);
            return true;
        } catch(NumberFormatException e) {
            return false;
        }
    }

    /**
     * Checks if the passed parameter represents a valid Email address.
     * For this only the email structure with the RegEx pattern is considered.
     * @param email The e-mail address to check.
     * @return True if the e-mail address is valid, otherwise false.
     */
    public static boolean isValidEmail(String email) {
        // find() with ^ and $ anchors matches the whole string. The top-level part must be 2 to 6
        // letters.
        return EMAIL_PATTERN.matcher(email).find();
    }

    /**
     * Converts Date to format date and time as string
     * @param date Date to format
     * @return Formatted date and time
     */
    public static String formatDateTime(Date date) {
        // Formats in the device's default zone, not Berlin, so a Berlin-parsed value is shown in
        // local time.
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(date);
    }

    /**
     * Returns the Device token as String.
     * @return string
     */
    public static String getDeviceToken() {
        return OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
    }



    public static boolean isValidPassword(String password) {
        // Only the length is checked: 6 characters or more pass.
        return password.length() >= 6;
    }

    public static void setPointsText(Context context, TextView coins, Double points, boolean isHigher) {
        if(context == null)
            return;
        int color;
        // Zero counts as non-positive and is shown red without a sign. Negative values get their
        // "-" from the formatter; only positive values get an explicit "+".
        if (points > 0 ) {
            color = isHigher ? context.getResources().getColor(R.color.points_green) : context.getResources().getColor(R.color.points_gold);
            coins.setText(String.format("+%s", decimalFormat.format(points)));
        } else {
            color = context.getResources().getColor(R.color.points_red);
            coins.setText(decimalFormat.format(points));
        }
        coins.setTextColor(color);
    }

    /**
     * Add device type and device token to http parameters
     * @param parameters
     */
    public static void addDeviceInfo(Map<String, String> parameters) {
        String deviceToken = getDeviceToken();
        parameters.put(AppUtils.DEVICE_TYPE_KEY, AppUtils.PLATFORM_ANDROID);
        // The device type is always written, replacing any existing entry under that key. The
        // token is added only when it is non-empty.
        if (deviceToken != null && !deviceToken.isEmpty())
            parameters.put(AppUtils.DEVICE_TOKEN_KEY, deviceToken);
    }

    /**
     * Hide keyboard if open
     * @param context
     */
    public static void hideKeyboard(Activity context) {
        if (context == null) {
            return;
        }

        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            View currentFocusedView = context.getCurrentFocus();
            // With no focused view, a throwaway View supplies the window token argument. A focused
            // view loses its focus first.
            if (currentFocusedView == null) {
                currentFocusedView = new View(context);
            } else {
                currentFocusedView.clearFocus();
            }
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
    }

    public static void disableEditText(EditText editText) {
        Editable text = editText.getText();
        // The colour is captured before disabling because the disabled state can switch to another
        // colour from the text's colour state list. Restoring it keeps the text looking unchanged.
        int textColor = editText.getCurrentTextColor();
        editText.setEnabled(false);
        editText.setText(text);
        editText.setTextColor(textColor);
    }

    /**
     * Replaces the German defaults for the whole process. It must run with a context before
     * getRelativeTime or getRelativeTimeShort, or those keep returning the defaults.
     */
    public static void loadDurationStrings(Context context) {
        secShort = context.getString(R.string.sec_duration);
        minShort = context.getString(R.string.min_duration);
        hourShort = context.getString(R.string.hour_duration);
        dayShort = context.getString(R.string.day_duration);
        weekShort = context.getString(R.string.week_duration);
        monthShort = context.getString(R.string.month_duration);
        yearShort = context.getString(R.string.year_duration);
        dayLong = context.getString(R.string.day_duration_long);
        weekLong = context.getString(R.string.week_duration_long);
        monthLong = context.getString(R.string.month_duration_long);
        yearLong = context.getString(R.string.year_duration_long);
        daysLong = context.getString(R.string.day_duration_long_plural);
        weeksLong = context.getString(R.string.week_duration_long_plural);
        monthsLong = context.getString(R.string.month_duration_long_plural);
        yearsLong = context.getString(R.string.year_duration_long_plural);
    }

    /**
     * Convert image to round image with defined corner width
     *
     * @param bitmap source that will be round
     * @return round corner image as bitmap
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap) {

        // The output has the same size and config as the source. Pixels are painted through a
        // clamped shader with a 10-pixel corner radius.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(bitmapShader);

        RectF rectF = new RectF(0, 0, bitmap.getWidth(), 10 + bitmap.getHeight());

        int cornerWidth = 10;

        canvas.drawRoundRect(rectF, cornerWidth, cornerWidth, paint);

        return output;
    }

    public static Calendar getMinimumBirthDate() {
        // valid birthdate, when age is greater or equal than 18
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR) - 18;
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        // setTimeInMillis(0) resets every field, so no time of day from now carries over;
        // set(year, month, day) then replaces only the date. On a 29 February the lenient calendar
        // rolls an 18-years-earlier non-leap date over to 1 March.
        calendar.setTimeInMillis(0);
        calendar.set(year, month, day);

        return calendar;
    }

    public static String encodeBase64(String data) {
        return Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
    }

    public static byte[] readBytes(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // this is storage overwritten on each iteration with bytes
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // we need to know how may bytes were read to write them to the byteBuffer
        int len;
        // read() returns -1 at end of stream and may fill less than the buffer, so only len bytes
        // are copied. The stream is not closed here; the caller owns it.
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        // and then we can return your byte array.
        return byteBuffer.toByteArray();
    }

    public static void makeLinksNoUnderline(TextView textView)
    {
        // The text must be stored as a Spannable, otherwise this cast throws ClassCastException.
        Spannable spannable = (Spannable) textView.getText();
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan span : spans)
        {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            // The span is removed and a new one set on the same range, so the URL and click
            // handling stay while the underline goes.
            spannable.removeSpan(span);
            span = new NoUnderlineUrlSpan(span.getURL());
            spannable.setSpan(span, start, end, 0);
        }
        textView.setText(spannable);
    }

    private static class NoUnderlineUrlSpan extends URLSpan
    {
        public NoUnderlineUrlSpan(String url)
        {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the link colour and underline first, so turning the underline off must
            // come after it.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    public static void openUrl(Context context, String url) {
        // Throws ActivityNotFoundException if no installed app can handle the URI.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(browserIntent);
    }

    public static int getAge(Calendar birthDate) {
        Calendar today = Calendar.getInstance();

        // Calendar.MONTH is zero-based on both sides, so the comparison still holds. For example,
        // if the birth is on day 20 of the current month and today is day 10, one year is
        // subtracted.
        int diffYear = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
        // age is not reached yet
        boolean birthdayNotReached = today.get(Calendar.MONTH) - birthDate.get(Calendar.MONTH) < 0;
        // in the birth month, but birthdate day is not reached yet
        boolean monthEqualButDayNotReached = today.get(Calendar.MONTH) - birthDate.get(Calendar.MONTH) == 0 &&
                                             today.get(Calendar.DATE) - birthDate.get(Calendar.DATE) < 0;
        if (birthdayNotReached || monthEqualButDayNotReached)
            --diffYear;
        return diffYear;
    }

    public static String getMimeType(Context context, Uri uri) {
        return context.getContentResolver().getType(uri);
    }

    private static class LogoutClickListener implements DialogInterface.OnClickListener {
        private final Activity activity;
        private long lastClickTime;
        /**
         * Debounced with its own 1000 ms timestamp, like the other dialog listeners.
         */
        LogoutClickListener(Activity activity) { this.activity = activity; }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // preventing double, using threshold of 1000 ms
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                return;

            lastClickTime = SystemClock.elapsedRealtime();

            AppUtils.logout(activity);
        }
    }

    public static String getStackTraceString(Exception err) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Closing the PrintStream flushes it into the buffer before toString reads it with the
        // default charset.
        PrintStream ps = new PrintStream(baos);
        err.printStackTrace(ps);
        ps.close();
        return baos.toString();
    }

    public static String getRelativeTime(Date date) {
        Calendar c = Calendar.getInstance();
        // Both sides are truncated to whole seconds. Each bucket rounds down, so 119 s gives "1
        // Min." and 5399 s gives "1 Std.". A month counts as 30 days (2592000 s) and a year as 365
        // days (31536000 s).
        int seconds = (int) (c.getTime().getTime() / 1000) - (int) (date.getTime() / 1000);
        // Dates in the future and differences under one second both show "1 Sec.".
        if (seconds <= 0)
            return "1 " + secShort; // returns "second" if time difference is smaller than a second.
        if (seconds < 60) //seconds
            return String.valueOf(seconds) + " " + secShort;
        if (seconds < 3600) //minutes
            return String.valueOf((int) (seconds / 60.0)) + " " + minShort;
        if (seconds < 86400) { //hours
            return String.valueOf((int) (seconds / 3600.0)) + " " + hourShort;
        }
        if (seconds < 604800) { //days
            int days = (int) (seconds / 86400.0);
            // Buckets never yield 0, so the only singular case is 1. For example, 8 days (691200
            // s) falls into weeks as "1 Woche", and 29 days gives 4 weeks.
            return String.valueOf(days) + " " + (days > 1 ? daysLong : dayLong);
        }
        if (seconds < 2592000) { //weeks
            int weeks = (int) (seconds / 604800.0);
            return String.valueOf(weeks) + " " + (weeks > 1 ? weeksLong : weekLong);
        }
        if (seconds < 31536000) { //months
            int months = (int) (seconds / 2592000.0);
            return String.valueOf(months) + " " + (months > 1 ? monthsLong : monthLong);
        }
        //years
        int years = (int) (seconds / 31536000.0);
        return String.valueOf(years) + " " + (years > 1 ? yearsLong : yearLong);
    }

    /**
     * Same buckets as getRelativeTime, but always with the short label and no singular/plural
     * choice.
     */
    public static String getRelativeTimeShort(Date date) {
        Calendar c = Calendar.getInstance();
        int seconds = (int) (c.getTime().getTime() / 1000) - (int) (date.getTime() / 1000);
        if (seconds <= 0)
            return "1 " + secShort; // returns "second" if time difference is smaller than a second.
        if (seconds < 60) //seconds
            return String.valueOf(seconds) + " " + secShort;
        if (seconds < 3600) //minutes
            return String.valueOf((int) (seconds / 60.0)) + " " + minShort;
        if (seconds < 86400) { //hours
            return String.valueOf((int) (seconds / 3600.0)) + " " + hourShort;
        }
        if (seconds < 604800) //days
            return String.valueOf((int) (seconds / 86400.0)) + " " + dayShort;
        if (seconds < 2592000) //weeks
            return String.valueOf((int) (seconds / 604800.0)) + " " + weekShort;
        if (seconds < 31536000) //months
            return String.valueOf((int) (seconds / 2592000.0)) + " " + monthShort;
        //years
        return String.valueOf((int) (seconds / 31536000.0)) + " " + yearShort;
    }

    public static String formatDateTime(String date) {
        return formatDate(date, false);
    }

    public static String buildPointsMessage(Context context, String defaultMessage, String username, String userId, String points) {
        // The text "null" is treated as missing, just like a null reference.
        if (points == null || points.equals("null"))
            return defaultMessage;
        // The user's own id selects the send format, any other id the receive format. Both take
        // the username first, then the points.
        String messageFormat = userId.equals(AccountStore.getStoredUserId(context)) ? context.getString(R.string.send_points_format) : context.getString(R.string.get_points_format);
        return String.format(messageFormat, username, points);
    }

    public static void showLogoutConfirmation(Activity activity) {
        AlertDialog.Builder logoutDialogBuilder = new AlertDialog.Builder(activity);
        logoutDialogBuilder.setMessage(R.string.account_logout_confirmation_message);
        logoutDialogBuilder.setPositiveButton(activity.getString(R.string.dialog_positive), new AppUtils.LogoutClickListener(activity));
        logoutDialogBuilder.setNegativeButton(activity.getString(R.string.dialog_negative), new DialogInterface.OnClickListener() {
            private long lastClickTime;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // preventing double, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;

                lastClickTime = SystemClock.elapsedRealtime();

                dialog.dismiss();
            }
        });

        logoutDialogBuilder.create().show();
    }

    public static void logout(final Activity activity) {
        // Local account state is cleared only after the server call succeeds. On failure the user
        // stays logged in and only a toast appears.
        ApiClient.getInstance(activity).logoutUser(activity, new DataCallback<Boolean>() {
            @Override
            public void updateDataSet(Boolean response) {
                ChangeProfileActivity.clearChangeFlags();
                AccountStore.clearAccount(activity);
                // finishAffinity closes this task's activities, so Back cannot return to logged-in
                // screens. NEW_TASK starts the login screen outside the task being finished.
                activity.finishAffinity();
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }

            @Override
            public void failed(String message) {
                Toast.makeText(activity, "Failed to logout from API", Toast.LENGTH_LONG).show();
            }
        }, UserSession.getInstance().getUid());
    }
}
