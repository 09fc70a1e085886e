/*
 * Adds pull-to-refresh and load-more to a ListView using a plain text header and footer.
 * onTouchEvent measures the pull from ACTION_DOWN. On release past a tenth of the screen height
 * while at the top, it sets refreshing and calls onRefresh. An internal scroll listener calls
 * onLoadMore when scrolling stops with the footer visible. Both flags stay set until the caller
 * calls onRefreshComplete, which blocks repeat requests until then. A scroll listener set by a
 * caller is forwarded to and does not replace the internal one.
 */
package com.zalvinia.chaxun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部加载更多的ListView。
 * 只有一个头部（下拉刷新）和一个底部（加载更多），所以条目点击的position - 1就是数据下标。
 */
public class XListView extends ListView {
    private TextView headerView;
    private TextView footerView;
    private IXListViewListener listener;
    // 调用者设置的滑动监听（如PauseOnScrollListener），由内部监听转发
    private OnScrollListener userScrollListener;
    private float downY;
    private boolean refreshing;
    /**
     * Set by a load-more until onRefreshComplete. A refresh can still start while loading, but no
     * load starts while refreshing.
     */
    private boolean loading;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        headerView = createTextView(context, "下拉刷新");
        footerView = createTextView(context, "加载更多");
        // Passing false for isSelectable keeps the header and footer from acting as clickable
        // rows.
        addHeaderView(headerView, null, false);
        addFooterView(footerView, null, false);
        // Goes to super directly, because the override below only stores the caller's listener.
        super.setOnScrollListener(new InnerScrollListener());
    }

    private TextView createTextView(Context context, String text) {
        TextView tv = new TextView(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setTextColor(0xFF999999);
        tv.setText(text);
        return tv;
    }

    public void setonRefreshListener(IXListViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Only stored here; the internal listener forwards each callback to it after its own
        // bottom check.
        userScrollListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && isAtTop()) {
                    // The header text shows whether releasing now would start a refresh.
                    headerView.setText(isPullFarEnough(ev) ? "松开刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
                // The distance is checked again at release; on a 1920-pixel-tall screen the pull
                // must exceed 192 px downward.
                if (!refreshing && isAtTop() && isPullFarEnough(ev)) {
                    refreshing = true;
                    headerView.setText("正在刷新...");
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (!refreshing) {
                    headerView.setText("下拉刷新");
                }
                break;
        }
        // The event still reaches ListView, so normal scrolling and item clicks work.
        return super.onTouchEvent(ev);
    }

    private boolean isPullFarEnough(MotionEvent ev) {
        return ev.getY() - downY > getResources().getDisplayMetrics().heightPixels / 10;
    }

    private boolean isAtTop() {
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = getChildAt(0);
        return first == null || first.getTop() >= getPaddingTop();
    }

    private void loadMore() {
        // Stops overlapping requests, since each idle stop at the bottom calls this again.
        if (loading || refreshing) {
            return;
        }
        loading = true;
        footerView.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    /**
     * 刷新或加载结束后恢复头部、底部文字
     */
    public void onRefreshComplete() {
        refreshing = false;
        loading = false;
        headerView.setText("下拉刷新");
        footerView.setText("加载更多");
    }

    private class InnerScrollListener implements OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int state) {
            // 滑动停止时已经到底部
            if (state == SCROLL_STATE_IDLE && getFirstVisiblePosition() > 0
                    && getLastVisiblePosition() >= getCount() - 1) {
                // The first visible position must be past 0, so a list already at its top does not
                // load. getCount includes the header and footer, so the last visible position must
                // reach the footer.
                loadMore();
            }
            if (userScrollListener != null) {
                userScrollListener.onScrollStateChanged(view, state);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            if (userScrollListener != null) {
                userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
