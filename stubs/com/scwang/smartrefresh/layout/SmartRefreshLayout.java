// Replacement for a pull-to-refresh library that Maven does not serve, written from the app's calls:
// a layout around one scrolling child. Pulled down at the child's top (or up at its bottom) past a
// threshold, it shows a spinner and calls the refresh (or load-more) listener until finishRefresh
// or finishLoadMore (either ends the spinner that shows) is called. With auto load-more on, lifting
// the finger at the child's bottom is enough.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int IDLE = 0;
    private static final int DRAGGING = 1;
    private static final int REFRESHING = 2;
    private static final int LOADING = 3;

    private final int touchSlop;
    private final int indicatorHeight;
    private final ProgressBar header;
    private final ProgressBar footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    private int state = IDLE;
    private float downY;
    private float offset;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicatorHeight = (int) (56 * getResources().getDisplayMetrics().density);
        header = indicator(Gravity.TOP);
        footer = indicator(Gravity.BOTTOM);
    }

    private ProgressBar indicator(int gravity) {
        ProgressBar bar = new ProgressBar(getContext());
        bar.setIndeterminate(true);
        bar.setVisibility(INVISIBLE);
        int size = indicatorHeight * 2 / 3;
        LayoutParams lp = new LayoutParams(size, size, gravity | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = lp.bottomMargin = (indicatorHeight - size) / 2;
        addView(bar, 0, lp);
        return bar;
    }

    // The scrolling child from the layout file: the last child, since the indicators go first.
    private View content() {
        return getChildAt(getChildCount() - 1);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    @Override
    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    public void setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
    }

    public void finishRefresh() {
        finishRefresh(0);
    }

    @Override
    public void finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state >= REFRESHING) {
                    settle();
                }
            }
        }, delayed);
    }

    /**
     * The success flag is ignored here, so a failed load ends exactly like a finished one;
     * SmartRefreshLayout passes it to its footer, which can show that loading failed.
     */
    @Override
    public void finishLoadMore(boolean success) {
        if (state >= REFRESHING) {
            settle();
        }
    }

    private boolean canPullDown() {
        return enableRefresh && refreshListener != null && !content().canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return enableLoadMore && loadMoreListener != null && !content().canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (state != IDLE || getChildCount() < 3) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && canPullDown() || dy < -touchSlop && canPullUp()) {
                state = DRAGGING;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state != DRAGGING) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - downY) / 2;
                moveTo(dy > 0 ? (canPullDown() ? dy : 0) : (canPullUp() ? dy : 0));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (offset >= indicatorHeight) {
                    state = REFRESHING;
                    moveTo(indicatorHeight);
                    refreshListener.onRefresh(this);
                } else if (offset <= -indicatorHeight) {
                    startLoadMore();
                } else {
                    settle();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && state == IDLE && enableAutoLoadMore
                && getChildCount() >= 3 && content().canScrollVertically(-1) && canPullUp()) {
            startLoadMore();
        }
        return handled;
    }

    private void startLoadMore() {
        state = LOADING;
        moveTo(-indicatorHeight);
        loadMoreListener.onLoadMore(this);
    }

    private void moveTo(float y) {
        offset = y;
        content().setTranslationY(y);
        header.setVisibility(y > 0 ? VISIBLE : INVISIBLE);
        footer.setVisibility(y < 0 ? VISIBLE : INVISIBLE);
    }

    private void settle() {
        state = IDLE;
        moveTo(0);
    }
}
