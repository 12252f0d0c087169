/*
 * Collects a name, a skype value and a reason for a verification request and hands them to the
 * host activity. Tapping the photo area opens PickPhotoDialogFragment. The verify button reads the
 * three fields and calls StringsCallback.onStrings. The host can call showVerifiedPhoto to swap
 * the camera icon for the verified one.
 */
package com.taldavo.view.profile.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.taldavo.R;
import com.taldavo.ui.listener.callback.StringsCallback;

public class RealAnimatorInfoFillFragment extends Fragment {

    private ImageView photoIcon;
    /**
     * The host activity, when it implements StringsCallback; set in onAttach and cleared in
     * onDetach.
     */
    private StringsCallback listener;

    public RealAnimatorInfoFillFragment() {
        // Required empty public constructor
    }

    public static RealAnimatorInfoFillFragment newInstance() {
        RealAnimatorInfoFillFragment fragment = new RealAnimatorInfoFillFragment();
        return fragment;
    }

    private void pickPhoto() {
        PickPhotoDialogFragment fragment = PickPhotoDialogFragment.newInstance();
        FragmentActivity activity = getActivity();
        // The dialog is shown only while attached, since the fragment manager comes from the
        // activity.
        if (activity != null) fragment.show(
                activity.getSupportFragmentManager(), fragment.getTag());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StringsCallback) {
            listener = (StringsCallback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_real_animator_info_fill, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(listener != null)
        {
            listener=null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.photoContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
            }
        });

        // The fields are read only on tap, so the click passes their current text.
        EditText nameEditText = view.findViewById(R.id.nameEdiText);
        EditText skypeEditText = view.findViewById(R.id.skypeEdiText);
        EditText reasonEditText = view.findViewById(R.id.reasonEditText);

        // Night mode is on when the uiMode night bits equal UI_MODE_NIGHT_YES; the camera icon
        // variant follows it.
        boolean nightModeEnabled =
                ((getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
        photoIcon = view.findViewById(R.id.photoIconImageView);
        photoIcon.setImageResource(nightModeEnabled ? R.drawable.ic_camera_post : R.drawable.ic_camera);

        view.findViewById(R.id.verifyUserButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEditText.getText().toString();
                String skype = skypeEditText.getText().toString();
                String reason = reasonEditText.getText().toString();

                // Passed in the order name, skype, reason, as plain strings that are empty when a
                // field is blank.
                listener.onStrings(name, skype, reason);
            }
        });
    }

    /**
     * Needs onViewCreated to have run, since photoIcon is assigned there.
     */
    public void showVerifiedPhoto(){
        photoIcon.setImageResource(R.drawable.ic_photo_verified);
    }
}
