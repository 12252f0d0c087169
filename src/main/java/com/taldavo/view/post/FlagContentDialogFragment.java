/*
 * Shows a bottom sheet of actions on one post: report, block, share, delete, open the author's
 * profile, and cancel. newInstance stores the post id, author id and author name as arguments, and
 * onCreate reads them back. Unlike CommentDialogFragment, the listener is not looked up on attach;
 * callers supply it through setListener. Each option is debounced, forwards the post or user id to
 * the listener when one is set, and then dismisses the sheet.
 */
package com.taldavo.view.post;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.taldavo.R;
import com.taldavo.account.AccountStore;

public class FlagContentDialogFragment extends BottomSheetDialogFragment {
    /**
     * Stays null until setListener is called, and is set back to null by the cancel action.
     */
    private FlagContentListener listener;
    private String userId;
    private int postId;
    private String userName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, postId stays 0 and both strings stay null.
        if (getArguments() != null) {
            final Bundle arguments = getArguments();
            postId = arguments.getInt("post_id");
            userId = arguments.getString("user_id");
            userName = arguments.getString("user_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_flagcontent_dialog, container, false);
        view.findViewById(R.id.report_post).setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;
            @Override
            public void onClick(View v) {
                // Each button has its own one-second debounce. The first tap passes because
                // lastClickTime starts at 0.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if (listener != null) {
                    listener.onReportPost(postId);
                }
                dismiss();
            }
        });

        view.findViewById(R.id.block_content).setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if (listener != null) {
                    listener.onBlockContent(postId);
                }
                dismiss();
            }
        });

        view.findViewById(R.id.share_post).setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if (listener != null) {
                    listener.onSharePost(postId);
                }
                dismiss();
            }
        });

        // The delete option and its divider are made visible, and given a handler, only when the
        // post's author id equals the stored account's user id. Otherwise they keep the visibility
        // set in the layout.
        if (userId.equals(AccountStore.getStoredUserId(requireActivity()))) {
            final View deleteOption = view.findViewById(R.id.delete_post);
            deleteOption.setVisibility(View.VISIBLE);
            view.findViewById(R.id.divider_delete_post).setVisibility(View.VISIBLE);
            deleteOption.setOnClickListener(new View.OnClickListener() {
                private long lastClickTime;
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    if (listener != null) {
                        listener.onDeletePost(postId);
                    }
                    dismiss();
                }
            });
        }

        final TextView profileTextView = view.findViewById(R.id.navigate_profile);
        // The author name is filled into the profile format string from resources.
        profileTextView.setText(String.format(getString(R.string.profil_format), userName));
        profileTextView.setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if (listener != null) {
                    // The profile action passes the author id, not the post id like the other
                    // actions.
                    listener.onNavigateToProfile(userId);
                }
                dismiss();
            }
        });

        view.findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if (listener != null) {
                    // Cancel is the only action that drops the listener. After it, any further tap
                    // on this instance only dismisses.
                    listener.onCancel();
                    listener = null;
                }
                dismiss();
            }
        });
        return view;
    }

    /**
     * The keys must match those read in onCreate.
     */
    public static FlagContentDialogFragment newInstance(int postId, String userId, String userName) {
        final FlagContentDialogFragment fragment = new FlagContentDialogFragment();
        final Bundle args = new Bundle();
        args.putInt("post_id", postId);
        args.putString("user_id", userId);
        args.putString("user_name", userName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be called after newInstance and before taps arrive. Without it every action just runs
     * dismiss().
     */
    public void setListener(FlagContentListener listener) {
        this.listener = listener;
    }

    /**
     * Each method matches one option in the sheet, and onCancel matches the cancel button.
     */
    public interface FlagContentListener {
        void onReportPost(int postId);
        void onBlockContent(int postId);
        void onDeletePost(int postId);
        void onSharePost(int postId);
        void onNavigateToProfile(String userId);
        void onCancel();
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }
}
