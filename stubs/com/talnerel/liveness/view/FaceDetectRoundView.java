// Stand-in for the in-house liveness SDK (com.talnerel.liveness, not in the tree), written from the
// calls the app makes; the face comes from the stand-in camera person (standin.face.TestFace).
package com.talnerel.liveness.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The round frame over the camera preview; its status tells the screen what to do on resume. */
public class FaceDetectRoundView extends View {
    public static final float SIZE_RATIO = 0.75f;
    public static final float SURFACE_RATIO = 0.75f;
    /** The camera surface could not be used. */
    public static final int STATUS_ERROR = 0;
    /** The check has finished; nothing more to do. */
    public static final int STATUS_DONE = 1;
    /** Ready to detect. */
    public static final int STATUS_READY = 2;

    public enum ViewMode {
        MODE_ACTIVITY, MODE_DIALOG
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewMode viewMode = ViewMode.MODE_ACTIVITY;
    private int currentStatus = STATUS_READY;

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

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int status) {
        currentStatus = status;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        paint.setColor(currentStatus == STATUS_ERROR ? Color.RED : Color.rgb(0x1E, 0x88, 0xE5));
        float r = Math.min(getWidth(), getHeight()) * SIZE_RATIO / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() * (viewMode == ViewMode.MODE_DIALOG ? 0.5f : 0.4f), r, paint);
    }
}
