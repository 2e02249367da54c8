/*
 * A RecyclerView adapter that lists meals on the payment screen with name, count, price,
 * restaurant discount and bonus text. Each bind first calls InitViewStatus to make every child
 * visible, restore the default price color and clear strike-through. It then hides or fills parts
 * for the current meal, so a recycled holder carries nothing over from the meal it showed before.
 * Prices are integers divided by 100 for display. The discount is an integer where 100 means no
 * discount, and the meal's price is the discounted one, from which the original price is derived.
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
import com.velvero.enity.Meal;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class PayOrderDishAdapter extends RecyclerView.Adapter<PayOrderDishAdapter.MyCityViewHolder> {

    private Activity mactivity;

    private List<Meal> data;

    /**
     * Built from a string so it is exact. It converts both the price and the discount out of
     * hundredths.
     */
    BigDecimal OneHundred = new BigDecimal("100");


    public PayOrderDishAdapter(Activity mActivity, List<Meal> list) {
        mactivity = mActivity;
        data = list;
    }

    /**
     * Swaps the list reference only; no notify call is made here.
     */
    public void UpdateData(List<Meal> datas) {
        this.data = datas;
    }

    @Override
    public PayOrderDishAdapter.MyCityViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the parent without attaching it, so the XML root's layout parameters
        // are applied.
        return new MyCityViewHolder(LayoutInflater.from(mactivity).inflate(R.layout.item_dish_pay, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(PayOrderDishAdapter.MyCityViewHolder holder, int pos) {

        Meal meal = data.get(pos);

        //初始化 View状态
        holder.InitViewStatus();
        holder.txtDishName.setText(meal.getName());
        // A count of zero hides the count text instead of showing "× 0".
        if (meal.getCount() == 0) {
            holder.txtDishCount.setVisibility(View.GONE);
        } else {
            holder.txtDishCount.setText("× " + meal.getCount());
        }

        //有优惠-餐厅整体折扣信息
        if (meal.getDiscount() != 100) {
            holder.txtFavorableType.setText("享受餐厅折扣");
            // The discount is shown in tenths with one decimal, so 85 becomes "8.5折".
            holder.txtFavorableInfo.setText(String.format("%.1f折", meal.getDiscount() / 10.0));
            holder.txtDishPrice.setTextColor(Color.GRAY);
            // The meal's own price is the discounted price shown beside the discount info.
            holder.txtFavorablePrice.setText(String.format("%.2f元", meal.getPrice() / 100.0));
            //原始价格
            BigDecimal FavorablePrice = new BigDecimal(Integer.toString(meal.getPrice()));
            BigDecimal Discount = new BigDecimal(Integer.toString(meal.getDiscount()));
            // Original price = (price/100) / (discount/100), rounded HALF_UP to 2 places. With
            // price 850 and discount 85 this gives 8.5 / 0.85 = 10.00. Dividing by 100 always
            // terminates, so only the last division needs a scale.
            BigDecimal RawPrice = FavorablePrice.divide(OneHundred).divide(Discount.divide(OneHundred), 2, RoundingMode.HALF_UP);
            holder.txtDishPrice.setText(String.format("%.2f元", RawPrice.doubleValue()));
            // Only the strike-through flag is added. InitViewStatus clears it again, so a rebound
            // undiscounted row is not struck through.
            holder.txtDishPrice.getPaint().setFlags(holder.txtDishPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        } else {
            // With no discount, the three discount views are hidden and the price keeps the
            // default color set by InitViewStatus.
            holder.txtFavorableType.setVisibility(View.GONE);
            holder.txtFavorableInfo.setVisibility(View.GONE);
            holder.txtFavorablePrice.setVisibility(View.GONE);
            holder.txtDishPrice.setText(String.format("%.2f元", meal.getPrice() / 100.0).toString());
        }

        // A bonus of zero hides the bonus text. Otherwise the text is made visible and shows the
        // bonus count.
        if (meal.getMbonus() == 0) {
            holder.txtTBNO.setVisibility(View.GONE);
        } else {
            holder.txtTBNO.setVisibility(View.VISIBLE);
            holder.txtTBNO.setText(String.format("送%d天棒", meal.getMbonus()));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up all child views once when the holder is created and reuses them on every bind.
     */
    class MyCityViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView txtDishName;
        TextView txtDishCount;
        TextView txtDishPrice;
        RelativeLayout LayoutFavorable;
        TextView txtFavorableType;
        TextView txtTBNO;
        TextView txtFavorableInfo;
        TextView txtFavorablePrice;

        public MyCityViewHolder(View itemView) {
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
         * Restores every child to its default state before a bind. The null checks let it run even
         * if findViewById found no view for an id.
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
                // Undoes the gray color that discounted rows set on the price.
                txtDishPrice.setTextColor(0xff333333);
                // Clears only the strike-through bit, so the paint's other flags are kept.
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
