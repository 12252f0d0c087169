/*
 * Handles the user actions on a post that the list and detail fragments share: flagging, chatting
 * with its author, opening comments or a profile, sharing, rating, reporting and hiding it.
 * Subclasses supply getPost, to find a post by position, and removePost, to drop one from view,
 * and they use showConfirmDialog for their own delete prompts. The comments and profile screens
 * are started with request code 1 and the host activity's menu id, so PostFragment's
 * onActivityResult sees their results. Hidden posts are kept as a string set of ids under
 * "BLOCK_LIST" in the default shared preferences, which PostFragment reads when a page arrives.
 */
package com.taldavo.view.post;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.taldavo.AppCompatBackActivityBase;
import com.taldavo.FragmentBase;
import com.taldavo.R;
import com.taldavo.api.ApiClient;
import com.taldavo.api.ConversationApi;
import com.taldavo.data.DataCallback;
import com.taldavo.account.AccountStore;
import com.taldavo.data.chat.Reply;
import com.taldavo.data.post.PostDetail;
import com.taldavo.data.post.UserInfo;
import com.taldavo.util.AppUtils;
import com.taldavo.util.PointsListener;
import com.taldavo.view.chat.ChatDetailActivity;
import com.taldavo.view.chat.ChatDetailFragment;
import com.taldavo.view.chat.ChatListActivity;
import com.taldavo.view.profile.activity.UserProfileActivity;

import java.util.HashSet;
import java.util.Set;

