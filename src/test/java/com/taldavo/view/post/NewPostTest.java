/*
 * Drives the new-post form end to end through the shared AppTest helpers and the in-memory backend
 * they expose. One test sends a text post and then a gallery photo, and checks what the backend
 * stored for each. The other checks that an empty form is stopped before sending, and that a post
 * the server refuses leaves the form open. Both start from a freshly signed-up main screen, and
 * newPost reopens the form from there each time.
 */
package com.taldavo.view.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taldavo.AppTest;
import com.taldavo.R;
import com.taldavo.ThankActivity;
import com.taldavo.view.profile.fragment.PickPhotoDialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** A new post with text or a photo, and the submissions that send nothing or fail. */
public class NewPostTest extends AppTest {

    /**
     * Opens the form the way the user does, by tapping the feed's new-post button, then launches
     * the activity from the intent that tap started, so main must still show the feed.
     */
    private NewPostActivity newPost(Activity main) {
        tap(main.findViewById(R.id.feed_new_post));
        return open(NewPostActivity.class, started(main, NewPostActivity.class));
    }

    @Test
    public void textAndPhotoPostsAreUploadedForReview() throws Exception {
        Activity main = signUp("Anna", 25);

        NewPostActivity text = newPost(main);
        type(text, R.id.new_post_text, "Mein erster Beitrag");
        tap(text.findViewById(R.id.new_post_create));
        // The thank-you screen is told to show its post message; 0 is only the fallback if the
        // extra is missing.
        assertEquals(ThankActivity.THANK_MODE_POST, started(text, ThankActivity.class).getIntExtra(ThankActivity.ARG_THANK_MODE_KEY, 0));

        NewPostActivity photo = newPost(main);
        tap(photo.findViewById(R.id.new_post_take_photo));
        tap(FeedTest.sheet(photo, PickPhotoDialogFragment.class).findViewById(R.id.take_photo_gallery));
        // Choosing the gallery in the photo sheet must start a content picker, and that intent is
        // taken here so the result can be fed back to it.
        Intent picker = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File image = new File(photo.getCacheDir(), "bild.jpg");
        // The file has to exist with some bytes before the picker result points at it; after the
        // result the photo preview must be visible.
        Files.write(image.toPath(), new byte[]{1, 2, 3, 4});
        shadowOf(photo).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertTrue(photo.findViewById(R.id.contact_photo_taken).isShown());
        tap(photo.findViewById(R.id.new_post_create));
        started(photo, ThankActivity.class);

        // Posts are kept in the order they were sent: the text post first with type "3", the photo
        // second with type "1". The text post is stored hidden, waiting for review.
        Map<String, Object> first = backend.posts().get(0), second = backend.posts().get(1);
        assertEquals(storedUid(main), first.get("uid"));
        assertEquals("Mein erster Beitrag", first.get("text"));
        assertEquals("3", first.get("type"));
        assertEquals(true, first.get("hidden"));
        assertEquals("1", second.get("type"));
    }

    @Test
    public void emptySubmissionsSendNothingAndARefusedUploadKeepsTheForm() {
        Activity main = signUp("Anna", 25);
        // Bea's existing post gives the backend exactly one post before the form is used, which
        // the final size check relies on.
        int post = backend.addPost(backend.addUser("Bea", 31, "w"), 0, 0, "3", null, "Hallo");

        NewPostActivity form = newPost(main);
        tap(form.findViewById(R.id.new_post_create));
        assertEquals(form.getString(R.string.error_new_post_no_data), ShadowToast.getTextOfLatestToast());
        CommentsActivity comments = open(CommentsActivity.class, CommentsActivity.getIntent(main, post));
        // Replying with no text on that post's comments must not reach any post endpoint either.
        tap(comments.findViewById(R.id.reply_button));
        assertFalse(backend.requests().stream().anyMatch(r -> r.startsWith("POST /api/posts/")));

        // Blank text gets past the form's own empty check and is sent. The toast then comes from
        // the server's refusal, and the form neither starts another screen, closes, nor adds a
        // post.
        type(form, R.id.new_post_text, "   ");
        tap(form.findViewById(R.id.new_post_create));
        waitFor("the server's answer", () -> "Der Beitrag ist leer".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(form.isFinishing());
        assertTrue(backend.posts().size() == 1);
    }
}
