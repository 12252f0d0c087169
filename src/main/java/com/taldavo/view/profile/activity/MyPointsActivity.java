/*
 * Shows the points screen. The stored account's confirmation state picks either the full points
 * fragment or the one for unconfirmed users, and the full fragment is swapped in when the base
 * class reports that the user confirmed.
 */
package com.taldavo.view.profile.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.taldavo.AppCompatBackActivityBase;
import com.taldavo.R;
import com.taldavo.account.AccountStore;
import com.taldavo.view.profile.fragment.MyPointsActivityFragment;
import com.taldavo.view.profile.fragment.MyPointsNotRegActivityFragment;

public class MyPointsActivity extends AppCompatBackActivityBase {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_my_points);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		boolean isConfirmed = AccountStore.isConfirmed(this);
		
		// Decided once, at creation; a later confirmation is handled by onUserConfirmed.
		Fragment fragment = isConfirmed ? new MyPointsActivityFragment() : 
										   new MyPointsNotRegActivityFragment();
		
		transaction.add(R.id.fragmentContainer, fragment);
		transaction.commit();
	}

	@Override
	protected void onUserConfirmed() {
		FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = new MyPointsActivityFragment();
        // replace removes whatever fragment is in the container, so the unconfirmed fragment does
        // not stay beneath the new one.
        transaction.replace(R.id.fragmentContainer, fragment);
        transaction.commit();
		
	}

}
