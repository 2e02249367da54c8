package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the flow layout library's TagFlowLayout (com.zhy.view.flowlayout.TagFlowLayout), which
 * no registry serves. Shows the adapter's tag views in wrapping rows; single choice: a tap on a tag
 * selects it (unselecting the one selected before), a tap on the selected tag unselects it. A selected
 * tag view is setSelected(true), and the adapter hears every change through onSelected/unSelected.
 */
public class TagFlowLayout extends FlowLayout {
    private TagAdapter mTagAdapter;
    private int mSelected = -1;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        mSelected = -1;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            final int position = i;
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClick(position);
                }
            });
            addView(tag);
        }
    }

    private void onTagClick(int position) {
        int old = mSelected;
        if (old != -1) {
            mSelected = -1;
            getChildAt(old).setSelected(false);
            mTagAdapter.unSelected(old, getChildAt(old));
        }
        if (old != position) {
            mSelected = position;
            getChildAt(position).setSelected(true);
            mTagAdapter.onSelected(position, getChildAt(position));
        }
    }
}
