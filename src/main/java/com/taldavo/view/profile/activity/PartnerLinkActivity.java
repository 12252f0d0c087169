/*
 * Shows the partner link screen. Whether the stored account has a mail address picks either the
 * full partner link fragment or the one for unregistered users.
 */
package com.taldavo.view.profile.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.taldavo.AppCompatBackActivityBase;
import com.taldavo.R;
import com.taldavo.account.AccountStore;
import com.taldavo.view.profile.fragment.PartnerLinkActivityFragment;
import com.taldavo.view.profile.fragment.PartnerLinkNotRegActivityFragment;

public class PartnerLinkActivity extends AppCompatBackActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_partner_link);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Checked only at creation; adding a mail later does not swap the fragment while this
        // screen is open.
        boolean hasMail = AccountStore.hasMail(this);

        Fragment fragment = hasMail ? new PartnerLinkActivityFragment() : new PartnerLinkNotRegActivityFragment();

        transaction.add(R.id.fragmentContainer, fragment);
        transaction.commit();
	
	}

}
