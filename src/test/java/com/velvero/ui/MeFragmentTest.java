/*
 * Exercises the Me tab of MainActivity from end to end. It covers the logged-out prompt, logging
 * in through LoginActivity with the SMS code the Backend server issued, the profile rows, logout,
 * the recharge page's amount checks, the WeChat, UnionPay and Alipay outcomes, the settings and
 * about pages, and TestActivity. me() builds MainActivity and stores its controller in main;
 * page(), logIn() and recharge() all read that field, so each test calls me() first. The view
 * reading, the toast waiting and the WeChat answer intents come from LoginActivityTest's static
 * helpers.
 */
package com.velvero.ui;

import static com.velvero.ui.LoginActivityTest.awaitToast;
import static com.velvero.ui.LoginActivityTest.row;
import static com.velvero.ui.LoginActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.velvero.Backend;
import com.velvero.R;
import com.velvero.manager.TokenManager;
import com.velvero.manager.UserManager.UserManager;
import com.velvero.ui.Fragment.MeFragment;
import com.velvero.ui.Fragment.RechargeFragment;
import com.velvero.ui.about.HzAboutActivity;
import com.velvero.wxapi.WXPayEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Holds the MainActivity controller that me() creates; it stays null until me() runs.
     */
    private ActivityController<MainActivity> main;

    /**
     * Builds the activity through backend.build with the given intent and runs its setup
     * lifecycle.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        return backend.build(type, intent).setup().get();
    }

    /** Starts the app on the Me tab. */
    private View me() {
        main = backend.build(MainActivity.class, null);
        // Clicking the Me tab only queues the fragment change. Idling the main looper commits it
        // so that page() can find MeFragment's view.
        main.setup().get().findViewById(R.id.txt_bottom_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return page(MeFragment.class);
    }

    private View page(Class<?> type) {
        return LoginActivityTest.page(main.get(), type);
    }

    /** Logs the data file's phone user in from the Me page and comes back to it. */
    private void logIn(View me) throws Exception {
        me.findViewById(R.id.txt_username).performClick();
        // main is paused while LoginActivity is in front, as on a device, so that the later
        // resume() makes the Me page reload the user.
        main.pause();
        // Runs LoginActivity with the very intent the username click started, instead of building
        // a fresh one.
        LoginActivity a = start(LoginActivity.class, shadowOf(main.get()).getNextStartedActivity());
        ((EditText) a.findViewById(R.id.et_phone_input)).setText("13800138000");
        a.findViewById(R.id.btn_get_auth_code).performClick();
        // The test waits until the server has issued a code for this phone, then types that code
        // into the form.
        Backend.await(() -> backend.server.smsCode("13800138000") != null);
        ((EditText) a.findViewById(R.id.et_authCode_input)).setText(backend.server.smsCode("13800138000"));
        a.findViewById(R.id.btn_login).performClick();
        // LoginActivity finishes itself once the login succeeds, and that finish is the signal to
        // go back to main.
        Backend.await(a::isFinishing);
        main.resume();
        Backend.await(() -> "测试用户".equals(text(me, R.id.txt_username)));
    }

    @Test
    public void meShowsTheLoginPromptThenTheUserAndLogsOut() throws Exception {
        View me = me();
        assertEquals("点击登录", text(me, R.id.txt_username));
        // When logged out, the info list is INVISIBLE, so it keeps its space, while the logout
        // button is GONE.
        assertEquals(View.INVISIBLE, me.findViewById(R.id.lv_user_infos).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.btn_loginout).getVisibility());
        me.findViewById(R.id.img_user_icon).performClick();
        // The avatar click leads to LoginActivity just as the username click does.
        assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

        logIn(me);
        Backend.await(() -> ((ListView) me.findViewById(R.id.lv_user_infos)).getAdapter() != null);
        // Row 0 holds the balance, row 1 a count, and row 2 the phone number.
        assertEquals("￥100.00", row(me, 0));
        assertEquals("50根", row(me, 1));
        assertEquals("13800138000", row(me, 2));
        assertEquals(View.VISIBLE, me.findViewById(R.id.btn_loginout).getVisibility());

        // The token is read before logout clears it, so the test can afterwards check that the
        // server refuses it.
        String token = TokenManager.getInstance().UserToken();
        me.findViewById(R.id.btn_loginout).performClick();
        // The name and the button change at once on click, but the token is cleared later, so that
        // step needs a wait.
        assertEquals("点击登录", text(me, R.id.txt_username));
        assertEquals(View.GONE, me.findViewById(R.id.btn_loginout).getVisibility());
        Backend.await(() -> TokenManager.getInstance().UserToken().isEmpty());
        assertNull(UserManager.getInstance().GetLocalUserInfo());
        Backend.await(() -> get("api/v2/user/info", token) == 7020); // the server has dropped it too
    }

    /** From the logged-in Me page, the balance row opens the recharge page. */
    private View recharge(View me) throws Exception {
        ListView list = (ListView) me.findViewById(R.id.lv_user_infos);
        Backend.await(() -> list.getAdapter() != null);
        // Position 0 is the balance row. The idle commits the page switch before RechargeFragment
        // is looked up.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View r = page(RechargeFragment.class);
        Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing()); // the balance the page reloads has come
        return r;
    }

    /** Types an amount and goes on to the pay channels. */
    private static void amount(View r, String yuan) {
        ((EditText) r.findViewById(R.id.et_prepay_manual_input)).setText(yuan);
        // btn_save either toasts a validation message or moves the page on to the confirm layout.
        r.findViewById(R.id.btn_save).performClick();
    }

    /** errCode of a GET on the server; admin/pay, a payment provider's confirmation, only a test may call. */
    private int get(String path, String token) {
        // Each call uses a new OkHttpClient and sends the token in a Token header, then reads
        // errCode from the JSON body. An IOException is rethrown as an AssertionError, so callers
        // inside await lambdas need no throws clause.
        try {
            String reply = new OkHttpClient().newCall(new Request.Builder().url(backend.server.url() + path)
                    .header("Token", token).build()).execute().body().string();
            return JsonParser.parseString(reply).getAsJsonObject().get("errCode").getAsInt();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void rechargeChecksTheAmountAndBackStepsOut() throws Exception {
        View me = me();
        logIn(me);
        View r = recharge(me);
        assertEquals("粮仓: ￥100.00", text(r, R.id.txt_barn));
        assertEquals(View.GONE, main.get().findViewById(R.id.bottom_navigations).getVisibility());
        // The empty input, "0" and "." each give the prompt to choose or enter an amount, while
        // "0.001" falls below the 0.01 yuan minimum.
        for (String[] c : new String[][]{{"", "请选择或是输入要充值的金额"}, {"0", "请选择或是输入要充值的金额"},
                {".", "请选择或是输入要充值的金额"}, {"0.001", "充值金额不能少于0.01元"}}) {
            // The toast record is cleared before each case, so each case reads the toast it caused
            // itself.
            ShadowToast.reset();
            amount(r, c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // After rejected amounts, the page never reaches the confirm layout.
        assertEquals(View.GONE, r.findViewById(R.id.layout_recharge_confirm).getVisibility());
        ((GridView) r.findViewById(R.id.gv_prepay_select)).performItemClick(null, 0, 0);
        // The first preset in the grid fills 50 into the manual input.
        assertEquals("50", text(r, R.id.et_prepay_manual_input));
        r.findViewById(R.id.btn_save).performClick();
        assertEquals(View.VISIBLE, r.findViewById(R.id.layout_recharge_confirm).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.layout_charge_amount).getVisibility());
        // The confirm layout shows the amount with two decimals, so 50 appears as 50.00.
        assertEquals("￥50.00", text(r, R.id.txt_charge_confirm_amount));
        assertEquals("确认支付￥50.00", text(r, R.id.btn_recharge));

        // The first back press returns from confirm to amount entry, and the second leaves the
        // recharge page for Me.
        r.findViewById(R.id.img_recharge_back).performClick();
        assertEquals(View.VISIBLE, r.findViewById(R.id.layout_charge_amount).getVisibility());
        r.findViewById(R.id.img_recharge_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(me.isShown() && !r.isShown());
    }

    @Test
    public void weChatAndUnionPayRechargesShowTheProvidersAnswersAndACreditedOneReachesTheBalance() throws Exception {
        View me = me();
        logIn(me);
        View r = recharge(me);
        amount(r, "12.34");
        r.findViewById(R.id.btn_recharge).performClick();
        // the prepay went to WeChat (absent here); WeChat answers the app
        Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // These are PayResp error codes from the WeChat SDK: -2 for a user cancel and -1 for an
        // error. Each answer reaches the app as a started WXPayEntryActivity.
        for (Object[] c : new Object[][]{{-2, "微信充值取消"}, {-1, "微信充值发生错误"}}) {
            PayResp answer = new PayResp();
            answer.errCode = (Integer) c[0];
            start(WXPayEntryActivity.class, LoginActivityTest.fromWeChat(WXPayEntryActivity.class, answer));
            awaitToast((String) c[1]);
        }
        // Only after the cancel and error answers does the test confirm the payment on the server
        // through admin/pay. A new PayResp with its default errCode of 0 then reports success, and
        // the balance becomes 100 + 12.34 = 112.34.
        assertEquals(0, get("admin/pay", ""));
        main.pause();
        start(WXPayEntryActivity.class, LoginActivityTest.fromWeChat(WXPayEntryActivity.class, new PayResp()));
        awaitToast("微信充值成功");
        main.resume();
        Backend.await(() -> me.isShown() && "￥112.34".equals(row(me, 0)));

        r = recharge(me);
        assertEquals("粮仓: ￥112.34", text(r, R.id.txt_barn));
        amount(r, "20");
        // Choosing UnionPay makes the recharge click report the error toast first.
        r.findViewById(R.id.rb_unionpay_charge).performClick();
        r.findViewById(R.id.btn_recharge).performClick();
        awaitToast("银联充值发生错误");
        for (String[] c : new String[][]{{"cancel", "银联充值取消"}, {"later", "银联充值结果不可预测"}}) {
            // UnionPay results arrive through onActivityResult with request code 10 and a
            // pay_result extra. The value "cancel" gives the cancel toast and "later" gives the
            // unpredictable-result toast.
            shadowOf(main.get()).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", c[0]));
            awaitToast(c[1]);
        }
        assertEquals(0, get("admin/pay", ""));
        main.pause();
        // This is the same flow as WeChat: the server confirmation comes first, then "success", so
        // the balance is 112.34 + 20 = 132.34.
        shadowOf(main.get()).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        awaitToast("银联充值成功");
        main.resume();
        Backend.await(() -> me.isShown() && "￥132.34".equals(row(me, 0)));
    }

    @Test
    public void alipayRechargeGoesToTheAlipaySdkWhichPaysNothingHere() throws Exception {
        View me = me();
        logIn(me);
        View r = recharge(me);
        amount(r, "5");
        r.findViewById(R.id.rb_ali_charge).performClick();
        r.findViewById(R.id.btn_recharge).performClick();
        awaitToast("支付宝充值失败");
        // Alipay reports failure and the balance line still shows the amount from before the
        // recharge.
        assertEquals("粮仓: ￥100.00", text(r, R.id.txt_barn));
    }

    @Test
    public void settingsIconOpensSettingsWhoseEntryOpensTheAboutPage() throws Exception {
        View me = me();
        me.findViewById(R.id.img_setting).performClick();
        Intent settings = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity s = start(SettingsActivity.class, settings);
        ListView entries = s.getListView();
        // Without populateItems the list has no child views, and getChildAt(0) would be null.
        shadowOf(entries).populateItems();
        assertEquals("关于", text(entries.getChildAt(0), android.R.id.title));
        entries.performItemClick(entries.getChildAt(0), 0, 0);
        Intent about = shadowOf(s).getNextStartedActivity();
        assertEquals(HzAboutActivity.class.getName(), about.getComponent().getClassName());

        HzAboutActivity a = start(HzAboutActivity.class, about);
        List<TextView> texts = new ArrayList<>();
        collect(a.getWindow().getDecorView(), texts);
        String copyright = "Copyright © " + Calendar.getInstance().get(Calendar.YEAR) + " Velvero";
        List<String> lines = new ArrayList<>();
        for (TextView t : texts) {
            lines.add(t.getText().toString());
        }
        // Only the start of the first text is checked; every later text must match exactly and in
        // order.
        assertTrue(lines.get(0).startsWith("餐易是由示例科技有限公司开发的智能点餐系统"));
        assertEquals(Arrays.asList("Version 2.1.6 (build 200106)", "Connect with us", "developer@company.example",
                "http://www.company.example/", "Play Store", copyright), lines.subList(1, lines.size()));
        ((View) texts.get(texts.size() - 1).getParent()).performClick();
        assertEquals(copyright, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Walks the view tree depth-first, adding each TextView before its children. Only shown
     * TextViews are kept, so text inside hidden containers is skipped even though the walk still
     * enters them.
     */
    private static void collect(View v, List<TextView> out) {
        if (v instanceof TextView && v.isShown()) {
            out.add((TextView) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void testActivityOpensItsScreen() {
        // TestActivity is started on its own, without MainActivity.
        TestActivity t = start(TestActivity.class, new Intent(RuntimeEnvironment.getApplication(), TestActivity.class));
        RecyclerView list = (RecyclerView) t.findViewById(R.id.recyview_res);
        assertTrue(list.isShown());
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager);
    }
}
