/*
 * Lets the user pick a birth date, starting from a "yyyy-MM-dd" string stored in the
 * "NativeStorage" shared preferences under a key the caller gives, and capped at a given day.
 * newInstance packs the view ids, key, cap and output flag into the fragment arguments.
 * onCreateDialog reads them back, chooses the start date and builds a DatePickerDialog whose
 * listener is the nested BirthdayDateListener. When the user picks a date, the listener writes it
 * back under the same key and then hands it to a DateCallback. A callback set through
 * setSelectionCallback before the dialog is created takes precedence over the host activity.
 */
package com.taldavo.view.profile.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.taldavo.ui.listener.callback.DateCallback;
import com.taldavo.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BirthdayPickerFragment extends DialogFragment {

  /**
   * Receives the picked Date. It is set by setSelectionCallback or, if still null when the dialog
   * is created, taken from a host activity that implements DateCallback.
   */
  private DateCallback selectionCallback;
  /**
   * Built once per fragment instance, so later dialog creations reuse it along with the callback
   * it captured the first time.
   */
  private BirthdayDateListener dateListener;

  public BirthdayPickerFragment() {
    // Empty constructor required for DialogFragment
  }

  public static BirthdayPickerFragment newInstance(int containerViewId, int dateViewId, int iconId, String prefKey,
      Calendar today, boolean outputFormatAge) {
    BirthdayPickerFragment frag = new BirthdayPickerFragment();
    Bundle args = new Bundle();
    args.putInt("date_view_id", dateViewId);
    args.putInt("container_view_id", containerViewId);
    args.putInt("edit_icon_id", iconId);
    // The cap is stored as epoch millis. It is both the picker's upper limit and the start date
    // when nothing usable is stored.
    args.putLong("max_date_mil", today.getTimeInMillis());
    args.putString("pref_key", prefKey);
    args.putBoolean("output_format_age", outputFormatAge);
    frag.setArguments(args);
    return frag;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Calendar today = Calendar.getInstance();
    Calendar selectedDate = Calendar.getInstance();

    // The arguments and stored date are read on every creation, also when re-created from saved
    // state; the dialog then restores the date shown before.
    {

      Bundle arguments = getArguments();
      int containerViewId = arguments.getInt("container_view_id");
      int dateViewId = arguments.getInt("date_view_id");
      int iconId = arguments.getInt("edit_icon_id");
      String prefKey = arguments.getString("pref_key");
      boolean outputFormatAge = arguments.getBoolean("output_format_age");
      long maxDateMil = arguments.getLong("max_date_mil");
      today.setTimeInMillis(maxDateMil);

      // Same pattern that saveDate writes with, so a saved value parses back to the same day.
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
      SharedPreferences preferences = getActivity().getSharedPreferences("NativeStorage", Context.MODE_PRIVATE);
      String selectedDateString = preferences.getString(prefKey, null);

      // Nothing stored yet, so the picker opens on the cap day.
      if (selectedDateString == null) {
        selectedDate.setTimeInMillis(maxDateMil);
      } else {
        try {
          selectedDate.setTime(dateFormat.parse(selectedDateString));
        } catch (ParseException e) {
          selectedDate.setTimeInMillis(maxDateMil);
          e.printStackTrace();
        }
      }
      // The listener captures selectionCallback at this point, so setSelectionCallback must be
      // called before the dialog is created. A re-created fragment reports to its host activity.
      if (selectionCallback == null && getActivity() instanceof DateCallback)
        selectionCallback = (DateCallback) getActivity();
      if (dateListener == null)
        dateListener = new BirthdayDateListener(getActivity(), selectionCallback, containerViewId, dateViewId, iconId, prefKey,
            outputFormatAge);
    }

    // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the value is passed through
    // without adjustment.
    int year = selectedDate.get(Calendar.YEAR);
    int month = selectedDate.get(Calendar.MONTH);
    int day = selectedDate.get(Calendar.DAY_OF_MONTH);

    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), dateListener, year, month, day);
    // Days after the cap cannot be selected in the picker.
    datePickerDialog.getDatePicker().setMaxDate(today.getTimeInMillis());

    return datePickerDialog;
  }

  public void setSelectionCallback(DateCallback callback) {
    this.selectionCallback = callback;
  }

  /**
   * Static nested listener, so it holds the activity and callback itself rather than reaching into
   * the fragment.
   */
  public static class BirthdayDateListener implements DatePickerDialog.OnDateSetListener {

    private final Activity activity;

    String prefKey;
    int dateViewId;
    boolean formatAsAge;
    private DateCallback callback;
    Date selectedDate;

    public BirthdayDateListener(Activity activity, DateCallback callback, int containerViewId, int dateViewId, int iconId, String prefKey,
        boolean outputFormatAge) {
      this.activity = activity;
      this.callback = callback;
      this.dateViewId = dateViewId;
      this.prefKey = prefKey;
      this.formatAsAge = outputFormatAge;
    }

    /**
     * Builds local midnight of the chosen day, stores it as "yyyy-MM-dd" under prefKey and keeps
     * it in selectedDate for onDateSet to report.
     */
    public void saveDate(int year, int month, int day, Activity activity, int dateViewId, String prefKey, boolean outputFormatAge) {
      TextView dateView = (TextView) activity.findViewById(dateViewId);

      Calendar dateToSet = Calendar.getInstance();
      // Calendar.set(year, month, day, h, m, s) leaves milliseconds untouched, so zeroing the time
      // first makes, for example, 1990, 4, 12 become exactly 1990-05-12 00:00:00.000.
      dateToSet.setTimeInMillis(0);
      dateToSet.set(year, month, day, 0, 0, 0);

      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
      SharedPreferences.Editor editor = activity.getSharedPreferences("NativeStorage", Context.MODE_PRIVATE).edit();

      editor.putString(prefKey, dateFormat.format(dateToSet.getTime()));
      // apply updates the in-memory preferences at once and writes to disk later, so a dialog
      // created right afterwards already reads the new value.
      editor.apply();
      selectedDate = dateToSet.getTime();
      AppUtils.getAge(dateToSet);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
      // saveDate must run first because it fills selectedDate, which the next line passes on.
      saveDate(year, month, day, activity, dateViewId, prefKey, formatAsAge);
      callback.onDate(selectedDate);
    }
  }
}
