package com.chanven.lib.cptr;

import android.view.View;

/**
 * Stand-in for the pull-to-refresh library's handler (com.chanven.lib.cptr.PtrDefaultHandler), which no
 * registry serves. A PtrFrameLayout asks checkCanDoRefresh whether a pull may start (by default: only
 * while its content is scrolled to the top) and calls onRefreshBegin when a pull is released far enough.
 */
public abstract class PtrDefaultHandler {

    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content) {
        return !content.canScrollVertically(-1);
    }

    public abstract void onRefreshBegin(PtrFrameLayout frame);
}
