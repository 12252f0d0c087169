package com.taldavo.adapter;

import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.taldavo.R;
import com.taldavo.model.profile.Member;
import com.taldavo.ui.listener.callback.IntCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the profile fields a user can change. Tapping an enabled row reports that row's id
 * through the IntCallback.
 */
public class ChangeProfileAdapter extends RecyclerView.Adapter<ChangeProfileAdapter.ChangeProfileViewHolder> {


    /**
     * Stays null until setItems is called, and getItemCount reads it, so setItems must run before
     * the RecyclerView asks for a count.
     */
    private List<Member> items;
    private final IntCallback clickListener;

    public ChangeProfileAdapter(IntCallback clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ChangeProfileViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ChangeProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.change_profile_row_item, parent, false);
        return new ChangeProfileViewHolder(itemView, clickListener);
    }

    /**
     * Copies the caller's list, so later changes to it only show up through another setItems call.
     * The argument must not be null, because addAll would throw.
     */
    public void setItems(List<Member> list) {
        items = new ArrayList<>();
        items.addAll(list);
        notifyDataSetChanged();
    }

    static class ChangeProfileViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView textView;
        private ImageView iconView;
        private boolean darkMode = false;
        private final IntCallback clickHandler;


        public ChangeProfileViewHolder(@NonNull View itemView, IntCallback clickHandler) {
            super(itemView);
            this.clickHandler = clickHandler;
            findViews(itemView);
        }

        private void populate(Member profile) {
            // Keeps only the night bits of uiMode. It is re-read on every bind, so rows bound
            // after a theme change pick up the new mode.
            int nightModeFlags = itemView.getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            darkMode = nightModeFlags == Configuration.UI_MODE_NIGHT_YES;

            // A selected row is greyed and disabled. A disabled view does not perform clicks
            // from touch, so it cannot be picked again.
            if (profile.isSelected()) {
                itemView.setBackgroundColor(Color.LTGRAY);
                itemView.setEnabled(false);
            } else {
                itemView.setBackgroundColor(Color.WHITE);
                itemView.setEnabled(true);
            }
            // The row background is light in both modes, so the text is dark in both.
            titleView.setTextColor(Color.BLACK);
            textView.setTextColor(Color.BLACK);
            titleView.setText(profile.getTitle());
            textView.setText(profile.getText());
            if (!TextUtils.isEmpty(profile.getIconUrl())) {
                Glide.with(iconView.getContext()).load(profile.getIconUrl()).into(iconView);
            } else {
                // An iconRes of -1 means there is no icon, so the icon is cleared. Any other value is
                // used directly as a drawable resource id.
                if (profile.getIconRes() != -1) {
                    iconView.setImageResource(profile.getIconRes());
                } else {
                    iconView.setImageDrawable(null);
                }
            }
        }

        void bind(final Member member) {
            populate(member);

            // The listener is replaced on every bind so it captures this binding's member. A
            // recycled holder therefore never reports the member it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickHandler.onValue(member.getId());
                }
            });
        }

        private void findViews(View v) {
            titleView = v.findViewById(R.id.titleTextView);
            textView = v.findViewById(R.id.textTextView);
            iconView = v.findViewById(R.id.iconImageView);
        }
    }
}
