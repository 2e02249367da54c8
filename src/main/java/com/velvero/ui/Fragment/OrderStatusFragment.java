/*
 * Shows the progress of the current order as a four-step strip and lets the user open the meal
 * locker from it. When the page is shown, onHiddenChanged loads the restaurant once and starts a
 * poll: QueryOrderStatusTask runs QueryOrderStatus2, which re-posts the task every 10 s and
 * redraws the strip from the Order2 the manager returns. The draw methods build on each other:
 * each calls the previous step's method first and then lights its own step. Opening the locker
 * takes three steps: OpenBox shows a confirmation dialog, its button starts OpenBox2, and
 * LoopBoxStatus2 then checks the box every 2 s until it succeeds or OpenBoxLoopCount runs out.
 */
package com.velvero.ui.Fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.velvero.R;
import com.velvero.enity.APIResponseErrMsg;
import com.velvero.enity.Order;
import com.velvero.enity.Order2;
import com.velvero.enity.Restaurant;
import com.velvero.manager.OrderStatusManager;
import com.velvero.ui.MainActivity;
import com.velvero.utils.DialogLoadUtil;
import com.velvero.utils.ToastUtils;
import com.velvero.utils.UmengValue;
import com.umeng.analytics.MobclickAgent;

/**
 * Polling starts only from onHiddenChanged(false), so this page expects to be shown and hidden
 * rather than recreated each time it is opened.
 */
public class OrderStatusFragment extends Fragment {

  /**
   * Written on a background thread by QueryOrderStatus; UpdateOrderStatus, OpnBox and
   * LoopBoxStatus read it.
   */
  private Order order;// 订单信息
  /**
   * Set either by QueryResInfo2 on the UI thread or by QueryResInfo on a background thread;
   * OrderPayed reads it to build the status text.
   */
  private Restaurant restaurant;// 餐厅信息

  private TextView txtOrderStatus;
  private ImageView imgBack;// 返回按钮
  private TextView txtResName;// 餐厅名称
  private TextView txtOrderNum;// 订单号
  private ImageView imgSubmitOrder;
  private TextView txtSubmitOrder;// 已下单
  private ImageView imgMealProcessing;
  private TextView txtMealProcessing;// 配餐中
  private ImageView imgPantryed;
  private TextView txtPantryed;// 配餐完成
  private ImageView imgOrderFinish;
  private TextView txtOrderFinish;// 交易完成
  private TextView txtOrderStatusInfo;// 状态描述

  private Button btnOpenBox;// 催单/取餐
  private Button btnBack;// 查看订单列表
  /**
   * The one wait dialog shared by the open-box tasks: a sending task closes it and opens a new one
   * that the box-status chain closes.
   */
  private Dialog dialog;
  /**
   * Latest order from QueryOrderStatus2; OrderPayed, OrderPantried and OpenBox read it, so they
   * need at least one successful poll first.
   */
  private Order2 order2;
  private TextView txtBoxNum;
  private Button btnOpenBoxinDialog;

  private Button btnNotArrived;
  /**
   * Kept so that either of its two buttons can dismiss it in the click listener.
   */
  private AlertDialog OpenBoxNoticeDialog;

  // 剩余的开柜状态轮询次数
  private int OpenBoxLoopCount;

  /**
   * Mirrors the last onHiddenChanged value; removeCallbacks cannot stop a query already running,
   * so each query checks this before re-posting.
   */
  private boolean isHidden;
  /**
   * Created without a Looper, so it posts to the looper of the thread that builds the fragment;
   * the poll task runs there and starts its AsyncTask from there.
   */
  private Handler handler = new Handler();

  /**
   * This task starts one order query; that query's onPostExecute posts it again after 10 s, so the
   * chain only stops when isHidden is true, the pending post is removed or the page is destroyed.
   */
  private Runnable QueryOrderStatusTask = new Runnable() {
    @Override public void run() {

      new QueryOrderStatus2().execute();

    }
  };

