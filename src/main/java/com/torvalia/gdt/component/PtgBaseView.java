/*
 * A FrameLayout base for ad views that can replace the size their parent offers, either with a
 * fixed pixel size or with a width-to-height ratio. setAdSlot converts the slot's accepted width
 * and height from dp to pixels and switches to fixed-size mode when either is non-zero, while
 * subclasses can pick ratio mode through overrideSizeRatio. onMeasure rewrites the incoming
 * MeasureSpecs according to the current mode before passing them to FrameLayout, and any exception
 * during that step falls back to the parent's original specs. Subclasses supply render().
 */
package com.torvalia.gdt.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torvalia.adsdk.lib.PtgAdSdk;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.utils.MeasureUtil;

public abstract class PtgBaseView extends FrameLayout {

    /**
     * Only one mode is active at a time; whichever override call ran last decides it.
     */
    private static final int MEASURE_MODE_NO_SET = 0;
    private static final int MEASURE_MODE_EXACT_SIZE = 1;
    private static final int MEASURE_MODE_RATIO = 2;

    private int measureMode = MEASURE_MODE_NO_SET;
    private float overrideWidth = 0, overrideHeight = 0, overrideWhRatio = 0;

    public PtgBaseView(Context context) {
        super(context);
    }

    public PtgBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtgBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private AdSlot adSlot;

    protected AdSlot getAdSlot() {
        return adSlot;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            // A value of -1 means no cap; a cap is set only when the parent passes an AT_MOST
            // bound, as for wrap_content.
            int maxW = -1, maxH = -1;
            // 支持 WRAP_CONTENT
            if (widthMode == MeasureSpec.AT_MOST) {
                maxW = MeasureSpec.getSize(widthMeasureSpec);
            }
            if (heightMode == MeasureSpec.AT_MOST) {
                maxH = MeasureSpec.getSize(heightMeasureSpec);
            }

            int realWidthMode = widthMode, realHeightMode = heightMode;
            int realWidthSize = widthSize, realHeightSize = heightSize;
            switch (measureMode) {
                case MEASURE_MODE_NO_SET:
                    break;
                case MEASURE_MODE_EXACT_SIZE:
                    // A zero override leaves that side with the parent's spec, so a single side
                    // can be fixed on its own.
                    if (overrideWidth != 0) {
                        realWidthSize = (int) overrideWidth;
                        realWidthMode = MeasureSpec.EXACTLY;
                    }
                    if (overrideHeight != 0) {
                        realHeightSize = (int) overrideHeight;
                        realHeightMode = MeasureSpec.EXACTLY;
                    }
                    break;
                case MEASURE_MODE_RATIO:
                    // For example, with a ratio of 2.0, an exact width of 600 and an AT_MOST
                    // height of 250: the height becomes (int)(300.5) = 300, which exceeds 250, so
                    // the height is clamped to 250, the width becomes (int)(500.5) = 500, and both
                    // sides are EXACTLY.
                    if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
                        // width match parent
                        realHeightSize = (int) (widthSize / overrideWhRatio + 0.5f);
                        if (maxH > 0 && realHeightSize > maxH) {
                            realHeightSize = maxH;
                            realWidthSize = (int) (maxH * overrideWhRatio + 0.5f);
                            realWidthMode = MeasureSpec.EXACTLY;
                        }
                        realHeightMode = MeasureSpec.EXACTLY;
                    } else if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
                        // height match parent
                        realWidthSize = (int) (heightSize * overrideWhRatio + 0.5f);
                        if (maxW > 0 && realWidthSize > maxW) {
                            realWidthSize = maxW;
                            realHeightSize = (int) (maxW / overrideWhRatio + 0.5f);
                            realHeightMode = MeasureSpec.EXACTLY;
                        }
                        realWidthMode = MeasureSpec.EXACTLY;
                    } else {
                        // When both sides or neither side is EXACTLY, the ratio cannot be applied;
                        // the exception is caught below, and the view is measured with the
                        // original specs.
                        throw new IllegalStateException("");
                    }
                    break;
            }
            int measuredWidthSpec = MeasureSpec.makeMeasureSpec(realWidthSize, realWidthMode);
            int measuredHeightSpec = MeasureSpec.makeMeasureSpec(realHeightSize, realHeightMode);
            super.onMeasure(measuredWidthSpec, measuredHeightSpec);
        } catch (Exception e) {
            e.printStackTrace();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    protected void overrideSize(float width, float height) {
        measureMode = MEASURE_MODE_EXACT_SIZE;
        overrideWidth = width;
        overrideHeight = height;
    }

    protected void overrideSizeRatio(float wh) {
        measureMode = MEASURE_MODE_RATIO;
        overrideWhRatio = wh;
    }

    public void setAdSlot(AdSlot adSlot) {
        this.adSlot = adSlot;

        // A zero in the slot means the side is unset; it stays 0 so that overrideSize leaves that
        // side to the parent.
        float w = adSlot.getExpressViewAcceptedWidth() != 0 ?
                MeasureUtil.dip2px(PtgAdSdk.getContext(), adSlot.getExpressViewAcceptedWidth()) : 0;
        float h = adSlot.getExpressViewAcceptedHeight() != 0 ?
                MeasureUtil.dip2px(PtgAdSdk.getContext(), adSlot.getExpressViewAcceptedHeight()) : 0;
        // When both sides are zero, the slot does not change the mode, so an earlier ratio setting
        // or the unset mode remains.
        if (w != 0 || h != 0) {
            overrideSize(w, h);
        }
    }

    public abstract void render();
}
