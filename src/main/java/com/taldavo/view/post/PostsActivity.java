/*
 * Lists the posts of one category by hosting a PostFragment whose filter is built from the
 * category id in the intent extras, and shows the category title in the header. createIntent
 * writes the two extras that onCreate reads, and the home button closes the screen.
 */
package com.taldavo.view.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.taldavo.AppCompatBackActivityBase;
import com.taldavo.R;

public class PostsActivity extends AppCompatBackActivityBase {

    PostFragment postFragment;

    /**
     * The two extra keys must match the ones read in onCreate.
     */
    public static Intent createIntent(Context context, int categoryId, String categoryTitle) {
        Intent intent = new Intent(context, PostsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("option_category_id", categoryId);
        bundle.putString("option_category_title", categoryTitle);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_posts);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        TextView categoryTitleTextView = findViewById(R.id.activity_title);
        // Stays null when the intent has no extras, so the fragment then gets a null filter.
        String filter = null;
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int categoryId = bundle.getInt("option_category_id");
            // The category id is formatted into the post_filter_category_format resource string.
            filter = String.format(getString(R.string.post_filter_category_format), categoryId);
            categoryTitleTextView.setText(bundle.getString("option_category_title"));
        }
        // After recreation the FragmentManager restores the fragment added before.
        if (savedInstanceState == null) {
            postFragment = PostFragment.newInstance(filter, false);
            transaction.add(R.id.posts_container, postFragment);
        }

        // The transaction is committed in both branches. After recreation it is empty and
        // postFragment stays null, because the restored fragment is not looked up.
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int action = item.getItemId();

        switch (action) {
            // Home, the toolbar up arrow, finishes the activity; other items go to the base class.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
