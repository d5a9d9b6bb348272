/*
 * Fetches the message list for a partner and message type. Both strings are added to the base
 * parameters unchanged. The map is then encrypted into a form body and passed to ApiService along
 * with the continuation.
 */
package com.talnerel.wallet.repository;

import com.talnerel.lib_mvvm.base.ApiResponse;
import com.talnerel.lib_mvvm.base.BaseRepository;
import com.talnerel.wallet.api.ApiService;
import com.talnerel.wallet.model.MessageBean;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import kotlin.Metadata;
import kotlin.coroutines.Continuation;

@Metadata
public final class MessageRepository extends BaseRepository {
    public final Object getMessages(String partnerNo, String messageType, Continuation<? super ApiResponse<List<MessageBean>>> continuation) {
        Map<String, Object> params = getBaseParams();
        params.put("partnerNo", partnerNo);
        params.put("messageType", messageType);
        FormBody.Builder builder = encryptParams(params);
        return ApiService.getInstance().getMessages(builder.build(), continuation);
    }
}
