package com.talnerel.http.entity.ad;

/**
 * The ad server's request for the adverts of one channel; the channel name becomes its channel
 * number (NewAdParam.getChannelNo).
 */
public class AdvertParam extends NewAdParam {
    private String channelNo;

    public AdvertParam(String channelName) {
        this.channelNo = getChannelNo(channelName);
    }

    public String getChannelNo() {
        return channelNo;
    }
}
