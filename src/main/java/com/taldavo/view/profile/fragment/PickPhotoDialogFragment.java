/*
 * Bottom sheet with camera, gallery and cancel choices. On attach the listener is the target
 * fragment if one is set, otherwise the host context. Each button reports its choice to that
 * listener and then dismisses the sheet, and detaching clears the listener.
 */
package com.taldavo.view.profile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.taldavo.R;

public class PickPhotoDialogFragment extends BottomSheetDialogFragment {

  /**
   * Either the target fragment or the host context; null after detach.
   */
  private PhotoPickListener listener;

  /**
   * Use this factory method to create a new instance of this fragment.
   *
   * @return A new instance of fragment PickPhotoDialogFragment.
   */
  public static PickPhotoDialogFragment newInstance() {
    PickPhotoDialogFragment fragment = new PickPhotoDialogFragment();
    // The arguments are empty but set, so getArguments returns a Bundle rather than null.
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  public PickPhotoDialogFragment() {
    // Required empty public constructor
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // The target fragment takes precedence over the activity. The cast needs the chosen object to
    // implement PhotoPickListener, or attaching throws ClassCastException.
    Fragment parent = getTargetFragment(); //check target fragment
    if(parent != null){
      listener = (PhotoPickListener) parent;
      return;
    }
    listener = (PhotoPickListener) context; //check activity
  }

  @Override
  public int getTheme() {
    return R.style.BottomSheetDialogTheme;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_takephoto_dialog, container, false);

    view.findViewById(R.id.take_photo_camera).setOnClickListener(new View.OnClickListener() {
      private long lastClickTime;

      @Override
      public void onClick(View v) {
        // Each button keeps its own lastClickTime, so quick taps on two different buttons do not
        // block each other.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
          return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        if (listener != null) {
          listener.onCamera();
        }
        // The sheet is dismissed whether or not a listener was set.
        dismiss();
      }
    });

    view.findViewById(R.id.take_photo_gallery).setOnClickListener(new View.OnClickListener() {
      private long lastClickTime;

      @Override
      public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
          return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        if (listener != null) {
          listener.onGallery();
        }
        dismiss();
      }
    });

    view.findViewById(R.id.take_photo_cancel).setOnClickListener(new View.OnClickListener() {
      private long lastClickTime;

      @Override
      public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
          return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        if (listener != null) {
          listener.onCancel();
        }
        dismiss();
      }
    });

    return view;
  }

  @Override
  public void onDetach() {
    // Cleared before the base detach so no later click reaches a host the sheet has left.
    listener = null;
    super.onDetach();
  }

  /**
   * Implemented by the target fragment or the host activity.
   */
  public interface PhotoPickListener {
    void onCamera();
    void onGallery();
    void onCancel();
  }

}
