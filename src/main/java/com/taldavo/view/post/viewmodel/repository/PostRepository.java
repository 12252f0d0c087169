package com.taldavo.view.post.viewmodel.repository;

import com.taldavo.data.post.SuccessResponse;

import g.a.i_2;

/**
 * Supplies a single post response by id. This lets PostViewModel use a source other than
 * ApiPostRepository.
 */
public interface PostRepository {

  i_2<SuccessResponse> fetchPost(int postId);
}
