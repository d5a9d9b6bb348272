/*
 * Image view whose height follows its width at a 5:8 ratio, matching a card's proportions.
 */
package com.talnerel.wallet.lfocr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class LFCardImageView extends AppCompatImageView {
    public LFCardImageView(Context context) {
        super(context);
    }

    public LFCardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LFCardImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //依宽度进行缩放高度

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        View.MeasureSpec.getSize(heightMeasureSpec);
        // Both specs become EXACTLY, so the parent's height limit is ignored: an 800px width gives
        // 500px height, and the int cast turns 801 into 500.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) ((width + 0.0f) * 5f / 8f), View.MeasureSpec.EXACTLY));
    }
}
