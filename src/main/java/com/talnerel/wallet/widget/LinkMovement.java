/*
 * One shared instance handles touches for any number of text views. Down and up events are mapped
 * to a character offset, and when a clickable span lies there the event is consumed; otherwise
 * false is returned, so the view's own touch handling runs.
 */
package com.talnerel.wallet.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Lets the clickable spans of a text view take taps; a tap outside them is left to the view
 * (so a check box text still toggles).
 */
public class LinkMovement extends LinkMovementMethod {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static LinkMovement instance;

    public static LinkMovement getInstance() {
        if (instance == null) {
            instance = new LinkMovement();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Turns the touch point into layout coordinates by removing the padding and adding the
            // scroll offset.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout == null) {
                return false;
            }
            // Finds the line from y, then the character in that line closest to x.
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
            // No span under the touch: returning false lets the view, such as a check box, handle
            // it.
            if (spans.length == 0) {
                return false;
            }
            // The click fires only on up; the down is still consumed so that the up arrives here.
            if (action == MotionEvent.ACTION_UP) {
                spans[0].onClick(widget);
            }
            return true;
        }
        // Moves and cancels go to the standard link movement handling.
        return super.onTouchEvent(widget, buffer, event);
    }
}
