/*
 * Click handler for the send button: it reads the fragment's input and sends it to the fragment's
 * thread, while isSending blocks further clicks until SendMessageCallback resets it.
 */
package com.taldavo.view.chat;

import android.text.TextUtils;
import android.view.View;

import com.taldavo.api.ConversationApi;

class SendMessageListener implements View.OnClickListener {
    final ChatDetailFragment fragment;
    boolean isSending = false;

    SendMessageListener(final ChatDetailFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View view) {

        if(isSending) return;
        else isSending = true;

        String message = fragment.chatMessageView.getText().toString();
        // Empty text resets the flag here, since no callback will arrive to do it.
        if (TextUtils.isEmpty(message)) {
            isSending = false;
            return;
        }

        ConversationApi.getInstance(fragment.getContext()).sendMessage(
            fragment.requireContext(),
            fragment.threadId,
            message,
            new SendMessageCallback(this,view));
    }


}
