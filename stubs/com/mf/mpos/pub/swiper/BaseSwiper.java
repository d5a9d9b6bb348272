// Stand-in for the MoFang (MP60) mPOS SDK class com.mf.mpos.pub.swiper.BaseSwiper: written from the calls in the in-tree
// com.mf.mpos.pub.Controler and the app's reader code.
package com.mf.mpos.pub.swiper;

import com.mf.mpos.pub.Controler;

public class BaseSwiper implements ISwiper {
    private final ISwiperMsg msg;

    public BaseSwiper(ISwiperMsg msg) {
        this.msg = msg;
    }

    @Override
    public boolean isConnected() {
        return Controler.posConnected();
    }
}
