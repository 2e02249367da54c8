package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the pull-to-refresh library's frame with the classic text header
 * (com.chanven.lib.cptr.PtrClassicFrameLayout), which no registry serves. PtrFrameLayout already shows
 * that text header, so this adds nothing but the name the layouts use.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
