/*
 * Drives the payment screen for an order already submitted: it shows the user, restaurant, order
 * lines and totals, offers a Tianbang deduction, and sends the payment by balance or by a
 * third-party channel. The manager singletons (DishMenuManager, RestaurantAndCityManager,
 * PayManager, OrderStatusManager) hold all order and user data; this page only reads them and
 * draws. Each time the page is shown, onHiddenChanged(false) resets it, refills it and opens the
 * restaurant confirmation dialog. Toggling the Tianbang switch sends a deduction request, and its
 * reply redraws the prices and the pay layout. The pay button runs Pay2, which starts one
 * AsyncTask; Alipay results come back through mHandler, and WX and UnionPay results come back as
 * Otto bus events.
 */
package com.velvero.ui.Fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.orhanobut.logger.Logger;
import com.velvero.R;
import com.velvero.enity.APIResponseErrMsg;
import com.velvero.enity.DeductionPrice;
import com.velvero.enity.OrderId_Detail;
import com.velvero.enity.OrderRsp;
import com.velvero.enity.PayWXRsp;
import com.velvero.enity.Restaurant;
import com.velvero.enity.SubmitOrderRspMeal;
import com.velvero.enity.Tianbang;
import com.velvero.enity.UnionPayResult;
import com.velvero.enity.User;
import com.velvero.manager.APIResponseErrManager;
import com.velvero.manager.DishMenuManager.DishMenuManager;
import com.velvero.manager.OrderStatusManager;
import com.velvero.manager.PayManager;
import com.velvero.manager.ReataurntAndCityManager.RestaurantAndCityManager;
import com.velvero.manager.UserManager.UserManager;
import com.velvero.manager.WXEntryManager;
import com.velvero.ui.MainActivity;
import com.velvero.ui.adapter.PayOrderDishAdapter;
import com.velvero.ui.adapter.PayOrderMealsAdapter;
import com.velvero.utils.AliPayResultUtils;
import com.velvero.utils.Constant;
import com.velvero.utils.DialogLoadUtil;
import com.velvero.utils.OttoBusUtils;
import com.velvero.utils.ToastUtils;
import com.velvero.utils.UmengValue;
import com.velvero.wxapi.WXPayEntryActivity;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Page state is refreshed in onHiddenChanged, not in onCreateView, so the views bound once in
 * initView stay in these fields across visits.
 */
public class PayFragment extends Fragment {
    private static View rootView;

    private TextView txtUserName;
    private TextView txtUserBalance;
    private TextView txtUserSkyStick;
    private ImageView imgBack;

    private TextView txtResBrand;
    private TextView txtResName;
    private TextView txtTotalPrice;
    private TextView txtRealToralPrice;

    private TextView txtFavorableCoutn;
    private Switch swiFavorable;

    private PayOrderDishAdapter payOrderDishAdapter;
    private PayOrderMealsAdapter payOrderMealsAdapter;
    private RecyclerView OrderDishes;

    /**
     * One wait dialog is shared by every AsyncTask below: each onPreExecute overwrites this field
     * and each onPostExecute closes whatever it holds at that moment, so the field always refers
     * to the most recently opened dialog.
     */
    private Dialog dialog;
    private TextView txtTBInfo;
    private Switch swiTB;
    private RelativeLayout layoutTB;
    private RelativeLayout layoutSale;

    private Button btnPay;

    private TextView txtNegaticeBalance;
    private LinearLayout layoutNagativeBalance;

    /**
     * Copies the last value passed to onHiddenChanged and starts false; the two bus handlers
     * ignore payment results while it is true.
     */
    private boolean isHidden;

    /**
     * Replaced by each ShowResNoticeDialog call; the click listener dismisses whichever dialog is
     * current.
     */
    private AlertDialog ResNameNoticeDialog;
    private TextView dialog_txtResName;
    private TextView dialog_txt_resadress;
    private TextView dialog_txtnosure;
    private TextView dialog_txtSure;
    private RelativeLayout LayoutChosenBtn;

    /**
     * After InitPage hides both, UpdatePayChannelShow and later UpdateDeductionPrice show exactly
     * one of ThirdPayLayout and SuweiPayLayout.
     */
    private RelativeLayout ThirdPayLayout;
    private RelativeLayout SuweiPayLayout;
    private RadioGroup ThirdPayRadioGroup;
    private RadioButton WXPayRadioButton;
    private RadioButton AliPayRadioButton;
    private RadioButton UnionPayRadioButton;

    /**
     * Set only by a success in WXPayResultBus or UnionPayResultBus; onResume reads it, opens the
     * order status page and clears it, so the switch happens once.
     */
    private boolean isThirdPayment = false;

    /**
     * Sent as the leading 1 or 0 of the deduction request string; it must be updated before
     * DeductionOperation runs.
     */
    private boolean isUseTianbang = false;
    /**
     * Joined with commas into the deduction request; an empty list is sent as -1. InitPage clears
     * it on each visit.
     */
    private List<String> CouponIds = new ArrayList<>();

    /**
     * Follows the radio group, and is reset to WX whenever UpdatePayChannelShow shows the
     * third-party layout.
     */
    public Constant.ThirdPayType CurrentThirdPayType = Constant.ThirdPayType.WX;


    public static final String RSA2_PRIVATE = "";
    public static final String RSA_PRIVATE = "";

