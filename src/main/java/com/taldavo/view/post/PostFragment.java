/*
 * Shows a paged, pull-to-refresh list of posts for a filter string taken from the arguments, with
 * an optional week/month/all toggle group that switches the filter. loadFilter asks for page 1,
 * the endless scroll listener asks for later pages through loadPage, and each reply arrives in
 * updateDataSet. There, blocked ids are set on the page, the page goes to the adapter, and the
 * view switches between the list and an empty text. A successful delete from the view model
 * triggers a delayed swipe refresh that resets paging and reloads the current filter. Results from
 * the comments and profile screens either reload the list or patch one post's comment count.
 */
package com.taldavo.view.post;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taldavo.EndlessRecyclerViewScrollListener;
import com.taldavo.R;
import com.taldavo.adapter.PostAdapter;
import com.taldavo.adapter.PostRendererRegistry;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;
import com.taldavo.data.Refreshable;
import com.taldavo.data.post.PostDetail;
import com.taldavo.data.post.PostList;
import com.taldavo.data.post.SuccessResponse;
import com.taldavo.util.AppUtils;
import com.taldavo.view.chat.ChatDetailFragment;
import com.taldavo.view.post.viewmodel.PostViewModel;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 */
public class PostFragment extends PostFragmentBase implements DataCallback<PostList<PostDetail>> {

    /**
     * Replaced by the "filter" argument when arguments exist and by the filter of each loadFilter
     * run; loadPage, reload and emptyTextFor read it.
     */
    private String filter = "neuste";
    /**
     * When true, the first load waits for the week toggle to be checked in onCreateView instead of
     * starting in onCreate.
     */
    private boolean hasSubFilter = false;
    private RecyclerView recyclerView;
    private PostAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private EndlessRecyclerViewScrollListener scrollListener;
    private ProgressBar progressBar;
    private TextView emptyText;
    private static final String TAG = PostFragment.class.getName();
    private PostViewModel viewModel;

