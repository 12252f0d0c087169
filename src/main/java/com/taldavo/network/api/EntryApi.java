package com.taldavo.network.api;

import com.taldavo.data.post.SuccessResponse;

import g.a.i_2;

import retrofit2.x.l;
import retrofit2.x.p;

public interface EntryApi {
    /**
     * Deletes one entry by numeric id; the reply arrives as SuccessResponse.
     */
    @l("entry/{id}/delete")
    i_2<SuccessResponse> deleteEntry(@p("id") int entryId);
}
