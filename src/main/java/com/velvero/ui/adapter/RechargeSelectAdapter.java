package com.velvero.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 充值金额选择: each cell shows an AmountSelect's text, and is in the selected state while that
 * amount is chosen (the cell's background tells it apart).
 */
public class RechargeSelectAdapter extends SimpleAdapter {

    public RechargeSelectAdapter(Context context, GridView gridView, List<? extends Map<String, ?>> data,
                                 int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        setViewBinder(new ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                if (!(data instanceof AmountSelect)) {
                    return false;
                }
                AmountSelect amountSelect = (AmountSelect) data;
                ((TextView) view).setText(amountSelect.amountText);
                view.setSelected(amountSelect.selected);
                return true;
            }
        });
    }
}
