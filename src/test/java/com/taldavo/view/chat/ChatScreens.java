/*
 * Shared setup for the chat tests: it signs a user up, registers them, then reaches the chat list,
 * its rows and a single chat through the same taps a user makes. State lives in fields.
 * registered() sets main and me, and chatWith() also sets partner and conversation, so
 * registered() must run before any helper that uses main. The static helpers poll through waitFor
 * because the screens load and lay out asynchronously.
 */
package com.taldavo.view.chat;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.taldavo.AppTest;
import com.taldavo.MainActivity;
import com.taldavo.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.Backend;

/** The chat tests' way in: a registered user, the chat tab, its rows. */
abstract class ChatScreens extends AppTest {

    /**
     * The main screen reached after sign-up; chatList() navigates from it.
     */
    MainActivity main;
    /**
     * The uid the app stored for the signed-up user.
     */
    String me;

    /** Signs up through the app; the account is then registered and confirmed, as the chat asks. */
    String registered(String nickname, double earned) {
        main = (MainActivity) signUp(nickname, 30);
        me = storedUid(main);
        // The mail is the lowercased nickname at a fixed domain and the hash is the nickname with
        // a prefix. The earned points are set on the account that register returns.
        register(main, nickname.toLowerCase() + "@example.org", "hash-" + nickname).pointsEarned = earned;
        // Chat screens depend on live socket events, so the helper waits until the backend sees
        // this user connected.
        waitFor("the socket to sign in", () -> backend.connected(me));
        return me;
    }

    /** The chat tab of the bottom navigation. */
    ChatListActivity chatList() {
        ((AHBottomNavigation) main.findViewById(R.id.navigation)).setCurrentItem(3);
        return open(ChatListActivity.class, started(main, ChatListActivity.class));
    }

    ChatDetailActivity openRow(ChatListActivity list, int position) {
        tap(row(list.findViewById(R.id.chat_list), position));
        return open(ChatDetailActivity.class, started(list, ChatDetailActivity.class));
    }

    Backend.User partner;
    int conversation;

    /** A registered user with points, in the accepted chat with a partner who wrote the texts. */
    ChatDetailActivity chatWith(double earned, String... texts) {
        registered("Ich", earned);
        partner = backend.chatUser("Paula");
        // The partner starts this conversation, it is already accepted, and the given texts are
        // its messages.
        conversation = backend.conversation(partner.uid, me, true, texts);
        ChatDetailActivity chat = openRow(chatList(), 0);
        RecyclerView thread = chat.findViewById(R.id.chat_thread_list);
        // A thread's first page holds at most ten messages, so with more texts only ten appear at
        // first; the composer must be shown as well.
        waitFor("the messages", () -> thread.getAdapter() != null && count(thread) >= Math.min(texts.length, 10) && chat.findViewById(R.id.chatMessageView).isShown());
        return chat;
    }

    static View row(RecyclerView list, int position) {
        // The clock moves on, so that the screens' delayed steps (layout, scrolling) run.
        waitFor("row " + position, () -> {
            // Each poll moves the clock on by 100 ms, so a row that needs a delayed layout or
            // scroll may take several polls to appear.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Swipes the row away, as ItemTouchHelper reports a finished swipe. */
    static void swipe(RecyclerView list, int position) throws Exception {
        // ItemTouchHelper keeps its callback in a private field, which is read by reflection. The
        // helper is expected to be the list's first item decoration.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0))).onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        waitFor("the swipe", () -> true);
    }

    static Dialog dialog() {
        // Only a dialog that is showing counts, because the latest dialog may already have been
        // dismissed.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    long requests(String request) {
        // Counts the recorded requests equal to the whole given string, method and path together.
        return backend.requests().stream().filter(request::equals).count();
    }
}
