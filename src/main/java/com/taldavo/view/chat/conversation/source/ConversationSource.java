package com.taldavo.view.chat.conversation.source;

import com.taldavo.data.chat.ApiResult;

import io.reactivex.Single;

public interface ConversationSource {

    /**
     * Returns the request for the conversation with this id.
     */
    Single<ApiResult> fetchConversation(int id);
}