    /**
     * The what-code that the Alipay pay thread in AliPrePay puts on its result message and that
     * mHandler switches on.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * The Handler is created without a looper argument, so it binds to the looper of the thread
     * that constructs the fragment; this lets the background Alipay thread hand its result over so
     * toasts and page switches run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The stored Alipay prepay data is cleared whatever the result, so another
                    // attempt has to go through AliPrePay again to fetch new prepay data.
                    PayManager.getInstance().ClearAliPrePay();
                    // msg.obj is the Map returned by PayTask.payV2 in AliPrePay's runnable.
                    AliPayResultUtils payResult = new AliPayResultUtils((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(getActivity(), "支付宝支付成功", Toast.LENGTH_SHORT).show();
                        // The order id is handed to OrderStatusManager before the switch, so the
                        // status page opens on this order. Unlike WX and UnionPay, Alipay switches
                        // at once instead of waiting for onResume.
                        OrderStatusManager.getInstance().SetOrderId(DishMenuManager.getInstance().getOrderRsp().getOrderId());
                        FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.OrderStatusFragment);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(getActivity(), "支付宝支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Inflates the layout, binds the views, attaches the listeners and registers with the bus; no
     * data is drawn here, that waits for onHiddenChanged(false).
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Logger.d("onCreateView");
        View view = inflater.inflate(R.layout.fragment_pay, container, false);
        initView(view);
        RegistListener();
        // Registration lets WXPayResultBus and UnionPayResultBus receive events until
        // onDestroyView unregisters.
        OttoBusUtils.getInstance().register(this);
        return view;
    }

    /**
     * Order matters on show: InitPage resets the price style, the switch and the pay layouts
     * first, and the later steps draw over that clean state. ShowResNoticeDialog runs on every
     * show, so the restaurant check appears on each visit.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        if (!hidden) {
            MainActivity.HidenBottomNavigation(View.GONE);
            InitPage();
            GetResInfo();
            ShowResNoticeDialog();
            // Draws the undiscounted total, which includes any occupancy fee; a deduction reply
            // redraws it later through UpdateDeductionPrice.
            UpdateTotalPrice();
            GetAndShowUserInfo();
            // Without the user GetAndShowUserInfo has already left for the restaurant page.
            if (DishMenuManager.getInstance().GetUserInfo() == null) {
                return;
            }
            UpdateTBInfo();
            UpdateOrderMealsInfo();

            // Runs last so the layout choice uses the same balance and totals just drawn;
            // UpdateOrderMealsInfo has already appended any packing row.
            UpdatePayChannelShow();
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

    /**
     * A WX or UnionPay success only sets isThirdPayment. The move to the order status page waits
     * until this fragment resumes.
     */
    @Override
    public void onResume() {
        Logger.d("onResume");
        super.onResume();

        // Paired with onPageEnd in onPause, so Umeng times the page only while it is resumed.
        MobclickAgent.onPageStart("PayFragment");

        if (isThirdPayment) {
            Logger.d("支付页面支付成功标识");
            FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.OrderStatusFragment);
            isThirdPayment = false;
        }
    }

    @Override
    public void onPause() {
        Logger.d("onPause");
        super.onPause();

        MobclickAgent.onPageEnd("PayFragment");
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
        // Registered in onCreateView; the bus must not keep the page or deliver results to it.
        OttoBusUtils.getInstance().unregister(this);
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

    /**
     * Restores the plain price style (20sp, no strike-through, orange) and clears the Tianbang and
     * coupon choices, so each visit starts with no deduction. Both pay layouts are hidden until
     * UpdatePayChannelShow chooses one.
     */
    private void InitPage() {
        // The null checks cover views that initView has not bound yet; ThirdPayLayout and
        // SuweiPayLayout below are used without a check.
        if (txtRealToralPrice != null) {
            txtRealToralPrice.setVisibility(View.GONE);
            txtTotalPrice.setTextSize(20);
            txtTotalPrice.getPaint().setFlags(0);
            txtTotalPrice.setTextColor(0xFFFF6A3B);
        }

        if (layoutSale != null) {
            layoutSale.setVisibility(View.GONE);
        }

        if (txtNegaticeBalance != null) {
            txtNegaticeBalance.setVisibility(View.GONE);
        }

        if (layoutNagativeBalance != null) {
            layoutNagativeBalance.setVisibility(View.GONE);
        }

        if (swiTB != null) {
            // If the switch was on, setChecked(false) fires PayFragmentCheckedChangedListener,
            // which sets isUseTianbang to false and sends a deduction request with Tianbang off.
            // If the switch was already off, no listener fires.
            swiTB.setChecked(false);
        }

        // Also set directly, because no listener fires when the switch was already off.
        isUseTianbang = false;
        CouponIds.clear();

        ThirdPayLayout.setVisibility(View.GONE);
        SuweiPayLayout.setVisibility(View.GONE);

    }

    /**
     * Binds each view by id once per created view; the real-price, sale and occupancy-fee rows
     * start hidden, and InitPage hides them again on every visit.
     */
    private void initView(View view) {
        imgBack = (ImageView) view.findViewById(R.id.img_pay_back);

        txtUserName = (TextView) view.findViewById(R.id.txt_username);
        txtUserBalance = (TextView) view.findViewById(R.id.txt_balance);
        txtUserSkyStick = (TextView) view.findViewById(R.id.txt_tianbang);

        txtResBrand = (TextView) view.findViewById(R.id.txt_resbrand);
        txtResName = (TextView) view.findViewById(R.id.txt_resname);
        txtTotalPrice = (TextView) view.findViewById(R.id.txt_total);
        txtRealToralPrice = (TextView) view.findViewById(R.id.txt_realtotal);
        txtRealToralPrice.setVisibility(View.GONE);
        txtFavorableCoutn = (TextView) view.findViewById(R.id.txt_sale);
        swiFavorable = (Switch) view.findViewById(R.id.swi_sale);

        OrderDishes = (RecyclerView) view.findViewById(R.id.selectRecyclerView);
        OrderDishes.setLayoutManager(new LinearLayoutManager(getActivity()));

        txtTBInfo = (TextView) view.findViewById(R.id.txt_tbinfo);
        swiTB = (Switch) view.findViewById(R.id.swi_tb);
        layoutTB = (RelativeLayout) view.findViewById(R.id.layout_tbinfo);

        layoutSale = (RelativeLayout) view.findViewById(R.id.layout_sale);
        layoutSale.setVisibility(View.GONE);

        btnPay = (Button) view.findViewById(R.id.btn_pay);

        txtNegaticeBalance = (TextView) view.findViewById(R.id.txt_negativebalance);

        layoutNagativeBalance = (LinearLayout) view.findViewById(R.id.layout_nagativelayout);
        layoutNagativeBalance.setVisibility(View.GONE);

        ThirdPayLayout = (RelativeLayout) view.findViewById(R.id.layout_third_pay);

        SuweiPayLayout = (RelativeLayout) view.findViewById(R.id.layout_suwei_pay);

        ThirdPayRadioGroup = (RadioGroup) view.findViewById(R.id.rb_pay_channel);

        WXPayRadioButton = (RadioButton) view.findViewById(R.id.rb_wxpay);

        AliPayRadioButton = (RadioButton) view.findViewById(R.id.rb_alipay);

        UnionPayRadioButton = (RadioButton) view.findViewById(R.id.rb_unionpay);

    }

    /**
     * Each listener class dispatches on the view id, so one class serves several views.
     * swiFavorable shares the checked listener, but that listener only acts on swi_tb, so toggling
     * swiFavorable does nothing.
     */
    private void RegistListener() {
        imgBack.setOnClickListener(new PayFragmentClcikListener());

        btnPay.setOnClickListener(new PayFragmentClcikListener());

        swiFavorable.setOnCheckedChangeListener(new PayFragmentCheckedChangedListener());
        swiTB.setOnCheckedChangeListener(new PayFragmentCheckedChangedListener());

        ThirdPayRadioGroup.setOnCheckedChangeListener(new PayFragmentCheckChangedListener());
    }

    /**
     * Balance is an integer in hundredths of the displayed unit and is shown with two decimals; a
     * negative balance is shown as 0.00. Example: balance 1234 shows 12.34 and balance -350 shows
     * 0.00. Beans are shown as a plain count.
     */
    private void GetAndShowUserInfo() {
        User user = DishMenuManager.getInstance().GetUserInfo();

        // With no user the page switches to ResFragment; onHiddenChanged then reads the same value
        // and returns before the Tianbang, meals and channel steps.
        if (user == null) {
            ToastUtils.showShort(getActivity(), "用户信息异常");
            FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.ResFragment);
        } else {
            txtUserName.setText(user.getNickName());
            txtUserBalance.setText(String.format("粮仓: %.2f元", user.getBalance() / 100.0 >= 0 ? user.getBalance() / 100.0 : 0));
            txtUserSkyStick.setText(String.format("天棒: %d根", user.getBurrencyBeans()));
        }
    }

    /**
     * Shows the brand and the name of the restaurant selected in RestaurantAndCityManager.
     */
    private void GetResInfo() {
        Restaurant restaurant = RestaurantAndCityManager.getInstance().GetSelectedRestaurant();

        txtResBrand.setText(restaurant.getBrandName());
        txtResName.setText(restaurant.getRestaurantName());
    }

    /**
     * Amounts are integers in hundredths, formatted with two decimals. With a fee, the displayed
     * total includes it and the fee notice row appears. Example: sum 2500 and fee 300 show ￥28.00
     * and a notice for 3.00; fee 0 shows ￥25.00 and hides the row.
     */
    private void UpdateTotalPrice() {
        OrderRsp orderRsp = DishMenuManager.getInstance().getOrderRsp();
        int OccupyFee = DishMenuManager.getInstance().GetOccupyFee();

        if (OccupyFee == 0) {
            txtTotalPrice.setText(String.format("￥%.2f", orderRsp.getSumPrice() / 100.));
            // INVISIBLE keeps the text's space, but its container is set GONE on the next line, so
            // the row takes no space.
            txtNegaticeBalance.setVisibility(View.INVISIBLE);
            layoutNagativeBalance.setVisibility(View.GONE);
        } else {
            layoutNagativeBalance.setVisibility(View.VISIBLE);
            txtNegaticeBalance.setText(String.format("支付上次点餐的餐格超时占用费%.2f元", OccupyFee / 100.0));
            txtNegaticeBalance.setVisibility(View.VISIBLE);
            txtTotalPrice.setText(String.format("￥%.2f", (orderRsp.getSumPrice() + OccupyFee) / 100.));
        }
    }

    /**
     * The Tianbang row is shown only when a Tianbang exists and both its worth and its count are
     * non-zero. The span starts length-1-TbPrice.length and ends at length-1, so it colours
     * exactly the formatted price and leaves the final full stop plain. Example: count 5 and worth
     * 150 give TbPrice "￥1.50元" of 6 characters, and the 6 characters before the last one are
     * coloured.
     */
    private void UpdateTBInfo() {
        Tianbang tianbang = DishMenuManager.getInstance().GetTianBang();

        if (tianbang == null) {
            layoutTB.setVisibility(View.GONE);
        } else {
            if (tianbang.getWorth() == 0 || tianbang.getNum() == 0) {
                layoutTB.setVisibility(View.GONE);
            } else {
                layoutTB.setVisibility(View.VISIBLE);
                String TbPrice = String.format("￥%.2f元", tianbang.getWorth() / 100.0);
                SpannableString spannableString = new SpannableString(String.format("本次可用%d天棒,抵扣%s。", tianbang.getNum(), TbPrice));
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FC9342"));
                spannableString.setSpan(colorSpan, spannableString.length() - 1 - TbPrice.length(), spannableString.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                txtTBInfo.setText(spannableString);
            }
        }
    }

    /**
     * On: greys the total, strikes it through and shrinks it, then shows a computed real price.
     * With a negative balance the balance is subtracted, which adds the debt. Example: sum 3000,
     * worth 500, balance -200 give 3000-500+200 = 2700, shown as ￥27.00. Off: restores the style
     * InitPage uses.
     */
    private void UseTB(boolean isUse) {
        if (isUse) {
            txtTotalPrice.setTextColor(0xFF888888);
            txtTotalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            txtTotalPrice.setTextSize(16);
            txtRealToralPrice.setVisibility(View.VISIBLE);
            double RealPrice;
            if (DishMenuManager.getInstance().GetUserInfo().getBalance() < 0) {
                RealPrice = DishMenuManager.getInstance().getOrderRsp().getSumPrice() - DishMenuManager.getInstance().GetTianBang().getWorth() - DishMenuManager.getInstance().GetUserInfo().getBalance();
            } else {
                RealPrice = DishMenuManager.getInstance().getOrderRsp().getSumPrice() - DishMenuManager.getInstance().GetTianBang().getWorth();
            }

            txtRealToralPrice.setText(String.format("￥%.2f", RealPrice / 100.0));
        } else {
            txtTotalPrice.setTextSize(20);
            txtTotalPrice.getPaint().setFlags(0);
            txtTotalPrice.setTextColor(0xFFFF6A3B);
            txtRealToralPrice.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the request "flag~coupons": the flag is 1 or 0 from isUseTianbang, then either the
     * comma-joined coupon ids or -1 when there are none. Example: Tianbang on with coupons a and b
     * gives 1~a,b; off with no coupons gives 0~-1.
     */
    private void DeductionOperation() {
        StringBuilder SB = new StringBuilder();

        if (isUseTianbang) {
            SB.append("1");
        } else {
            SB.append("0");
        }

        SB.append("~");

        if (CouponIds == null || CouponIds.size() == 0) {
            SB.append("-1");
        } else {
            // Commas go only between ids, never after the last one.
            for (int i = 0; i < CouponIds.size(); i++) {
                SB.append(CouponIds.get(i));
                if (i < (CouponIds.size() - 1)) {
                    SB.append(",");
                }
            }
        }

        // The request runs on a background task; its reply is handled in
        // DeductionOperator.onPostExecute.
        new DeductionOperator().execute(SB.toString());
    }

    /**
     * When getPackageAfterSubmit is true, a packing row is appended to the list from
     * getOrderRspMeals. It is priced at the selected restaurant's takeout fee, with count 0,
     * discount 100 and bonus 0, before the adapter receives the list.
     */
    private void UpdateOrderMealsInfo() {
        List<SubmitOrderRspMeal> RspMeals = DishMenuManager.getInstance().getOrderRspMeals();
        if (DishMenuManager.getInstance().getPackageAfterSubmit()) {
            SubmitOrderRspMeal takeout = new SubmitOrderRspMeal();
            takeout.setName("打包");
            takeout.setCount(0);
            takeout.setPrice(RestaurantAndCityManager.getInstance().GetSelectedRestaurant().getTakeoutfee());
            takeout.setDiscount(100);
            takeout.setMbonus(0);
            RspMeals.add(takeout);
        }
        // The adapter is created on the first visit and reused afterwards; UpdateData plus
        // notifyDataSetChanged redraws it with the new list.
        if (payOrderMealsAdapter == null) {
            payOrderMealsAdapter = new PayOrderMealsAdapter(getActivity(), RspMeals);
            OrderDishes.setAdapter(payOrderMealsAdapter);
        } else {
            payOrderMealsAdapter.UpdateData(RspMeals);
            payOrderMealsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This chooses the pay layout from the balance against the order sum plus the occupancy fee,
     * as Pay2 does without a deduction; UpdateDeductionPrice decides again once one is known.
     */
    private void UpdatePayChannelShow() {
        User user = DishMenuManager.getInstance().GetUserInfo();
        OrderRsp orderRsp = DishMenuManager.getInstance().getOrderRsp();
        // Equal counts as enough. Example: balance 2800, sum 2500 and fee 300 show the balance
        // layout; a balance of 2799 shows the third-party layout.
        if (user.getBalance() >= (orderRsp.getSumPrice() + DishMenuManager.getInstance().GetOccupyFee())) {
            ThirdPayLayout.setVisibility(View.GONE);
            SuweiPayLayout.setVisibility(View.VISIBLE);
        } else {
            ThirdPayLayout.setVisibility(View.VISIBLE);
            SuweiPayLayout.setVisibility(View.GONE);

            // The radio group listener fires only when the checked button changes, so the
            // assignment below also keeps CurrentThirdPayType on WX when WX was already checked.
            WXPayRadioButton.setChecked(true);
            AliPayRadioButton.setChecked(false);
            UnionPayRadioButton.setChecked(false);

            CurrentThirdPayType = Constant.ThirdPayType.WX;
        }
    }

    /**
     * Redraws from the deduction result stored in DishMenuManager and does nothing if there is
     * none. Both displayed totals include the occupancy fee. Example: sum 3000, after-deduction
     * sum 2500 and fee 200 give a struck ￥32.00 and a real ￥27.00.
     */
    private void UpdateDeductionPrice() {
        DeductionPrice deductionPrice = DishMenuManager.getInstance().GetDeductionInfo();
        if (deductionPrice != null) {
            Logger.d("获取到的优惠的订单价格信息:" + deductionPrice.toString());
            // The fee row follows the fee in the deduction reply, which may differ from
            // GetOccupyFee used by UpdateTotalPrice.
            if (deductionPrice.getOccupyFee() == 0) {
                layoutNagativeBalance.setVisibility(View.GONE);
                txtNegaticeBalance.setVisibility(View.INVISIBLE);
            } else {
                layoutNagativeBalance.setVisibility(View.VISIBLE);
                txtNegaticeBalance.setText(String.format("支付上次点餐的餐格超时占用费%.2f元", deductionPrice.getOccupyFee() / 100.0));
                txtNegaticeBalance.setVisibility(View.VISIBLE);
            }
            // Equal sums mean no deduction applied, so the plain style from InitPage returns and
            // only one total shows.
            if (deductionPrice.getAfterDeductionSumPrice() == deductionPrice.getSumPrice()) {
                txtRealToralPrice.setVisibility(View.GONE);
                txtTotalPrice.setTextSize(20);
                txtTotalPrice.getPaint().setFlags(0);
                txtTotalPrice.setTextColor(0xFFFF6A3B);
                txtTotalPrice.setText(String.format("￥%.2f", (deductionPrice.getSumPrice() + deductionPrice.getOccupyFee()) / 100.0));
            } else {
                txtTotalPrice.setTextColor(0xFF888888);
                txtTotalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                txtTotalPrice.setTextSize(16);
                txtTotalPrice.setText(String.format("￥%.2f", (deductionPrice.getSumPrice() + deductionPrice.getOccupyFee()) / 100.0));
                txtRealToralPrice.setText(String.format("￥%.2f", (deductionPrice.getAfterDeductionSumPrice() + deductionPrice.getOccupyFee()) / 100.0));
                txtRealToralPrice.setVisibility(View.VISIBLE);
            }

            User user = DishMenuManager.getInstance().GetUserInfo();
            // Picks the pay layout again using the discounted total. Unlike UpdatePayChannelShow,
            // this keeps the radio selection the user made.
            if (user.getBalance() >= (deductionPrice.getAfterDeductionSumPrice() + deductionPrice.getOccupyFee())) {
                ThirdPayLayout.setVisibility(View.GONE);
                SuweiPayLayout.setVisibility(View.VISIBLE);
            } else {
                ThirdPayLayout.setVisibility(View.VISIBLE);
                SuweiPayLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Used by Pay and VerifyUserInfo for the BalancePay task. With the switch on, the balance
     * charged is the sum minus the Tianbang worth (sum 3000, worth 500 give 2500), and GetTianBang
     * must then be non-null. With the switch off, an empty Tianbang is sent and the full sum is
     * charged.
     */
    private OrderId_Detail GenerateBalancePayOrder() {
        OrderId_Detail orderId_detail = new OrderId_Detail();
        Tianbang tianbang = DishMenuManager.getInstance().GetTianBang();
        OrderRsp orderRsp = DishMenuManager.getInstance().getOrderRsp();
        User user = DishMenuManager.getInstance().GetUserInfo();

        orderId_detail.setOrderId(orderRsp.getOrderId());
        orderId_detail.setUid(user.getUserId());
        orderId_detail.setOpenId(user.getUsername());
        if (swiTB.isChecked()) {
            orderId_detail.setTianBang(tianbang);
            orderId_detail.setBalance(orderRsp.getSumPrice() - tianbang.getWorth());
        } else {
            orderId_detail.setBalance(orderRsp.getSumPrice());
            orderId_detail.setTianBang(new Tianbang());
        }

        return orderId_detail;
    }

    /**
     * Platform is set to 1. Tee is the third-party amount: the sum, minus the Tianbang worth when
     * the switch is on, plus the debt when the balance is negative. Example: sum 3000, worth 500
     * and balance -200 give tee 2700. With balance 100, tee stays 2500, and 100 is still sent as
     * the balance.
     */
    private OrderId_Detail GenerateThirdPartPaymentOrderiDdetail() {
        OrderId_Detail orderId_detail = new OrderId_Detail();
        orderId_detail.setPlatForm(1);
        Tianbang tianbang = DishMenuManager.getInstance().GetTianBang();
        OrderRsp orderRsp = DishMenuManager.getInstance().getOrderRsp();
        User user = DishMenuManager.getInstance().GetUserInfo();

        orderId_detail.setOrderId(orderRsp.getOrderId());
        orderId_detail.setUid(user.getUserId());
        orderId_detail.setOpenId(user.getUsername());
        int ThirdPayment;

        if (swiTB.isChecked()) {
            orderId_detail.setTianBang(tianbang);
            ThirdPayment = orderRsp.getSumPrice() - tianbang.getWorth();
        } else {
            orderId_detail.setTianBang(new Tianbang());
            ThirdPayment = orderRsp.getSumPrice();
        }
        orderId_detail.setTee(ThirdPayment);
        orderId_detail.setBalance(user.getBalance());
        if (user.getBalance() < 0) {
            orderId_detail.setTee(ThirdPayment - user.getBalance());
        }

        return orderId_detail;
    }

    /**
     * Compares the balance with the bare order sum, with no Tianbang and no occupancy fee, then
     * sends explicit order details to BalancePay or WXPrePay. The pay button calls Pay2, not this
     * method.
     */
    private void Pay() {
        if (DishMenuManager.getInstance().GetUserInfo().getBalance() >= DishMenuManager.getInstance().getOrderRsp().getSumPrice()) {
            new BalancePay().execute(GenerateBalancePayOrder());
        } else {
            new WXPrePay().execute(GenerateThirdPartPaymentOrderiDdetail());
        }
    }

    /**
     * The amount needed is the deducted sum plus the fee when a deduction reply exists, and
     * otherwise the order sum plus GetOccupyFee. Example: balance 2000, after-deduction sum 1800
     * and fee 100 give 1900, so the balance task runs. Otherwise CurrentThirdPayType picks the
     * task. None of these tasks takes order details from this page.
     */
    private void Pay2() {
        DeductionPrice deductionInfo = DishMenuManager.getInstance().GetDeductionInfo();
        User user = DishMenuManager.getInstance().GetUserInfo();

        int OrderPriceandOccupyFee;
        if (deductionInfo != null) {
            OrderPriceandOccupyFee = deductionInfo.getOccupyFee() + deductionInfo.getAfterDeductionSumPrice();
        } else {
            OrderPriceandOccupyFee = DishMenuManager.getInstance().GetOccupyFee() + DishMenuManager.getInstance().getOrderRsp().getSumPrice();
        }

        if (user.getBalance() >= OrderPriceandOccupyFee) {
            new BalancePay2().execute();
        } else {


            switch (CurrentThirdPayType) {
                case WX: {
                    new WXPrePay2().execute();
                    break;
                }
                case Ali: {
                    new AliPrePay().execute();
                    break;
                }
                case UnionPay: {
                    new UnionPayPrePay().execute();
                    break;
                }
                default:
                    ToastUtils.showShort(getActivity(), "不知道怎么支付了？");
                    break;
            }
        }
    }

    /**
     * The stored WX prepay response is cleared first in every case, even while the page is hidden.
     * A success only records the order id and sets isThirdPayment; the page switch waits for
     * onResume.
     */
    @Subscribe
    public void WXPayResultBus(final WXPayEntryActivity.WXPayResult wxPayResult) {
        Logger.d("速位支付页面收到微信支付的结果:" + wxPayResult);


        PayManager.getInstance().ClearPayWXRsp();

        // A hidden page stays registered until onDestroyView, so this check keeps it from toasting
        // or flagging navigation for results while hidden.
        if (isHidden) {
            Logger.d("支付页面处于隐藏状态 不处理微信支付结果");
        } else {
            switch (wxPayResult) {
                case Success: {
                    Logger.d("微信支付成功");
                    ToastUtils.showShort(getActivity(), "微信支付成功");
                    OrderStatusManager.getInstance().SetOrderId(DishMenuManager.getInstance().getOrderRsp().getOrderId());
                    isThirdPayment = true;
                    break;
                }
                case Err: {
                    ToastUtils.showShort(getActivity(), "微信支付发生错误");
                    break;
                }
                case Cancel: {
                    ToastUtils.showShort(getActivity(), "微信支付取消");
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The stored UnionPay transaction number is cleared first in every case. A success records the
     * order id and sets isThirdPayment for onResume; it is the last case, so it needs no break.
     */
    @Subscribe
    public void UnionPayResultBus(UnionPayResult unionPayResult) {
        Logger.d("速位支付页面收到银联支付的结果");
        PayManager.getInstance().ClearUnionPayPrePay();

        if (isHidden) {
            Logger.d("支付页面处于隐藏状态 不处理银联支付结果");
        } else {
            switch (unionPayResult.getPayResult()) {
                case Cancel: {
                    ToastUtils.showShort(getActivity(), "银联支付取消");
                    break;
                }
                case Unknow: {
                    ToastUtils.showShort(getActivity(), "银联支付结果不可预测");
                    break;
                }
                case Fail: {
                    ToastUtils.showShort(getActivity(), "银联支付发生错误");
                    break;
                }
                case Success: {
                    ToastUtils.showShort(getActivity(), "银联支付成功");
                    OrderStatusManager.getInstance().SetOrderId(DishMenuManager.getInstance().getOrderRsp().getOrderId());
                    isThirdPayment = true;
                }

            }
        }
    }

    /**
     * Inflates a new dialog view on every call and rebinds the dialog_* fields to it;
     * ResNoticeCountDownTimer then animates those fields. The name and address start INVISIBLE and
     * the buttons start GONE.
     */
    private void ShowResNoticeDialog() {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.layout_resnotice, null);

        dialog_txtResName = (TextView) dialogView.findViewById(R.id.txt_resnotice_resname);
        dialog_txtResName.setVisibility(View.INVISIBLE);

        dialog_txt_resadress = (TextView) dialogView.findViewById(R.id.txt_notice_res_addres);
        dialog_txt_resadress.setVisibility(View.INVISIBLE);

        dialog_txtnosure = (TextView) dialogView.findViewById(R.id.btn_notsure);

        dialog_txtSure = (TextView) dialogView.findViewById(R.id.btn_sure);

        LayoutChosenBtn = (RelativeLayout) dialogView.findViewById(R.id.layout_chosen_btn);
        LayoutChosenBtn.setVisibility(View.GONE);

        Restaurant restaurant = RestaurantAndCityManager.getInstance().GetSelectedRestaurant();
        dialog_txtResName.setText(String.format("%s%s", restaurant.getBrandName(), restaurant.getRestaurantName()));
        dialog_txt_resadress.setText(restaurant.getRestaurantLocation());
        dialog_txtSure.setOnClickListener(new PayFragmentClcikListener());
        dialog_txtnosure.setOnClickListener(new PayFragmentClcikListener());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Back presses and outside taps do not close the dialog, so it ends only through btn_sure
        // or btn_notsure, which appear when the timer finishes.
        builder.setCancelable(false);

        builder.setView(dialogView);
        ResNameNoticeDialog = builder.show();

        ResNoticeCountDownTimer.start();
    }

    /**
     * Asks PayManager for a prepay in the background. On success it reads the transaction number
     * stored by that call and passes it to UPPayAssistEx.startPay with the mode string "00".
     * UnionPayResultBus handles the UnionPayResult events.
     */
    private class UnionPayPrePay extends AsyncTask<Void, Void, APIResponseErrMsg> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogLoadUtil.showWaitDialog(getActivity(), "请稍后", false, false);
        }

        @Override
        protected void onPostExecute(APIResponseErrMsg apiResponseErrMsg) {
            super.onPostExecute(apiResponseErrMsg);
            DialogLoadUtil.closeDialog(dialog);

            // A null error means the prepay succeeded; otherwise the server's message is shown and
            // no payment starts.
            if (apiResponseErrMsg != null) {
                ToastUtils.showShort(getActivity(), apiResponseErrMsg.getShowMsg());
            } else {
                String UnionPayPayTN = PayManager.getInstance().GetUnionPayPrePay();

                if (UnionPayPayTN == null) {
                    ToastUtils.showShort(getContext(), "银联好像不能交易了");
                } else {
                    UPPayAssistEx.startPay(getActivity(), null, null, UnionPayPayTN, "00");
                }
            }
        }

        @Override
        protected APIResponseErrMsg doInBackground(Void... params) {
            return PayManager.getInstance().UnionPrePay();
        }
    }

    /**
     * Fetches the Alipay order string through PayManager. PayTask.payV2 waits until the payment
     * ends, so it runs on a new plain thread started from onPostExecute, and its result map goes
     * to mHandler as SDK_PAY_FLAG.
     */
    private class AliPrePay extends AsyncTask<Void, Void, APIResponseErrMsg> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogLoadUtil.showWaitDialog(getActivity(), "请稍后", false, false);
        }

        @Override
        protected void onPostExecute(APIResponseErrMsg apiResponseErrMsg) {
            super.onPostExecute(apiResponseErrMsg);
            DialogLoadUtil.closeDialog(dialog);

            if (apiResponseErrMsg != null) {
                ToastUtils.showShort(getActivity(), apiResponseErrMsg.getShowMsg());
            } else {
                final String AliPrePay = PayManager.getInstance().GetAliPrePay();
                Logger.d("使用支付宝支付订单服务端返回的预支付信息:" + AliPrePay);

                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(getActivity());
                        // The true flag asks the SDK to show its own loading indicator while it
                        // works.
                        Map<String, String> result = alipay.payV2(AliPrePay, true);
                        Log.i("msp", result.toString());

                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        }

        @Override
        protected APIResponseErrMsg doInBackground(Void... params) {
            return PayManager.getInstance().AliPrePay();
        }
    }

    /**
     * Sends the type code of CurrentThirdPayType with the prepay call. On success it reads the
     * PayWXRsp that PayManager stored and hands it to WXEntryManager.Pay. A true return means only
     * that the request was sent; the outcome arrives later in WXPayResultBus.
     */
    private class WXPrePay2 extends AsyncTask<Void, Void, APIResponseErrMsg> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogLoadUtil.showWaitDialog(getActivity(), "请稍后", false, false);
        }

        @Override
        protected void onPostExecute(APIResponseErrMsg apiResponseErrMsg) {
            super.onPostExecute(apiResponseErrMsg);
            DialogLoadUtil.closeDialog(dialog);

            if (apiResponseErrMsg != null) {
                ToastUtils.showShort(getActivity(), apiResponseErrMsg.getShowMsg());
            } else {
                PayWXRsp payWXRsp = PayManager.getInstance().GetPayWXRsp();

                if (payWXRsp == null) {
                    ToastUtils.showShort(getActivity(), "微信预支付貌似失败了");
                } else if (WXEntryManager.getInstance().Pay(payWXRsp)) {
                    Logger.d("发送微信支付请求成功");
                    // The PaySuccess event is logged when the request is sent, before any payment
                    // result is known.
                    MobclickAgent.onEvent(getActivity().getApplication(), UmengValue.PaySuccess);
                } else {
                    Logger.d("发送微信支付请求失败");
                }
            }
        }

        @Override
        protected APIResponseErrMsg doInBackground(Void... params) {
            return PayManager.getInstance().WXPrePay2(CurrentThirdPayType.getType());
        }
    }

    /**
     * Used by Pay and VerifyUserInfo. It takes an explicit OrderId_Detail and gets the PayWXRsp
     * directly as the task result; a call with no arguments returns null and shows the failure
     * toast.
     */
    private class WXPrePay extends AsyncTask<OrderId_Detail, Void, PayWXRsp> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogLoadUtil.showWaitDialog(getActivity(), "请稍后", false, false);
        }

        @Override
        protected void onPostExecute(PayWXRsp payWXRsp) {
            super.onPostExecute(payWXRsp);
            DialogLoadUtil.closeDialog(dialog);

            if (payWXRsp == null) {
                ToastUtils.showShort(getActivity(), "微信预支付失败");
            } else if (WXEntryManager.getInstance().Pay(payWXRsp)) {
                Logger.d("发送微信支付请求成功");
                MobclickAgent.onEvent(getActivity().getApplication(), UmengValue.PaySuccess);
            } else {
                Logger.d("发送微信支付请求失败");
            }
        }

        @Override
        protected PayWXRsp doInBackground(OrderId_Detail... orderId_details) {
            if (orderId_details.length == 0) {
                return null;
            }
            return PayManager.getInstance().WXPrePay(orderId_details[0]);
        }
    }

    /**
     * The balance payment result is known when the call returns, so a success records the order id
     * and switches to the status page at once, with no onResume flag.
     */
    private class BalancePay2 extends AsyncTask<Void, Void, APIResponseErrMsg> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogLoadUtil.showWaitDialog(getActivity(), "请稍后", false, false);
        }

        @Override
        protected void onPostExecute(APIResponseErrMsg apiResponseErrMsg) {
            super.onPostExecute(apiResponseErrMsg);
            DialogLoadUtil.closeDialog(dialog);

            if (apiResponseErrMsg != null) {
                ToastUtils.showShort(getActivity(), apiResponseErrMsg.getShowMsg());
            } else {
                MobclickAgent.onEvent(getActivity().getApplication(), UmengValue.PaySuccess);
                OrderStatusManager.getInstance().SetOrderId(DishMenuManager.getInstance().getOrderRsp().getOrderId());
                FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.OrderStatusFragment);
                ToastUtils.showShort(getActivity(), "余额支付成功");
            }
        }

        @Override
        protected APIResponseErrMsg doInBackground(Void... params) {
            return PayManager.getInstance().BalancePay2();
        }
    }

    /**
     * The result is a Boolean; a call with no arguments counts as failure. A success switches to
     * the status page like BalancePay2 but shows no success toast.
     */
    private class BalancePay extends AsyncTask<OrderId_Detail, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogLoadUtil.showWaitDialog(getActivity(), "请稍后", false, false);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            DialogLoadUtil.closeDialog(dialog);

            if (aBoolean) {
                MobclickAgent.onEvent(getActivity().getApplication(), UmengValue.PaySuccess);
                OrderStatusManager.getInstance().SetOrderId(DishMenuManager.getInstance().getOrderRsp().getOrderId());
                FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.OrderStatusFragment);
            } else {
                ToastUtils.showShort(getActivity(), "支付失败");
            }
        }

        @Override
        protected Boolean doInBackground(OrderId_Detail... orderId_details) {
            if (orderId_details.length == 0) {
                return false;
            }

            return PayManager.getInstance().BalancePay(orderId_details[0]);
        }
    }

    /**
     * Runs DishMenuManager.DeductionOperation with the "flag~coupons" string. On success,
     * UpdateDeductionPrice redraws from the deduction info the manager now holds.
     */
    private class DeductionOperator extends AsyncTask<String, Void, APIResponseErrMsg> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogLoadUtil.showWaitDialog(getActivity(), "请稍后", false, false);
        }

        @Override
        protected void onPostExecute(APIResponseErrMsg apiResponseErrMsg) {
            super.onPostExecute(apiResponseErrMsg);
            DialogLoadUtil.closeDialog(dialog);

            if (apiResponseErrMsg != null) {
                ToastUtils.showShort(getActivity(), apiResponseErrMsg.getShowMsg());

                // Revert the switch without triggering another deduction request
                swiTB.setOnCheckedChangeListener(null);
                // isUseTianbang already holds the value from the tap, so !isUseTianbang puts the
                // switch back to its state before the tap.
                swiTB.setChecked(!isUseTianbang);
                swiTB.setOnCheckedChangeListener(new PayFragmentCheckedChangedListener());
            } else {
                UpdateDeductionPrice();
            }
        }

        @Override
        protected APIResponseErrMsg doInBackground(String... params) {
            if (params.length == 0) {
                // A call with no argument yields an error built from code -1, so onPostExecute
                // takes the failure branch.
                return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(-1, "");
            }
            return DishMenuManager.getInstance().DeductionOperation(params[0]);
        }
    }

    /**
     * Logs in again in the background to fetch a fresh user, then chooses balance or WX by
     * comparing the balance with the sum minus the Tianbang worth when the switch is on. Example:
     * sum 3000, worth 500 and balance 2600 give 2500, so BalancePay runs. A user id of -1 means
     * the user does not exist.
     */
    private class VerifyUserInfo extends AsyncTask<Void, Void, User> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogLoadUtil.showWaitDialog(getActivity(), "请稍后", false, false);
        }

        @Override
        protected void onPostExecute(User user) {
            super.onPostExecute(user);
            DialogLoadUtil.closeDialog(dialog);

            if (user == null) {
                ToastUtils.showShort(getActivity(), "用户信息异常");
            } else {
                if (user.getUserId() == -1) {
                    ToastUtils.showShort(getActivity(), "用户不存在");
                } else {
                    int TotalPrice = DishMenuManager.getInstance().getOrderRsp().getSumPrice();
                    if (swiTB.isChecked()) {
                        TotalPrice -= DishMenuManager.getInstance().GetTianBang().getWorth();
                    }

                    if (user.getBalance() >= TotalPrice) {
                        new BalancePay().execute(GenerateBalancePayOrder());
                    } else {
                        new WXPrePay().execute(GenerateThirdPartPaymentOrderiDdetail());
                    }
                }
            }
        }

        @Override
        protected User doInBackground(Void... voids) {
            return UserManager.getInstance().Login(null);
        }
    }

    /**
     * One click class serves the back arrow, the pay button and the two dialog buttons. Back and
     * btn_notsure both clear the order dishes and info before returning to ResFragment; btn_sure
     * only dismisses the dialog.
     */
    private class PayFragmentClcikListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_pay_back: {
                    DishMenuManager.getInstance().ClearOrderDishAndInfo();
                    FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.ResFragment);
                    break;
                }
                case R.id.btn_pay: {
                    Pay2();
                    break;
                }
                case R.id.btn_notsure: {
                    // Logs the IncorrectRes event, then dismisses the dialog before leaving, so
                    // the non-cancelable dialog does not stay over ResFragment.
                    MobclickAgent.onEvent(getActivity().getApplicationContext(), UmengValue.IncorrectRes);
                    ResNameNoticeDialog.dismiss();
                    DishMenuManager.getInstance().ClearOrderDishAndInfo();
                    FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.ResFragment);
                    break;
                }
                case R.id.btn_sure: {
                    MobclickAgent.onEvent(getActivity().getApplicationContext(), UmengValue.CorrectRes);
                    ResNameNoticeDialog.dismiss();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Acts only on swi_tb; changes to swiFavorable reach the default case and do nothing.
     */
    private class PayFragmentCheckedChangedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.swi_tb: {
                    Logger.d("是否使用天棒:" + isChecked);
                    // Must be set before DeductionOperation, which reads it to build the request.
                    isUseTianbang = isChecked;
                    DeductionOperation();
                    break;
                }
                default:
                    break;
            }
        }
    }

    // Reveals the restaurant name, then the address, then the confirm buttons
    CountDownTimer ResNoticeCountDownTimer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (millisUntilFinished >= 2000) {
                // Starts one view height below the final position and slides up to it over 1000
                // ms.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, dialog_txtResName.getHeight(), 0);
                translateAnimation.setDuration(1000);
                dialog_txtResName.setVisibility(View.VISIBLE);
                dialog_txtResName.setAnimation(translateAnimation);
                dialog_txtResName.startAnimation(translateAnimation);
            } else if (millisUntilFinished >= 1000) {
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, dialog_txt_resadress.getHeight(), 0);
                translateAnimation.setDuration(1000);
                dialog_txt_resadress.setVisibility(View.VISIBLE);
                dialog_txt_resadress.setAnimation(translateAnimation);
                dialog_txt_resadress.startAnimation(translateAnimation);
            }
        }

        @Override
        public void onFinish() {
            // Until now the button layout was GONE, and a GONE view takes no clicks, so the choice
            // cannot be made before both texts have appeared.
            dialog_txtSure.setClickable(true);
            dialog_txtnosure.setClickable(true);

            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(1000);
            LayoutChosenBtn.setVisibility(View.VISIBLE);
            LayoutChosenBtn.setAnimation(alphaAnimation);
            LayoutChosenBtn.startAnimation(alphaAnimation);

        }
    };

    /**
     * Maps the checked radio id to CurrentThirdPayType, which Pay2 and WXPrePay2 read; any other
     * id leaves the value unchanged.
     */
    private class PayFragmentCheckChangedListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            switch (checkedId) {
                case R.id.rb_wxpay: {
                    CurrentThirdPayType = Constant.ThirdPayType.WX;
                    break;
                }
                case R.id.rb_alipay: {
                    CurrentThirdPayType = Constant.ThirdPayType.Ali;
                    break;
                }
                case R.id.rb_unionpay: {
                    CurrentThirdPayType = Constant.ThirdPayType.UnionPay;
                    break;
                }
                default:
                    break;
            }
        }
    }
}
