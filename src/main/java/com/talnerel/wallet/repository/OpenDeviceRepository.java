/*
 * Fetches open-device information for an activity type. The one-argument getOpenDevices routes
 * through the static defaults helper. That helper lands in the two-argument overload, which builds
 * the encrypted request and calls ApiService.
 */
package com.talnerel.wallet.repository;

import com.talnerel.lib_mvvm.base.ApiResponse;
import com.talnerel.lib_mvvm.base.BaseRepository;
import com.talnerel.wallet.api.ApiService;
import com.talnerel.wallet.model.OpenDeviesInfo;

import java.util.Map;

import okhttp3.FormBody;

import kotlin.Metadata;
import kotlin.coroutines.Continuation;

@Metadata
public final class OpenDeviceRepository extends BaseRepository {
    // Uses "OPENFEE" as actType when bit 0 of mask is set.
    public static Object getOpenDevicesWithDefaults(OpenDeviceRepository openDeviceRepository, String actType, Continuation continuation, int mask, Object marker) {
        // The mask marks which parameters take their default, and marker is never read. Example:
        // mask 1 replaces any passed actType, even a non-null one, while mask 0 keeps it as given.
        if ((mask & 1) != 0) {
            actType = "OPENFEE";
        }
        return openDeviceRepository.getOpenDevices(actType, continuation);
    }

    // Without an actType the open-fee devices are asked for, as in getOpenDevicesWithDefaults.
    public final Object getOpenDevices(Continuation<? super ApiResponse<OpenDeviesInfo>> continuation) {
        return getOpenDevicesWithDefaults(this, null, continuation, 1, null);
    }

    public final Object getOpenDevices(String actType, Continuation<? super ApiResponse<OpenDeviesInfo>> continuation) {
        Map<String, Object> params = getBaseParams();
        // actType is put into the map as given, so a null from a direct call reaches encryptParams
        // unchanged.
        params.put("actType", actType);
        FormBody.Builder builder = encryptParams(params);
        return ApiService.getInstance().getOpenDevices(builder.build(), continuation);
    }
}
