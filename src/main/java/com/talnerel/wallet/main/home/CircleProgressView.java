/*
 * Draws a yellow stroked arc whose sweep grows with a progress fraction; the refresh header below
 * uses it as its pull indicator. Each constructor converts the 1dp stroke to pixels before
 * initPaint copies it into the paint. onMeasure fits the arc bounds into a square.
 * setProgressPersent stores the fraction and requests a redraw, and onDraw turns that fraction
 * into the sweep angle.
 */
package com.talnerel.wallet.main.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.talnerel.wallet.R;

public class CircleProgressView extends View {
    private RectF arcBounds;
    private Paint paint;

    /**
     * Fraction of the sweep, read by onDraw against a 350-degree scale, so 0 to 1 covers the
     * drawable range.
     */
    private float progress = 0;

    private float strokeWidth = 2;

    private int width;
    private int height;

    public CircleProgressView(Context context) {
        super(context);
        // Must run before initPaint, which copies strokeWidth into the paint; otherwise the field
        // default of 2 would be used.
        strokeWidth = dpToPx(context, 1);
        initPaint();
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = dpToPx(context, 1);
        initPaint();
    }

    /**
     * dp 转 px
     */
    private int dpToPx(Context context, float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }

    private void initPaint() {
        arcBounds = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.md_common_yellow));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.TRANSPARENT);
        // Starts at 90 degrees, the bottom of the circle, because Android angles run clockwise
        // from 3 o'clock. It sweeps progress * 350 degrees, so 1.0 leaves a 10-degree gap and 0.5
        // sweeps 175 degrees.
        canvas.drawArc(arcBounds, 90, progress * 350, false, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        // Uses the smaller side so the arc stays circular: 120x80 gives an 80x80 box. Only the arc
        // bounds change; the measured size set by super.onMeasure does not.
        if (width != height) {
            width = Math.min(width, height);
            height = width;
        }

        // Strokes are centered on the path, so the bounds are inset by half the stroke width to
        // keep the outer half of the line from being clipped.
        arcBounds.left = strokeWidth / 2;
        arcBounds.top = strokeWidth / 2;
        arcBounds.right = width - strokeWidth / 2;
        arcBounds.bottom = height - strokeWidth / 2;
    }

    public void setProgressPersent(float progress) {
        this.progress = progress;
        invalidate();
    }
}
