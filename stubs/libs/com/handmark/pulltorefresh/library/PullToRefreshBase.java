package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the pull-to-refresh library's base view (com.handmark.pulltorefresh.library.
 * PullToRefreshBase), which no registry serves. A vertical layout around a scrolling view. A touch drag
 * down while that view is at its top (or, in Mode BOTH, up while it is at its end) opens a
 * loading layout showing its pull label, then its release label past 60dp; released there it shows
 * its refreshing label and calls the OnRefreshListener2, until onRefreshComplete() closes it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only two modes exist here. The library's Mode also has DISABLED, PULL_FROM_END and
     * MANUAL_REFRESH_ONLY, so code using those does not compile against this stub.
     */
    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Start layout: the subclass places it (PullToRefreshListView: header of its list). */
    protected final LoadingLayout mHeaderLayout;
    /** End layout: below the refreshable view. */
    private final LoadingLayout mFooterLayout;
    private final T mRefreshableView;
    private final int mSlop;
    private final int mThreshold;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private float mDownY;
    private int mOffset;
    private LoadingLayout mPulled;
    private boolean mRefreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The release point is a fixed 60dp here, while the library refreshes once the pull passes
        // the loading layout's own height.
        mThreshold = Math.round(60 * getResources().getDisplayMetrics().density);
        mHeaderLayout = new LoadingLayout(context, "下拉刷新");
        mFooterLayout = new LoadingLayout(context, "上拉加载");
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    /**
     * Only OnRefreshListener2 is taken here; the library also has a setOnRefreshListener overload
     * for its single-callback OnRefreshListener.
     */
    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.mPull = label;
                if (includeEnd) mFooterLayout.mPull = label;
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.mRefreshing = label;
                if (includeEnd) mFooterLayout.mRefreshing = label;
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.mRelease = label;
                if (includeEnd) mFooterLayout.mRelease = label;
            }
        };
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        // Both layouts close at once, while the library scrolls back to its rest position with an
        // animation.
        mHeaderLayout.show(null, 0);
        mFooterLayout.show(null, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulled = null;
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (mPulled == null && !mRefreshing && mListener != null) {
                    if (dy > mSlop && !mRefreshableView.canScrollVertically(-1)) {
                        mPulled = mHeaderLayout;
                    } else if (dy < -mSlop && mMode == Mode.BOTH && !mRefreshableView.canScrollVertically(1)) {
                        mPulled = mFooterLayout;
                    }
                    if (mPulled != null) {
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (mPulled != null) {
                    mOffset = (int) Math.max(0, (mPulled == mHeaderLayout ? dy : -dy) / 2);
                    mPulled.show(mOffset >= mThreshold ? mPulled.mRelease : mPulled.mPull, mOffset);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulled != null) {
                    LoadingLayout pulled = mPulled;
                    mPulled = null;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && mOffset >= mThreshold) {
                        mRefreshing = true;
                        pulled.show(pulled.mRefreshing, mThreshold);
                        if (pulled == mHeaderLayout) {
                            mListener.onPullDownToRefresh(this);
                        } else {
                            mListener.onPullUpToRefresh(this);
                        }
                    } else {
                        pulled.show(null, 0);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** A label that is hidden (no height) until pulled; it keeps the three texts of ILoadingLayout. */
    protected static class LoadingLayout extends FrameLayout {
        private final TextView mText;
        CharSequence mPull;
        CharSequence mRelease = "放开以刷新";
        CharSequence mRefreshing = "正在加载...";

        LoadingLayout(Context context, CharSequence pull) {
            super(context);
            mPull = pull;
            mText = new TextView(context);
            mText.setGravity(Gravity.CENTER);
            mText.setVisibility(GONE);
            addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        /** Shows text at the given height, or hides the label when text is null. */
        void show(CharSequence text, int height) {
            mText.setVisibility(text == null ? GONE : VISIBLE);
            mText.setText(text);
            mText.setHeight(height);
        }
    }
}
