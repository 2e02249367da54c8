/*
 * Hosts the app's fragment-based screens under one activity. onCreate stores the bottom bar, the
 * tab labels and the badge in static fields, then registers seven fragments with FragmentManager
 * and shows the restaurant screen. It then requests runtime permissions and replays the launch
 * intent through onNewIntent, so a "StartFragment" extra can replace that first screen. Static
 * helpers let other classes toggle the bottom bar, the badge count and the tab selection without
 * holding the activity; they act on the views stored by the latest initView. Back presses step
 * from child screens to their parent, and onResume refreshes the untaken-order badge in the
 * background.
 */
package com.velvero.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.jauker.widget.BadgeView;
import com.orhanobut.logger.Logger;
import com.velvero.R;
import com.velvero.enity.UnionPayResult;
import com.velvero.manager.HistoryOrdersManager;
import com.velvero.ui.Fragment.DishesFragment;
import com.velvero.ui.Fragment.FragmentManager;
import com.velvero.ui.Fragment.MeFragment;
import com.velvero.ui.Fragment.OrderHistoryFragment;
import com.velvero.ui.Fragment.OrderStatusFragment;
import com.velvero.ui.Fragment.PayFragment;
import com.velvero.ui.Fragment.RechargeFragment;
import com.velvero.ui.Fragment.RestaurantFragment;
import com.velvero.utils.IconBageUtils;
import com.velvero.utils.OttoBusUtils;
import com.velvero.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {

    //点击两次退出应用的标记
    private static volatile Boolean isExit = false;
    private Toolbar toolbar;

    /**
     * Set by initView; HidenBottomNavigation dereferences it without a null check, so it must only
     * be called after onCreate has run.
     */
    private static RelativeLayout bottomNavigations;

    private TextView txtTest;
    private static TextView txtBadg;
    /**
     * Request code passed to requestPermissions in getPermissions.
     */
    private final int SDK_PERMISSION_REQUEST = 127;
    /**
     * Starts unset and gets a text line appended for each storage or phone permission for which
     * addPermission returns true.
     */
    private String permissionInfo;
    /**
     * Set in initView; SetBadgeViewCount uses it without a null check, so calls are only valid
     * after onCreate.
     */
    private static BadgeView badgeView;

    /**
     * Iterated on every touch event, so registering or unregistering from inside a TouchEvent
     * callback would make the for-each throw ConcurrentModificationException.
     */
    private ArrayList<MainActivityTouchEventListener> MainActivityTouchEventListeners = new ArrayList<>();

    /**
     * The three tab labels are null-checked by every helper that touches them, so those helpers
     * are callable before initView.
     */
    private static TextView txtBotRes;
    private static TextView txtBotOrder;
    private static TextView txtBotMy;


    /**
     * Names the three bottom tabs for BottomNavTxtSelectedStatus and SetBottomNavTxtSelected.
     */
    public enum BottomNavTextView {
        RES, OH, ME
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        initFragment();
        getPermissions();
        // Must follow initFragment, because onNewIntent uses the FragmentManager singleton; a
        // StartFragment extra then replaces the ResFragment already shown.
        onNewIntent(getIntent());
    }

    @Override
    protected void onStart() {
        Logger.d("onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.d("onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Logger.d("onDestroy");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Logger.d("onBackPressed");
        BackPressed();
    }

    @Override
    protected void onPause() {
        Logger.d("onPause");
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        Logger.d("onResume");
        super.onResume();
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);

        // A new task runs on each resume, so the badge is recounted whenever the user returns to
        // this screen.
        new QueryOrders2().execute();
    }

    @Override
    protected void onRestart() {
        Logger.d("onRestart");
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("onActivityResult");
        // Only the "pay_result" extra is handled, and requestCode and resultCode are ignored; the
        // string is forwarded on the Otto bus as a UnionPayResult for whichever subscriber handles
        // payments.
        if (data != null && data.getExtras() != null && data.getExtras().containsKey("pay_result")) {
            String payResult = data.getExtras().getString("pay_result");
            OttoBusUtils.getInstance().post(new UnionPayResult(payResult));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.d("onNewIntent");
        super.onNewIntent(intent);
        // A missing extra yields null and leaves the current fragment; an extra of another
        // Serializable type would throw ClassCastException here.
        FragmentManager.Fragments startFragment = (FragmentManager.Fragments) intent.getSerializableExtra("StartFragment");
        if (startFragment != null) {
            Logger.d("asc:" + startFragment);
            FragmentManager.getInstance().ShowFragment(startFragment);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listeners see every event before normal dispatch, in registration order, whether or not
        // a view later consumes it; they cannot stop dispatch.
        for (MainActivityTouchEventListener mainActivityTouchEventListener :
                MainActivityTouchEventListeners) {
            mainActivityTouchEventListener.TouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface MainActivityTouchEventListener {
        void TouchEvent(MotionEvent ev);
    }

    /**
     * ArrayList allows duplicates, so a listener added twice is called twice per event.
     */
    public void RegisterTouchEnevtListener(MainActivityTouchEventListener mainActivityTouchEventListener) {
        MainActivityTouchEventListeners.add(mainActivityTouchEventListener);
    }

    /**
     * Removes only the first matching occurrence; unregistering a listener that was never added
     * does nothing.
     */
    public void UnRegisterTouchEventListener(MainActivityTouchEventListener mainActivityTouchEventListener) {
        MainActivityTouchEventListeners.remove(mainActivityTouchEventListener);
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar still becomes the support action bar even though the next lines hide it.
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.mipmap.ic_launcher);
        toolbar.setVisibility(View.GONE);

        bottomNavigations = (RelativeLayout) findViewById(R.id.bottom_navigations);

        txtTest = (TextView) findViewById(R.id.txt_test);

        txtBotRes = (TextView) findViewById(R.id.txt_bottom_res);
        // Each tab gets its own listener instance, and MainAcvityClickListener tells them apart by
        // view id.
        txtBotRes.setOnClickListener(new MainAcvityClickListener());

        txtBotOrder = (TextView) findViewById(R.id.txt_bottom_orders);
        txtBotOrder.setOnClickListener(new MainAcvityClickListener());

        txtBotMy = (TextView) findViewById(R.id.txt_bottom_my);
        txtBotMy.setOnClickListener(new MainAcvityClickListener());

        txtBadg = (TextView) findViewById(R.id.txt_badg);
        badgeView = new BadgeView(this);//自定义的BadgeView;
        badgeView.setTextSize(8);
        // The badge draws over txtBadg, and SetBadgeViewCount later changes only its number.
        badgeView.setTargetView(txtBadg);//你要显示Tip的控件

    }


    private void initFragment() {
        // Each enum key maps to one fragment instance created here; FragmentManager switches among
        // these instances.
        HashMap<FragmentManager.Fragments, Fragment> FragmentsMap = new HashMap<>();
        FragmentsMap.put(FragmentManager.Fragments.ResFragment, new RestaurantFragment());
        FragmentsMap.put(FragmentManager.Fragments.PayFragment, new PayFragment());
        FragmentsMap.put(FragmentManager.Fragments.OrderHistoryFragment, new OrderHistoryFragment());
        FragmentsMap.put(FragmentManager.Fragments.MeFragment, new MeFragment());
        FragmentsMap.put(FragmentManager.Fragments.DishesFragment, new DishesFragment());
        FragmentsMap.put(FragmentManager.Fragments.RechargeFragment, new RechargeFragment());
        FragmentsMap.put(FragmentManager.Fragments.OrderStatusFragment, new OrderStatusFragment());

        // Creates the singleton that every later FragmentManager.getInstance() call in this class
        // depends on, so it must run before ShowFragment.
        FragmentManager.CreateFragmentManagerInstance(this, getFragmentManager(), FragmentsMap);
        FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.ResFragment);
    }

    public static void HidenBottomNavigation(int visibility) {
        // Takes a View visibility constant such as View.GONE or View.VISIBLE and applies it
        // unchanged.
        bottomNavigations.setVisibility(visibility);
    }

    public static void SetBadgeViewCount(int count) {
        badgeView.setBadgeCount(count);
    }


    private static void ClearSelected() {
        // Null checks keep this callable before initView has stored the views.
        if (txtBotRes != null) {
            txtBotRes.setSelected(false);
        }
        if (txtBotOrder != null) {
            txtBotOrder.setSelected(false);
        }
        if (txtBotMy != null) {
            txtBotMy.setSelected(false);
        }
    }

    public static boolean BottomNavTxtSelectedStatus(BottomNavTextView bottomNavTextView) {
        // Returns false for a tab whose view is not set yet, the same as for an unselected tab.
        boolean Status = false;
        switch (bottomNavTextView) {
            case RES:
                if (txtBotRes != null) {
                    Status = txtBotRes.isSelected();
                }
                break;
            case OH:
                if (txtBotOrder != null) {
                    Status = txtBotOrder.isSelected();
                }
                break;
            case ME:
                if (txtBotMy != null) {
                    Status = txtBotMy.isSelected();
                }
                break;
        }
        return Status;
    }

    public static void SetBottomNavTxtSelected(BottomNavTextView bottomNavTextView) {
        // Clearing first leaves at most one tab selected; for example, selecting ME after RES
        // leaves only txtBotMy selected.
        ClearSelected();
        switch (bottomNavTextView) {
            case RES:
                if (txtBotRes != null) {
                    txtBotRes.setSelected(true);
                }
                break;
            case OH:
                if (txtBotOrder != null) {
                    txtBotOrder.setSelected(true);
                }
                break;
            case ME:
                if (txtBotMy != null) {
                    txtBotMy.setSelected(true);
                }
                break;
        }

    }

    /**
     * 按手机的返回键时，逐级返回，在一级页面时双击退出
     */
    private void BackPressed() {
        // Child screens return to their parent, for example RechargeFragment to MeFragment, and
        // OrderStatusFragment to OrderHistoryFragment. Top-level screens and any unlisted value go
        // to the double-press exit instead.
        FragmentManager.Fragments currentVisibleFragment = FragmentManager.getInstance().GetCurrentVisibleFragment();
        switch (currentVisibleFragment) {
            case ResFragment:
                exitBy2Click();
                break;
            case DishesFragment:
                FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.ResFragment);
                break;
            case PayFragment:
                FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.ResFragment);
                break;
            case OrderHistoryFragment:
                exitBy2Click();
                break;
            case MeFragment:
                exitBy2Click();
                break;
            case RechargeFragment:
                FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.MeFragment);
                break;
            case OrderStatusFragment:
                FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.OrderHistoryFragment);
                break;
            default:
                exitBy2Click();
                break;
        }
        ;
    }

    private void ShowExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("真的要退出了吗?");
        // A null listener on the negative button just dismisses the dialog; only the positive
        // button finishes the activity.
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
            }
        });
        builder.show();
    }


    /**
     * Worked timing: a press at 0 ms shows the hint, a press at 1500 ms finishes the activity, but
     * a second press at 2500 ms shows the hint again because the timer has already cleared the
     * flag.
     */
    private void exitBy2Click() {

        // The first press arms the flag and shows a hint. A second press within 2000 ms finishes
        // the activity. A new Timer is created on each arming press and ends after its task.
        if (!isExit) {
            isExit = true;
            ToastUtils.showShort(MainActivity.this, "再按一次退出程序");
            final Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                    tExit.cancel(); // 结束这个Timer的线程
                }
            }, 2000); // 2秒后重置退出标记
        } else {
            finish();
        }

    }


    @TargetApi(Build.VERSION_CODES.M)
    private void getPermissions() {
        // Below Android 6.0 permissions are granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<String>();
            // 定位精确位置
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            // addPermission returns true both when the permission is already granted and when a
            // rationale should be shown, so a line is appended in either case.
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }
            if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE)) {
                permissionInfo += "Manifest.permission.READ_PHONE_STATE Deny \n";
            }
            // All missing permissions go out in one batched request, and the request is skipped
            // when the list is empty.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        // A permission is added to the list only when it is missing and the system does not ask
        // for a rationale; the method returns false exactly in that case.
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }

        } else {
            return true;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are logged only for request code 1; other codes are passed to super and nothing
        // else happens.
        if (requestCode == 1) {
            Logger.d("请求权限列表:" + Arrays.toString(permissions) + " 请求权限结果:" + Arrays.toString(grantResults));
        }
    }

    /**
     * Counts untaken orders off the UI thread and then sets the badge on the UI thread. For
     * example, a count of 3 shows 3, while 0 also resets the launcher icon badge through
     * IconBageUtils.
     */
    private class QueryOrders2 extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            MainActivity.SetBadgeViewCount(integer);
            if (integer == 0) {
                IconBageUtils.resetBadgeCount(MainActivity.this);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return HistoryOrdersManager.getInstance().UntakedOrderCount();
        }
    }

    private class MainAcvityClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Ids other than the three tab labels are ignored.
            switch (v.getId()) {
                case R.id.txt_bottom_res:
                    FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.ResFragment);
                    break;
                case R.id.txt_bottom_orders:
                    FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.OrderHistoryFragment);
                    break;
                case R.id.txt_bottom_my:
                    FragmentManager.getInstance().ShowFragment(FragmentManager.Fragments.MeFragment);
                    break;
            }
        }
    }

}
