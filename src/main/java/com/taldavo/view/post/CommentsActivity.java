/*
 * Shows the comments of one post in a paged list and lets the user post a new comment or reply to
 * an existing one. onCreate reads the post id and calls loadComments for page 1. The activity is
 * its own DataCallback, so every page lands in updateDataSet, which hands it to the adapter and
 * keeps it in currentPage. Scrolling near the end calls loadMoreComments, which sends that page's
 * cursor. Tapping an item opens CommentDialogFragment; its onReply shows replyLayout and stores
 * replyCommentId. The submit button then uses both to choose between replying and posting.
 */
package com.taldavo.view.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldavo.AppCompatBackActivityBase;
import com.taldavo.EndlessRecyclerViewScrollListener;
import com.taldavo.R;
import com.taldavo.adapter.CommentRepliesAdapter;
import com.taldavo.adapter.CommentsAdapter;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;
import com.taldavo.account.AccountStore;
import com.taldavo.data.post.Comment;
import com.taldavo.data.post.CommentPage;
import com.taldavo.data.post.Reply;
import com.taldavo.util.AppUtils;

import java.util.ArrayList;

public class CommentsActivity extends AppCompatBackActivityBase implements DataCallback<CommentPage>, CommentDialogFragment.CommentDialogListener {
    private int postId;
    private RecyclerView commentsRecycler;
    private CommentsAdapter commentsAdapter;
    /**
     * The last page delivered to updateDataSet. loadMoreComments reads its cursor to ask for the
     * next page.
     */
    private CommentPage currentPage;

    /**
     * The id of the comment being replied to. onReply sets it, and submit reads it only while
     * replyLayout is visible.
     */
    private int replyCommentId;
    private EditText replyText;
    private View replyLayout;
    private View emptyView;
    private ProgressBar progressBar;
    /**
     * Set by failed and cleared by loadComments. Here it only decides whether loadMoreComments
     * shows the progress bar.
     */
    private boolean endReached;
    private TextView replyTitle;
    private EndlessRecyclerViewScrollListener scrollListener;

    public static Intent getIntent(final Context context, final int postId) {
        final Intent intent = new Intent(context, CommentsActivity.class);
        final Bundle args = new Bundle();
        // The key must match the one onCreate reads. If it is missing, postId stays 0.
        args.putInt("ARG_POST_ID", postId);
        intent.putExtras(args);
        return intent;
    }

    @Override
    public void updateDataSet(CommentPage object) {
        progressBar.setVisibility(View.GONE);
        currentPage = object;

        // After the adapter has merged the page, the empty view is chosen from the adapter's total
        // item count, not from this page's size.
        commentsAdapter.onCommentsUpdate(object);

        if (commentsAdapter.getItemCount() > 0) {
            commentsRecycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            commentsRecycler.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void failed(String message) {
        progressBar.setVisibility(View.GONE);
        // After a failed request, further load-more calls no longer show the spinner.
        endReached = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        // initViews must run before loadComments, because it creates scrollListener and the
        // adapter, and loadComments resets that listener.
        initViews();

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.postId = bundle.getInt("ARG_POST_ID");
        }

        commentsRecycler.setAdapter(commentsAdapter);
        loadComments();
    }

    private void initViews() {
        emptyView = findViewById(R.id.empty_view);

        progressBar = findViewById(R.id.comment_progress_bar);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        replyTitle = findViewById(R.id.reply_title);

        final View replyCancel = findViewById(R.id.reply_cancel);
        replyLayout = findViewById(R.id.reply_layout);
        commentsRecycler = findViewById(R.id.comment_recycler);

        commentsRecycler.setHasFixedSize(true);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        commentsRecycler.setLayoutManager(mLayoutManager);
        // The page number comes from the scroll listener's own count; loadMoreComments adds one
        // before requesting.
        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadMoreComments(page, totalItemsCount);
            }
        };
        commentsRecycler.addOnScrollListener(scrollListener);

