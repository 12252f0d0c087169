/*
 * Exercises the conversation list as a registered user sees it: paging, live updates over the
 * socket, the prompt for unconfirmed accounts, swipe actions, and contact requests handled in the
 * detail screen and back. Conversations are seeded on the backend before the list opens. The list
 * orders them newest first, so the last one seeded is row 0. Results from the detail screen are
 * handed back with receiveResult, because the list uses that result to decide whether to drop a
 * row or refresh it.
 */
package com.taldavo.view.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.taldavo.MainActivity;
import com.taldavo.R;
import com.taldavo.adapter.ChatListAdapter;
import com.taldavo.data.chat.DeletedChats;
import com.taldavo.view.account.AccountRegisterActivity;
import com.taldavo.view.profile.activity.OtherUserProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import standin.Backend;

/** The conversation list, swiping rows away, contact requests. */
public class ChatListTest extends ChatScreens {

    @Test
    public void listShowsPreviewsAndUnreadStateAndPagesToTheEnd() {
        registered("Anna", 0);
        for (int i = 1; i <= 12; i++)
            backend.conversation(backend.chatUser("Partner" + i).uid, me, true, "Hallo " + i);
        ChatListActivity list = chatList();
        RecyclerView rows = list.findViewById(R.id.chat_list);

        View newest = row(rows, 0);
        assertEquals("Partner12", text(newest, R.id.userNameView));
        assertEquals("Hallo 12", text(newest, R.id.lastChatText));
        // The badge marks the partner's text as unread.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.badge_view).getVisibility());
        // Scrolling near the end of the first page asks for the next page; with 12 conversations,
        // the second request brings the remaining rows.
        rows.scrollToPosition(9);
        waitFor("the second page", () -> count(rows) == 12);
        rows.scrollToPosition(11);
        waitFor("the end", () -> true);
        assertEquals("Partner1", text(row(rows, 11), R.id.userNameView));
        // Exactly two list requests are expected, one per page; reaching the end must not ask
        // again.
        assertEquals(2, requests("GET /api/conversations"));
    }

    @Test
    public void socketUpdatesAKnownRowReloadsForANewOneAndDropsUnknownEvents() {
        registered("Bea", 0);
        Backend.User carl = backend.chatUser("Carl");
        int chat = backend.conversation(carl.uid, me, true, "Hallo");
        ChatListActivity list = chatList();
        RecyclerView rows = list.findViewById(R.id.chat_list);
        row(rows, 0);

        // An event the list does not act on comes first; the checks that follow show it neither
        // breaks the socket nor changes the list.
        backend.emit(me, "conversation:typing", Map.of("conversation_id", chat));
        // A message in a conversation the list already shows only updates that row's preview.
        backend.say(chat, carl.uid, "Wie geht's?", null);
        waitFor("the new preview", () -> text(row(rows, 0), R.id.lastChatText).equals("Wie geht's?"));
        Backend.User dora = backend.chatUser("Dora");
        // A message in a conversation the list does not know makes the list reload, with the new
        // conversation on top.
        backend.say(backend.conversation(dora.uid, me, false), dora.uid, "Hi", null);
        waitFor("the reloaded list", () -> count(rows) == 2);
        assertEquals("Dora", text(row(rows, 0), R.id.userNameView));
    }

    @Test
    public void unconfirmedUserSeesTheRegisterPromptUntilTheMailIsConfirmed() {
        // Sign-up alone, unlike registered(), leaves the account unconfirmed, so the list shows
        // the register prompt instead of its content.
        main = (MainActivity) signUp("Emil", 30);
        ChatListActivity list = chatList();
        assertFalse(list.findViewById(R.id.main_container).isShown());
        tap(list.findViewById(R.id.chat_not_reg_container));
        started(list, AccountRegisterActivity.class);
        // The prompt hands over to registration and closes the list.
        assertTrue(list.isFinishing());

        Backend.User user = backend.user(storedUid(main));
        // The mail is set directly on the backend's account instead of going through the
        // registration screens.
        user.mail = "emil@example.org";
        ChatListActivity again = open(ChatListActivity.class, new Intent(main, ChatListActivity.class));
        // The confirmation reaches the open list over the socket, so the socket must be signed in
        // before the mail is confirmed.
        waitFor("the socket to sign in", () -> backend.connected(user.uid));
        backend.confirmMail(user.mail);
        waitFor("the list", () -> again.findViewById(R.id.main_container).isShown());
        assertFalse(again.findViewById(R.id.chat_not_reg_container).isShown());
    }

