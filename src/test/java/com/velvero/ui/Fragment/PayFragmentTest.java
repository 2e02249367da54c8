/*
 * Takes orders through MainActivity to the pay page and pays them against the server that Backend
 * starts per test. It checks prices, the beans switch, which payment layout shows, and how each
 * provider's answer leads to the order's status page. order drives the restaurant list, logs in
 * only when no user is stored, fills the cart through DishMenuManager and submits; confirm then
 * accepts the restaurant notice. Views are read only from the PayFragment's own view tree. admin
 * calls the server's admin paths to confirm a payment or mark a meal ready, and wechatAnswers
 * replays a WeChat SDK answer so that WXPayEntryActivity delivers it.
 */
package com.velvero.ui.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.velvero.Backend;
import com.velvero.R;
import com.velvero.enity.Restaurant;
import com.velvero.manager.DishMenuManager.DishMenuManager;
import com.velvero.manager.OrderStatusManager;
import com.velvero.manager.PayManager;
import com.velvero.manager.ReataurntAndCityManager.RestaurantAndCityManager;
import com.velvero.manager.UserManager.UserManager;
import com.velvero.ui.Fragment.FragmentManager.Fragments;
import com.velvero.ui.MainActivity;
import com.velvero.utils.Constant;
import com.velvero.wxapi.WXPayEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/** Pay for an order: review, beans deduction, balance, WeChat, Alipay, UnionPay, back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PayFragmentTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Kept so that MainActivity can be paused and resumed while another activity handles a payment
     * answer.
     */
    private ActivityController<MainActivity> main;
    private MainActivity activity;

    /** Logs a phone user in, opens a restaurant, adds dishes by (category, index) as DishesFragment does, submits. */
    private void order(String phone, String resId, boolean takeout, int... dishes) throws Exception {
        // Built once per test, so a second order in the same test reuses the activity and the
        // logged-in user.
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup();
            activity = main.get();
        }
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyview_res);
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        UserManager users = UserManager.getInstance();
        // Login is skipped when a user is already stored, so the phone argument only matters for a
        // test's first order.
        if (users.GetLocalUserInfo() == null) {
            backend.logIn(phone);
        }
        // The restaurant is located by id in the manager's list, whose positions are used as the
        // adapter's positions.
        List<Restaurant> all = RestaurantAndCityManager.getInstance().GetAllRes();
        int p = 0;
        while (!all.get(p).getId().equals(resId)) p++;
        // A final copy of the position for use in the lambdas below.
        final int pos = p;
        list.scrollToPosition(pos);
        // The view holder exists only once the scrolled-to row has been laid out.
        Backend.await(() -> list.findViewHolderForAdapterPosition(pos) != null);
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        // the dishes page loads its menu again when it shows
        await(Fragments.DishesFragment);
        // Waits for the reload's wait dialog to close before any counts are set.
        awaitTask();
        // dishes holds (category, index) pairs: 0, 0, 0, 1 adds one each of the first category's
        // first two dishes, and a repeated pair adds another of the same dish.
        for (int i = 0; i < dishes.length; i += 2) DishMenuManager.getInstance().ModifyOrderDishCount(dishes[i], dishes[i + 1], true);
        if (takeout) activity.findViewById(R.id.checkbox_takout).performClick();
        activity.findViewById(R.id.btn_submit).performClick();
        // After submitting, the restaurant notice is the latest dialog, which confirm or the test
        // itself answers.
        await(Fragments.PayFragment);
    }

    /** The restaurant notice: its buttons come after 3 s; yes keeps the order. */
    private void confirm() {
        Dialog notice = ShadowDialog.getLatestDialog();
        // Advances the looper's clock by 3 s, so the delayed post runs and the buttons appear.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(notice.findViewById(R.id.layout_chosen_btn).isShown());
        notice.findViewById(R.id.btn_sure).performClick();
        assertFalse(notice.isShowing());
    }

    private void await(Fragments f) throws InterruptedException {
        Backend.await(() -> FragmentManager.getInstance().GetCurrentVisibleFragment() == f);
    }

    /** Waits for the running task's wait dialog to close. */
    private void awaitTask() throws InterruptedException {
        // This expects the latest dialog to be the running task's wait dialog.
        Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private void awaitToast(String text) throws InterruptedException {
        Backend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A view of the pay page (other pages reuse some ids). */
    private View view(int id) {
        // Finds the PayFragment among the activity's fragments, and returns null if it is not
        // attached.
        for (Fragment f : activity.getFragmentManager().getFragments())
            if (f instanceof PayFragment) return f.getView().findViewById(id);
        return null;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** A row of a list as its adapter draws it. */
    private static View row(RecyclerView list, int position) {
        // A fresh holder of view type 0 is bound at the position, so rows off screen can be
        // checked without scrolling.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The order's status page shows, for the order just paid (the id it was handed). */
    private void assertStatusPageOfPaid(final String orderId) throws InterruptedException {
        await(Fragments.OrderStatusFragment);
        final OrderStatusManager status = OrderStatusManager.getInstance();
        // The status manager loads the order in the background, so this waits until it holds this
        // order rather than an earlier one.
        Backend.await(() -> status.GetOrder2() != null && orderId.equals(status.GetOrder2().getOrderId()));
        assertEquals(1, status.GetOrder2().getCurState());
    }

    /** A payment provider's confirmation, or the kitchen (admin operations of the replacement server). */
    private String admin(String query) throws Exception {
        try (InputStream in = new URL(backend.server.url() + "admin/" + query).openStream()) {
            // With the \A delimiter, next() returns the whole reply as one token.
            String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // The reply is used as the failure message, so a refused admin call shows the server's
            // answer.
            assertTrue(reply, reply.contains("\"errCode\":0"));
            return reply;
        }
    }

    /** Plays WeChat: it answers the pay request by starting WXPayEntryActivity through its SDK's channel. */
    private void wechatAnswers(int errCode) {
        // Builds the answer WeChat would send: the pay result's fields in a Bundle, plus the SDK's
        // token entry.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Addressed to this package's WXPayEntryActivity with the app id from Constant.
        args.targetPkgName = activity.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=" + Constant.AppId;
        args.bundle = extras;
        assertTrue(MMessageActV2.send(activity, args));
        // Under Robolectric, send only records the intent it starts, so the test takes that intent
        // and launches the activity by hand.
        Intent answer = shadowOf(activity).getNextStartedActivity();
        // MainActivity is paused while the entry activity runs and resumed afterward, so its pause
        // and resume callbacks run around the answer as they would on a device.
        main.pause();
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        // The entry activity finishes itself once it has handed over the result.
        assertTrue(entry.isFinishing());
        main.resume();
    }

    @Test
    public void reviewShowsTheOrderAndTheNoticeOrBackLeaves() throws Exception {
        // Orders at CQ000002 with takeout, adding dishes (0,0) and (0,1), which are 重庆小面 and 牛肉面
        // according to the price comment below.
        order("13800138000", "CQ000002", true, 0, 0, 0, 1);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("面面俱到观音桥店", ((TextView) notice.findViewById(R.id.txt_resnotice_resname)).getText().toString());
        assertEquals("江北区建新北路8号", ((TextView) notice.findViewById(R.id.txt_notice_res_addres)).getText().toString());
        // The notice's buttons stay hidden until 3 s have passed.
        assertFalse(notice.findViewById(R.id.layout_chosen_btn).isShown());
        confirm();
        assertEquals(Fragments.PayFragment, FragmentManager.getInstance().GetCurrentVisibleFragment());
        assertEquals("测试用户", text(R.id.txt_username));
        // This user starts with a balance of 100.00 and 50 beans on the server.
        assertEquals("粮仓: 100.00元", text(R.id.txt_balance));
        assertEquals("天棒: 50根", text(R.id.txt_tianbang));
        assertEquals("面面俱到", text(R.id.txt_resbrand));
        // 重庆小面 8.00 and 牛肉面 15.00 at 9折, packing 1.00: 7.20 + 13.50 + 1.00
        assertEquals("￥21.70", text(R.id.txt_total));
        // 50 beans deduct 5.00, and elsewhere 51 beans deduct 5.10, so these numbers show ten
        // beans per yuan.
        assertEquals("本次可用50天棒,抵扣￥5.00元。", text(R.id.txt_tbinfo));
        assertFalse(shown(R.id.layout_nagativelayout));
        RecyclerView meals = (RecyclerView) view(R.id.selectRecyclerView);
        // The two dishes plus a packing row.
        assertEquals(3, meals.getAdapter().getItemCount());
        // Row 0 is 牛肉面, although it was added second.
        View noodles = row(meals, 0);
        assertEquals("牛肉面", ((TextView) noodles.findViewById(R.id.txt_dishname)).getText().toString());
        assertEquals("× 1", ((TextView) noodles.findViewById(R.id.txt_dishcount)).getText().toString());
        assertEquals("9.0折", ((TextView) noodles.findViewById(R.id.txt_favorableinfo)).getText().toString());
        assertEquals("13.50元", ((TextView) noodles.findViewById(R.id.txt_favorableprice)).getText().toString());
        TextView original = (TextView) noodles.findViewById(R.id.txt_dishprice);
        assertEquals("15.00元", original.getText().toString());
        assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("全场9折", ((TextView) noodles.findViewById(R.id.txt_favorabletype)).getText().toString());
        assertEquals("送2天棒", ((TextView) noodles.findViewById(R.id.txt_tbno)).getText().toString());
        View packing = row(meals, 2);
        assertEquals("打包", ((TextView) packing.findViewById(R.id.txt_dishname)).getText().toString());
        // The packing row has no count.
        assertFalse(packing.findViewById(R.id.txt_dishcount).isShown());
        // the balance (100.00) covers the order: the balance layout
        assertTrue(shown(R.id.layout_suwei_pay));
        assertFalse(shown(R.id.layout_third_pay));

        // Back leaves the pay page for the restaurant list, and the bottom navigation shows again.
        view(R.id.img_pay_back).performClick();
        await(Fragments.ResFragment);
        assertTrue(activity.findViewById(R.id.bottom_navigations).isShown());

        // A second order, without takeout, whose notice is answered with no: the order is
        // abandoned and the cart is emptied.
        order("13800138000", "CQ000001", false, 0, 0);
        notice = ShadowDialog.getLatestDialog();
        // Waits 3 s for the buttons to appear, as in confirm.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        notice.findViewById(R.id.btn_notsure).performClick();
        assertFalse(notice.isShowing());
        await(Fragments.ResFragment);
        assertEquals(0, DishMenuManager.getInstance().OrderDishTotalCount());
    }

    @Test
    public void beansDeductionIsPricedByTheServerAndPicksThePayLayout() throws Exception {
        // balance 10.00 < 担担面 12.00: the third-party layout with WeChat chosen
        order("13900139000", "CQ000001", false, 0, 0);
        confirm();
        assertTrue(shown(R.id.layout_third_pay));
        assertFalse(shown(R.id.layout_suwei_pay));
        // WeChat is preselected in the third-party layout.
        assertTrue(((CompoundButton) view(R.id.rb_wxpay)).isChecked());
        assertEquals("本次可用50天棒,抵扣￥5.00元。", text(R.id.txt_tbinfo));

        // Switching the beans on asks the server for a new price, so the test waits for the
        // reduced total to appear.
        view(R.id.swi_tb).performClick();
        Backend.await(() -> shown(R.id.txt_realtotal));
        assertEquals("￥12.00", text(R.id.txt_total));
        assertTrue((((TextView) view(R.id.txt_total)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // 12.00 - 5.00 = 7.00.
        assertEquals("￥7.00", text(R.id.txt_realtotal));
        // 7.00 after the beans: the balance covers it now
        assertTrue(shown(R.id.layout_suwei_pay));
        assertFalse(shown(R.id.layout_third_pay));

        // Switching the beans off removes the struck-through total, and the balance no longer
        // covers the order.
        view(R.id.swi_tb).performClick();
        Backend.await(() -> !shown(R.id.txt_realtotal));
        assertEquals("￥12.00", text(R.id.txt_total));
        assertEquals(0, ((TextView) view(R.id.txt_total)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertTrue(shown(R.id.layout_third_pay));
    }

    @Test
    public void notEnoughBeansShowsItsMessage() throws Exception {
        // order A (2 × 担担面) with the beans, WeChat's prepay left open; back, then order B
        order("13900139000", "CQ000001", false, 0, 0, 0, 0);
        confirm();
        view(R.id.swi_tb).performClick();
        Backend.await(() -> shown(R.id.txt_realtotal));
        String orderA = DishMenuManager.getInstance().getOrderRsp().getOrderId();
        // The balance of 10.00 is short of 24.00 - 5.00 = 19.00, so paying starts WeChat's prepay,
        // which is never answered here.
        view(R.id.btn_pay).performClick();
        awaitTask();
        view(R.id.img_pay_back).performClick();
        await(Fragments.ResFragment);
        // Order B: A is still unpaid, so its beans still appear available.
        order("13900139000", "CQ000001", false, 0, 0);
        confirm();
        assertEquals("本次可用50天棒,抵扣￥5.00元。", text(R.id.txt_tbinfo));
        // WeChat confirms A late: its beans are spent
        assertTrue(admin("pay?orderId=" + orderA).contains("\"burrencyBeans\":2"));
        CompoundButton beans = (CompoundButton) view(R.id.swi_tb);
        // Now the server refuses the deduction: a toast, the switch turned back off and no reduced
        // total.
        beans.performClick();
        awaitToast("天棒不足以兑换商品");
        assertFalse(beans.isChecked());
        assertFalse(shown(R.id.txt_realtotal));
    }

    @Test
    public void balancePayDebitsTheOrderWithBeansAndOccupationFee() throws Exception {
        // The balance of 100.00 covers 12.00, so the balance layout shows and paying debits it
        // directly.
        order("13800138000", "CQ000001", false, 0, 0);
        confirm();
        String first = DishMenuManager.getInstance().getOrderRsp().getOrderId();
        view(R.id.btn_pay).performClick();
        await(Fragments.OrderStatusFragment);
        assertEquals("余额支付成功", ShadowToast.getTextOfLatestToast());
        assertStatusPageOfPaid(first);
        // As with the other manager calls, null is asserted on success. The balance is in
        // hundredths: 10000 - 1200 = 8800.
        assertNull(UserManager.getInstance().GetUserInfoByuToken());
        assertEquals(8800, UserManager.getInstance().GetCurrentUser().getBalance(), 0);
        activity.findViewById(R.id.txt_bottom_res).performClick();
        await(Fragments.ResFragment);
        // the meal waited 60 min in its box (30 min free, 0.10 a minute): 3.00 with the next order
        admin("ready?orderId=" + first + "&minutes=60");
        // OpenBox2 is expected to return null, as the other manager calls do on success.
        assertNull(OrderStatusManager.getInstance().OpenBox2());

        order("13800138000", "CQ000001", false, 0, 0);
        confirm();
        // The fee shows as its own line and is included in the total: 12.00 + 3.00 = 15.00.
        assertEquals("支付上次点餐的餐格超时占用费3.00元", text(R.id.txt_negativebalance));
        assertEquals("￥15.00", text(R.id.txt_total));
        // 51 beans (1 earned) are worth 5.10: 12.00 - 5.10 + 3.00
        view(R.id.swi_tb).performClick();
        Backend.await(() -> shown(R.id.txt_realtotal));
        assertEquals("￥9.90", text(R.id.txt_realtotal));
        String second = DishMenuManager.getInstance().getOrderRsp().getOrderId();
        view(R.id.btn_pay).performClick();
        await(Fragments.OrderStatusFragment);
        assertEquals("余额支付成功", ShadowToast.getTextOfLatestToast());
        assertStatusPageOfPaid(second);
        assertNull(UserManager.getInstance().GetUserInfoByuToken());
        // 8800 - 990 = 7810, and one bean is left after this payment.
        assertEquals(7810, UserManager.getInstance().GetCurrentUser().getBalance(), 0);
        assertEquals(1, UserManager.getInstance().GetCurrentUser().getBurrencyBeans());
    }

    @Test
    public void aBalanceShortOfTheOccupationFeeShowsTheThirdPartyLayout() throws Exception {
        // 酸梅汤 5.00 from the balance of 10.00; its meal waits 60 min in its box: 3.00 with the next order
        order("13900139000", "CQ000001", false, 1, 0);
        confirm();
        view(R.id.btn_pay).performClick();
        await(Fragments.OrderStatusFragment);
        // Marks the paid 酸梅汤's meal ready after 60 minutes in its box, which gives 3.00 with the
        // next order, as in the balance test.
        admin("ready?orderId=" + DishMenuManager.getInstance().getOrderRsp().getOrderId() + "&minutes=60");
        assertNull(OrderStatusManager.getInstance().OpenBox2());
        activity.findViewById(R.id.txt_bottom_res).performClick();
        await(Fragments.ResFragment);

        // 5.00 left covers the 5.00 order but not 5.00 + 3.00, which Pay2 charges: WeChat
        order("13900139000", "CQ000001", false, 1, 0);
        confirm();
        // 5.00 + 3.00 = 8.00, which exceeds the 5.00 left.
        assertEquals("￥8.00", text(R.id.txt_total));
        assertTrue(shown(R.id.layout_third_pay));
        assertFalse(shown(R.id.layout_suwei_pay));
    }

    @Test
    public void wechatPayResultsComeBackThroughWXPayEntryActivity() throws Exception {
        // an earlier order (酸梅汤 5.00), priced with the beans and without them, paid from the balance
        order("13900139000", "CQ000001", false, 1, 0);
        confirm();
        // The beans are switched on and then off, so both pricings are fetched before paying, and
        // the balance of 10.00 covers the 5.00.
        view(R.id.swi_tb).performClick();
        Backend.await(() -> shown(R.id.txt_realtotal));
        view(R.id.swi_tb).performClick();
        Backend.await(() -> !shown(R.id.txt_realtotal));
        String earlier = DishMenuManager.getInstance().getOrderRsp().getOrderId();
        view(R.id.btn_pay).performClick();
        assertStatusPageOfPaid(earlier);
        activity.findViewById(R.id.txt_bottom_res).performClick();
        await(Fragments.ResFragment);

        // 12.00 > the 5.00 left: WeChat
        order("13900139000", "CQ000001", false, 0, 0);
        confirm();
        view(R.id.btn_pay).performClick();
        awaitTask();
        // The server's prepay id, which PayManager keeps until an answer arrives.
        assertTrue(PayManager.getInstance().GetPayWXRsp().getPrepayid().startsWith("wx"));
        // In the WeChat SDK, -2 is a user cancel: the app shows its toast and clears the prepay
        // answer.
        wechatAnswers(-2);
        assertEquals("微信支付取消", ShadowToast.getTextOfLatestToast());
        assertNull(PayManager.getInstance().GetPayWXRsp());
        // -1 is the SDK's general error, and the app stays on the pay page.
        wechatAnswers(-1);
        assertEquals("微信支付发生错误", ShadowToast.getTextOfLatestToast());
        assertEquals(Fragments.PayFragment, FragmentManager.getInstance().GetCurrentVisibleFragment());

        // Paying again fetches a new prepay.
        view(R.id.btn_pay).performClick();
        awaitTask();
        String orderId = DishMenuManager.getInstance().getOrderRsp().getOrderId();
        // The server confirms the payment by trade number before the app hears back, and 1200 is
        // 12.00 in hundredths.
        assertTrue(admin("pay?tradeNo=" + PayManager.getInstance().GetPayWXRsp().getPrepayid()).contains("\"amount\":1200"));
        // 0 is success, so the app moves to the status page for this order.
        wechatAnswers(0);
        assertEquals("微信支付成功", ShadowToast.getTextOfLatestToast());
        assertStatusPageOfPaid(orderId);
    }

    @Test
    public void alipayFailsWithoutAlipay() throws Exception {
        order("13900139000", "CQ000001", false, 0, 0);
        confirm();
        view(R.id.rb_alipay).performClick();
        view(R.id.btn_pay).performClick();
        // the served SDK cannot reach Alipay here and answers resultStatus 4000
        awaitToast("支付宝支付失败");
        // The failed Alipay prepay is cleared, and the page stays as it was.
        assertNull(PayManager.getInstance().GetAliPrePay());
        assertEquals(Fragments.PayFragment, FragmentManager.getInstance().GetCurrentVisibleFragment());
    }

    @Test
    public void unionPayResultsComeBackThroughMainActivity() throws Exception {
        order("13900139000", "CQ000001", false, 0, 0);
        confirm();
        view(R.id.rb_unionpay).performClick();
        view(R.id.btn_pay).performClick();
        // the stand-in pays nothing and answers pay_result=fail
        awaitToast("银联支付发生错误");
        // The prepay is cleared after the failed answer.
        assertNull(PayManager.getInstance().GetUnionPayPrePay());
        String[][] answers = {{"cancel", "银联支付取消"}, {"SUCCESS", "银联支付结果不可预测"}};
        for (String[] a : answers) {
            // Replays UnionPay results into MainActivity through the pay_result string it reads;
            // upper-case SUCCESS gives a different toast from the lower-case success used below.
            shadowOf(activity).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", a[0]));
            assertEquals(a[1], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(Fragments.PayFragment, FragmentManager.getInstance().GetCurrentVisibleFragment());
        String orderId = DishMenuManager.getInstance().getOrderRsp().getOrderId();
        // The order is confirmed on the server first, so the success answer finds it paid.
        admin("pay?orderId=" + orderId);
        // MainActivity is paused and resumed around the result, as when the UnionPay screen
        // returns to it.
        main.pause();
        shadowOf(activity).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        main.resume();
        assertEquals("银联支付成功", ShadowToast.getTextOfLatestToast());
        assertStatusPageOfPaid(orderId);
    }
}
