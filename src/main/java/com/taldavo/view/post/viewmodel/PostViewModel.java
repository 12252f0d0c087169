package com.taldavo.view.post.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.t;

import com.taldavo.data.post.SuccessResponse;
import com.taldavo.view.post.viewmodel.repository.ApiPostRepository;
import com.taldavo.view.post.viewmodel.repository.PostRepository;

/**
 * Keeps the result of a post fetch across configuration changes.
 */
public class PostViewModel extends ViewModel {

  private PostRepository repository;
  private final t<SuccessResponse> postLiveData = new t<>();
  private g.a.m.a disposables;

  @Override
  protected void onCleared() {
    super.onCleared();
    if (disposables != null && !disposables.a()) {
      disposables.d();
    }
  }

  /**
   * Returned as LiveData, so callers can observe the value but not set it.
   */
  public LiveData<SuccessResponse> getPost() {
    return postLiveData;
  }

  /**
   * The repository and the subscription container are created on first use. Each call starts a new
   * fetch and adds it to the same container.
   */
  public void loadPost(final int postId) {
    if (repository == null) {
      repository = new ApiPostRepository();
    }

    if (disposables == null) {
      disposables = new g.a.m.a();
    }

    g.a.p.a<SuccessResponse> observer = new g.a.p.a<SuccessResponse>() {
      @Override
      public void a(SuccessResponse successResponse) {
        postLiveData.a(successResponse);
      }

      @Override
      public void a(Throwable throwable) {
        postLiveData.a(null);
      }
    };
    repository.fetchPost(postId)
      .b(g.a.r.a.a())
      .a(g.a.l.b.a.a())
      .c(observer);
    disposables.c(observer);
  }
}
