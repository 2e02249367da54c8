/*
 * Single-method callback that receives a RecyclerView item's view holder together with its
 * position.
 */
package com.velvero.ui.adapter;

import android.support.v7.widget.RecyclerView;

public interface RecyclerViewItemClickListenerwithHolder {
    void onItemClick(RecyclerView.ViewHolder holder, int position);
}
