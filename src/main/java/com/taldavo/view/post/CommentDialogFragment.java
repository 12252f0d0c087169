/*
 * Shows a bottom sheet for one tapped comment or reply, with options to open the author's profile,
 * reply, or report. newInstance packs the comment id, reply flag, author name and uid into the
 * arguments. onCreate reads them back into fields, and onCreateView uses those fields to build the
 * sheet. onAttach picks the callback target: the parent fragment when there is one, otherwise the
 * host context. Each option forwards to that listener and then dismisses the sheet.
 */
package com.taldavo.view.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.taldavo.R;
import com.taldavo.view.profile.activity.UserProfileActivity;

public class CommentDialogFragment extends BottomSheetDialogFragment {
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private CommentDialogListener listener;
    private String userName;
    private String uid;
    private int commentId;
    private boolean isReply;

    public interface CommentDialogListener {
        void onReply(int commentId);
        void onReport(int commentId, boolean isReply);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A dialog shown from a fragment's child manager reports to that fragment, while one shown
        // from an activity reports to the activity. If the chosen host does not implement
        // CommentDialogListener, the cast throws ClassCastException on attach.
        Fragment parent = getParentFragment();
        if (parent != null) {
            listener = (CommentDialogListener) parent;
        } else {
            listener = (CommentDialogListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the fields keep their defaults: commentId 0, isReply false, and null
        // strings.
        if (getArguments() != null) {
            final Bundle arguments = getArguments();
            commentId = arguments.getInt("comment_id");
            isReply = arguments.getBoolean("is_reply");
            userName = arguments.getString("user_name");
            uid = arguments.getString("uid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_comment_dialog, container, false);

        final TextView navUser = view.findViewById(R.id.nav_user);
        final View reportComment = view.findViewById(R.id.report_comment);
        final View replyComment = view.findViewById(R.id.reply_comment);
        final View replyReportSplitter = view.findViewById(R.id.report_reply_splitter);
        // Fills the author name into the format string from resources, so the profile option reads
        // as that user's name.
        navUser.setText(String.format(getString(R.string.comment_user_name_format), userName));
        navUser.setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;
            @Override
            public void onClick(View v) {
                // Debounce: each listener keeps its own lastClickTime, starting at 0, so the first
                // tap passes. For example, a tap at 5000 ms runs and a tap at 5600 ms is dropped
                // (600 < 1000). A tap at 6100 ms runs again.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Opens the author's profile by uid, without the listener, then dismisses the
                // sheet.
                final Intent intent = UserProfileActivity.createIntent(getContext(), uid);
                startActivity(intent);
                dismiss();
            }
        });
        // A reply cannot itself be replied to, so the reply option and its splitter are hidden.
        // The sheet then offers only profile and report.
        if (isReply) {
            replyComment.setVisibility(View.GONE);
            replyReportSplitter.setVisibility(View.GONE);
        }
        replyComment.setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // The listener is null after onDetach, so a late tap does nothing but run dismiss().
                if (listener != null) {
                    listener.onReply(commentId);
                }
                dismiss();
            }
        });
        reportComment.setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if (listener != null) {
                    // The reply flag is passed on so the host can tell a reported reply from a
                    // reported top-level comment.
                    listener.onReport(commentId, isReply);
                }
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    /**
     * The keys used here must match the ones read in onCreate, or the fields fall back to their
     * defaults.
     */
    public static CommentDialogFragment newInstance(int commentId, boolean isReply, String userName,  String uid) {
        final CommentDialogFragment fragment = new CommentDialogFragment();
        final Bundle args = new Bundle();
        args.putInt("comment_id", commentId);
        args.putBoolean("is_reply", isReply);
        args.putString("user_name", userName);
        args.putString("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }
}
