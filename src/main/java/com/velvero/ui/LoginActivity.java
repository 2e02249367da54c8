/*
 * Signs a user in by phone number plus SMS code or through WeChat authorization, and can bind a
 * phone number to an account. A valid number enables the code request, a sent code starts a
 * 60-second lockout, and a verified code reaches VerifyCodeSure, which updates the phone, creates
 * a WeChat user with it, or logs in or creates a phone user. WeChat results arrive on the Otto
 * bus, and LoginWXUser2 may switch the screen into bind mode. Fields such as Phone, LoginUser,
 * isBindPhone and loginType carry state between these asynchronous steps, and the page closes
 * itself after five minutes.
 */
package com.velvero.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.orhanobut.logger.Logger;
import com.velvero.R;
import com.velvero.enity.APIResponseErrMsg;
import com.velvero.enity.LoginReq;
import com.velvero.enity.User;
import com.velvero.enity.UserReq;
import com.velvero.manager.APIResponseErrManager;
import com.velvero.manager.UserManager.UserManager;
import com.velvero.manager.WXEntryManager;
import com.velvero.utils.Constant;
import com.velvero.utils.DialogLoadUtil;
import com.velvero.utils.OttoBusUtils;
import com.velvero.utils.TextUtlis;
import com.velvero.utils.ToastUtils;
import com.velvero.utils.sharePreferenceUtils.SharePreferenceUtlis;
import com.velvero.wxapi.WXUser;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Of the lifecycle overrides, onCreate, onResume, onPause and onDestroy do real setup and
 * teardown; onStart, onStop and onRestart only log.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Intent extra key. When it is true in the launching intent, onResume opens the screen
     * directly in bind-phone mode.
     */
    public static final String isBindPhoneFlag ="isBindPhoneFlag";

    private TextView txtLoginResname;
    private ImageView imgLoginBack;
    private Button btnGetAuthCode,btnLogin,btnWxLogin;
    /**
     * Fires ClosePage once, 300000 ms (five minutes) after onCreate. It is cancelled in onDestroy,
     * so it cannot finish a page that is already destroyed.
     */
    Timer ClosePagetimer = new Timer();

    /**
     * Phone is captured when the code is requested, not when login is pressed, so later steps use
     * the number the code was sent to. VerifyCode is captured in SureBtn.
     */
    private String Phone,VerifyCode;
    /**
     * Account being bound. In bind mode a null value makes VerifyCodeSure create a WeChat user,
     * and a non-null value makes it update the phone of the existing account.
     */
    private User LoginUser = null;
    /**
     * Shared wait dialog: every task stores its dialog here in onPreExecute and closes it in
     * onPostExecute.
     */
    private Dialog dialog;

    private EditText etPhoneInput,etAuthCodeInput;
    private LinearLayout layoutlAuthLogin;
    /**
     * WeChat profile received from the bus. The WeChat login and creation paths read it, so it
     * must be set before they run.
     */
    private WXUser mWXUser;

    /**
     * Chooses which account VerifyCodeSure creates when binding with no existing user. The WeChat
     * button and a NotUser login set it to WX, and ReInitView resets it to PHONE.
     */
    private LoginType loginType = LoginType.PHONE;

    /**
     * 是否绑定手机号
     */
    private boolean isBindPhone = false;

    @Override
    protected void onStop() {
        Logger.d("OnStop");
        super.onStop();
    }

    @Override
    protected void onResume() {
        Logger.d("onResume");

        super.onResume();
        // Push and analytics are told about the resume here and about the pause in onPause, so the
        // two calls stay paired.
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
        Intent intent = getIntent();

        // The intent flag is read only while the page is not yet in bind mode. Returning to the
        // page after a dialog has switched it to binding therefore does not undo that switch.
        if(!isBindPhone){
            isBindPhone = intent.getBooleanExtra(isBindPhoneFlag,false);

            if(isBindPhone){
                layoutlAuthLogin.setVisibility(View.INVISIBLE);
                txtLoginResname.setText("绑定手机号");
                isBindPhone = true;
                // An empty User makes LoginUser non-null, so after the code is verified
                // VerifyCodeSure updates the phone instead of creating an account.
                LoginUser = new User();
            }
        }
    }

    @Override
    protected void onStart() {
        Logger.d("onStart");
        super.onStart();
    }


    @Override
    protected void onDestroy() {
        Logger.d("onDestroy");
        super.onDestroy();
        // Unregisters the subscriber registered in onCreate, so no WXUser event reaches a
        // destroyed page.
        OttoBusUtils.getInstance().unregister(this);
        //必须把定时器停了
        ClosePagetimer.cancel();
        // Stops countdown ticks that would otherwise keep updating the code button after the page
        // is gone.
        ValidCodeCountDownTimer.cancel();
    }

    @Override
    protected void onPause() {
        Logger.d("onPause");
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        Logger.d("onRestart");
        super.onRestart();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Registration must happen before the WeChat button is used, because the authorization
        // result arrives only through LoginBusEvent.
        OttoBusUtils.getInstance().register(this);
        initView();
        registerListener();

        //这里设置多长时间关闭此页面
        ClosePagetimer.schedule(new ClosePage(), 300000);
    }

    @Override
    public void onBackPressed() {
        Logger.d("返回按钮被按下");
        BackPressed();
    }

    /**
     * Runs on the Timer's background thread and simply finishes the page when the five-minute
     * limit expires.
     */
    private class ClosePage extends TimerTask{

        @Override
        public void run() {
            finish();
        }
    };



    private void initView(){
        txtLoginResname  = (TextView)findViewById(R.id.txt_login_resname);
        imgLoginBack = (ImageView)findViewById(R.id.img_login_back);

        etPhoneInput = (EditText)findViewById(R.id.et_phone_input);
        etAuthCodeInput = (EditText)findViewById(R.id.et_authCode_input);

        btnGetAuthCode =(Button)findViewById(R.id.btn_get_auth_code);
        btnLogin =(Button)findViewById(R.id.btn_login);
        //刚上去是灰色的,不可以点击
        btnLogin.setClickable(false);
        btnWxLogin =(Button)findViewById(R.id.btn_wx_login);

        layoutlAuthLogin = (LinearLayout)findViewById(R.id.layout_authlogin);
    }

    /**
     * One listener class handles all four clicks by view id, and the two text watchers decide when
     * the code and login buttons become usable.
     */
    private void registerListener(){
        etPhoneInput.addTextChangedListener(new PhoneEditChangedListener());
        etAuthCodeInput.addTextChangedListener(new ValidCodeEditChangedListener());

        imgLoginBack.setOnClickListener(new MyClickListener());
        btnGetAuthCode.setOnClickListener(new MyClickListener());
        btnLogin.setOnClickListener(new MyClickListener());
        btnWxLogin.setOnClickListener(new MyClickListener());
        //设置点击监听会让按钮又可以点击, 刚上去仍是灰色的,不可以点击
        btnGetAuthCode.setClickable(false);
        btnLogin.setClickable(false);


    }

    /**
     * Receives the WeChat profile posted on the Otto bus after authorization. A null profile means
     * authorization failed, so mWXUser is cleared and no later step can use a stale profile.
     * Otherwise the login starts with LoginWXUser2.
     */
    @Subscribe
    public void LoginBusEvent(WXUser wxUser) {

        if (wxUser == null) {
            Logger.d("授权微信获取信息失败");
            ToastUtils.showShort(this, "您授权获取微信账户相关信息好像出了错误,请用其他方式登录.");
            mWXUser = null;
        } else {
            mWXUser = wxUser;
            new LoginWXUser2().execute();
        }
    }

    /**
     * Reads the trimmed code and verifies it together with the Phone captured when the code was
     * requested. Only a successful check continues to VerifyCodeSure.
     */
    private void SureBtn(){
         VerifyCode = etAuthCodeInput.getText().toString().trim();
        new VerifyCode2().execute();

    }
    /**
     * Decision after a verified code. When not binding, the app logs in or creates a phone user.
     * When binding with an existing LoginUser, it updates that user's phone. When binding with no
     * user and loginType WX, it creates a WeChat account carrying the verified phone. ALI does
     * nothing, and PHONE only logs.
     */
    private void VerifyCodeSure(){
        if(isBindPhone){
            if(LoginUser == null){
                switch(loginType){
                    case ALI:
                        break;
                    case WX:
                        UserReq userReq = new UserReq();
                        userReq.setUnionid(mWXUser.getUnionId());
                        userReq.setAccType(Constant.WX_ACCTYPE);
                        userReq.setPushId(SharePreferenceUtlis.GetString("JPushRegistrationId"));

                        userReq.setUsername(mWXUser.getOpenId());
                        userReq.setHeadImg(mWXUser.getHeadimgurl());
                        userReq.setNickName(mWXUser.getNickName());

                        userReq.setSex(mWXUser.getSex());
                        userReq.setCity(mWXUser.getProvince());
                        //用手机电话作为最新的电话
                        userReq.setPhone(Phone);
                        new CreateUserForThird().execute(userReq);
                        break;
                    default:
                        Logger.d("未知的第三方账户登陆类型");
                        break;
                }
            }else{
                new UpdatePhone2().execute();
            }
        }else {
            new LoginAndCreatePhoneUser2().execute();
        }
    }
    private void BackPressed(){
        finish();
    }

    /**
     * Restores the plain phone-login state after a failed account creation: auth layout visible,
     * title back to login, no bound user, PHONE type and bind mode off.
     */
    private void ReInitView(){
        layoutlAuthLogin.setVisibility(View.VISIBLE);
        txtLoginResname.setText("登录");
        LoginUser = null;
        loginType = LoginType.PHONE;
        isBindPhone = false;
    }

    /**
     * 正则表达式：验证手机号
     */
    public static boolean checkCellphone(String cellphone) {
        // Accepts exactly 11 digits starting with 1. For example, "13812345678" matches, while
        // "1381234567" (10 digits) and "23812345678" do not. The pattern is compiled on every
        // call, which happens on each change to the phone field.
        Pattern p = Pattern.compile("^1[0-9]{10}$");
        Matcher m = p.matcher(cellphone);
        return m.matches();
    }

    /**
     * Shown when a WeChat login finds an account that is new or has no phone. LoginUser is already
     * set at this point, so a bind started from here leads VerifyCodeSure to UpdatePhone2.
     */
    private void Showdialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);

        builder.setMessage("发现你的账号还没有绑定手机号,为了能够正确及时的收到我们的取餐通知信息，请先绑定您的手机号再使用!");

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining to bind logs the user out. Local user info is cleared at once, the
                // remote clear runs off the main thread, and the page closes.
                UserManager.getInstance().ClearUserInfo();
                new AsyncTask<Void,Void,Void>(){
                    @Override
                    protected Void doInBackground(Void... params) {
                        UserManager.getInstance().ClearUserRemote();
                        return null;
                    }
                }.execute();
                finish();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Hides the auth layout and enters bind mode. The user then requests and enters a
                // code just as in phone login.
                layoutlAuthLogin.setVisibility(View.INVISIBLE);
                txtLoginResname.setText("绑定手机号");
                isBindPhone = true;
            }
        });

        builder.show();
    }

    /**
     * Shown when the server reports no account for the WeChat user. The positive button enters
     * bind mode, and with LoginUser null, binding then goes to CreateUserForThird.
     */
    private void Showdialog2(){
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);

        builder.setMessage("您是第一次使用速位,为了能够正确及时的收到我们的取餐通知信息，请先绑定您的手机号再使用!");

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserReq userReq = new UserReq();
                userReq.setUnionid(mWXUser.getUnionId());
                userReq.setAccType(Constant.WX_ACCTYPE);
                userReq.setPushId(SharePreferenceUtlis.GetString("JPushRegistrationId"));
                userReq.setUsername(mWXUser.getOpenId());
                userReq.setHeadImg(mWXUser.getHeadimgurl());
                userReq.setNickName(mWXUser.getNickName());

                userReq.setSex(mWXUser.getSex());
                userReq.setCity(mWXUser.getProvince());
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                layoutlAuthLogin.setVisibility(View.INVISIBLE);
                txtLoginResname.setText("绑定手机号");
                isBindPhone = true;
            }
        });

        builder.show();
    }

    /**
     * PHONE is the default and WX marks a WeChat flow. ALI has no handling in VerifyCodeSure.
     */
    public enum  LoginType{
        PHONE,WX,ALI;
    }

    /**
     * 手机号码输入监听事件
     */
    private class PhoneEditChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            Logger.d("输入文本之前的状态 文本内容:" + charSequence +
                    " start:" + start + " count:" + count + " after:" + after);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Re-checked on every change. The code button turns orange and clickable only while
            // the whole text is a valid number. For example, typing the 11th digit enables it and
            // deleting one digit disables it again.
            if (LoginActivity.checkCellphone(charSequence.toString())) {
                btnGetAuthCode.setBackgroundResource(R.drawable.btn_radious_orange_shap);
                btnGetAuthCode.setClickable(true);
            } else {
                btnGetAuthCode.setBackgroundResource(R.drawable.btn_radious_gray_shap);
                btnGetAuthCode.setClickable(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            Logger.d("输入文本之后的状态 文本内容:" + editable.toString());
        }
    }

    /**
     * 验证码输入监听
     */
    private class ValidCodeEditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // 验证码内容不写入日志
            Logger.d("输入文本之前的状态 start:" + start + " count:" + count + " after:" + after);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // More than three characters enables login, so a 4-character code is the shortest
            // accepted here. The server decides whether the code is correct.
            if (charSequence.length() > 3) {
                btnLogin.setBackgroundResource(R.drawable.btn_radious_orange_shap);
                btnLogin.setClickable(true);
            } else {
                btnLogin.setBackgroundResource(R.drawable.btn_radious_gray_shap);
                btnLogin.setClickable(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            Logger.d("输入文本之后的状态 文本长度:" + editable.length());

        }
    }
    class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Routes the back image and the three buttons through one switch on the view id.
            int id = v.getId();
            switch (id) {
                //返回按钮
                case R.id.img_login_back:
                    finish();
                    break;
                //获取验证码按钮
                case R.id.btn_get_auth_code:
                    Logger.d("点击了获取验证码按钮");
                    // The number is captured here and reused by verification and login. That is
                    // why the phone field is locked once the code has been sent.
                    Phone = etPhoneInput.getText().toString().trim();
                    new SendValidCodeReq2().execute();
                    break;
                //确定按钮
                case R.id.btn_login:
                    Logger.d("点击了确定按钮");
                    SureBtn();
                    break;
                //微信登陆
                case R.id.btn_wx_login:
                    // WX is set before authorization starts, so a later bind with no existing
                    // account creates a WeChat user. The result comes back through LoginBusEvent.
                    loginType = LoginType.WX;
                    WXEntryManager.getInstance().GetWeChatTmpCode();
                    break;
            }
        }
    }
