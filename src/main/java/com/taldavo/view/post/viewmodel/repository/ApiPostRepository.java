/*
 * Builds the deletion as an EntryApi deleteEntry request from the shared ApiClient instance;
 * PostViewModel picks the threads it runs on.
 */
package com.taldavo.view.post.viewmodel.repository;

import com.taldavo.data.post.SuccessResponse;
import com.taldavo.network.ApiClient;
import com.taldavo.network.api.EntryApi;

import io.reactivex.Single;

/**
 * Creates the EntryApi service from ApiClient on every call.
 */
public class ApiPostRepository implements PostRepository {
  @Override
  public Single<SuccessResponse> deletePost(int postId) {
    return ApiClient.getInstance()
      .createService(EntryApi.class)
      .deleteEntry(postId);
  }
}
