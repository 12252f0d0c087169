/*
 * Runs an upload from a screen. startUpload opens a progress dialog the user can't dismiss and
 * hands the text fields and the optional file to the upload fragment. The fragment's callbacks
 * then move the dialog and end it. onUploadFinished closes the dialog and, on success, calls the
 * subclass's showThankPage.
 */
package com.taldavo;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.taldavo.data.FileData;
import com.taldavo.data.ScreenHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A screen that uploads a form with an optional file through the retained UploadFragment and
 * shows the progress; a successful upload opens the screen's thank-you page.
 */
public abstract class FileUploadActivityBase extends AppCompatBackActivityBase implements ScreenHost {

    protected FileData mFileData;
    private UploadFragment upload;
    private ProgressDialog progressDialog;
    private int progressStyle = ProgressDialog.STYLE_SPINNER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set again in every onCreate, so callbacks of the fragment taken from the
        // fragment manager reach the current activity instance.
        upload = UploadFragment.getInstance(getSupportFragmentManager());
        upload.setListener(this);
    }

    protected abstract void showThankPage();

    /** ProgressDialog.STYLE_SPINNER (0) or STYLE_HORIZONTAL (1) for the next upload. */
    protected void setUploadProgressStyle(int style) {
        progressStyle = style;
    }

    protected void startUpload(String url, UploadFragment.TextFieldEntry... fields) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(progressStyle);
        // A maximum of 100 matches the percentage that phase 2 reports.
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.upload_progress_text));
        progressDialog.show();
        List<UploadFragment.DataFieldEntry> data = new ArrayList<>();
        // Without mFileData the data list stays empty and only the text fields are sent.
        if (mFileData != null)
            data.add(new UploadFragment.DataFieldEntry(mFileData.getData(), mFileData.getFileName(), mFileData.getMimeType()));
        upload.startUpload(url, Arrays.asList(fields), data);
    }

    /** Phase 2 reports the percentage sent. */
    @Override
    public void onUploadProgress(int phase, int value) {
        if (phase == 2 && progressDialog != null)
            progressDialog.setProgress(value);
    }

    @Override
    public void showMessage(String message) {
        // A null message stands for a failed connection. Answers containing "success" are not
        // shown as a toast.
        if (message == null)
            Toast.makeText(this, R.string.internet_error, Toast.LENGTH_LONG).show();
        else if (!message.contains("success"))
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUploadFinished(boolean succeeded) {
        if (progressDialog != null)
            progressDialog.dismiss();
        // Clearing the field turns later progress calls into no-ops through the null check in
        // onUploadProgress.
        progressDialog = null;
        if (succeeded)
            showThankPage();
    }

    @Override
    public NetworkInfo getNetworkInfo() {
        // getActiveNetworkInfo returns null when no network is active.
        return ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
