/*
 * Lets the user choose a payment method for points or a membership. onCreate reads the membership
 * flag, sets the title, wires an empty adapter and loads the methods from one of two endpoints.
 * ApiClient answers through the DataCallback methods, which fill the adapter. Tapping a row calls
 * onPaymentSelected, which records whether Google Pay was picked in PaymentConfirmationActivity's
 * static flag and opens the matching package screen with the method.
 */
package com.taldavo.view.packages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldavo.AppCompatProgressActivity;
import com.taldavo.GlideApp;
import com.taldavo.R;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;
import com.taldavo.data.places.PlaceLabel;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodActivity extends AppCompatProgressActivity
    implements DataCallback<List<PlaceLabel>> {
  private static final String TAG = PaymentMethodActivity.class.getName();
  private PaymentMethodAdapter adapter;
  /**
   * Decides the endpoint, the title and the next screen.
   */
  private boolean isMembership = false;

  public static Intent createIntent(Context context, boolean isMembership) {
    Intent intent = new Intent(context, PaymentMethodActivity.class);
    intent.putExtra("is_membership", isMembership);
    return intent;
  }

  private void loadPaymentMethods() {
    showProgress(true);
    String url =
        isMembership
            ? getString(R.string.api_url_payment_methods_membership)
            : getString(R.string.api_url_payment_methods);

    // This activity serves as both the context and the callback that receives the result.
    ApiClient.getInstance(this).getPaymentMethods(this, url, this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_payment_method);

    isMembership = getIntent().getBooleanExtra("is_membership", false);

    TextView title = (TextView) findViewById(R.id.payment_method_title);

    if (isMembership) {
      title.setText(R.string.title_activity_payment_method_membership);
    } else {
      title.setText(R.string.title_activity_payment_method_points);
    }

    Log.d(TAG, "onCreate: " + isMembership);
    initializeProgressViews();

    // The list is looked up inside mContainerView, so initializeProgressViews must run first.
    RecyclerView recyclerView = (RecyclerView) mContainerView.findViewById(R.id.payment_list);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    // Starts with an empty list, so no rows show until data arrives.
    adapter = new PaymentMethodAdapter(new ArrayList<>());
    recyclerView.setAdapter(adapter);
    loadPaymentMethods();
  }

  @Override
  protected void initializeProgressViews() {
    mContainerView = findViewById(R.id.main_container);
    mProgressView = findViewById(R.id.progress_bar);
    mProgressView.setIndeterminate(true);
  }

  @Override
  public void updateDataSet(List<PlaceLabel> item) {
    showProgress(false);
    adapter.setItems(item);
  }

  @Override
  public void failed(String message) {
    showProgress(false);
  }

  /** Payment method adapter. */
  public class PaymentMethodAdapter
      extends RecyclerView.Adapter<PaymentMethodAdapter.PaymentMethodViewHolder> {
    private List<PlaceLabel> items;

    PaymentMethodAdapter(List<PlaceLabel> items) {
      this.items = items;
    }

    class PaymentMethodViewHolder extends RecyclerView.ViewHolder {
      final TextView nameView;
      final ImageView iconView;

      PaymentMethodViewHolder(View view) {
        super(view);
        nameView = (TextView) view.findViewById(R.id.paymentNameView);
        iconView = (ImageView) view.findViewById(R.id.pointsIconView);
      }
    }

    /**
     * One listener serves every row; it reads the item from the view tag set in onBindViewHolder,
     * so a recycled row reports its current item.
     */
    private final View.OnClickListener itemClickListener =
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            PlaceLabel item = (PlaceLabel) v.getTag();
            onPaymentSelected(item);
          }
        };

    // Create new views (invoked by the layout manager)
    @Override
    public PaymentMethodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View view = inflater.inflate(R.layout.payment_method_list_item, parent, false);

      return new PaymentMethodViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final PaymentMethodViewHolder viewHolder, int position) {
      // Get element from your data set at this position and replace the contents of the view
      // with that element
      PlaceLabel item = items.get(position);
      // Clears the previous row's bitmap so it does not flash while Glide loads the new icon.
      viewHolder.iconView.setImageBitmap(null);
      GlideApp.with(viewHolder.iconView).load(item.secondaryText).into(viewHolder.iconView);
      // tertiaryText is the shown name and secondaryText the icon URL, the same fields newIntent
      // later puts into the payment bundle.
      viewHolder.nameView.setText(item.tertiaryText);

      viewHolder.itemView.setTag(item);
      viewHolder.itemView.setOnClickListener(itemClickListener);
    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
      return items.size();
    }

    public void setItems(List<PlaceLabel> items) {
      // Replaces the list reference and redraws every row.
      this.items = items;
      notifyDataSetChanged();
    }
  }

  public void onPaymentSelected(PlaceLabel item) {

    // The name must equal "Google Pay" ignoring case: "google pay" counts, "Google Pay EU" does
    // not. The flag stays static until the next choice.
    PaymentConfirmationActivity.isGooglePay = item.tertiaryText.equalsIgnoreCase("Google Pay");

    // The membership flag chooses which package screen receives the selected method.
    startActivityForResult(
        isMembership
            ? MembershipPackageActivity.newIntent(this, item)
            : BuyPointsPackageActivity.newIntent(this, item),
        /*requestCode*/ 0);
  }
}