        commentsAdapter = new CommentsAdapter(new ArrayList<>(), new CommentsAdapter.CommentClickListener() {
            @Override
            public void onCommentClick(Comment item) {
                // The reply title is set when the item is tapped, before the user picks Reply. It
                // is therefore ready when onReply reveals replyLayout.
                replyTitle.setText(String.format(getString(R.string.comment_reply_user_name_format), item.getNickname()));
                // false marks a top-level comment, so the dialog keeps its reply option. The
                // comment author is passed as the profile uid.
                CommentDialogFragment dialogFragment = CommentDialogFragment.newInstance(item.getRowId(), false, item.getNickname(), item.author);
                dialogFragment.show(getSupportFragmentManager(), dialogFragment.getTag());
            }
        }, new CommentRepliesAdapter.ReplyClickListener() {
            @Override
            public void onReplyClick(Reply item) {
                replyTitle.setText(String.format(getString(R.string.comment_reply_user_name_format), item.getNickname()));
                // true hides the reply option in the dialog, so a reply can only be reported or
                // its author opened.
                CommentDialogFragment dialogFragment = CommentDialogFragment.newInstance(item.getRowId(), true, item.getNickname(), item.author);
                dialogFragment.show(getSupportFragmentManager(), dialogFragment.getTag());
            }
        });
        replyText = findViewById(R.id.reply_text);
        final ImageButton replySubmit = findViewById(R.id.reply_button);
        replyCancel.setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Hiding the layout also switches submit back to posting a top-level comment,
                // because submit decides by this visibility.
                replyLayout.setVisibility(View.GONE);
            }
        });

        replySubmit.setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;
            @Override
            public void onClick(final View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                final String commentText = replyText.getText().toString();
                // Only a fully empty field is rejected. Whitespace-only text is still sent.
                if ("".equals(commentText)) {
                    return;
                }

                // The visibility of replyLayout is the only flag that selects reply mode versus
                // new comment.
                final boolean isReply = replyLayout.getVisibility() == View.VISIBLE;
                if (isReply) {
                    // The stored account is loaded on every submit, and its mail hash and password
                    // go with the request.
                    final AccountStore storedAccount = AccountStore.loadAccount(view.getContext());
                    ApiClient.getInstance(view.getContext()).replyToComment(view.getContext(), new DataCallback<Reply>() {
                        @Override
                        public void updateDataSet(Reply reply) {
                            // A null reply counts as neither success nor failure: the text and
                            // reply layout stay as they are.
                            if (reply != null) {
                                AppUtils.hideKeyboard(CommentsActivity.this);
                                replyText.setText("");
                                // Reloads from page 1, which also resets the scroll listener and
                                // endReached, so the new reply appears in place.
                                loadComments();
                                replyLayout.setVisibility(View.GONE);
                                AppUtils.hideKeyboard(CommentsActivity.this);
                            }
                        }

                        @Override
                        public void failed(String message) {
                            Toast.makeText(CommentsActivity.this, message != null ? message : getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
                        }
                    }, replyCommentId, commentText, storedAccount.getMailHash(), storedAccount.pass);
                } else {
                    final AccountStore storedAccount = AccountStore.loadAccount(view.getContext());
                    ApiClient.getInstance(view.getContext()).postComment(view.getContext(), new DataCallback<Comment>() {
                        @Override
                        public void updateDataSet(Comment comment) {
                            if (comment != null) {
                                AppUtils.hideKeyboard(CommentsActivity.this);
                                replyText.setText("");
                                // The caller gets the post id and the updated comment count back
                                // under result code 13.
                                final Intent resultIntent = new Intent();
                                resultIntent.putExtra("post_id", postId);
                                resultIntent.putExtra("comments_count", comment.getPostCommentCount());

                                setResult(13, resultIntent);
                                loadComments();
                            }
                        }

                        @Override
                        public void failed(String message) {
                            Toast.makeText(CommentsActivity.this, message != null ? message : getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
                        }
                    }, postId, commentText, storedAccount.getMailHash(), storedAccount.pass);
                }
            }
        });

    }

    private void loadComments() {
        scrollListener.resetState();
        endReached = false;
        // Page 1 is requested without a cursor. Later pages are chained by the cursor of the
        // previous page.
        ApiClient.getInstance(this).getPostComments(this, this, postId, 1, null);
    }

    private void loadMoreComments(int page, int totalItemsCount) {
        // The incremented page is what gets sent. For example, when the listener reports page 1,
        // page 2 is requested with the cursor from currentPage.
        ApiClient.getInstance(this).getPostComments(this, this, postId, ++page, currentPage.cursor);
        if (endReached) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReply(int commentId) {
        replyLayout.setVisibility(View.VISIBLE);
        replyCommentId = commentId;
        replyText.requestFocus();
    }

    @Override
    public void onReport(int commentId, boolean isReply) {
        startActivity(PostReportActivity.createIntent(this, commentId, 1, isReply));
    }
}
