/*
 * Explains points and offers a registration link that opens AccountRegisterActivity and closes
 * this screen.
 */
package com.taldavo.view.profile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taldavo.AppCompatBackActivityBase;
import com.taldavo.R;
import com.taldavo.view.account.AccountRegisterActivity;

public class MyPointsWhyActivity extends AppCompatBackActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_points_why);
		
		View navReg = findViewById(R.id.nav_reg);
		navReg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(getBaseContext(), AccountRegisterActivity.class);
				startActivityForResult(intent, 0);
				// finish runs right after registration starts, so going back from registration
				// does not return here.
				finish();
			}
		});
	}

}
