/*
 * Runs the recharge screen, where the user picks or types an amount in yuan, chooses WeChat,
 * Alipay or UnionPay, and starts a payment. The page has two steps: the save click checks the
 * amount and swaps the amount layout for the channel layout, and the confirm click calls Recharge,
 * which converts the amount to fen and starts the AsyncTask for the chosen channel. Each task
 * shows the shared wait dialog, asks PayManager for an order off the main thread, and then hands
 * the order data to the payment SDK. WeChat and UnionPay outcomes arrive later as Otto bus events,
 * while the Alipay outcome comes back through mHandler from a worker thread. Each time the page is
 * shown again, its state is reset and the balance is reloaded.
 */
package com.velvero.ui.Fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.orhanobut.logger.Logger;
import com.velvero.R;
import com.velvero.enity.APIResponseErrMsg;
import com.velvero.enity.OrderId_Detail;
import com.velvero.enity.PayWXRsp;
import com.velvero.enity.UnionPayResult;
import com.velvero.enity.User;
import com.velvero.manager.APIResponseErrManager;
import com.velvero.manager.PayManager;
import com.velvero.manager.UserManager.UserManager;
import com.velvero.manager.WXEntryManager;
import com.velvero.ui.MainActivity;
import com.velvero.ui.adapter.AmountSelect;
import com.velvero.ui.adapter.RechargeSelectAdapter;
import com.velvero.utils.AliPayResultUtils;
import com.velvero.utils.Constant;
import com.velvero.utils.DialogLoadUtil;
import com.velvero.utils.OttoBusUtils;
import com.velvero.utils.TextUtlis;
import com.velvero.utils.ToastUtils;
import com.velvero.wxapi.WXPayEntryActivity;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeFragment extends Fragment
{
  /**
   * Message code that the Alipay worker thread posts to mHandler; handleMessage acts only on this
   * value.
   */
  private static final int SDK_PAY_FLAG = 1;

  private ImageView imgRechargeBack;
  private TextView txtBarn;
  private EditText etPrepayManualInput;
  private GridView gvPrepaySelect;
  private Button btnSave;

  private Button BtnCharge;
  private LinearLayout layoutChargeAmount, layoutChargePayChannel;

  private TextView txtAmountConfirm;
  private RadioButton RBChargeWX, RBChargeAli, RBChargeUnionPay;
  private RadioGroup RGChargeLayout;

  private User UserInfo;
  /**
   * Set to true by the WeChat and UnionPay bus handlers on success; onResume reads it when control
   * returns from the payment app, goes back to MeFragment, and clears it so this happens once.
   */
  private boolean RechargeisSucceed = false;


  /**
   * The yuan amount parsed by the last save click. The confirm button that reads it is visible
   * only after a save click has passed both checks.
   */
  private Double RechargeAmount;
  private RechargeSelectAdapter rechargeSelectAdapter = null;
  /**
   * Each entry maps the key "amount" to an AmountSelect. The adapter binds that key, and the
   * listeners flip its selected flag in place, so a notifyDataSetChanged call is enough to redraw
   * the grid.
   */
  private ArrayList<HashMap<String, Object>> dataList = null;

  /**
   * Mirrors the last onHiddenChanged value and starts false. The bus handlers only log results
   * while it is true.
   */
  private boolean isHidden;
  /**
   * True while the channel layout is shown; the back button uses it to step back to the amount
   * layout instead of leaving the page.
   */
  private boolean isShowChargeChannel = false;


  /**
   * The channel that Recharge dispatches on. It defaults to WX, which matches the radio button
   * checked on reset, and the radio listener keeps it in step.
   */
  private Constant.ThirdPayType CurrentRechargeType = Constant.ThirdPayType.WX;

  /**
   * One wait dialog reference shared by every task: each onPreExecute replaces it, and each
   * onPostExecute closes whatever it currently holds.
   */
  private Dialog dialog;

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
  {
    // attachToRoot is false because the fragment system adds the returned view to the container
    // itself.
    View view = inflater.inflate(R.layout.fragment_recharge, container, false);
    // Widgets must be bound before registerListener attaches listeners to them. Bus registration
    // here is paired with the unregister in onDestroyView.
    InitView(view);
    registerListener();
    OttoBusUtils.getInstance().register(this);
    return view;
  }

  @Override
  public void onHiddenChanged(boolean hidden)
  {
    super.onHiddenChanged(hidden);
    isHidden = hidden;
    // Runs when the page is re-shown through hide and show. It puts the page back on the amount
    // step with WeChat checked, no tile selected and an empty field, and it refreshes the balance.
    if (hidden == false)
    {
      MainActivity.HidenBottomNavigation(View.GONE);
      etPrepayManualInput.setText(null);
      // Reloads the user; if that fails, GetUserInfo2 shows a toast and goes to MeFragment.
      new GetUserInfo2().execute();
      layoutChargeAmount.setVisibility(View.VISIBLE);
      layoutChargePayChannel.setVisibility(View.GONE);
      isShowChargeChannel = false;
      CurrentRechargeType = Constant.ThirdPayType.WX;
      // Checking the radio button also fires the checked-change listener, which sets WX again, so
      // the field and the radio button agree.
      RBChargeWX.setChecked(true);
      resetAmountSelect();
      // resetAmountSelect only clears the model flags, so this call is what redraws the grid
      // without a highlighted tile.
      rechargeSelectAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState)
  {
    Logger.d("onActivityCreated");
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onStart()
  {
    Logger.d("onStart");
    super.onStart();
  }

  @Override
  public void onResume()
  {
    Logger.d("onResume");
    super.onResume();
    MobclickAgent.onPageStart(RechargeFragment.class.getSimpleName());
    // Payment apps take over the screen, so the fragment resumes when the user comes back. Success
    // flagged earlier by a bus handler is acted on here.
    if (RechargeisSucceed)
    {
      FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.MeFragment);
      RechargeisSucceed = false;
    }
  }

  @Override
  public void onPause()
  {
    Logger.d("onPause");
    super.onPause();
    MobclickAgent.onPageEnd(RechargeFragment.class.getSimpleName());
  }

  @Override
  public void onStop()
  {
    Logger.d("onStop");
    super.onStop();
  }


  @Override
  public void onDestroyView()
  {
    Logger.d("onDestroyView");
    super.onDestroyView();
    // Registered in onCreateView; the bus must not keep the page or deliver results to it.
    OttoBusUtils.getInstance().unregister(this);
  }

  @Override
  public void onDestroy()
  {
    Logger.d("onDestroy");
    super.onDestroy();
  }

  @Override
  public void onDetach()
  {
    Logger.d("onDetach");
    super.onDetach();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.d("onActivityResult");
  }

  @Override
  public void onAttach(Context context)
  {
    Logger.d("onAttach");
    super.onAttach(context);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    Logger.d("onCreate");
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
  {
    Logger.d("onAttach");
    super.onViewCreated(view, savedInstanceState);
  }

  @Subscribe
  public void WXPayResultBus(WXPayEntryActivity.WXPayResult wxPayResult)
  {
    // Otto delivers each posted WXPayResult here. The fragment stays subscribed while hidden, so
    // results that arrive then are only logged.
    Logger.d("速位充值页面收到微信支付的结果:" + wxPayResult);
    if (isHidden)
    {
      Logger.d("充值页面处于隐藏状态 不处理微信支付结果");
    }
    else
    {
      switch (wxPayResult)
      {
        case Success:
          Logger.d("微信充值成功");
          ToastUtils.showShort(getActivity(), "微信充值成功");
          // Success only sets the flag; the move to MeFragment waits for onResume.
          RechargeisSucceed = true;
          break;
        case Err:
          ToastUtils.showShort(getActivity(), "微信充值发生错误");
          break;
        case Cancel:
          ToastUtils.showShort(getActivity(), "微信充值取消");
          break;
      }
    }
  }

  @Subscribe
  public void UnionPayResultBus(UnionPayResult unionPayResult)
  {
    Logger.d("充值页面收到银联支付的结果");
    if (isHidden)
    {
      Logger.d("充值页面处于隐藏状态 不处理银联支付结果");
    }
    else
    {
      // Follows the same pattern as the WeChat handler. Only Success sets the flag, and Unknow
      // gets its own toast without it.
      switch (unionPayResult.getPayResult())
      {
        case Success:
          ToastUtils.showShort(getActivity(), "银联充值成功");
          RechargeisSucceed = true;
          break;
        case Fail:
          ToastUtils.showShort(getActivity(), "银联充值发生错误");
          break;
        case Cancel:
          ToastUtils.showShort(getActivity(), "银联充值取消");
          break;
        case Unknow:
          ToastUtils.showShort(getActivity(), "银联充值结果不可预测");
          break;
      }
    }
  }

  private void InitView(View view)
  {
    imgRechargeBack = (ImageView) view.findViewById(R.id.img_recharge_back);
    txtBarn = (TextView) view.findViewById(R.id.txt_barn);
    etPrepayManualInput = (EditText) view.findViewById(R.id.et_prepay_manual_input);
    gvPrepaySelect = (GridView) view.findViewById(R.id.gv_prepay_select);
    // initGv attaches the adapter to the grid, so it must run right after gvPrepaySelect is bound.
    initGv();
    btnSave = (Button) view.findViewById(R.id.btn_save);
    layoutChargeAmount = (LinearLayout) view.findViewById(R.id.layout_charge_amount);
    // The page starts on the amount step, with the channel layout hidden.
    layoutChargeAmount.setVisibility(View.VISIBLE);
    layoutChargePayChannel = (LinearLayout) view.findViewById(R.id.layout_recharge_confirm);
    layoutChargePayChannel.setVisibility(View.GONE);
    txtAmountConfirm = (TextView) view.findViewById(R.id.txt_charge_confirm_amount);
    BtnCharge = (Button) view.findViewById(R.id.btn_recharge);
    RGChargeLayout = (RadioGroup) view.findViewById(R.id.rg_charge_type_layout);
    RBChargeWX = (RadioButton) view.findViewById(R.id.rb_wx_charge);
    RBChargeAli = (RadioButton) view.findViewById(R.id.rb_ali_charge);
    RBChargeUnionPay = (RadioButton) view.findViewById(R.id.rb_unionpay_charge);
  }

  private void registerListener()
  {
    // The click listener switches on the view id, so one class serves the back, save and confirm
    // buttons.
    imgRechargeBack.setOnClickListener(new RechargeFragmentClickListener());
    etPrepayManualInput.setOnFocusChangeListener(new RechargeFragmentFocusChangeListener());
    gvPrepaySelect.setOnItemClickListener(new RechargeFragmentItemClickListener());
    btnSave.setOnClickListener(new RechargeFragmentClickListener());
    BtnCharge.setOnClickListener(new RechargeFragmentClickListener());
    RGChargeLayout.setOnCheckedChangeListener(new RechargeFragmentCheckedChangeListener());
  }


  private void initGv()
  {

    // Builds six preset amounts in whole yuan, all unselected, and wraps each one in a map under
    // the key "amount" for the adapter.
    List<AmountSelect> amountSelectList = new ArrayList<>();
    amountSelectList.add(new AmountSelect(50, "50元", false));
    amountSelectList.add(new AmountSelect(100, "100元", false));
    amountSelectList.add(new AmountSelect(200, "200元", false));
    amountSelectList.add(new AmountSelect(300, "300元", false));
    amountSelectList.add(new AmountSelect(500, "500元", false));
    amountSelectList.add(new AmountSelect(1000, "1000元", false));
    dataList = new ArrayList<HashMap<String, Object>>();

    for (int i = 0; i < amountSelectList.size(); i++)
    {
      HashMap<String, Object> amount = new HashMap<>();
      amount.put("amount", amountSelectList.get(i));
      dataList.add(amount);
    }

    // The key array and the id array pair the "amount" value with R.id.ir_amount in each
    // item_recharge cell.
    rechargeSelectAdapter = new RechargeSelectAdapter(getActivity(), gvPrepaySelect, dataList, R.layout.item_recharge, new String[]{"amount"},
            new int[]{R.id.ir_amount});
    gvPrepaySelect.setAdapter(rechargeSelectAdapter);
  }


  private void resetAmountSelect()
  {
    // Clears the selected flag on every preset but does not redraw; each caller follows with
    // notifyDataSetChanged when the grid must update.
    int size = dataList.size();
    for (int i = 0; i < size; i++)
    {
      ((AmountSelect) dataList.get(i).get("amount")).selected = false;
    }
  }

  private void Recharge(double Amount)
  {
    OrderId_Detail orderId_detail = new OrderId_Detail();
    // yuan -> fen, rounded so that e.g. 0.57 is not truncated to 56
    orderId_detail.setTee((int) Math.round(Amount * 100));
    // The order carries the fen amount and the platform code of the current channel. For example,
    // 300 yuan becomes a fee of 30000.
    orderId_detail.setPlatForm(CurrentRechargeType.getType());
    // Each channel has its own task, which sends the order request off the main thread and then
    // launches that channel's SDK.
    switch (CurrentRechargeType)
    {
      case WX:
        new WXRecharge2().execute(orderId_detail);
        break;
      case Ali:
        new AliRecharge().execute(orderId_detail);
        break;
      case UnionPay:
        new UnionPayCharge().execute(orderId_detail);
        break;
    }

  }

  private class RechargeFragmentCheckedChangeListener implements RadioGroup.OnCheckedChangeListener
  {
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId)
    {
      // Any other id leaves CurrentRechargeType unchanged.
      switch (checkedId)
      {
        case R.id.rb_wx_charge:
          CurrentRechargeType = Constant.ThirdPayType.WX;
          break;
        case R.id.rb_ali_charge:
          CurrentRechargeType = Constant.ThirdPayType.Ali;
          break;
        case R.id.rb_unionpay_charge:
          CurrentRechargeType = Constant.ThirdPayType.UnionPay;
          break;
      }
    }
  }

  private class RechargeFragmentItemClickListener implements AdapterView.OnItemClickListener
  {


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      // Clears the typed amount and drops focus first. Losing focus sends hasFocus false, which
      // the focus listener ignores, so the selection made below is not undone.
      etPrepayManualInput.setText(null);
      etPrepayManualInput.clearFocus();
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null)
      {
        // The soft keyboard is hidden only when the input service is available.
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
      }

      // Only one preset stays highlighted: all flags are cleared before the tapped one is set.
      resetAmountSelect();

      AmountSelect amountSelected = (AmountSelect) dataList.get(position).get("amount");
      amountSelected.selected = true;
      rechargeSelectAdapter.notifyDataSetChanged();
      // Writes the tile's amount into the field, which is the only place the save click reads the
      // amount from.
      etPrepayManualInput.setText(amountSelected.amount + "");
    }
  }


  private class RechargeFragmentFocusChangeListener implements View.OnFocusChangeListener
  {
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
      switch (v.getId())
      {
        case R.id.et_prepay_manual_input:
          // Focusing the field to type clears any highlighted tile, so the grid never shows a
          // preset that differs from the typed value.
          if (hasFocus)
          {
            resetAmountSelect();
            rechargeSelectAdapter.notifyDataSetChanged();
          }
          break;
      }
    }


  }

  private class RechargeFragmentClickListener implements View.OnClickListener
  {
    @Override
    public void onClick(View v)
    {
      switch (v.getId())
      {
        case R.id.img_recharge_back:
          // On the channel step, back returns to the amount step; on the amount step, it leaves
          // for MeFragment.
          if (isShowChargeChannel)
          {
            layoutChargeAmount.setVisibility(View.VISIBLE);
            layoutChargePayChannel.setVisibility(View.GONE);
            isShowChargeChannel = false;
          }
          else
          {
            FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.MeFragment);
          }
          break;
        case R.id.btn_save:
          // An empty field parses as "0" and is caught by the zero check below, and so does text
          // that is no number, such as a lone ".". A negative entry such as "-5", or a tiny one
          // such as "0.001", fails the 0.01 check. Only an amount that passes both checks reaches
          // the channel layout.
          try
          {
            RechargeAmount = Double.parseDouble(TextUtlis.isEmpty(etPrepayManualInput.getText().toString()) ? "0" : etPrepayManualInput.getText().toString());
          }
          catch (NumberFormatException e)
          {
            RechargeAmount = 0.0;
          }

          // Zero comes from an empty field, a parse failure or a typed 0. Each of these shows the
          // prompt to choose or enter an amount.
          if (RechargeAmount == 0)
          {
            ToastUtils.showShort(getActivity(), "请选择或是输入要充值的金额");
          }
          else if (RechargeAmount < 0.01)
          {
            ToastUtils.showShort(getActivity(), "充值金额不能少于0.01元");
          }
          else
          {

            // Both labels show two decimals; for example, 12.5 is shown as ￥12.50.
            txtAmountConfirm.setText(String.format("￥%.2f", RechargeAmount));
            BtnCharge.setText(String.format("确认支付￥%.2f", RechargeAmount));
            layoutChargeAmount.setVisibility(View.GONE);
            layoutChargePayChannel.setVisibility(View.VISIBLE);
            isShowChargeChannel = true;
          }

          break;
        case R.id.btn_recharge:
          // Uses the amount kept by the save click; the channel is whatever the radio group last
          // set.
          Recharge(RechargeAmount);
          break;
      }

    }
  }


  /**
   * A WeChat path that gets a PayWXRsp back directly and passes it to WXEntryManager.Pay; a null
   * response shows a failure toast.
   */
  private class Recharge extends AsyncTask<OrderId_Detail, Void, PayWXRsp>
  {

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      dialog = DialogLoadUtil.showWaitDialog(getActivity(), "请稍后", false, false);
    }

    @Override
    protected void onPostExecute(PayWXRsp payWXRsp)
    {
      super.onPostExecute(payWXRsp);
      DialogLoadUtil.closeDialog(dialog);
      if (payWXRsp == null)
      {
        ToastUtils.showShort(getActivity(), "获取充值信息失败");
      }
      else
      {
        //调用微信
        if (WXEntryManager.getInstance().Pay(payWXRsp))
        {
          Logger.d("发送微信支付请求成功");
        }
        else
        {
          Logger.d("发送微信支付请求失败");
        }
      }


    }

    @Override
    protected PayWXRsp doInBackground(OrderId_Detail... orderId_details)
    {
      // With no order passed in, the task returns null and takes the failure branch.
      if (orderId_details.length == 0)
      {
        return null;
      }
      else
      {
        return PayManager.getInstance().WXRecharge(orderId_details[0]);
      }

    }
  }

  /**
   * Logs in through UserManager with a null argument on the background thread and stores the
   * result in UserInfo. onPostExecute then checks that field, not its own argument.
   */
  private class GetUserInfo extends AsyncTask<Void, Void, User>
  {

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      Logger.d("准备开始获取用户信息");
      dialog = DialogLoadUtil.showWaitDialog(getActivity(), "加载中", false, false);
    }

    @Override
    protected void onPostExecute(User user)
    {
      super.onPostExecute(user);
      Logger.d("获取用户信息结束");
      DialogLoadUtil.closeDialog(dialog);
      if (UserInfo == null)
      {
        ToastUtils.showShort(getActivity(), "用户信息异常 不能充值");
        FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.MeFragment);
      }
      else
      {
        // The balance is in fen and is divided by 100 for display; 12345 is shown as ￥123.45.
        txtBarn.setText(String.format("粮仓: ￥%.2f", UserInfo.getBalance() / 100.0));
      }
    }

    @Override
    protected User doInBackground(Void... voids)
    {
      UserInfo = UserManager.getInstance().Login(null);
      return UserInfo;
    }
  }

  /**
   * A null result from GetUserInfoByuToken means success; any other value is an error whose
   * message is shown before going back to MeFragment.
   */
  private class GetUserInfo2 extends AsyncTask<Void, Void, APIResponseErrMsg>
  {

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      dialog = DialogLoadUtil.showWaitDialog(getActivity(), "加载中", false, false);
    }

    @Override
    protected void onPostExecute(APIResponseErrMsg noticeMsgAPIResponse)
    {
      super.onPostExecute(noticeMsgAPIResponse);
      DialogLoadUtil.closeDialog(dialog);
      if (noticeMsgAPIResponse != null)
      {
        ToastUtils.showShort(getActivity(), noticeMsgAPIResponse.getShowMsg());
        FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.MeFragment);
      }
      else
      {
        // After a successful fetch, the user is read from UserManager's current-user cache, not
        // from the task result.
        UserInfo = UserManager.getInstance().GetCurrentUser();
        if (UserInfo == null)
        {
          ToastUtils.showShort(getActivity(), "用户信息异常 不能充值");
          FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.MeFragment);
        }
        else
        {
          txtBarn.setText(String.format("粮仓: ￥%.2f", UserInfo.getBalance() / 100.0));
        }
      }
    }

    @Override
    protected APIResponseErrMsg doInBackground(Void... voids)
    {
      return UserManager.getInstance().GetUserInfoByuToken();

    }
  }

  /**
   * The WeChat request returns an error object or null. On null, the order response is read back
   * from PayManager, so PayManager holds it between the two calls.
   */
  private class WXRecharge2 extends AsyncTask<OrderId_Detail, Void, APIResponseErrMsg>
  {

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      dialog = DialogLoadUtil.showWaitDialog(getActivity(), "请稍后", false, false);
    }

    @Override
    protected void onPostExecute(APIResponseErrMsg noticeMsgAPIResponse)
    {
      super.onPostExecute(noticeMsgAPIResponse);
      DialogLoadUtil.closeDialog(dialog);
      if (noticeMsgAPIResponse != null)
      {
        ToastUtils.showShort(getActivity(), noticeMsgAPIResponse.getShowMsg());
      }
      else
      {
        if (PayManager.getInstance().GetWXRechargeRsp() == null)
        {
          ToastUtils.showShort(getActivity(), "充值的信息被火星人偷走了");
        }
        else
        {
          // Pay only reports whether the request was handed to WeChat; the payment outcome arrives
          // later in WXPayResultBus.
          if (WXEntryManager.getInstance().Pay(PayManager.getInstance().GetWXRechargeRsp()))
          {
            Logger.d("发送微信支付请求成功");
          }
          else
          {
            Logger.d("发送微信支付请求失败");
          }
        }
      }


    }

    @Override
    protected APIResponseErrMsg doInBackground(OrderId_Detail... orderId_details)
    {
      if (orderId_details.length == 0)
      {
        // An empty argument list produces an error object with code -1, so onPostExecute shows its
        // message instead of paying.
        return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(-1, "");
      }
      else
      {
        return PayManager.getInstance().WXRecharge2(orderId_details[0]);
      }
    }
  }

  /**
   * Same error-or-null contract as WXRecharge2. On success, the order string is read from
   * PayManager's GetAliRecharge.
   */
  private class AliRecharge extends AsyncTask<OrderId_Detail, Void, APIResponseErrMsg>
  {

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      dialog = DialogLoadUtil.showWaitDialog(getActivity(), "请稍后", false, false);
    }

    @Override
    protected void onPostExecute(APIResponseErrMsg noticeMsgAPIResponse)
    {
      super.onPostExecute(noticeMsgAPIResponse);
      DialogLoadUtil.closeDialog(dialog);
      if (noticeMsgAPIResponse != null)
      {
        ToastUtils.showShort(getActivity(), noticeMsgAPIResponse.getShowMsg());
      }
      else
      {
        String AliRecharge = PayManager.getInstance().GetAliRecharge();
        // payV2 blocks until the Alipay flow finishes, so it runs on a new thread instead of
        // onPostExecute's main thread.
        Runnable payRunnable = new Runnable()
        {
          @Override
          public void run()
          {
            PayTask alipay = new PayTask(getActivity());
            Map<String, String> result = alipay.payV2(AliRecharge, true);
            Log.i("msp", result.toString());

            // The result map goes back through mHandler, so the toast and the fragment switch
            // happen on the looper thread that built the handler rather than on the worker thread.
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
    protected APIResponseErrMsg doInBackground(OrderId_Detail... orderId_details)
    {
      if (orderId_details.length == 0)
      {
        return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(-1, "");
      }
      else
      {
        return PayManager.getInstance().AliRecharge(orderId_details[0]);
      }
    }
  }

  private class UnionPayCharge extends AsyncTask<OrderId_Detail, Void, APIResponseErrMsg>
  {

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      dialog = DialogLoadUtil.showWaitDialog(getActivity(), "请稍后", false, false);
    }

    @Override
    protected void onPostExecute(APIResponseErrMsg noticeMsgAPIResponse)
    {
      super.onPostExecute(noticeMsgAPIResponse);
      DialogLoadUtil.closeDialog(dialog);
      if (noticeMsgAPIResponse != null)
      {
        ToastUtils.showShort(getActivity(), noticeMsgAPIResponse.getShowMsg());
      }
      else
      {
        // On success, PayManager holds the UnionPay transaction number. A null value means there
        // is nothing to pay, and only a toast is shown.
        String UnionPayChargeTN = PayManager.getInstance().GetUnionPayCharge();
        if (UnionPayChargeTN == null)
        {
          ToastUtils.showShort(getContext(), "银联好像不能交易了");
        }
        else
        {
          // Starts the UnionPay flow with the transaction number; the outcome is handled in
          // UnionPayResultBus.
          UPPayAssistEx.startPay(getActivity(), null, null, UnionPayChargeTN, "00");
        }
      }

    }

    @Override
    protected APIResponseErrMsg doInBackground(OrderId_Detail... orderId_details)
    {
      if (orderId_details.length == 0)
      {
        return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(-1, "");
      }
      else
      {
        return PayManager.getInstance().UnionPayRecharge(orderId_details[0]);
      }
    }
  }


  /**
   * Receives the Alipay result posted by the worker thread in AliRecharge. It runs on the looper
   * of the thread that created the fragment.
   */
  @SuppressLint("HandlerLeak")
  private Handler mHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {

        case SDK_PAY_FLAG:
          @SuppressWarnings("unchecked")
          AliPayResultUtils payResult = new AliPayResultUtils((Map<String, String>) msg.obj);
          payResult.getResult();
          String resultStatus = payResult.getResultStatus();
          // resultStatus 为“9000”代表支付成功
          if (TextUtils.equals(resultStatus, "9000"))
          {
            Toast.makeText(getActivity(), "支付宝充值成功", Toast.LENGTH_SHORT).show();
            // Alipay success navigates right away instead of waiting for onResume, and clears the
            // flag so onResume does not navigate a second time.
            FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.MeFragment);
            RechargeisSucceed = false;
          }
          else
          {
            Toast.makeText(getActivity(), "支付宝充值失败", Toast.LENGTH_SHORT).show();
          }
          break;
        // Other message codes are ignored.
        default:

          break;
      }
    }
  };


}
