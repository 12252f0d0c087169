/*
 * Hosts PostDetailsFragment in the activity's container. getIntent stores the post id under
 * "POST_ID". The fragment is added only on first creation, because after recreation the fragment
 * manager restores it. commitNow applies the transaction synchronously, before onCreate returns.
 */
package com.taldavo.view.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.taldavo.AppCompatBackActivityBase;
import com.taldavo.R;

public class PostDetailsActivity extends AppCompatBackActivityBase {
    public static Intent getIntent(final Context context, final int postId) {
        final Intent intent = new Intent(context, PostDetailsActivity.class);
        final Bundle args = new Bundle();
        args.putInt("POST_ID", postId);
        intent.putExtras(args);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_details);

        // On recreation this step is skipped, so a restored fragment is not duplicated.
        if (savedInstanceState == null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, PostDetailsFragment.newInstance());
            transaction.commitNow();
        }
    }
}
