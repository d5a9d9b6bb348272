/*
 * Gson serializes every field, including BaseParam's public session fields, into JSON.
 * CodecUtils.encode turns that JSON into the single string that travels as encryptData. Callers
 * set the fields first; the body reflects the values at the moment it is built. Fields left null
 * are left out of the JSON, since a default Gson skips nulls.
 */
package com.talnerel.http.core.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talnerel.base.codec.CodecUtils;
import com.talnerel.http.entity.BaseParam;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Parameters of the @Body requests of WalletApi. The fields go as JSON through the payload codec:
 * encryptData = CodecUtils.encode(json) and signature = its decoded text, as HttpApiManager sends
 * its form requests; requestType (when given) and validate travel beside them.
 */
public class RequestParam extends BaseParam {
    private String merKey;
    private String phoneNo;
    private String flag;
    private String code;
    private String smsCode;
    private String password;
    private String deviceInfo;
    private String dynamicId;
    private String imageCode;
    private String flowId;

    /**
     * Form body; validate is "true" when the request carries a loginKey.
     */
    public RequestBody toRequestBody() {
        // A null or empty loginKey gives validate "false"; any other value gives "true".
        return toRequestBody(null, !TextUtils.isEmpty(getLoginKey()));
    }

    public RequestBody toRequestBody(String requestType, boolean validate) {
        // Encoded once, so encryptData and signature both come from the same string.
        String encryptData = encode();
        FormBody.Builder builder = new FormBody.Builder();
        // A null requestType leaves the field out of the form entirely.
        if (requestType != null) {
            builder.add("requestType", requestType);
        }
        builder.add("encryptData", encryptData);
        builder.add("signature", HttpApiManager.decodeOrNull(encryptData));
        // Sent as the text "true" or "false".
        builder.add("validate", String.valueOf(validate));
        return builder.build();
    }

    /**
     * The same fields as a JSON body.
     */
    public RequestBody toRequestBodyByJson(boolean validate) {
        String encryptData = encode();
        JsonObject body = new JsonObject();
        body.addProperty("encryptData", encryptData);
        body.addProperty("signature", HttpApiManager.decodeOrNull(encryptData));
        body.addProperty("validate", String.valueOf(validate));
        // The charset travels in the Content-Type header along with the JSON media type.
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), body.toString());
    }

    private String encode() {
        try {
            // A new Gson with default settings, so only non-null fields reach the codec.
            return CodecUtils.encode(new Gson().toJson(this));
        } catch (Exception e) {
            // Codec failures become unchecked, so callers building a body need no catch.
            throw new IllegalStateException(e);
        }
    }

    public String getMerKey() {
        return merKey;
    }

    public void setMerKey(String merKey) {
        this.merKey = merKey;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public String getImageCode() {
        return imageCode;
    }

    public void setImageCode(String imageCode) {
        this.imageCode = imageCode;
    }

    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }
}
