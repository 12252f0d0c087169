/*
 * Tests the main feed and the screens its rows lead to, and supplies the list, row, text, sheet
 * and confirm helpers that the notification and comment tests import. Lists are laid out 480 wide
 * and 20000 high so every loaded row gets the bound view holder that row needs. Waits go on the
 * adapter's item count, and counting feed GET requests checks how many pages were fetched. Tests
 * seed users, posts, categories and banners on the backend, sign up, then read rows from the feed
 * or a posts screen.
 */
package com.taldavo.view.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.taldavo.AppTest;
import com.taldavo.MainActivity;
import com.taldavo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The feed on the main screen and what its rows lead to. */
public class FeedTest extends AppTest {

    /** The list of the feed once it holds n rows. */
    public static RecyclerView list(Activity screen, int n) {
        return list(screen.findViewById(R.id.post_list), n);
    }

    /** The list once it holds n rows, laid out tall enough to show them all. */
    public static RecyclerView list(RecyclerView list, int n) {
        // Waits for exactly n items, so a list that loads more than expected fails the wait
        // instead of passing.
        waitFor(n + " rows", () -> list.getAdapter().getItemCount() == n);
        return laidOut(list);
    }

    /** The list laid out tall enough to show all its rows, as when the user scrolls down. */
    public static RecyclerView laidOut(RecyclerView list) {
        // Exact measure specs fix the size whatever the window is. Laying out then binds a holder
        // for every item that fits in 20000 pixels, on every call.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        return list;
    }

    public static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for an item with no bound holder, so the
        // position must have been laid out first, or this throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The main screen of a later start, which logs in with the stored account. */
    static MainActivity reopen() {
        return open(MainActivity.class, started(launch(), MainActivity.class));
    }

    /** The view of the bottom sheet of that kind shown last. */
    public static View sheet(FragmentActivity screen, Class<? extends Fragment> kind) {
        // Keeps the last matching fragment in the manager's order, so the most recently added
        // sheet of the kind wins. With none, getView is called on null and throws.
        Fragment shown = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (kind.isInstance(f)) shown = f;
        return shown.getView();
    }

    static void confirm() {
        // Taps the positive button of the dialog shown last.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void feedShowsTheNewestPostsOfEachKindWithBannerAndAd() {
        String bea = backend.addUser("Bea", 31, "w");
        backend.addBanner("https://img.example/banner.png", "https://shop.example");
        // Seeds a banner, an image post, a video post whose media is an id rather than a URL, and
        // four text posts. Eight rows follow: the banner at 0, the text posts newest first at 1 to
        // 4, the video at 5, an ad at 6 and the oldest, the image post, at 7.
        backend.addPost(bea, 0, 2, "1", "https://img.example/p.png", "Bild");
        backend.addPost(bea, 0, 1, "2", "dQw4w9WgXcQ", "Video");
        for (int i = 1; i <= 4; i++)
            backend.addPost(bea, 0, 0, "3", null, "Text " + i);

        Activity main = signUp("Anna", 25);
        assertTrue(main instanceof MainActivity);
        RecyclerView list = list(main, 8);

        assertTrue(row(list, 0).findViewById(R.id.banner_image).isShown());
        assertEquals("Text 4", text(row(list, 1), R.id.post_description));
        assertEquals("Bea", text(row(list, 1), R.id.user_name_post));
        assertEquals("31J/w", text(row(list, 1), R.id.profile_age));
        // Text posts hide the image counter; the image post's row at 7 shows it and hides the
        // video thumbnail.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.post_count_image).getVisibility());
        assertTrue(row(list, 5).findViewById(R.id.yt_thumbnail).isShown());
        assertTrue(row(list, 6).findViewById(R.id.whyISeeThisAdTextView).isShown());
        assertTrue(row(list, 7).findViewById(R.id.post_count_image).isShown());
        assertEquals(View.GONE, row(list, 7).findViewById(R.id.yt_thumbnail).getVisibility());
    }

    private long feedRequests() {
        return backend.requests().stream().filter(r -> r.equals("GET /api/feed/neuste")).count();
    }

    @Test
    public void pagingAppendsPagesUntilAnEmptyOne() {
        String bea = backend.addUser("Bea", 31, "w");
        for (int i = 1; i <= 12; i++)
            backend.addPost(bea, 0, 0, "3", null, "Text " + i);

        // With twelve posts, the first page gives 11 rows and the next brings 13, with the oldest
        // post at row 12. A third request then returns an empty page.
        RecyclerView list = list(signUp("Anna", 25), 11);
        list(list, 13);
        assertEquals("Text 1", text(row(list, 12), R.id.post_description));
        waitFor("the empty page", () -> feedRequests() >= 3);
        list(list, 13);
        // Laying out again and idling the looper would send any further page request, yet the
        // count must stay at 3.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("one request a page, none after the empty one", 3, feedRequests());
    }

