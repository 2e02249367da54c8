package com.velvero.ui.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView over a SectionedBaseAdapter that draws the header of the section at the top pinned
 * above the rows; the next header pushes it up as it arrives.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    private OnScrollListener mOnScrollListener;
    private View mHeader;        // 当前钉住的分区头
    private int mHeaderOffset;   // <= 0, how far the next header has pushed it up

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    /** The pinning listener stays; the given one is called after it. */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof SectionedBaseAdapter) || adapter.getCount() == 0 || getChildCount() == 0) {
            mHeader = null;
        } else {
            SectionedBaseAdapter sectioned = (SectionedBaseAdapter) adapter;
            // The header is bound on every call, so new data shows in it too.
            mHeader = sectioned.getSectionHeaderView(sectioned.getSectionForPosition(firstVisibleItem), mHeader, this);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            mHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mHeader.layout(0, 0, width, mHeader.getMeasuredHeight());
            mHeaderOffset = 0;
            if (getChildCount() > 1 && sectioned.isSectionHeader(firstVisibleItem + 1)) {
                mHeaderOffset = Math.min(0, getChildAt(1).getTop() - getPaddingTop() - mHeader.getMeasuredHeight());
            }
        }
        invalidate();
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeader != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + mHeaderOffset);
            canvas.clipRect(0, 0, mHeader.getWidth(), mHeader.getHeight());
            mHeader.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Item click listener that is told the section and the position inside it; a click on a
     * header row goes to onSectionClick.
     */
    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
            SectionedBaseAdapter adapter = (SectionedBaseAdapter) adapterView.getAdapter();
            int section = adapter.getSectionForPosition(rawPosition);
            int position = adapter.getPositionInSectionForPosition(rawPosition);
            if (position == -1) {
                onSectionClick(adapterView, view, section, id);
            } else {
                onItemClick(adapterView, view, section, position, id);
            }
        }

        public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
    }
}
