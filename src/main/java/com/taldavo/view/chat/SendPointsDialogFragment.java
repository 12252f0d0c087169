/*
 * Dialog that asks how many points to send to a named user; create it with newInstance so the name
 * survives recreation. OK validates the input and, if a target fragment is set, delivers the
 * amount as the "result_points" extra through that fragment's onActivityResult with RESULT_OK,
 * then closes. Without a target fragment, a valid OK does nothing and the dialog stays open.
 * Cancel only closes.
 */
package com.taldavo.view.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.taldavo.R;

public class SendPointsDialogFragment extends DialogFragment {
	public static final String CLASS_NAME = SendPointsDialogFragment.class.getName();
	private static final String ARG_USER_NAME = "arg_user_name";

	private EditText pointsInput;

	private String userName;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The arguments are kept across a restore, so the name is read on every creation.
		if (getArguments() == null) {
			return;
		}

		userName = getArguments().getString(ARG_USER_NAME);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.send_points_dialog_fragment, container, false);

		pointsInput = view.findViewById(R.id.points_edit);
		TextView textView = view.findViewById(R.id.points_description);
		// A null name, for example when there are no arguments, is passed to the format as is.
		textView.setText(String.format(getString(R.string.send_points_description_format), userName));

		view.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateAmount()) {
					Fragment fragment = getTargetFragment();
					if (fragment != null) {
						Intent intent = new Intent();
						// Validation has already ensured the text is non-empty, digits only and
						// greater than zero.
						Integer points = Integer.valueOf(pointsInput.getText().toString());
						intent.putExtra("result_points", points);
						fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

						dismiss();
					}
				} else {
					return;
				}
			}
		});
		view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		return view;
	}

	/**
	 * Clears any earlier error first. Input that is not empty and contains a non-digit, such as
	 * "-5" or "1.5", fails as a format error. Input that is empty or only digits but not above
	 * zero, such as "0" or "000", fails as a zero error. Input like "12" passes.
	 */
	private boolean validateAmount() {
		boolean pointsValid = true;
		String errorMsg;
		pointsInput.setError(null);
		String pointsStr = pointsInput.getText().toString();

		if (!TextUtils.isEmpty(pointsStr) && !TextUtils.isDigitsOnly(pointsStr)) {
			pointsValid = false;
			errorMsg = getString(R.string.send_points_wrong_format);
			pointsInput.setError(errorMsg);
		} else if (TextUtils.isEmpty(pointsStr) || Float.valueOf(pointsStr) <= 0) {
			pointsValid = false;
			errorMsg = getString(R.string.send_points_zero);
			pointsInput.setError(errorMsg);
		}
		return pointsValid;
	}

	/**
	 * The name goes into the arguments bundle, which the fragment keeps across recreation, and
	 * onCreate reads it back.
	 */
	public static SendPointsDialogFragment newInstance(String userName) {
		SendPointsDialogFragment fragment = new SendPointsDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_USER_NAME, userName);
		fragment.setArguments(args);
		return fragment;
	}
}
