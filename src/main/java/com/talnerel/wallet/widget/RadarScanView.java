/*
 * Draws a radar-style scan: nine concentric rings, a rotating sweep-gradient disc and a bitmap at
 * the centre. Each constructor creates a Handler and calls init, which posts rotateRunnable at
 * once. The runnable adds 4 degrees to the angle, rebuilds the rotation matrix around the current
 * centre, requests a redraw and posts itself again every 10 ms. onDetachedFromWindow stops that
 * loop. onSizeChanged sets the centre, size and ring gap that both onDraw and the runnable read,
 * so until the first size change every radius is zero and the rotation pivots on (0,0).
 */
package com.talnerel.wallet.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.talnerel.wallet.R;

public class RadarScanView extends View {

    private int ringColor = Color.parseColor("#0e88eb");
    /**
     * sweepColor only colours sweepPaint until onDraw attaches a shader, which then supplies the
     * drawn colours.
     */
    private int sweepColor = Color.parseColor("#ff6600");
    private int centerColor = Color.parseColor("#50aaaaaa");

    //圆环与扫描区域的画笔
    private Paint ringPaint;
    private Paint sweepPaint;

    //圆心坐标点
    private int centerX;
    private int centerY;
    //直径
    private int size;
    /**
     * Pixel spacing between rings, set in onSizeChanged from integer arithmetic, so it always
     * holds a whole number.
     */
    private float circleGap;
    /**
     * Both defaults are 300dp in pixels and are used by onMeasure whenever the spec is not
     * EXACTLY.
     */
    private int defaultWidth;
    private int defaultHeight;

    /**
     * Replaced on every tick by a rotation about the current centre; onDraw applies it only to the
     * sweep.
     */
    private Matrix rotateMatrix;
    /**
     * Grows by 4 on every tick and is never wrapped to 0–359; postRotate accepts any degree value.
     */
    private int rotateAngle;
    private Handler handler;

    public RadarScanView(Context context) {
        super(context);
        // Created before init because init posts to it straight away; a no-argument Handler binds
        // to the calling thread's Looper, so the view must be built on a Looper thread such as the
        // main thread.
        handler = new Handler();
        init(null, context);
    }

    public RadarScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        init(attrs, context);
    }

    public RadarScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new Handler();
        init(attrs, context);
    }

    private int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 300dp at density 2.75 gives
        // 825.0 + 0.5 = 825.5, truncated to 825.
        return (int) (dp * scale + 0.5f);
    }

    private void init(AttributeSet attrs, Context context) {
        // Initialize paint objects, default size and start the rotation
        initPaints();
        defaultWidth = defaultHeight = dpToPx(context, 300);
        rotateMatrix = new Matrix();
        // The animation loop starts here, at construction, before the view is attached or laid
        // out.
        handler.post(rotateRunnable);
    }

    private void initPaints() {

        // 蓝色
        ringPaint = new Paint();
        ringPaint.setColor(ringColor);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2f);

        sweepPaint = new Paint();
        sweepPaint.setColor(sweepColor);
        sweepPaint.setAntiAlias(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            // Stops the self-rescheduling loop; nothing in this class posts the runnable again if
            // the view is later reattached.
            handler.removeCallbacks(rotateRunnable);
        }
    }

    //旋转动画Runnable
    private Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            rotateAngle += 4;
            // A fresh matrix each tick makes the rotation absolute (rotateAngle about the current
            // centre) instead of adding onto the previous tick's rotation.
            rotateMatrix = new Matrix();
            rotateMatrix.postRotate(rotateAngle, centerX, centerY);
            postInvalidate();
            // At 4 degrees per 10 ms tick, one full turn takes 90 ticks, so at least 0.9 s.
            handler.postDelayed(rotateRunnable, 10);
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The outer radius is 3*size/7 in integer division, and each inner ring is circleGap
        // smaller. With size 700: outer radius 300, gap 25, so the rings run from 300 down to 100.
        canvas.drawCircle(centerX, centerY, 3 * size / 7 - circleGap * 8f, ringPaint);
        canvas.drawCircle(centerX, centerY, 3 * size / 7 - circleGap * 7f, ringPaint);
        canvas.drawCircle(centerX, centerY, 3 * size / 7 - circleGap * 6f, ringPaint);
        canvas.drawCircle(centerX, centerY, 3 * size / 7 - circleGap * 5f, ringPaint);
        canvas.drawCircle(centerX, centerY, 3 * size / 7 - circleGap * 4f, ringPaint);
        canvas.drawCircle(centerX, centerY, 3 * size / 7 - circleGap * 3f, ringPaint);
        canvas.drawCircle(centerX, centerY, 3 * size / 7 - circleGap * 2f, ringPaint);
        canvas.drawCircle(centerX, centerY, 3 * size / 7 - circleGap * 1f, ringPaint);
        canvas.drawCircle(centerX, centerY, 3 * size / 7, ringPaint);

        // save/restore confines the rotation to the sweep, so the rings drawn above and the bitmap
        // drawn below are not rotated.
        canvas.save();
        // The gradient runs from fully transparent to fully opaque around the centre and is
        // rebuilt from the current centre on each draw.
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY,
                Color.parseColor("#00407BB9"), Color.parseColor("#FF417CBB"));
        sweepPaint.setShader(sweepGradient);
        // The disc is a circle about the same centre, so the rotation visibly turns only the
        // gradient's angle.
        canvas.concat(rotateMatrix);
        canvas.drawCircle(centerX, centerY, 3 * size / 7, sweepPaint);

        canvas.restore();// 恢复保存的状态
        // The bitmap is decoded from resources on every onDraw call; subtracting half its width
        // and height centres it on (centerX, centerY).
        Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.mipmap.scan_center);
        //画一张图
        canvas.drawBitmap(bitmap, centerX - bitmap.getWidth() / 2, centerY - bitmap.getHeight() / 2, null);
    }

    /**
     * 确定测量值，并根据测量值来决定本控件的宽和高
     * It will be called by the android framework.
     *
     * @param widthMeasureSpec  Both value are int type values and its highest two bits
     *                          represent the mode(MeasureSpec.UNSPECIFIED, MeasureSpec.AT_MOST, MeasureSpec.EXACTLY),
     *                          and the low 30 bits represent the size in pixels(not in DP).
     * @param heightMeasureSpec Same as the widthMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Width and height are measured independently, so the view can be non-square;
        // onSizeChanged then uses the smaller side.
        int width, height;

        //Measure Width
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // EXACTLY takes the spec size, AT_MOST caps the 300dp default at the spec size, and
        // UNSPECIFIED uses the default.
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(defaultWidth, widthSize);
        } else {
            //Be whatever you want
            width = defaultWidth;
        }

        //Measure Height
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(defaultHeight, heightSize);
        } else {
            //Be whatever you want
            height = defaultHeight;
        }

        //MUST CALL THIS
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        // With w=1080 and h=825: size is 825, the outer radius is 2475/7 = 353, and circleGap is
        // 353/12 = 29.
        centerX = w / 2;
        centerY = h / 2;
        size = Math.min(w, h);
        circleGap = size * 3 / 7 / 12;
        String s = "cirleGap==" + circleGap;
    }

}
