/*
 * Fills a grid of community posts, each showing a circular avatar, a shortened nickname, an age
 * label and a gender icon. Page 1 replaces the posts and later pages append one insert at a time.
 * One shared click listener reports the tapped post by reading it from the row's tag.
 */
package com.taldavo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.taldavo.R;
import com.taldavo.data.feed.Post;
import com.taldavo.data.feed.PostPage;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.List;

public class CommunityGridAdapter extends RecyclerView.Adapter<CommunityGridAdapter.CommunityViewHolder> {

    public interface CommunityItemClickListener {
        void onItemClick(Post item);
    }

    private List<Post> items;
    private final CommunityItemClickListener callback;

    /**
     * Shared by every row. It depends on onBindViewHolder setting the row's Post as the root
     * view's tag before the listener is attached.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Post item = (Post) view.getTag();
            callback.onItemClick(item);
        }
    };

    /**
     * Keeps the caller's list as the current items until a page-1 update replaces it.
     */
    public CommunityGridAdapter(CommunityItemClickListener listener, List<Post> initValues) {
        callback = listener;
        items = initValues;
    }

    /**
     * Page 1 swaps in the new list and refreshes everything. Other pages are added one insert per
     * post at the end.
     */
    public void onCommunityUpdate(PostPage communityData) {
        if (communityData.page == 1) {
            items = communityData.items;
            notifyDataSetChanged();
        } else {
            addItems(communityData.items);
        }
    }

    @NonNull
    @Override
    public CommunityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.community_grid_item, parent, false);
        return new CommunityViewHolder(itemView);
    }

    private void addItems(List<Post> items) {
        for (Post item : items) {
            addItem(item);
        }
    }

    private void addItem(Post item) {
        this.items.add(item);
        // Notifies the index the post was just added at, which is the last one.
        notifyItemInserted(this.items.size()-1);
    }

    @Override
    public void onBindViewHolder(@NonNull CommunityViewHolder holder, int position) {
        final Post item = items.get(position);

        // Clears the recycled row's previous avatar before the new load starts.
        holder.avatarView.setImageBitmap(null);
        Glide
                .with(holder.avatarView.getContext())
                .load(item.avatarUrl)
                .placeholder(R.drawable.default_profile_circle)
                .circleCrop()
                .into(holder.avatarView);

        // Nicknames longer than 9 characters are cut to 9 plus "...", for example "abcdefghijkl"
        // becomes "abcdefghi...". nickname must not be null.
        if (item.nickname.length() > 9) {
            holder.nicknameView.setText(String.format("%1$s%2$s",
                    item.nickname.substring(0, 9),
                    "..."));
        } else {
            holder.nicknameView.setText(item.nickname);
        }

        // The age is followed by a literal "j", so an age of 25 shows as "25j".
        holder.ageView.setText(String.format("%sj", String.valueOf(item.age)));
        // Only the exact value "m" picks the blue male icon. Any other value, including an empty
        // string, shows the pink icon. gender must not be null.
        if (item.gender.equals("m")) {
            holder.genderView.setImageResource(R.mipmap.ic_male_blue);
        } else {
            holder.genderView.setImageResource(R.mipmap.ic_female_pink);
        }

        // The tag must be set here, since the shared listener reads the post from it.
        holder.rootView.setTag(item);
        holder.rootView.setOnClickListener(itemClickListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class CommunityViewHolder extends RecyclerView.ViewHolder {
        final View rootView;
        final CircularImageView avatarView;
        final TextView nicknameView;
        final TextView ageView;
        final ImageView genderView;

        CommunityViewHolder(View view) {
            super(view);
            rootView = view;
            avatarView = itemView.findViewById(R.id.profile_image);
            nicknameView = itemView.findViewById(R.id.profile_nickname);
            ageView = itemView.findViewById(R.id.profile_age);
            genderView = itemView.findViewById(R.id.profile_gender);
        }
    }
}
