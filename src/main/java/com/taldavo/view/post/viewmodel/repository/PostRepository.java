package com.taldavo.view.post.viewmodel.repository;

import com.taldavo.data.post.SuccessResponse;

import io.reactivex.Single;

/**
 * Supplies a single post response by id. This lets PostViewModel use a source other than
 * ApiPostRepository.
 */
public interface PostRepository {

  Single<SuccessResponse> fetchPost(int postId);
}
