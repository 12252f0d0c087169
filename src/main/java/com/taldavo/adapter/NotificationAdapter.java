/*
 * Shows notification items in a RecyclerView, filled page by page through applyUpdate, and reports
 * taps to an OnItemClickListener. Each item's enabled flag drives a new-indicator and a
 * highlighted background. clearSelection and deselect reset that flag in place and refresh only
 * the rows they change. The last row hides its split line, so appending a page must also rebind
 * the former last row.
 */
package com.taldavo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldavo.R;
import com.taldavo.data.items.Item;
import com.taldavo.data.items.ItemPage;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

	public interface OnItemClickListener {
		void onItemClick(Item item);
	}
	
	private final OnItemClickListener listener;
	/**
	 * Later pages are added to this list, so whatever list the constructor or page 1 supplies must
	 * allow add.
	 */
	private List<Item> items;

	public NotificationAdapter(List<Item> items, OnItemClickListener listener) {
		this.items = items;
		this.listener = listener;
	}

	/**
	 * Rows whose flag is already false are not notified, so a list with nothing enabled causes no
	 * rebinds.
	 */
	public void clearSelection() {
		for (int i = 0; i < items.size(); i++) {
			Item item = items.get(i);
			if (item.enabled) {
				item.enabled = false;
				notifyItemChanged(i);
			}
		}
	}

	/**
	 * Only the first item with this id is changed; if none matches, nothing happens.
	 */
	public void deselect(int itemId) {
		for (int i = 0; i < items.size(); i++) {
			Item item = items.get(i);
			if (item.itemId == itemId) {
				item.enabled = false;
				notifyItemChanged(i);
				break;
			}
		}
	}

	@Override
	public void onBindViewHolder(final NotificationViewHolder holder, int position) {
		Item item = items.get(position);
		holder.item = item;
		holder.contentText.setText(item.name);
		holder.timeText.setText(item.code);
		holder.typeIcon.setImageResource(iconFor(item.position));
		if (item.enabled) {
			holder.newIndicator.setVisibility(View.VISIBLE);
			holder.rootView.setBackgroundResource(R.drawable.bg_item_selected);
		} else {
			holder.newIndicator.setVisibility(View.GONE);
			holder.rootView.setBackground(null);
		}
		// The listener reads holder.item when clicked, so a recycled holder reports the item it is
		// bound to now.
		holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.item);
                }
            }
        });

		// This compares against the count at bind time, so a row bound as last keeps its line
		// hidden until it is rebound.
		if (position == getItemCount() - 1) {
			holder.splitLine.setVisibility(View.GONE);
		} else {
			holder.splitLine.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.notification_list_item, parent, false);
		return new NotificationViewHolder(v);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Page 1 keeps the received list itself rather than a copy, and later pages add to that same
	 * list.
	 */
	public void applyUpdate(ItemPage update) {
		// Page 1 replaces the whole list, any other page appends
		if (update.page == 1) {
			items = update.items;
			notifyDataSetChanged();
		} else {
			// The former last row is rebound, so it shows its split line again.
			if (!items.isEmpty())
				notifyItemChanged(items.size() - 1);
			addAll(update.items);
		}
	}

	private void addAll(List<Item> items) {
		for (Item item : items) {
			addItem(item);
		}
	}

	/**
	 * One insert notification per item lets the RecyclerView add each row without redrawing the
	 * rows already shown.
	 */
	private void addItem(Item item) {
		items.add(item);
		notifyItemInserted(items.size() - 1);
	}

	/**
	 * Maps item.position to an icon: 1 to 4 each pick their own drawable, and any other value
	 * falls back to the default one.
	 */
	private int iconFor(int position) {
		switch (position) {
			case 1:
				return R.drawable.ic_notification_confirm;
			case 2:
				return R.drawable.ic_notification_delete;
			case 3:
				return R.drawable.ic_notification_email;
			case 4:
				return R.drawable.ic_notification_info;
			default:
				return R.drawable.ic_notification_default;
		}
	}

	/**
	 * An inner class, so each holder keeps a reference to its adapter.
	 */
	public class NotificationViewHolder extends RecyclerView.ViewHolder {
		final View rootView;

		final TextView contentText;
		final TextView timeText;
		final ImageView typeIcon;
		final View newIndicator;
		final View splitLine;

		Item item;

		NotificationViewHolder(View view) {
			super(view);
            rootView = view;
			contentText = view.findViewById(R.id.notification_content);
			timeText = view.findViewById(R.id.notification_time);
			typeIcon = view.findViewById(R.id.notification_type_icon);
			newIndicator = view.findViewById(R.id.notification_new_indicator);
			splitLine = view.findViewById(R.id.split_line);
		}

		@Override
		public String toString() {
			return super.toString() + " '" + contentText.getText() + "'";
		}
	}
}
