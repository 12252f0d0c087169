/*
 * Shows a list of posts in a RecyclerView as three kinds of rows: regular posts, sponsored banners
 * and ad disclaimers. getItemViewType picks the kind from each PostDetail, and onCreateViewHolder
 * inflates the matching layout and holder. onBindViewHolder then casts the holder back to that
 * type before filling it, so the three numbers must agree across those methods. Pages arrive
 * through updatePage, and single posts are found, removed or updated by id with a linear scan.
 */
package com.taldavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldavo.GlideApp;
import com.taldavo.R;
import com.taldavo.data.post.PostDetail;
import com.taldavo.data.post.PostList;
import com.taldavo.data.post.UserInfo;
import com.taldavo.view.packages.MyMembershipActivity;
import com.taldavo.view.post.PostSelectionListener;

import java.util.List;

public class PostAdapter extends RecyclerView.Adapter<BasePostViewHolder> {
    /**
     * Not final, because updatePage on page 1 stores the result's list object itself; later pages
     * and removals then change that same list.
     */
    private List<PostDetail> posts;
    private final PostRendererRegistry postTypes;
    private final PostSelectionListener listener;

    public PostAdapter(List<PostDetail> posts, PostRendererRegistry postTypes, PostSelectionListener listener) {
        this.posts = posts;
        this.postTypes = postTypes;
        this.listener = listener;
    }

    /**
     * Returns the first position whose id matches, or -1; findPost, removePost and updatePost all
     * treat -1 as "absent" and then do nothing.
     */
    private int indexOfId(int id) {
        for (int i = 0; i < this.posts.size(); i++) {
            if (this.posts.get(i).getId() == id) {
                return i;
            }
        }

        return -1;
    }

    public PostDetail findPost(int id) {
        int index = indexOfId(id);

        if (index != -1) {
            return this.posts.get(index);
        }

        return null;
    }

    public void removePost(int id) {
        int index = indexOfId(id);

        if (index != -1) {
            // The index is an int, so List.remove(int) removes by position. The notification below
            // reuses that position so RecyclerView animates the right row.
            this.posts.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Only the comment count changes; an unknown id is ignored.
     */
    public void updatePost(int id, int commentCount) {
        int index = indexOfId(id);

        if (index != -1) {
            this.posts.get(index).setCommentCount(commentCount);
            notifyItemChanged(index);
        }
    }

    @Override
    public BasePostViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;

        // Each case must match a value getItemViewType returns; any other number falls out of the
        // switch to the exception below.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_post_item, viewGroup, false);
                return new PostViewHolder(view);

            case 1:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_post_item_banner, viewGroup, false);
                return new BannerHolder(view);

            case 2:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_post_item_admob, viewGroup, false);
                return new AdDisclaimerHolder(view);

            default:
        }

        throw new IllegalArgumentException("The post view type is not defined");
    }

    /**
     * Page 1 replaces the whole list and redraws every row, while any other page appends its
     * visible items one by one. For example, page 1 with 10 items followed by page 2 with 10 items
     * leaves 20 rows.
     */
    public void updatePage(PostList<PostDetail> result) {
        if (result.getPage() == 1) {
            this.posts = result.getVisibleItems();
            notifyDataSetChanged();
        } else {
            addPosts(result.getVisibleItems());
        }
    }

    private void addPosts(List<PostDetail> PostList) {
        for (PostDetail post : PostList) {
            addPost(post);
        }
    }

    // 1: banner, 2: ad disclaimer, 0: regular post
    @Override
    public int getItemViewType(final int position) {
        PostDetail post = this.posts.get(position);

        // Checked before isAd, so a post with id -1 is shown as a banner even if it is also an ad.
        if (post.getId() == -1) {
            return 1;
        }

        if (post.isAd()) {
            return 2;
        }

        return 0;
    }

    private void addPost(PostDetail post) {
        this.posts.add(post);
        // The new post is appended, so its position is the new last index, size - 1.
        notifyItemInserted(this.posts.size() - 1);
    }

    @Override
    public void onBindViewHolder(BasePostViewHolder holder, int position) {
        final PostDetail post = posts.get(position);
        holder.post = post;

        // Re-derives the view type for this position, so each cast below matches the holder that
        // onCreateViewHolder built for that same type.
        switch (getItemViewType(position)) {
            case 1:
                // Banner rows show the author's image, and a click reports that author to the
                // listener only when a listener was given.
                bindImage((BannerHolder) holder, post.author);
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onBannerClicked(post.author);
                        }
                    }
                });
                break;
            case 2:
                bindDisclaimer((AdDisclaimerHolder) holder);
                break;
            default:
                bindPostItem((PostViewHolder) holder, post);
        }
    }

    private void bindPostItem(PostViewHolder holder, PostDetail post) {
        // Looks up a renderer by the post's type; when none is registered for that type, nothing
        // is bound for this post.
        PostRenderer renderer = postTypes.getRenderer(post.getType());
        if (renderer != null) {
            renderer.bind(holder, post);
        }
    }

    private void bindDisclaimer(AdDisclaimerHolder holder) {
    }

    private void bindImage(BannerHolder holder, UserInfo author) {
        String resource = author.getImageUrl();
        // Glide loads the author's image URL asynchronously into the banner's image view.
        GlideApp.with(holder.postImage)
                .load(resource)
                .into(holder.postImage);
    }

    @Override
    public int getItemCount() {
        return this.posts.size();
    }

    public static class AdDisclaimerHolder extends BasePostViewHolder {
        private TextView whyThisAdView;

        AdDisclaimerHolder(View view) {
            super(view);
            whyThisAdView = view.findViewById(R.id.whyISeeThisAdTextView);
            whyThisAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = itemView.getContext();
                    // Opens MyMembershipActivity through newIntent with true, the same call the
                    // banner button makes.
                    context.startActivity(MyMembershipActivity.newIntent(context, true));
                }
            });
        }
    }

    public static class BannerHolder extends BasePostViewHolder {
        BannerHolder(View view) {
            super(view);

            // postImage is the inherited field that bindImage later loads the author's image into.
            postImage = view.findViewById(R.id.banner_image);
            TextView button = view.findViewById(R.id.gesponsertBannerButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = itemView.getContext();
                    context.startActivity(MyMembershipActivity.newIntent(context, true));
                }
            });
        }
    }
}
