/*
 * Handles the result of a text send started by SendMessageListener: the listener's in-flight flag
 * is cleared on every outcome so sending works again, the input is emptied on success, and
 * failures show a snackbar.
 */
package com.taldavo.view.chat;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.taldavo.data.DataCallback;

class SendMessageCallback implements DataCallback<Boolean> {
    final SendMessageListener listener;
    final View view;

    SendMessageCallback(final SendMessageListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void updateDataSet(Boolean value) {
        listener.isSending = false;
        if (!value) {
            Snackbar.make(view, "Failed to send message", Snackbar.LENGTH_SHORT).show();
        } else {
            listener.fragment.chatMessageView.setText(null);
        }
    }

    @Override
    public void failed(String errorMessage) {
        listener.isSending = false;
        // A server reply of Not enough Points also opens the purchase dialog.
        if(errorMessage !=null && errorMessage.equalsIgnoreCase("Not enough Points")){
            listener.fragment.showPurchaseDialog(true, null);
        }
        Snackbar.make(view, "Failed to send message", Snackbar.LENGTH_SHORT).show();
    }
}