  /**
   * Only builds and wires the views; no data is loaded until the page is shown through
   * onHiddenChanged.
   */
  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    Logger.d("onCreateView");

    View view = inflater.inflate(R.layout.fragment_orderstatus, container, false);
    InitVew(view);
    RegisterListener();

    return view;
  }

  @Override public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);

    isHidden = hidden;
    if (hidden == true) {
      // Drops the pending 10 s post, which ends the poll chain once any query in flight has seen
      // isHidden.
      handler.removeCallbacks(QueryOrderStatusTask);
    } else {

      MainActivity.HidenBottomNavigation(View.GONE);
      new QueryResInfo2().execute();
      // post rather than postDelayed, so the first query runs right away instead of after 10 s.
      handler.post(QueryOrderStatusTask);
      // Gives each showing of the page 5 retries. The first box check plus 5 retries makes 6
      // checks, about 12 s of sleeps.
      OpenBoxLoopCount = 5;
    }
  }

  @Override public void onAttach(Context context) {
    Logger.d("onAttach");
    super.onAttach(context);
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    Logger.d("onCreate");
    super.onCreate(savedInstanceState);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    Logger.d("onAttach");
    super.onViewCreated(view, savedInstanceState);
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    Logger.d("onActivityCreated");
    super.onActivityCreated(savedInstanceState);
  }

  @Override public void onStart() {
    Logger.d("onStart");
    super.onStart();
  }

  @Override public void onResume() {
    Logger.d("onResume");
    super.onResume();
    // Opens the page-timing analytics record that onPause closes with onPageEnd.
    MobclickAgent.onPageStart(OrderStatusFragment.class.getSimpleName());
  }

  @Override public void onPause() {
    Logger.d("onPause");
    super.onPause();
    MobclickAgent.onPageEnd(OrderStatusFragment.class.getSimpleName());
  }

  @Override public void onStop() {
    Logger.d("onStop");
    super.onStop();
  }

  @Override public void onDestroyView() {
    Logger.d("onDestroyView");
    super.onDestroyView();
  }

  @Override public void onDestroy() {
    Logger.d("onDestroy");
    super.onDestroy();
    // Ends the status polling with the page; a query still running sees the page gone.
    handler.removeCallbacks(QueryOrderStatusTask);
  }

  @Override public void onDetach() {
    Logger.d("onDetach");
    super.onDetach();
  }

  // 初始化控件
  private void InitVew(View view) {
    txtOrderStatus = (TextView) view.findViewById(R.id.txt_orderstatus);
    imgBack = (ImageView) view.findViewById(R.id.img_paystatus_back);
    txtResName = (TextView) view.findViewById(R.id.txt_paystatus_resname);
    txtOrderNum = (TextView) view.findViewById(R.id.txt_ordernum);
    imgSubmitOrder = (ImageView) view.findViewById(R.id.img_submitorder);
    txtSubmitOrder = (TextView) view.findViewById(R.id.txt_submitorder);
    imgMealProcessing = (ImageView) view.findViewById(R.id.img_mealprocessing);
    txtMealProcessing = (TextView) view.findViewById(R.id.txt_mealprocessing);
    imgPantryed = (ImageView) view.findViewById(R.id.img_pantryed);
    txtPantryed = (TextView) view.findViewById(R.id.txt_pantryed);
    imgOrderFinish = (ImageView) view.findViewById(R.id.img_orderfinish);
    txtOrderFinish = (TextView) view.findViewById(R.id.txt_orderfinish);
    btnOpenBox = (Button) view.findViewById(R.id.btn_openbox);
    btnBack = (Button) view.findViewById(R.id.btn_back);
    txtOrderStatusInfo = (TextView) view.findViewById(R.id.txt_orderstatusinfo);
  }

  // 注册点击事件
  private void RegisterListener() {
    // Each view gets its own listener instance; the listener holds no state and dispatches by view
    // id.
    btnOpenBox.setOnClickListener(new OrderStatusFragmentClickListener());
    btnBack.setOnClickListener(new OrderStatusFragmentClickListener());
    imgBack.setOnClickListener(new OrderStatusFragmentClickListener());
  }

  /**
   * Draws the strip from the Order object; it does the same as UpdateOrderStatus2, but the step
   * methods it calls still read order2.
   */
  private void UpdateOrderStatus() {

    if (order == null) {
      Logger.d("餐厅数据不完整");
      return;
    }

    SpannableString spannableString =
        new SpannableString(String.format("%s%s", "订单号:", order.getOrderId()));

    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FFFFC125"));
    // The prefix is four characters, so the span start is never negative. For example,
    // "订单号:A1234567" has 12 characters and the span 8..12 colours "4567". An id shorter than four
    // characters would colour part of the prefix.
    spannableString.setSpan(colorSpan, spannableString.length() - 4, spannableString.length(),
        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

    txtOrderNum.setText(spannableString);

    // States 0, 6, 9 and any unlisted value only log, so the strip keeps whatever was drawn last.
    // States 2 and 3 draw the same step.
    switch (order.getCurState()) {
      case 0:
        Logger.d("订单已创建");
        break;
      case 1:
        Logger.d("订单已支付");
        OrderPayed();
        break;
      case 2:
        Logger.d("订单已被餐厅接收");
        OrderPantrying();
        break;
      case 3:
        Logger.d("订单已打印");
        OrderPantrying();
        break;
      case 4:
        Logger.d("订单已备餐");
        OrderPantried();
        break;
      case 5:
        Logger.d("订单已取餐");
        OrderFinished();
        break;
      case 6:
        Logger.d("订单已退款");
        break;
      case 9:
        Logger.d("订单发生错误");
        break;
    }
  }

  /**
   * Called after every successful poll, so the strip is redrawn from scratch every 10 s.
   */
  private void UpdateOrderStatus2(Order2 order2) {

    if (order2 == null) {
      Logger.d("餐厅数据不完整");
      return;
    }

    SpannableString spannableString =
        new SpannableString(String.format("%s%s", "订单号:", order2.getOrderId()));

    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FFFFC125"));
    spannableString.setSpan(colorSpan, spannableString.length() - 4, spannableString.length(),
        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

    txtOrderNum.setText(spannableString);

    // State 4 is the only one that makes the locker button clickable; OpenBox checks for it again.
    switch (order2.getCurState()) {
      case 0:
        Logger.d("订单已创建");
        break;
      case 1:
        Logger.d("订单已支付");
        OrderPayed();
        break;
      case 2:
        Logger.d("订单已被餐厅接收");
        OrderPantrying();
        break;
      case 3:
        Logger.d("订单已打印");
        OrderPantrying();
        break;
      case 4:
        Logger.d("订单已备餐");
        OrderPantried();
        break;
      case 5:
        Logger.d("订单已取餐");
        OrderFinished();
        break;
      case 6:
        Logger.d("订单已退款");
        break;
      case 9:
        Logger.d("订单发生错误");
        break;
    }
  }

  /**
   * First step of the chain. It resets every later step to grey and the buttons to the paid
   * layout, so the later methods start from a known state.
   */
  private void OrderPayed() {

    //订单状态：下单完成
    txtOrderStatus.setText("支付成功");
    imgSubmitOrder.setBackgroundResource(R.drawable.cart_circle_yellow);
    txtSubmitOrder.setTextColor(0xFFF89B37);
    imgMealProcessing.setBackgroundResource(R.drawable.cart_circle_hollowash);
    txtMealProcessing.setTextColor(0xFFD7D7D7);
    imgPantryed.setBackgroundResource(R.drawable.cart_circle_hollowash);
    txtPantryed.setTextColor(0xFFD7D7D7);
    imgOrderFinish.setBackgroundResource(R.drawable.cart_circle_hollowash);
    txtOrderFinish.setTextColor(0xFFD7D7D7);
    btnOpenBox.setText("催单");
    btnOpenBox.setBackgroundResource(R.drawable.btn_strip_ash);
    btnOpenBox.setVisibility(View.VISIBLE);
    // RegisterListener has already set the listener, which made the button clickable, so this
    // false stays until a later setClickable call.
    btnOpenBox.setClickable(false);
    btnBack.setText("查看订单列表");
    btnBack.setBackgroundResource(R.drawable.btn_strip_orange);
    btnBack.setClickable(true);
    btnBack.setVisibility(View.VISIBLE);

    // The readymeal resource is a format with two arguments: the last four characters of the order
    // id, then the restaurant text.
    String MealReadying = getResources().getString(R.string.readymeal);
    String OrderId = order2.getOrderId();
    // Needs an id of at least four characters; for example, "A1234567" gives "4567".
    OrderId = OrderId.substring(OrderId.length() - 4, OrderId.length());
    // Needs restaurant set by QueryResInfo2; until that query has answered, the text waits for a
    // later poll. Gives "brand（restaurant）" with full-width brackets.
    if (restaurant == null) {
      Logger.d("餐厅数据不完整");
      return;
    }
    String ResInfo = String.format("%s（%s）", restaurant.getBrandName(), restaurant.getRestaurantName());

    txtOrderStatusInfo.setText(String.format(MealReadying, OrderId, ResInfo));
  }

  /**
   * Keeps the status text from OrderPayed; it only changes the title and lights the second step.
   */
  private void OrderPantrying() {

    OrderPayed();

    txtOrderStatus.setText("等待配餐");
    imgMealProcessing.setBackgroundResource(R.drawable.cart_circle_yellow);
    txtMealProcessing.setTextColor(0xFFF89B37);
  }

  /**
   * Turns the left button into the orange, clickable locker button that leads to OpenBox, and
   * greys the list button.
   */
  private void OrderPantried() {

    OrderPantrying();

    txtOrderStatus.setText("配餐完成");
    imgPantryed.setBackgroundResource(R.drawable.cart_circle_yellow);
    txtPantryed.setTextColor(0xFFF89B37);
    btnOpenBox.setText("开柜取餐");
    btnOpenBox.setBackgroundResource(R.drawable.btn_strip_orange);
    btnOpenBox.setClickable(true);
    btnOpenBox.setVisibility(View.VISIBLE);
    btnBack.setText("查看订单列表");
    btnBack.setBackgroundResource(R.drawable.btn_strip_ash);
    btnBack.setClickable(true);
    btnBack.setVisibility(View.VISIBLE);

    String TakeMealNotice = getResources().getString(R.string.takemealnotice);
    String OrderId = order2.getOrderId();
    OrderId = OrderId.substring(OrderId.length() - 4, OrderId.length());
    // Formatting with %s writes a null box as the text "null" instead of throwing.
    String BoxInfo = String.format("%s", order2.getBox());

    txtOrderStatusInfo.setText(String.format(TakeMealNotice, OrderId, BoxInfo));
  }

  /**
   * Hides the locker button and swaps the status text for a fixed string resource with no format
   * arguments.
   */
  private void OrderFinished() {

    OrderPantried();

    txtOrderStatus.setText("交易成功");
    imgOrderFinish.setBackgroundResource(R.drawable.cart_circle_yellow);
    txtOrderFinish.setTextColor(0xFFF89B37);
    btnOpenBox.setVisibility(View.GONE);
    btnBack.setText("查看订单列表");
    btnBack.setBackgroundResource(R.drawable.btn_strip_orange);
    btnBack.setVisibility(View.VISIBLE);
    btnBack.setClickable(true);

    txtOrderStatusInfo.setText(R.string.takesucceed);
  }

  /**
   * Only opens the confirmation dialog; no command is sent until its button is pressed.
   */
  private void OpenBox() {
    if (order2 == null) {
      Logger.d("订单信息异常 不能执行开柜");
      return;
    }

    // Uses the latest poll rather than the button state, because states 0, 6 and 9 do not redraw
    // and can leave an old clickable button in place.
    if (order2.getCurState() != 4) {
      Logger.d("订单状态不是已配餐 不能执行开柜");
      return;
    }

    View dialogView = getActivity().getLayoutInflater().inflate(R.layout.layout_dialog_openbox, null);

    txtBoxNum = (TextView) dialogView.findViewById(R.id.txt_boxnum);
    SpannableString spannableString =
        new SpannableString(String.format("%s%s", "柜门号:", order2.getBox()));

    RelativeSizeSpan sizeSpan01 = new RelativeSizeSpan(1.5f);
    // Enlarges only the box number. For example, "柜门号:12" has 6 characters, so the span is 4..6.
    // getBox must not be null here, or the length() call throws.
    spannableString.setSpan(sizeSpan01, spannableString.length() - order2.getBox().length(),
        spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    txtBoxNum.setText(spannableString);

    btnOpenBoxinDialog = (Button) dialogView.findViewById(R.id.btn_openopenopen);
    btnNotArrived = (Button) dialogView.findViewById(R.id.btn_notarrived);

    // The dialog buttons share the page listener, which tells them apart by their ids.
    btnOpenBoxinDialog.setOnClickListener(new OrderStatusFragmentClickListener());
    btnNotArrived.setOnClickListener(new OrderStatusFragmentClickListener());

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // The dialog cannot be cancelled, so only its two buttons close it; show() returns the dialog
    // so those buttons can dismiss it.
    builder.setCancelable(false);

    builder.setView(dialogView);
    OpenBoxNoticeDialog = builder.show();
  }

  /**
   * A non-null result is an error whose getShowMsg text is shown. A null result means success, and
   * the restaurant is then read back from the manager.
   */
  private class QueryResInfo2 extends AsyncTask<Void, Void, APIResponseErrMsg> {
    @Override protected APIResponseErrMsg doInBackground(Void... params) {
      return OrderStatusManager.getInstance().QueryResInfo2();
    }

    @Override protected void onPostExecute(APIResponseErrMsg apiResponseErrMsg) {
      super.onPostExecute(apiResponseErrMsg);

      if (apiResponseErrMsg != null) {
        ToastUtils.showShort(getActivity(), apiResponseErrMsg.getShowMsg());
      } else {
        restaurant = OrderStatusManager.getInstance().GetCurrentRestaurant();

        if (restaurant == null) {
          ToastUtils.showShort(getActivity(), "查询不到餐厅信息");
        } else {
          // Brand and name are joined with no separator here, unlike the bracketed form in
          // OrderPayed.
          txtResName.setText(String.format("%s%s", restaurant.getBrandName(), restaurant.getRestaurantName()));
        }
      }
    }
  }

  /**
   * Returns success as a Boolean and writes restaurant from the background thread instead of the
   * UI thread.
   */
  private class QueryResInfo extends AsyncTask<Void, Void, Boolean> {

    @Override protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override protected Boolean doInBackground(Void... voids) {
      restaurant = OrderStatusManager.getInstance().QueryResInfo();
      return (restaurant == null ? false : true);
    }

    @Override protected void onPostExecute(Boolean aBoolean) {
      super.onPostExecute(aBoolean);

      if (aBoolean == false) {
        ToastUtils.showShort(getActivity(), "无法获取餐厅信息");
        return;
      }

      txtResName.setText(String.format("%s%s", restaurant.getBrandName(), restaurant.getRestaurantName()));
    }
  }

  /**
   * Every query is started by QueryOrderStatusTask and schedules the next one itself.
   */
  private class QueryOrderStatus2 extends AsyncTask<Void, Void, APIResponseErrMsg> {
    @Override protected APIResponseErrMsg doInBackground(Void... params) {
      return OrderStatusManager.getInstance().QueryOrderInfo2();
    }

    @Override protected void onPostExecute(APIResponseErrMsg apiResponseErrMsg) {
      super.onPostExecute(apiResponseErrMsg);

      // After onDestroy there is no activity to show the answer in, and no next poll.
      if (!isAdded()) {
        return;
      }

      if (isHidden == false) {
        // The next poll is scheduled before the result is handled, so an error answer or a missing
        // order keeps the polling going.
        handler.postDelayed(QueryOrderStatusTask, 10000);
      }

      if (apiResponseErrMsg != null) {
        ToastUtils.showShort(getActivity(), apiResponseErrMsg.getShowMsg());
      } else {

        // On success the order is read back from the manager, not from the response.
        order2 = OrderStatusManager.getInstance().GetOrder2();

        if (order2 == null) {
          ToastUtils.showShort(getActivity(), "订单信息被火星人吃了");
        } else {
          UpdateOrderStatus2(order2);
        }
      }
    }
  }

  /**
   * Its re-post also goes through QueryOrderStatusTask, which starts QueryOrderStatus2, so any
   * later polls use the Order2 path.
   */
  private class QueryOrderStatus extends AsyncTask<Void, Void, Boolean> {

    @Override protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override protected Boolean doInBackground(Void... voids) {
      // Runs on the background thread, so order changes while the UI thread may be reading it.
      order = OrderStatusManager.getInstance().QueryOrderInfo();
      return (order == null ? false : true);
    }

    @Override protected void onPostExecute(Boolean aBoolean) {
      super.onPostExecute(aBoolean);

      if (aBoolean == false) {
        ToastUtils.showShort(getActivity(), "无法获取订单信息");
      } else {
        // 更新UI
        UpdateOrderStatus();
      }

      // Schedules after the UI update, and without the isAdded check that QueryOrderStatus2 makes.
      if (isHidden == false) {
        handler.postDelayed(QueryOrderStatusTask, 10000);
      }
    }
  }

  private class OpenBox2 extends AsyncTask<Void, Void, APIResponseErrMsg> {

    @Override protected void onPreExecute() {
      super.onPreExecute();
      // Blocks the page while the command is sent; onPostExecute closes it.
      dialog = DialogLoadUtil.showWaitDialog(getActivity(), "请稍后", false, false);
    }

    @Override protected APIResponseErrMsg doInBackground(Void... params) {
      return OrderStatusManager.getInstance().OpenBox2();
    }

    @Override protected void onPostExecute(APIResponseErrMsg apiResponseErrMsg) {
      super.onPostExecute(apiResponseErrMsg);
      DialogLoadUtil.closeDialog(dialog);
      if (apiResponseErrMsg != null) {

        ToastUtils.showShort(getActivity(), apiResponseErrMsg.getShowMsg());
      } else {
        new LoopBoxStatus2().execute();
        // The new wait dialog is assigned before LoopBoxStatus2 can finish, because onPostExecute
        // runs later on this same UI thread, so the chain always closes this dialog.
        dialog = DialogLoadUtil.showWaitDialog(getActivity(), "请稍后", false, false);
      }
    }
  }

  private class LoopBoxStatus2 extends AsyncTask<Void, Void, Boolean> {

    @Override protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override protected Boolean doInBackground(Void... params) {

      try {
        // Gives the locker 2 s before each check; if interrupted, it only logs and checks early.
        Thread.sleep(2000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      return OrderStatusManager.getInstance().LoopBoxStatus2();
    }

    @Override protected void onPostExecute(Boolean aBoolean) {
      super.onPostExecute(aBoolean);
      // A successful check closes the wait dialog and switches to the order list.
      if (aBoolean == true) {
        DialogLoadUtil.closeDialog(dialog);
        FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.OrderHistoryFragment);
      } else {
        if (OpenBoxLoopCount > 0) {
          // Each failure with retries left starts another check and uses one retry. With 5
          // retries, the sixth failed check sees 0 and stops.
          new LoopBoxStatus2().execute();
          OpenBoxLoopCount--;
        } else {
          DialogLoadUtil.closeDialog(dialog);
          ToastUtils.showShort(getActivity(), "开柜失败");
          // Back to the 5 retries onHiddenChanged sets, so a later attempt waits as long.
          OpenBoxLoopCount = 5;
        }
      }
    }
  }

  /**
   * Sends the command with the id from order, so order must already be set by QueryOrderStatus.
   */
  private class OpnBox extends AsyncTask<Void, Void, Boolean> {

    @Override protected void onPreExecute() {
      super.onPreExecute();
      dialog = DialogLoadUtil.showWaitDialog(getActivity(), "请稍后", false, false);
    }

    @Override protected Boolean doInBackground(Void... voids) {
      return OrderStatusManager.getInstance().OpenBox(order.getOrderId());
    }

    @Override protected void onPostExecute(Boolean aBoolean) {
      super.onPostExecute(aBoolean);
      // Shows the same wait-dialog sequence as OpenBox2: close, then reopen while LoopBoxStatus
      // runs.
      DialogLoadUtil.closeDialog(dialog);
      if (aBoolean == false) {
        ToastUtils.showShort(getActivity(), "发送开柜命令失败");
      } else {
        new LoopBoxStatus().execute();
        dialog = DialogLoadUtil.showWaitDialog(getActivity(), "请稍后", false, false);
      }
    }
  }

  private class LoopBoxStatus extends AsyncTask<Void, Void, Boolean> {

    @Override protected Boolean doInBackground(Void... voids) {
      try {
        Thread.sleep(2000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      // Checks by the order id after the same 2 s pause; it shares OpenBoxLoopCount with
      // LoopBoxStatus2.
      return OrderStatusManager.getInstance().LoopBoxStatus(order.getOrderId());
    }

    @Override protected void onPostExecute(Boolean aBoolean) {
      super.onPostExecute(aBoolean);
      if (aBoolean == true) {
        DialogLoadUtil.closeDialog(dialog);
        FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.OrderHistoryFragment);
      } else {
        if (OpenBoxLoopCount > 0) {
          new LoopBoxStatus().execute();
          OpenBoxLoopCount--;
        } else {
          DialogLoadUtil.closeDialog(dialog);
          ToastUtils.showShort(getActivity(), "开柜失败");
          // Resets the retries so that a later attempt gets the full count again.
          OpenBoxLoopCount = 5;
        }
      }
    }
  }

  /**
   * One handler serves both the page buttons and the dialog buttons; it matches on view id and
   * ignores other ids.
   */
  private class OrderStatusFragmentClickListener implements View.OnClickListener {

    @Override public void onClick(View v) {
      switch (v.getId()) {

        case R.id.btn_openbox: {
          MobclickAgent.onEvent(getActivity().getApplicationContext(),
              UmengValue.PreOpenBoxbyinsideapp);
          // Analytics records the press first; OpenBox may still stop if the order is not in state
          // 4.
          OpenBox();
        }

        break;

        case R.id.btn_back: {
          FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.OrderHistoryFragment);
        }

        break;

        case R.id.btn_openopenopen: {
          MobclickAgent.onEvent(getActivity().getApplicationContext(),
              UmengValue.OpenBoxbyinsideapp);
          // Closes the confirmation dialog before sending, so OpenBox2's wait dialog is the only
          // one on screen.
          OpenBoxNoticeDialog.dismiss();
          new OpenBox2().execute();
        }

        break;

        case R.id.btn_notarrived: {
          // Closes the dialog without sending any command; the locker button stays available for
          // another try.
          OpenBoxNoticeDialog.dismiss();
        }

        break;

        default:
          break;
      }
    }
  }
}
