/*
 * Lists point reports; each row shows a reason, a relative time after " - " and a points value
 * written by AppUtils.setPointsText. applyUpdate loads reports by page: page 1 replaces the list
 * and any later page appends to it.
 */
package com.taldavo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldavo.R;
import com.taldavo.model.profile.Report;
import com.taldavo.model.profile.ReportPage;
import com.taldavo.util.AppUtils;

import java.util.List;

public class PointsAdapter extends RecyclerView.Adapter<PointsAdapter.PointsViewHolder> {

	private List<Report> items;

	public PointsAdapter(List<Report> items) {
		this.items = items;
	}

	@Override
	public void onBindViewHolder(PointsViewHolder holder, int position) {
		Report item = items.get(position);
		holder.item = item;
		holder.reasonText.setText(item.reason);
		holder.dateText.setText(String.format(" - %s", AppUtils.getRelativeTime(item.createdAt)));
		AppUtils.setPointsText(holder.rootView.getContext(), holder.valueText, item.points, true);
	}

	@Override
	public PointsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.points_list_item, parent, false);
		return new PointsViewHolder(v);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Page 1 keeps the page's own list rather than a copy, and later pages add to that list, so it
	 * must be mutable.
	 */
	public void applyUpdate(ReportPage update) {
		// Type 1 replaces the whole list, any other type appends
		if (update.page == 1) {
			items = update.items;
			notifyDataSetChanged();
		} else {
			// Appended rows are reported one insert at a time; rows already shown are not rebound.
			addAll(update.items);
		}
	}

	private void addAll(List<Report> items) {
		for (Report item : items) {
			addItem(item);
		}
	}

	private void addItem(Report item) {
		items.add(item);
		notifyItemInserted(items.size() - 1);
	}

	/**
	 * Keeps the bound Report in item, public so code holding the view holder can read it.
	 */
	public class PointsViewHolder extends RecyclerView.ViewHolder {
		final View rootView;

		final TextView reasonText;
		final TextView dateText;
		final TextView valueText;

		public Report item;

		PointsViewHolder(View view) {
			super(view);
            rootView = view;
			reasonText = (TextView) view.findViewById(R.id.points_reason);
			dateText = (TextView) view.findViewById(R.id.points_date);
			valueText = (TextView) view.findViewById(R.id.points_value);
		}

		@Override
		public String toString() {
			return super.toString() + " '" + reasonText.getText() + "'";
		}
	}
}
