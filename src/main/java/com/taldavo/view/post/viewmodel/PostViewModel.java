/*
 * Runs a post deletion through a PostRepository off the main thread and publishes the outcome as
 * LiveData for a screen to observe. deletePost subscribes on the io scheduler and delivers on the
 * main thread, and onCleared disposes any subscription still pending.
 */
package com.taldavo.view.post.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.taldavo.data.post.SuccessResponse;
import com.taldavo.view.post.viewmodel.repository.ApiPostRepository;
import com.taldavo.view.post.viewmodel.repository.PostRepository;

/**
 * Keeps the result of a post deletion across configuration changes.
 */
public class PostViewModel extends ViewModel {

  private PostRepository repository;
  /**
   * Holds the last response, or null after a failed request, so observers treat null as a failure.
   */
  private final MutableLiveData<SuccessResponse> deleteResult = new MutableLiveData<>();
  private io.reactivex.disposables.CompositeDisposable disposables;

  @Override
  protected void onCleared() {
    super.onCleared();
    if (disposables != null && !disposables.isDisposed()) {
      disposables.dispose();
    }
  }

  public LiveData<SuccessResponse> getDeleteResult() {
    return deleteResult;
  }

  /**
   * The repository and the subscription container are created on first use. Each call starts a new
   * deletion and adds it to the same container.
   */
  public void deletePost(final int postId) {
    if (repository == null) {
      repository = new ApiPostRepository();
    }

    if (disposables == null) {
      disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    io.reactivex.observers.DisposableSingleObserver<SuccessResponse> observer = new io.reactivex.observers.DisposableSingleObserver<SuccessResponse>() {
      @Override
      public void onSuccess(SuccessResponse successResponse) {
        deleteResult.setValue(successResponse);
      }

      @Override
      public void onError(Throwable throwable) {
        // No error details are kept; a failure shows only as a null value.
        deleteResult.setValue(null);
      }
    };
    // setValue must run on the main thread, which observeOn(mainThread) provides.
    repository.deletePost(postId)
      .subscribeOn(io.reactivex.schedulers.Schedulers.io())
      .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
      .subscribeWith(observer);
    // Tracking the observer lets onCleared cancel requests still running, so no result is set
    // after the ViewModel is cleared.
    disposables.add(observer);
  }
}