/*-----------------------------API操作类--------------------------------------*/
   /*
    * 获取验证码倒数计时器
    */
    CountDownTimer ValidCodeCountDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks every 1000 ms over 60000 ms, and the label shows whole seconds left; for
            // example, 42500 ms shows 42. Each tick forces the button gray and unclickable again,
            // so it stays locked for the full minute.
            btnGetAuthCode.setText(String.format("重新获取(%d秒)", millisUntilFinished / 1000));
            btnGetAuthCode.setClickable(false);
            btnGetAuthCode.setBackgroundResource(R.drawable.btn_radious_gray_shap);
        }

        @Override
        public void onFinish() {
            // When the minute ends, the phone field is editable again and a code can be requested
            // anew, possibly for a different number.
            etPhoneInput.setEnabled(true);
            btnGetAuthCode.setText("要验证码");
            btnGetAuthCode.setClickable(true);
            btnGetAuthCode.setBackgroundResource(R.drawable.btn_radious_orange_shap);
        }
    };
    /**
     * 修改手机号码
     */
    private class UpdatePhone2 extends AsyncTask<Void,Void,APIResponseErrMsg>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogLoadUtil.showWaitDialog(LoginActivity.this, "请稍候", false, false);
        }

        @Override
        protected void onPostExecute(APIResponseErrMsg apiResponseErrMsg) {
            super.onPostExecute(apiResponseErrMsg);
            DialogLoadUtil.closeDialog(dialog);
            // A null error object means the phone was updated, and the page closes. Any error is
            // shown, and the user stays on the page to retry.
            if(apiResponseErrMsg != null){
                ToastUtils.showShort(LoginActivity.this,apiResponseErrMsg.getShowMsg());
            }else{
                finish();
            }
        }

        @Override
        protected APIResponseErrMsg doInBackground(Void... params) {
            // Sends the Phone captured at code request, which VerifyCode2 has just verified.
            return UserManager.getInstance().UpdatePhone2(Phone);
        }
    }

    /**
     * 修改手机号码
     */
    private class UpdatePhone extends AsyncTask<Void,Void,Integer>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogLoadUtil.showWaitDialog(LoginActivity.this, "请稍候", false, false);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            DialogLoadUtil.closeDialog(dialog);
            // Integer status where 0 means success. Any other value shows a generic failure toast
            // and keeps the page open.
            if(result != 0){
                ToastUtils.showShort(LoginActivity.this,"更新电话号码好像没成功");
            }else{
                finish();
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return UserManager.getInstance().UpdatePhone(Phone);
        }
    }

    /**
     * 验证手机验证码接口2
     */

    private class VerifyCode2 extends AsyncTask<Void,Void,APIResponseErrMsg>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogLoadUtil.showWaitDialog(LoginActivity.this, "请稍候", false, false);
        }

        @Override
        protected void onPostExecute(APIResponseErrMsg apiResponseErrMsg) {
            super.onPostExecute(apiResponseErrMsg);
            DialogLoadUtil.closeDialog(dialog);
            // Only a null error continues the flow. Any error stops here with its message, and no
            // state changes.
            if(apiResponseErrMsg != null){
                ToastUtils.showShort(LoginActivity.this,apiResponseErrMsg.getShowMsg());
            }else{
                VerifyCodeSure();
            }
        }

        @Override
        protected APIResponseErrMsg doInBackground(Void... params) {
            return UserManager.getInstance().VerifyCode2(Phone,VerifyCode);
        }
    }


    /**
     * 验证手机验证码接口
     */

    private class VerifyCode extends AsyncTask<Void,Void,Integer>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogLoadUtil.showWaitDialog(LoginActivity.this, "请稍候", false, false);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            DialogLoadUtil.closeDialog(dialog);
            if(integer != 0){
                ToastUtils.showShort(LoginActivity.this,"验证码似乎不对");
            }else{
                VerifyCodeSure();
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // An empty code or phone short-circuits to -1 without a network call, which
            // onPostExecute reports as a wrong code.
            if(!VerifyCode.isEmpty() && !Phone.isEmpty()){
                return UserManager.getInstance().VerifyCode(Phone,VerifyCode);
            }else{
                return -1;
            }
        }
    }
    /*
     * 发送手机验证码API
     */
    private class SendValidCodeReq2 extends AsyncTask<Void, Void, APIResponseErrMsg> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogLoadUtil.showWaitDialog(LoginActivity.this, "请稍候", false, false);
        }

        @Override
        protected void onPostExecute(APIResponseErrMsg apiResponseErrMsg) {
            super.onPostExecute(apiResponseErrMsg);
            DialogLoadUtil.closeDialog(dialog);
            if (apiResponseErrMsg != null) {
                ToastUtils.showShort(LoginActivity.this,apiResponseErrMsg.getShowMsg());
            } else {
                // The countdown and the field lock start only after the server accepts the
                // request, so a failed send leaves the button available for another try.
                ValidCodeCountDownTimer.start();
                etPhoneInput.setEnabled(false);
            }
        }

        @Override
        protected APIResponseErrMsg doInBackground(Void... params) {
            return UserManager.getInstance().SendValidCodeReq2(Phone);
        }
    }
   /*
    * 发送手机验证码API
    */
    private class SendValidCodeReq extends AsyncTask<Void,Void,Integer>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogLoadUtil.showWaitDialog(LoginActivity.this,"请稍候",false,false);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            DialogLoadUtil.closeDialog(dialog);


            // Status 0 means the code was sent. Any other value shows a retry message and leaves
            // the phone field editable.
            if(integer != 0){
                ToastUtils.showShort(LoginActivity.this,"发送验证码失败 请稍后再试");
            }else{
                ValidCodeCountDownTimer.start();
                etPhoneInput.setEnabled(false);
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return UserManager.getInstance().SendValidCodeReq(Phone);
        }
    }

     /*
     * 创建第三方用户接口
     */
    private class CreateUserForThird extends AsyncTask<UserReq,Void,APIResponseErrMsg> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogLoadUtil.showWaitDialog(LoginActivity.this,"请稍候",false,false);
        }

        @Override
        protected void onPostExecute(APIResponseErrMsg apiResponseErrMsg) {
            super.onPostExecute(apiResponseErrMsg);
            DialogLoadUtil.closeDialog(dialog);
            if (apiResponseErrMsg != null) {
                ToastUtils.showShort(LoginActivity.this,apiResponseErrMsg.getShowMsg());
            }else{
                //获取用户信息失败的话是在此出.
                if(UserManager.getInstance().GetCurrentUser() == null){
                    // A call that reports no error but leaves no current user is still treated as
                    // failure and shown with the generic -1 message.
                    ToastUtils.showShort(LoginActivity.this,APIResponseErrManager.getInstance().GetAPIResponseErrMsg(-1,"").getShowMsg());

                }else{
                    finish();
                }
            }
        }

        @Override
        protected APIResponseErrMsg doInBackground(UserReq... userReqs) {
            // An empty argument list returns the error from GetCreateUserInfoNull instead of
            // calling the server.
            if(userReqs.length == 0){
              return   APIResponseErrManager.getInstance().GetCreateUserInfoNull();
            }
            return UserManager.getInstance().CreateUser2(userReqs[0]);
        }
    }

    /*
     * 创建用户接口
     */
    private class CreateUser extends AsyncTask<UserReq,Void,User> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogLoadUtil.showWaitDialog(LoginActivity.this,"请稍候",false,false);
        }

        @Override
        protected void onPostExecute(User user) {
            super.onPostExecute(user);
            DialogLoadUtil.closeDialog(dialog);
            // A null user or a user id of -1 counts as failure. ReInitView then drops back to
            // plain phone login, so the page does not stay in bind mode.
            if(user == null){
                ToastUtils.showShort(LoginActivity.this,"创建用户失败");
                ReInitView();
            }else if(user.getUserId() == -1){
                ToastUtils.showShort(LoginActivity.this,"获取用户信息不正确");
                ReInitView();
            }else{
                finish();
            }
        }

        @Override
        protected User doInBackground(UserReq... userReqs) {
            if(userReqs.length == 0){
                return null;
            }
            return UserManager.getInstance().CreateUser(userReqs[0]);
        }
    }

    /**
     * 同时登陆或者创建电话用户
     */
    private class LoginAndCreatePhoneUser2 extends AsyncTask<Void,Void,APIResponseErrMsg>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogLoadUtil.showWaitDialog(LoginActivity.this,"请稍候",false,false);

        }

        @Override
        protected void onPostExecute(APIResponseErrMsg aPIResponseErrMsg) {
            super.onPostExecute(aPIResponseErrMsg);

            DialogLoadUtil.closeDialog(dialog);
            if(aPIResponseErrMsg != null){
                ToastUtils.showShort(LoginActivity.this,aPIResponseErrMsg.getShowMsg());
            }else{
                finish();
            }

        }

        @Override
        protected APIResponseErrMsg doInBackground(Void... params) {
            // No error with a current user returns null, which means success. No error but no
            // current user returns the generic -1 error. NotUser returns the result of creating a
            // phone user instead, so a first login registers the number. Any other error is
            // returned unchanged.
            APIResponseErrMsg apiResponseErrMsg =UserManager.getInstance().Login2(new LoginReq(Phone,Constant.PHONE_ACCTYPE));

            if(apiResponseErrMsg == null && UserManager.getInstance().GetCurrentUser() != null){
                return null;
            }else if(apiResponseErrMsg == null){
                return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(-1,"");
            }else if(apiResponseErrMsg.getErrCode() == APIResponseErrManager.NotUser){
                apiResponseErrMsg = UserManager.getInstance().CreateUser2(GeneratePhoneUserReq());
            }

            return apiResponseErrMsg;
        }
         /**
          * Phone-only accounts use the number as username, phone, union id and nickname. The
          * stored JPush registration id is sent as the push id.
          */
         private UserReq GeneratePhoneUserReq(){
            UserReq userReq = new UserReq();
            userReq.setUsername(Phone);
            userReq.setPhone(Phone);
            userReq.setUnionid(Phone);
            userReq.setNickName(Phone);
            userReq.setAccType(Constant.PHONE_ACCTYPE);
            userReq.setPushId(SharePreferenceUtlis.GetString("JPushRegistrationId"));
            return userReq;
        }
    }

    /**
     * 同时登陆或者创建电话用户
     */
    private class LoginAndCreatePhoneUser extends AsyncTask<Void,Void,User>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogLoadUtil.showWaitDialog(LoginActivity.this,"请稍候",false,false);

        }

        @Override
        protected void onPostExecute(User user) {
            super.onPostExecute(user);

            DialogLoadUtil.closeDialog(dialog);
            if(user == null){
                ToastUtils.showShort(LoginActivity.this,"获取用户信息失败");
            }else{
                finish();
            }

        }

        @Override
        protected User doInBackground(Void... voids) {
            // A null login result or a user id of -1 both mean no account, and either one leads to
            // CreateUser with the phone request.
            User user = UserManager.getInstance().Login(new LoginReq(Phone,Constant.PHONE_ACCTYPE));
            if(user == null){
                user = UserManager.getInstance().CreateUser(GeneratePhoneUserReq());
            }
            if(user.getUserId() == -1){
                user = UserManager.getInstance().CreateUser(GeneratePhoneUserReq());
            }
            return user;
        }
        private UserReq GeneratePhoneUserReq(){
            UserReq userReq = new UserReq();
            userReq.setUsername(Phone);
            userReq.setPhone(Phone);
            userReq.setUnionid(Phone);
            userReq.setNickName(Phone);
            userReq.setAccType(Constant.PHONE_ACCTYPE);
            userReq.setPushId(SharePreferenceUtlis.GetString("JPushRegistrationId"));
            return userReq;
        }
    }

    private class CreatteWXUser extends AsyncTask<Void,Void,User>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogLoadUtil.showWaitDialog(LoginActivity.this,"请稍候",false,false);
        }

        @Override
        protected void onPostExecute(User user) {
            super.onPostExecute(user);
            DialogLoadUtil.closeDialog(dialog);
            if(user == null){
                ToastUtils.showShort(LoginActivity.this,"创建用户失败");
            }else{
               finish();
            }
        }

        @Override
        protected User doInBackground(Void... voids) {
            // Builds the same WeChat request as VerifyCodeSure, including the verified Phone, and
            // creates the user through the CreateUser call that returns a User.
            UserReq userReq = new UserReq();
            userReq.setUnionid(mWXUser.getUnionId());
            userReq.setAccType(Constant.WX_ACCTYPE);
            userReq.setPushId(SharePreferenceUtlis.GetString("JPushRegistrationId"));

            userReq.setUsername(mWXUser.getOpenId());
            userReq.setHeadImg(mWXUser.getHeadimgurl());
            userReq.setNickName(mWXUser.getNickName());

            userReq.setSex(mWXUser.getSex());
            userReq.setCity(mWXUser.getProvince());
            userReq.setPhone(Phone);
            return UserManager.getInstance().CreateUser(userReq);
        }
    }

    /**
     * 用户登陆，获取User信息
     */
    private class LoginWXUser2 extends AsyncTask<Void,Void,APIResponseErrMsg>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogLoadUtil.showWaitDialog(LoginActivity.this,"请稍候",false,false);
        }

        @Override
        protected void onPostExecute(APIResponseErrMsg apiResponseErrMsg) {
            super.onPostExecute(apiResponseErrMsg);

            DialogLoadUtil.closeDialog(dialog);
            // LoginUser is refreshed from the manager whatever the outcome, so it reflects the
            // current user the login left behind. VerifyCodeSure later checks whether it is null
            // to choose between update and create.
            LoginUser = UserManager.getInstance().GetCurrentUser();
            if(apiResponseErrMsg != null){
                //这里是获取Not  User异常交给微信创建页面
                if(apiResponseErrMsg.getErrCode() == APIResponseErrManager.NotUser){
                    // WX is set so that binding after this dialog creates a WeChat account
                    // carrying the verified phone.
                    loginType = LoginType.WX;
                    Showdialog2();
                }else{
                    ToastUtils.showShort(LoginActivity.this,apiResponseErrMsg.getShowMsg());
                }

            }else{
                //获取用户信息失败的话是在此出.
                if(LoginUser == null){
                    ToastUtils.showShort(LoginActivity.this,APIResponseErrManager.getInstance().GetAPIResponseErrMsg(-1,"").getShowMsg());

                }else{

                    // A new account (isnew "1") or an empty phone must be bound first. Otherwise
                    // the login is complete and the page closes.
                    if("1".equals(LoginUser.getIsnew()) || TextUtlis.isEmpty(LoginUser.getPhone())){
                        Showdialog();
                    }else{
                        finish();
                    }
                }


            }
        }

        @Override
        protected APIResponseErrMsg doInBackground(Void... voids) {
            // WeChat accounts log in by union id with the WeChat account type.
            return UserManager.getInstance().Login2(new LoginReq(mWXUser.getUnionId(),Constant.WX_ACCTYPE));
        }
    }

    /**
     * 用户登陆，获取User信息
     */
    private class LoginWXUser extends AsyncTask<Void,Void,User>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogLoadUtil.showWaitDialog(LoginActivity.this,"请稍候",false,false);
        }

        @Override
        protected void onPostExecute(User user) {
            super.onPostExecute(user);

            DialogLoadUtil.closeDialog(dialog);

            // A null user is an error, and user id -1 means no account, which is handled like
            // NotUser in LoginWXUser2. Any other user is logged in.
            if(user == null){
                ToastUtils.showShort(LoginActivity.this,"登录发生错误");
            }else if(user.getUserId() == -1){
                loginType = LoginType.WX;
                Showdialog2();
            }else{
                // Stored before the bind check, so a bind started from Showdialog updates this
                // user's phone.
                LoginUser = user;
                if("1".equals(user.getIsnew()) || TextUtlis.isEmpty(user.getPhone())){
                    Showdialog();
                }else{
                    finish();
                }

            }
        }

        @Override
        protected User doInBackground(Void... voids) {
            // Same login request as LoginWXUser2, but the User is returned directly instead of an
            // error object.
            return UserManager.getInstance().Login(new LoginReq(mWXUser.getUnionId(),Constant.WX_ACCTYPE));
        }
    }

}
