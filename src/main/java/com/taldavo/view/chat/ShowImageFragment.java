/*
 * Full-screen dialog that downloads one chat attachment image, using the app's shared auth
 * headers, and displays it. It records the attachment id as viewed in default shared preferences.
 * Once the bitmap is ready, a share button appears that saves the image to the public Pictures
 * folder. Saving needs write-storage permission. When permission is missing it is requested, and a
 * grant in onRequestPermissionsResult clicks the share button again, which repeats the check and
 * then saves.
 */
package com.taldavo.view.chat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.taldavo.R;
import com.taldavo.api.ConversationApi;
import com.taldavo.data.RequestHeaders;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ShowImageFragment extends DialogFragment {

	private static final String ARG_CONVERSATION_ID = "arg_conversation_id";
	private static final String ARG_ATTACHMENT_ID = "arg_attachment_id";

	public static final String CLASS_NAME = ShowImageFragment.class.getName();

	private String conversationId;
	private String attachmentId;
	private View progressBar;
	private View shareButton;
	/**
	 * Request code that onRequestPermissionsResult matches to know the save flow asked for
	 * permission.
	 */
	private static final int WRITE_STORAGE_PERMISSION = 45;

	/**
	 * Returns true only if permission is already granted. Otherwise it may show a rationale toast,
	 * starts the request and returns false, and saving continues in onRequestPermissionsResult.
	 */
	private boolean requestStoragePermission() {
		if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}

		if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			Toast.makeText(requireContext(), getString(R.string.storage_write_permission_message), Toast.LENGTH_LONG).show();
		}

		String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
		requestPermissions(permission, WRITE_STORAGE_PERMISSION);
		return false;
	}

	private void markAttachmentViewed() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor editor = prefs.edit();
		Set<String> attachments;

		// The id is added to a copy of the stored set; repeating the same id leaves the set
		// unchanged. With no stored key, a new set holding only this id is written.
		if (prefs.contains("viewed_attachments")) {
			Set<String> stored = prefs.getStringSet("viewed_attachments", null);
			// the set returned by SharedPreferences must not be modified, so work on a copy
			attachments = stored != null ? new HashSet<>(stored) : null;
			if (attachments != null) {
				attachments.add(String.valueOf(attachmentId));
			}
		} else {
			attachments = new HashSet<>();
			attachments.add(String.valueOf(attachmentId));
		}
		editor.putStringSet("viewed_attachments", attachments);
		editor.apply();
		editor.commit();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() == null) {
			return;
		}

		conversationId = getArguments().getString(ARG_CONVERSATION_ID);
		attachmentId = getArguments().getString(ARG_ATTACHMENT_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_show_image, container, false);
		// The attachment counts as viewed as soon as the view is built, before the image has
		// loaded.
		markAttachmentViewed();

		view.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		// Only the Authorization and Accept values are copied from the shared request headers into
		// the Glide request.
		HashMap<String, String> headers = RequestHeaders.getInstance().getHeaders();
		final LazyHeaders requestHeaders = new LazyHeaders.Builder()
				.addHeader("Authorization", headers.get("Authorization"))
				.addHeader("Accept", headers.get("Accept"))
				.build();

		ImageView imageView = view.findViewById(R.id.imageView);

		// The URL is the API base URL, then the attachment path formatted with the conversation
		// id, then the attachment id appended.
		String serverUrl = ConversationApi.getInstance(requireContext()).getBaseUrl() + String.format(getString(R.string.api_url_attachment_get_format), String.valueOf(conversationId)) + attachmentId;
		GlideUrl glideUrl = new GlideUrl(serverUrl, requestHeaders);

		progressBar = view.findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);
		shareButton = view.findViewById(R.id.shareButton);
		Glide.with(requireContext())
				.asBitmap()
				.load(glideUrl)
				.listener(new RequestListener<Bitmap>() {
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
						// The context check covers a failure that arrives after the fragment has
						// detached.
						Context context = getContext();
						if (context != null) {
							progressBar.setVisibility(View.GONE);
							Toast.makeText(
									context,
									context.getString(R.string.failed_load_image),
									Toast.LENGTH_SHORT
							).show();
						}
						// Returning false lets Glide go on with its normal failure handling for
						// the target.
						return false;
					}

					@Override
					public boolean onResourceReady(final Bitmap resource, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
						progressBar.setVisibility(View.GONE);
						// The share button appears only after a successful load, and its listener
						// holds on to this exact bitmap.
						shareButton.setVisibility(View.VISIBLE);
						shareButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (requestStoragePermission()) {
									saveImage(resource);
								}
							}
						});
						// Returning false lets Glide still set the bitmap on the image view.
						return false;
					}
				}).into(imageView);

		return view;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case WRITE_STORAGE_PERMISSION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Clicking again reruns the share listener, which now finds permission granted
					// and saves. Any other request code is ignored.
					shareButton.performClick();
				} else {
					Toast.makeText(requireContext(), "Zum Speichern der Datei in der Galerie ist eine Erlaubnis erforderlich", Toast.LENGTH_LONG).show();
				}
				return;
		}
	}

	public static ShowImageFragment newInstance(int conversationId, String attachmentId) {
		ShowImageFragment fragment = new ShowImageFragment();
		Bundle args = new Bundle();
		// The conversation id is stored as a string because onCreate reads both ids with
		// getString.
		args.putString(ARG_CONVERSATION_ID, String.valueOf(conversationId));
		args.putString(ARG_ATTACHMENT_ID, attachmentId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Writes a full-quality JPEG named JPEG_yyyyMMdd_HHmmss.jpg into Pictures/ChatApp. Returns
	 * null when the folder cannot be created, and null after a logged write failure, with no
	 * scan and no toast.
	 */
	private String saveImage(Bitmap image) {
		String savedImagePath = null;

		String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
		File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/ChatApp");
		boolean success = true;
		// When the folder already exists, success stays true; otherwise it is the result of
		// mkdirs.
		if (!storageDir.exists()) {
			success = storageDir.mkdirs();
		}
		if (success) {
			File imageFile = new File(storageDir, imageFileName);
			savedImagePath = imageFile.getAbsolutePath();
			try {
				OutputStream fOut = new FileOutputStream(imageFile);
				image.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.close();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			// The media scan lets the gallery list the new file right away.
			scanMediaFile(savedImagePath);
			Toast.makeText(requireContext(), getString(R.string.image_save_message), Toast.LENGTH_LONG).show();
		}
		return savedImagePath;
	}

	private void scanMediaFile(String photoPath) {
		// Broadcasts a scan request for the file URI through the hosting activity.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(photoPath);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		requireActivity().sendBroadcast(mediaScanIntent);
	}

	@Override
	public int getTheme() {
		// The theme makes the dialog fill the screen.
		return R.style.FullScreenDialogTheme;
	}
}
