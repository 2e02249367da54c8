package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the pull-to-refresh library's frame (com.chanven.lib.cptr.PtrFrameLayout), which no
 * registry serves. Holds one content view (its single XML child). A touch drag downwards that starts
 * while the handler allows it (content at its top) moves the content down over a text header; released
 * past 60dp it calls the handler's onRefreshBegin, and refreshComplete() puts the content back.
 */
public class PtrFrameLayout extends FrameLayout {
    private PtrDefaultHandler mHandler;
    private View mContent;
    private TextView mHeader;
    private final int mSlop;
    private final int mThreshold;
    private float mDownY;
    private int mOffset;
    private boolean mPulling;
    private boolean mRefreshing;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The release point is a fixed 60dp here, while the library's frame works it out from its
        // header's height.
        mThreshold = Math.round(60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
        mHeader = new TextView(getContext());
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setPadding(0, mThreshold / 3, 0, mThreshold / 3);
        mHeader.setVisibility(GONE);
        addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setPtrHandler(PtrDefaultHandler handler) {
        mHandler = handler;
    }

    // This frame has no load-more footer; the app only ever turns load-more off.
    public void setLoadMoreEnable(boolean enable) {
    }

    public void refreshComplete() {
        mRefreshing = false;
        mOffset = 0;
        // The content jumps back at once, while the library's frame scrolls it back with an
        // animation.
        mContent.setTranslationY(0);
        mHeader.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mContent == null || mHandler == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (!mPulling && !mRefreshing && dy > mSlop && mHandler.checkCanDoRefresh(this, mContent)) {
                    mPulling = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mPulling) {
                    mOffset = (int) Math.max(0, dy / 2);
                    mContent.setTranslationY(mOffset);
                    mHeader.setVisibility(VISIBLE);
                    mHeader.setText(mOffset >= mThreshold ? "释放立即刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && mOffset >= mThreshold) {
                        mRefreshing = true;
                        mHeader.setText("正在刷新...");
                        mHandler.onRefreshBegin(this);
                    } else {
                        refreshComplete();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
