/*
 * Builds a new post from text plus at most one photo or video, then uploads it. Photos come
 * through PickPhotoDialogFragment, which calls back onCamera or onGallery. Videos come from the
 * system capture intent with request code 3. onActivityResult reads the chosen media into the
 * inherited mFileData, so a later pick replaces an earlier one, and it toggles the preview.
 * submitPost chooses the upload URL and progress style by whether mFileData is set, then hands the
 * form fields to startUpload. The showThankPage override opens the thank-you screen and closes
 * this one.
 */
package com.taldavo.view.post;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.taldavo.FileUploadActivityBase;
import com.taldavo.R;
import com.taldavo.ThankActivity;
import com.taldavo.UploadFragment;
import com.taldavo.api.ApiClient;
import com.taldavo.data.FileData;
import com.taldavo.ui.ActivityHost;
import com.taldavo.util.AppUtils;
import com.taldavo.util.ImagePicker;
import com.taldavo.view.profile.fragment.PickPhotoDialogFragment;

import java.io.IOException;
import java.io.InputStream;

public class NewPostActivity extends FileUploadActivityBase implements PickPhotoDialogFragment.PhotoPickListener {
    private TextView postText;
    private View photoTakenView;
    private View videoTakenView;
    private CheckBox agbCheckbox;
    /**
     * Kept as a field so that the same instance that started a camera capture later loads the
     * captured image in onActivityResult.
     */
    private ImagePicker fileHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_secret);
        fileHelper = new ImagePicker();

        postText = findViewById(R.id.new_post_text);
        photoTakenView = findViewById(R.id.contact_photo_taken);
        videoTakenView = findViewById(R.id.new_post_video_taken);
        agbCheckbox = findViewById(R.id.agb_checkbox);

        findViewById(R.id.new_post_take_photo).setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;
            @Override
            public void onClick(View v) {
                // One-second debounce per button. lastClickTime starts at 0, so the first tap
                // always passes.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                showPhotoPicker();
            }
        });

        findViewById(R.id.new_post_record_video).setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                final Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // The capture starts only if some app can handle the intent; otherwise the tap
                // does nothing. The length limit in seconds comes from an integer resource.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, getResources().getInteger(R.integer.video_max_duration_sec));
                    startActivityForResult(intent, 3);
                }
            }
        });

        findViewById(R.id.new_post_create).setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                submitPost();
            }
        });
    }

    @Override
    protected void showThankPage() {
        startActivity(ThankActivity.getIntent(this, ThankActivity.THANK_MODE_POST));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks return early, so any media chosen earlier stays in mFileData.
        if (resultCode != RESULT_OK) {
            return;
        }

        try {
            // Branch 1 loads the image fileHelper captured, branch 2 reads the image at the
            // returned Uri, and branch 3 handles the video request started above.
            if (requestCode == 1) {
                mFileData = fileHelper.loadCapturedImage((Context) this);
                showMediaPreview(true);
            } else if (requestCode == 2) {
                mFileData = ImagePicker.readImage(this, data.getData());
                showMediaPreview(true);
            } else if (requestCode == 3) {
                final Uri videoUri = data.getData();
                final InputStream stream = getContentResolver().openInputStream(videoUri);
                // The whole video is read into memory as bytes. Its type label comes from a string
                // resource, and its MIME type from the Uri.
                mFileData = new FileData(AppUtils.readBytes(stream), getString(R.string.upload_video_type), AppUtils.getMimeType(this, videoUri));
                showMediaPreview(false);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
        }
    }

    private void showMediaPreview(boolean photoTaken) {
        if (photoTaken) {
            photoTakenView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden preview's space, so the layout does not
            // shift between photo and video.
            videoTakenView.setVisibility(View.INVISIBLE);
        } else {
            photoTakenView.setVisibility(View.INVISIBLE);
            videoTakenView.setVisibility(View.VISIBLE);
        }
    }

    void showPhotoPicker() {
        final PickPhotoDialogFragment dialogFragment = PickPhotoDialogFragment.newInstance();
        dialogFragment.show(getSupportFragmentManager(), dialogFragment.getTag());
    }

    private void submitPost() {
        final String description = postText.getText().toString();
        final boolean isEmpty = TextUtils.isEmpty(description);
        // A post needs text or media. Media alone is accepted with an empty description.
        if (isEmpty && mFileData == null) {
            Toast.makeText(this, R.string.error_new_post_no_data, Toast.LENGTH_SHORT).show();
            return;
        }
        final ApiClient client = ApiClient.getInstance(this);
        final String baseUrl = client.getBaseUrl();
        final String uploadUrl;
        if (mFileData == null) {
            // Progress style 0 is used for text-only posts and 1 when a file is uploaded.
            setUploadProgressStyle(0);
            uploadUrl = String.format("%1$s%2$s", baseUrl, getString(R.string.api_url_new_post_text));
        } else {
            setUploadProgressStyle(1);
            // The URL is a plain concatenation of base URL, data path and file name. For example,
            // base "B", path "P" and file "f.jpg" give "BPf.jpg".
            uploadUrl = String.format("%1$s%2$s%3$s", baseUrl, getString(R.string.api_url_new_post_data), mFileData.getFileName());
        }
        startUpload(uploadUrl,
                UploadFragment.TextFieldEntry.create("description", description),
                UploadFragment.TextFieldEntry.create("shareSocial", agbCheckbox.isChecked() ? "1" : "0"),
                UploadFragment.TextFieldEntry.create("copyrightWarranted", "1")
        );
    }

    @Override
    public void onCamera() {
        fileHelper.dispatchCapture((ActivityHost) this);
    }

    @Override
    public void onGallery() {
        ImagePicker.startPicker(this);
    }

    @Override
    public void onCancel() {
    }
}
