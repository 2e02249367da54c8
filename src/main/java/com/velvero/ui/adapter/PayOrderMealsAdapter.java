/*
 * Shows meals from a submitted-order response using the same item_dish_pay row and the same
 * reset-then-fill binding as the payment dish list. Here the original price comes directly from
 * each entry instead of being derived from price and discount, so no rounding takes place. The
 * discount-type line is driven by the entry's description text rather than the discount value.
 * Entries are read from data by position on each bind, and UpdateData only swaps that list.
 */
package com.velvero.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvero.R;
import com.velvero.enity.SubmitOrderRspMeal;
import com.velvero.utils.TextUtlis;

import java.util.List;

public class PayOrderMealsAdapter extends RecyclerView.Adapter<PayOrderMealsAdapter.MyOrderedMealsViewHolder> {
    private Activity mactivity;

    private List<SubmitOrderRspMeal> data;


    public PayOrderMealsAdapter(Activity mActivity, List<SubmitOrderRspMeal> list) {
        mactivity = mActivity;
        data = list;
    }

    /**
     * Swaps the list reference without notifying the adapter.
     */
    public void UpdateData(List<SubmitOrderRspMeal> datas) {
        this.data = datas;
    }


    @Override
    public MyOrderedMealsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with the parent for layout parameters but not attached; RecyclerView attaches
        // the view itself.
        return new MyOrderedMealsViewHolder(
                LayoutInflater.from(mactivity).inflate(R.layout.item_dish_pay, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MyOrderedMealsViewHolder holder, int pos) {

        SubmitOrderRspMeal RspMeal = data.get(pos);

        //初始化 View状态
        holder.InitViewStatus();
        holder.txtDishName.setText(RspMeal.getName());
        // A zero count hides the count text, which InitViewStatus made visible.
        if (RspMeal.getCount() == 0) {
            holder.txtDishCount.setVisibility(View.GONE);
        } else {
            holder.txtDishCount.setText("× " + RspMeal.getCount());
        }

        //有优惠-餐厅有整体折扣信息
        if (RspMeal.getDiscount() != 100) {

            // A discount other than 100 shows in tenths, so 75 becomes "7.5折". The discounted
            // price appears beside it, and the original price is grayed and struck through.
            holder.txtFavorableInfo.setText(String.format("%.1f折", RspMeal.getDiscount() / 10.0));
            holder.txtDishPrice.setTextColor(Color.GRAY);
            holder.txtFavorablePrice.setText(String.format("%.2f元", (RspMeal.getPrice()) / 100.0));

            // Uses the supplied original price directly, so 1000 shows as "10.00元".
            holder.txtDishPrice.setText(String.format("%.2f元", (RspMeal.getOriginalPrice()) / 100.0));
            holder.txtDishPrice.getPaint().setFlags(holder.txtDishPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        } else {
            // With no discount only the info and discounted price are hidden; the type line is
            // handled separately below.
            holder.txtFavorableInfo.setVisibility(View.GONE);
            holder.txtFavorablePrice.setVisibility(View.GONE);
            holder.txtDishPrice.setText(String.format("%.2f元", RspMeal.getPrice() / 100.0).toString());
        }

        // A non-empty description is shown even when the discount is 100. When hidden, the text is
        // also cleared so no old description remains on a recycled row.
        if (!TextUtlis.isEmpty(RspMeal.getDiscountDes())) {
            holder.txtFavorableType.setText(RspMeal.getDiscountDes());
            holder.txtFavorableType.setVisibility(View.VISIBLE);
        } else {
            holder.txtFavorableType.setVisibility(View.GONE);
            holder.txtFavorableType.setText("");
        }


        // A zero bonus hides the bonus text; otherwise it is shown with the bonus count.
        if (RspMeal.getMbonus() == 0) {
            holder.txtTBNO.setVisibility(View.GONE);
        } else {
            holder.txtTBNO.setVisibility(View.VISIBLE);
            holder.txtTBNO.setText(String.format("送%d天棒", RspMeal.getMbonus()));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Finds all child views once when the holder is created.
     */
    class MyOrderedMealsViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView txtDishName;
        TextView txtDishCount;
        TextView txtDishPrice;
        RelativeLayout LayoutFavorable;
        TextView txtFavorableType;
        TextView txtTBNO;
        TextView txtFavorableInfo;
        TextView txtFavorablePrice;

        public MyOrderedMealsViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            this.txtDishName = (TextView) itemView.findViewById(R.id.txt_dishname);
            this.txtDishCount = (TextView) itemView.findViewById(R.id.txt_dishcount);
            this.txtDishPrice = (TextView) itemView.findViewById(R.id.txt_dishprice);
            this.LayoutFavorable = (RelativeLayout) itemView.findViewById(R.id.layout_favorableinfo);
            this.txtFavorableType = (TextView) itemView.findViewById(R.id.txt_favorabletype);
            this.txtTBNO = (TextView) itemView.findViewById(R.id.txt_tbno);
            this.txtFavorableInfo = (TextView) itemView.findViewById(R.id.txt_favorableinfo);
            this.txtFavorablePrice = (TextView) itemView.findViewById(R.id.txt_favorableprice);
        }

        /**
         * Makes every child visible again and resets the price style. It is null-checked per view,
         * because findViewById yields null for any id absent from the row.
         */
        public void InitViewStatus() {
            if (txtDishName != null) {
                txtDishName.setVisibility(View.VISIBLE);
            }
            if (txtDishCount != null) {
                txtDishCount.setVisibility(View.VISIBLE);
            }

            if (txtDishPrice != null) {
                txtDishPrice.setVisibility(View.VISIBLE);
                // Restores the default price color after a discounted row set it to gray.
                txtDishPrice.setTextColor(0xff333333);
                // Masks out only the strike-through bit and keeps the other paint flags.
                txtDishPrice.getPaint().setFlags(txtDishPrice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            if (LayoutFavorable != null) {
                LayoutFavorable.setVisibility(View.VISIBLE);
            }

            if (txtFavorableType != null) {
                txtFavorableType.setVisibility(View.VISIBLE);
            }

            if (txtTBNO != null) {
                txtTBNO.setVisibility(View.VISIBLE);
            }

            if (txtFavorableInfo != null) {
                txtFavorableInfo.setVisibility(View.VISIBLE);
            }

            if (txtFavorablePrice != null) {
                txtFavorablePrice.setVisibility(View.VISIBLE);
            }
        }
    }
}
