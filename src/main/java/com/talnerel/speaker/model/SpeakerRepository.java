/*
 * Sends the merchant's cloud-speaker requests to the app server and turns each answer into speaker
 * beans. Each public method fills a SpeakerParam and names a request type. request serialises the
 * param with Gson, encodes it, posts it on an io thread and passes the reply through
 * ResponseMapper and a per-call Converter. It then delivers the result, or the error message, to
 * the Callback on the main thread. The returned Disposable lets a caller drop the answer.
 */
package com.talnerel.speaker.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talnerel.base.codec.CodecUtils;
import com.talnerel.http.callback.ResponseMapper;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.BaseParam;
import com.talnerel.speaker.bean.SpeakerInfo;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

/**
 * The merchant's cloud speakers on the app server: list them, bind one by its serial number, and
 * hand the Wi-Fi the speakers should join. Answers come on the main thread.
 */
public class SpeakerRepository {

    public interface Callback<T> {
        void onSuccess(T data);

        void onFailure(String msg);
    }

    /** Parameters of the speaker requests; the session fields come from BaseParam. */
    public static class SpeakerParam extends BaseParam {
        public String sn;
        public String wifiName;
        public String wifiPassword;
    }

    /**
     * One Gson serves both the outgoing params and the round-trip conversion of replies.
     */
    private final Gson gson = new Gson();

    public Disposable loadSpeakers(Callback<List<SpeakerInfo>> callback) {
        // An empty SpeakerParam: Gson leaves null fields out by default, so sn and the Wi-Fi
        // fields are not sent.
        return request("cloudSpeakerQuery", new SpeakerParam(), callback,
                data -> gson.fromJson(gson.toJson(data), new TypeToken<List<SpeakerInfo>>() {
                }.getType()));
    }

    public Disposable bindSpeaker(String sn, Callback<SpeakerInfo> callback) {
        SpeakerParam param = new SpeakerParam();
        param.sn = sn;
        return request("cloudSpeakerBind", param, callback,
                data -> gson.fromJson(gson.toJson(data), SpeakerInfo.class));
    }

    public Disposable configureNetwork(String wifiName, String wifiPassword, Callback<List<SpeakerInfo>> callback) {
        SpeakerParam param = new SpeakerParam();
        param.wifiName = wifiName;
        param.wifiPassword = wifiPassword;
        return request("cloudSpeakerNetwork", param, callback,
                data -> gson.fromJson(gson.toJson(data), new TypeToken<List<SpeakerInfo>>() {
                }.getType()));
    }

    private interface Converter<T> {
        T convert(Object data);
    }

    private <T> Disposable request(String requestType, SpeakerParam param, Callback<T> callback, Converter<T> converter) {
        Observable<Object> call;
        try {
            String encryptData = CodecUtils.encode(gson.toJson(param));
            String signature = HttpApiManager.decodeOrNull(encryptData);
            call = HttpApiManager.getInstance().getApiService()
                    .postRequestObject(requestType, encryptData, signature, true)
                    .map(new ResponseMapper<Object>());
        } catch (Exception e) {
            // If building the call throws, the failure is reported at once on the calling thread
            // and an already-disposed Disposable is returned, so callers can still dispose it
            // without a null check.
            callback.onFailure(e.getMessage());
            return Disposables.disposed();
        }
        // The converter writes the untyped reply back to JSON and reads it as the wanted type; an
        // exception there reaches onFailure like a network error. onFailure may get a null
        // message.
        return call.map(converter::convert)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onSuccess, e -> callback.onFailure(e.getMessage()));
    }
}
