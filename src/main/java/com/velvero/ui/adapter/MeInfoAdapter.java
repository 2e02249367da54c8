package com.velvero.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 我的页面列表 (icon, title, value). Text values are set as they are, so a SpannableString keeps its
 * colour; SimpleAdapter alone would bind toString().
 */
public class MeInfoAdapter extends SimpleAdapter {

    public MeInfoAdapter(Context context, ListView listView, List<? extends Map<String, ?>> data,
                         int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        setViewBinder(new ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                if (view instanceof TextView && data instanceof CharSequence) {
                    ((TextView) view).setText((CharSequence) data);
                    return true;
                }
                return false;
            }
        });
    }
}
