/*
 * Lists post categories fetched through ApiClient and reports taps to the host. onAttach requires
 * the host context to implement OnCategoryInteractionListener. onCreateView builds an empty
 * adapter holding that listener and requests the categories. The result replaces the adapter's
 * items in updateDataSet. A failed request changes nothing, so the list stays empty.
 */
package com.taldavo.view.post;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldavo.FragmentBase;
import com.taldavo.R;
import com.taldavo.adapter.PostCategoryAdapter;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;
import com.taldavo.data.post.PostCategory;

import java.util.ArrayList;
import java.util.List;

public class PostCategoryFragment extends FragmentBase implements DataCallback<List<PostCategory>> {
    private PostCategoryAdapter adapter;
    private OnCategoryInteractionListener listener;

    public PostCategoryFragment() {
    }

    public static PostCategoryFragment newInstance() {
        final PostCategoryFragment fragment = new PostCategoryFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void updateDataSet(List<PostCategory> data) {
        // The adapter is created in onCreateView before the request is made, so it already exists
        // when the result arrives.
        adapter.setItems(data);
    }

    @Override
    public void failed(String message) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnCategoryInteractionListener) {
            listener = (OnCategoryInteractionListener) context;
        } else {
            // Attaching to a host that does not implement the interface fails at once, instead of
            // failing on the first tap.
            throw new RuntimeException(context.toString()
                    + " must implement OnCategoryInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_post_category_list, container, false);
        final RecyclerView recyclerView = view.findViewById(R.id.post_filter_list);
        final Context context = view.getContext();

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the listener when it is created and forwards item taps to it.
        adapter = new PostCategoryAdapter(new ArrayList<PostCategory>(), listener);
        recyclerView.setAdapter(adapter);
        // Every call to onCreateView builds a new adapter and sends a fresh request.
        ApiClient.getInstance(getContext()).getPostCategories(getContext(), this);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnCategoryInteractionListener {
        void onCategoryInteraction(PostCategory item);
    }
}
