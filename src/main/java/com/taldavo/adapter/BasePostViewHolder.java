/*
 * Base view holder that keeps the row's root view, the post image view and the bound post;
 * PostViewHolder assigns postImage from its layout.
 */
package com.taldavo.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldavo.data.post.PostDetail;

class BasePostViewHolder extends RecyclerView.ViewHolder {
    final View rootView;

    ImageView postImage;

    PostDetail post;

    BasePostViewHolder(View view) {
        super(view);
        this.rootView = view;
    }
}
