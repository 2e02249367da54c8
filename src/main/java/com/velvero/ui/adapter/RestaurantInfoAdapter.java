/*
 * Binds restaurant list rows with brand, name, average preparation time, distance and a closed
 * overlay. A row is greyed and shows the overlay when the restaurant is marked closed or
 * DateUtlis.RestaurantisIntime says it is outside its hours. Only a row that passes both checks
 * gets a click listener, and only if a listener was set with setOnItemClickLitener before binding.
 * A click reports the holder's layout position at the time of the click.
 */
package com.velvero.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.velvero.R;
import com.velvero.enity.Label;
import com.velvero.enity.Restaurant;
import com.velvero.utils.DateUtlis;

import java.util.List;

public class RestaurantInfoAdapter extends RecyclerView.Adapter<RestaurantInfoAdapter.MyResInfoViewHolder> {

    private static String TAG = RestaurantInfoAdapter.class.getSimpleName();
    private Activity mActivity;
    private List<Restaurant> data;

    /**
     * A null listener means no row is clickable. It is read during onBindViewHolder, so it must be
     * set before rows bind.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public RestaurantInfoAdapter(Activity mActivity, List<Restaurant> list) {
        this.mActivity = mActivity;
        this.data = list;
    }

    public void UpdateData(List<Restaurant> restaurants) {
        this.data = restaurants;
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }

    @Override
    public MyResInfoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MyResInfoViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_resinfo, viewGroup, false));
    }


    @Override
    public void onBindViewHolder(MyResInfoViewHolder holder, int position) {

        holder.brandName.setText(data.get(position).getBrandName());
        holder.brandName.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);

        holder.resName.setText(data.get(position).getRestaurantName());
        // An average time of 0 shows as 1 minute; any other value, for example 12, shows as is.
        holder.resReadyTime.setText("平均配餐时间" + (data.get(position).getAverageTime() == 0 ? 1 : data.get(position).getAverageTime()) + "分钟");
        // The distance is converted to a double and formatted in meters or kilometers by
        // TransitionDistance.
        holder.resDistance.setText(TransitionDistance(data.get(position).getDistance().doubleValue()));

        // Resets the row to the open look before the checks below, since a recycled holder may
        // still be greyed.
        holder.resMengbi.setVisibility(View.INVISIBLE);
        holder.itemView.setBackgroundColor(Color.WHITE);
        // Any non-zero closed value counts as closed.
        if (data.get(position).getClosed() != 0) {
            holder.resMengbi.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundColor(0xffdcdcdc);
        }
        //餐厅是否营业
        if (!DateUtlis.RestaurantisIntime(data.get(position).getRestaurantTime())) {
            // Outside opening hours gets the same grey background and overlay as a closed
            // restaurant.
            holder.resMengbi.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundColor(0xffdcdcdc);
        }

        // Both label views start hidden. The loop shows them for labels named 新 or 折 and skips
        // labels with a null name. getLabels must not return null.
        holder.resNew.setVisibility(View.INVISIBLE);
        holder.txtDiscount.setVisibility(View.INVISIBLE);
        List<Label> allLabels = data.get(position).getLabels();
        for (Label label : allLabels) {
            String lableName = label.getName();
            if (lableName != null) {
                if (lableName.equals("新")) {
                    holder.resNew.setVisibility(View.VISIBLE);
                }

                if (lableName.equals("折")) {
                    holder.txtDiscount.setVisibility(View.VISIBLE);
                }
            }
        }

        //不显示标签折扣
        holder.resNew.setVisibility(View.GONE);
        holder.txtDiscount.setVisibility(View.GONE);

        // a recycled view may still carry the click listener of an open restaurant
        holder.rootView.setOnClickListener(null);
        // Without a listener, no click handler is attached after the reset above.
        if (mOnItemClickLitener != null) {
            //如果餐厅关闭 || 不营业
            if(data.get(position).getClosed() != 0){
                // A closed restaurant only logs its name and gets no click handler.
                Logger.d(data.get(position).getRestaurantName()+"关闭");
            } else if(DateUtlis.RestaurantisIntime(data.get(position).getRestaurantTime())) {
                // Reached only when the restaurant is not closed and is within its hours.
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time rather than captured at bind, so it
                        // follows items that moved after binding.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView, pos);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Unlike the other adapters here, a null list yields zero rows instead of an exception.
        return data == null ? 0 : data.size();
    }

    /**
     * Values under 1000 show as whole meters, truncated, so 999.9 becomes "999m". Larger values
     * show kilometers with one truncated decimal, and a zero decimal is dropped. For example, 1250
     * gives a fraction of 0.25, digit 2, so "1.2km", while 3040 gives digit 0, so "3km".
     */
    private String TransitionDistance(double dis) {
        String s = "";
        if (dis < 1000) {
            s = (int) dis + "m";
        } else {
            double tmp = (dis / 1000.0 - (int) (dis / 1000.0));
            if ((int) (tmp * 10) == 0) {
                s = (int) dis / 1000 + "km";
            } else {
                s = (int) dis / 1000 + "." + (int) (tmp * 10) + "km";
            }
        }
        return s;
    }

    /**
     * Looks up each child view once at creation so binds reuse them.
     */
    class MyResInfoViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        TextView brandName;
        TextView resName;

        TextView resReadyTime;

        TextView resNew;
        TextView txtDiscount;
        TextView resMengbi;

        TextView resDistance;

        public MyResInfoViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            this.brandName = (TextView) itemView.findViewById(R.id.txt_resbrand);
            this.resName = (TextView) itemView.findViewById(R.id.txt_resname);
            this.resReadyTime = (TextView) itemView.findViewById(R.id.txt_resredytime);
            this.resNew = (TextView) itemView.findViewById(R.id.txt_resnew);
            this.txtDiscount = (TextView) itemView.findViewById(R.id.txt_resdiscount);
            this.resMengbi = (TextView) itemView.findViewById(R.id.txt_resmengbi);
            this.resDistance = (TextView) itemView.findViewById(R.id.txt_resdis);

        }
    }
}
