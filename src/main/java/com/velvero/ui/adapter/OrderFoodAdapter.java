/*
 * Binds cart entries to RecyclerView rows, each showing a meal's name, its price converted from
 * hundredths and its count. Up and down taps go through InternalClickListener, which passes the
 * tapped view, the meal id and the MealInfoEntity to the InternalClickCallback given at
 * construction. UpdateOrderFoodData replaces the whole list and redraws every row.
 */
package com.velvero.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvero.R;
import com.velvero.enity.MealInfoEntity;

import java.util.List;

public class OrderFoodAdapter extends RecyclerView.Adapter<OrderFoodAdapter.ViewHolder> {

    private Activity activity;
    private LayoutInflater layoutInflater;
    private List<MealInfoEntity> OrderDish;
    private InternalClickCallback internalClickCallback;

    public OrderFoodAdapter(Activity activity, List<MealInfoEntity> orderDish, InternalClickCallback internalClickCallback) {
        this.activity = activity;
        this.OrderDish = orderDish;
        this.layoutInflater = activity.getLayoutInflater();
        this.internalClickCallback = internalClickCallback;
    }

    /**
     * A null list is allowed and shows as empty, since getItemCount checks for it.
     */
    public void UpdateOrderFoodData(List<MealInfoEntity> orderDish) {
        this.OrderDish = orderDish;
        notifyDataSetChanged();
    }

    @Override
    public OrderFoodAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_cart_recyclerview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderFoodAdapter.ViewHolder holder, int position) {
        MealInfoEntity mealInfoEntity = OrderDish.get(position);
        holder.disName.setText(mealInfoEntity.getName());
        // Price is in hundredths and is formatted with the default locale: 1250 becomes "12.50".
        holder.dishPrice.setText(String.format("%.2f", mealInfoEntity.getPrice() / 100.0));
        holder.dishCount.setText(""+mealInfoEntity.getCount());
        // The first argument is the meal's id, not the row index.
        holder.dishUp.setOnClickListener(new InternalClickListener(mealInfoEntity.getId(), mealInfoEntity));
        holder.dishDown.setOnClickListener(new InternalClickListener(mealInfoEntity.getId(), mealInfoEntity));
    }

    @Override
    public int getItemCount() {
        return OrderDish==null?0:OrderDish.size();
    }

    /**
     * Looks up all row views once when the holder is created, so binding only sets text and
     * listeners.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView disName;
        private TextView dishPrice;
        private ImageView dishDown;
        private TextView dishCount;
        private ImageView dishUp;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            disName = (TextView) itemView.findViewById(R.id.txt_cart_foodname);
            dishPrice = (TextView) itemView.findViewById(R.id.txt_cart_foodprice);
            dishDown = (ImageView) itemView.findViewById(R.id.img_cart_fooddown);
            dishCount = (TextView) itemView.findViewById(R.id.txt_dish_count);
            dishUp = (ImageView) itemView.findViewById(R.id.img_cart_foodup);
        }
    }

    /**
     * Holds the entity captured at bind time, so a click reports the meal the row showed when it
     * was bound. Up and down share this class, so the callback tells them apart only by the view.
     */
    private class InternalClickListener implements View.OnClickListener {
        private int mealId;
        private MealInfoEntity mealInfoEntity;

        public InternalClickListener(int mealId, MealInfoEntity mealInfoEntity) {
            this.mealId = mealId;
            this.mealInfoEntity = mealInfoEntity;
        }

        @Override
        public void onClick(View view) {
            if (internalClickCallback != null) {
                internalClickCallback.click(view, mealId, mealInfoEntity);
            }
        }
    }

    /**
     * Receives the tapped view, the meal's id and its entity; mealId equals mealInfoEntity.getId()
     * as of binding.
     */
    public interface InternalClickCallback {
        void click(View view, int mealId, MealInfoEntity mealInfoEntity);
    }
}