    @Test
    public void topSubFiltersReplaceTheListWithTheirFirstPage() {
        String bea = backend.addUser("Bea", 31, "w");
        backend.addPost(bea, 0, 100, "3", null, "Jahr");
        backend.addPost(bea, 0, 20, "3", null, "Monat");
        backend.addPost(bea, 0, 1, "3", null, "Woche");
        Activity main = signUp("Anna", 25);
        list(main, 3);

        tap(main.findViewById(R.id.feed_tab_top));
        // The top tab first shows only the newest post. The month filter then shows two and the
        // all-time filter three, the oldest at row 2, each replacing the list instead of
        // appending.
        assertEquals("Woche", text(row(list(main, 1), 0), R.id.post_description));
        tap(main.findViewById(R.id.post_filter_month));
        list(main, 2);
        tap(main.findViewById(R.id.post_filter_all));
        assertEquals("Jahr", text(row(list(main, 3), 2), R.id.post_description));
    }

    @Test
    public void categoryOpensItsPostsOrTheEmptyText() {
        String bea = backend.addUser("Bea", 31, "w");
        int sport = backend.addCategory("Sport", null);
        int music = backend.addCategory("Musik", null);
        backend.addPost(bea, sport, 0, "3", null, "Tor!");
        backend.addPost(bea, 0, 0, "3", null, "Anderes");
        Activity main = signUp("Anna", 25);

        tap(main.findViewById(R.id.feed_tab_categories));
        RecyclerView categories = list((RecyclerView) main.findViewById(R.id.post_filter_list), 2);
        // Tapping the first category opens its posts screen, titled with the category and showing
        // only its one post.
        tap(row(categories, 0));
        PostsActivity posts = open(PostsActivity.class, started(main, PostsActivity.class));
        assertEquals("Sport", ((TextView) posts.findViewById(R.id.activity_title)).getText().toString());
        assertEquals("Tor!", text(row(list(posts, 1), 0), R.id.post_description));

        PostsActivity empty = open(PostsActivity.class, PostsActivity.createIntent(main, music, "Musik"));
        // A category without posts shows the empty text instead of rows.
        waitFor("the empty text", () -> empty.findViewById(R.id.post_empty_text).isShown());
        assertEquals(main.getString(R.string.post_empty_text), text(empty.findViewById(android.R.id.content), R.id.post_empty_text));
    }

    @Test
    public void detailsShowOnePostAndCloseWhenItIsDeleted() {
        Activity main = signUp("Anna", 25);
        int id = backend.addPost(storedUid(main), 0, 0, "3", null, "Hallo");

        // Built with setup so the controller can recreate the screen; recreate runs the
        // configuration-change path, and the post must load again into the new instance.
        ActivityController<PostDetailsActivity> opened = Robolectric.buildActivity(PostDetailsActivity.class, PostDetailsActivity.getIntent(main, id)).setup();
        waitFor("the post", () -> text(opened.get().findViewById(android.R.id.content), R.id.post_description).equals("Hallo"));
        // Turned, the screen shows the post again.
        opened.recreate();
        PostDetailsActivity details = opened.get();
        View post = details.findViewById(android.R.id.content);
        waitFor("the post after turning", () -> text(post, R.id.post_description).equals("Hallo"));
        assertEquals("Anna", text(post, R.id.user_name_post));
        tap(post.findViewById(R.id.profile_actions));
        tap(sheet(details, FlagContentDialogFragment.class).findViewById(R.id.delete_post));
        // Deleting is confirmed in the dialog; the screen then closes and the backend holds no
        // posts.
        confirm();
        waitFor("the screen to close", details::isFinishing);
        assertTrue(backend.posts().isEmpty());
    }

    @Test
    public void ratingFromOneToFiveStarsShowsTheNewPercent() {
        int id = backend.addPost(backend.addUser("Bea", 31, "w"), 0, 0, "3", null, "Hallo");
        Activity main = signUp("Anna", 25);
        View row = row(list(main, 1), 0);
        assertEquals("0%", text(row, R.id.up_votes_count));

        tap(row.findViewById(R.id.rateButton));
        RatingBar stars = ShadowDialog.getLatestDialog().findViewById(R.id.ratingBarDialog);
        // Setting zero stars still gives one, the bar's lowest value. Four of five stars then show
        // as 80%, the rate button hides, and the backend keeps 4 under the user's uid.
        stars.setRating(0);
        assertEquals(1f, stars.getRating(), 0);
        stars.setRating(4);
        confirm();
        waitFor("the percent", () -> text(row, R.id.up_votes_count).equals("80%"));
        assertTrue(row.findViewById(R.id.ratingBar).isShown());
        assertEquals(View.GONE, row.findViewById(R.id.rateButton).getVisibility());
        assertEquals(4, ((java.util.Map<?, ?>) backend.posts().get(0).get("ratings")).get(storedUid(main)));
    }

