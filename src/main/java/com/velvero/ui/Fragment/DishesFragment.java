/*
 * Shows a restaurant's menu as a sectioned dish list beside a category list, keeps the two lists
 * in step while scrolling, and lets the user build a cart shown in a bottom bar and a pop-up
 * bottom sheet. Cart and menu state live in the DishMenuManager singleton. Each add, remove, clear
 * or takeout toggle goes through that singleton and is followed by UpdateBottomCart and, where
 * dish rows show counts, notifyDataSetChanged, so the bar, sheet and rows reread the same state.
 * Each time the fragment is unhidden it clears the order, blanks both lists and reloads the menu
 * in a background task, which then fills the header map and both adapters. Submitting checks login
 * and phone binding, then posts the order in a background task and switches to the pay screen on
 * success.
 */
package com.velvero.ui.Fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;
import com.jauker.widget.BadgeView;
import com.orhanobut.logger.Logger;
import com.velvero.R;
import com.velvero.enity.APIResponseErrMsg;
import com.velvero.enity.MealInfoEntity;
import com.velvero.enity.MenuInfoResult;
import com.velvero.enity.MenuInfoResultReturn;
import com.velvero.enity.User;
import com.velvero.enity.menutag.MenuCategory;
import com.velvero.manager.DishMenuManager.DishMenuManager;
import com.velvero.manager.ReataurntAndCityManager.RestaurantAndCityManager;
import com.velvero.manager.UserManager.UserManager;
import com.velvero.ui.MainActivity;
import com.velvero.ui.adapter.DishesCategoryListViewAdapter;
import com.velvero.ui.adapter.DishesInfoListViewAdapter;
import com.velvero.ui.adapter.MenuLabelInfoAdapter;
import com.velvero.ui.adapter.OrderFoodAdapter;
import com.velvero.ui.drawable.WaveDrawable;
import com.velvero.ui.pinnedheaderlistview.PinnedHeaderListView;
import com.velvero.utils.Constant;
import com.velvero.utils.DialogLoadUtil;
import com.velvero.utils.TextUtlis;
import com.velvero.utils.ToastUtils;
import com.velvero.utils.UmengValue;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The menu is never loaded in onCreateView. It is only loaded in onHiddenChanged(false), so a
 * fresh menu appears only when the fragment is shown through hide/show.
 */
public class DishesFragment extends Fragment {
    private static String TAG = DishesFragment.class.getSimpleName();
    private PinnedHeaderListView listViewPinnedHeader; // 所有菜的   ListView
    private ListView listViewDishCategory; // 菜品 目录
    private DishesInfoListViewAdapter adapterSectioned; // listviewpinnedheader 适配器
    private DishesCategoryListViewAdapter adapterDishesCategoryListView;     //listviewdishcategory 适配器


    /**
     * Shared by the scroll listener and the category click listener. Each compares against or
     * overwrites it so the highlighted category only changes when the section really changes.
     */
    private int mSection = 0; // 记录目前正在选中的列表

    /**
     * Keys are category indexes and values are flat row positions in the pinned list, counting one
     * row per header. It is built by UpdateHeaderLocation and read when a category is tapped.
     */
    private Map<Integer, Integer> headerLocation; // 第一层目录和对应headheader位置map

    private ImageView imgBack;
    private TextView txtResName;
    private TextView txtResnameNotice;
    private TextView txtTotalPrice;
    private TextView txtTotalPricePlus;
    private TextView txtOrderNotice;
    private TextView txtTakeoutFee;
    private Button btSubmitOrder;
    private BottomSheetLayout bottomSheetLayout;    //底部 sheetlayout 控件
    private View bottomSheetView;   //底部弹出view
    private WaveDrawable BottomcCartWaveDrawable;   //底部购物车浪图标
    private WaveDrawable BottomSheetCartWaveDrawable;   //底部弹出购物车水位 id:R.mipmap.icon_dish_true,
    private CheckBox chboxTakeout;

    private ImageView BottomCartImageview;  //底部购物车图标
    private ImageView BottomSheetCart; //底部弹出购物车图标
    private TextView txtBottomSheetClear; //  底部弹出购物车，精灵按钮，清空购物车
    private RecyclerView recyclerViewBottomSheet; // 底部弹出 RecyclerView

    private OrderFoodAdapter orderFoodAdapter;

