package com.taldavo.view.chat.conversation.source;

import com.taldavo.data.chat.ApiResult;
import com.taldavo.network.ApiClient;
import com.taldavo.network.api.ConversationApi;

import g.a.i_2;

public class NetworkConversationSource implements ConversationSource {

    @Override
    public i_2<ApiResult> fetchConversation(int id) { return ApiClient.getInstance().createService(ConversationApi.class).deleteConversation(id);
    }
}
