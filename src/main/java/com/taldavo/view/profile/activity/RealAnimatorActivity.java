/*
 * Collects a photo and three text fields and submits them as an AnimatorRequest through
 * ProfileViewModel. The photo comes from onCamera or onGallery, which start pickers whose results
 * return in onActivityResult. Either branch stores selectedFile and, if the info fragment exists,
 * tells it to mark the photo. The fragment reports its fields through onStrings, which needs
 * write-storage permission, validates the request and submits it. The view model's verify LiveData
 * then shows a confirmation toast and closes the activity.
 */
package com.taldavo.view.profile.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.taldavo.FileUploadActivityBase;
import com.taldavo.R;
import com.taldavo.model.profile.AnimatorRequest;
import com.taldavo.model.profile.EmptyModel;
import com.taldavo.files.FileUtils;
import com.taldavo.ui.listener.callback.StringsCallback;
import com.taldavo.ui.profile.ProfileViewModel;
import com.taldavo.util.ImagePicker;
import com.taldavo.view.profile.fragment.PickPhotoDialogFragment;
import com.taldavo.view.profile.fragment.RealAnimatorInfoFillFragment;

import java.io.File;

public class RealAnimatorActivity extends FileUploadActivityBase implements
        PickPhotoDialogFragment.PhotoPickListener,
        StringsCallback
{

    /**
     * Stays null until a picker result yields a non-empty path; onStrings puts it into the request
     * even when it is still null.
     */
    private File selectedFile;
    private ImagePicker photoPicker;
    private ProfileViewModel viewModel;
    /**
     * Set only by showInfoFragment; a picker result that arrives before the fragment exists
     * updates selectedFile without notifying anything.
     */
    private RealAnimatorInfoFillFragment infoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_animator);
        initPhotoPicker();
        initViewModel();
        // Observed with the activity as lifecycle owner, so the observer is removed when the
        // activity is destroyed.
        observeRequestResult();
        Intent intent = getIntent();
        // The data extra is only logged; nothing else reads it.
        if(intent!=null && intent.hasExtra("data")){
            Log.i("RealAnimatorActivity", "onCreate: Data received : "+intent.getStringExtra("data"));
        }

    }
    private void initPhotoPicker() {
        photoPicker = new ImagePicker();
    }
    private void initViewModel() {
        viewModel = new ViewModelProvider(this).get(ProfileViewModel.class);
    }

    @Override
    protected void showThankPage() {

    }

    private void observeRequestResult() {
        // Any emitted value counts as success, whatever its content: a fixed toast is shown and
        // the activity finishes.
        viewModel.getVerifyUserData().observe(RealAnimatorActivity.this, new Observer<EmptyModel>() {
            @Override
            public void onChanged(EmptyModel model) {
                Toast.makeText(getApplicationContext(), "Wir haben deine Anfrage erhalten und werden uns bald bei dir melden", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    @Override
    public void onStrings(String name, String skype, String reason) {
        // Without permission, this requests it and returns; the form is not resent after a grant,
        // so the user has to submit again.
        if (!checkStoragePermission()) {
            return;
        }
        // The callback's arguments go into the request in reverse order: reason, skype, name.
        AnimatorRequest request = new AnimatorRequest(selectedFile, reason, skype, name);
        // A request that fails validation shows a fill-in-all-fields toast and sends nothing.
        if (viewModel.validateProfile(request)) {
            viewModel.verifyUser(request);
        } else {
            Toast.makeText(this, "Fülle bitte alle Felder aus", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onCamera() {
        photoPicker.dispatchCapture(this);
    }

    @Override
    public void onGallery() {
        // Gallery picking goes through a static helper, while the camera uses the photoPicker
        // instance that later supplies getFilePath.
        ImagePicker.startPicker(this);
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it shows the rationale
     * toast when Android asks for one, starts the request with code 150 and returns false.
     */
    private boolean checkStoragePermission() {
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, getString(R.string.storage_write_permission_message), Toast.LENGTH_LONG).show();
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    150);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 150 is the code used in checkStoragePermission; a denial or an empty result only
            // shows a toast, and a grant does nothing further.
            case 150: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Zum Speichern der Datei in der Galerie ist eine Erlaubnis erforderlich", Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    /**
     * Adds the form fragment and puts it on the back stack, so Back first removes the form before
     * leaving the activity.
     */
    public void showInfoFragment() {
        infoFragment = RealAnimatorInfoFillFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragmentContainerView, infoFragment, "tag");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks return early and keep any file chosen before.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            // Request 1 uses the path the picker instance kept, not anything from the returned
            // Intent.
            String path = photoPicker.getFilePath();
            if (!TextUtils.isEmpty(path)) {
                selectedFile = new File(path);
                if (infoFragment != null) {
                    infoFragment.showVerifiedPhoto();
                }
            }
        } else if (requestCode == 2) {
            // Request 2 reads the Uri from the returned Intent and resolves it to a file path; a
            // null Uri or an empty path leaves selectedFile unchanged.
            Uri selectedImageUri = data.getData();
            if (selectedImageUri != null) {
                String path = FileUtils.getPath(this, selectedImageUri);
                if (!TextUtils.isEmpty(path)) {
                    selectedFile = new File(path);
                    if (infoFragment != null) {
                        infoFragment.showVerifiedPhoto();
                    }
                }
            }
        }
    }
}
