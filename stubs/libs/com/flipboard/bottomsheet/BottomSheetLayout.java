package com.flipboard.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the bottom sheet library (com.flipboard.bottomsheet.BottomSheetLayout), which no
 * registry serves. A FrameLayout around the page content (its XML child) that shows a view as a sheet
 * at its bottom, over a dimmed cover of the content. A tap on the cover or dismissSheet() takes the
 * sheet away, and then every OnSheetDismissedListener is told.
 */
public class BottomSheetLayout extends FrameLayout {
    private final List<OnSheetDismissedListener> mListeners = new ArrayList<>();
    private View mDim;
    private View mSheet;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showWithSheetView(View sheetView) {
        if (mSheet != null) {
            removeView(mSheet);
        } else {
            mDim = new View(getContext());
            mDim.setBackgroundColor(Color.argb(0x66, 0, 0, 0));
            mDim.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissSheet();
                }
            });
            addView(mDim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mSheet = sheetView;
        // taps on the sheet stay on it and do not reach the cover below
        sheetView.setClickable(true);
        ViewGroup.LayoutParams lp = sheetView.getLayoutParams();
        int height = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
        addView(sheetView, new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
    }

    public boolean isSheetShowing() {
        return mSheet != null;
    }

    public void dismissSheet() {
        if (mSheet == null) {
            return;
        }
        removeView(mSheet);
        removeView(mDim);
        mSheet = null;
        mDim = null;
        for (OnSheetDismissedListener l : new ArrayList<>(mListeners)) {
            l.onDismissed(this);
        }
    }

    public void addOnSheetDismissedListener(OnSheetDismissedListener listener) {
        mListeners.add(listener);
    }
}
