/*
 * Drives MainActivity under Robolectric, with the Backend rule in place, through its first screen,
 * its page switching and its order badge. It checks that the first screen lists the default city's
 * restaurants. It checks that the bottom tabs and an intent carrying a StartFragment extra change
 * the fragment FragmentManager reports as visible, and that back climbs from the order status page
 * to history and then takes two presses to finish. The helper shows ties each page to a view that
 * must become visible and to the tab that must be selected. The last test logs in, pays an order,
 * has it boxed through an admin URL, and then watches the badge react to the server.
 */
package com.velvero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvero.Backend;
import com.velvero.R;
import com.velvero.enity.MealInfoEntity;
import com.velvero.enity.Submitorder2;
import com.velvero.manager.TokenManager;
import com.velvero.ui.Fragment.FragmentManager;
import com.velvero.utils.RSAEncryptUtils;
import com.velvero.utils.Retrofit2Utils.Retrofit2Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void startsOnTheRestaurantListOfTheDefaultCity() throws Exception {
        // setup() runs the create, start and resume steps, but the adapter fills later, so the
        // test waits for a non-empty adapter before it counts rows.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.recyview_res);
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals("重庆市", ((TextView) a.findViewById(R.id.txt_city)).getText().toString());
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(a.findViewById(R.id.bottom_navigations).isShown());
    }

    /**
     * Waits until viewOfPage is shown, then requires FragmentManager's visible fragment to be
     * page. A tab of 0 marks a page without the bottom bar: the bar must then be hidden, and tab
     * selection is not checked.
     */
    private static void shows(MainActivity a, FragmentManager.Fragments page, int viewOfPage, int tab) throws Exception {
        Backend.await(() -> a.findViewById(viewOfPage).isShown());
        assertEquals(page, FragmentManager.getInstance().GetCurrentVisibleFragment());
        assertEquals(tab != 0, a.findViewById(R.id.bottom_navigations).isShown());
        for (int t : new int[]{R.id.txt_bottom_res, R.id.txt_bottom_orders, R.id.txt_bottom_my}) {
            // This parses as (t == tab) == isSelected(), so only the given tab may be selected.
            // For example, with tab = txt_bottom_orders, orders must be selected while res and my
            // must not; a tab of 0 short-circuits the check.
            assertTrue(tab == 0 || t == tab == a.findViewById(t).isSelected());
        }
    }

    @Test
    public void tabsSwitchPagesANoticeOpensItsPageAndBackGoesUpThenAsksTwiceToLeave() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        shows(a, FragmentManager.Fragments.ResFragment, R.id.txt_search, R.id.txt_bottom_res);
        a.findViewById(R.id.txt_bottom_orders).performClick();
        shows(a, FragmentManager.Fragments.OrderHistoryFragment, R.id.txt_orderhistory, R.id.txt_bottom_orders);
        a.findViewById(R.id.txt_bottom_my).performClick();
        shows(a, FragmentManager.Fragments.MeFragment, R.id.txt_me, R.id.txt_bottom_my);
        a.findViewById(R.id.txt_bottom_res).performClick();
        shows(a, FragmentManager.Fragments.ResFragment, R.id.txt_search, R.id.txt_bottom_res);

        // a notice brings the running app forward with the page to open (JPushBroadcastReceiver)
        c.newIntent(new Intent(a, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("StartFragment", FragmentManager.Fragments.OrderStatusFragment));
        // The page named by the intent's extra opens over whichever tab was showing, with the
        // bottom bar hidden.
        shows(a, FragmentManager.Fragments.OrderStatusFragment, R.id.txt_orderstatus, 0);
        a.onBackPressed();
        // Back from the status page lands on order history with the orders tab selected, not on
        // the restaurant tab that was open before the intent.
        shows(a, FragmentManager.Fragments.OrderHistoryFragment, R.id.txt_orderhistory, R.id.txt_bottom_orders);
        a.onBackPressed();
        // The first back press on a tab page only shows the toast and leaves the activity running;
        // the second press finishes it.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /**
     * Opens a GET on the Backend server's URL plus path and closes it without reading the body.
     */
    private void admin(String path) throws Exception {
        new URL(backend.server.url() + path).openStream().close();
    }

    @Test
    public void theBadgeShowsTheServersCountOfOrdersWaitingInABox() throws Exception {
        // Logging in first gives TokenManager a user token for the direct Retrofit calls below.
        backend.logIn("13800138000");
        String token = TokenManager.getInstance().UserToken();
        // The order is submitted straight through Retrofit2Utils with encrypted parameters "0" and
        // the restaurant id and a single dish. The reply's res is untyped, so it is read as a Map,
        // and the order id sits under orderRsp.
        Map<?, ?> res = (Map<?, ?>) Retrofit2Utils.getInstance().SubmitOrder(token, RSAEncryptUtils.GenerateEncryptParamas("0", "CQ000001"),
                new Submitorder2(Collections.singletonList(new MealInfoEntity(101, null, "担担面", 1200, 1, 1, 1)))).execute().body().res;
        String orderId = (String) ((Map<?, ?>) res.get("orderRsp")).get("orderId");
        assertEquals(0, Retrofit2Utils.getInstance().BalancePay(token).execute().body().errCode);
        admin("admin/ready?orderId=" + orderId); // the kitchen puts it into a box

        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The badge is not txt_badg itself; it is the second child of txt_badg's parent.
        TextView badge = (TextView) ((ViewGroup) c.get().findViewById(R.id.txt_badg).getParent()).getChildAt(1);
        Backend.await(() -> "1".equals(badge.getText().toString()));
        assertEquals(View.VISIBLE, badge.getVisibility());
        // the user takes the meal out of the box; coming back to the app the badge goes
        Retrofit2Utils.getInstance().OpenBox(token, RSAEncryptUtils.GenerateEncryptParamas(orderId)).execute();
        // Pausing and resuming makes the activity ask for the count again. With no order left in a
        // box, the badge is hidden as GONE rather than showing 0.
        c.pause().resume();
        Backend.await(() -> badge.getVisibility() == View.GONE);
    }
}
