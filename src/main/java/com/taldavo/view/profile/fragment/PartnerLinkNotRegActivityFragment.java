/*
 * Tells a user without an account that registration is needed; its one button opens registration
 * and finishes the host activity.
 */
package com.taldavo.view.profile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldavo.FragmentBase;
import com.taldavo.R;
import com.taldavo.view.account.AccountRegisterActivity;

public class PartnerLinkNotRegActivityFragment extends FragmentBase {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_partner_link_not_reg, container, false);

    rootView.findViewById(R.id.nav_reg).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getContext(), AccountRegisterActivity.class);
        startActivity(intent);
        // Finishing the host takes it off the back stack, so leaving registration does not return
        // here.
        getActivity().finish();
      }
    });

    return rootView;
  }
}
