/*
 * Builds the conversation API service from the shared ApiClient on every delete call and returns
 * that service's Single for the given id unchanged.
 */
package com.taldavo.view.chat.conversation.source;

import com.taldavo.data.chat.ApiResult;
import com.taldavo.network.ApiClient;
import com.taldavo.network.api.ConversationApi;

import io.reactivex.Single;

public class NetworkConversationSource implements ConversationSource {

    @Override
    public Single<ApiResult> deleteConversation(int id) { return ApiClient.getInstance().createService(ConversationApi.class).deleteConversation(id);
    }
}
