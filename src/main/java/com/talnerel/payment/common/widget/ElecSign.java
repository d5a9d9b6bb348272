/*
 * Touch events append points to the current stroke in strokes, and onDraw redraws them as one path
 * over the watermark rows. hasEnoughStrokes and isSignValid judge the writing from the same
 * points. getSignBitmap plots those points into a fresh bitmap with its own line routine instead
 * of the on-screen path, so its ink is a fixed 3 pixels wide at any density. The pad starts
 * disabled and ignores touches until setEnabled(true).
 */
package com.talnerel.payment.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The signing pad of the e-signature: the cardholder writes with a finger over the transaction's
 * signature code, shown as a watermark. The strokes are kept as points, so the signature can be
 * rendered into a black-on-white picture for upload.
 */
public class ElecSign extends View {
    /** A signature must reach across at least this share of the pad's width or height. */
    private static final float MIN_EXTENT = 0.15f;
    /**
     * Fewest points, counted over all strokes, that hasEnoughStrokes accepts.
     */
    private static final int MIN_POINTS = 8;
    /**
     * Pen width in dp on screen, but in pixels in the bitmap from getSignBitmap.
     */
    private static final int PEN_WIDTH = 3;

    /**
     * One list per finger-down; each point is an {x, y} pair in view pixels.
     */
    private final List<List<float[]>> strokes = new ArrayList<>();
    private final Paint inkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private String waterMarkText;

    public ElecSign(Context context) {
        this(context, null);
    }

    public ElecSign(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElecSign(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inkPaint.setColor(Color.BLACK);
        inkPaint.setStyle(Paint.Style.STROKE);
        inkPaint.setStrokeWidth(PEN_WIDTH * getResources().getDisplayMetrics().density);
        inkPaint.setStrokeCap(Paint.Cap.ROUND);
        inkPaint.setStrokeJoin(Paint.Join.ROUND);
        markPaint.setColor(Color.argb(60, 0, 0, 0));
        markPaint.setTextSize(28 * getResources().getDisplayMetrics().scaledDensity);
        markPaint.setTextAlign(Paint.Align.CENTER);
        // Disabled until the owner enables it; until then onTouchEvent returns false, so touches
        // pass through.
        setEnabled(false);
    }

    public void setWaterMarkText(String text) {
        waterMarkText = text;
        invalidate();
    }

    public boolean isViaWaterMask() {
        return waterMarkText != null && !waterMarkText.isEmpty();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Points are clamped to the view, so the bounds and the bitmap stay inside it. For
        // example, x = -5 on a 400-wide pad becomes 0 and x = 420 becomes 399.
        float x = Math.max(0, Math.min(event.getX(), getWidth() - 1));
        float y = Math.max(0, Math.min(event.getY(), getHeight() - 1));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                List<float[]> stroke = new ArrayList<>();
                stroke.add(new float[]{x, y});
                strokes.add(stroke);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (!strokes.isEmpty()) {
                    strokes.get(strokes.size() - 1).add(new float[]{x, y});
                }
                break;
            default:
                // Other actions, such as cancel, are consumed without adding a point or redrawing.
                return true;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWaterMark(canvas, getWidth(), getHeight());
        // The Path is reused across frames, so it must be reset before the strokes are replayed.
        path.reset();
        for (List<float[]> stroke : strokes) {
            for (int i = 0; i < stroke.size(); i++) {
                float[] p = stroke.get(i);
                // Each stroke starts with moveTo, so strokes are not joined to one another.
                if (i == 0) {
                    path.moveTo(p[0], p[1]);
                } else {
                    path.lineTo(p[0], p[1]);
                }
            }
        }
        canvas.drawPath(path, inkPaint);
    }

    private void drawWaterMark(Canvas canvas, int w, int h) {
        if (!isViaWaterMask() || w == 0 || h == 0) {
            return;
        }
        // Rows are three text heights apart and start one step down, and the loop runs until a row
        // lies one step past the bottom. Example: with a text size of 56 px the step is 168, so h
        // = 400 gives rows at 168, 336 and 504.
        float step = markPaint.getTextSize() * 3;
        for (float y = step; y < h + step; y += step) {
            canvas.drawText(waterMarkText, w / 2f, y, markPaint);
        }
    }

    /** Whether anything was written. */
    public boolean isSigned() {
        return !strokes.isEmpty();
    }

    public boolean hasEnoughStrokes() {
        int points = 0;
        for (List<float[]> s : strokes) {
            points += s.size();
        }
        return points >= MIN_POINTS;
    }

    /** Whether the writing is large enough to be a signature rather than a tap or a dot. */
    public boolean isSignValid() {
        if (!hasEnoughStrokes()) {
            return false;
        }
        // maxX and maxY start at -1, below any clamped coordinate, so the first point sets all
        // four bounds.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -1, maxY = -1;
        for (List<float[]> s : strokes) {
            for (float[] p : s) {
                minX = Math.min(minX, p[0]);
                minY = Math.min(minY, p[1]);
                maxX = Math.max(maxX, p[0]);
                maxY = Math.max(maxY, p[1]);
            }
        }
        int w = Math.max(getWidth(), 1);
        int h = Math.max(getHeight(), 1);
        // Either direction is enough: on a 1000 by 400 pad, a span of 150 px across or 60 px down
        // passes.
        return (maxX - minX) >= w * MIN_EXTENT || (maxY - minY) >= h * MIN_EXTENT;
    }

    public boolean isValidSign() {
        return isSignValid();
    }

    public void clear() {
        strokes.clear();
        invalidate();
    }

    public void clearCanvas() {
        clear();
    }

    /**
     * The signature in black on white at the pad's size; withWaterMark also draws the watermark
     * text under it.
     */
    public Bitmap getSignBitmap(boolean withWaterMark) {
        int w = Math.max(getWidth(), 1);
        int h = Math.max(getHeight(), 1);
        // Created at the pad's current size, but at least 1 by 1, so a pad not yet laid out still
        // gives a bitmap.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (withWaterMark) {
            // The watermark is drawn first so the ink lies over it.
            drawWaterMark(new Canvas(bitmap), w, h);
        }
        for (List<float[]> s : strokes) {
            for (int i = 0; i < s.size(); i++) {
                // For i = 0 both ends are the first point, so each stroke starts with a dot and a
                // one-point stroke still shows.
                float[] a = s.get(Math.max(0, i - 1));
                float[] b = s.get(i);
                line(bitmap, Math.round(a[0]), Math.round(a[1]), Math.round(b[0]), Math.round(b[1]));
            }
        }
        return bitmap;
    }

