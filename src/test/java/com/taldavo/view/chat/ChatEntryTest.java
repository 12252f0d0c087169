/*
 * Covers the two ways into a conversation from outside the chat list: the chat button on a feed
 * post, and a tapped push notification. The tests act through the screens set up by ChatScreens,
 * whose registered() fills main and me. They call ConversationApi directly through create() when
 * the server's answer itself is under test. Push tests hand a JSON payload to OneSignal.deliver,
 * then follow the PendingTarget singleton and the activities that get started. Because that
 * singleton is shared, a test that leaves a target set clears it.
 */
package com.taldavo.view.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.onesignal.OneSignal;
import com.taldavo.MainActivity;
import com.taldavo.R;
import com.taldavo.api.ConversationApi;
import com.taldavo.api.navigation.PendingTarget;
import com.taldavo.data.DataCallback;
import com.taldavo.data.chat.Reply;
import com.taldavo.view.account.LoginActivity;
import com.taldavo.view.post.FeedTest;
import com.taldavo.view.post.PostDetailsActivity;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.Backend;

/** A chat started from a post's author, and a conversation opened from a push. */
public class ChatEntryTest extends ChatScreens {

    @Test
    public void chatWithAnAuthorCreatesTheRequestAndOpensIt() {
        Backend.User vera = backend.chatUser("Vera");
        // This post is the only one in the feed, so it becomes row 0 of the list that the test
        // taps below.
        backend.addPost(vera.uid, 0, 0, "3", null, "Wer schreibt mir?");
        registered("Uwe", 20);
        MainActivity feed = open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        tap(FeedTest.row(FeedTest.list(feed, 1), 0).findViewById(R.id.chat));
        // With no conversation yet, the chat button first asks for confirmation; the positive
        // button sends the contact request.
        tap(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE));

        ChatDetailActivity chat = open(ChatDetailActivity.class, started(feed, ChatDetailActivity.class));
        // The partner has not yet accepted the fresh request, so the screen shows the pending note
        // while still letting a first message be sent.
        waitFor("the pending request", () -> chat.findViewById(R.id.text_not_accepted).isShown());
        assertEquals("Vera", text(chat.getWindow().getDecorView(), R.id.title_view));
        type(chat, R.id.chatMessageView, "Hallo Vera");
        tap(chat.findViewById(R.id.sendMessageMembershipBtn));
        // A second create call for the same partner supplies the conversation id. The wait below
        // only passes if that id names the conversation that holds the sent text.
        int conversation = create(vera.uid).id;
        waitFor("the message", () -> backend.texts(conversation).equals(List.of("Hallo Vera")));

        // With the conversation there, the chat button of her post opens it without asking.
        MainActivity later = open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        tap(FeedTest.row(FeedTest.list(later, 1), 0).findViewById(R.id.chat));
        started(later, ChatDetailActivity.class);
    }

    @Test
    public void refusedChatComesBackAsAnError() {
        registered("Walt", 0);
        Backend.User xena = backend.chatUser("Xena");
        // The partner has blocked this user's request, so a new create call must come back as an
        // error reply through updateDataSet, not through failed.
        backend.block(backend.conversation(me, xena.uid, false));
        Reply refused = create(xena.uid);
        assertTrue(refused.hasError);
        assertEquals("Dieser Nutzer hat deine Anfrage abgelehnt", refused.errorMessage);
        // A request for a conversation with one's own uid is refused as well.
        assertTrue(create(me).hasError);
    }

    @Test
    public void openedPushSignsInAgainAndOpensTheConversation() throws Exception {
        registered("Yves", 0);
        int conversation = backend.conversation(backend.chatUser("Zoe").uid, me, true, "Hallo");
        // The push handler starts the login screen from the application rather than from an
        // activity, so the application's shadow is polled for it.
        OneSignal.deliver(new JSONObject().put("type", "conversation").put("conversationId", conversation));
        waitFor("the login screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // The login screen signs in again, and the main screen then forwards to the conversation,
        // passing its id and the partner's name as extras.
        LoginActivity screen = open(LoginActivity.class, login);
        MainActivity next = open(MainActivity.class, started(screen, MainActivity.class));
        Intent chat = started(next, ChatDetailActivity.class);
        assertEquals(conversation, chat.getIntExtra("chat_thread_id", -1));
        assertEquals("Zoe", chat.getStringExtra("user_name"));
        // Once it has been used, the pending conversation target is back at -1.
        assertEquals(-1, PendingTarget.getInstance().conversationId);
    }

    @Test
    public void commentPushTargetsItsPostAndChatPushesTheirConversation() throws Exception {
        registered("Ada", 0);
        // A comment-reply push carries both an entry id and a conversation id, but only the entry
        // becomes the target.
        OneSignal.deliver(new JSONObject().put("type", "comment_reply").put("entryId", 5).put("conversationId", 9));
        waitFor("the post target", () -> PendingTarget.getInstance().entryId == 5);
        assertEquals(-1, PendingTarget.getInstance().conversationId);
        MainActivity next = open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // The main screen uses up the entry target by opening that post's details.
        assertEquals(5, started(next, PostDetailsActivity.class).getIntExtra("POST_ID", -1));
        // An accepted-request push then sets the conversation target and clears the entry target,
        // so at most one target is pending at a time.
        OneSignal.deliver(new JSONObject().put("type", "requestaccepted").put("conversationId", 9));
        waitFor("the conversation target", () -> PendingTarget.getInstance().conversationId == 9);
        assertEquals(-1, PendingTarget.getInstance().entryId);
        // Clears the shared singleton so the conversation target does not carry over into other
        // tests.
        PendingTarget.getInstance().clear();
    }

    private Reply create(String uid) {
        // A one-element array lets the anonymous callback hand its reply out, because locals
        // captured there must be effectively final.
        Reply[] reply = new Reply[1];
        ConversationApi.getInstance(main).createConversation(main, uid, "Vera", null, new DataCallback<Reply>() {
            @Override
            public void updateDataSet(Reply data) {
                reply[0] = data;
            }

            @Override
            public void failed(String errorMessage) {
                // A transport failure fails the test at once; refusals arrive as replies with
                // hasError set.
                throw new AssertionError(errorMessage);
            }
        });
        // The API answers asynchronously, so the helper waits until the callback has filled the
        // slot.
        waitFor("the conversation", () -> reply[0] != null);
        return reply[0];
    }
}
