/*
 * Shows one post in a single item layout, fetched by the id passed as the "POST_ID" extra of the
 * host activity's intent. onActivityCreated builds the renderer registry and sends the request,
 * and the reply arrives in updateDataSet, where the renderer for the post's type binds it to the
 * holder made in onCreateView. Deleting goes through a confirm dialog to the view model, and a
 * successful delete result finishes the host activity. The base class's shared post actions reach
 * the post through getPost, which ignores the position.
 */
package com.taldavo.view.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.taldavo.R;
import com.taldavo.adapter.PostRenderer;
import com.taldavo.adapter.PostRendererRegistry;
import com.taldavo.adapter.PostViewHolder;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;
import com.taldavo.data.post.PostDetail;
import com.taldavo.data.post.SuccessResponse;
import com.taldavo.view.chat.ChatDetailFragment;
import com.taldavo.view.post.viewmodel.PostViewModel;

/**
 * Post Details
 */
public class PostDetailsFragment extends PostFragmentBase implements DataCallback<PostDetail> {

    /**
     * Set only by updateDataSet, so it stays null until the first reply arrives.
     */
    private PostDetail post;
    private PostViewHolder postHolder;
    /**
     * Built in onActivityCreated before the request is sent, so it exists when updateDataSet looks
     * up a renderer.
     */
    private PostRendererRegistry postActions;
    private PostViewModel viewModel;

    public static PostDetailsFragment newInstance() {
        return new PostDetailsFragment();
    }

    @Override
    public void onDeletePost(int postId) {
        // The message is just a line break; confirming hands the id to the view model, whose
        // result observeEvents handles.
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

    private void loadPost() {
        Intent intent = requireActivity().getIntent();
        Bundle extra = intent.getExtras();
        if(extra != null) {
            // Without the key, getInt gives 0 and that id is requested.
            final int postId = extra.getInt("POST_ID");
            // This fragment is the callback, so the reply comes back in updateDataSet or failed.
            ApiClient.getInstance(requireContext()).getPostDetails(requireContext(), postId, this);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        postActions = new PostRendererRegistry(requireContext(), this);
        // The post is requested on a fresh start and whenever this instance holds none, as after
        // recreation from saved state, which does not keep the post.
        if(savedInstanceState == null || post == null) {
            loadPost();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_item, container, false);
        // onCreateView runs before onActivityCreated sends the request, so the holder is ready
        // when the reply is bound.
        postHolder = new PostViewHolder(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to this fragment and must exist before observeEvents subscribes
        // to it.
        this.initViewModel();
        this.observeEvents();
    }

    private void observeEvents() {
        // This observer is tied to the fragment view's lifecycle, so it goes with the view.
        viewModel.getDeleteResult().observe(getViewLifecycleOwner(), new Observer<SuccessResponse>() {
            @Override
            public void onChanged(SuccessResponse response) {

                if (response != null && response.isSucceeded()) {
                    // Goes through removePost, which closes the screen without reading the id.
                    removePost(post.getId());
                }
            }
        });
    }

    private void initViewModel() {
        viewModel = new ViewModelProvider(this).get(PostViewModel.class);
    }

    @Override
    public void updateDataSet(PostDetail data) {
        this.post = data;
        // A type with no registered renderer leaves the view unbound.
        PostRenderer renderer = postActions.getRenderer(post.getType());
        if(renderer != null){
            renderer.bind(postHolder, post);
        }
    }

    /**
     * Failures are ignored and the view stays as it was.
     */
    @Override
    public void failed(String message) {
    }

    @Override
    protected PostDetail getPost(int position) {
        // The detail screen holds a single post, so the position is not read.
        return this.post;
    }

    @Override
    protected void removePost(int position) {
        // Removing the only post closes the screen.
        requireActivity().finish();
    }
}
