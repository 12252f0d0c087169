package com.taldavo.view.chat.conversation.source;

import com.taldavo.data.chat.ApiResult;

import io.reactivex.Single;

public interface ConversationSource {

    /**
     * Returns the request that deletes the conversation with this id (the list's swipe).
     */
    Single<ApiResult> deleteConversation(int id);
}
