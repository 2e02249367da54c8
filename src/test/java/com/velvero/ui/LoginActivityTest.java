/*
 * Tests the login screen, the WeChat entry activity and the Me page together against the Backend
 * rule. Phone login is driven through its fields: askCode waits for the phone field to lock,
 * enterCode submits, and logIn waits for the screen to finish. WeChat answers are produced with
 * the WeChat SDK's own sender and launched into WXEntryActivity, after which the login screen's
 * dialogs are answered through answerDialog. Results are read from UserManager, TokenManager,
 * toasts and the Me page rows, reached through main() and page().
 */
package com.velvero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.velvero.Backend;
import com.velvero.R;
import com.velvero.enity.User;
import com.velvero.manager.TokenManager;
import com.velvero.manager.UserManager.UserManager;
import com.velvero.ui.Fragment.MeFragment;
import com.velvero.utils.Constant;
import com.velvero.wxapi.WXEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Supplies activity building, the current SMS code for a phone and helpers for waiting.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * Builds through the backend rule and runs the lifecycle to visible.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        return backend.build(type, intent).setup().get();
    }

    /**
     * Opens MainActivity and switches to the Me tab; idling the main looper lets the fragment
     * switch finish. The controller is returned so tests can pause and resume the activity around
     * the login screen.
     */
    private ActivityController<MainActivity> main() {
        ActivityController<MainActivity> c = backend.build(MainActivity.class, null);
        c.setup().get().findViewById(R.id.txt_bottom_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /**
     * Returns the view of the first attached fragment of the given type, failing with the type's
     * name when none is attached.
     */
    static View page(MainActivity main, Class<?> type) {
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type);
    }

    private LoginActivity login() {
        return start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /**
     * The button must already be clickable for the typed number. A locked phone field is the sign
     * that the code request went through and the countdown began.
     */
    private void askCode(LoginActivity a, String phone) throws Exception {
        ((EditText) a.findViewById(R.id.et_phone_input)).setText(phone);
        Button get = (Button) a.findViewById(R.id.btn_get_auth_code);
        assertTrue(get.isClickable());
        get.performClick();
        Backend.await(() -> !a.findViewById(R.id.et_phone_input).isEnabled());
    }

    /**
     * Does not wait, so callers check the outcome: a finished activity or a toast.
     */
    private void enterCode(LoginActivity a, String code) {
        ((EditText) a.findViewById(R.id.et_authCode_input)).setText(code);
        Button login = (Button) a.findViewById(R.id.btn_login);
        assertTrue(login.isClickable());
        login.performClick();
    }

    /**
     * Uses the code the backend issued for this phone, so the login succeeds unless the server
     * refuses the phone itself.
     */
    private void logIn(LoginActivity a, String phone) throws Exception {
        askCode(a, phone);
        enterCode(a, backend.server.smsCode(phone));
        Backend.await(a::isFinishing);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The value column of the Me page's rows: balance, beans, phone. */
    static String row(View me, int position) {
        ListView list = (ListView) me.findViewById(R.id.lv_user_infos);
        return text(list.getAdapter().getView(position, null, list), R.id.im_value);
    }

    static void awaitToast(String text) throws Exception {
        Backend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Plays the WeChat app: its answer resp to an entry activity, sent the way the SDK's own sender sends. */
    static Intent fromWeChat(Class<?> entry, BaseResp resp) {
        // The message targets this app's entry class and carries the response serialised into a
        // bundle.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.velvero";
        args.targetClassName = entry.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // send starts the target activity on the application; the shadow records the intent, which
        // is returned for launching.
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private WXEntryActivity weChat(SendAuth.Resp answer) {
        // Launches the entry activity with the intent WeChat would have sent it.
        return start(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, answer));
    }

    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp r = new SendAuth.Resp();
        r.errCode = errCode;
        r.code = code;
        return r;
    }

    /** Waits for the login page's dialog, checks its text and presses one of its buttons. */
    private static void answerDialog(String text, int button) throws Exception {
        // Polls until the newest dialog is a showing AlertDialog, since the WeChat answer is
        // handled asynchronously.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the start of the message is compared.
        assertTrue(text(d.getWindow().getDecorView(), android.R.id.message).startsWith(text));
        d.getButton(button).performClick();
        // Idling lets the button's handler and anything it posts run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertBindMode(LoginActivity a) {
        assertEquals("绑定手机号", text(a.getWindow().getDecorView(), R.id.txt_login_resname));
        // In bind mode the WeChat login area is hidden, leaving only phone and code.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.layout_authlogin).getVisibility());
    }

    @Test
    public void phoneLoginRegistersANewPhoneUserThenLogsItInWithANewToken() throws Exception {
        ActivityController<MainActivity> main = main();
        TextView name = (TextView) page(main.get(), MeFragment.class).findViewById(R.id.txt_username);
        assertEquals("点击登录", name.getText().toString());
        name.performClick();
        // Paused so that the resume below makes the Me page read the stored user again.
        main.pause();
        LoginActivity a = start(LoginActivity.class, shadowOf(main.get()).getNextStartedActivity());
        EditText phone = (EditText) a.findViewById(R.id.et_phone_input);
        Button get = (Button) a.findViewById(R.id.btn_get_auth_code);
        // Ten digits keep the code button disabled, and so does an eleven-digit number starting
        // with 2.
        phone.setText("1391111222");
        assertFalse(get.isClickable());
        phone.setText("23911112222");
        assertFalse(get.isClickable());
        askCode(a, "13911112222");
        assertTrue(get.getText().toString().startsWith("重新获取("));
        ((EditText) a.findViewById(R.id.et_authCode_input)).setText("123");
        assertFalse(a.findViewById(R.id.btn_login).isClickable());
        enterCode(a, backend.server.smsCode("13911112222"));
        Backend.await(a::isFinishing);
        User u = UserManager.getInstance().GetLocalUserInfo();
        assertEquals("13911112222", u.getPhone());
        assertEquals(Constant.PHONE_ACCTYPE, u.getAccType());
        String token = TokenManager.getInstance().UserToken();
        assertFalse(token.isEmpty());

        // back on the Me page: the user's phone shows, and a phone account cannot change it
        main.resume();
        ListView list = (ListView) page(main.get(), MeFragment.class).findViewById(R.id.lv_user_infos);
        Backend.await(() -> "13911112222".equals(name.getText().toString()) && list.getAdapter() != null);
        // Clicks the phone row, position 2; for a phone account this only shows a toast.
        list.performItemClick(null, 2, 2);
        awaitToast("手机账户 不能更改手机号码");

        // the same phone again logs the now known user in; the new token replaces the stored one
        logIn(login(), "13911112222");
        // The second login keeps the user id but replaces the stored token.
        assertEquals(u.getUserId(), UserManager.getInstance().GetLocalUserInfo().getUserId());
        assertNotEquals(token, TokenManager.getInstance().UserToken());
    }

    @Test
    public void codeCountdownAndWrongOrMissingInputShowTheCodesMessages() throws Exception {
        LoginActivity a = login();
        // No phone was typed, so the app answers at once without asking the server.
        enterCode(a, "1234");
        awaitToast("电话号码或验证码不能为空");
        // no server to give the key that signs the request
        String domain = Constant.domain;
        // An address where no server answers, restored right after. Without it the code request
        // cannot be signed.
        Constant.domain = "http://127.0.0.1:9/";
        ((EditText) a.findViewById(R.id.et_phone_input)).setText("13911113333");
        a.findViewById(R.id.btn_get_auth_code).performClick();
        awaitToast("网络好像有问题");
        Constant.domain = domain;

        askCode(a, "13911113333");
        enterCode(a, "0000");
        // A wrong code leaves the screen open for another try.
        awaitToast("验证码似乎不对");
        assertFalse(a.isFinishing());

        Button get = (Button) a.findViewById(R.id.btn_get_auth_code);
        // Past the countdown the button reads its initial label again and phone entry is unlocked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("要验证码", get.getText().toString());
        assertTrue(get.isClickable() && a.findViewById(R.id.et_phone_input).isEnabled());
    }

    @Test
    public void weChatLoginOfANewUserBindsAPhoneAndCreatesTheAccount() throws Exception {
        LoginActivity a = login();
        a.findViewById(R.id.btn_wx_login).performClick();
        // The backend treats this WeChat code as a new user, so the first-use dialog appears.
        WXEntryActivity w = weChat(auth(BaseResp.ErrCode.ERR_OK, "newwx"));
        answerDialog("您是第一次使用速位", DialogInterface.BUTTON_POSITIVE);
        // The entry activity finishes once the dialog is answered, leaving the login screen in
        // bind mode.
        assertTrue(w.isFinishing());
        assertBindMode(a);
        logIn(a, "13922223333");
        User u = UserManager.getInstance().GetLocalUserInfo();
        assertEquals(Constant.WX_ACCTYPE, u.getAccType());
        assertEquals("13922223333", u.getPhone());
        assertTrue(u.getNickName().startsWith("微信用户"));

        // that phone now belongs to the WeChat account: a phone login with it gets the server's answer
        LoginActivity b = login();
        askCode(b, "13922223333");
        enterCode(b, backend.server.smsCode("13922223333"));
        awaitToast("电话号码已经被绑定");
    }

    @Test
    public void knownWeChatUserWithoutAPhoneIsAskedToBindOneAndBindsItFromTheMePage() throws Exception {
        LoginActivity a = login();
        weChat(auth(BaseResp.ErrCode.ERR_OK, "knownwx"));
        // Declining to bind finishes the login screen without storing a user or token.
        answerDialog("发现你的账号还没有绑定手机号", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertNull(UserManager.getInstance().GetLocalUserInfo());
        assertTrue(TokenManager.getInstance().UserToken().isEmpty());

        // agreed this time, but the user leaves the page before binding: logged in without a phone
        LoginActivity b = login();
        weChat(auth(BaseResp.ErrCode.ERR_OK, "knownwx"));
        answerDialog("发现你的账号还没有绑定手机号", DialogInterface.BUTTON_POSITIVE);
        assertBindMode(b);
        // Leaving from bind mode keeps the WeChat login, without a phone.
        b.findViewById(R.id.img_login_back).performClick();
        assertTrue(b.isFinishing());

        ActivityController<MainActivity> main = main();
        View me = page(main.get(), MeFragment.class);
        ListView list = (ListView) me.findViewById(R.id.lv_user_infos);
        Backend.await(() -> list.getAdapter() != null);
        assertEquals("微信老用户", text(me, R.id.txt_username));
        assertEquals("点击绑定手机号", row(me, 2));
        // The phone row of a WeChat user without a phone opens the login screen with the bind
        // flag.
        list.performItemClick(null, 2, 2);
        main.pause();
        Intent bind = shadowOf(main.get()).getNextStartedActivity();
        assertTrue(bind.getBooleanExtra(LoginActivity.isBindPhoneFlag, false));
        LoginActivity c = start(LoginActivity.class, bind);
        assertBindMode(c);
        logIn(c, "13933334444");
        main.resume();
        // After binding, resuming the Me page shows the new phone in row 2.
        Backend.await(() -> "13933334444".equals(row(me, 2)));
        assertEquals(Constant.WX_ACCTYPE, UserManager.getInstance().GetLocalUserInfo().getAccType());
    }

    @Test
    public void weChatRefusalsAndFailuresShowTheCodesMessages() throws Exception {
        // Each row pairs a WeChat error code with the toast the entry activity shows; -5 has no
        // named constant here and gets the unknown-error message.
        Object[][] answers = {{BaseResp.ErrCode.ERR_AUTH_DENIED, "微信授权被拒绝"},
                {BaseResp.ErrCode.ERR_USER_CANCEL, "微信授权已取消"}, {-5, "微信授权发生未知错误"},
                {BaseResp.ErrCode.ERR_SENT_FAILED, "未知的微信授权结果"}};
        for (Object[] answer : answers) {
            WXEntryActivity w = weChat(auth((Integer) answer[0], null));
            assertTrue(w.isFinishing());
            assertEquals(answer[1], ShadowToast.getTextOfLatestToast());
        }
        // An intent without any WeChat data is rejected and the activity finishes.
        assertTrue(start(WXEntryActivity.class, new Intent()).isFinishing());
        assertEquals("微信授权参数不合法", ShadowToast.getTextOfLatestToast());

        // a code the sign-in service refuses
        WXEntryActivity w = weChat(auth(BaseResp.ErrCode.ERR_OK, ""));
        Backend.await(w::isFinishing);
        assertEquals("无法获取到微信信息", ShadowToast.getTextOfLatestToast());

        // a sign-in answer without a unionid (an app bound to no open platform account) fails the same way
        ShadowToast.reset();
        w = weChat(auth(BaseResp.ErrCode.ERR_OK, "nounionwx"));
        Backend.await(w::isFinishing);
        assertEquals("无法获取到微信信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closesItselfAfterFiveMinutes() throws Exception {
        ActivityController<LoginActivity> c = backend.build(LoginActivity.class, null);
        final long[] delay = {0};
        final TimerTask[] task = {null};
        // Replaces the timer before setup so the schedule call made during start-up is captured
        // instead of run.
        c.get().ClosePagetimer = new Timer() {
            @Override
            public void schedule(TimerTask t, long d) {
                task[0] = t;
                delay[0] = d;
            }
        };
        c.setup();
        // 5 × 60 × 1000 = 300000 ms, five minutes.
        assertEquals(5 * 60 * 1000, delay[0]);
        // The captured task runs on its own thread, as a Timer would run it, and the test joins it
        // before checking.
        Thread timer = new Thread(task[0]);
        timer.start();
        timer.join();
        assertTrue(c.get().isFinishing());
    }
}