    private BadgeView bdgViewBottomSheetCart;
    /**
     * Attached to the bar's cart icon in initView. Its sheet counterpart is only attached once the
     * sheet view is first built.
     */
    private BadgeView bdgViewBottomCart;
    private RelativeLayout bottomFirstLayout;

    /**
     * Both background tasks store their wait dialog here, and their onPostExecute closes it.
     */
    private Dialog dialog;

    private TextView dialog_menuprice; // 菜品规格dialog 菜品价格
    private TextView dialog_addtocart;  // 菜品规格dialog 按钮， 添加购物车
    private ImageView dialog_exit; //  菜品规格dialog 右上关闭按钮
    private RecyclerView dialog_menulabeldetail; // 菜品规格dialog  选择标签的RecyclerView 展示
    /**
     * A new dialog is built and stored here on each ShowMenuSpecification call.
     * MenuLabelClickListener dismisses whichever one is current.
     */
    private AlertDialog MenuSpecificationDialog;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initView finds the views, addAdapter needs the list views, and
        // registListener needs the views and the adapter-backed lists.
        View view = inflater.inflate(R.layout.fragment_dishes, container, false);
        initView(view);
        addAdapter();
        registListener();
        return view;
    }

    private void initView(View view) {
        listViewPinnedHeader = (PinnedHeaderListView) view.findViewById(R.id.dishinfo_pinnedListView);
        listViewDishCategory = (ListView) view.findViewById(R.id.dish_category_listview);
        bottomSheetLayout = (BottomSheetLayout) view.findViewById(R.id.layout_bottomsheet);
        imgBack = (ImageView) view.findViewById(R.id.img_dishes_back);
        txtResName = (TextView) view.findViewById(R.id.txt_dishes_resname);
        txtResnameNotice = (TextView) view.findViewById(R.id.txt_resnamenotice);
        txtTotalPrice = (TextView) view.findViewById(R.id.txt_totalprice);
        txtTotalPricePlus = (TextView) view.findViewById(R.id.txt_totalprice_plus);
        txtOrderNotice = (TextView) view.findViewById(R.id.txt_notice_order);
        txtTakeoutFee = (TextView) view.findViewById(R.id.txt_takout_fee);
        btSubmitOrder = (Button) view.findViewById(R.id.btn_submit);
        chboxTakeout = (CheckBox) view.findViewById(R.id.checkbox_takout);

        // Two separate wave drawables exist because the bar icon and the sheet icon each show
        // their own fill level. Both use the same image and speed.
        BottomSheetCartWaveDrawable = new WaveDrawable(getActivity(), R.mipmap.icon_dish_true);
        BottomSheetCartWaveDrawable.setWaveSpeed(3);
        BottomcCartWaveDrawable = new WaveDrawable(getActivity(), R.mipmap.icon_dish_true);
        BottomcCartWaveDrawable.setWaveSpeed(3);

        BottomCartImageview = (ImageView) view.findViewById(R.id.img_bottomcart);
        BottomCartImageview.setImageDrawable(BottomcCartWaveDrawable);

        bdgViewBottomCart = new BadgeView(getActivity());
        bdgViewBottomCart.setTextSize(Constant.DishBadgViewTextSize);
        bdgViewBottomCart.setBackground(Constant.DishBadgViewRadiu, getResources().getColor(R.color.sss));
        bdgViewBottomCart.setTargetView(BottomCartImageview);
        // The bar badge starts at "0". UpdateBottomCart later switches it to setBadgeCount once
        // the cart is not empty.
        bdgViewBottomCart.setText("0");

        bdgViewBottomSheetCart = new BadgeView(getActivity());
        bdgViewBottomSheetCart.setTextSize(Constant.DishBadgViewTextSize);
        bdgViewBottomSheetCart.setBackground(Constant.DishBadgViewRadiu, getResources().getColor(R.color.sss));

        bottomFirstLayout = (RelativeLayout) view.findViewById(R.id.layout_bottom_firstfloor);
    }

    private void addAdapter() {
        // Both adapters start with empty lists. RefreshDishMenu2 fills them after a successful
        // load.
        adapterSectioned = new DishesInfoListViewAdapter(new ArrayList<>(), getActivity().getLayoutInflater(), new DishInfoListViewInternalItemClickListener());
        listViewPinnedHeader.setAdapter(adapterSectioned);
        adapterDishesCategoryListView = new DishesCategoryListViewAdapter(new ArrayList(), getActivity().getLayoutInflater());
        listViewDishCategory.setAdapter(adapterDishesCategoryListView);
    }

    private void registListener() {
        // The scroll listener moves the category highlight. The two item click listeners handle
        // dish taps and category jumps.
        listViewPinnedHeader.setOnScrollListener(new MyScrollListener());
        listViewPinnedHeader.setOnItemClickListener(new DishesInfoItemClickListener());
        listViewDishCategory.setOnItemClickListener(new DishCategoryListViewItemClickListener());

        // A new DishFragmentClickListener is made for each view. They hold no state, so any
        // instance handles any of the ids.
        imgBack.setOnClickListener(new DishFragmentClickListener());
        BottomCartImageview.setOnClickListener(new DishFragmentClickListener());
        btSubmitOrder.setOnClickListener(new DishFragmentClickListener());
        chboxTakeout.setOnClickListener(new DishFragmentClickListener());

        bottomSheetLayout.addOnSheetDismissedListener(new BottomSheetDismissedListener());
    }

    // 设置 headerlocation
    private void UpdateHeaderLocation(List<MenuInfoResultReturn> dishCategory) {
        // On null, the previous map is kept unchanged. On an empty list, the loop never runs and
        // the map ends up empty.
        if (dishCategory == null) {
            return;
        }
        // Each header takes one row, so a header sits at the previous header's position plus one
        // plus the previous category's dish count. With categories of 3 and 2 dishes this gives
        // {0:0, 1:4, 2:7}. The last entry, one past the final category, points just after the last
        // row.
        Map<Integer, Integer> hl = new HashMap<>();
        for (int i = 0; i < dishCategory.size(); i++) {
            if (0 == i) {
                hl.put(0, 0);
                // The first pass writes two keys, so from then on hl.get(i) always finds the
                // previous category's position.
                hl.put(1, dishCategory.get(0).getMenuInfoResultList().size() + 1);
            } else {
                MenuInfoResultReturn menuInfoResultReturn = dishCategory.get(i);
                int menuCount = menuInfoResultReturn.getMenuInfoResultList().size();
                int previousLocation = hl.get(i);
                hl.put(i + 1, previousLocation + 1 + menuCount);
            }
        }
        headerLocation = hl;
    }

    /*
    *   first location,end location, change location less 1
    *
    * */
    private void MenuCategoryListViewItemShow(int section) {
        // This scrolls the category list only when the section is off screen. If it is above the
        // first visible row, it becomes the top row. If it is at or below the last visible row,
        // the window is pushed down: with rows 0 to 5 visible and section 6, the new top is 6 - 5
        // + 0 + 1 = 2.
        if (listViewDishCategory != null) {
            int firstvisibleindex = listViewDishCategory.getFirstVisiblePosition();
            int lastvisibleindex = listViewDishCategory.getLastVisiblePosition();
            if (firstvisibleindex > section) {
                listViewDishCategory.setSelectionFromTop(section, 0);
            } else if (lastvisibleindex <= section) {
                listViewDishCategory.setSelectionFromTop(section - lastvisibleindex + firstvisibleindex + 1, 0);
            }
        }
    }

    private class DishCategoryListViewItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            switch (adapterView.getId()) {
                case R.id.dish_category_listview:
                    // This map lookup gives the flat position of the tapped category's header. It
                    // relies on a successful load having filled headerLocation first.
                    int headerL = headerLocation.get(position);
                    if (0 == position) {
                        listViewPinnedHeader.setSelection(0);
                    } else {
                        listViewPinnedHeader.setSelection(headerL);
                    }
                    // 移动到当前位置
                    adapterDishesCategoryListView.setMindex(position);
                    // Setting mSection here means the following scroll callbacks see the same
                    // section and do not re-run the highlight or re-scroll the category list.
                    mSection = position;
                    break;
                case R.id.dishinfo_pinnedListView:
                    Log.d(TAG, "Position:" + position);
                    break;
            }
        }
    }

    /**
     * This rebuilds the whole bottom bar from the manager's state, so it is safe to call after any
     * cart change. The checkbox is synced first so it matches the takeout flag after clears.
     */
    private void UpdateBottomCart() {
        chboxTakeout.setChecked(DishMenuManager.getInstance().isTakeout());
        int Count = DishMenuManager.getInstance().OrderDishTotalCount();
        // Prices are whole cents. For example, 1250 is shown below as "¥12.50元".
        int TotalPrice = DishMenuManager.getInstance().OrderDishTotalPrice(true);
        // An empty cart closes the sheet, greys the submit button, hides both price views and
        // resets the bar icon and badge. The bar layout's visibility is left as it is.
        if (0 == Count) {
            if (bottomSheetLayout.isSheetShowing()) {
                bottomSheetLayout.dismissSheet();
            }
            btSubmitOrder.setBackgroundResource(R.drawable.btn_radious_gray);
            txtTotalPrice.setVisibility(View.INVISIBLE);
            txtTotalPricePlus.setVisibility(View.INVISIBLE);
            txtOrderNotice.setVisibility(View.VISIBLE);
            BottomcCartWaveDrawable.setLevel(0);
            bdgViewBottomCart.setText("0");
        } else {
            if (bottomSheetLayout.isSheetShowing()) {
                // Only the badge on the currently visible cart icon is updated. The bar badge is
                // refreshed again by BottomSheetDismissedListener once the sheet closes.
                bdgViewBottomSheetCart.setBadgeCount(Count);
            } else {
                bdgViewBottomCart.setBadgeCount(Count);
            }
            btSubmitOrder.setBackgroundResource(R.drawable.btn_radious_orange);
            bottomFirstLayout.setVisibility(View.VISIBLE);
            // While the sheet hides the bar's cart icon, the second price view stands in its place.
            txtTotalPricePlus.setVisibility(bottomSheetLayout.isSheetShowing() ? View.VISIBLE : View.INVISIBLE);
            txtTotalPrice.setVisibility(bottomSheetLayout.isSheetShowing() ? View.INVISIBLE : View.VISIBLE);
            txtTotalPrice.setText("¥" + String.format("%.2f", TotalPrice / 100.0).toString() + "元");
            txtTotalPricePlus.setText("¥" + String.format("%.2f", TotalPrice / 100.0).toString() + "元");
            txtOrderNotice.setVisibility(View.INVISIBLE);
            // The order rate is multiplied by 100 before becoming the drawable level. Android
            // drawable levels run from 0 to 10000.
            BottomcCartWaveDrawable.setLevel(DishMenuManager.getInstance().OrderDishRate() * 100);
        }
    }

    private void ChangeBottomSheetDisplayStatus() {
        // The sheet view is built once and reused. It must exist before the open branch below,
        // because orderFoodAdapter is created inside createBottomSheetView.
        if (bottomSheetView == null) {
            bottomSheetView = createBottomSheetView();
        }
        if (bottomSheetLayout.isSheetShowing()) {
            bottomSheetLayout.dismissSheet();
        } else {
            // 如果当前菜单为空 该按键为不可选
            if (0 != DishMenuManager.getInstance().OrderDishTotalCount()) {
                txtTotalPrice.setVisibility(View.INVISIBLE);
                txtTotalPricePlus.setVisibility(View.VISIBLE);
                // The bar's cart icon and badge are hidden while the sheet is up.
                // BottomSheetDismissedListener makes them visible again.
                BottomCartImageview.setVisibility(View.INVISIBLE);
                bdgViewBottomCart.setVisibility(View.INVISIBLE);
                BottomSheetCartWaveDrawable.setLevel(DishMenuManager.getInstance().OrderDishRate() * 100);
                bdgViewBottomSheetCart.setBadgeCount(DishMenuManager.getInstance().OrderDishTotalCount());
                // The sheet list is reloaded from the manager each time it opens, so it reflects
                // changes made in the dish list while it was closed.
                orderFoodAdapter.UpdateOrderFoodData(DishMenuManager.getInstance().ListOrderMealInfo());
                bottomSheetLayout.showWithSheetView(bottomSheetView);
            }

        }
    }

    private View createBottomSheetView() {
        // The decor view is passed only so the inflated root gets layout params. Passing false
        // keeps it detached until showWithSheetView adds it.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dished_bottomsheet, (ViewGroup) getActivity().getWindow().getDecorView(), false);
        // recycle view 展示内容
        recyclerViewBottomSheet = (RecyclerView) view.findViewById(R.id.selectRecyclerView);
        recyclerViewBottomSheet.setLayoutManager(new LinearLayoutManager(getActivity()));
        orderFoodAdapter = new OrderFoodAdapter(getActivity(), new ArrayList<>(), new BottomSheetRecycleViewInternalClickListener());
        recyclerViewBottomSheet.setAdapter(orderFoodAdapter);
        // sheet上的购物车图标
        BottomSheetCart = (ImageView) view.findViewById(R.id.img_bottomsheetcart);
        BottomSheetCart.setImageDrawable(BottomSheetCartWaveDrawable);
        BottomSheetCart.setOnClickListener(new DishFragmentClickListener());
        // The sheet badge is attached to the sheet's cart icon here. Before the first open it has
        // no target view.
        bdgViewBottomSheetCart.setTargetView(BottomSheetCart);
        // 右上角的 清空购物车 按钮
        txtBottomSheetClear = (TextView) view.findViewById(R.id.txt_bottomsheet_clear);
        txtBottomSheetClear.setOnClickListener(new DishFragmentClickListener());
        txtTotalPrice.setVisibility(View.INVISIBLE);
        return view;
    }

    // 底部弹出菜品列表的加减点击回调
    private class BottomSheetRecycleViewInternalClickListener implements OrderFoodAdapter.InternalClickCallback {

        @Override
        public void click(View view, int mealId, MealInfoEntity mealInfoEntity) {
            switch (view.getId()) {
                case R.id.img_cart_foodup:
                    DishMenuManager.getInstance().ModifyOrderDishCount(mealInfoEntity, mealId, true);
                    // When this removes the last dish, UpdateBottomCart closes the sheet.
                    UpdateBottomCart();
                    orderFoodAdapter.UpdateOrderFoodData(DishMenuManager.getInstance().ListOrderMealInfo());
                    adapterSectioned.notifyDataSetChanged();
                    break;
                case R.id.img_cart_fooddown:
                    DishMenuManager.getInstance().ModifyOrderDishCount(mealInfoEntity, mealId, false);
                    UpdateBottomCart();
                    orderFoodAdapter.UpdateOrderFoodData(DishMenuManager.getInstance().ListOrderMealInfo());
                    adapterSectioned.notifyDataSetChanged();
                    break;

            }
            // This runs after the switch for every click, so the sheet icon's fill follows the new
            // order rate.
            BottomSheetCartWaveDrawable.setLevel(DishMenuManager.getInstance().OrderDishRate() * 100);

        }
    }

    private void SubmitOrder() {
        /*
        *   1. 如果用户处于未登录状态 去登录
        *   2. 如果用户处于登录状态， 但是没有绑定手机号，去绑定手机号
        *   3. 上述都没有问题，创建订单，生成订单信息
        * */
        User user = UserManager.getInstance().GetLocalUserInfo();
        // Both failure branches empty the menu and the order before switching to the user screen,
        // so returning later starts from a fresh load.
        if (user == null) {
            MobclickAgent.onEvent(getActivity().getApplicationContext(), UmengValue.GoLogin);
            ToastUtils.showShort(getActivity(), "请先登录");
            DishMenuManager.getInstance().ClearDish();
            DishMenuManager.getInstance().ClearOrderDishAndInfo();
            FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.MeFragment);
        } else if ("1".equals(user.getIsnew()) || TextUtlis.isEmpty(user.getPhone())) {
            MobclickAgent.onEvent(getActivity().getApplicationContext(), UmengValue.GoBindPhone);
            ToastUtils.showShort(getActivity(), "请绑定手机号码");
            DishMenuManager.getInstance().ClearDish();
            DishMenuManager.getInstance().ClearOrderDishAndInfo();
            FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.MeFragment);
        } else {
            new SubmitOrder2().execute();
        }
    }

    private void SetRestaurantName() {
        // GetSelectedRestaurant is called three times here, and once more for the takeout fee.
        // Every call relies on a restaurant having been selected before this fragment is shown.
        String BrandName = RestaurantAndCityManager.getInstance().GetSelectedRestaurant().getBrandName();
        String RestaurantName = RestaurantAndCityManager.getInstance().GetSelectedRestaurant().getRestaurantName();
        SpannableString spannableString = new SpannableString(String.format("%s (%s)", BrandName, RestaurantName));
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);

        // The smaller text starts at the end of the brand and runs to the end, so it covers "
        // (restaurant)". For "AB" and "C", the text "AB (C)" has length 6, so the span is 2 to 6.
        spannableString.setSpan(sizeSpan, BrandName.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        txtResName.setText(spannableString);
        txtResnameNotice.setText(RestaurantAndCityManager.getInstance().GetSelectedRestaurant().getRestaurantName());
        // The takeout fee is in cents and is formatted to two decimals, like the cart total.
        txtTakeoutFee.setText("(打包费" + String.format("%.2f", RestaurantAndCityManager.getInstance().GetSelectedRestaurant().getTakeoutfee() / 100.0).toString() + "元)");

    }

    private void ShowMenuSpecification(int Categoryindex, int menuindex) {
        // The dish is looked up by category index and position within it, the same pair the list
        // adapters report.
        MenuInfoResult menuInfoResult = DishMenuManager.getInstance().GetMenuInfoResultbyIndex(Categoryindex, menuindex);
        if (null == menuInfoResult) {
            ToastUtils.showShort(getActivity(), "菜品信息混乱了请退出重试");
            return;
        }
        // Labels are keyed by the dish's foodId turned into a string. A dish with no labels cannot
        // open this dialog and gets a toast instead.
        List<MenuCategory> menuCategories = DishMenuManager.getInstance().GetMenuLabel(menuInfoResult.getFoodId() + "");
        if (menuCategories == null || menuCategories.isEmpty()) {
            ToastUtils.showShort(getActivity(), "菜品规格信息丢了请退出重试");
            return;
        }
        View MenuSpecificationDialogView = getActivity().getLayoutInflater().inflate(R.layout.layout_dialog_menu_specification, null);

        dialog_menuprice = (TextView) MenuSpecificationDialogView.findViewById(R.id.txt_menu_specification_menuprice);
        // The price is in cents. For example, 880 is shown as "￥8.80", using the full-width yuan
        // sign.
        dialog_menuprice.setText(String.format("%s%.2f", "￥", menuInfoResult.getPrice() / 100.0));
        dialog_exit = (ImageView) MenuSpecificationDialogView.findViewById(R.id.txt_menu_speciafication_exit);
        // The close and add buttons each get their own listener carrying the same dish indexes, so
        // adding knows which dish the chosen labels belong to.
        dialog_exit.setOnClickListener(new MenuLabelClickListener(Categoryindex, menuindex));
        dialog_addtocart = (TextView) MenuSpecificationDialogView.findViewById(R.id.txt_menu_specification_add);
        dialog_addtocart.setOnClickListener(new MenuLabelClickListener(Categoryindex, menuindex));
        dialog_menulabeldetail = (RecyclerView) MenuSpecificationDialogView.findViewById(R.id.recyview_menu_specification);
        dialog_menulabeldetail.setLayoutManager(new LinearLayoutManager(getActivity()));
        MenuLabelInfoAdapter menuLabelInfoAdapter = new MenuLabelInfoAdapter(getActivity(), Categoryindex, menuindex, menuCategories);
        dialog_menulabeldetail.setAdapter(menuLabelInfoAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setView(MenuSpecificationDialogView);
        // This runs just before the dialog is shown, so the manager's label selection is set up
        // before the user can tap any label.
        DishMenuManager.getInstance().InitselectedMenuLable();
        MenuSpecificationDialog = builder.show();

    }

    /**
     * Each instance is bound to one dish, so one class can serve both dialog buttons.
     */
    private class MenuLabelClickListener implements View.OnClickListener {
        private int categoryIndex;
        private int menuIndex;

        public MenuLabelClickListener(int categoryIndex, int menuIndex) {
            this.categoryIndex = categoryIndex;
            this.menuIndex = menuIndex;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.txt_menu_speciafication_exit:
                    if (MenuSpecificationDialog.isShowing()) {
                        MenuSpecificationDialog.dismiss();
                    }
                    break;
                case R.id.txt_menu_specification_add:
                    if (MenuSpecificationDialog.isShowing()) {
                        // The dish is added with whatever labels the manager holds as selected.
                        // The dialog is then closed and the bar totals refreshed.
                        DishMenuManager.getInstance().AddMenuWithLabels(categoryIndex, menuIndex);
                        if (MenuSpecificationDialog.isShowing()) {
                            MenuSpecificationDialog.dismiss();
                        }
                        UpdateBottomCart();
                    }
                    break;
            }
        }
    }

    private class DishFragmentClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_dishes_back:
                    // Going back clears the chosen restaurant, the menu and the order together,
                    // then shows the restaurant list.
                    RestaurantAndCityManager.getInstance().ClearSelectedRestaurant();
                    DishMenuManager.getInstance().ClearDish();
                    DishMenuManager.getInstance().ClearOrderDishAndInfo();
                    FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.ResFragment);
                    break;
                case R.id.checkbox_takout:
                    // A CheckBox toggles itself before onClick is called, so isChecked already
                    // holds the new state to store as the takeout flag.
                    CheckBox checkBox = (CheckBox) view;
                    if (checkBox.isChecked()) {
                        DishMenuManager.getInstance().SetTakeout(true);
                        UpdateBottomCart();
                    } else {
                        DishMenuManager.getInstance().SetTakeout(false);
                        UpdateBottomCart();
                    }
                    break;
                case R.id.btn_submit:
                    // Taps on submit with an empty cart do nothing.
                    if (DishMenuManager.getInstance().OrderDishTotalCount() >= 1) {
                        MobclickAgent.onEvent(getActivity().getApplicationContext(), UmengValue.SubmitOrder);
                        SubmitOrder();
                    }
                    break;
                case R.id.img_bottomcart:
                    MobclickAgent.onEvent(getActivity().getApplicationContext(), UmengValue.BottomShoppingCha);
                    ChangeBottomSheetDisplayStatus();
                    break;
                case R.id.img_bottomsheetcart:
                    // 点击该按钮退出 bottomsheet 界面
                    if (bottomSheetLayout.isSheetShowing()) {
                        bottomSheetLayout.dismissSheet();
                    }
                    break;
                case R.id.txt_bottomsheet_clear:
                    // 清空购物车
                    DishMenuManager.getInstance().ClearOrderDishAndInfo();
                    UpdateBottomCart();
                    adapterSectioned.notifyDataSetChanged();
                    break;
            }
        }
    }

    // 菜品列表内部控件点击回调
    private class DishInfoListViewInternalItemClickListener implements DishesInfoListViewAdapter.InternalClickCallback {
        /**
         * These ids are buttons inside a dish row. The adapter reports the row's section and
         * position within it.
         */
        @Override
        public void click(View view, int section, int position) {
            switch (view.getId()) {
                case R.id.img_like_dishes:
                    // A like tap only redraws the rows. Any state change is left to the adapter.
                    adapterSectioned.notifyDataSetChanged();
                    break;
                case R.id.img_down:
                    DishMenuManager.getInstance().ModifyOrderDishCount(section, position, false);
                    UpdateBottomCart();
                    adapterSectioned.notifyDataSetChanged();
                    break;
                case R.id.img_up:
                    DishMenuManager.getInstance().ModifyOrderDishCount(section, position, true);
                    UpdateBottomCart();
                    adapterSectioned.notifyDataSetChanged();
                    break;
                case R.id.btn_select_specification:
                    // Dishes with labels are added through the specification dialog, not the plus
                    // button.
                    ShowMenuSpecification(section, position);
                    break;
            }
        }
    }

    private class MyScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

            // The first visible flat position is mapped back to its category. The highlight and
            // category scroll only update when that category changes.
            int section = adapterSectioned.getSectionForPosition(firstVisibleItem);
            if (mSection != section) {
                adapterDishesCategoryListView.setMindex(section);
                mSection = section;
                MenuCategoryListViewItemShow(section);
            }
        }
    }

    private class BottomSheetDismissedListener implements OnSheetDismissedListener {
        @Override
        public void onDismissed(BottomSheetLayout bottomSheetLayout) {
            // This undoes the hiding done when the sheet opened. UpdateBottomCart then runs with
            // isSheetShowing false, so the bar badge and the first price view get the current
            // totals.
            BottomCartImageview.setVisibility(View.VISIBLE);
            bdgViewBottomCart.setVisibility(View.VISIBLE);
            UpdateBottomCart();
        }
    }

    private class DishesInfoItemClickListener extends PinnedHeaderListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int Section, int position, long l) {
            MobclickAgent.onEvent(getActivity().getApplicationContext(), UmengValue.SelectDishs);
            // GetMenuInfoResultbyIndex is used without a null check here, unlike in
            // ShowMenuSpecification.
            List<MenuCategory> MC = DishMenuManager.getInstance().GetMenuLabel("" + DishMenuManager.getInstance().GetMenuInfoResultbyIndex(Section, position).getFoodId());
            // A row tap adds one of the dish only when it has no labels. Dishes with labels do
            // nothing here and go through their specification button.
            if (MC == null || MC.isEmpty()) {
                DishMenuManager.getInstance().ModifyOrderDishCount(Section, position, true);
                UpdateBottomCart();
                adapterSectioned.notifyDataSetChanged();
            }
        }

        @Override
        public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("Hidder:" + hidden);
        // When the fragment is shown again, the order is emptied and the bar, header map and both
        // lists are reset to empty before the reload. This stops the previous restaurant's menu
        // from staying visible or tappable while loading.
        if (!hidden) {
            MainActivity.HidenBottomNavigation(View.GONE);
            DishMenuManager.getInstance().ClearOrderDishAndInfo();
            SetRestaurantName();
            UpdateBottomCart();
            // An empty list gives an empty header map, not a null one.
            UpdateHeaderLocation(new ArrayList<>());
            adapterDishesCategoryListView.update(new ArrayList<>());
            adapterSectioned.UpdateData(new ArrayList<>());
            new RefreshDishMenu2().execute();
        }
    }

    @Override
    public void onAttach(Context context) {
        Logger.d("onAttach");
        super.onAttach(context);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d("onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Logger.d("onAttach");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Logger.d("onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        Logger.d("onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Logger.d("onResume");
        super.onResume();
        // This is paired with onPageEnd in onPause, so page time is counted only while the
        // fragment is resumed.
        MobclickAgent.onPageStart(DishesFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        Logger.d("onPause");
        super.onPause();
        MobclickAgent.onPageEnd(DishesFragment.class.getSimpleName());
    }

    @Override
    public void onStop() {
        Logger.d("onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Logger.d("onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger.d("onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Logger.d("onDetach");
        super.onDetach();
    }

    private class RefreshDishMenu2 extends AsyncTask<Void, Void, APIResponseErrMsg> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The wait dialog is shown without letting the user cancel it, so the blank lists
            // cannot be used until the load ends.
            dialog = DialogLoadUtil.showWaitDialog(getActivity(), "加载中", false, false);
        }

        @Override
        protected void onPostExecute(APIResponseErrMsg apiResponseErrMsg) {
            super.onPostExecute(apiResponseErrMsg);
            DialogLoadUtil.closeDialog(dialog);
            // A null result means success. On error the toast shows the message and the lists stay
            // empty.
            if (apiResponseErrMsg != null) {
                ToastUtils.showShort(getActivity(), apiResponseErrMsg.getShowMsg());
            } else {
                // The header map is filled from the same local list the adapters get, so category
                // positions match the rows just shown.
                UpdateHeaderLocation(DishMenuManager.getInstance().GetLocalDishInfos());
                adapterDishesCategoryListView.update(DishMenuManager.getInstance().GetLocalDishInfos());
                adapterSectioned.UpdateData(DishMenuManager.getInstance().GetLocalDishInfos());
            }
        }

        @Override
        protected APIResponseErrMsg doInBackground(Void... voids) {
            // This runs off the main thread. The results are only read back from the manager in
            // onPostExecute.
            return DishMenuManager.getInstance().GetDishInfos2();
        }
    }

    private class SubmitOrder2 extends AsyncTask<Void, Void, APIResponseErrMsg> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogLoadUtil.showWaitDialog(getActivity(), "加载中", false, false);
        }

        @Override
        protected void onPostExecute(APIResponseErrMsg apiResponseErrMsg) {
            super.onPostExecute(apiResponseErrMsg);
            DialogLoadUtil.closeDialog(dialog);
            if (apiResponseErrMsg != null) {
                ToastUtils.showShort(getActivity(), apiResponseErrMsg.getShowMsg());
            } else {
                MobclickAgent.onEvent(getActivity().getApplicationContext(), UmengValue.GoPay);
                // The takeout flag is passed on before ClearDish and ClearOrderDishAndInfo run,
                // and then the pay screen is shown.
                DishMenuManager.getInstance().setPackageAfterSubmit(DishMenuManager.getInstance().isTakeout());
                DishMenuManager.getInstance().ClearDish();
                DishMenuManager.getInstance().ClearOrderDishAndInfo();
                ToastUtils.showShort(getActivity(), "提交订单成功");
                FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.PayFragment);
            }
        }

        @Override
        protected APIResponseErrMsg doInBackground(Void... voids) {
            // The order is posted off the main thread. A null return is treated as success in
            // onPostExecute.
            return DishMenuManager.getInstance().SubmitOrder2();
        }
    }
}
