/*
 * Shows a bottom sheet offering report, block or cancel for one user. Each choice calls the
 * matching UserProfileFlagListener method, then dismisses the sheet; report and block pass the
 * user ID from the arguments. The listener is the parent fragment when there is one, otherwise the
 * host activity. It is cleared on detach, so later clicks only dismiss.
 */
package com.taldavo.view.profile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.taldavo.R;

public class UserProfileFlagFragment extends BottomSheetDialogFragment {

    private UserProfileFlagListener listener;

    private static final String ARG_USER_ID = "user_id";
    /**
     * Null when no arguments were set; newInstance always sets them.
     */
    private String userId;

    public UserProfileFlagFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A parent fragment takes precedence over the activity. Whichever is used must implement
        // UserProfileFlagListener, or the cast throws ClassCastException.
        Fragment parent = getParentFragment();
        if (parent != null) {
            listener = (UserProfileFlagListener) parent;
        } else {
            listener = (UserProfileFlagListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            userId = getArguments().getString(ARG_USER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_flaguser_dialog, container, false);

        // Report and block have no click debounce, unlike cancel.
        view.findViewById(R.id.report_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onReportUser(userId);
                dismiss();
            }
        });
        view.findViewById(R.id.block_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onBlockUser(userId);
                dismiss();
            }
        });
        view.findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
            // Time of the last accepted click; it starts at 0.
            private long lastClickTime;

            @Override
            public void onClick(View v) {
                // Clicks within one second of the last accepted one are ignored. For example,
                // after an accepted click at 5000 ms, a tap at 5600 ms returns early and one at
                // 6100 ms goes through. elapsedRealtime counts from boot and is not affected by
                // wall-clock changes.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if (listener != null)
                    listener.onCancel();
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        // Cleared before super, so callbacks stop reaching a detached host.
        listener = null;
        super.onDetach();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param userId The ID of the user who is flagged.
     * @return A new instance of this fragment.
     */
    public static UserProfileFlagFragment newInstance(String userId) {
        UserProfileFlagFragment fragment = new UserProfileFlagFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTheme() {
        // The sheet uses BottomSheetDialogTheme instead of the default dialog theme.
        return R.style.BottomSheetDialogTheme;
    }

    /**
     * Implemented by the parent fragment or the host activity, as onAttach requires.
     */
    public interface UserProfileFlagListener {
        void onReportUser(String userId);
        void onBlockUser(String userId);
        void onCancel();
    }
}
