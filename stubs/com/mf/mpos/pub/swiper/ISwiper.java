// Stand-in for the MoFang (MP60) mPOS SDK class com.mf.mpos.pub.swiper.ISwiper: written from the calls in the in-tree
// com.mf.mpos.pub.Controler and the app's reader code.
package com.mf.mpos.pub.swiper;

/** A swiper session on the connected reader. */
public interface ISwiper {
    boolean isConnected();
}
