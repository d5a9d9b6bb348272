/*
 * Camera overlay for the front side of an ID card: dims everything outside the aperture, outlines
 * it in white and draws a bitmap at a position the caller sets. The aperture comes from
 * setCameraApertureRect and must be set before the first draw, because onDraw dereferences it. The
 * bitmap starts as the face icon at (0,0) until setBitmap replaces it.
 */
package com.talnerel.wallet.lfocr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.talnerel.wallet.R;

public class LFFrontCustomView extends View {
    public int designWidth = 1080;// 设计图检测区域的宽
    public int designHeight = 1920;// 设计图检测区域的高
    private Rect apertureRect;// 镂空图像的区域
    private Path path;
    private Paint paint;
    private Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lf_sdk_portrait_face);
    private int bitmapX;
    private int bitmapY;

    public LFFrontCustomView(Context context) {
        super(context);
    }

    /**
     * Replaces the bitmap and its top-left position, then invalidates so the view redraws.
     */
    public void setBitmap(Bitmap bitmap, int bitmapX, int bitmapY) {
        this.bitmap = bitmap;
        this.bitmapX = bitmapX;
        this.bitmapY = bitmapY;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect cameraApertureRect = apertureRect;
        Rect realRect = new Rect(0, 0, designWidth, designHeight);
        path = new Path();
        path.addRect(new RectF(realRect), Path.Direction.CW);
        // Opposite winding to the outer rect cuts the aperture out as a hole, so the black fill at
        // alpha 200 of 255 only dims the surroundings.
        path.addRect(new RectF(cameraApertureRect), Path.Direction.CCW);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.clearShadowLayer();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setAlpha(200);
        canvas.drawPath(path, paint);
        //抗锯齿的 画笔
        Paint pt = new Paint();
        pt.setAntiAlias(true);
        pt.setColor(Color.WHITE);
        pt.setStrokeWidth(5);
        pt.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(new RectF(cameraApertureRect.left - 2, cameraApertureRect.top - 2, cameraApertureRect.right + 2, cameraApertureRect.bottom + 2), 15, 15, pt);
        //drawBitmap这个方法两个参数一个是left  一个和top和Rect功能是一样的
        canvas.drawBitmap(bitmap, bitmapX, bitmapY, pt);
    }

    /**
     * Stores the rect without invalidate, so a change shows only on the next draw triggered
     * elsewhere.
     */
    public void setCameraApertureRect(Rect apertureRect) {
        this.apertureRect = apertureRect;
    }
}
