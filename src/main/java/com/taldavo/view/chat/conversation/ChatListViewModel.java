/*
 * Deletes a conversation through a ConversationSource and exposes each result as LiveData for the
 * screen to observe. deleteConversation builds the network source on first use, runs the request
 * on the io scheduler and delivers the outcome on the main thread into deleteResult; failures are
 * only logged.
 */
package com.taldavo.view.chat.conversation;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.taldavo.data.chat.ApiResult;
import com.taldavo.view.chat.conversation.source.ConversationSource;
import com.taldavo.view.chat.conversation.source.NetworkConversationSource;

/**
 * Each deleteConversation call adds another observer to disposables; onCleared is the only place
 * they are released.
 */
public class ChatListViewModel extends ViewModel {
    private final MutableLiveData<ApiResult> deleteResult;
    private final io.reactivex.disposables.CompositeDisposable disposables;

    private ConversationSource repository;

    public ChatListViewModel() {
        deleteResult = new MutableLiveData<>();
        disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Only calls dispose() when size() reports entries and isDisposed() is false.
        if (disposables.size() > 0 && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    public LiveData<ApiResult> getDeleteResult() {
        return deleteResult;
    }

    public void deleteConversation(int id) {


        // The source is created lazily on the first delete and reused by every later call.
        if (repository == null) {
            repository = new NetworkConversationSource();
        }

        io.reactivex.observers.DisposableSingleObserver<ApiResult> observer = new io.reactivex.observers.DisposableSingleObserver<ApiResult>() {
            @Override
            public void onSuccess(ApiResult result) {
                // setValue needs the main thread, which observeOn(mainThread) above ensures; each
                // successful delete replaces the previous value.
                deleteResult.setValue(result);
            }

            @Override
            public void onError(Throwable e) {
                // An error leaves deleteResult unchanged, so observers receive nothing for a
                // failed delete.
                Log.i("Conversation_View_Model", "onError: " + e.getMessage());
            }
        };
        // The request starts here at subscription, not when deleteResult gains an observer.
        repository.deleteConversation(id)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(observer);
        disposables.add(observer);

    }
}
