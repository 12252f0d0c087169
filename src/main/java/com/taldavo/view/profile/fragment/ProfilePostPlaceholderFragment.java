/*
 * Shows one user's post activity for a single filter as a three-column grid that loads more items
 * while scrolling and reloads on pull-to-refresh. The user ID and filter come from the arguments
 * that newInstance sets. reloadWithFilter requests page 1 and the scroll listener requests later
 * pages through loadPosts; both pass this fragment to ApiClient, so results arrive in
 * updateDataSet and errors in failed. For the "commented" and "likes" filters, a flag on
 * ProfilePostFragment can make onCreateView show only the empty text and leave the list, adapter
 * and refresh layout unset.
 */
package com.taldavo.view.profile.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taldavo.EndlessRecyclerViewScrollListener;
import com.taldavo.R;
import com.taldavo.adapter.UserActivityAdapter;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;
import com.taldavo.data.Refreshable;
import com.taldavo.data.post.PostBase;
import com.taldavo.data.post.PostList;
import com.taldavo.util.AppUtils;
import com.taldavo.view.post.PostDetailsActivity;

import java.util.ArrayList;

public class ProfilePostPlaceholderFragment extends Fragment implements DataCallback<PostList<PostBase>>, UserActivityAdapter.ItemClickListener{

    private static final String ARG_FILTER = "filter";
    private static final String ARG_USER_ID = "user_id";
    /**
     * Owner of the listed activities; every request sends it unchanged.
     */
    private String userId;
    private UserActivityAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private EndlessRecyclerViewScrollListener scrollListener;
    private GridLayoutManager layoutManager;
    /**
     * Read from the arguments and rewritten by reloadWithFilter; the scroll listener reads this
     * field, so later pages use the same filter.
     */
    private String filter;
    private TextView emptyText;
    private View progressBar;

    public ProfilePostPlaceholderFragment() {
        // Required empty public constructor
    }

    /**
     * This hides the progress bar and stops the swipe spinner. The list is left as it was.
     */
    @Override
    public void failed(String error) {
        // The progress bar is assigned on every path through onCreateView, but refreshLayout stays
        // null when onCreateView returns early, hence the check only on the latter.
        setProgressVisible(false);
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist when the fragment is created through newInstance, which stores both
        // values.
        if (getArguments() != null) {
            userId = getArguments().getString(ARG_USER_ID);
            filter = getArguments().getString(ARG_FILTER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profilepostdetail_list, container, false);
        progressBar=view.findViewById(R.id.progress_bar);
        emptyText = view.findViewById(R.id.post_empty_text);
        // Case-insensitive match. When the matching ProfilePostFragment flag is set, the view is
        // returned with just the empty text, so adapter, scrollListener and refreshLayout stay
        // null and updateDataSet drops any result.
        if(filter.equalsIgnoreCase("commented")){
            if (ProfilePostFragment.commentsSelected){
                emptyText.setVisibility(View.VISIBLE);
                return view;
            }
        }else if(filter.equalsIgnoreCase("likes")){
            if (ProfilePostFragment.likesSelected){
                emptyText.setVisibility(View.VISIBLE);
                return view;
            }
        }
        final RecyclerView list = view.findViewById(R.id.profile_post_list);
        list.setHasFixedSize(true);
        // Three columns, vertical scrolling, not reversed.
        layoutManager = new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false);
        list.setLayoutManager(layoutManager);

        // Starts empty; this fragment receives item clicks through onItemClicked.
        adapter = new UserActivityAdapter(new ArrayList<>(),this);
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(final int page, final int totalItemsCount, RecyclerView view) {
                // Each load-more request goes through AppUtils.runIfOnline, the same wrapper
                // reloadWithFilter uses.
                AppUtils.runIfOnline(getActivity(), new Refreshable() {
                    @Override
                    public void refresh() {
                        loadPosts(filter, page, totalItemsCount);
                    }
                });
            }
        };

        // A pull gesture calls refresh, which resets paging before reloading.
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        list.addOnScrollListener(scrollListener);
        list.setAdapter(adapter);
        // The first load shows the progress bar; a swipe reload passes false because the swipe
        // spinner is already showing.
        reloadWithFilter(filter, true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void refresh() {
        // Clears the scroll listener's paging state so endless loading starts over once page 1 has
        // been fetched again.
        scrollListener.resetState();
        reloadWithFilter(filter, false);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param userId User ID.
     * @param filter Filter mode (e.g. "likes").
     */
    public static ProfilePostPlaceholderFragment newInstance(String userId, String filter) {
        ProfilePostPlaceholderFragment fragment = new ProfilePostPlaceholderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        args.putString(ARG_FILTER, filter);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadPosts(String filter, int page, int totalItemsCount) {
        // Logged with the tag "Filter".
        Log.d("Filter",filter);
        setProgressVisible(true);

        // The API page is one more than the listener's page, so a page of 1 from the listener
        // requests API page 2.
        ApiClient.getInstance(getContext()).getUserActivities(requireActivity(),filter, userId, this, page+1);
    }

    private void reloadWithFilter(final String filter, final boolean showProgress) {
        AppUtils.runIfOnline(getActivity(), new Refreshable() {
            @Override
            public void refresh() {
                if (showProgress) {
                    setProgressVisible(true);
                }
                // Stored before the request so later load-more calls use this filter.
                ProfilePostPlaceholderFragment.this.filter = filter;
                // The adapter is handed an empty PostList before page 1 is requested.
                adapter.updatePage(
                        new PostList<>(new ArrayList<>(), 1, 1, 12, 12));
                ApiClient.getInstance(getContext()).getUserActivities(requireActivity(),filter, userId, ProfilePostPlaceholderFragment.this, 1);
            }
        });
    }

    @Override
    public void updateDataSet(PostList<PostBase> postList) {
        // The progress bar is hidden even when the list was never set up.
        setProgressVisible(false);
        // Both are null when onCreateView returned early, and the result is then dropped.
        if (adapter != null && refreshLayout != null) {
            FragmentActivity hostActivity = getActivity();
            if (hostActivity != null) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(hostActivity);
                if (preferences != null) {
                    // Post IDs saved under "BLOCK_LIST" in the default preferences are set as
                    // hidden on the list before the adapter sees it; a missing key passes null.
                    postList.setHiddenIds(preferences.getStringSet("BLOCK_LIST", null));
                }
            }

            adapter.updatePage(postList);
            refreshLayout.setRefreshing(false);
            // Checked after updatePage, so the count reflects the new data.
            if(adapter.getItemCount()==0) {
                emptyText.setVisibility(View.VISIBLE);
            }
            else {
                emptyText.setVisibility(View.GONE);
            }
        }
    }

    private void setProgressVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        int visibility = visible ? View.VISIBLE : View.GONE;
        progressBar.setVisibility(visibility);
    }

    @Override
    public void onItemClicked(int postId) {
        // Opens the details screen for the clicked post.
        Intent intent = PostDetailsActivity.getIntent(getContext(), postId);
        startActivity(intent);
    }
}
