/*
 * Tests the orders features of MainActivity and its receivers under Robolectric, with the Backend
 * rule in place. paidOrder creates a paid order by calling the app's managers directly, in the
 * order the ordering screens use them, and ready tells the server through an admin URL that the
 * kitchen has boxed an order. showHistory, openBoxDialog, text, picture and badge then read the
 * UI. Background queries run on AsyncTask executors and their answers arrive on the main looper.
 * Several tests therefore idle the looper, advance its clock by 10 s to trigger polling, or hold
 * the executor to control the order of the answers.
 */
package com.velvero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvero.Backend;
import com.velvero.R;
import com.velvero.enity.Meal;
import com.velvero.enity.Restaurant;
import com.velvero.manager.DishMenuManager.DishMenuManager;
import com.velvero.manager.PayManager;
import com.velvero.manager.ReataurntAndCityManager.RestaurantAndCityManager;
import com.velvero.manager.TokenManager;
import com.velvero.ui.Fragment.FragmentManager;
import com.velvero.ui.adapter.PayOrderDishAdapter;
import com.velvero.utils.Retrofit2Utils.Retrofit2Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import cn.jpush.android.api.JPushInterface;

/** Order history, an order's status, the pick-up box and push notices, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void historyLoggedOutPromptsLogin() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.txt_bottom_orders).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no user logged in, the pull-to-refresh list is hidden and a tappable prompt takes
        // its place.
        assertFalse(a.findViewById(R.id.main_pull_refresh_lv).isShown());
        View prompt = a.findViewById(R.id.txt_noNotify);
        assertTrue(prompt.isShown());
        prompt.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyListsOrdersNewestFirstAndPullReloads() throws Exception {
        backend.logIn("13800138000");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.txt_bottom_orders).performClick();
        // The empty-history toast shows that the first load finished before any order existed.
        Backend.await(() -> ShadowToast.showedToast("最近还没有消费过"));

        // The boxed order is created first and the unboxed one second, so newest-first puts the
        // unboxed order at row 1.
        String boxed = paidOrder(7);
        String paid = paidOrder(0);
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.main_pull_refresh_lv);
        ListView list = ptr.getRefreshableView();
        // These touches simulate a pull: down at y=50, a 350 px drag to y=400, then up, which
        // starts a reload.
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 400, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 400, 0));
        Backend.await(() -> list.getAdapter().getCount() == 3); // the pull header + 2 orders

        assertTrue(ptr.isShown());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(paid, text(row, R.id.txt_order_id));
        // Order times are shown to the minute in the form yyyy-MM-dd HH:mm.
        assertTrue(text(row, R.id.txt_order_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("川味小厨(解放碑店)", text(row, R.id.txt_restaurant_name));
        assertEquals("实际费用: ￥12.00", text(row, R.id.txt_order_amount));
        assertEquals("担担面  ×1", text(row, R.id.txt_foods));
        // The status picture depends on the order's state, so the boxed order shows a different
        // mipmap from the paid one.
        assertEquals(R.mipmap.order_dpc, picture(row));
        row = list.getAdapter().getView(2, null, list);
        assertEquals(boxed, text(row, R.id.txt_order_id));
        assertEquals(R.mipmap.order_dqc, picture(row));
        // The badge counts only the one order waiting in a box.
        assertEquals("1", badge(a));
    }

    @Test
    public void statusFromHistoryRowRefreshesEveryTenSeconds() throws Exception {
        backend.logIn("13800138000");
        String id = paidOrder(0);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = showHistory(a);
        // Row 1 is used because row 0 is the pull header.
        list.performItemClick(null, 1, 0);

        TextView state = (TextView) a.findViewById(R.id.txt_orderstatus);
        TextView info = (TextView) a.findViewById(R.id.txt_orderstatusinfo);
        Backend.await(() -> state.getText().toString().equals("支付成功"));
        String last4 = id.substring(id.length() - 4);
        assertEquals("川味小厨解放碑店", ((TextView) a.findViewById(R.id.txt_paystatus_resname)).getText().toString());
        TextView number = (TextView) a.findViewById(R.id.txt_ordernum);
        assertEquals("订单号:" + id, number.getText().toString());
        Spanned s = (Spanned) number.getText();
        // Only the order id's last four characters are coloured, so the span starts at length - 4.
        assertEquals(s.length() - 4, s.getSpanStart(s.getSpans(0, s.length(), ForegroundColorSpan.class)[0]));
        assertEquals(a.getString(R.string.readymeal, last4, "川味小厨（解放碑店）"), info.getText().toString());
        assertFalse(a.findViewById(R.id.bottom_navigations).isShown());
        // While the order is not boxed, the button does not open a dialog, so the number of shown
        // dialogs stays the same.
        int dialogs = ShadowDialog.getShownDialogs().size();
        a.findViewById(R.id.btn_openbox).performClick(); // 催单: no box to open yet
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        ready(id, 7);
        // Advancing the looper clock by 10 s fires the page's next poll, which picks up the order
        // the kitchen has just put in box 7.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Backend.await(() -> state.getText().toString().equals("配餐完成"));
        // The pick-up notice carries the last four digits and the box number.
        assertEquals(a.getString(R.string.takemealnotice, last4, "7"), info.getText().toString());
        assertEquals("开柜取餐", ((TextView) a.findViewById(R.id.btn_openbox)).getText().toString());
    }

    @Test
    public void statusAnsweredBeforeItsRestaurantWaitsForIt() throws Exception {
        backend.logIn("13800138000");
        String id = paidOrder(0);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = showHistory(a);
        List<Runnable> queries = new ArrayList<>(); // the page's two queries, held to answer in turn
        // The overridden executor stores each AsyncTask instead of running it. After the click
        // exactly two are held, and passing null restores the normal executor.
        ShadowPausedAsyncTask.overrideExecutor(queries::add);
        list.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertEquals(2, queries.size());
        TextView state = (TextView) a.findViewById(R.id.txt_orderstatus);
        TextView info = (TextView) a.findViewById(R.id.txt_orderstatusinfo);
        queries.get(1).run(); // the order's status comes first
        shadowOf(Looper.getMainLooper()).idle();
        // The status shows as soon as its own answer arrives, even though the restaurant is still
        // unknown.
        assertEquals("支付成功", state.getText().toString());
        queries.get(0).run();
        // Once the restaurant answer runs and the clock moves on, the info line is filled with the
        // restaurant's name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Backend.await(() -> info.getText().toString().equals(
                a.getString(R.string.readymeal, id.substring(id.length() - 4), "川味小厨（解放碑店）")));
    }

    @Test
    public void statusPollingEndsWithTheActivity() throws Exception {
        backend.logIn("13800138000");
        paidOrder(0);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        showHistory(c.get()).performItemClick(null, 1, 0);
        TextView state = (TextView) c.get().findViewById(R.id.txt_orderstatus);
        Backend.await(() -> state.getText().toString().equals("支付成功"));
        // The activity is destroyed while its 10 s poll is still scheduled, and the clock is then
        // moved past it.
        c.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // a task queued behind any poll started: once it ran, that poll's answer is on the main looper
        AtomicBoolean behind = new AtomicBoolean();
        AsyncTask.execute(() -> behind.set(true));
        // Nothing is asserted after this: the test fails only if delivering a poll answer to the
        // destroyed activity throws, or if the wait itself fails.
        Backend.await(behind::get);
    }

    @Test
    public void openBoxShowsItsNumberOpensAndReturnsToHistory() throws Exception {
        backend.logIn("13800138000");
        String id = paidOrder(7);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The badge reads 1 because paidOrder(7) boxed the order.
        Backend.await(() -> badge(a).equals("1"));
        ListView list = showHistory(a);
        list.performItemClick(null, 1, 0);
        Dialog box = openBoxDialog(a);
        assertEquals("柜门号:7", ((TextView) box.findViewById(R.id.txt_boxnum)).getText().toString());
        box.findViewById(R.id.btn_openopenopen).performClick();
        // Pressing the open button closes the dialog at once, while the return to history and the
        // badge update happen afterwards.
        assertFalse(box.isShowing());
        Backend.await(() -> FragmentManager.getInstance().GetCurrentVisibleFragment()
                == FragmentManager.Fragments.OrderHistoryFragment && badge(a).equals("0"));
        // After the box opens, the order's row changes to the completed picture.
        Backend.await(() -> picture(list.getAdapter().getView(1, null, list)) == R.mipmap.order_ywc);
        assertEquals(id, text(list.getAdapter().getView(1, null, list), R.id.txt_order_id));
        list.performItemClick(null, 1, 0);
        TextView state = (TextView) a.findViewById(R.id.txt_orderstatus);
        Backend.await(() -> state.getText().toString().equals("交易成功"));
        assertEquals(a.getString(R.string.takesucceed), ((TextView) a.findViewById(R.id.txt_orderstatusinfo)).getText().toString());
        // A completed order's status page hides the open-box button.
        assertFalse(a.findViewById(R.id.btn_openbox).isShown());
    }

    @Test
    public void boxThatNeverReportsOpenGivesOpenFailed() throws Exception {
        backend.logIn("13800138000");
        paidOrder(3);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        showHistory(a).performItemClick(null, 1, 0);
        Dialog box = openBoxDialog(a);
        box.findViewById(R.id.btn_openopenopen).performClick();
        // The dialog shown right after the click is remembered, so the next dialog marks the
        // command as accepted.
        Dialog sending = ShadowDialog.getLatestDialog();
        // the open command is accepted (a new wait dialog for the checks); then the checks find no server
        Backend.await(() -> ShadowDialog.getLatestDialog() != sending);
        // Stopping the server makes every later check of the box fail.
        backend.server.stop();
        // The test uses its own 20 s loop, idling the main looper every 100 ms until the failure
        // toast appears, and then checks that toast once more.
        long end = System.currentTimeMillis() + 20000;
        while (!ShadowToast.showedToast("开柜失败") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(ShadowToast.showedToast("开柜失败"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After the failure, the wait dialog is dismissed and the page stays on the order status.
        assertEquals(FragmentManager.Fragments.OrderStatusFragment, FragmentManager.getInstance().GetCurrentVisibleFragment());
    }

    @Test
    public void pushNoticeSetsBadgeAndOpensItsOrderInTheRunningApp() throws Exception {
        backend.logIn("13800138000");
        String id = paidOrder(0);
        Application app = RuntimeEnvironment.getApplication();
        // the server can push to this install: the user's push id is this install's registration id
        JsonObject user = new Gson().toJsonTree(Retrofit2Utils.getInstance()
                .GetUserinfoByuid(TokenManager.getInstance().UserToken()).execute().body().res).getAsJsonObject();
        // The pushId the server holds for this user equals this install's JPush registration id.
        assertEquals(JPushInterface.getRegistrationID(app), user.get("pushId").getAsString());

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The order is not boxed yet, so the badge starts at 0.
        Backend.await(() -> badge(a).equals("0"));
        ready(id, 5); // the server would push a notice now
        // the device reports the app's task with MainActivity in front
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The shadow ActivityManager reports one task with MainActivity at both its base and its
        // top, so the receiver treats the app as running in front.
        task.baseActivity = task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The test switches to the Me tab so it can tell later whether a notice changed the page.
        a.findViewById(R.id.txt_bottom_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A received notification raises the in-app badge to 1. It also sends a broadcast with
        // badge_count 1, which is the last intent the app broadcast.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_ALERT, "取餐"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", badge(a));
        Intent launcher = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(1, launcher.getIntExtra("badge_count", -1));

        // An opened notice whose body has no orderId leaves the visible page unchanged.
        app.sendBroadcast(notice("{\"body\":{}}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FragmentManager.Fragments.MeFragment, FragmentManager.getInstance().GetCurrentVisibleFragment());

        // With an orderId, the running app opens that order's status page. The page shows the
        // ready state because the order is in box 5.
        app.sendBroadcast(notice("{\"body\":{\"orderId\":\"" + id + "\"}}"));
        TextView number = (TextView) a.findViewById(R.id.txt_ordernum);
        Backend.await(() -> number.getText().toString().equals("订单号:" + id));
        assertEquals("配餐完成", ((TextView) a.findViewById(R.id.txt_orderstatus)).getText().toString());
    }

    @Test
    public void openedNoticeStartsTheAppOnItsOrder() throws Exception {
        backend.logIn("13800138000");
        String id = paidOrder(0);
        Application app = RuntimeEnvironment.getApplication();
        // No running task is reported here, so opening the notice starts MainActivity with
        // FLAG_ACTIVITY_NEW_TASK instead of switching pages.
        app.sendBroadcast(notice("{\"body\":{\"orderId\":\"" + id + "\"}}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Launching with that intent opens the status page of the notice's order.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        TextView state = (TextView) a.findViewById(R.id.txt_orderstatus);
        Backend.await(() -> state.getText().toString().equals("支付成功"));
        assertEquals("订单号:" + id, ((TextView) a.findViewById(R.id.txt_ordernum)).getText().toString());
    }

    @Test
    public void answersOfThePagesQueriesComingAfterTheAppClosedAreDropped() throws Exception {
        backend.logIn("13800138000");
        paidOrder(0);
        // the pages' queries wait behind this one (background tasks run one at a time); at most 10 s
        CountDownLatch gate = new CountDownLatch(1);
        // This blocking task holds the serial executor, so every query started while it waits
        // queues behind it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        for (int tab : new int[]{R.id.txt_bottom_my, R.id.txt_bottom_orders}) {
            c.get().findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The activity is destroyed before any of the queued queries has run.
        c.pause().stop().destroy();
        gate.countDown();
        // The FutureTask is queued last, so get() returns only after every earlier query has run.
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle(); // the answers of the cities, Me and history queries
    }

    @Test
    public void payRowOfADiscountedMealShowsItsOriginalPriceInFen() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView.Adapter adapter = new PayOrderDishAdapter(a,
                Collections.singletonList(new Meal(101, "1", "担担面", 907, 0, 1, 1, 85)));
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(a), 0);
        adapter.bindViewHolder(row, 0);
        assertEquals("9.07元", text(row.itemView, R.id.txt_favorableprice));
        // 907 / 0.85 is about 1067.06 fen, which is shown as 10.67 yuan.
        assertEquals("10.67元", text(row.itemView, R.id.txt_dishprice)); // 9.07 / 0.85
    }

    /**
     * Builds an ACTION_NOTIFICATION_OPENED broadcast with the given JSON as its extras and a
     * message id of "1".
     */
    private static Intent notice(String extras) {
        return new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, extras)
                .putExtra(JPushInterface.EXTRA_MSG_ID, "1");
    }

    private static ListView showHistory(MainActivity a) throws Exception {
        a.findViewById(R.id.txt_bottom_orders).performClick();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.main_pull_refresh_lv)).getRefreshableView();
        // A count above 1 means the pull header plus at least one order row.
        Backend.await(() -> list.getAdapter().getCount() > 1);
        return list;
    }

    private static Dialog openBoxDialog(MainActivity a) throws Exception {
        TextView state = (TextView) a.findViewById(R.id.txt_orderstatus);
        // The dialog can only open once the status page shows the ready state.
        Backend.await(() -> state.getText().toString().equals("配餐完成"));
        a.findViewById(R.id.btn_openbox).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int picture(View row) {
        // Returns the resource id that the status image's drawable was created from, read through
        // its shadow.
        return shadowOf(((ImageView) row.findViewById(R.id.img_order_status)).getDrawable()).getCreatedFromResId();
    }

    /** The count the BadgeView shows over the orders tab. */
    private static String badge(MainActivity a) {
        // As in MainActivityTest, the badge is the second child of txt_badg's parent.
        return ((TextView) ((ViewGroup) a.findViewById(R.id.txt_badg).getParent()).getChildAt(1)).getText().toString();
    }

    /** One 担担面 at CQ000001 submitted as DishesFragment does and paid by balance; box > 0: the kitchen puts it there. */
    private String paidOrder(int box) throws Exception {
        RestaurantAndCityManager rm = RestaurantAndCityManager.getInstance();
        // Each step must return null for the test to go on. The restaurant home is loaded for the
        // default city's coordinates, and the loop then selects the list index whose id is
        // CQ000001.
        assertNull(rm.GetRestaurantHome2("重庆市", "106.583614", "29.563503"));
        List<Restaurant> all = rm.GetAllRes();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getId().equals("CQ000001")) {
                rm.SelectedRestaurant(i);
            }
        }
        DishMenuManager dm = DishMenuManager.getInstance();
        assertNull(dm.GetDishInfos2());
        // The dish count at position 0, 0 of the loaded menu is changed before the order is
        // submitted.
        dm.ModifyOrderDishCount(0, 0, true);
        assertNull(dm.SubmitOrder2());
        // The basket is cleared after submitting, but the order id is still read from getOrderRsp
        // once the payment is made.
        dm.ClearOrderDishAndInfo();
        assertNull(PayManager.getInstance().BalancePay2());
        String id = dm.getOrderRsp().getOrderId();
        // A box of 0 leaves the order paid but not boxed.
        if (box > 0) {
            ready(id, box);
        }
        return id;
    }

    private void ready(String id, int box) throws Exception {
        // Sends admin/ready for the order, with a box parameter only when box is above 0. One byte
        // is read from the reply before the stream is closed.
        try (InputStream in = new URL(backend.server.url() + "admin/ready?orderId=" + id + (box > 0 ? "&box=" + box : ""))
                .openStream()) {
            in.read();
        }
    }
}
