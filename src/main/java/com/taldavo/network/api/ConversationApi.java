package com.taldavo.network.api;

import com.taldavo.data.chat.ApiResult;

import g.a.i_2;

import retrofit2.x.l;
import retrofit2.x.p;

public interface ConversationApi {
    /**
     * Deletes one conversation by numeric id; the reply arrives as ApiResult.
     */
    @l("conversation/{id}/delete")
    i_2<ApiResult> deleteConversation(@p("id") int conversationId);
}
