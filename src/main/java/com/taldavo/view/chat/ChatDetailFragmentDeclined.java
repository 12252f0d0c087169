/*
 * Shows the declined-request screen: the base class fills the chat fields in onCreate, and
 * onCreateView only inflates the decline layout.
 */
package com.taldavo.view.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taldavo.R;

public class ChatDetailFragmentDeclined extends ChatDetailFragmentBase {

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.chat_detail_decline, container, false);
	}
}
