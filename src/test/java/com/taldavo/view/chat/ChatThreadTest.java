/*
 * Opens one accepted conversation through chatWith, then checks the thread's paging, its live
 * messages and everything that costs points: texts, gifts of purchased points, presents and
 * photos. Each test reads the result both on the screen and on the backend. The backend's texts
 * list records every sent item, and its user records hold the balances. The helpers at the end
 * reach into the detail screen's fragments and dialogs, and fragment() waits because fragments are
 * attached asynchronously.
 */
package com.taldavo.view.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.taldavo.R;
import com.taldavo.view.packages.PaymentMethodActivity;
import com.taldavo.view.profile.fragment.PickPhotoDialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.List;

/** One conversation, its messages, and sending texts, points, presents and photos. */
public class ChatThreadTest extends ChatScreens {

    /**
     * These bytes are served as the picked gallery photo and later sent by the partner; the tests
     * compare only counts and request paths, never this content.
     */
    private static final byte[] PHOTO = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};

    @Test
    public void threadPagesBackAndShowsIncomingMessagesLive() {
        String[] texts = new String[13];
        for (int i = 0; i < texts.length; i++)
            texts[i] = "Nachricht " + (i + 1);
        // Thirteen texts: the first page shows ten, and the older page adds the other three.
        ChatDetailActivity chat = chatWith(0, texts);
        RecyclerView thread = chat.findViewById(R.id.chat_thread_list);

        // Row 0 holds the newest message, so older messages sit at higher positions.
        assertEquals("Nachricht 13", text(row(thread, 0), R.id.messageView));
        // Opening the thread marks it as read on the server.
        assertEquals(0, backend.user(me).unreadConversations);
        thread.scrollToPosition(9);
        waitFor("the older page", () -> count(thread) == 13);
        thread.scrollToPosition(12);
        assertEquals("Nachricht 1", text(row(thread, 12), R.id.messageView));
        // The partner's message arrives over the socket and is inserted at position 0 without a
        // reload.
        backend.say(conversation, partner.uid, "Bist du da?", null);
        waitFor("the new message", () -> count(thread) == 14 && thread.getChildCount() > 0 && text(row(thread, 0), R.id.messageView).equals("Bist du da?"));
    }

    @Test
    public void anOlderPageKeepsTheReadersPlace() {
        String[] texts = new String[25];
        for (int i = 0; i < texts.length; i++)
            texts[i] = "Nachricht " + (i + 1);
        ChatDetailActivity chat = chatWith(0, texts);
        RecyclerView thread = chat.findViewById(R.id.chat_thread_list);
        // Each scroll near the end of the loaded rows fetches up to ten older messages, so the
        // count goes 10, then 20, then 25.
        thread.scrollToPosition(9);
        waitFor("the second page", () -> count(thread) == 20);
        // Lets the scroll and the inserted page settle before the next page is requested.
        frames(1000);
        thread.scrollToPosition(19);
        waitFor("the third page", () -> count(thread) == 25);

        assertTrue("the list stays shown", thread.isShown());
        frames(1000);
        // Position 9 was reached before the third page loaded; staying past it shows the inserted
        // rows did not throw the view back to the newest message.
        assertTrue("the list stays where the user reads", ((LinearLayoutManager) thread.getLayoutManager()).findFirstVisibleItemPosition() > 9);
    }

    /** Lets the screen draw frame after frame for this long, as its scrolling needs. */
    private static void frames(int millis) {
        // One step per 20 ms of the given time: 1000 ms gives 50 steps, each running whatever the
        // main looper has due.
        for (int i = 0; i < millis / 20; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void textCostsThePointsOfTheSettingsAndArrivesAsTheEcho() {
        // Price settings: 3 points per started page of 5 letters.
        backend.setMessagePrice(5, 3);
        ChatDetailActivity chat = chatWith(30, "Hallo");
        RecyclerView thread = chat.findViewById(R.id.chat_thread_list);

        type(chat, R.id.chatMessageView, "Hallo Paula");
        // The 11-letter text starts 3 pages of 5 letters at 3 points each, which is 9.
        assertEquals("3 started pages of 5 letters", "9", text(chat.getWindow().getDecorView(), R.id.pointsTextView));
        tap(chat.findViewById(R.id.sendMessageMembershipBtn));
        // The thread grows by the server's echo of the text, not by a local copy, and the composer
        // is cleared.
        waitFor("the echo and the cleared composer", () -> count(thread) == 2 && text(row(thread, 0), R.id.messageView).equals("Hallo Paula")
                && text(chat.getWindow().getDecorView(), R.id.chatMessageView).isEmpty());
        // The 30 earned points, less the 9 the text cost.
        assertEquals(21, backend.user(me).pointsEarned, 0);
    }

    @Test
    public void longerTextsCostPerStartedPageAndTooFewPointsOpenThePurchase() {
        ChatDetailActivity chat = chatWith(15, "Hallo");
        View screen = chat.getWindow().getDecorView();
        // With the default settings, 10 points are charged per started page of 160 letters, so 161
        // letters cost 20 and 321 letters cost 30.
        int[][] cases = {{1, 10}, {160, 10}, {161, 20}, {320, 20}, {321, 30}};
        for (int[] c : cases) {
            type(chat, R.id.chatMessageView, "x".repeat(c[0]));
            assertEquals(c[0] + " letters", String.valueOf(c[1]), text(screen, R.id.pointsTextView));
        }

        // The last text typed, 321 letters for 30 points, costs more than the 15 points held, so
        // sending opens the purchase prompt instead.
        tap(chat.findViewById(R.id.sendMessageMembershipBtn));
        AlertDialog prompt = (AlertDialog) dialog();
        tap(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
        started(chat, PaymentMethodActivity.class);
        // Nothing was sent and no points were taken.
        assertEquals(List.of("Hallo"), backend.texts(conversation));
        assertEquals(15, backend.user(me).pointsEarned, 0);
    }

    @Test
    public void pointsGoToThePartnerButOnlyPurchasedOnes() {
        ChatDetailActivity first = chatWith(40, "Hallo");
        // Purchased points set after the chat opened reach the screen only when it is opened
        // again.
        backend.user(me).pointsPurchased = 50;
        ChatDetailActivity chat = reopen(first);
        RecyclerView thread = chat.findViewById(R.id.chat_thread_list);

        sendPoints(chat, "20");
        waitFor("the points message", () -> count(thread) == 2);
        // The gift is sent as a message of its own, recorded as points:20.
        assertEquals(List.of("Hallo", "points:20"), backend.texts(conversation));
        assertEquals(20, backend.user(partner.uid).pointsEarned, 0);
        // The partner earns the 20 sent, and the sender's purchased points drop from 50 to 30.
        assertEquals(30, backend.user(me).pointsPurchased, 0);
        // The echo can come before the answer, and the screen counts the gift off on the answer.
        ChatDetailFragment screen = fragment(chat, ChatDetailFragment.class);
        waitFor("the answer to the gift", () -> Double.valueOf(30).equals(giftable(screen)));

        // 35 is more than the 30 purchased points left. The screen refuses with a toast and sends
        // nothing, even though the 40 earned points would cover it.
        sendPoints(chat, "35");
        assertEquals("Schenken kann man nur die gekauften Punkte", ShadowToast.getTextOfLatestToast());
        assertEquals(2, backend.texts(conversation).size());

        // With the conversation blocked, the server refuses the gift and its reason appears in a
        // snackbar.
        backend.block(conversation);
        sendPoints(chat, "10");
        waitFor("the refusal", () -> chat.findViewById(R.id.snackbar_text) != null);
        assertEquals("Die Punkte konnten nicht gesendet werden: Die Unterhaltung ist blockiert", text(chat.getWindow().getDecorView(), R.id.snackbar_text));
    }

    @Test
    public void presentFromACategoryIsSentAndShown() {
        ChatDetailActivity chat = chatWith(100, "Hallo");
        RecyclerView thread = chat.findViewById(R.id.chat_thread_list);
        RecyclerView presents = chat.findViewById(R.id.presentsGrid);
        tap(chat.findViewById(R.id.gift_button));
        // All four presents show before any category is picked.
        waitFor("all presents", () -> count(presents) == 4);

        NavigationView categories = chat.findViewById(R.id.nav_view);
        // Menu item 2 is a category holding two presents, and its title includes that count.
        assertEquals("Süßes (2)", categories.getMenu().getItem(2).getTitle().toString());
        categories.getMenu().performIdentifierAction(categories.getMenu().getItem(2).getItemId(), 0);
        waitFor("the category", () -> count(presents) == 2 && text(row(presents, 1), R.id.presentDescription).equals("Torte"));
        // Buying the category's second present sends it as a present message.
        tap(row(presents, 1).findViewById(R.id.presentBuyNow));
        waitFor("the present", () -> count(thread) == 2 && row(thread, 0).findViewById(R.id.presentImage).getVisibility() == View.VISIBLE);
        assertEquals(List.of("Hallo", "present"), backend.texts(conversation));
        // The present cost 50 of the 100 earned points.
        assertEquals(50, backend.user(me).pointsEarned, 0);
    }

    @Test
    public void photoFromTheGalleryIsUploadedAndAReceivedOneOpens() {
        ChatDetailActivity chat = chatWith(20, "Hallo");
        RecyclerView thread = chat.findViewById(R.id.chat_thread_list);
        tap(chat.findViewById(R.id.photo_button));
        DialogFragment picker = fragment(chat, PickPhotoDialogFragment.class);
        tap(picker.getDialog().findViewById(R.id.take_photo_gallery));

        // The gallery option asks the system for content with ACTION_GET_CONTENT.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri photo = Uri.parse("content://com.taldavo.test/photos/7.png");
        // The content resolver serves the bytes for the returned uri, as a gallery app's provider
        // would.
        shadowOf(chat.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(PHOTO));
        // Returning the uri starts the upload, which the backend records as an attachment text.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        waitFor("the own photo", () -> count(thread) == 2);
        assertTrue(backend.texts(conversation).get(1).startsWith("attachment:"));
        // The photo cost 10 of the 20 points.
        assertEquals(10, backend.user(me).pointsEarned, 0);

        // The partner sends a photo with no text.
        backend.say(conversation, partner.uid, "", PHOTO);
        waitFor("the received photo", () -> count(thread) == 3);
        // The attachment id follows the prefix in the recorded text, and the image viewer must
        // request that id.
        String id = backend.texts(conversation).get(2).substring("attachment:".length());
        // Row 0 is the newest message, which is the received photo.
        tap(row(thread, 0).findViewById(R.id.showAttachmentButton));
        fragment(chat, ShowImageFragment.class);
        waitFor("the image", () -> requests("GET /api/conversations/" + conversation + "/attachment/" + id) >= 1);
    }

    private void sendPoints(ChatDetailActivity chat, String points) {
        tap(chat.findViewById(R.id.points_button));
        DialogFragment dialog = fragment(chat, SendPointsDialogFragment.class);
        type(dialog.getDialog(), R.id.points_edit, points);
        tap(dialog.getDialog().findViewById(R.id.ok_button));
    }

    /** The purchased points the screen holds, which it counts a gift off when the server answers. */
    private static Object giftable(ChatDetailFragment screen) {
        try {
            java.lang.reflect.Field field = ChatDetailFragment.class.getDeclaredField("giftablePoints");
            field.setAccessible(true);
            return field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sets text in a view inside a dialog; the inherited type() is called here only with
     * activities.
     */
    private static void type(android.app.Dialog dialog, int id, String text) {
        ((android.widget.TextView) dialog.findViewById(id)).setText(text);
    }

    /** The chat opened again from the list, as after a change of the balance elsewhere. */
    private ChatDetailActivity reopen(ChatDetailActivity chat) {
        // Finishing first and reusing the same intent gives a new screen that loads the balance
        // afresh.
        chat.finish();
        ChatDetailActivity again = open(ChatDetailActivity.class, chat.getIntent());
        waitFor("the messages", () -> again.findViewById(R.id.chatMessageView).isShown());
        return again;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(ChatDetailActivity chat, Class<T> type) {
        // Fragments are added after the tap returns, so the lookup waits for one of the given
        // type. The cast below holds because only instances of that type pass the filter.
        waitFor(type.getSimpleName(), () -> chat.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return (T) chat.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
    }
}
