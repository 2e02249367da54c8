/*
 * Lists dish categories by name in a ListView and highlights one of them, the row at index mindex,
 * with a white background and bold text. The other rows get a light grey background and normal
 * weight. setMindex moves the highlight and update swaps the list, and each forces a redraw.
 */
package com.velvero.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvero.R;
import com.velvero.domain.FoodEntity;
import com.velvero.enity.MenuInfoResultReturn;

import java.util.List;

public class DishesCategoryListViewAdapter extends BaseAdapter {

    private List<MenuInfoResultReturn> DishesIndo;
    private LayoutInflater lInflater;
    private FoodEntity foodEntity;
    /**
     * Index of the highlighted row; 0 by default, and a value outside the list highlights nothing.
     */
    private int mindex = 0;

    /**
     * This constructor leaves DishesIndo null, so the list shows no rows until update supplies
     * one.
     */
    public DishesCategoryListViewAdapter(FoodEntity foodEntity, LayoutInflater lInflater) {
        this.foodEntity = foodEntity;
        this.lInflater = lInflater;
    }

    public DishesCategoryListViewAdapter(List<MenuInfoResultReturn> DishesIndo, LayoutInflater lInflater) {
        this.DishesIndo = DishesIndo;
        this.lInflater = lInflater;
    }

    /**
     * Redraws all rows, so the previously highlighted row loses its look too.
     */
    public void setMindex(int mindex) {
        this.mindex = mindex;
        notifyDataSetChanged();
    }

    public void update(List<MenuInfoResultReturn> DI) {
        DishesIndo = DI;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return DishesIndo == null ? 0 : DishesIndo.size();
    }

    @Override
    public Object getItem(int i) {
        return DishesIndo.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewWrapper viewWrapper;
        if (view == null) {
            viewWrapper = new ViewWrapper();
            view = viewWrapper.getView();
            view.setTag(viewWrapper);
        } else viewWrapper = (ViewWrapper) view.getTag();
        viewWrapper.getTxtCategory().setText(DishesIndo.get(i).getCategoryName());
        // Both branches set the background and the bold flag, so a recycled view never keeps the
        // look of the row it showed before.
        if (i == mindex) {
            viewWrapper.getTxtCategory().setBackgroundColor(Color.parseColor("#ffffff"));
            viewWrapper.getTxtCategory().getPaint().setFakeBoldText(true);
        } else {
            viewWrapper.getTxtCategory().setBackgroundColor(Color.parseColor("#f6f6f6"));
            viewWrapper.getTxtCategory().getPaint().setFakeBoldText(false);
        }
        return view;
    }

    /**
     * getTxtCategory searches view, so getView must have inflated it first.
     */
    private class ViewWrapper {
        private View view;
        private TextView txtCategory;

        public View getView() {
            if (view == null) {
                view = lInflater.inflate(R.layout.item_dishescategory, null);
            }
            return view;
        }

        public TextView getTxtCategory() {
            if (txtCategory == null) {
                txtCategory = (TextView) view.findViewById(R.id.txt_dishescategory);
            }
            return txtCategory;
        }
    }
}
