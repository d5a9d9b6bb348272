// Stand-in for the Baidu face platform SDK (liveness and face detection), written from the calls the
// app makes; the face comes from the stand-in camera person (standin.face.TestFace).
package com.baidu.idl.face.platform.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/** The round frame the face must fit in, with the prompt texts and the progress of the actions. */
public class FaceDetectRoundView extends View {
    public static final float SURFACE_RATIO = 0.75f;
    public static final float HEIGHT_RATIO = 0.1f;
    public static final float WIDTH_SPACE_RATIO = 0.33f;

    public enum ViewMode {
        MODE_DIALOG, MODE_ACTIVITY
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewMode viewMode = ViewMode.MODE_ACTIVITY;
    private String tipTopText = "";
    private String tipSecondText = "";
    private int processCount;
    private int processTotal = 1;

    public FaceDetectRoundView(Context context) {
        this(context, null);
    }

    public FaceDetectRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewMode(ViewMode mode) {
        viewMode = mode;
        invalidate();
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    /** The part of the preview (in preview pixels) that lies inside the round frame. */
    public Rect getPreviewDetectRect(int screenWidth, int previewWidth, int previewHeight) {
        float radius = screenWidth / 2f - screenWidth / 2f * WIDTH_SPACE_RATIO;
        float scale = previewWidth == 0 || screenWidth == 0 ? 1f : (float) previewWidth / screenWidth;
        int cx = previewWidth / 2;
        int cy = previewHeight / 2;
        int r = (int) (radius * scale);
        return new Rect(cx - r, cy - r, cx + r, cy + r);
    }

    public void setTipTopText(String text) {
        tipTopText = text == null ? "" : text;
        invalidate();
    }

    public String getTipTopText() {
        return tipTopText;
    }

    public void setTipSecondText(String text) {
        tipSecondText = text == null ? "" : text;
        invalidate();
    }

    public String getTipSecondText() {
        return tipSecondText;
    }

    public void setProcessCount(int count, int total) {
        processCount = count;
        processTotal = Math.max(1, total);
        invalidate();
    }

    public int getProcessCount() {
        return processCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() * (viewMode == ViewMode.MODE_DIALOG ? 0.45f : 0.4f);
        float r = getWidth() / 2f - getWidth() / 2f * WIDTH_SPACE_RATIO;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, -90, 360f * processCount / processTotal, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(40f);
        paint.setColor(Color.BLACK);
        canvas.drawText(tipTopText, cx, Math.max(50f, cy - r - 40f), paint);
        paint.setTextSize(30f);
        canvas.drawText(tipSecondText, cx, cy + r + 60f, paint);
    }
}
