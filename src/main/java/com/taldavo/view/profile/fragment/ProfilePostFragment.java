/*
 * Profile header with three tabs (own posts, comments, likes) over a ViewPager. Tapping a tab
 * container moves the pager to that page, and the page change listener moves the selection
 * indicator, whose array index equals the page index. The host pushes counts through
 * setEntriesCount, updateCommentsState and updateLikesState. Each of these sets the same adapter
 * on the pager again and adds one more page change listener. The static flags commentsSelected and
 * likesSelected record whether comments or likes are loading and are shared by every instance.
 */
package com.taldavo.view.profile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.taldavo.R;

public class ProfilePostFragment extends Fragment {

  private String userId;
  private ProfilePagerAdapter pagerAdapter;

  /**
   * Selection indicators indexed by page: 0 entries, 1 comments, 2 likes. The order must match the
   * adapter's titles.
   */
  private View[] selectors;
  private View commentsContainer;
  private ImageView commentsIcon;
  private ImageView likesIcon;
  private View likesContainer;

  /**
   * Static, so shared by all instances and kept across fragment re-creation in the same process;
   * true while a load is in progress.
   */
  public static boolean commentsSelected = false;
  public static boolean likesSelected = false;

  private ViewPager pager;

  private TextView entriesCountView;
  private TextView commentsCountView;
  private TextView likesCountView;

  /**
   * Shows only the indicator at the given index and hides the others; an index outside 0 to 2
   * hides all of them.
   */
  private void showSelectedTab(int selectedTabPos) {
    for (int i=0; i<selectors.length; i++) {
      if (i == selectedTabPos) {
        selectors[i].setVisibility(View.VISIBLE);
      } else {
        selectors[i].setVisibility(View.GONE);
      }
    }
  }

  /**
   * Use this factory method to create a new instance of this fragment using the provided parameters.
   *
   * @return A new instance of fragment ProfilePostFragment.
   */
  public static ProfilePostFragment newInstance(String userId) {
    ProfilePostFragment fragment = new ProfilePostFragment();
    Bundle args = new Bundle();
    args.putString("user_id", userId);
    fragment.setArguments(args);
    return fragment;
  }

  public ProfilePostFragment() {
    // Required empty public constructor
  }

  class PageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageSelected(int position) {
      showSelectedTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      userId = getArguments().getString("user_id");
    }
    // Uses this fragment's child fragment manager and needs an attached context. It is created
    // once per fragment and re-set on the pager after each count update.
    pagerAdapter = new ProfilePagerAdapter(requireContext(), getChildFragmentManager());
  }

  /**
   * Must be called after onCreateView, since it uses entriesCountView and pager.
   */
  public void setEntriesCount(int entriesCount) {

    entriesCountView.setText(String.valueOf(entriesCount));

    pager.setAdapter(pagerAdapter);
    // Each call adds one more listener; every one of them calls showSelectedTab with the same
    // position.
    pager.addOnPageChangeListener(new ProfilePostFragment.PageChangeListener());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_profile_post, container, false);

    // Three slots, matching the adapter's three pages.
    selectors = new View[3];

    View entriesContainer = view.findViewById(R.id.entries_container);
    entriesCountView = entriesContainer.findViewById(R.id.entries_count);
    selectors[0] = entriesContainer.findViewById(R.id.entries_selector);

    commentsContainer = view.findViewById(R.id.comments_container);
    commentsCountView = commentsContainer.findViewById(R.id.comments_count);
    // The icon is looked up from the root view, not from the comments container.
    commentsIcon = view.findViewById(R.id.commentsImageView);
    selectors[1] = commentsContainer.findViewById(R.id.comments_selector);

    likesContainer = view.findViewById(R.id.likes_container);
    likesCountView = likesContainer.findViewById(R.id.likes_count);
    likesIcon = view.findViewById(R.id.likesImageView);
    selectors[2] = likesContainer.findViewById(R.id.likes_selector);

    pager = view.findViewById(R.id.post_pager);
    pager.setAdapter(pagerAdapter);
    pager.addOnPageChangeListener(new PageChangeListener());

    entriesContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        pager.setCurrentItem(0);
      }
    });

    commentsContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        pager.setCurrentItem(1);
      }
    });

    likesContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        pager.setCurrentItem(2);
      }
    });

    // Matches the indicator to the starting page, for which no page-selected event arrives.
    showSelectedTab(pager.getCurrentItem());

    return view;
  }

  /**
   * Titles are resolved once in the constructor. Each page is a placeholder fragment built from
   * userId and that page's title.
   */
  public class ProfilePagerAdapter extends FragmentPagerAdapter {

    private final String[] titles = new String[3];

    ProfilePagerAdapter(Context context, FragmentManager fragmentManager) {
      super(fragmentManager);
      titles[0] = context.getResources().getString(R.string.post_filter_my_posts);
      titles[1] = context.getResources().getString(R.string.post_filter_comments);
      titles[2] = context.getResources().getString(R.string.post_filter_my_likes);
    }

    @Override
    public Fragment getItem(int position) {
      // The position indexes titles, so only 0 to 2 are valid, which getCount keeps the pager
      // within.
      return ProfilePostPlaceholderFragment.newInstance(userId, titles[position]);
    }

    @Override
    public int getCount() {
      return titles.length;
    }

  }

  /**
   * While in progress: shows the icon, sets the flag and disables taps on the container.
   * Otherwise: re-enables the container, clears the flag, hides the icon and writes the count. The
   * count is written only when not in progress.
   */
  public void updateCommentsState(int commentsCount, boolean inProgress) {
    if (inProgress) {
      commentsIcon.setVisibility(View.VISIBLE);
      commentsSelected = true;
      commentsContainer.setEnabled(false);
    } else {
      commentsContainer.setEnabled(true);
      commentsSelected = false;
      if (commentsIcon.getVisibility() == View.VISIBLE) {
        commentsIcon.setVisibility(View.GONE);
      }
      commentsCountView.setText(String.valueOf(commentsCount));
    }
    // Runs in both branches, after every state change.
    pager.setAdapter(pagerAdapter);
    pager.addOnPageChangeListener(new ProfilePostFragment.PageChangeListener());
  }

  /**
   * Same steps as updateCommentsState, applied to the likes views and flag.
   */
  public void updateLikesState(int likesCount, boolean inProgress) {
    if (inProgress) {
      likesIcon.setVisibility(View.VISIBLE);
      likesSelected = true;
      likesContainer.setEnabled(false);
    } else {
      likesContainer.setEnabled(true);
      likesSelected = false;
      if (likesIcon.getVisibility() == View.VISIBLE) {
        likesIcon.setVisibility(View.GONE);
      }
      likesCountView.setText(String.valueOf(likesCount));
    }
    pager.setAdapter(pagerAdapter);
    pager.addOnPageChangeListener(new ProfilePostFragment.PageChangeListener());
  }
}
