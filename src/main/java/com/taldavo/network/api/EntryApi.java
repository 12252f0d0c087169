/*
 * Declares one POST deleting an entry, with the int id filling the path segment.
 */
package com.taldavo.network.api;

import com.taldavo.data.post.SuccessResponse;

import io.reactivex.Single;

import retrofit2.http.POST;
import retrofit2.http.Path;

public interface EntryApi {
    @POST("entry/{id}/delete")
    Single<SuccessResponse> deleteEntry(@Path("id") int entryId);
}
