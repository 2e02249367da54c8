/*
 * Drives MainActivity under Robolectric against the server that Backend starts for each test. Each
 * test goes from the restaurant list into one restaurant's dish list, then uses the plus and minus
 * buttons, the option dialog, the cart sheet, the takeout box and the submit button. Each test
 * starts at noon through the @Before hook, may move the clock, then calls open, which builds the
 * activity once and keeps it and the dish ListView in fields the other helpers read. Helpers that
 * click then idle the main looper, so posted UI updates are visible to the next assertion. Totals
 * are read back from the bottom bar, the cart sheet and DishMenuManager, whose cart the app
 * shares.
 */
package com.velvero.ui.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvero.Backend;
import com.velvero.R;
import com.velvero.enity.UserReq;
import com.velvero.manager.DishMenuManager.DishMenuManager;
import com.velvero.manager.UserManager.UserManager;
import com.velvero.ui.MainActivity;
import com.velvero.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** The menu, the cart, takeout and submitting, through MainActivity against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DishesFragmentTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Saved before any test moves it, because clock replaces the JVM-wide default zone and later
     * tests would otherwise inherit the shifted time.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private MainActivity a;
    private ListView dishes;

    /**
     * Fixing 12:00 local time makes supply-time and opening-hour rules give the same result
     * whatever the real time is.
     */
    @Before
    public void noon() {
        clock("12:00");
    }

    @After
    public void restoreClock() {
        TimeZone.setDefault(zone);
    }

    @Test
    @Config(qualifiers = "land")
    public void browseTheMenuByCategory() throws Exception {
        open("解放碑店");
        assertEquals("川味小厨 (解放碑店)", text(R.id.txt_dishes_resname));
        assertEquals("(打包费2.00元)", text(R.id.txt_takout_fee));
        ListView categories = (ListView) a.findViewById(R.id.dish_category_listview);
        // 解放碑店's menu has two categories, and the first starts selected, which shows as bold text.
        assertEquals(2, categories.getCount());
        assertTrue(bold(categories, 0));
        assertEquals("¥12.00/份", ((TextView) row("担担面").findViewById(R.id.txt_dishes_price)).getText().toString());
        // 酸辣粉 has options, so its row shows the button that opens the option dialog.
        assertTrue(row("酸辣粉").findViewById(R.id.btn_select_specification).isShown());
        // sold out, and (at noon) outside 06:00-06:30: badge shown, + and - dead, a tap adds nothing
        for (String name : new String[]{"红油抄手", "现磨豆浆"}) {
            // Both the row tap and the + click must leave the cart empty, which is checked once
            // after the loop.
            View r = row(name);
            assertTrue(r.findViewById(R.id.img_dish_status).isShown());
            assertFalse(r.findViewById(R.id.img_up).isClickable());
            tap(name);
            click(name, R.id.img_up);
        }
        assertEquals(0, DishMenuManager.getInstance().OrderDishTotalCount());

        // a phone held sideways: a category's header can reach the top of 南坪店's list
        clock("07:15");
        // Back returns to the restaurant list before 南坪店 is opened at the new time.
        a.findViewById(R.id.img_dishes_back).performClick();
        open("南坪店");
        // Clicking the second category scrolls the dish list so that category's header is at the
        // top, expected at position 3, and the bold highlight moves to it.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        idle();
        assertEquals(3, dishes.getFirstVisiblePosition());
        assertTrue(bold(categories, 1) && !bold(categories, 0));
        // Scrolling the dish list back near the top moves the highlight back to the first
        // category, so the highlight follows scrolling as well as clicks.
        dishes.setSelection(1);
        idle();
        assertTrue(bold(categories, 0) && !bold(categories, 1));
    }

    @Test
    public void addAndRemoveDishesWithPlusAndMinus() throws Exception {
        open("解放碑店");
        tap("担担面"); // a tap on the row adds one too, but not of a dish with options
        tap("酸辣粉");
        click("担担面", R.id.img_up);
        click("酸梅汤", R.id.img_up);
        assertEquals("2", ((TextView) row("担担面").findViewById(R.id.txt_dish_count)).getText().toString());
        // At this point 担担面 is 2 (tap plus +), 酸辣粉 is 0 and 酸梅汤 is 1, so three items at 2 × 12.00
        // + 5.00 = 29.00, with the cart icon's drawable at level 1400.
        assertBar("3", "¥29.00元", 1400);
        // Two minuses take 担担面 from 2 to 0, after which its count view is hidden.
        click("担担面", R.id.img_down);
        click("担担面", R.id.img_down);
        assertFalse(row("担担面").findViewById(R.id.txt_dish_count).isShown());
        click("酸梅汤", R.id.img_down);
        // With the cart empty, the bar shows its notice instead of a total, and the icon level
        // returns to 0.
        assertTrue(a.findViewById(R.id.txt_notice_order).isShown());
        assertFalse(a.findViewById(R.id.txt_totalprice).isShown());
        assertEquals(0, cartIcon().getDrawable().getLevel());
    }

    @Test
    public void theRestaurantsLimitRefusesADish() throws Exception {
        open("解放碑店"); // limit_switch 1: at most 200.00 yuan
        // The toast count is recorded to show that none of the first 19 additions is refused.
        int toasts = ShadowToast.shownToastCount();
        // 15 × 12.00 = 180.00, and the 4 × 5.00 below bring it to exactly 200.00, which the limit
        // still accepts.
        for (int i = 0; i < 15; i++) {
            click("担担面", R.id.img_up);
        }
        for (int i = 0; i < 4; i++) {
            click("酸梅汤", R.id.img_up); // reaches 200.00 exactly
        }
        assertEquals(toasts, ShadowToast.shownToastCount());
        // A twentieth item would make 205.00, so it is refused with the limit toast, and the bar
        // stays at 19 items, 200.00 and level 10000.
        click("酸梅汤", R.id.img_up);
        assertEquals(Constant.BeyondMaxPrice, ShadowToast.getTextOfLatestToast());
        assertBar("19", "¥200.00元", 10000);

        a.findViewById(R.id.img_dishes_back).performClick();
        open("观音桥店"); // limit_switch 2: a box of volume 6, 重庆小面 takes 2
        // Four clicks of a dish of volume 2 into a box of volume 6 leave three in the cart (6 of
        // 6) and give two toasts, and the bar shows 3 × 8.00 = 24.00 at the full level.
        for (int i = 0; i < 4; i++) {
            click("重庆小面", R.id.img_up);
        }
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertBar("3", "¥24.00元", 10000);
    }

    @Test
    public void addADishWithOptions() throws Exception {
        open("解放碑店");
        Dialog d = options("酸辣粉");
        // The dialog shows the base price with the full-width yuan sign, unlike the ¥ form in the
        // row.
        assertEquals("￥10.00", ((TextView) d.findViewById(R.id.txt_menu_specification_menuprice)).getText().toString());
        tag(d, "大份");
        tag(d, "微辣");
        tag(d, "特辣"); // one tag per group: replaces 微辣
        d.findViewById(R.id.txt_menu_specification_add).performClick();
        idle();
        assertFalse(d.isShowing());
        // The same two tags are picked in the opposite order, yet the sheet merges this with the
        // first entry, so the option list in the name does not follow tap order.
        d = options("酸辣粉");
        tag(d, "特辣");
        tag(d, "大份");
        d.findViewById(R.id.txt_menu_specification_add).performClick();
        // The third add toggles 小份 on and off, leaving only 特辣, which makes a separate cart entry.
        d = options("酸辣粉");
        tag(d, "小份");
        tag(d, "小份"); // a second tap unselects it
        tag(d, "特辣");
        d.findViewById(R.id.txt_menu_specification_add).performClick();
        // The exit button closes the dialog without adding, so this selection is dropped.
        d = options("酸辣粉");
        tag(d, "微辣");
        d.findViewById(R.id.txt_menu_speciafication_exit).performClick();
        assertFalse(d.isShowing());
        idle();
        // sheet() sorts its rows, so the expected string is in sorted order rather than cart
        // order.
        assertEquals("酸辣粉(特辣)=1 酸辣粉(特辣,大份)=2", sheet());
        // Three servings of 酸辣粉 at the base 10.00 each make 30.00, so the chosen options add
        // nothing to the price here.
        assertBar("3", "¥30.00元", 1500);
    }

    @Test
    public void theCartSheetChangesCountsAndClears() throws Exception {
        open("解放碑店");
        cartIcon().performClick(); // an empty cart does not open
        idle();
        assertFalse(sheetShown());
        click("担担面", R.id.img_up);
        click("酸梅汤", R.id.img_up);
        assertEquals("担担面=1 酸梅汤=1", sheet());
        assertEquals("12.00", ((TextView) sheetRow("担担面").findViewById(R.id.txt_cart_foodprice)).getText().toString());
        // The sheet's own + and - change the same cart: 担担面 goes to 2, mirrored in its dish-list
        // row, and 酸梅汤 goes to 0, which removes its sheet row.
        sheetRow("担担面").findViewById(R.id.img_cart_foodup).performClick();
        sheetRow("酸梅汤").findViewById(R.id.img_cart_fooddown).performClick();
        idle();
        assertEquals("担担面=2", sheet());
        assertEquals("2", ((TextView) row("担担面").findViewById(R.id.txt_dish_count)).getText().toString());
        sheetView(R.id.img_bottomsheetcart).performClick(); // the sheet's own cart icon closes it
        idle();
        assertFalse(sheetShown());
        assertBar("2", "¥24.00元", 1200);
        // Reopens the sheet so that its clear button can be reached.
        sheet();
        // Clear empties the cart, closes the sheet and hides the badge, but keeps the cart icon.
        sheetView(R.id.txt_bottomsheet_clear).performClick();
        idle();
        assertFalse(sheetShown());
        assertEquals(0, DishMenuManager.getInstance().OrderDishTotalCount());
        assertTrue(a.findViewById(R.id.txt_notice_order).isShown());
        assertTrue(cartIcon().isShown());
        assertFalse(badge().isShown());
    }

    @Test
    public void takeoutAddsTheRestaurantsFeeOnce() throws Exception {
        open("解放碑店");
        click("担担面", R.id.img_up);
        click("担担面", R.id.img_up);
        // Takeout adds 解放碑店's 2.00 packing fee once, not per dish: 2 × 12.00 + 2.00 = 26.00.
        // Unchecking it removes the fee again.
        a.findViewById(R.id.checkbox_takout).performClick();
        assertEquals("¥26.00元", text(R.id.txt_totalprice));
        a.findViewById(R.id.checkbox_takout).performClick();
        assertEquals("¥24.00元", text(R.id.txt_totalprice));
    }

    @Test
    public void submitWithoutLoginGoesToMe() throws Exception {
        open("解放碑店");
        click("担担面", R.id.img_up);
        // No user is logged in here, so submit is refused: the app moves to the Me page and the
        // cart is emptied.
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(FragmentManager.Fragments.MeFragment, FragmentManager.getInstance().GetCurrentVisibleFragment());
        assertEquals(0, DishMenuManager.getInstance().OrderDishTotalCount());
    }

    @Test
    public void submitWithoutPhoneAsksToBindOne() throws Exception {
        open("解放碑店");
        // Registers a WeChat-type account without a phone number, after which submit asks for a
        // phone to be bound and does not order.
        UserReq wx = new UserReq();
        wx.setUnionid("wx-no-phone");
        wx.setAccType(Constant.WX_ACCTYPE);
        wx.setUsername("wx-no-phone");
        wx.setNickName("微信用户");
        assertNull(UserManager.getInstance().CreateUser2(wx));
        click("担担面", R.id.img_up);
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请绑定手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals(FragmentManager.Fragments.MeFragment, FragmentManager.getInstance().GetCurrentVisibleFragment());
        assertEquals(0, DishMenuManager.getInstance().OrderDishTotalCount());
    }

    @Test
    public void submitTheOrderAndGoToPay() throws Exception {
        open("解放碑店");
        // The order is 担担面, one 酸辣粉 with 微辣, and takeout: 12.00 + 10.00 + 2.00 = 24.00, which is
        // the 2400 (in hundredths) checked below.
        backend.logIn("13800138000");
        click("担担面", R.id.img_up);
        options("酸辣粉");
        tag(ShadowDialog.getLatestDialog(), "微辣");
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_menu_specification_add).performClick();
        a.findViewById(R.id.checkbox_takout).performClick();
        a.findViewById(R.id.btn_submit).performClick();
        // Submitting runs in the background, so await idles the looper until the app has switched
        // to the pay page.
        Backend.await(() -> FragmentManager.getInstance().GetCurrentVisibleFragment() == FragmentManager.Fragments.PayFragment);
        assertTrue(ShadowToast.showedToast("提交订单成功"));
        assertEquals(0, DishMenuManager.getInstance().OrderDishTotalCount());
        assertEquals(2400, DishMenuManager.getInstance().getOrderRsp().getSumPrice());
        // The meal's name carries its option in parentheses, as in the cart.
        assertTrue(DishMenuManager.getInstance().getOrderRspMeals().stream().anyMatch(m -> "酸辣粉(微辣)".equals(m.getName())));
    }

    @Test
    public void submitShowsWhyTheOrderIsRefused() throws Exception {
        // Opens 南坪店 at 07:15, then moves past its closing time before submitting, and the refusal
        // reaches the user as a toast.
        clock("07:15");
        open("南坪店");
        backend.logIn("13800138000");
        click("豆浆", R.id.img_up);
        clock("07:31"); // the restaurant has closed
        a.findViewById(R.id.btn_submit).performClick();
        Backend.await(() -> ShadowToast.showedToast("餐厅已经关闭"));

        clock("06:15");
        a.findViewById(R.id.img_dishes_back).performClick();
        open("解放碑店");
        click("现磨豆浆", R.id.img_up);
        click("现磨豆浆", R.id.img_up);
        clock("06:31"); // the dish's supply time is over
        click("现磨豆浆", R.id.img_down); // its row still shows the minus it had at 06:15, and one goes
        assertEquals(1, DishMenuManager.getInstance().OrderDishTotalCount());
        backend.server.stop(); // the app itself refuses the order: a request sent now would fail
        a.findViewById(R.id.btn_submit).performClick();
        // Waiting for either toast lets a request that did go out end the wait instead of timing
        // out, and the asserts after it require the local refusal.
        Backend.await(() -> ShadowToast.showedToast("提交菜品为空") || ShadowToast.showedToast("网络连接不上了"));
        assertFalse(ShadowToast.showedToast("网络连接不上了"));
        assertTrue(ShadowToast.showedToast(Constant.DishisNotSupply));
        // The refused order also empties the cart.
        assertEquals(0, DishMenuManager.getInstance().OrderDishTotalCount());
    }

    @Test
    public void backLeavesTheMenuAndClearsTheCart() throws Exception {
        open("解放碑店");
        click("担担面", R.id.img_up);
        // Back from the menu returns to the restaurant list and empties the cart.
        a.findViewById(R.id.img_dishes_back).performClick();
        idle();
        assertEquals(FragmentManager.Fragments.ResFragment, FragmentManager.getInstance().GetCurrentVisibleFragment());
        assertFalse(dishes.isShown());
        assertEquals(0, DishMenuManager.getInstance().OrderDishTotalCount());
    }

    // ---- helpers ----

    /** Moves this JVM's clock (the app's and the server's local time) to hh:mm today, by the default time zone. */
    private static void clock(String hhmm) {
        // Minutes since UTC midnight; for example, 23:00 UTC gives 1380.
        long utc = System.currentTimeMillis() % 86400000L / 60000;
        long want = Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
        // Folds the offset into -720..719 minutes, so it names a GMT offset of at most twelve
        // hours. For 12:00 wanted at 23:00 UTC: -660 % 1440 = -660, +1440 = 780, +720 = 1500, %
        // 1440 = 60, -720 = -660, which is GMT-11:00.
        long off = ((want - utc) % 1440 + 1440 + 720) % 1440 - 720;
        // Only the default zone changes, not the current instant, so local-time readings show
        // hh:mm while elapsed-time measurements are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", off < 0 ? "-" : "+", Math.abs(off) / 60, Math.abs(off) % 60)));
    }

    /** Starts the app if needed and opens a restaurant from the list, waiting for its menu. */
    private void open(String restaurant) throws Exception {
        // JUnit creates a new instance for each test, so the activity is built once per test and
        // reused when open is called again.
        if (a == null) {
            a = Robolectric.buildActivity(MainActivity.class).setup().get();
            dishes = (ListView) a.findViewById(R.id.dishinfo_pinnedListView);
        }
        // From the menu or another tab, the bottom restaurant tab brings the list back.
        if (FragmentManager.getInstance().GetCurrentVisibleFragment() != FragmentManager.Fragments.ResFragment) {
            a.findViewById(R.id.txt_bottom_res).performClick();
        }
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.recyview_res);
        // Waits until the restaurant list has been loaded from the server and laid out.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        // Scrolls one position at a time until the restaurant's row is on screen, stopping at the
        // adapter's end; the await below fails if the row never appears.
        for (int i = 0; resRow(list, restaurant) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
        }
        // The row can exist before its click listener is bound, so the click waits for both.
        Backend.await(() -> resRow(list, restaurant) != null && resRow(list, restaurant).hasOnClickListeners());
        resRow(list, restaurant).performClick();
        // The menu loads in the background, and the dish list must show at least one item before
        // the test continues.
        Backend.await(() -> dishes.isShown() && dishes.getAdapter().getCount() > 0);
        idle();
    }

    private static View resRow(RecyclerView list, String restaurant) {
        View r = find(list, restaurant);
        // Climbs from the matching name up to the row's root layout, which is the view that gets
        // clicked to open the restaurant.
        while (r != null && r.getId() != R.id.itemlayout_resinfo) {
            r = (View) r.getParent();
        }
        return r;
    }

    private static View find(View v, String text) {
        // Searches depth-first, and only a shown TextView with exactly this text matches, so
        // hidden copies of a name are skipped.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The dish list's row of a dish, scrolled into view. */
    private View row(String name) {
        // Looks among the laid-out rows first, then again after scrolling to the last item, then
        // after scrolling to the top, since a ListView only has children for visible rows.
        for (int pass = 0; pass < 3; pass++) {
            for (int i = 0; i < dishes.getChildCount(); i++) {
                TextView t = (TextView) dishes.getChildAt(i).findViewById(R.id.txt_dishesinfo);
                if (t != null && t.getText().toString().equals(name)) {
                    return dishes.getChildAt(i);
                }
            }
            dishes.setSelection(pass == 0 ? dishes.getCount() - 1 : 0);
            idle();
        }
        fail("no dish " + name);
        return null;
    }

    private void tap(String dish) {
        View r = row(dish);
        // performItemClick with the row's adapter position goes through the list's item click
        // listener, the same path as a tap.
        dishes.performItemClick(r, dishes.getPositionForView(r), 0);
        idle();
    }

    private void click(String dish, int id) {
        row(dish).findViewById(id).performClick();
        idle();
    }

    private static boolean bold(ListView categories, int i) {
        // The selected category is drawn with fake bold text, which is the only selection marker
        // these tests read.
        return ((TextView) categories.getChildAt(i).findViewById(R.id.txt_dishescategory)).getPaint().isFakeBoldText();
    }

    private ImageView cartIcon() {
        return (ImageView) a.findViewById(R.id.img_bottomcart);
    }

    /** The count BadgeView put beside the bar's cart icon. */
    private TextView badge() {
        // The badge is found by position, as the second child of the cart icon's parent.
        return (TextView) ((ViewGroup) cartIcon().getParent()).getChildAt(1);
    }

    private void assertBar(String badge, String total, int level) {
        assertEquals(badge, badge().getText().toString());
        assertEquals(total, text(R.id.txt_totalprice));
        // The tests expect level 1200 for 24.00 and 1500 for 30.00 at 解放碑店, and 10000 when a limit
        // is reached.
        assertEquals(level, cartIcon().getDrawable().getLevel());
    }

    private Dialog options(String dish) {
        click(dish, R.id.btn_select_specification);
        // The dialog is the last one Robolectric saw shown.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static void tag(Dialog d, String title) {
        // Option tags are found by their visible text anywhere in the dialog's window.
        find(d.getWindow().getDecorView(), title).performClick();
    }

    /** Opens the cart sheet if needed and lists its rows as "name=count". */
    private String sheet() {
        if (!sheetShown()) {
            cartIcon().performClick();
            idle();
        }
        RecyclerView list = (RecyclerView) sheetView(R.id.selectRecyclerView);
        assertTrue(sheetShown());
        List<String> rows = new ArrayList<>();
        // Only rows that the RecyclerView has laid out are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            rows.add(((TextView) r.findViewById(R.id.txt_cart_foodname)).getText() + "=" + ((TextView) r.findViewById(R.id.txt_dish_count)).getText());
        }
        // Sorting makes comparisons independent of the adapter's order.
        java.util.Collections.sort(rows);
        return String.join(" ", rows);
    }

    /** A view of the cart sheet (the pay page has a list of the same id). */
    private View sheetView(int id) {
        // Looking inside the bottom sheet's layout keeps the pay page's list with the same id out
        // of the search.
        return a.findViewById(R.id.layout_bottomsheet).findViewById(id);
    }

    private boolean sheetShown() {
        View list = sheetView(R.id.selectRecyclerView);
        // False while the sheet's list does not exist or is hidden.
        return list != null && list.isShown();
    }

    private View sheetRow(String name) {
        sheet();
        View v = find(sheetView(R.id.selectRecyclerView), name);
        // The name view's parent is taken as the sheet row that holds its price and its + and -
        // buttons.
        return (View) v.getParent();
    }
}
