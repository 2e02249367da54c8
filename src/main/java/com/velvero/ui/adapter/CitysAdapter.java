/*
 * Lists cities in a view-recycled ListView, showing each city's name and reporting row taps with
 * the row view and position to an OnItemClickLitener. It also keeps, per position, whether that
 * row is the first one with its short name, and recomputes this whenever the data is replaced.
 * updateData swaps the list, rebuilds those flags, empties the short-name map and then asks the
 * list to redraw.
 */
package com.velvero.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvero.R;
import com.velvero.manager.ReataurntAndCityManager.City;
import com.velvero.manager.ReataurntAndCityManager.RestaurantAndCityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CitysAdapter extends BaseAdapter {
    private LayoutInflater lInflater;
    private List<City> data;
    private List<Boolean> ShowShortName;
    private OnItemClickLitener mOnItemClickLitener;
    private Activity mactivity;
    private Map<String, Integer> cityShortName;

    public CitysAdapter(Activity mactivity, List<City> data, OnItemClickLitener listener) {
        this.mactivity = mactivity;
        this.lInflater = mactivity.getLayoutInflater();
        this.data = data;
        this.mOnItemClickLitener = listener;
        cityShortName = new HashMap<>();
        ShortNameIndex();
    }

    /**
     * The new list must be non-null, because ShortNameIndex reads its size. The flags must be
     * rebuilt before notifyDataSetChanged triggers new getView calls.
     */
    public void updateData(List<City> mdata) {
        this.data = mdata;
        ShortNameIndex();
        ClearShortNameMap();
        notifyDataSetChanged();
    }

    /**
     * Marks true at the first position of each short name and false at later repeats, in list
     * order: short names A, A, B give true, false, true.
     */
    private void ShortNameIndex() {
        Map<String, Integer> seenShortNames = new HashMap<>();
        ShowShortName = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (!seenShortNames.containsKey(data.get(i).getShortName())) {
                ShowShortName.add(true);
                seenShortNames.put(data.get(i).getShortName(), 1);
            } else ShowShortName.add(false);
        }
    }

    public void ClearShortNameMap() {
        cityShortName.clear();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewWrapper viewWrapper;
        if (view == null) {
            viewWrapper = new ViewWrapper();
            view = viewWrapper.getRootView();
            view.setTag(viewWrapper);
        } else viewWrapper = (ViewWrapper) view.getTag();
        viewWrapper.getCityName().setText(data.get(i).getCityName());
        // The listener is set again on every bind, so a recycled row reports its current position
        // i and not the one it was first created for.
        if (mOnItemClickLitener != null) {
            final ViewWrapper wrapper = viewWrapper;
            viewWrapper.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(wrapper.getRootView(), i);
                }
            });
        }
        String likeCityName = RestaurantAndCityManager.getInstance().CurrentAvailableCity();
        if (data.get(i).getCityName().equals(likeCityName)) {
        }
        return view;
    }

    /**
     * getCityName reads rootView directly, so getRootView must be called first; getView does so
     * for each new wrapper.
     */
    private class ViewWrapper {
        View rootView;
        TextView cityName;
        TextView cityShortName;

        public View getRootView() {
            if (rootView == null) {
                rootView = lInflater.inflate(R.layout.item_cityinfo, null);
            }
            return rootView;
        }

        public TextView getCityName() {
            if (cityName == null) cityName = (TextView) rootView.findViewById(R.id.txt_item_city);
            return cityName;
        }
    }
}
