/*
 * Reserves space and paints a thin gray line between RecyclerView items: under each item when
 * vertical, to the right of each item when horizontal. getItemOffsets reserves the gap for each
 * item view, and onDraw picks drawVertical or drawHorizontal from the orientation fixed in the
 * constructor. The lines are drawn with a paint coloured gray_c.
 */
package com.talnerel.wallet.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.base.BaseApp;
import com.talnerel.base.util.common.DensityUtils;
import com.talnerel.wallet.R;

public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;
    private Paint paint;
    /**
     * getItemOffsets converts this value from dp to pixels, while drawVertical and drawHorizontal
     * add it to coordinates as raw pixels.
     */
    private int dividerSize = 1;
    private int orientation;

    /**
     * In dp, converted on each draw; vertical-mode lines start this far right of the parent's left
     * padding.
     */
    private int leftPadding = 15;

    public RecycleViewDivider(Context context, int orientation) {
        // Any orientation other than LinearLayoutManager VERTICAL or HORIZONTAL throws.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;
        final TypedArray ta = context.obtainStyledAttributes(ATTRS);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(R.color.gray_c));
        // With STROKE style, drawRect outlines the rectangle instead of filling it; for a
        // rectangle one pixel high, the outline reads as a line.
        paint.setStyle(Paint.Style.STROKE);
        ta.recycle();
    }

    private void drawVertical(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);

            // The last adapter item gets no line. With 5 items, itemCount is 4: positions 0–3 draw
            // and position 4 returns. The return ends the whole loop, not just this child.
            // NO_POSITION (-1) passes the check.
            int itemCount = state.getItemCount() - 1;
            int position = parent.getChildAdapterPosition(child);
            if (position >= itemCount) {
                return;
            }

            final View childDown = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childDown.getLayoutParams();
            // The line sits just below the child's bottom margin and spans top to top+dividerSize
            // pixels.
            final int top = childDown.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            if (divider != null) {
                divider.setBounds(left + DensityUtils.dp2px(BaseApp.getAppContext(),leftPadding), top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left + DensityUtils.dp2px(BaseApp.getAppContext(),leftPadding), top, right, bottom, paint);
            }
        }
    }

    /**
     * Unlike drawVertical, there is no last-item check, so a strip is drawn to the right of every
     * child.
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            int itemCount = state.getItemCount() - 1;
            int position = parent.getChildAdapterPosition(view);
            // Matches drawVertical: every item except the last gets a bottom gap. With 5 items,
            // positions 0–3 get the gap and position 4 gets none.
            if (position < itemCount) {
                outRect.set(0, 0, 0, DensityUtils.dp2px(BaseApp.getAppContext(),dividerSize));
            } else {
                outRect.set(0, 0, 0, 0);
            }
        } else {
            // Every item in horizontal mode, including the last, gets a right gap.
            outRect.set(0, 0, DensityUtils.dp2px(BaseApp.getAppContext(),dividerSize), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent, state);
        } else {
            drawHorizontal(c, parent);
        }
    }
}
