/*
 * Starts the camera or the gallery through an ActivityHost and turns the chosen image into
 * FileData. The camera path keeps state: dispatchCapture creates the target file and remembers its
 * path in this instance, and loadCapturedImage later reads that same path, so both calls must use
 * the same ImagePicker. The gallery path is static: startPicker launches the picker, and readImage
 * reads the content Uri that comes back.
 */
package com.taldavo.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.taldavo.data.FileData;
import com.taldavo.ui.ActivityHost;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes a photo with the camera (result request code 1) or picks one from the gallery (request
 * code 2), and reads the chosen image.
 */
public class ImagePicker {

    public static final int REQUEST_CAPTURE = 1;
    public static final int REQUEST_PICK = 2;

    private String filePath;

    /** Starts the camera, which writes the photo to a new file of the app. */
    public void dispatchCapture(ActivityHost host) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can take a photo, nothing is started and no file is created.
        if (intent.resolveActivity(host.getPackageManager()) == null) {
            return;
        }
        try {
            File file = createImageFile(host.getContext());
            filePath = file.getAbsolutePath();
            // The camera app gets a FileProvider Uri with write permission so it can fill the
            // file; the authority built here must match the one the provider is registered under.
            Uri uri = FileProvider.getUriForFile(host.getContext(), host.getContext().getPackageName() + ".fileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            host.startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (IOException e) {
            // If the file cannot be created, the camera is not started and filePath keeps its
            // earlier value.
            e.printStackTrace();
        }
    }

    /** Opens the gallery to pick an image. */
    public static void startPicker(ActivityHost host) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        host.startActivityForResult(intent, REQUEST_PICK);
    }

    public static File createImageFile(Context context) throws IOException {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null)
            dir = context.getFilesDir();
        // createTempFile puts random digits between the prefix and the suffix, so two shots taken
        // in the same second still get different files; the external pictures folder is used when
        // there is one, the internal files folder otherwise.
        return File.createTempFile("JPEG_" + stamp + "_", ".jpg", dir);
    }

    public String getFilePath() {
        return filePath;
    }

    /** The photo that the camera wrote. */
    public FileData loadCapturedImage(Context context) throws IOException {
        // Needs an earlier dispatchCapture on this instance; while filePath is still null, the
        // File constructor throws.
        File file = new File(filePath);
        try (InputStream in = new FileInputStream(file)) {
            return new FileData(AppUtils.readBytes(in), file.getName(), "image/jpeg");
        }
    }

    /** The image behind a content URI from the gallery. */
    public static FileData readImage(Context context, Uri uri) throws IOException {
        String mimeType = context.getContentResolver().getType(uri);
        String name = uri.getLastPathSegment();
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null)
                throw new IOException("cannot read " + uri);
            // A missing MIME type falls back to image/jpeg. The name is the Uri's last path
            // segment, which may be null.
            return new FileData(AppUtils.readBytes(in), name, mimeType != null ? mimeType : "image/jpeg");
        }
    }
}
