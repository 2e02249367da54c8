/*
 * Shows the signed-in user's profile: avatar, nickname, and a three-row list of balance, beans and
 * phone. With no local user it shows a login prompt instead. A refresh runs whenever the fragment
 * becomes visible, through onHiddenChanged(false), or resumes while not hidden. It draws the
 * cached local user at once, then GetUserInfo2 fetches fresh data behind a wait dialog and redraws
 * from the local user on success, or toasts the error. Logging out resets the view immediately and
 * runs the remote logout in the background with ClearUserRemote.
 */
package com.velvero.ui.Fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.velvero.R;
import com.velvero.enity.APIResponseErrMsg;
import com.velvero.enity.User;
import com.velvero.manager.UserManager.UserManager;
import com.velvero.ui.LoginActivity;
import com.velvero.ui.MainActivity;
import com.velvero.ui.SettingsActivity;
import com.velvero.ui.adapter.MeInfoAdapter;
import com.velvero.utils.Constant;
import com.velvero.utils.DialogLoadUtil;
import com.velvero.utils.TextUtlis;
import com.velvero.utils.ToastUtils;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class MeFragment extends Fragment{
    private TextView txtMeTv;
    private CircleImageView imgUserIconCiv;
    private TextView txtUsernameTv;
    private ListView lvUserInfosLv;
    private Button BtnLoginOut;
    private ImageView imgSetting;
    /**
     * Starts true because the fragment is added hidden, so onResume does not refresh before the
     * first onHiddenChanged(false) reveals it.
     */
    private boolean isHidden=true;//标记Fragment是否被隐藏了

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_me,container,false);
        initView(view);
        registerListener();
        return view;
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
     * Refreshes only when the fragment is the visible one, since hidden fragments in the same
     * frame are resumed too.
     */
    @Override
    public void onResume() {
        Logger.d("onResume");
        super.onResume();
        // The page-start call is paired with the page-end call in onPause, both keyed by the
        // class's simple name.
        MobclickAgent.onPageStart(MeFragment.class.getSimpleName());
        if (!isHidden){
            Logger.d("重回页面且该Fragment没有隐藏");
            UpdateUserInfo2();
        }

    }

    @Override
    public void onPause() {
        Logger.d("onPause");
        super.onPause();
        MobclickAgent.onPageEnd(MeFragment.class.getSimpleName());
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

    /**
     * Becoming visible re-shows the bottom navigation and reloads the user; hiding only records
     * the state for onResume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("isHidden:"+hidden);
        this.isHidden=hidden;
        if (!hidden){
            MainActivity.HidenBottomNavigation(View.VISIBLE);
            UpdateUserInfo2();
        }
    }

    private void initView(View view) {
        txtMeTv = (TextView) view.findViewById(R.id.txt_me);
        imgUserIconCiv = (CircleImageView) view.findViewById(R.id.img_user_icon);
        txtUsernameTv = (TextView) view.findViewById(R.id.txt_username);
        lvUserInfosLv = (ListView) view.findViewById(R.id.lv_user_infos);
        BtnLoginOut = (Button) view.findViewById(R.id.btn_loginout);
        imgSetting = (ImageView) view.findViewById(R.id.img_setting);
    }

    private void registerListener() {
        lvUserInfosLv.setOnItemClickListener(new lvItemClickListener());
        imgUserIconCiv.setOnClickListener(new vClickListener());
        txtUsernameTv.setOnClickListener(new vClickListener());
        BtnLoginOut.setOnClickListener(new vClickListener());
        imgSetting.setOnClickListener(new vClickListener());
    }

    /**
     * Opens the given preference screen with ACTION_VIEW and a slide-in-from-right transition.
     */
    void showPref(Class<? extends PreferenceActivity> activityClass) {
        Intent intent = new Intent(getActivity(), activityClass);
        intent.setAction(Intent.ACTION_VIEW);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * The avatar and nickname lead to the login screen, so they stay clickable only while no user
     * is shown.
     */
    private void LoginClickable(boolean isLoginClickable) {
        imgUserIconCiv.setClickable(isLoginClickable);
        txtUsernameTv.setClickable(isLoginClickable);
    }

    /**
     * Logged-out state: the info list is hidden rather than removed, and the logout button takes
     * no space.
     */
    private void NonUserInfo() {
        txtUsernameTv.setText("点击登录");
        lvUserInfosLv.setVisibility(View.INVISIBLE);
        BtnLoginOut.setVisibility(View.GONE);
        Picasso.with(getActivity())
                .load(R.mipmap.defautlheadportrait)
                .into(imgUserIconCiv);
        LoginClickable(true);

    }

    /**
     * With a local user, the cached data is drawn first so the screen is not empty while
     * GetUserInfo2 runs. That task redraws from the local user when it finishes.
     */
    private void UpdateUserInfo2() {
        final User UserInfo = UserManager.getInstance().GetLocalUserInfo();
        if (UserInfo == null) {
            NonUserInfo();
        } else {
            UpdateUserInfo(UserInfo);
            new GetUserInfo2().execute();
            LoginClickable(false);
        }
    }

    /**
     * Holds the wait dialog opened by GetUserInfo2's onPreExecute, so its onPostExecute can close
     * it.
     */
    private Dialog dialog;

    /**
     * The row order built here (balance, beans, phone) is the position order lvItemClickListener
     * relies on.
     */
    private void UpdateUserInfo(final User UserInfo) {
        if (UserInfo != null) {
            //用户名
            txtUsernameTv.setText(UserInfo.getNickName());
            lvUserInfosLv.setVisibility(View.VISIBLE);
            BtnLoginOut.setVisibility(View.VISIBLE);
            //头像
            Picasso.with(getActivity())
                    .load(UserInfo.getHeadImg())
                    .placeholder(R.mipmap.defautlheadportrait)
                    .error(R.mipmap.defautlheadportrait)
                    .into(imgUserIconCiv);
            //listview 数据更新
            ArrayList<java.util.HashMap<String, Object>> dataList = new ArrayList<>();
            HashMap<String, Object> barn = new HashMap<>();
            barn.put("icon", R.mipmap.icon_barn);
            barn.put("title", new SpannableString("粮仓："));

            // Balance is divided by 100 and negatives are clamped to zero. For example, 1234 gives
            // "￥12.34" and -50 gives "￥0.00".
            String barnValue = String.format("%s%.2f", "￥", UserInfo.getBalance() / 100.0 >= 0 ? UserInfo.getBalance() / 100.0 : 0.0);
            SpannableString sStr = new SpannableString(barnValue);
            //改变内容颜色
            ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
            // Red is applied to the whole value string, from index 0 to its length.
            sStr.setSpan(span, 0, barnValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            barn.put("value", sStr);

            dataList.add(barn);

            HashMap<String, Object> beans = new HashMap<>();
            beans.put("icon", R.mipmap.icon_beans);
            beans.put("title", new SpannableString("天棒："));
            // %d needs an integral bean count. For example, 5 is shown as "5根".
            beans.put("value", new SpannableString(String.format("%d%s",
                    UserInfo.getBurrencyBeans(),
                    "根")));
            dataList.add(beans);

            HashMap<String, Object> phone = new HashMap<>();
            phone.put("icon", R.mipmap.icon_phone);
            phone.put("title", new SpannableString("手机："));
            // An empty phone shows a bind prompt in place of the number.
            phone.put("value", new SpannableString(
                    String.format("%s",
                            TextUtlis.isEmpty(UserInfo.getPhone()) ? "点击绑定手机号" : UserInfo.getPhone())));
            dataList.add(phone);

            // Each key in the string array maps in order to the view id at the same index in the
            // int array inside R.layout.item_me.
            MeInfoAdapter ma = new MeInfoAdapter(this.getActivity(), lvUserInfosLv,
                    dataList,
                    R.layout.item_me,
                    new String[]{"icon", "title", "value"},
                    new int[]{R.id.im_icon, R.id.im_title, R.id.im_value});
            lvUserInfosLv.setAdapter(ma);
        }
    }

    /**
     * 处理ListView子View的点击事件,绑定手机号事件
     */
    private class lvItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            // Position 0 is the balance row and opens the recharge fragment; position 1 (beans)
            // only logs.
            if (position == 0) {
                Logger.d("粮仓");
                //跳转充值Framgent
                FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.RechargeFragment);
                return;

            } else if (position == 1) {
                Logger.d("天棒");
                return;
            } else if (position == 2) {
                Logger.d("手机");
                User UserInfo = UserManager.getInstance().GetLocalUserInfo();
                // Accounts of the phone account type only get a toast. Other accounts open
                // LoginActivity with isBindPhoneFlag set, to bind a number.
                if (UserInfo.getAccType() == Constant.PHONE_ACCTYPE) {
                    ToastUtils.showShort(MeFragment.this.getActivity(), "手机账户 不能更改手机号码");
                    return;
                } else {
                    Intent intent = new Intent(MeFragment.this.getActivity(), LoginActivity.class);
                    intent.putExtra("isBindPhoneFlag", true);
                    startActivity(intent);
                    return;
                }

            }

        }
    }

    private class vClickListener implements View.OnClickListener {

        /**
         * 处理View的点击事件
         *
         * @param view 被点击的View
         */
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                //跳转到登陆）
                case R.id.img_user_icon:
                    startActivity(new Intent(MeFragment.this.getActivity(), LoginActivity.class));
                    break;
                case R.id.txt_username:
                    startActivity(new Intent(MeFragment.this.getActivity(), LoginActivity.class));
                    break;
                //退出登录
                case R.id.btn_loginout:
                    // The screen switches to the logged-out view before the remote logout runs, so
                    // the user does not wait on the network.
                    NonUserInfo();
                    //友盟统计用户退出
                    MobclickAgent.onProfileSignOff();
                    new ClearUserRemote().execute();
                    break;
                case R.id.img_setting:
                    showPref(SettingsActivity.class);
                    break;


            }
        }
    }

    /**
     * Runs UserManager's Loginout off the main thread; it returns no result and has no UI step.
     */
    private class ClearUserRemote extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            UserManager.getInstance().Loginout();
            return null;
        }
    }

    /**
     * Returns null on success or the error message object, which decides between redrawing and
     * toasting in onPostExecute.
     */
    private class GetUserInfo2 extends AsyncTask<Void, Void, APIResponseErrMsg> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.d("准备开始获取用户信息");

            // The dialog is shown with both boolean flags false, and it stays open until
            // onPostExecute closes it.
            dialog = DialogLoadUtil.showWaitDialog(MeFragment.this.getActivity(), "加载中", false, false);

        }

        @Override
        protected void onPostExecute(APIResponseErrMsg apiResponseErrMsg) {
            super.onPostExecute(apiResponseErrMsg);
            Logger.d("获取用户信息结束");
            // Detached (e.g. the activity was destroyed): its dialog and views are gone.
            if (getActivity() == null) {
                return;
            }
            DialogLoadUtil.closeDialog(dialog);
            if (apiResponseErrMsg != null) {
                ToastUtils.showShort(MeFragment.this.getActivity(), apiResponseErrMsg.getShowMsg());

            } else {
                // Success is read back from the local user store, not from the task's result, so
                // the redraw uses whatever the fetch saved there.
                User UserInfo = UserManager.getInstance().GetLocalUserInfo();
                UpdateUserInfo(UserInfo);
            }
        }

        @Override
        protected APIResponseErrMsg doInBackground(Void... params) {
            // Runs on a background thread; the returned value is passed to onPostExecute on the
            // main thread.
            return UserManager.getInstance().GetUserInfoByuToken();
        }
    }


}
