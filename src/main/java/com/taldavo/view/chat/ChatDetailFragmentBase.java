/*
 * Copies the chat detail arguments into protected fields that the detail subclasses read when
 * building their views. Each key is read only when present, so a missing key leaves the field at
 * its default: 0 for the thread id and null for the name and flag. getArguments() must be non-null
 * before this runs.
 */
package com.taldavo.view.chat;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.taldavo.FragmentBase;
import com.taldavo.data.chat.Message;

public class ChatDetailFragmentBase extends FragmentBase {

	protected int threadId;
	protected String userName;
	/**
	 * Boxed, so it stays null rather than false when "is_my_request" was not passed.
	 */
	protected Boolean isMyRequest;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments().containsKey("chat_thread_id")) {
			threadId = getArguments().getInt("chat_thread_id");
		}
		if (getArguments().containsKey("user_name")) {
			userName = getArguments().getString("user_name");
		}
		if (getArguments().containsKey("chat_model")) {
			Message chat = getArguments().getParcelable("chat_model");
		}
		if (getArguments().containsKey("is_my_request")) {
			isMyRequest = getArguments().getBoolean("is_my_request");
		}
	}
}
