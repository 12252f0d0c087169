/*
 * Drives the main screen's bottom navigation against the backend: badge counts taken from backend
 * data, a live update pushed over the app's socket, and which screen each tab starts. It also taps
 * the two links in the login screen's terms text and checks the web page each one opens. badge
 * reads the notification text view that the navigation library places in each item.
 */
package com.taldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.taldavo.view.account.LoginActivity;
import com.taldavo.view.chat.ChatListActivity;
import com.taldavo.view.community.CommunityActivity;
import com.taldavo.view.notifications.NotificationActivity;
import com.taldavo.view.profile.activity.MyUserProfileActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The bottom navigation with its badges, and the legal pages. */
public class NavigationTest extends AppTest {

    private static String badge(AHBottomNavigation navigation, int position) {
        return ((TextView) navigation.getViewAtPosition(position).findViewById(com.aurelhubert.ahbottomnavigation.R.id.bottom_navigation_notification)).getText().toString();
    }

    @Test
    public void tabsOpenTheirScreensAndShowTheBadges() {
        String uid = storedUid(signUp("Hanna", 31));
        backend.addNotification(uid, "comment", "Neuer Kommentar");
        backend.addNotification(uid, "rating", "Neue Bewertung");
        backend.setUnreadConversations(uid, 3);

        MainActivity main = open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        AHBottomNavigation navigation = main.findViewById(R.id.navigation);
        // Two notifications were added, so item 2 should read 2, and item 3 should show the three
        // unread conversations.
        waitFor("the badges", () -> badge(navigation, 2).equals("2") && badge(navigation, 3).equals("3"));

        // The socket must be connected before the count changes, or the backend has no client to
        // push the new value of 5 to.
        waitFor("the app's socket", () -> backend.connected(uid));
        backend.setUnreadConversations(uid, 5);
        waitFor("the live chat badge", () -> badge(navigation, 3).equals("5"));

        Class<?>[] screens = {MainActivity.class, CommunityActivity.class, NotificationActivity.class, ChatListActivity.class, MyUserProfileActivity.class};
        // The loop starts at 1 because tab 0 is the main screen itself. Each tab must start the
        // activity at its index. That intent is taken off the queue, so the next round reads its
        // own.
        for (int tab = 1; tab < screens.length; tab++) {
            navigation.setCurrentItem(tab);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[tab].getName(), next.getComponent().getClassName());
        }
    }

    /** Real text measuring finds the tapped link. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void termsLinksOpenTheLegalPages() {
        LoginActivity login = launch();
        TextView terms = login.findViewById(R.id.agb_text);
        Spannable text = (Spannable) terms.getText();
        int[][] expected = {{R.string.title_activity_policy, R.string.info_link_policy}, {R.string.title_activity_conditions, R.string.info_link_conditions}};
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(2, links.length);
        for (int i = 0; i < links.length; i++) {
            Layout layout = terms.getLayout();
            // One past the span start lands inside the link's first character. x adds the left
            // padding to that character's horizontal position, and y takes the line top plus the
            // top padding plus one pixel, so the point falls inside the line. Native graphics mode
            // makes these layout positions real.
            int offset = text.getSpanStart(links[i]) + 1;
            float x = layout.getPrimaryHorizontal(offset) + terms.getTotalPaddingLeft();
            float y = layout.getLineTop(layout.getLineForOffset(offset)) + terms.getTotalPaddingTop() + 1;
            MotionEvent up = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
            // A single ACTION_UP at that point is fed to the movement method, which must report
            // the touch as handled.
            assertTrue(terms.getMovementMethod().onTouchEvent(terms, text, up));

            // Links are taken in span order, so the first must open the policy page and the second
            // the conditions page, each with the title and URL of its pair in expected.
            Intent page = started(login, WebViewActivity.class);
            WebViewActivity web = open(WebViewActivity.class, page);
            assertEquals(login.getString(expected[i][0]), ((TextView) web.findViewById(R.id.title_view)).getText().toString());
            assertEquals(login.getString(expected[i][1]), shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }
}
