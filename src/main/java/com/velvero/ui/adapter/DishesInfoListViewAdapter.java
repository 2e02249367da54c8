/*
 * Displays a menu as a sectioned list: each MenuInfoResultReturn becomes a section with a category
 * header, and each MenuInfoResult in its list becomes a dish row. getItemView fills each row from
 * the dish and asks DishMenuManager whether the dish is in its supply time, sold out or has
 * labels, and how many are ordered. Clicks on the like, up, down and specification views all go
 * through InternalClickListener, which forwards the view plus section and position to the
 * InternalClickCallback given at construction. UpdateData swaps the whole list and triggers a
 * rebind.
 */
package com.velvero.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.velvero.R;
import com.velvero.enity.MenuInfoResult;
import com.velvero.enity.MenuInfoResultReturn;
import com.velvero.enity.menutag.MenuCategory;
import com.velvero.manager.DishMenuManager.DishMenuManager;
import com.velvero.ui.pinnedheaderlistview.SectionedBaseAdapter;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 菜单listview的内adapter
 */
public class DishesInfoListViewAdapter extends SectionedBaseAdapter {
    /**
     * Sections in display order; when null, getSectionCount reports no sections.
     */
    private List<MenuInfoResultReturn> DishesInfo;
    private LayoutInflater lInflater;
    DecimalFormat df = new DecimalFormat("#.00");

    private InternalClickCallback mInternalClickCallback;

    public DishesInfoListViewAdapter(List<MenuInfoResultReturn> DishesInfo, LayoutInflater lInflater,
                                     InternalClickCallback callback) {
        this.DishesInfo = DishesInfo;
        this.lInflater = lInflater;
        this.mInternalClickCallback = callback;
    }

    /**
     * Replaces the section list by reference and redraws; null is accepted and shows no sections.
     */
    public void UpdateData(List<MenuInfoResultReturn> DI) {
        DishesInfo = DI;
        notifyDataSetChanged();
    }

