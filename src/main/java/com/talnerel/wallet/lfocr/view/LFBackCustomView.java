/*
 * Camera overlay for the back side of an ID card: dims everything outside apertureRect, outlines
 * the aperture in white and draws a face icon inside it. The dimmed area spans designWidth by
 * designHeight, not the view's measured size. apertureRect has no setter and onDraw dereferences
 * it, so callers must assign it before the first draw.
 */
package com.talnerel.wallet.lfocr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.talnerel.wallet.R;

public class LFBackCustomView extends View {
    public Rect apertureRect;// 镂空图像的区域
    public int designWidth = 1080;// 设计图检测区域的宽
    public int designHeight = 1920;// 设计图检测区域的高
    private Path path;
    private Paint paint;

    public LFBackCustomView(Context context) {
        super(context);
    }

    /**
     * 缩放图片
     */
    private Bitmap scaleBitmap(Bitmap srcBitmap) {
        Matrix matrix = new Matrix();
        // Scale is the aperture width over designHeight, used for both axes: a 960-wide aperture
        // with the default 1920 gives 0.5.
        float rateY = (apertureRect.right - apertureRect.left) / (float) designHeight;
        matrix.postScale(rateY, rateY);//长和宽放大缩小的比例
        return Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
    }

    /**
     * Rebuilds the path, paints and the decoded, scaled icon on every draw; the icon's top-left
     * sits at 3/5 of the aperture width and 1/8 of its height, so left 60 and width 960 give x =
     * 636.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect cameraApertureRect = apertureRect;
        Rect realRect = new Rect(0, 0, designWidth, designHeight);
        path = new Path();
        path.addRect(new RectF(realRect), Path.Direction.CW);
        // Opposite winding from the outer rect makes the aperture a hole under the default fill
        // rule, so only its surroundings are darkened.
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
        // The outline sits 2px outside the aperture on every side, with a 15px corner radius.
        canvas.drawRoundRect(new RectF(cameraApertureRect.left - 2, cameraApertureRect.top - 2, cameraApertureRect.right + 2, cameraApertureRect.bottom + 2), 15, 15, pt);
        //绘制图标  获取资源图片
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lf_sdk_portrait_face);
        //缩放
        bitmap = this.scaleBitmap(bitmap);
        //drawBitmap这个方法两个参数一个是left  一个和top和Rect功能是一样的
        canvas.drawBitmap(bitmap, cameraApertureRect.left + (cameraApertureRect.right - cameraApertureRect.left) * 3 / 5,
                cameraApertureRect.top + (cameraApertureRect.bottom - cameraApertureRect.top) / 8, pt);
    }
}
