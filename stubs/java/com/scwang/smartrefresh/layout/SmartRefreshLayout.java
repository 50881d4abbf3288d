// Stand-in for SmartRefreshLayout 1.x: pull the content down past the header height and let go to refresh.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;

/**
 * A single built-in text header with no footer or load-more, passing only through None,
 * PullDownToRefresh, ReleaseToRefresh and Refreshing, unlike the library's fuller state set.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    static class Header extends TextView implements RefreshHeader {
        Header(Context context) {
            super(context);
        }
    }

    private final Header header;
    private final int height, slop;
    private float downY;
    private RefreshState state = RefreshState.None;
    private OnMultiPurposeListener listener;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        height = (int) (60 * getResources().getDisplayMetrics().density);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new Header(context);
        header.setGravity(Gravity.CENTER);
        header.setTranslationY(-height);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    public void setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isRefreshing() {
        return state == RefreshState.Refreshing;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // Resets at once and reports success; the library animates the header back instead.
        scrollTo(0, 0);
        setState(RefreshState.None);
        if (listener != null) listener.onHeaderFinish(header, true);
        return this;
    }

    private void setState(RefreshState s) {
        RefreshState old = state;
        if (old == s) return;
        state = s;
        header.setText(s == RefreshState.Refreshing ? "…" : s == RefreshState.ReleaseToRefresh ? "↑" : "↓");
        if (listener != null) listener.onStateChanged(this, old, s);
    }

    private static boolean canScrollUp(View v) {
        if (v.canScrollVertically(-1)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (canScrollUp(((ViewGroup) v).getChildAt(i))) return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isRefreshing()) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > slop && !canScrollUp(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isRefreshing()) return super.onTouchEvent(ev);
        int offset = (int) Math.max(0, ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollTo(0, -offset);
                setState(offset >= height ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                if (listener != null) listener.onHeaderPulling(header, offset / (float) height, offset, height, height);
                return true;
            case MotionEvent.ACTION_UP:
                if (offset >= height) {
                    scrollTo(0, -height);
                    setState(RefreshState.Refreshing);
                    if (listener != null) {
                        listener.onHeaderReleased(header, height, height);
                        listener.onRefresh(this);
                    }
                    return true;
                }
            case MotionEvent.ACTION_CANCEL:
                scrollTo(0, 0);
                setState(RefreshState.None);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