public abstract class PostFragmentBase extends FragmentBase implements PostActionListener,
        PostSelectionListener, FlagContentDialogFragment.FlagContentListener {

    /**
     * Overwritten each time onRateClicked builds its dialog and read when OK is pressed, so it
     * refers to the most recently built rating dialog.
     */
    private RatingBar ratingBar;

    /**
     * Builds a flag dialog for the post's id, uid and nickname, with this fragment as its
     * listener.
     */
    @Override
    public void onActionsClicked(PostDetail post) {
        FlagContentDialogFragment flagDialog = FlagContentDialogFragment.
                newInstance(post.getId(), post.getUid(), post.getNickname());
        flagDialog.setListener(this);
        flagDialog.show(getParentFragmentManager(), flagDialog.getTag());
    }

    /**
     * Without a stored mail the user is sent to the chat list. A chat-allowed post starts a chat
     * directly; otherwise the listener given with the dialog_positive text starts it.
     */
    @Override
    public void onChatClicked(final PostDetail post) {
        final Context context = getContext();
        // Nothing happens while the fragment is detached.
        if (context == null) return;
        if(AccountStore.hasMail(context)){
            if(post.isChatAllowed()) {
                this.startChat(context, post);
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.chat_confirmation);
                builder.setPositiveButton(context.getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PostFragmentBase.this.startChat(context, post);
                    }
                });

                // A null listener lets the negative button just close the dialog.
                builder.setNegativeButton(context.getString(R.string.dialog_negative), null);
                builder.create().show();
            }
        }
        else {
            startActivity(new Intent(getContext(), ChatListActivity.class));
        }
    }

    @Override
    public void onCommentsClicked(PostDetail post) {
        Intent intent = CommentsActivity.getIntent(getActivity(), post.getId());
        // The host activity must be an AppCompatBackActivityBase, because its menu id is passed on
        // to the next screen.
        intent.putExtra("nav_menu_id", ((AppCompatBackActivityBase)getActivity()).getMenuId());
        // Request code 1 is the one PostFragment's onActivityResult checks for a changed comment
        // count.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onSharePost(int position) {
        PostDetail post = getPost(position);
        // Nothing to share while the post is not (or no longer) at hand.
        if (post == null) return;
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");

        String nickname = post.getNickname();
        String age = Integer.valueOf(post.getAge()).toString();
        String gender = post.getGender().toUpperCase();

        // For example, nickname "Hi", age 42 and gender "m" give "Hi 42J M".
        String summary = String.format("%1$s %2$sJ %3$s", nickname, age, gender);
        String sharer = "";

        // Only a confirmed account adds "/" and its stored user name; otherwise the sharer part
        // stays empty.
        if (AccountStore.isConfirmed(requireContext()))
            sharer = "/"+AccountStore.getStoredUserName(requireContext());



        // The share_body pattern receives, in order, the line separator, the summary, the post id,
        // the sharer and an empty string.
        String shareBody= String.format(getString(R.string.share_body),
                System.getProperty("line.separator"), summary, post.getId(),
                sharer, "");

        String shareSub = getString(R.string.share_subject);
        i.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        i.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(i, getString(R.string.share_title)));
    }

    private void startChat(final Context context, final PostDetail post) {
        // The conversation is created from the author's uid, nickname and avatar URL; the reply
        // either opens the chat or shows its error.
        ConversationApi.getInstance(context).createConversation(context,
                post.getUid(), post.getNickname(), post.getAvatarUrl(), new DataCallback<Reply>() {
                    @Override
                    public void updateDataSet(Reply data) {
                        // Marking the post chat-allowed makes the next chat request for it skip the
                        // confirmation.
                        if (!data.hasError) {
                            post.setChatAllowed(true);
                            Intent receiverIntent = ChatDetailActivity.createIntentFromChat(context, data);
                            startActivity(receiverIntent);
                        } else {
                            // Snackbars need the fragment's view, so once the view is gone the
                            // error is not shown.
                            if (getView() != null) {
                                Snackbar.make(getView(), data.errorMessage, Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void failed(String message) {
                        if (getView() != null) {
                            // A null message falls back to the operation_failed text.
                            Snackbar.make(getView(), message != null ? message : getString(R.string.operation_failed), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onRateClicked(final PostDetail post, final PointsListener points) {
        final Context context = getContext();
        if(context == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // The rating is read from the dialog's bar when OK is pressed and truncated to an
                // int, so 3.5 stars sends 3.
                final int incpoints = (int)PostFragmentBase.this.ratingBar.getRating();
                // The stored account supplies the mail hash and pass sent with the vote.
                AccountStore account = AccountStore.loadAccount(context);
                ApiClient.getInstance(context).upvotePost(context,
                        new DataCallback<Double>() {
                            @Override
                            public void updateDataSet(Double data) {
                                // The post keeps the rating, so a rebound row shows it too.
                                post.setRatedByMe(true);
                                post.myRating = incpoints;
                                post.upvotePercent = data;
                                // The returned Double is stored as the post's upvote percentage,
                                // and the listener gets both the points given and that value.
                                points.onPointsChanged(incpoints, data);
                                dialog.dismiss();
                            }

                            // A failed vote leaves the post and the listener untouched.
                            @Override
                            public void failed(String message) {

                            }
                        }, post.getId(), incpoints, account.getMailHash(), account.pass);
            }
        });
        builder.setNegativeButton(R.string.dialog_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Inflated without a parent, since the dialog supplies its own container.
        View ratingDialogView = getLayoutInflater().inflate(
                R.layout.dialog_rating, null);

        builder.setView(ratingDialogView);
        Dialog ratingDialog = builder.create();
        ratingBar = ratingDialogView.
                findViewById(R.id.ratingBarDialog);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Any change by the user that drops below 1 is pushed back to 1.
                if(v < 1){
                    ratingBar.setRating(1);
                }
            }
        });
        ratingDialog.show();
    }


    @Override
    public void onReportPost(int postId) {
        // Opens the report screen for the post id.
        startActivity(PostReportActivity.createIntent(getContext(), postId, 2, false));
    }

    @Override
    public void onBlockContent(final int postId) {
        final AlertDialog blockDialog = new AlertDialog.Builder(getContext()).create();
        blockDialog.setTitle(getString(R.string.block_content));
        blockDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.dialog_negative), new DialogInterface.OnClickListener() {
            // Each button keeps its own last click time, so a press within 1000 ms of the last
            // accepted one is ignored.
            private long lastClickTime;
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Prevent multiple clicks
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                blockDialog.dismiss();
            }
        });
        blockDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            private long lastClickTime;
            @SuppressLint("ApplySharedPref")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Prevent multiple clicks
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Save to Shared Prefs
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor edit = preferences.edit();

                Set<String> list;
                // Post ids are stored as strings, so hiding the same post twice leaves a single
                // entry.
                if(preferences.contains("BLOCK_LIST")){
                    Set<String> stored = preferences.getStringSet("BLOCK_LIST", null);
                    // The set returned by the preferences must not be modified, so work on a copy
                    list = stored != null ? new HashSet<>(stored) : null;
                    if(list != null) {
                        list.add(String.valueOf(postId));
                    }
                }
                else {
                    // Create new entry
                    list = new HashSet<>();
                    list.add(String.valueOf(postId));
                }
                //Save new block entry
                edit.putStringSet("BLOCK_LIST",list);
                edit.apply();
                edit.commit();
                // remove the hidden post
                removePost(postId);
            }
        });
        // Show Dialog
        blockDialog.show();

    }

    /**
     * Implementations drop the post from view: the list removes it from its adapter, and the
     * detail screen finishes its activity.
     */
    protected abstract void removePost(int position);

    /**
     * May return null, as the detail screen does before its post has loaded; onSharePost then does
     * nothing.
     */
    protected abstract PostDetail getPost(int position);

    @Override
    public void onProfileClicked(PostDetail data) {
        PostFragmentBase.this.onNavigateToProfile(data.getUid());
    }

    @Override
    public void onBannerClicked(UserInfo data) {
        // Opens the banner's link URL in the host activity.
        AppUtils.openUrl(requireActivity(), data.getLinkUrl());
    }

    @Override
    public void onNavigateToProfile(String source) {
        Intent intent = UserProfileActivity.createIntent(getActivity(), source);
        intent.putExtra("nav_menu_id", ((AppCompatBackActivityBase)getActivity()).getMenuId());
        // Uses the same request code 1 as the comments screen, so the list sees this screen's
        // results too.
        startActivityForResult(intent, 1);
    }

    /**
     * Cancelling the flag dialog needs no action.
     */
    @Override
    public void onCancel() {

    }

    /**
     * Builds a two-button dialog whose positive button calls OK and whose negative button calls
     * Cancel; both subclasses use it for their delete prompts.
     */
    protected void showConfirmDialog(Context context,
                                     final String title, String message,
                                     final String positiveText, final String negativeText,
                                     final ChatDetailFragment.ConfirmListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                listener.OK();
            }
        });
        alertDialogBuilder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                listener.Cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
