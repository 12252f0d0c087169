/*
 * Declares one POST that deletes a conversation; id 7 yields the path conversation/7/delete.
 */
package com.taldavo.network.api;

import com.taldavo.data.chat.ApiResult;

import io.reactivex.Single;

import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ConversationApi {
    @POST("conversation/{id}/delete")
    Single<ApiResult> deleteConversation(@Path("id") int conversationId);
}
