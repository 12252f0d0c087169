/*
 * Shows the signed-in account's points balance and a paged list of point entries.
 * loadPointsSummary fetches the balance first, and only when that succeeds does it request page 1
 * of the list, with this fragment as the callback. updateDataSet feeds each page to the adapter
 * and switches between the list and the empty view. The endless scroll listener asks for further
 * pages through loadMorePoints, which sends the cursor of the last page received, so pages are
 * chained through the points field. Three buttons open the partner link, point purchase and
 * redemption screens, each ignoring repeat taps within one second.
 */
package com.taldavo.view.profile.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.taldavo.EndlessRecyclerViewScrollListener;
import com.taldavo.FragmentBase;
import com.taldavo.R;
import com.taldavo.adapter.PointsAdapter;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;
import com.taldavo.account.AccountStore;
import com.taldavo.model.profile.Bounds;
import com.taldavo.model.profile.ReportPage;
import com.taldavo.util.AppUtils;
import com.taldavo.view.packages.PaymentMethodActivity;
import com.taldavo.view.profile.activity.PartnerLinkActivity;
import com.taldavo.view.profile.activity.PointsRedeemActivity;

import java.util.ArrayList;

public class MyPointsActivityFragment extends FragmentBase implements DataCallback<ReportPage> {

  /**
   * Shown while a request is running and hidden by each success or failure callback.
   */
  private ProgressBar progressBar;
  private PointsAdapter pointsAdapter;
  private TextView pointsEarnedView;

  private RecyclerView pointsList;
  private TextView emptyView;
  private TextView pointsSumView;
  /**
   * Last page received. Its cursor is the token for the next request, so it stays null until the
   * first page arrives.
   */
  private ReportPage points;
  /**
   * Kept as a field so onActivityResult can reset its page count.
   */
  private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
  /**
   * Loaded in onCreateView. It supplies the mail hash and pass sent with every request.
   */
  AccountStore userAccount;

  public MyPointsActivityFragment() {
  }

  /**
   * A failed list request only hides the progress bar; rows already loaded stay.
   */
  @Override
  public void failed(String message) {
    progressBar.setVisibility(View.GONE);
  }

  /**
   * Any returning result reloads the balance and the first page, whatever the result code; only
   * the redeem screen is started for a result. The scroll listener counts pages from the start
   * again, so the later pages load once more after the first.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    endlessRecyclerViewScrollListener.resetState();
    loadPointsSummary();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created in onCreate rather than onCreateView, so the adapter and its rows survive when the
    // view is re-created.
    pointsAdapter = new PointsAdapter(new ArrayList<>());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_my_points, container, false);

    view.findViewById(R.id.nav_partner_link).setOnClickListener(new View.OnClickListener() {
      private long lastClickTime;

      @Override
      public void onClick(View v) {
        // Taps less than 1000 ms after the last accepted tap are dropped. For example, taps at
        // 5000 ms and 5600 ms open one screen.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
          return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        Intent intent = new Intent(getContext(), PartnerLinkActivity.class);
        startActivity(intent);
      }
    });

    View redeemButton = view.findViewById(R.id.nav_points_redeem);

    view.findViewById(R.id.nav_buy_points).setOnClickListener(new View.OnClickListener() {
      private long lastClickTime;

      @Override
      public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
          return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        Intent intent = PaymentMethodActivity.createIntent(getContext(), false);
        startActivity(intent);
      }
    });

    // Must be loaded before loadPointsSummary below, which reads it.
    userAccount = AccountStore.loadAccount(getContext());

    pointsSumView = view.findViewById(R.id.points_sum);
    pointsEarnedView = view.findViewById(R.id.points_earned);
    emptyView = view.findViewById(R.id.points_empty);

    pointsList = view.findViewById(R.id.points_list);

    progressBar = (ProgressBar) view.findViewById(R.id.indeterminateBar);
    progressBar.setIndeterminate(true);

    Context context = view.getContext();
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
    pointsList.setLayoutManager(linearLayoutManager);
    pointsList.setAdapter(pointsAdapter);

    // The listener decides when to load more and passes its own page number, which loadMorePoints
    // shifts by one.
    endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(
        linearLayoutManager) {
      @Override
      public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
        loadMorePoints(page, totalItemsCount);
      }
    };

    pointsList.addOnScrollListener(endlessRecyclerViewScrollListener);

    redeemButton.setOnClickListener(new View.OnClickListener() {
      private long lastClickTime;

      @Override
      public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
          return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        Intent intent = PointsRedeemActivity.createIntent(v.getContext());
        // Request code 0; onActivityResult does not look at it.
        startActivityForResult(intent, 0);
      }
    });

    // Runs after progressBar and the views are found, since the load shows the bar and the
    // callbacks fill those views.
    loadPointsSummary();

    return view;
  }

  /**
   * The balance comes first, and page 1 is requested only from its success callback, so a failed
   * balance leaves the list untouched.
   */
  private void loadPointsSummary() {

    progressBar.setVisibility(View.VISIBLE);

    ApiClient.getInstance(getContext()).getPointsBalance(getContext(), userAccount.getMailHash(), userAccount.pass, new DataCallback<Bounds>() {
      @Override
      public void updateDataSet(Bounds data) {
        showBalance(data);

        // Page 1 with a null cursor starts the list from the beginning; the result arrives in this
        // fragment's updateDataSet.
        ApiClient.getInstance(getContext()).getPointsList(getContext(), userAccount.getMailHash(), userAccount.pass, 1, MyPointsActivityFragment.this, null);
      }

      @Override
      public void failed(String message) {
        progressBar.setVisibility(View.GONE);
        // A null message only hides the progress bar.
        if (message != null) {
          // Shows a fixed text rather than the message received.
          Snackbar.make(pointsSumView, "Failed to update status.", Snackbar.LENGTH_SHORT).show();
        }
      }
    });

  }

  private void showBalance(Bounds data) {
    // The balance view shows data.sum() and the earned view shows the earned field, with the last
    // flag differing between the two.
    AppUtils.setPointsText(getContext(), pointsSumView, data.sum(), true);
    AppUtils.setPointsText(getContext(), pointsEarnedView, data.earned, false);
  }

  private void loadMorePoints(int page, int totalItemsCount) {
    // Sends the previous page's cursor, so points must already hold a page. The page number is the
    // listener's value plus one.
    ApiClient.getInstance(getContext()).getPointsList(getContext(), userAccount.getMailHash(), userAccount.pass, page + 1, this, points.cursor);
    progressBar.setVisibility(View.VISIBLE);
  }

  @Override
  public void updateDataSet(ReportPage data) {
    progressBar.setVisibility(View.GONE);

    points = data;

    // Page 1 replaces the list and later pages are appended; the empty view depends on the
    // adapter's total count, not on this page's size.
    pointsAdapter.applyUpdate(data);

    if (pointsAdapter.getItemCount() == 0) {
      pointsList.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    } else {
      emptyView.setVisibility(View.GONE);
      pointsList.setVisibility(View.VISIBLE);
    }
  }
}
