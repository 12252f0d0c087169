/*
 * Links one attachment upload to a simple finished/cancel listener. startUpload hands the file to
 * the UploadFragment taken from the fragment manager and registers this object as its ScreenHost.
 * From then on it receives the message, progress and finish callbacks and supplies the network
 * state. Results are shown as toasts in the given context.
 */
package com.taldavo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.taldavo.R;
import com.taldavo.UploadFragment;
import com.taldavo.data.FileData;
import com.taldavo.data.ScreenHost;

import java.util.Collections;

/**
 * Uploads a chat attachment through the retained UploadFragment and tells the listener when it
 * has arrived.
 */
public class UploadController implements ScreenHost {

    public interface OnFinishedListener {
        void finished();

        void onCancel();
    }

    private final Context context;
    private final FragmentManager fragmentManager;
    private final OnFinishedListener listener;

    public UploadController(Context context, FragmentManager fragmentManager, OnFinishedListener listener) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.listener = listener;
    }

    public void startUpload(FileData file, String url) {
        UploadFragment upload = UploadFragment.getInstance(fragmentManager);
        upload.setListener(this);
        // The request carries no text fields, only one data field built from the file's bytes,
        // file name and MIME type.
        upload.startUpload(url, Collections.<UploadFragment.TextFieldEntry>emptyList(),
                Collections.singletonList(new UploadFragment.DataFieldEntry(file.getData(), file.getFileName(), file.getMimeType())));
    }

    @Override
    public void onUploadProgress(int phase, int value) {
    }

    /** null means no connection; the upload was cancelled then. */
    @Override
    public void showMessage(String message) {
        // Only null is handled, by a toast and onCancel; any other message text is ignored here.
        if (message == null) {
            Toast.makeText(context, R.string.internet_error, Toast.LENGTH_LONG).show();
            listener.onCancel();
        }
    }

    /** Called once at the end with the success of the upload. */
    @Override
    public void onUploadFinished(boolean succeeded) {
        // On failure the listener hears nothing, neither finished nor onCancel; only a toast is
        // shown.
        if (succeeded)
            listener.finished();
        else
            Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public NetworkInfo getNetworkInfo() {
        // Null when there is no active network.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
