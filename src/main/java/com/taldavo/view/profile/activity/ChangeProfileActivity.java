/*
 * Edits four profile values (country, postal code area, gender, age) in a list whose row taps come
 * back into onValue with codes 101 to 104, each of which opens a picker. The current and initial
 * values live in public statics set before launch, while the change flags, regionId and birthDate
 * are instance state saved across recreation. A picker updates a static, sets a change flag and
 * rebuilds the rows. Accept asks for confirmation, then sends one request per changed value, and
 * the first response to arrive sets its code as the result and closes the screen.
 */
package com.taldavo.view.profile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.taldavo.R;
import com.taldavo.adapter.ChangeProfileAdapter;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;
import com.taldavo.data.UserSession;
import com.taldavo.model.profile.CountryInfo;
import com.taldavo.model.profile.Member;
import com.taldavo.model.profile.StatusResponse;
import com.taldavo.state.SessionState;
import com.taldavo.ui.listener.callback.DateCallback;
import com.taldavo.ui.listener.callback.IntCallback;
import com.taldavo.ui.profile.ProfileViewModel;
import com.taldavo.util.AppUtils;
import com.taldavo.view.profile.fragment.BirthdayPickerFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChangeProfileActivity extends AppCompatActivity implements IntCallback, DateCallback {

    /**
     * Set only by the pickers; they decide whether Accept asks for confirmation and which values
     * saveChanges sends.
     */
    public boolean regionChanged, postalCodeChanged, genderChanged, birthdayChanged;
    /**
     * Passed to each row as its selected state and cleared only by clearChangeFlags.
     */
    public static boolean regionSelected, postalCodeSelected, genderSelected, ageSelected;
    private ChangeProfileAdapter profileAdapter;

    /**
     * Initial copies that resetSelections restores when the user leaves with Back.
     */
    public static String initialRegionIdText, initialPostalCode,
            initialGender, initialAge;
    public static String regionIdText, postalCode, gender, age;
    /**
     * regionIdText must be set before the activity is constructed. The text "1" maps to -1 and any
     * other text to its number, so "3" gives 3; -1 and 1 both select the first country in the
     * pickers.
     */
    private int regionId = regionIdText.equals("1") ? -1 : Integer.parseInt(regionIdText);
    private Button acceptButton;
    private ProfileViewModel profileViewModel;
    private Date birthDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shown values are statics; the pending changes come back from the saved state.
        if (savedInstanceState != null) {
            // Restores only the instance state; the statics keep the edits made before recreation.
            boolean[] changed = savedInstanceState.getBooleanArray("changed");
            regionChanged = changed[0];
            postalCodeChanged = changed[1];
            genderChanged = changed[2];
            birthdayChanged = changed[3];
            regionId = savedInstanceState.getInt("region_id");
            birthDate = (Date) savedInstanceState.getSerializable("birth_date");
        }
        setContentView(R.layout.activity_change_profile);
        setupRecyclerView();
        initViewModel();
        bindAcceptButton();
        // setupAcceptListener depends on acceptButton, so bindAcceptButton must run before it.
        setupAcceptListener();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBooleanArray("changed", new boolean[]{regionChanged, postalCodeChanged, genderChanged, birthdayChanged});
        outState.putInt("region_id", regionId);
        outState.putSerializable("birth_date", birthDate);
    }

    private void saveRegion(int id) {
        profileViewModel.updateCountry(id);
        // The observer finishes on the first value posted, storing the returned country code;
        // result 101 tells the caller the country changed.
        profileViewModel.getCountryData().observe(this, new Observer<CountryInfo>() {
            @Override
            public void onChanged(CountryInfo countryInfo) {
                regionId = countryInfo.getCountryCode();
                setResult(101, new Intent());
                finish();
            }
        });
    }

    private void setupRecyclerView() {
        RecyclerView profileRecyclerView = findViewById(R.id.changeProfileRecyclerView);
        profileRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        profileAdapter = new ChangeProfileAdapter(this);
        profileRecyclerView.setAdapter(profileAdapter);
        List<Member> profileItems = buildItems();
        profileAdapter.setItems(profileItems);
    }

    private void initViewModel() {
        profileViewModel = new ViewModelProvider(ChangeProfileActivity.this).get(ProfileViewModel.class);
    }


    /**
     * Each changed value starts its own request, and each save finishes the activity when its
     * response arrives. With several changes, the first response decides the result code.
     */
    private void saveChanges(){
        if(regionChanged)
            saveRegion(regionId);
        if(postalCodeChanged)
            savePostalCode(postalCode);
        if(genderChanged)
            saveGender(gender);
        if(birthdayChanged)
            saveBirthday(birthDate);
    }

    private void bindAcceptButton() {
        acceptButton = findViewById(R.id.acceptButton);
    }


    private List<Member> buildItems(){
        // The country row reads the session country list at position regionIdText minus 1, so "3"
        // gives index 2. An empty postal code shows the prompt "ändern", any gender other than "m"
        // shows W, and an age of "25" shows as "25J".
        List<Member> items = Arrays.asList(
                new Member("Land", SessionState.getInstance().getCountries().get(Integer.parseInt(regionIdText) - 1).getName(), SessionState.getInstance().getCountries().get(Integer.parseInt(regionIdText) - 1).getIconRes(), regionSelected, 101),
                new Member("PLZ-Bereich", TextUtils.isEmpty(postalCode) ? "ändern" : postalCode , postalCodeSelected, 102),
                new Member("Geschlecht", gender.equals("m") ? "M" : "W", gender.equals("m") ? R.mipmap.ic_male_blue : R.mipmap.ic_female_pink ,genderSelected, 103),
                new Member("Alter",String.format("%sJ",age) , ageSelected, 104)
        );
        return items;
    }
    private void showBirthdayPicker() {
        // The picker is bounded by AppUtils' minimum birth date and reports the chosen date to
        // onDate through this activity.
        Calendar calendar = AppUtils.getMinimumBirthDate();
        BirthdayPickerFragment newFragment = BirthdayPickerFragment.newInstance(R.id.profile_age_container, R.id.profile_age, R.id.age_edit_icon,
                getString(R.string.pref_key_birthday), calendar, true);

        newFragment.setSelectionCallback(this);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Resets the selected state of all four rows; it leaves the values and change flags unchanged.
     */
    public static void clearChangeFlags(){
        postalCodeSelected = false;
        regionSelected = false;
        genderSelected = false;
        ageSelected = false;
    }
    private void setupAcceptListener(){
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no pending change only a short toast is shown and nothing is sent.
                if(regionChanged || postalCodeChanged || genderChanged || birthdayChanged) {
                    showSaveConfirmation();
                }else
                    Toast.makeText(ChangeProfileActivity.this,"Nichts geändert",Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public void onValue(int value) {
        // These codes match the ones given to the rows in buildItems.
        switch (value) {
            case 103:
                showGenderDialog();
                break;
            case 102:
                showPostalCodeDialog();
                break;
            case 101:
                showRegionDialog();
                break;
            case 104:
                showBirthdayPicker();
                break;
            default:
                break;


        }
    }

    private void showGenderDialog() {
        // Any value other than "m", ignoring case, preselects the second entry.
        int index = gender.equalsIgnoreCase("m") ? 0 : 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangeProfileActivity.this);
        builder.setTitle("Ändern");
        builder.setSingleChoiceItems(R.array.gender_type_names,index,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which){
                    case 0: {
                        if(!gender.equalsIgnoreCase("m"))
                            gender = "m";
                        break;
                     }
                    default :
                        if(!gender.equalsIgnoreCase("w"))
                            gender = "w";
                        break;
                }
                // The value is marked changed even if the same gender is picked again, so Accept
                // will still send it.
                genderChanged = true;
                refreshItems();
                dialog.dismiss();
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    private void showPostalCodeDialog() {
        ArrayList<SessionState.Detail> items = SessionState.getInstance().getCountries();
        // A regionId of -1 or 1 both use the first country's postal codes, and region 3 uses index
        // 2.
        ArrayList<String> postalCodes = items.get(regionId == -1 ? 0 : regionId - 1).getZipcodes();
        // First entry means "any postal code"; a null list offers only that entry.
        CharSequence[] seq = new CharSequence[(postalCodes == null ? 0 : postalCodes.size()) + 1];
        seq[0] = "Egal";
        for(int i = 1; i < seq.length; i++){
            seq[i] = postalCodes.get(i - 1);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangeProfileActivity.this);
        builder.setSingleChoiceItems(seq,0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                postalCodeChanged = true;
                // Index 0 ("Egal") stores null, for which savePostalCode sends nothing; other
                // indexes store the code text.
                postalCode = which == 0 ? null : seq[which].toString();
                refreshItems();
                dialog.dismiss();
                dialog.cancel();
            }
        });
        builder.create().show();
    }
    private void showRegionDialog() {
        ArrayList<SessionState.Detail> items = SessionState.getInstance().getCountries();
        CharSequence[] seq = new CharSequence[items.size()];
        for (int i = 0; i < items.size(); i++) {
            seq[i] = items.get(i).getName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ChangeProfileActivity.this);
        // Preselects the current country: regionId 4 checks position 3 and -1 checks position 0.
        builder.setSingleChoiceItems(seq, regionId == -1 ? 0 : regionId - 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                regionChanged = true;
                // List positions start at 0 and ids start at 1, so position 2 gives id 3; from
                // here on regionId is not -1 until resetSelections.
                regionId =  which + 1;
                regionIdText = String.valueOf(regionId);
                // A postal code chosen earlier is dropped when the new country has codes and the
                // chosen one is not among them; a country with no list keeps it.
                if(postalCodeChanged) {
                    ArrayList<String> postalcodes = SessionState.getInstance().getCountries().get(regionId - 1).getZipcodes();
                    if(postalcodes != null && postalcodes.size() > 0)
                        if(!postalcodes.contains(postalCode)){
                            postalCode = null;
                            postalCodeChanged = false;
                        }
                }
                refreshItems();
                dialog.dismiss();
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    private void showSaveConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangeProfileActivity.this, R.style.AlertDialogCustom);
        builder.setMessage("Möchtest du deine Änderungen speichern?");
        // Save sends the changes, while Abbrechen only closes the dialog and keeps the pending
        // edits.
        builder.setPositiveButton("Speichern", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveChanges();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    private void refreshItems() {
        // Rebuilds every row from the statics, so calling it after each edit keeps the list in
        // step with them.
        profileAdapter.setItems(buildItems());
        profileAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // super runs first and closes the screen. The statics are then restored so the next
        // opening starts from the initial values, and regionId goes back to -1.
        super.onBackPressed();
        resetSelections();
    }
    public void resetSelections(){
        regionId = -1;
        regionIdText = initialRegionIdText;
        age = initialAge;
        postalCode = initialPostalCode;
        gender = initialGender;
    }


    private void saveBirthday(Date date) {
        // The birthday is stored in the session before the request is sent, so it stays set even
        // if the request fails.
        UserSession.getInstance().setBirthday(date);
        DataCallback<Boolean> bdCallback = new DataCallback<Boolean>() {

            @Override
            public void updateDataSet(Boolean dataSet) {
                // Any response, false included, closes the screen with result 104.
                setResult(104, new Intent());
                finish();
            }

            @Override
            public void failed(String error) {
                Toast.makeText(ChangeProfileActivity.this, error, Toast.LENGTH_LONG).show();

            }
        };
        ApiClient.getInstance(this).changeBirthday(this, bdCallback, date);
    }

    private void saveGender(String newGender) {
        profileViewModel.updateGender(newGender);
        profileViewModel.getGenderData().observe(this, new Observer<StatusResponse>() {
            @Override
            public void onChanged(StatusResponse statusResponse) {
                // A response that did not succeed leaves the screen open with no message.
                if(statusResponse.isSucceeded()){
                    setResult(103, new Intent());
                    finish();
                }
            }
        });
    }

    private void savePostalCode(String newZipCode) {
        // A null code, whether "Egal" was chosen or no code was ever set, sends no postal code
        // request.
        if(newZipCode != null) {
            profileViewModel.updateZipcode(newZipCode);
            profileViewModel.getZipcodeData().observe(ChangeProfileActivity.this, new Observer<CountryInfo>() {
                @Override
                public void onChanged(CountryInfo countryInfo) {
                    setResult(102, new Intent());
                    finish();
                }
            });

            // Without a country of its own (regionId -1, the first country's codes were offered),
            // country 1 is also sent, and its answer closes the screen with 101.
            if(!regionChanged && regionId == -1)
                saveRegion(1);
        }
    }

    @Override
    public void onDate(Date date) {
            // The age shown in the row is derived from the picked date, and the date itself is
            // kept in birthDate for saving.
            birthdayChanged = true;
            birthDate = date;
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            age = String.valueOf(AppUtils.getAge(cal));
            refreshItems();
    }
}
