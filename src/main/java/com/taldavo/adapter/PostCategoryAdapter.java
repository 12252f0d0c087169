/*
 * Lists post categories with a name and a Glide-loaded icon, and passes taps to the fragment's
 * OnCategoryInteractionListener. Each bind installs a fresh click listener that drops taps coming
 * less than one second after the last accepted one. The last row hides its split line.
 */
package com.taldavo.adapter;

import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldavo.GlideApp;
import com.taldavo.R;
import com.taldavo.data.post.PostCategory;
import com.taldavo.view.post.PostCategoryFragment;

import java.util.List;

public class PostCategoryAdapter extends RecyclerView.Adapter<PostCategoryAdapter.CategoryViewHolder> {

	private final PostCategoryFragment.OnCategoryInteractionListener listener;
	private List<PostCategory> items;

	public PostCategoryAdapter(List<PostCategory> items, PostCategoryFragment.OnCategoryInteractionListener listener) {
		this.items = items;
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(final CategoryViewHolder holder, int position) {
		PostCategory item = items.get(position);
		holder.category = item;
		holder.nameText.setText(item.name);
        // Clears the icon left by a recycled holder before the new one loads.
        holder.iconView.setImageBitmap(null);
        GlideApp.with(holder.iconView).load(item.imageUrl).into(holder.iconView);
		holder.rootView.setOnClickListener(new View.OnClickListener() {
            // Starts at 0, and elapsedRealtime counts from boot, so the first tap normally passes;
            // a rebind makes a new listener and resets the timer.
            private long lastClickTime;
            @Override
            public void onClick(View v) {
				// Ignore clicks within one second of the previous one
				long currentClickTime = SystemClock.elapsedRealtime();
				long deltaTime = currentClickTime - lastClickTime;
				// Ignored taps don't update lastClickTime, so the window runs from the last
				// accepted tap: taps at 5000, 5600 and 6200 ms pass, are dropped and pass.
				if (deltaTime < 1000) {
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();
				if (null != listener) {
                    // holder.category is read at tap time, so it is the category bound to the
                    // holder now.
                    listener.onCategoryInteraction(holder.category);
                }
			}
		});
		if (position == getItemCount() - 1) {
			holder.splitLine.setVisibility(View.GONE);
		} else {
			holder.splitLine.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.fragment_post_category_item, parent, false);
		return new CategoryViewHolder(v);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

    /**
     * Replaces the list reference and redraws all rows.
     */
    public void setItems(List<PostCategory> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
		final View rootView;

		final TextView nameText;
        final ImageView iconView;
		final View splitLine;

		public PostCategory category;

		CategoryViewHolder(View view) {
			super(view);
            rootView = view;
			nameText = (TextView) view.findViewById(R.id.post_category_item_name);
            iconView = (ImageView) view.findViewById(R.id.post_category_item_icon);
			splitLine = view.findViewById(R.id.post_category_item_split_line);
		}

		@Override
		public String toString() {
			return super.toString() + " '" + nameText.getText() + "'";
		}
	}
}
