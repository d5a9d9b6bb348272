/*
 * Stacks a header label, the subclass's content view and a footer label vertically, and drives
 * them from touch events. onInterceptTouchEvent claims a vertical drag as a pull according to the
 * Mode, the touch slop and the subclass's readiness checks. onTouchEvent then shows the matching
 * label, and a release past 60 dp calls startRefresh. The refreshing flag blocks new pulls until
 * onRefreshComplete hides both labels. Only the label texts and visibility change during a pull;
 * the content itself is not moved.
 */
package com.talnerel.wallet.widget.ptr;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view that refreshes when pulled down from its top (start) or up from its bottom (end): a
 * pull past the threshold and a release start the refresh and tell the listener;
 * onRefreshComplete ends it. The labels of each end come from getLoadingLayoutProxy.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * DISABLED stops all interception; BOTH allows a pull in either direction.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final LoadingLabel header;
    private final LoadingLabel footer;
    /**
     * Pull distance in pixels for 60 dp; at density 2.0 this is 120 px.
     */
    private final int threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private OnRefreshListener2<T> listener2;
    /**
     * Set by startRefresh and cleared only by onRefreshComplete; while true, no touch is
     * intercepted.
     */
    private boolean refreshing;
    /**
     * Y of the last ACTION_DOWN seen by onInterceptTouchEvent; every later dy is measured from it.
     */
    private float downY;
    /**
     * True once a drag has been claimed as a pull; it routes later events through the pull
     * handling in onTouchEvent.
     */
    private boolean pulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        header = new LoadingLabel(context);
        footer = new LoadingLabel(context);
        // Called from this constructor before any subclass field initializers run, so
        // createRefreshableView must not rely on subclass fields.
        refreshableView = createRefreshableView(context, attrs);
        addView(header.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives the content all the space the two labels leave.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the content shows its first row, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the content shows its last row, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener2 = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Whether the top (pull-down) label is showing, i.e. the refresh under way came from the start. */
    public boolean isHeaderShown() {
        // Also true while a pull down is under way but not yet released.
        return header.view.getVisibility() == VISIBLE;
    }

    /**
     * Hides both labels whichever end refreshed; their texts stay as last set and are rewritten on
     * the next pull.
     */
    public void onRefreshComplete() {
        refreshing = false;
        header.show(false);
        footer.show(false);
    }

    public void stopRefreshing() {
        onRefreshComplete();
    }

    /** The labels of both ends. */
    public ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    /** The labels of the start (top) end, the end (bottom) end, or both. */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // Each call returns a new proxy whose setters write straight into the chosen labels. The
        // texts apply on the next pull or refresh, the typeface at once. The last-updated and
        // drawable setters do nothing.
        return new ILoadingLayout() {
            // Applies the action to the header, the footer or both, as chosen when the proxy was
            // made.
            private void each(java.util.function.Consumer<LoadingLabel> action) {
                if (includeStart) {
                    action.accept(header);
                }
                if (includeEnd) {
                    action.accept(footer);
                }
            }

            @Override
            public void setLastUpdatedLabel(CharSequence label) {
            }

            @Override
            public void setLoadingDrawable(Drawable drawable) {
            }

            @Override
            public void setPullLabel(CharSequence label) {
                each(l -> l.pull = label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                each(l -> l.refreshing = label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                each(l -> l.release = label);
            }

            @Override
            public void setTextTypeface(Typeface tf) {
                each(l -> l.view.setTypeface(tf));
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing or disabled, touches pass to the content and no new pull can start.
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Each new touch starts with no pull claimed.
            downY = ev.getY();
            pulling = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // Recomputed on each move. Example with a slop of 16 px: dy 20 claims a pull down only
            // if the mode allows the start end and the content is at its first row. Once this
            // returns true, the framework sends the following events to onTouchEvent.
            pulling = (dy > slop && mode.allowsStart() && isReadyForPullStart())
                    || (dy < -slop && mode.allowsEnd() && isReadyForPullEnd());
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a claimed pull, the plain LinearLayout handling applies.
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        float dy = ev.getY() - downY;
        // The label follows the current sign of dy, so dragging back past the start point switches
        // to the footer.
        LoadingLabel label = dy > 0 ? header : footer;
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            label.show(true);
            // Example with a 120 px threshold: dy 80 shows the pull text, dy 130 shows the release
            // text.
            label.view.setText(Math.abs(dy) >= threshold ? label.release : label.pull);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            pulling = false;
            // A refresh starts only on a real lift past the threshold; a cancel or a short pull
            // just hides the label.
            if (Math.abs(dy) >= threshold && ev.getAction() == MotionEvent.ACTION_UP) {
                startRefresh(dy > 0);
            } else {
                label.show(false);
            }
        }
        return true;
    }

    private void startRefresh(boolean fromStart) {
        // Set before the listeners run, so a listener that calls onRefreshComplete at once clears
        // it again.
        refreshing = true;
        LoadingLabel label = fromStart ? header : footer;
        label.show(true);
        label.view.setText(label.refreshing);
        // Both listener kinds may be set and both are called, OnRefreshListener first.
        if (listener != null) {
            listener.onRefresh(this);
        }
        if (listener2 != null) {
            if (fromStart) {
                listener2.onPullDownToRefresh(this);
            } else {
                listener2.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * Each end keeps its own three texts, starting from the same pull, release and refreshing
     * defaults; getLoadingLayoutProxy can replace them.
     */
    private static class LoadingLabel {
        final TextView view;
        CharSequence pull = "下拉刷新";
        CharSequence release = "松开刷新";
        CharSequence refreshing = "正在刷新...";

        LoadingLabel(Context context) {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            // 12 dp of padding above and below the text.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            view.setPadding(0, pad, 0, pad);
            view.setVisibility(GONE);
        }

        void show(boolean visible) {
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
