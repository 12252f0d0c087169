/*
 * Lists presents that can be bought, one row per Metrics item showing its name, image and price
 * next to a buy button. Rows are bound from the presents list. A single shared click listener
 * reads the Metrics back from the button's tag and passes it to the PresentBuyListener.
 */
package com.taldavo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldavo.GlideApp;
import com.taldavo.R;
import com.taldavo.api.ApiClient;
import com.taldavo.data.chat.Metrics;

import java.util.List;

public class PresentAdapter extends RecyclerView.Adapter<PresentAdapter.PresentHolder> {
    public interface PresentBuyListener {
        void onBuyClicked(Metrics metrics);
    }

    private final PresentBuyListener listener;
    private List<Metrics> presents;

    public PresentAdapter(PresentBuyListener listener, List<Metrics> presents) {
        this.listener = listener;
        this.presents = presents;
    }

    /**
     * Swaps in the new list object and redraws every row; no per-item difference is worked out.
     */
    public void setPresents(List<Metrics> presents) {
        this.presents = presents;
        notifyDataSetChanged();
    }

    public class PresentHolder extends RecyclerView.ViewHolder {
        final View root;
        final TextView descriptionText;
        final ImageView imageView;
        final TextView costText;
        final View buyButton;

        PresentHolder(View root) {
            super(root);
            this.root = root;
            descriptionText = itemView.findViewById(R.id.presentDescription);
            imageView = itemView.findViewById(R.id.presentImage);
            costText = itemView.findViewById(R.id.presentCost);
            buyButton = itemView.findViewById(R.id.presentBuyNow);
        }
    }

    @Override
    public PresentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.present_item, parent, false);
        ApiClient.getInstance(parent.getContext());
        return new PresentHolder(root);
    }

    @Override
    public void onBindViewHolder(final PresentHolder holder, int position) {
        Metrics metrics = presents.get(position);
        holder.descriptionText.setText(metrics.getName());

        // Clears the recycled image first, so a previous row's picture does not show while Glide
        // loads the new URL.
        holder.imageView.setImageBitmap(null);
        GlideApp.with(holder.imageView)
                .load(metrics.getImageUrl())
                .into(holder.imageView);

        // Example: a price of 50 shows "Preis: 50".
        holder.costText.setText(String.format("Preis: %1$s", String.valueOf(metrics.getPrice())));
        // The tag carries this row's Metrics to buyClickListener, so one listener instance can
        // serve every row.
        holder.buyButton.setTag(metrics);
        holder.buyButton.setOnClickListener(buyClickListener);
    }

    @Override
    public int getItemCount() {
        return presents.size();
    }

    private View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads back the Metrics tagged in onBindViewHolder. The listener is called without a
            // null check, so the adapter needs a non-null PresentBuyListener.
            Metrics metrics = (Metrics) v.getTag();
            listener.onBuyClicked(metrics);
        }
    };
}
