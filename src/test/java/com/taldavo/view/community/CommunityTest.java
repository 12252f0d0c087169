/*
 * Exercises the community tab's member grid against members seeded on the backend. It covers
 * paging on scroll, leaving out the signed-in user and hidden members, opening a profile, the
 * search filters, the age slider's top value and pull-to-refresh. Each test seeds members before
 * openCommunity and then waits on the adapter's item count, which sees every loaded item. Only
 * after that does names read the rows that a forced layout has bound.
 */
package com.taldavo.view.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.taldavo.AppTest;
import com.taldavo.R;
import com.taldavo.view.profile.activity.OtherUserProfileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.Backend;

/** The member search of the community tab. */
public class CommunityTest extends AppTest {

    /**
     * Signs up a new user aged 30 and opens the community screen started by switching the bottom
     * navigation to its second item.
     */
    private CommunityActivity openCommunity() {
        Activity main = signUp("Anna", 30);
        ((AHBottomNavigation) main.findViewById(R.id.navigation)).setCurrentItem(1);
        return open(CommunityActivity.class, started(main, CommunityActivity.class));
    }

    /** The nicknames the grid shows, in order. */
    private static List<String> names(CommunityActivity community) {
        RecyclerView grid = community.findViewById(R.id.communityGrid);
        // An exact 900 by 20000 measure and layout bind a child for every loaded item, so child i
        // is item i. Without it the grid may have no children at all and the list comes back short
        // or empty.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 900, 20000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.profile_nickname)).getText().toString());
        return names;
    }

    private static int count(CommunityActivity community) {
        return ((RecyclerView) community.findViewById(R.id.communityGrid)).getAdapter().getItemCount();
    }

    /** Picks an entry of the single-choice dialog that tapping the field opens. */
    private static void choose(CommunityActivity community, int field, int which) {
        tap(community.findViewById(field));
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position and id are both passed as which. Idling the main looper then runs the click's
        // posted work before the caller reads the field.
        list.performItemClick(list.getChildAt(which), which, which);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void communityTabShowsOtherVisibleMembersPageByPageAndOpensTheirProfile() {
        for (int i = 1; i <= 12; i++)
            backend.addMember("M" + i, "w", 20 + i, 1, "10115");
        // Thirteen members may appear. The first page holds at least 12 with the last-added on
        // top, and only scrolling makes exactly 13, so the hidden member and the signed-up user
        // stay out.
        Backend.User newest = backend.addMember("M13", "w", 33, 1, "10115");
        backend.addMember("Hidden", "w", 25, 1, "10115").hidden = true;
        CommunityActivity community = openCommunity();
        waitFor("the first page", () -> count(community) >= 12);
        assertEquals("M13", names(community).get(0));
        assertTrue(!names(community).contains("Anna") && !names(community).contains("Hidden"));

        ((RecyclerView) community.findViewById(R.id.communityGrid)).scrollBy(0, 20000);
        waitFor("the second page", () -> count(community) == 13);

        tap(((RecyclerView) community.findViewById(R.id.communityGrid)).getChildAt(0));
        assertEquals(newest.uid,
                started(community, OtherUserProfileActivity.class).getStringExtra("user_id"));
    }

    @Test
    public void searchFiltersByNameGenderAgeCountryAndPostalCode() {
        // Each member but the first fails exactly one filter: postal code, gender, the fourth
        // addMember value, or a name without "le". The match starts with a capital "Le", so the
        // name filter has to ignore case for it to pass.
        backend.addMember("Lena", "w", 30, 2, "4020");
        backend.addMember("Lea", "w", 30, 2, "1010");
        backend.addMember("Leo", "m", 30, 2, "4020");
        backend.addMember("Lenchen", "w", 30, 1, "4020");
        backend.addMember("Berta", "w", 30, 2, "4020");
        CommunityActivity community = openCommunity();
        waitFor("the members", () -> count(community) == 5);

        shadowOf(community).clickMenuItem(R.id.action_search);
        type(community, R.id.nameSearch, "le");
        ((Switch) community.findViewById(R.id.maleSearch)).setChecked(false);
        choose(community, R.id.countryEditText, 2);
        assertEquals("Österreich", ((TextView) community.findViewById(R.id.countryEditText)).getText().toString());
        choose(community, R.id.zipCodeEditText, 2);
        assertEquals("4020", ((TextView) community.findViewById(R.id.zipCodeEditText)).getText().toString());
        tap(community.findViewById(R.id.okSearch));
        // Exactly one item shows that the search replaced the five loaded rows rather than adding
        // to them.
        waitFor("the search result", () -> count(community) == 1);
        assertEquals(List.of("Lena"), names(community));
    }

    @Test
    public void ageRangeReachesNinetyNine() {
        backend.addMember("Alt98", "w", 98, 1, "10115");
        backend.addMember("Alt99", "w", 99, 1, "10115");
        CommunityActivity community = openCommunity();
        waitFor("the members", () -> count(community) == 2);

        shadowOf(community).clickMenuItem(R.id.action_search);
        View range = community.findViewById(R.id.ageRangeView);
        range.measure(View.MeasureSpec.makeMeasureSpec(820, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        range.layout(0, 0, 820, 100);
        long t = SystemClock.uptimeMillis();
        // Down at x 819, the last pixel column of the 820-wide view, takes the upper thumb. The
        // move drags it inward and up returns it to the edge, which must map to 99. All three
        // events share one timestamp and y 50, the middle of the 100-high view.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 819}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 819}})
            range.dispatchTouchEvent(MotionEvent.obtain(t, t, touch[0], touch[1], 50, 0));
        assertEquals("Alter: 18 – 99", ((TextView) community.findViewById(R.id.ageFilterDisplay)).getText().toString());
        tap(community.findViewById(R.id.okSearch));
        // The count is already 2 from the first load, so the refresh indicator being off is what
        // shows the search itself has answered.
        waitFor("the search result", () -> !((SwipeRefreshLayout) community.findViewById(R.id.swipeRefreshLayout)).isRefreshing() && count(community) == 2);
    }

    @Test
    public void pullToRefreshLoadsPageOneAgain() throws Exception {
        // A refresh before the search panel was ever opened searches both genders.
        for (int i = 1; i <= 13; i++)
            backend.addMember("M" + i, i == 13 ? "m" : "w", 20 + i, 1, "10115");
        // The newest member is the only male one, so it can head page one after the refresh only
        // if both genders are searched.
        CommunityActivity community = openCommunity();
        waitFor("the first page", () -> count(community) >= 12);
        ((RecyclerView) community.findViewById(R.id.communityGrid)).scrollBy(0, 20000);
        waitFor("the second page", () -> count(community) == 13);

        SwipeRefreshLayout swipe = community.findViewById(R.id.swipeRefreshLayout);
        // The private mListener field holds the refresh listener; calling its onRefresh directly
        // runs what a swipe gesture would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Counting community requests first lets the wait tell the refresh's load from the two
        // already made, since the indicator alone may already be off.
        long before = backend.requests().stream().filter("GET /api/community"::equals).count();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor("page one", () -> backend.requests().stream().filter("GET /api/community"::equals).count() > before && !swipe.isRefreshing());
        List<String> names = names(community);
        assertEquals("M13", names.get(0));
        // No duplicate nicknames means page one replaced both loaded pages rather than being
        // appended to them.
        assertEquals(names.size(), new java.util.HashSet<>(names).size());
    }
}
