/*
 * Tests the comments screen reached from a feed row. It covers paging through comments, posting
 * one and handing the new count back to the feed through the activity result, and replying through
 * the comment sheet with replies shown collapsed. It also reports a post, a comment, a reply and a
 * user. Every report goes through report(), which expects the ThankActivity mode for its kind; the
 * list, row, text and sheet helpers come from FeedTest.
 */
package com.taldavo.view.post;

import static com.taldavo.view.post.FeedTest.laidOut;
import static com.taldavo.view.post.FeedTest.list;
import static com.taldavo.view.post.FeedTest.row;
import static com.taldavo.view.post.FeedTest.sheet;
import static com.taldavo.view.post.FeedTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.taldavo.AppTest;
import com.taldavo.R;
import com.taldavo.ThankActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** Comments and replies, and reports of posts, comments, replies and users. */
public class CommentsTest extends AppTest {

    /** The comments once at least n are loaded; each look lays the list out, which pages on. */
    private static RecyclerView comments(Activity screen, int n) {
        RecyclerView list = screen.findViewById(R.id.comment_recycler);
        // Returns once at least n items are loaded, so the list may already hold more than n.
        waitFor(n + " comments", () -> laidOut(list).getAdapter().getItemCount() >= n);
        return list;
    }

    @Test
    public void commentsPageAndTakeNewCommentsAndReplies() {
        String bea = backend.addUser("Bea", 31, "w");
        int post = backend.addPost(bea, 0, 0, "3", null, "Hallo");
        // The test waits for 10 comments and then for the eleventh, which appears at row 10 once
        // the list has paged on.
        for (int i = 1; i <= 11; i++)
            backend.addComment(post, bea, "Kommentar " + i);
        Activity main = signUp("Anna", 25);
        View postRow = row(list(main, 1), 0);
        assertEquals("11", text(postRow, R.id.comments_count));
        tap(postRow.findViewById(R.id.comments));
        Intent opened = started(main, CommentsActivity.class);
        CommentsActivity screen = open(CommentsActivity.class, opened);
        comments(screen, 10);
        assertEquals("Kommentar 11", text(row(comments(screen, 11), 10), R.id.comment_text));

        type(screen, R.id.reply_text, "Schön!");
        tap(screen.findViewById(R.id.reply_button));
        waitFor("the count in the result", () -> shadowOf(screen).getResultIntent() != null);
        assertEquals(13, shadowOf(screen).getResultCode());
        // The result is handed to the main screen by hand, as when the comments screen returns.
        // Receiving it moves the post's count in the feed from 11 to 12.
        shadowOf(main).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitFor("the new count", () -> text(row(list(main, 1), 0), R.id.comments_count).equals("12"));
        // The list reloaded from page 1 pages on again, down to the new comment.
        assertEquals("Schön!", text(row(comments(screen, 12), 11), R.id.comment_text));

        for (String answer : new String[]{"Erste Antwort", "Zweite Antwort"}) {
            // Tapping the first comment opens its sheet, and reply_comment aims the reply bar at
            // that comment. The bar hides after sending, and each round waits for that before the
            // next.
            tap(row(comments(screen, 10), 0));
            tap(sheet(screen, CommentDialogFragment.class).findViewById(R.id.reply_comment));
            type(screen, R.id.reply_text, answer);
            tap(screen.findViewById(R.id.reply_button));
            waitFor("the reply bar to close", () -> screen.findViewById(R.id.reply_layout).getVisibility() == View.GONE);
        }
        // With two replies, the first comment shows one reply and an expand control. Expanding
        // raises the reply list's count from 1 to 2.
        waitFor("the collapsed replies", () -> row(comments(screen, 10), 0).findViewById(R.id.expand_all_replies).isShown());
        View first = row(comments(screen, 10), 0);
        RecyclerView replies = first.findViewById(R.id.reply_list);
        assertEquals(1, replies.getAdapter().getItemCount());
        tap(first.findViewById(R.id.expand_all_replies));
        assertEquals(2, replies.getAdapter().getItemCount());
        // Bea hears of the comment and of both replies.
        assertEquals(3, backend.user(bea).notifications.size());
    }

    @Test
    public void reportsOfPostCommentReplyAndUserEndOnTheThankPage() {
        String bea = backend.addUser("Bea", 31, "w");
        int post = backend.addPost(bea, 0, 0, "3", null, "Hallo");
        int comment = backend.addComment(post, bea, "Kommentar");
        int reply = backend.addReply(comment, bea, "Antwort");
        Activity main = signUp("Anna", 25);

        tap(row(list(main, 1), 0).findViewById(R.id.profile_actions));
        tap(sheet((androidx.fragment.app.FragmentActivity) main, FlagContentDialogFragment.class).findViewById(R.id.report_post));
        // The post report starts from the feed row's action sheet, with reason 0 and a typed
        // message.
        report(open(PostReportActivity.class, started(main, PostReportActivity.class)), 0, "Spam", ThankActivity.THANK_MODE_REPORTENTRY);

        CommentsActivity screen = open(CommentsActivity.class, CommentsActivity.getIntent(main, post));
        View row = row(comments(screen, 1), 0);
        tap(row);
        tap(sheet(screen, CommentDialogFragment.class).findViewById(R.id.report_comment));
        report(open(PostReportActivity.class, started(screen, PostReportActivity.class)), 1, "Beleidigung", ThankActivity.THANK_MODE_REPORTCOMMENT);
        // The reply is reported through the same report_comment button in its own sheet, with an
        // empty message, yet it is stored with the kind reply.
        RecyclerView replies = list((RecyclerView) row.findViewById(R.id.reply_list), 1);
        tap(row(replies, 0));
        tap(sheet(screen, CommentDialogFragment.class).findViewById(R.id.report_comment));
        report(open(PostReportActivity.class, started(screen, PostReportActivity.class)), 2, "", ThankActivity.THANK_MODE_REPORTCOMMENT);

        report(open(PostReportActivity.class, PostReportActivity.createUserIntent(main, bea, 3, "Bea")), 3, "Fake", ThankActivity.THANK_MODE_REPORTENTRY);

        List<Map<String, Object>> reports = backend.reports();
        // Reports are kept in the order sent, each with its kind and id: the post, comment and
        // reply ids, then the reported user's uid.
        assertEquals(List.of("post", "comment", "reply", "user"), reports.stream().map(r -> r.get("kind")).collect(java.util.stream.Collectors.toList()));
        assertEquals(List.of(post, comment, reply, bea), reports.stream().map(r -> r.get("id")).collect(java.util.stream.Collectors.toList()));
        assertEquals("Beleidigung", reports.get(1).get("message"));
        // Each report carries the reason picked in the spinner.
        assertEquals(List.of("Spam", "Beleidigung", "Anstößiger Inhalt", "Sonstiges"), reports.stream().map(r -> r.get("type")).collect(java.util.stream.Collectors.toList()));
    }

    /**
     * Selects the reason by spinner position, types the message and submits. The screen must start
     * ThankActivity with the given mode and finish itself, so each report screen serves one
     * report.
     */
    private static void report(PostReportActivity screen, int type, String text, int thankMode) {
        ((android.widget.Spinner) screen.findViewById(R.id.spam_type_spinner)).setSelection(type);
        type(screen, R.id.report_post_submit_text, text);
        tap(screen.findViewById(R.id.report_post_submit_button));
        assertEquals(thankMode, started(screen, ThankActivity.class).getIntExtra(ThankActivity.ARG_THANK_MODE_KEY, 0));
        assertTrue(screen.isFinishing());
    }
}
