package com.taldavo.view.post.viewmodel.repository;

import com.taldavo.data.post.SuccessResponse;

import io.reactivex.Single;

/**
 * Deletes a post by id. This lets PostViewModel use a source other than
 * ApiPostRepository.
 */
public interface PostRepository {

  Single<SuccessResponse> deletePost(int postId);
}
