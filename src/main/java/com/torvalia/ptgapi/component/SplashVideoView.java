/*
 * Plays an ad's video muted and looping under a cover image, and reports render success or failure
 * and clicks through the inherited adRenderListener and adClickListener. init inflates the layout
 * and builds the wobble animation, so it must run before setAd. setAd reads the ad's flags and
 * path, starts the player and asks MediaUtils for a cover bitmap. That bitmap's callback picks the
 * click mode. When the video is prepared, the cover is hidden 180 ms later. destroy and window
 * detach both release the manager's shared player.
 */
package com.torvalia.ptgapi.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.example.ptgapi.R;
import com.torvalia.adsdk.lib.interf.AdClickListener;
import com.torvalia.adsdk.lib.interf.AdRenderListener;
import com.torvalia.adsdk.lib.model.Ad;
import com.torvalia.ptgapi.component.videoplayer.NiceVideoPlayer;
import com.torvalia.ptgapi.component.videoplayer.NiceVideoPlayerManager;
import com.torvalia.ptgapi.component.videoplayer.PtgVideoPlayerController;
import com.torvalia.ptgapi.utils.MediaUtils;
import com.torvalia.ptgapi.utils.ShakeHelper;

public class SplashVideoView extends BaseCustomView {

    private   ImageView                     image;
    private   TextView                      hotArea;
    private   NiceVideoPlayer               mAdVideoView;
    private   LinearLayout                  shakeLayout;
    private   ImageView                     shakeIv;
    /**
     * Set from the ad in setAd and read only in onCoverLoaded, where shake mode takes priority
     * over the click-area flag.
     */
    private boolean                 shake_model=false;
    private boolean                 click_area_click=false;
    private Animation               rotateAnim;         //动画效果

    private AnimationSet animationSet;  //组合动画

    /**
     * Stays empty when setAd gets a null ad, and the controller is then given this empty URL.
     */
    private   String                        path="";
    public SplashVideoView(Context context) {
        super(context);
        initAttr(null,0);
    }

