// Stand-in for the MoFang (MP60) mPOS SDK class com.mf.mpos.pub.swiper.ISwiperMsg: written from the calls in the in-tree
// com.mf.mpos.pub.Controler and the app's reader code.
package com.mf.mpos.pub.swiper;

/** Messages from a swiper session to its user. */
public interface ISwiperMsg {
    void onMessage(String msg);
}