    /**
     * Item lookup is not supported here: every call yields null, and getItemId below always yields
     * 0.
     */
    @Override
    public Object getItem(int section, int position) {
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    /**
     * 获取分区总数 菜单种类
     *
     * @return 分区总数
     */
    @Override
    public int getSectionCount() {
        return DishesInfo == null ? 0 : DishesInfo.size();
    }

    /**
     * 获取指定分区的项数  菜单总数
     *
     * @param section 分区
     * @return 指定分区的项数
     */
    @Override
    public int getCountForSection(int section) {
        // Assumes section is in range and the category's dish list is non-null; an empty list
        // gives a header with no rows.
        return DishesInfo.get(section).getMenuInfoResultList().size();
    }

    /**
     * 获取指定位置项的View，填充分区项目 菜单的view
     *
     * @param section   分区
     * @param position  项位置
     * @param converView   原始View
     * @param parent  父级ViewGroup
     * @return 每项的view对象
     */
    @Override
    public View getItemView(final int section, final int position, View converView, ViewGroup parent) {
        ViewWrapper viewWrapper;
        if (converView == null) {
            viewWrapper = new ViewWrapper();
            converView = viewWrapper.getView();
            converView.setTag(viewWrapper);
        } else viewWrapper = (ViewWrapper) converView.getTag();

        // Reset to white on every bind, because a recycled row may still carry the grey background
        // set for an unavailable dish below.
        viewWrapper.getView().setBackgroundColor(Color.parseColor("#FFFFFF"));

        // section and position index straight into the lists, with no range check.
        MenuInfoResult dish = DishesInfo.get(section).getMenuInfoResultList().get(position);
        viewWrapper.getDishesName().setText(dish.getFoodName());

        viewWrapper.getDishesPrice().setText(SetDishPrive(dish.getPrice()));

        // setOnClickListener also makes each view clickable. Re-attaching listeners on every bind
        // therefore undoes the setClickable(false) left by a previous unavailable dish, so the
        // unavailable branches below must run after this.
        viewWrapper.getLikeDishes().setOnClickListener(new InternalClickListener(section, position));
        viewWrapper.getDishUp().setOnClickListener(new InternalClickListener(section, position));
        viewWrapper.getDishDown().setOnClickListener(new InternalClickListener(section, position));

        //菜品售卖时间验证
        viewWrapper.getDishStatus().setVisibility(View.GONE);
        // The status image starts hidden. Supply time is checked first, so a dish that is both
        // outside its time and sold out shows only the out-of-time image. Either case tints the
        // row grey, makes the status background transparent and disables up and down.
        if (!DishMenuManager.getInstance().ValidateMenuTime(dish)) {
            Logger.d("菜品:"+dish.getFoodName() + "不在供应时间内"+" StartTime:"+dish.getStartSupplyTime()+"EndTime:"+dish.getEndSupplyTime());
            viewWrapper.getDishStatus().setVisibility(View.VISIBLE);
            // Picasso loads the local out-of-time image into the status view; the same view is
            // reused for the sold-out image below.
            Picasso.with(parent.getContext()).load(R.mipmap.dish_not_in_selltime).into(viewWrapper.getDishStatus());
            viewWrapper.getDishStatus().setBackgroundColor(Color.parseColor("#00000000"));
            viewWrapper.getView().setBackgroundColor(Color.parseColor("#56e5e5e5"));
            viewWrapper.getDishUp().setClickable(false);
            viewWrapper.getDishDown().setClickable(false);
        } else if (DishMenuManager.getInstance().ValidateMenuIsSoldOut(dish)) {
            viewWrapper.getDishStatus().setVisibility(View.VISIBLE);
            Picasso.with(parent.getContext()).load(R.mipmap.dish_sell_out).into(viewWrapper.getDishStatus());
            viewWrapper.getDishStatus().setBackgroundColor(Color.parseColor("#00000000"));
            viewWrapper.getView().setBackgroundColor(Color.parseColor("#56e5e5e5"));
            viewWrapper.getDishUp().setClickable(false);
            viewWrapper.getDishDown().setClickable(false);
        }

        //SelectDishes
        viewWrapper.getLayoutSelectSpecification().setVisibility(View.GONE);
        viewWrapper.getLayoutDishSelect().setVisibility(View.GONE);
        // GetMenuLabel takes the food id as a string built by concatenation, so id 42 becomes
        // "42".
        List<MenuCategory> MenuLabels = DishMenuManager.getInstance().GetMenuLabel("" + dish.getFoodId());
        // Both layouts were hidden above and exactly one is shown here: the specification button
        // when at least one label category exists, otherwise the up/down counter.
        if(MenuLabels!=null&&!MenuLabels.isEmpty()){
            viewWrapper.getLayoutSelectSpecification().setVisibility(View.VISIBLE);
            viewWrapper.getSelectSpecification().setOnClickListener(new InternalClickListener(section, position));
        }else {
            viewWrapper.getLayoutDishSelect().setVisibility(View.VISIBLE);
            // The count comes from DishMenuManager and not from the dish object, so the row stays
            // in step with what the manager holds.
            int DishCount = DishMenuManager.getInstance().GetOrderCount(dish);
            // With nothing ordered, the count and the minus button are INVISIBLE rather than GONE,
            // so they keep their space in the layout.
            if (DishCount == 0) {
                viewWrapper.getDishCount().setVisibility(View.INVISIBLE);
                viewWrapper.getDishDown().setVisibility(View.INVISIBLE);
            } else {
                viewWrapper.getDishCount().setText("" + DishCount);
                viewWrapper.getDishCount().setVisibility(View.VISIBLE);
                viewWrapper.getDishDown().setVisibility(View.VISIBLE);
            }
        }

        // getIsFavorties() == 1 marks a favourite; any other value loads the normal icon.
        if (dish.getIsFavorties() == 1) {
            Picasso.with(parent.getContext()).load(R.mipmap.like_dishes).into(viewWrapper.getLikeDishes());
        } else {
            Picasso.with(parent.getContext()).load(R.mipmap.normal_like_dishes).into(viewWrapper.getLikeDishes());
        }
        viewWrapper.getLikeDishes().setVisibility(View.GONE);
        return converView;
    }

    /**
     * 获取指定区域的头部文件view的
     *
     * @param section   分区
     * @param converView 原始View
     * @param parent  父级ViewGroup
     * @return 分区头View
     */
    @Override
    public View getSectionHeaderView(int section, View converView, ViewGroup parent) {
        LinearLayout layout;
        if (converView == null) {
            // A fresh header is inflated only when nothing is recycled, using the parent's context
            // rather than the lInflater field. A recycled converView is cast to LinearLayout and
            // reused as is.
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflater.inflate(R.layout.item_dishesinfo_header, null);
        } else layout = (LinearLayout) converView;
        TextView txtHeader = (TextView) layout.findViewById(R.id.txt_dishesinfo_header);
        txtHeader.setText(DishesInfo.get(section).getCategoryName());
        return layout;
    }


    /**
     * Caches the row root and its child views. getView must run before any other getter, because
     * each child getter searches view, which stays null until getView inflates it.
     */
    private class ViewWrapper {
        private View view;
        private TextView dishesName;
        private TextView dishesPrice;
        private ImageView likeDishes;
        private TextView dishCount;

        private TextView selectSpecification;

        private ImageView dishUp;

        private ImageView dishDown;

        private ImageView dishStatus;
        private LinearLayout layoutDishSelect;
        private LinearLayout layoutSelectSpecification;


        public View getView() {
            if (view == null) {
                view = lInflater.inflate(R.layout.item_dishesinfo, null);
            }
            return view;
        }

        public TextView getDishesName() {
            if (dishesName == null) {
                dishesName = (TextView) view.findViewById(R.id.txt_dishesinfo);
            }
            return dishesName;
        }

        public TextView getDishesPrice() {
            if (dishesPrice == null) {
                dishesPrice = (TextView) view.findViewById(R.id.txt_dishes_price);
            }
            return dishesPrice;
        }

        public ImageView getLikeDishes() {
            if (likeDishes == null) {
                likeDishes = (ImageView) view.findViewById(R.id.img_like_dishes);
            }
            return likeDishes;
        }

        public TextView getDishCount() {
            if (dishCount == null) {
                dishCount = (TextView) view.findViewById(R.id.txt_dish_count);
            }
            return dishCount;
        }

        public ImageView getDishUp() {
            if (dishUp == null) {
                dishUp = (ImageView) view.findViewById(R.id.img_up);
            }
            return dishUp;
        }

        public ImageView getDishDown() {
            if (dishDown == null) {
                dishDown = (ImageView) view.findViewById(R.id.img_down);
            }
            return dishDown;
        }

        public ImageView getDishStatus() {
            if (dishStatus == null) {
                dishStatus = (ImageView) view.findViewById(R.id.img_dish_status);
            }
            return dishStatus;
        }

        public TextView getSelectSpecification() {
            if (selectSpecification == null) {
                selectSpecification = (TextView) view.findViewById(R.id.btn_select_specification);
            }
            return selectSpecification;
        }

        public LinearLayout getLayoutDishSelect() {
            if (layoutDishSelect == null) {
                layoutDishSelect = (LinearLayout) view.findViewById(R.id.layout_dish_selecte);
            }
            return layoutDishSelect;
        }

        public LinearLayout getLayoutSelectSpecification() {
            if(layoutSelectSpecification==null){
                layoutSelectSpecification = (LinearLayout) view.findViewById(R.id.layout_select_specfication);
            }
            return layoutSelectSpecification;
        }
    }

    /**
     * One class serves all four clickable views. It records only section and position, so the
     * callback tells the buttons apart by the view it receives.
     */
    private class InternalClickListener implements View.OnClickListener {
        private int section;
        private int position;


        public InternalClickListener(int section, int position) {
            this.section = section;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (mInternalClickCallback != null) {
                mInternalClickCallback.click(view, section, position);
            }
        }
    }

    /**
     * Receives the tapped view together with the section (category index) and the dish position
     * within that section.
     */
    public interface InternalClickCallback {
        void click(View view, int section, int position);
    }

    /**
     * price is in hundredths. For example, 1250 gives "¥12.50/份". The last two characters, "/份",
     * are drawn at half size, and everything before them in 0xfff37346. String.format uses the
     * default locale, so the decimal separator follows it.
     */
    private SpannableString SetDishPrive(int price) {
        SpannableString spannableString = new SpannableString(String.format("%s%.2f%s","¥", price/100.0,"/份").toString());
        RelativeSizeSpan halfSizeSpan = new RelativeSizeSpan(0.5f);
        ForegroundColorSpan yellowSpan = new ForegroundColorSpan(0xfff37346);
        // For "¥12.50/份", which has 8 characters, the half-size span covers indexes 6 to 8 and the
        // colour span covers 0 to 6.
        spannableString.setSpan(halfSizeSpan, spannableString.length() - 2, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(yellowSpan, 0, spannableString.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