    public SplashVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(attrs,0);
    }

    @SuppressLint("NewApi")
    public SplashVideoView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        initAttr(attrs,defStyle);
    }

    /**
     * Runs from a delayed post, so the view may already be gone, hence the null check.
     */
    private void hideImage(){
        if(image!=null)image.setVisibility(GONE);
    }

    private void dispatchVideoClick(View view){
        AdClickListener listener=adClickListener;
        if(listener!=null)listener.onClick(view);
    }

    /**
     * Nulling the set makes any later startAnim call return without animating.
     */
    private void destroyAnim(View view){
        if(view!=null)view.clearAnimation();
        rotateAnim=null;
        animationSet=null;
    }

    private void dispatchHotAreaClick(View view){
        AdClickListener listener=adClickListener;
        if(listener!=null)listener.onClick(view);
    }

    /**
     * A shake is reported as a click on hotArea, so the listener receives the same view as for a
     * tap on the hot area.
     */
    private void dispatchShakeClick(){
        AdClickListener listener=adClickListener;
        if(listener!=null)listener.onClick(hotArea);
    }
    private VideoPreparedListener preparedListen;

    /**
     * Render success is reported here on prepare rather than in setAd. The cover image stays up
     * for 180 ms more, presumably to avoid a blank frame before the video draws.
     */
    private void onVideoPrepared(MediaPlayer mp){
        mp.setLooping(true);
        mp.setVolume(0,0);
        VideoPreparedListener prepared=preparedListen;
        if(prepared!=null)prepared.onPrepared(mp);
        AdRenderListener adRenderListener=this.adRenderListener;
        if(adRenderListener!=null){
            adRenderListener.onAdRenderSuccess(this);
        }
        if(image!=null)image.postDelayed(this::hideImage,180);
    }

    private void initAnim(){
        // Swings from -10 to +10 degrees around the view's centre. With a 200 ms pass, REVERSE
        // mode and 30 repeats, it runs 31 passes, which is 6200 ms in total.
        rotateAnim = new RotateAnimation(-10.0f, 10.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(200); //设置动画持续周期
        rotateAnim.setRepeatMode(Animation.REVERSE);  //重复旋转
        rotateAnim.setRepeatCount(30);
        // false means the rotation keeps its own interpolator instead of one shared by the set.
        animationSet = new AnimationSet(false);
        animationSet.addAnimation(rotateAnim);
    }

    /**
     * Failures are reported with code 50009 and the player's what and extra values in the message.
     * The method returns false.
     */
    private boolean onVideoError(MediaPlayer mp, int what, int extra){
        AdRenderListener adRenderListener=this.adRenderListener;
        if(adRenderListener!=null){
            adRenderListener.onAdRenderFail(this,50009,new RuntimeException("Video 运行错误 code : "+what+" extra : "+extra));
        }
        return false;
    }

    /**
     * Returns early if init has not found the views. In shake mode the shake icon wobbles, the hot
     * area is hidden, video clicks are disabled and a sensor is registered. Otherwise, if
     * click_area_click is true, only the hot area takes clicks. If it is false, the hot area is
     * hidden and the video itself is clickable.
     */
    private void onCoverLoaded(Bitmap bitmap){
        if(shakeLayout==null||hotArea==null||image==null)return;
        image.setImageBitmap(bitmap);
        if(shake_model){
            shakeLayout.setVisibility(View.VISIBLE);
            hotArea.setVisibility(View.GONE);
            mAdVideoView.setEnabled(false);
            startAnim(shakeIv);
        }else{
            shakeLayout.setVisibility(View.GONE);
            hotArea.setVisibility(click_area_click?View.VISIBLE:View.GONE);
            mAdVideoView.setEnabled(!click_area_click);
        }
        // Both listeners are always attached, and the enabled and visibility states set above
        // decide which one can actually fire.
        mAdVideoView.setOnClickListener(v->dispatchVideoClick(v));
        hotArea.setOnClickListener(v->dispatchHotAreaClick(v));
        if(shake_model){
            ShakeHelper.registerSensor(context,()->dispatchShakeClick());
        }
    }

    private void startAnim(View view){
        // Skips the animation once destroyAnim has cleared animationSet.
        if(view==null||animationSet==null)return;
        view.clearAnimation();
        view.startAnimation(animationSet);
    }

    @Override
    public void destroy(){
        // Clears the animation, unregisters the shake sensor that onCoverLoaded registers, pauses
        // then releases this player, then releases the manager's shared player.
        destroyAnim(shakeIv);
        ShakeHelper.unregisterSensor();
        if(mAdVideoView!=null){
            mAdVideoView.pause();
            mAdVideoView.release();
        }
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void init(Context ctx) {
        // Inflated without a parent, then added with MATCH_PARENT in both directions so it fills
        // this view.
        mRoot= LayoutInflater.from(ctx).inflate(R.layout.ptg_splash_video_view,null);
        mAdVideoView=(NiceVideoPlayer)mRoot.findViewById(R.id.viedoView);
        image=(ImageView)mRoot.findViewById(R.id.image);
        hotArea=(TextView) mRoot.findViewById(R.id.hotArea);
        shakeLayout=(LinearLayout)mRoot.findViewById(R.id.shakeLayout);
        shakeIv=(ImageView)mRoot.findViewById(R.id.shakeIv);
        addView(mRoot,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        initAnim();
    }

    @Override
    protected void startAnimation() {

    }

    @Override
    protected void setAd(Ad ad) {
        if(ad!=null){
            shake_model=ad.isShake_model();
            click_area_click=ad.isClick_area_click();
            path=ad.getSrc();
        }
        // A fresh controller is made on each setAd call, and it is hidden so no playback controls
        // show over the ad.
        PtgVideoPlayerController controller = new PtgVideoPlayerController(getContext());
        mAdVideoView.setController(controller);
        controller.setVisibility(View.GONE);
        controller.setUrl(path);
        mAdVideoView.setOnPreparedListener(mp->onVideoPrepared(mp));
        mAdVideoView.setOnErrorListener((mp,what,extra)->onVideoError(mp,what,extra));
        // Playback starts before the cover bitmap arrives, so onVideoPrepared may run before
        // onCoverLoaded.
        mAdVideoView.start();
        MediaUtils.getImageForVideo(path,bitmap->onCoverLoaded(bitmap));
    }

    @Override
    protected void initAttr(AttributeSet attrs, int defStyle) {
        // The styled attributes are obtained and recycled without reading any value.
        TypedArray typedArray =getContext().obtainStyledAttributes(attrs, R.styleable.ptg_SplashGalleryView,defStyle,0);
        typedArray.recycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The shared player is released here as well as in destroy, so removing the view frees it
        // even if destroy is never called.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    public void setPreparedListen(VideoPreparedListener preparedListen) {
        this.preparedListen = preparedListen;
    }

    public interface VideoPreparedListener{
        void onPrepared(MediaPlayer mp);
    }
}
