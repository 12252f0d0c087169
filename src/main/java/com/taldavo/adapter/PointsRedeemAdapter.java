/*
 * Lists redeemable rewards against the user's point balance and sends taps to an
 * OnRedeemClickListener. applyUpdate supplies both the page of rewards and the balance. Binding
 * compares each reward's pointsPrice with that balance to show how many points are still missing.
 * Prices and points are formatted with a two-decimal DecimalFormat and the format strings given to
 * the constructor.
 */
package com.taldavo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldavo.R;
import com.taldavo.model.profile.Summary;
import com.taldavo.model.profile.SummaryPage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PointsRedeemAdapter extends RecyclerView.Adapter<PointsRedeemAdapter.PointsRedeemViewHolder> {

	private List<Summary> items;
	private OnRedeemClickListener listener;
	/**
	 * Set only by applyUpdate; items start empty, so no row binds before a balance is known. It is
	 * unboxed in the price comparison, so it must not be null.
	 */
	private Double balance;
	private DecimalFormat decimalFormat;
	/**
	 * Both format strings receive the already formatted number as a string, so each needs one
	 * string placeholder.
	 */
	private String differenceFormat;
	private String pointsFormat;

	public interface OnRedeemClickListener {
		void onRedeemClick(Summary item);
	}

	public PointsRedeemAdapter(String differenceFormat, String pointsFormat, OnRedeemClickListener listener) {
		this.decimalFormat = new DecimalFormat("#.##");
		this.differenceFormat = differenceFormat;
		this.pointsFormat = pointsFormat;
		items = new ArrayList<>();
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(final PointsRedeemViewHolder holder, int position) {
		final Summary item = items.get(position);
		holder.nameText.setText(item.name);
		// Show how many points are still missing
		if (item.pointsPrice > balance) {
			// E.g. pointsPrice 150 and balance 120.5 insert "29.5" into differenceFormat.
			holder.descriptionText
					.setText(String.format(differenceFormat, decimalFormat.format(item.pointsPrice - balance)));
			holder.descriptionText.setVisibility(View.VISIBLE);
		} else {
			holder.descriptionText.setVisibility(View.GONE);
		}
		// The price comes from euroPrice with a leading euro sign, e.g. 4.0 gives "€ 4".
		holder.priceText.setText(String.format("\u20ac %1$s", decimalFormat.format(item.euroPrice)));
		holder.pointsText.setText(String.format(pointsFormat, decimalFormat.format(item.pointsPrice)));
		// Only the last row hides its divider; for later pages, applyUpdate rebinds the earlier
		// rows so the former last row shows its divider again.
		if (position < items.size() - 1) {
			holder.splitLine.setVisibility(View.VISIBLE);
		} else {
			holder.splitLine.setVisibility(View.GONE);
		}
		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called without a null check, so the constructor needs a non-null
				// one; item is the reward captured at bind time.
				listener.onRedeemClick(item);
			}
		});
	}

	@Override
	public PointsRedeemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.points_redeem_list_item, parent, false);
		return new PointsRedeemViewHolder(v);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Every row gets the new balance: page 1 redraws all rows, while later pages rebind the rows
	 * already shown and insert the new ones.
	 */
	public void applyUpdate(SummaryPage update, Double balance) {
		this.balance = balance;
		// Type 1 replaces the whole list, any other type appends
		if (update.page == 1) {
			// Keeps the page's own list rather than a copy, and later pages add to it.
			items = update.items;
			notifyDataSetChanged();
		} else {
			// The rows already shown are rebound for the new balance and the former last divider.
			notifyItemRangeChanged(0, items.size());
			addAll(update.items);
		}
	}

	private void addAll(List<Summary> items) {
		for (Summary item : items) {
			addItem(item);
		}
	}

	private void addItem(Summary item) {
		items.add(item);
		notifyItemInserted(items.size() - 1);
	}

	public class PointsRedeemViewHolder extends RecyclerView.ViewHolder {
		final View rootView;

		final TextView nameText;
		final TextView descriptionText;
		final TextView priceText;
		final TextView pointsText;
		final View splitLine;

		PointsRedeemViewHolder(View view) {
			super(view);
            rootView = view;
			nameText = (TextView) view.findViewById(R.id.points_redeem_name);
			descriptionText = (TextView) view.findViewById(R.id.points_redeem_desc);
			priceText = (TextView) view.findViewById(R.id.points_redeem_price);
			pointsText = (TextView) view.findViewById(R.id.points_redeem_points);
			splitLine = view.findViewById(R.id.split_line);
		}

		@Override
		public String toString() {
			return super.toString() + " '" + nameText.getText() + "'";
		}
	}
}
