/*
 * Callback interface receiving a tapped row's view and its position in the list.
 */
package com.velvero.ui.adapter;

import android.view.View;

public interface OnItemClickLitener {
    void onItemClick(View view, int position);
}
