/*
 * Renders one list row per order, showing its time, id, restaurant name, a status icon, the dish
 * lines and a total price. getView reuses a recycled row when one is passed in, finding its
 * ViewWrapper through the view tag; otherwise it inflates a new row through the wrapper and tags
 * it. ViewWrapper finds each child view on first use and keeps it, so later binds of the same row
 * skip the lookup. The list in data is read on every getCount, getItem and getView call, and
 * UpdateData only swaps that reference.
 */
package com.velvero.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvero.R;
import com.velvero.enity.Meal;
import com.velvero.enity.Order;

import java.util.List;

public class OrderHistoryAdapter extends BaseAdapter {

    /**
     * Used only in the constructor to obtain the layout inflater.
     */
    private Activity mActivity;

    /**
     * Shared with ViewWrapper.getRootView, which inflates every new row with it.
     */
    private LayoutInflater lInflater;

    /**
     * Must be non-null: getCount calls size() on it with no check.
     */
    private List<Order> data;


    public OrderHistoryAdapter(Activity ac, List<Order> datas) {
        this.mActivity = ac;
        this.lInflater = mActivity.getLayoutInflater();
        this.data = datas;
    }

    /**
     * Only swaps the reference and sends no change notification, so rows show the new list once
     * the adapter is notified or the list lays out again.
     */
    public void UpdateData(List<Order> datas) {
        this.data = datas;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewWrapper viewWrapper;

        // A null view means no recycled row is available, so a wrapper and row are created and the
        // wrapper is stored as the tag for later reuse.
        if (view == null) {
            viewWrapper = new ViewWrapper();
            view = viewWrapper.getRootView();
            view.setTag(viewWrapper);
        } else {
            viewWrapper = (ViewWrapper) view.getTag();
        }
        Order order = data.get(i);
        viewWrapper.getTxtOrderTime().setText(order.getOrderTime());
        viewWrapper.getTxtOrderId().setText(order.getOrderId());
        viewWrapper.getTxtResName().setText(order.getRestName());

        // Status codes 1, 2 and 3 share one icon. Every listed case also hides the take-meal text.
        switch (order.getCurState()) {
            case 0:
                viewWrapper.getImgOrderSatus().setImageResource(R.mipmap.order_wzf);
                viewWrapper.getTxtTakeMeal().setVisibility(View.GONE);
                break;
            case 1:
                viewWrapper.getImgOrderSatus().setImageResource(R.mipmap.order_dpc);
                viewWrapper.getTxtTakeMeal().setVisibility(View.GONE);
                break;
            case 2:
                viewWrapper.getImgOrderSatus().setImageResource(R.mipmap.order_dpc);
                viewWrapper.getTxtTakeMeal().setVisibility(View.GONE);
                break;
            case 3:
                viewWrapper.getImgOrderSatus().setImageResource(R.mipmap.order_dpc);
                viewWrapper.getTxtTakeMeal().setVisibility(View.GONE);
                break;
            case 4:
                viewWrapper.getImgOrderSatus().setImageResource(R.mipmap.order_dqc);
                viewWrapper.getTxtTakeMeal().setVisibility(View.GONE);
                break;
            case 5:
                viewWrapper.getImgOrderSatus().setImageResource(R.mipmap.order_ywc);
                viewWrapper.getTxtTakeMeal().setVisibility(View.GONE);
                break;
            case 6:
                viewWrapper.getImgOrderSatus().setImageResource(R.mipmap.order_ytk);
                viewWrapper.getTxtTakeMeal().setVisibility(View.GONE);
                break;
            case 9:
                viewWrapper.getImgOrderSatus().setImageResource(R.mipmap.order_ysx);
                viewWrapper.getTxtTakeMeal().setVisibility(View.GONE);
                break;
        }

        // Sums price × count as integers and divides by 100 only for display. For example, two
        // meals at 1200 and one at 500 give 2900, shown as 29.00.
        int TotalPrice = 0;
        String AllDishes = "";

        for (Meal meal : order.getMeals()) {
            TotalPrice += meal.getPrice() * meal.getCount();
            // The first dish has no leading newline, so the text reads like "Rice  ×2\nTea  ×1",
            // with no blank first line.
            if (AllDishes.equals("")) {
                AllDishes += meal.getName() + "  ×" + meal.getCount();
            } else {
                AllDishes += "\n" + meal.getName() + "  ×" + meal.getCount();
            }
        }
        // Divides by 100.00 to produce a double, so %.2f keeps two decimals rather than truncating
        // in integer division.
        viewWrapper.getTxtOrderAmount().setText(String.format("实际费用: ￥%.2f", TotalPrice / 100.00));
        viewWrapper.getTxtDishes().setText(AllDishes);
        return view;
    }

    /**
     * Holds one row's views, looked up lazily. getRootView must run before any other getter,
     * because each getter searches inside rootView.
     */
    private class ViewWrapper {

        View rootView;

        ImageView imgOrderSatus;

        TextView txtOrderTime;

        TextView txtOrderId;

        TextView txtResName;

        TextView txtOrderAmount;

        TextView txtDishes;

        TextView txtTakeMeal;

        public View getRootView() {
            if (rootView == null) {
                // Inflated without a parent, so layout parameters on the XML root are not applied
                // to the row.
                rootView = lInflater.inflate(R.layout.item_historyorders, null);
            }
            return rootView;
        }

        public ImageView getImgOrderSatus() {
            if (imgOrderSatus == null) {
                imgOrderSatus = (ImageView) rootView.findViewById(R.id.img_order_status);
            }
            return imgOrderSatus;
        }

        public TextView getTxtOrderTime() {
            if (txtOrderTime == null) {
                txtOrderTime = (TextView) rootView.findViewById(R.id.txt_order_time);
            }
            return txtOrderTime;
        }

        public TextView getTxtOrderId() {
            if (txtOrderId == null) {
                txtOrderId = (TextView) rootView.findViewById(R.id.txt_order_id);
            }
            return txtOrderId;
        }

        public TextView getTxtResName() {
            if (txtResName == null) {
                txtResName = (TextView) rootView.findViewById(R.id.txt_restaurant_name);
            }
            return txtResName;
        }

        public TextView getTxtOrderAmount() {
            if (txtOrderAmount == null) {
                txtOrderAmount = (TextView) rootView.findViewById(R.id.txt_order_amount);
            }
            return txtOrderAmount;
        }

        public TextView getTxtDishes() {
            if (txtDishes == null) {
                txtDishes = (TextView) rootView.findViewById(R.id.txt_foods);
            }
            return txtDishes;
        }

        public TextView getTxtTakeMeal() {
            if (txtTakeMeal == null) {
                txtTakeMeal = (TextView) rootView.findViewById(R.id.txt_takemeal);
            }
            return txtTakeMeal;
        }

    }
}
