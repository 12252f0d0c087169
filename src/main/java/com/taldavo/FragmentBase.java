/*
 * Base fragment that, as an ActivityHost, answers getPackageManager from the activity it is
 * attached to.
 */
package com.taldavo;

import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import com.taldavo.ui.ActivityHost;

/**
 * Base of the app's fragments; as an {@link ActivityHost} it can start the camera and the gallery
 * with itself as the receiver of the result.
 */
public abstract class FragmentBase extends Fragment implements ActivityHost {

    @Override
    public PackageManager getPackageManager() {
        // requireActivity throws while the fragment is detached.
        return requireActivity().getPackageManager();
    }
}
