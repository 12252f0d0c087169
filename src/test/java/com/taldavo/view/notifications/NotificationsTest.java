/*
 * Checks the notifications tab for a user with two notifications: one made by another user's
 * comment on their post and one added directly. It asserts that rows come newest first, and checks
 * the comment notification's text and time. It also checks the seen state set by tapping a row and
 * by mark-all, both on screen and in the backend's stored list.
 */
package com.taldavo.view.notifications;

import static com.taldavo.view.post.FeedTest.list;
import static com.taldavo.view.post.FeedTest.row;
import static com.taldavo.view.post.FeedTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.taldavo.AppTest;
import com.taldavo.R;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The notifications tab lists the user's notifications and marks them seen. */
public class NotificationsTest extends AppTest {

    @Test
    public void notificationsAreListedNewestFirstAndMarkedSeen() throws Exception {
        String bea = backend.addUser("Bea", 31, "w");
        Activity main = signUp("Anna", 25);
        String me = storedUid(main);
        int post = backend.addPost(me, 0, 0, "3", null, "Meins");
        backend.addComment(post, bea, "Hallo");
        // The direct notification is made last, so it is row 0 and the comment's notification row
        // 1.
        backend.addNotification(me, "1", "Willkommen");

        ((AHBottomNavigation) main.findViewById(R.id.navigation)).setCurrentItem(2);
        NotificationActivity screen = open(NotificationActivity.class, started(main, NotificationActivity.class));
        RecyclerView list = list((RecyclerView) screen.findViewById(R.id.notification_list), 2);
        assertEquals("Willkommen", text(row(list, 0), R.id.notification_content));
        assertEquals("Bea hat deinen Beitrag kommentiert", text(row(list, 1), R.id.notification_content));
        // The shown time has minutes only, so up to 59 seconds are cut off; the 120-second
        // tolerance covers that plus the test's own run time.
        long shownAt = new SimpleDateFormat("dd.MM.yyyy HH:mm").parse(text(row(list, 1), R.id.notification_time)).getTime();
        assertTrue("a notification of a moment ago shows the time of now", Math.abs(new Date().getTime() - shownAt) < 120_000);
        assertTrue(row(list, 0).findViewById(R.id.notification_new_indicator).isShown());

        tap(row(list, 0));
        // Each poll calls list again, which lays the list out anew so the rebound row's indicator
        // is read.
        waitFor("the first one seen", () -> row(list(list, 2), 0).findViewById(R.id.notification_new_indicator).getVisibility() == View.GONE);
        List<Map<String, Object>> stored = backend.user(me).notifications;
        // The stored list is in creation order, the reverse of the screen. Index 1 is the tapped
        // row 0 and now seen; index 0 is still unseen.
        assertEquals(List.of(false, true), List.of(stored.get(0).get("seen"), stored.get(1).get("seen")));
        assertTrue(row(list, 1).findViewById(R.id.notification_new_indicator).isShown());

        tap(screen.findViewById(R.id.notifications_mark_all));
        waitFor("all seen", () -> row(list(list, 2), 1).findViewById(R.id.notification_new_indicator).getVisibility() == View.GONE);
        // After mark-all, the earlier notification is seen in the backend as well.
        assertEquals(true, stored.get(0).get("seen"));
    }
}