    @Test
    public void swipingDeletesAConversationAndHidesAnIncomingRequestLocally() throws Exception {
        registered("Fritz", 0);
        int chat = backend.conversation(backend.chatUser("Gina").uid, me, true, "Hallo");
        int request = backend.conversation(backend.chatUser("Hans").uid, me, false, "Magst du chatten?");
        ChatListActivity list = chatList();
        RecyclerView rows = list.findViewById(R.id.chat_list);
        // Waiting for the second row ensures both conversations are laid out before any swipe.
        row(rows, 1);

        // Row 0 is the incoming request because it was created later. Swiping it shows a dialog
        // and hides the row on this device only.
        swipe(rows, 0);
        assertTrue(dialog().isShowing());
        assertEquals(1, count(rows));
        assertTrue(DeletedChats.getInstance(list).isDeleted(list, request));
        // The remaining row is the accepted chat. Swiping it deletes the chat on the server with
        // one request, after which the list reloads to its empty state.
        swipe(rows, 0);
        waitFor("the reload", () -> requests("POST /api/conversation/" + chat + "/delete") == 1 && list.findViewById(R.id.text_not_accepted).isShown());
        // The request hidden locally was never blocked on the server.
        assertFalse(backend.blocked(request));
    }

    @Test
    public void decliningARequestRemovesItsRowAndAcceptingOpensTheChat() {
        registered("Ida", 0);
        int first = backend.conversation(backend.chatUser("Jan").uid, me, false, "Hallo Ida");
        int second = backend.conversation(backend.chatUser("Kai").uid, me, false, "Hi");
        ChatListActivity list = chatList();
        RecyclerView rows = list.findViewById(R.id.chat_list);

        // The screen turned before the answer: header, taps and the row to remove stay.
        tap(row(rows, 0));
        // recreate() destroys and rebuilds the detail screen as a rotation would, and idling the
        // main looper lets the rebuilt screen finish loading.
        ChatDetailActivity kai = Robolectric.buildActivity(ChatDetailActivity.class, started(list, ChatDetailActivity.class)).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kai", text(kai.getWindow().getDecorView(), R.id.title_view));
        tap(kai.findViewById(R.id.profile_picture));
        started(kai, OtherUserProfileActivity.class);
        assertTrue(text(kai.findViewById(R.id.chat_detail_container), R.id.chatRequestMessage).startsWith("Kai"));
        assertFalse(text(kai.findViewById(R.id.chat_detail_container), R.id.chatTimeView).isEmpty());
        // Declining blocks the conversation on the server and finishes the screen.
        tap(kai.findViewById(R.id.declineView));
        waitFor("the decline", kai::isFinishing);
        assertTrue(backend.blocked(second));
        // Hands the finished screen's result to the list under request code 223. The list removes
        // the matching row, leaving only the older request.
        shadowOf(list).receiveResult(kai.getIntent(), 223, shadowOf(kai).getResultIntent());
        assertEquals(1, count(rows));
        assertEquals("Jan", text(row(rows, 0), R.id.userNameView));

        ChatDetailActivity jan = openRow(list, 0);
        // Accepting turns the request screen into the chat with its composer, and the server marks
        // the conversation accepted.
        tap(jan.findViewById(R.id.acceptView));
        waitFor("the chat", () -> jan.findViewById(R.id.chatMessageView) != null && jan.findViewById(R.id.chatMessageView).isShown());
        assertTrue(backend.accepted(first));
    }

    @Test
    public void ownRequestWaitsForTheAnswerAndTheChatShowsHowItEnds() {
        registered("Lea", 0);
        // Both are unanswered requests sent by this user; the later one is row 0.
        int accepted = backend.conversation(me, backend.chatUser("Max").uid, false);
        int declined = backend.conversation(me, backend.chatUser("Nina").uid, false);
        ChatListActivity list = chatList();

        ChatDetailActivity toNina = openRow(list, 0);
        waitFor("the pending note", () -> toNina.findViewById(R.id.text_not_accepted).isShown());
        // The partner declines while the detail screen is open. Returning RESULT_CANCELED to the
        // list then makes it refresh that row.
        backend.block(declined);
        shadowOf(list).receiveResult(toNina.getIntent(), Activity.RESULT_CANCELED, null);
        waitFor("the refreshed row", () -> ((ChatListAdapter) list.<RecyclerView>findViewById(R.id.chat_list).getAdapter()).getChat(0).isMine());
        ChatDetailActivity again = openRow(list, 0);
        // Opened again, the declined request shows the declined fragment instead of the waiting
        // note.
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.chat_detail_container) instanceof ChatDetailFragmentDeclined);

        ChatDetailActivity toMax = openRow(list, 1);
        waitFor("the pending note", () -> toMax.findViewById(R.id.text_not_accepted).isShown());
        // The acceptance arrives while the screen is open and swaps the note for the composer
        // without reopening the screen.
        backend.accept(accepted);
        waitFor("the composer", () -> !toMax.findViewById(R.id.text_not_accepted).isShown());
    }
}