    /**
     * Only stops the swipe spinner and the progress bar; both may still be null, since loading can
     * start in onCreate before the views exist.
     */
    @Override
    public void failed(String message) {
        if(refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Read from string resources in onCreate; each toggle loads its key as the filter.
     */
    private String weekFilterKey, monthFilterKey, allFilterKey;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: "+ requestCode);
        // Result code 10 reloads whatever the request code was, while result code 13 on request
        // code 1 carries a post id and comment count for the adapter.
        if(resultCode == 10) {
            reload();
        } else if (requestCode == 1 &&
                resultCode == 13){
            if(data != null){
                int postId = data.getIntExtra("post_id", -1);
                Log.d(TAG, "onActivityResult: PostId"+ postId);
                // -1 is the default for an absent extra, so a missing id or count changes nothing.
                if(postId != -1){
                    int commentCount = data.getIntExtra("comments_count", -1);
                    if(commentCount != -1) {
                        adapter.updatePost(postId, commentCount);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weekFilterKey = getString(R.string.post_filter_week_key);
        monthFilterKey = getString(R.string.post_filter_month_key);
        allFilterKey = getString(R.string.post_filter_all_key);
        if(getArguments() != null) {
            Bundle bundle = getArguments();
            filter = bundle.getString("filter");
            hasSubFilter = bundle.getBoolean("has_sub_filter", false);
        }
        // Built in onCreate, before any view, so the load started just below has an adapter to
        // fill, and onCreateView attaches this same adapter each time the view is made.
        adapter = new PostAdapter(new ArrayList<>(), new PostRendererRegistry(requireContext(), this), this);
        if(!hasSubFilter){
            // Loading starts before onCreateView; updateDataSet returns early while the views it
            // needs are still missing.
            loadFilter(filter, true);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_list, container, false);
        emptyText = view.findViewById(R.id.post_empty_text);
        recyclerView = view.findViewById(R.id.post_list);
        // Set the adapter
        Context context = view.getContext();

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Each page the listener reports is requested through loadPage, which asks the server for
        // page + 1 of the current filter.
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(final int page, final int totalItemsCount, RecyclerView view) {
                AppUtils.runIfOnline(getActivity(), new Refreshable() {
                    @Override
                    public void refresh() {
                        loadPage(filter, page, totalItemsCount);
                    }
                });

            }
        };
        // Adds the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(scrollListener);

        progressBar = view.findViewById(R.id.indeterminateBar);
        // Shown at once for the initial load; updateDataSet, failed, onStart and onStop hide it.
        if(progressBar!=null) {
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }

        // Each toggle loads its filter only when it becomes checked, so the one being unchecked in
        // the group sends no request.
        if(hasSubFilter) {
            View filterGroup = view.findViewById(R.id.post_filter_group);
            filterGroup.setVisibility(View.VISIBLE);

            CompoundButton filterWeek = filterGroup.findViewById(R.id.post_filter_week);
            filterWeek.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b) {
                        loadFilter(weekFilterKey, true);
                    }
                }
            });

            CompoundButton filterMonth = filterGroup.findViewById(R.id.post_filter_month);
            filterMonth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        loadFilter(monthFilterKey, true);
                    }
                }
            });

            CompoundButton filterAll = filterGroup.findViewById(R.id.post_filter_all);
            filterAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        loadFilter(allFilterKey, true);
                    }
                }
            });

            //Week is checked by default!
            filterWeek.setChecked(true);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // The same listener field is called directly by observeRefresh after a delete.
        refreshLayout.setOnRefreshListener(refreshListener);
        this.initViewModel();
        this.observeRefresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hides the bar when the adapter already holds posts, as when the fragment starts again
        // with a filled list.
        if(adapter != null && adapter.getItemCount() != 0) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Arguments are read back in onCreate, so the filter and toggle flag survive recreation of the
     * fragment.
     */
    public static PostFragment newInstance(String filter, boolean hasSubFilter) {
        PostFragment fragment = new PostFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("has_sub_filter", hasSubFilter);
        bundle.putString("filter", filter);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViewModel() {
        viewModel = new ViewModelProvider(this).get(PostViewModel.class);
    }

    private void reload() {
        // The scroll listener's paging state is reset with the list; false keeps the progress bar
        // hidden, leaving the swipe spinner, if any, as the only indicator.
        scrollListener.resetState();
        loadFilter(filter, false);
    }

    @Override
    public void onDeletePost(int postId) {
        showConfirmDialog(requireContext(),
                getString(R.string.delete_post_dialog_title),
                "\n", getString(R.string.delete_post_dialog_positive_text),
                getString(R.string.delete_post_dialog_negative_text),
                new ChatDetailFragment.ConfirmListener() {
                    @Override
                    public void OK() {
                        viewModel.deletePost(postId);
                    }

                    @Override
                    public void Cancel() {
                    }
                });
    }

    @Override
    protected void removePost(int position) {
        // Called by the base class after a post is hidden; the adapter drops it from the list.
        adapter.removePost(position);
    }

    @Override
    protected PostDetail getPost(int position) {
        // The adapter looks the post up, for example when it is shared.
        return adapter.findPost(position);
    }

    private void loadPage(String filter, int page, int totalItemsCount) {
        // Shows the bar and asks for the next page of the current filter; the reply lands in
        // updateDataSet like the first page, and totalItemsCount is not sent.
        Log.d("Filter", filter);
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getInstance(getContext()).getPostsByFilter(requireActivity(), filter, this, page + 1);
    }

    private void observeRefresh(){
        viewModel.getDeleteResult().observe(getViewLifecycleOwner(), new Observer<SuccessResponse>() {
            @Override
            public void onChanged(SuccessResponse response) {

                if (response != null && response.isSucceeded()) {
                    if(refreshLayout != null) {
                        // After a successful delete the list refreshes 1500 ms later, showing the
                        // spinner and calling the same listener a swipe would, so paging resets
                        // and the current filter reloads.
                        refreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(true);
                                refreshListener.onRefresh();
                            }
                        }, 1500);
                    }
                }
            }
        });
    }

    private void loadFilter(final String filter, final boolean showProgress) {
        AppUtils.runIfOnline(getActivity(), new Refreshable() {
            @Override
            public void refresh() {
                if(progressBar != null){
                    if(showProgress) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
                // Stored so later pages and reloads use the same filter.
                PostFragment.this.filter = filter;
                //Clear adapter
                adapter.updatePage(new PostList<>(new ArrayList<PostDetail>(),
                        1, 1, 12, 12));
                // Always asks for page 1; later pages come from loadPage.
                ApiClient.getInstance(getContext()).getPostsByFilter(requireActivity(), filter, PostFragment.this, 1);
            }
        });
    }

    /**
     * Kept in a field so observeRefresh can run the same reload a swipe triggers.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            reload();
        }

    };

    /**
     * Compares the filter with the two personal filter strings: the my-likes and my-posts filters
     * each get their own empty message, and any other filter gets the general one.
     */
    private String emptyTextFor(String filter) {
        int id;
        if (filter.equals(getString(R.string.post_filter_my_likes))) {
            id = R.string.post_empty_text_my_likes;
        } else if (filter.equals(getString(R.string.post_filter_my_posts))) {
            id = R.string.post_empty_text_my_posts;
        } else {
            id = R.string.post_empty_text;
        }
        return getString(id);
    }

    @Override
    public void updateDataSet(PostList<PostDetail> data) {

        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // A reply that arrives before onCreateView and onViewCreated have set these views is not
        // applied.
        if (adapter == null || progressBar == null || refreshLayout == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if(activity != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            if(preferences != null) {
                // Posts listed in BLOCK_LIST, the set written by onBlockContent, are hidden. The
                // value is null when none has been hidden.
                data.setHiddenIds(preferences.getStringSet("BLOCK_LIST", null));
            }
        }
        // Hidden ids are set on the page before the adapter receives it.
        adapter.updatePage(data);
        refreshLayout.setRefreshing(false);

        // Checked after the update, so it reflects the list the adapter now holds.
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            String text = emptyTextFor(filter);
            emptyText.setText(text);
        } else {
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