    @Test
    public void actionSheetOpensProfileSharesHidesAndDeletesOnlyOwnPosts() {
        String bea = backend.addUser("Bea", 31, "w");
        backend.addPost(bea, 0, 0, "3", null, "Fremd");
        String me = storedUid(signUp("Anna", 25));
        backend.addPost(me, 0, 0, "3", null, "Meins");
        // The user's own post is added after signing up, so the feed is reopened to load it.
        // Newest first puts it at row 0 and the other user's post at row 1.
        MainActivity main = reopen();
        RecyclerView list = list(main, 2);

        tap(row(list, 1).findViewById(R.id.profile_actions));
        View sheet = sheet(main, FlagContentDialogFragment.class);
        // On another user's post the sheet hides the delete option.
        assertEquals(View.GONE, sheet.findViewById(R.id.delete_post).getVisibility());
        tap(sheet.findViewById(R.id.navigate_profile));
        assertEquals(bea, started(main, com.taldavo.view.profile.activity.OtherUserProfileActivity.class).getStringExtra("user_id"));

        tap(row(list, 1).findViewById(R.id.profile_actions));
        tap(sheet(main, FlagContentDialogFragment.class).findViewById(R.id.share_post));
        // Sharing starts a chooser whose EXTRA_INTENT is the share intent; its text holds the
        // author's name, age and capital gender letter.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Bea 31J W"));

        tap(row(list, 1).findViewById(R.id.profile_actions));
        tap(sheet(main, FlagContentDialogFragment.class).findViewById(R.id.block_content));
        confirm();
        // Blocking takes the other user's post out of the list, leaving one row.
        list(list, 1);

        // The list's view is made anew, as when it comes back from the back stack.
        Fragment feed = main.getSupportFragmentManager().findFragmentById(R.id.feed_container);
        // commitNow runs the detach and attach at once, so the rows read next belong to the fresh
        // view.
        main.getSupportFragmentManager().beginTransaction().detach(feed).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(feed).commitNow();
        tap(row(list(main, 1), 0).findViewById(R.id.profile_actions));
        tap(sheet(main, FlagContentDialogFragment.class).findViewById(R.id.delete_post));
        long before = feedRequests();
        confirm();
        // Each poll advances the main looper by 500 ms so delayed work can run. After the empty
        // text shows, half a second of real time passes, and then the count must be exactly one
        // more than before the delete.
        waitFor("the refreshed, empty feed", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return main.findViewById(R.id.post_empty_text).isShown();
        });
        long shown = System.currentTimeMillis();
        waitFor("any further reload", () -> System.currentTimeMillis() > shown + 500);
        assertEquals("one reload after the delete", before + 1, feedRequests());
        // The server still has the hidden post; the blocked id keeps it out of the new page.
        assertEquals("Fremd", backend.posts().get(0).get("text"));
        assertEquals(1, backend.posts().size());
    }

    @Test
    public void listAnsweredBeforeItsViewExistsStillOpens() {
        Activity main = signUp("Anna", 25);
        int sport = backend.addCategory("Sport", null);
        backend.addPost(backend.addUser("Bea", 31, "w"), sport, 0, "3", null, "Tor!");
        // A category's first page, and a screen without a category, which the server refuses.
        for (Intent intent : new Intent[]{PostsActivity.createIntent(main, sport, "Sport"), new Intent(main, PostsActivity.class)}) {
            // Only create runs first. A second of real time lets the answer, or the refusal for
            // the intent without a category, arrive before the screen starts. The list must still
            // show once start, resume and visible have run.
            ActivityController<PostsActivity> posts = Robolectric.buildActivity(PostsActivity.class, intent).create();
            long created = System.currentTimeMillis();
            waitFor("the answer", () -> System.currentTimeMillis() > created + 1000);
            posts.start().resume().visible();
            assertTrue(posts.get().findViewById(R.id.post_list).isShown());
        }
    }

    @Test
    public void adRowLeadsToTheMembershipOffer() {
        String bea = backend.addUser("Bea", 31, "w");
        for (int i = 1; i <= 5; i++)
            backend.addPost(bea, 0, 0, "3", null, "Text " + i);
        Activity main = signUp("Anna", 25);

        // Five posts fill rows 0 to 4, so the ad is row 5. Its link opens the membership offer,
        // whose buy button starts the method list with is_membership true.
        tap(row(list(main, 6), 5).findViewById(R.id.whyISeeThisAdTextView));
        Activity offer = open(com.taldavo.view.packages.MyMembershipActivity.class, started(main, com.taldavo.view.packages.MyMembershipActivity.class));
        tap(offer.findViewById(R.id.membership_buy));
        assertTrue(started(offer, com.taldavo.view.packages.PaymentMethodActivity.class).getBooleanExtra("is_membership", false));
    }
}
