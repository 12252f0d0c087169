/*
 * Screen for users without an account: one button opens registration and closes the host activity,
 * and the other opens an explanation of points.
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
import com.taldavo.view.profile.activity.MyPointsWhyActivity;

public class MyPointsNotRegActivityFragment extends FragmentBase {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_my_points_not_reg, container, false);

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

    rootView.findViewById(R.id.nav_my_points_why).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getContext(), MyPointsWhyActivity.class);
        startActivity(intent);
      }
    });

    return rootView;
  }
}
