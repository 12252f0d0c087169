package com.taldavo.view.chat.conversation;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.t;

import com.taldavo.data.chat.ApiResult;
import com.taldavo.view.chat.conversation.source.ConversationSource;
import com.taldavo.view.chat.conversation.source.NetworkConversationSource;

/**
 * Each loadConversation call adds another observer to disposables; onCleared is the only place
 * they are released.
 */
public class ChatListViewModel extends ViewModel {
    private final t<ApiResult> conversation;
    private final g.a.m.a disposables;

    private ConversationSource repository;

    public ChatListViewModel() {
        conversation = new t<>();
        disposables = new g.a.m.a();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Only calls d() when b() reports entries and a() is false.
        if (disposables.b() > 0 && !disposables.a()) {
            disposables.d();
        }
    }

    public LiveData<ApiResult> getConversation() {
        return conversation;
    }

    public void loadConversation(int id) {


        // The source is created on the first load and reused for later ids.
        if (repository == null) {
            repository = new NetworkConversationSource();
        }

        g.a.p.a<ApiResult> observer = new g.a.p.a<ApiResult>() {
            @Override
            public void a(ApiResult result) {
                conversation.a(result);
            }

            @Override
            public void a(Throwable e) {
                Log.i("Conversation_View_Model", "onError: " + e.getMessage());
            }
        };
        repository.fetchConversation(id)
                .b(g.a.r.a.a())
                .a(g.a.l.b.a.a())
                .c(observer);
        disposables.c(observer);

    }
}
