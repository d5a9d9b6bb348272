// Stand-in for TimelineView (com.github.vipulasri:timelineview): a vertical timeline cell that
// draws a marker in its centre, a line above it and a line below it.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {

    /** Line types the callers pass: the first item, the last item, the only item. */
    private static final int START = 1;
    private static final int END = 2;
    private static final int ONLY_ONE = 3;

    private Drawable marker;
    private int markerSize;
    private int startLineColor = Color.GRAY;
    private int endLineColor = Color.GRAY;
    private boolean drawStartLine = true;
    private boolean drawEndLine = true;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        markerSize = (int) (20 * density);
        linePaint.setStrokeWidth(2 * density);
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    public void setMarkerSize(int markerSize) {
        this.markerSize = markerSize;
        invalidate();
    }

    /**
     * The line above the marker; it is left out for the first item (START, ONLY_ONE).
     */
    public void setStartLineColor(int color, int viewType) {
        startLineColor = color;
        drawStartLine = viewType != START && viewType != ONLY_ONE;
        invalidate();
    }

    /**
     * The line below the marker; it is left out for the last item (END, ONLY_ONE).
     */
    public void setEndLineColor(int color, int viewType) {
        endLineColor = color;
        drawEndLine = viewType != END && viewType != ONLY_ONE;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        int half = Math.min(markerSize, Math.min(getWidth(), getHeight())) / 2;
        if (drawStartLine) {
            linePaint.setColor(startLineColor);
            canvas.drawLine(cx, 0, cx, cy - half, linePaint);
        }
        if (drawEndLine) {
            linePaint.setColor(endLineColor);
            canvas.drawLine(cx, cy + half, cx, getHeight(), linePaint);
        }
        if (marker != null) {
            marker.setBounds(cx - half, cy - half, cx + half, cy + half);
            marker.draw(canvas);
        }
    }
}