    /** The pad as shown (watermark and ink). */
    public Bitmap getViewBitmap() {
        return getSignBitmap(true);
    }

    private static void line(Bitmap bitmap, int x0, int y0, int x1, int y1) {
        // This is Bresenham's line algorithm: err tracks the offset from the true line, and each
        // step moves x, y or both by one pixel until the end point is reached.
        int dx = Math.abs(x1 - x0), sx = x0 < x1 ? 1 : -1;
        int dy = -Math.abs(y1 - y0), sy = y0 < y1 ? 1 : -1;
        int err = dx + dy;
        while (true) {
            dot(bitmap, x0, y0);
            if (x0 == x1 && y0 == y1) {
                break;
            }
            int e2 = 2 * err;
            if (e2 >= dy) {
                err += dy;
                x0 += sx;
            }
            if (e2 <= dx) {
                err += dx;
                y0 += sy;
            }
        }
    }

    private static void dot(Bitmap bitmap, int x, int y) {
        // With PEN_WIDTH 3, i and j run from -1 to 1, giving a 3 by 3 square; pixels outside the
        // bitmap are skipped.
        for (int i = -PEN_WIDTH / 2; i <= PEN_WIDTH / 2; i++) {
            for (int j = -PEN_WIDTH / 2; j <= PEN_WIDTH / 2; j++) {
                int px = x + i, py = y + j;
                if (px >= 0 && py >= 0 && px < bitmap.getWidth() && py < bitmap.getHeight()) {
                    bitmap.setPixel(px, py, Color.BLACK);
                }
            }
        }
    }
}
