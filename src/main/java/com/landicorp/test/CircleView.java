/*
 * Draws a blue dot of radius 10 pixels at the public coordinates (centerX, centerY), which callers
 * may change before the view is redrawn.
 */
package com.landicorp.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 
 * 类描述：在(centerX, centerY)处画一个蓝色圆点的view
 */
public class CircleView extends View{

	public CircleView(Context context) {
		super(context);
		paint=new Paint();
		paint.setColor(Color.BLUE);
	}
	
	public float centerX=20;
	/**
	 * centerY starts from centerX, so the dot begins at (20, 20).
	 */
	public float centerY=centerX;
	Paint paint;
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(centerX, centerY, 10, paint);
	}
}
