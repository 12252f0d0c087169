/*
 * Abstract RecyclerView adapter for lists of Place subtypes; subclasses decide how a name and a
 * description are shown and what a tap does. onBindViewHolder calls bindName and bindDescription,
 * stores the item in the row's tag and attaches one shared click listener. That listener reads the
 * tag back and passes it to onItemClick.
 */
package com.taldavo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldavo.R;
import com.taldavo.data.places.Place;

import java.text.DecimalFormat;
import java.util.List;

public abstract class PackageListAdapter<TPackage extends Place> extends RecyclerView.Adapter<PackageListAdapter.PackageViewHolder> {

    /**
     * Formats numbers with at most two decimals and none when whole, e.g. 3.456 gives "3.46" and
     * 4.0 gives "4"; subclasses use it.
     */
    protected DecimalFormat decimalFormat = new DecimalFormat("#.##");

    protected List<TPackage> items;

    protected PackageListAdapter(List<TPackage> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final PackageViewHolder holder, int position) {
        Place item = items.get(position);
        bindName(holder.nameView, (TPackage) item);
        bindDescription(holder.descriptionView, (TPackage) item);
        // The tag must be set on every bind, because the shared listener has no other way to know
        // which item a row holds.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.package_list_item, parent, false);
        return new PackageViewHolder(v);
    }

    /**
     * Swaps the list reference and redraws all rows; later changes to that list show only after
     * another notify.
     */
    public void setItems(List<TPackage> packages) {
        this.items = packages;
        notifyDataSetChanged();
    }

    protected abstract void bindName(TextView nameView, TPackage pkg);

    protected abstract void bindDescription(TextView descriptionView, TPackage pkg);

    protected abstract void onItemClick(TPackage pkg);

    // The bound item is kept in the view's tag
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Place item = (Place) v.getTag();
            onItemClick((TPackage) item);
        }
    };

    protected static class PackageViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView descriptionView;

        public PackageViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.nameView);
            descriptionView = (TextView) view.findViewById(R.id.descriptionView);
        }
    }
}
