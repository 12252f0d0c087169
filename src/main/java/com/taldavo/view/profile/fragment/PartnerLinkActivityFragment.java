/*
 * Shows the user's partner link with a copy button, plus two texts that state the app-install
 * reward. onCreateView fills in the link from the session and the partner code from the stored
 * user name, then hides the content behind a progress bar and requests the points settings.
 * updateDataSet looks for the "appinstall" tag in the result and formats its value into both
 * texts. showLoading switches between content and progress bar.
 */
package com.taldavo.view.profile.fragment;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.taldavo.FragmentBase;
import com.taldavo.R;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;
import com.taldavo.data.UserSession;
import com.taldavo.account.AccountStore;
import com.taldavo.model.profile.Tag;

import java.text.DecimalFormat;
import java.util.List;

public class PartnerLinkActivityFragment extends FragmentBase implements DataCallback<List<Tag>> {

  /**
   * Drops trailing zeros and keeps at most two decimals; for example 50.0 prints "50" and 12.5
   * prints "12.5".
   */
  private DecimalFormat decimalFormat = new DecimalFormat("#.##");
  protected ProgressBar progressBar;

  private TextView headerView;
  private TextView footerView;
  private String partnerCode;
  protected View container;

  public PartnerLinkActivityFragment() {
  }

  @Override
  public void updateDataSet(List<Tag> data) {
    showLoading(false);

    // Used when no "appinstall" tag is present, for example when the list is empty.
    double installReward = 50;
    // The first matching tag wins; later ones are ignored.
    for (int j=0; j<data.size(); j++) {
      Tag t = data.get(j);
      if (t.key.equals("appinstall")) {
        installReward = t.value;
        break;
      }
    }

    // section1 takes only the reward; section2 takes the reward and then the partner code.
    headerView.setText(String.format(getString(R.string.partner_link_section1), decimalFormat.format(installReward)));
    footerView.setText(String.format(getString(R.string.partner_link_section2), decimalFormat.format(installReward), partnerCode));
  }

  @Override
  public void failed(String message) {
    // On failure the content is shown again, with the two texts left as inflated.
    showLoading(false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_partner_link, container, false);

    this.container = rootView.findViewById(R.id.container);
    progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
    headerView = rootView.findViewById(R.id.partner_header);
    footerView = rootView.findViewById(R.id.partner_footer);

    TextView linkView = rootView.findViewById(R.id.partner_link_url);
    View copyView = rootView.findViewById(R.id.partner_link_url_copy);

    // Read before the request starts so updateDataSet can use it.
    partnerCode = AccountStore.getStoredUserName(getContext());

    linkView.setText(UserSession.getInstance().affiliateLink);

    copyView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the text currently shown, not a value read again from the session.
        ClipData clip = ClipData.newPlainText("PARTNER-LINK", linkView.getText());
        cm.setPrimaryClip(clip);

        Snackbar.make(v, R.string.partner_link_copied_success_message, Snackbar.LENGTH_SHORT).show();
      }
    });

    showLoading(true);
    ApiClient.getInstance(getContext()).getPointsSettings(getContext(), this);

        return rootView;
    }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
  protected void showLoading(boolean show) {
    setLoadingVisibility(show, true);
  }

  /**
   * With show true the progress bar appears, and the content is hidden only when force is true.
   * With show false the content always reappears. showLoading always passes force, so both
   * directions apply.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
  protected void setLoadingVisibility(boolean show, boolean force) {

    int containerVisibility = show ? View.GONE : View.VISIBLE;
    if (containerVisibility == View.VISIBLE || force) {
      container.setVisibility(containerVisibility);
    }

    int pbVisibility = show ?  View.VISIBLE : View.GONE;
    progressBar.setVisibility(pbVisibility);
  }

}
