/*
 * Shows a splash ad as a downloaded image and routes taps or a phone shake to the shared ad click
 * listener. Setting an ad downloads its image and reports render success or failure. It then
 * chooses one trigger: a shake area, a tappable hot area, or the image itself. The wobble
 * animation is built when the layout is inflated; startAnimation plays it on the shake icon after
 * a delay. destroy clears that animation and unregisters the shake sensor, after which the
 * animation cannot be replayed.
 */
package com.torvalia.ptgapi.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.example.ptgapi.R;
import com.torvalia.adsdk.lib.model.Ad;
import com.torvalia.adsdk.lib.utils.ContextUtils;
import com.torvalia.adsdk.lib.utils.DownloadImageTask;
import com.torvalia.ptgapi.utils.ShakeHelper;

/**
 * 开屏（图片）
 */
public class SplashImageView extends BaseCustomView {

    //开屏（图片）
    private ImageView image;

    //点击热区
    private TextView hotArea;

    //开屏摇一摇区域(布局)
    private LinearLayout shakeLayout;

    //开屏摇一摇区域(图片)
    private ImageView shakeIv;

    //摇一摇动画
    private Animation rotateAnim;

    //摇一摇动画集合
    private AnimationSet animationSet;


    /**
     * Every constructor passes its arguments to the base view, then runs initAttr with the same
     * attribute set and style.
     */
    public SplashImageView(Context context) {
        super(context);
        initAttr(null, 0);
    }

    public SplashImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(attrs, 0);
    }

    @SuppressLint("NewApi")
    public SplashImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttr(attrs, defStyle);
    }

    //-------------- 点击 --------------


    //点击图片
    private void onImageClick(View v) {
        if (adClickListener != null) {
            adClickListener.onClick(v);
        }
    }

    //点击热区
    private void onHotAreaClick(View v) {
        if (adClickListener != null) {
            adClickListener.onClick(v);
        }
    }


    //-------------- 摇一摇 --------------

    private void destroyAnim(View tar) {
        if (tar != null) {
            tar.clearAnimation();
        }
        // With animationSet null, a later startAnim call does nothing, so the wobble cannot
        // restart after destroy.
        rotateAnim = null;
        animationSet = null;
    }

    //摇一摇成功
    private void onShake() {
        if (adClickListener != null) {
            // The hot area is passed as the clicked view even in shake mode, where it is hidden.
            adClickListener.onClick(hotArea);
        }
    }

    //启动摇一摇动画
    private void startShakeAnim() {
        startAnim(shakeIv);
    }

    //初始化动画
    private void initAnim() {
        //效应逻辑：200 * 30
        rotateAnim = new RotateAnimation(-10.0f, 10.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(200);
        rotateAnim.setRepeatMode(RotateAnimation.REVERSE);
        // The repeat count adds to the first run, so the icon swings 31 times at 200 ms each: 31 ×
        // 200 = 6200 ms, alternating direction between −10 and +10 degrees about its centre.
        rotateAnim.setRepeatCount(30);

        animationSet = new AnimationSet(false);
        animationSet.addAnimation(rotateAnim);
    }

    //启动动画
    private void startAnim(View tar) {
        // Restarting from a cleared state means repeated calls play the set from the beginning
        // instead of stacking.
        if (tar != null && animationSet != null) {
            tar.clearAnimation();
            tar.startAnimation(animationSet);
        }
    }

    //-------------- override SuperClass --------------
    @Override
    protected void destroy() {
        destroyAnim(shakeIv);
        ShakeHelper.unregisterSensor();//摇一摇解注册
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void init(Context context) {
        // The layout is inflated without a parent, so it gets its size from the full-size params
        // given to addView below.
        mRoot = LayoutInflater.from(context).inflate(R.layout.ptg_splash_image_layout, null);
        image = mRoot.findViewById(R.id.splashImg);
        hotArea = mRoot.findViewById(R.id.hotArea);
        shakeLayout = mRoot.findViewById(R.id.shakeLayout);
        shakeIv = mRoot.findViewById(R.id.shakeIv);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(mRoot, params);
        setGravity(Gravity.CENTER);

        //初始化动画
        initAnim();
    }

    @Override
    protected void initAttr(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.ptg_SplashGalleryView, defStyle, 0);

        a.recycle();
    }

    @Override
    protected void setAd(Ad ad) {
        // With no ad these defaults apply: no shake and no tappable hot area, so the image is the
        // click target.
        String url = "";
        boolean isShake = false;
        boolean isHotAreaClickable = false;
        if (ad != null) {
            isShake = ad.isShake_model();
            isHotAreaClickable = ad.isClick_area_click();
            url = ad.getSrc();
        }

        // An exception thrown while creating or starting the task is swallowed here; only failures
        // passed to onError reach the render listener.
        try {
            //加载图片
            new DownloadImageTask(ContextUtils.getApplication(SplashImageView.this), new DownloadImageTask.Callback() {
                @Override
                public void onError(Exception e) {
                    if (adRenderListener != null) {
                        // Render failure is reported with code 50009 and the exception from the
                        // download.
                        adRenderListener.onAdRenderFail(SplashImageView.this, 50009, e);
                    }
                }

                @Override
                public void onLoad(Bitmap bmp) {
                    if (image != null) {
                        image.setImageBitmap(bmp);
                    }

                    if (adRenderListener != null) {
                        adRenderListener.onAdRenderSuccess(SplashImageView.this);
                    }
                }
            }).start(url);

        } catch (Exception e) {
            // ignore error
        }


        // One trigger is active at a time. Shake mode disables the image and hides the hot area.
        // Otherwise, with a clickable hot area the image is disabled, and without one the image is
        // enabled; a disabled view ignores taps even with a listener attached.
        if (shakeLayout != null
                && hotArea != null
                && image != null) {
            if (isShake) {
                shakeLayout.setVisibility(View.VISIBLE);
                hotArea.setVisibility(View.GONE);
                image.setEnabled(false);
            } else {
                shakeLayout.setVisibility(View.GONE);
                hotArea.setVisibility(isHotAreaClickable ? View.VISIBLE : View.GONE);
                image.setEnabled(!isHotAreaClickable);
            }

            image.setOnClickListener(v -> onImageClick(v));

            hotArea.setOnClickListener(v -> onHotAreaClick(v));

            // The sensor is registered only in shake mode, and only when all three views were
            // found; destroy unregisters it.
            if (isShake) {
                //摇一摇注册
                ShakeHelper.registerSensor(context, () -> onShake());
            }
        }
    }

    @Override
    protected void startAnimation() {
        // The 300 ms delay runs on this view's message queue; nothing plays unless the animation
        // set still exists.
        postDelayed(() -> startShakeAnim(), 300);
    }
}
