package com.taldavo.view.chat.conversation.source;

import com.taldavo.data.chat.ApiResult;

import g.a.i_2;

public interface ConversationSource {

    /**
     * Returns the request for the conversation with this id.
     */
    i_2<ApiResult> fetchConversation(int id);
}
