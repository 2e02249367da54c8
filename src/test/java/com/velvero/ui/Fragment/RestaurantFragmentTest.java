/*
 * Drives MainActivity's restaurant page end to end against the Backend rule, reading results only
 * from views, toasts, dialogs and the manager singletons. Each test starts from cleared manager
 * state, builds the activity with start(), waits for rows, then acts through clicks, typed search
 * text, synthetic pull gestures, shadowed location fixes or bus events. The helpers page(),
 * text(), rows() and names() read the header and the rows currently laid out in the RecyclerView.
 * Location cases grant the fine-location permission and feed both a GPS fix and a shadowed
 * Geocoder result, so the city and address the page shows are fixed by the test.
 */
package com.velvero.ui.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvero.Backend;
import com.velvero.R;
import com.velvero.UniqueApplication;
import com.velvero.manager.ReataurntAndCityManager.RestaurantAndCityManager;
import com.velvero.manager.TokenManager;
import com.velvero.manager.UserManager.UserManager;
import com.velvero.service.LocationService.LocationInfo;
import com.velvero.service.LocationService.LocationService;
import com.velvero.ui.LoginActivity;
import com.velvero.ui.MainActivity;
import com.velvero.utils.Constant;
import com.velvero.utils.DateUtlis;
import com.velvero.utils.OttoBusUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Restaurants by city, through MainActivity against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class RestaurantFragmentTest {
    /**
     * Phone number handed to backend.logIn for the tests that need a logged-in user.
     */
    private static final String PHONE = "13800138000";
    @Rule
    public Backend backend = new Backend();
    /**
     * Activity under test, assigned by start() or directly by a test; page() and text() read from
     * it.
     */
    private MainActivity a;

    /**
     * Clears the static field by reflection so the next getInstance call cannot hand back
     * restaurants, a selected restaurant or a city left by an earlier test; the location test also
     * calls it mid-way to start over.
     */
    @Before
    public void forgetLastTest() throws Exception {
        // the managers are singletons that outlive one test in this JVM
        Field f = RestaurantAndCityManager.class.getDeclaredField("Instance");
        f.setAccessible(true);
        f.set(null, null);
        UserManager.getInstance().ClearUserInfo();
    }

    /**
     * Runs the full create-to-visible lifecycle, then polls until at least one row is attached.
     * Tests whose list never fills, such as the failing-server case, build the activity themselves
     * instead.
     */
    private RecyclerView start() throws Exception {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyview_res);
        Backend.await(() -> list.getChildCount() > 0);
        return list;
    }

    /**
     * The restaurant page is taken as the parent of its search field, so ids such as txt_username,
     * which the Me page also uses, resolve inside this page only.
     */
    private View page() {
        return (View) a.findViewById(R.id.txt_search).getParent();
    }

    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    /** "brand name time distance" of each row shown, in order. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            // Only rows the RecyclerView has laid out are children, which is why the tall screen
            // qualifier on the class matters: all four rows of the default city fit and are read
            // here.
            rows.add(((TextView) r.findViewById(R.id.txt_resbrand)).getText() + " "
                    + ((TextView) r.findViewById(R.id.txt_resname)).getText() + " "
                    + ((TextView) r.findViewById(R.id.txt_resredytime)).getText() + " "
                    + ((TextView) r.findViewById(R.id.txt_resdis)).getText());
        }
        return rows;
    }

    /**
     * Reads only the name column, for the tests that check which rows remain rather than their
     * full text.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_resname)).getText().toString());
        }
        return names;
    }

    /**
     * A row counts as closed when its closed overlay view is visible.
     */
    private static boolean greyed(View row) {
        return row.findViewById(R.id.txt_resmengbi).getVisibility() == View.VISIBLE;
    }

    @Test
    public void browsesTheCitysRestaurantsOpenFirstByDistanceClosedGreyedAndNotClickable() throws Exception {
        RecyclerView list = start();
        assertEquals("重庆市", text(R.id.txt_city));
        assertEquals(Constant.DefaultAddress, text(R.id.txt_addr));
        // no location: the fallback point; 南坪店 (07:00-07:30) is open, though maybe not now, so it sorts
        // among the open ones; the closed 沙坪坝店 comes last although the server lists it third
        assertEquals(Arrays.asList("川味小厨 解放碑店 平均配餐时间8分钟 965m", "早点铺 南坪店 平均配餐时间5分钟 3.9km",
                "面面俱到 观音桥店 平均配餐时间1分钟 5.3km", "川味小厨 沙坪坝店 平均配餐时间10分钟 12.5km"), rows(list));
        // Whether the early-hours shop is open depends on the clock, so the expectation asks the
        // same hours helper the app uses instead of fixing a value.
        boolean earlyHours = DateUtlis.RestaurantisIntime("07:00-07:30");
        // Indexed in the display order asserted above: only the last row, the closed one, is
        // always greyed.
        boolean[] open = {true, earlyHours, true, false};
        for (int i = 0; i < 4; i++) {
            // Open rows carry a click listener and closed ones none, so a closed row cannot open a
            // menu.
            assertEquals(!open[i], greyed(list.getChildAt(i)));
            assertEquals(open[i], list.getChildAt(i).hasOnClickListeners());
        }
    }

    @Test
    public void searchFiltersByBrandOrNameAsYouTypeAndOpensTheRowFound() throws Exception {
        RecyclerView list = start();
        TextView search = (TextView) page().findViewById(R.id.txt_search);
        // Typing alone triggers the filter; the await polls until the row count matches. For
        // example, "川味" matches the brand of two shops, while "观音" below matches only one shop
        // name.
        search.setText("川味");
        Backend.await(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("解放碑店", "沙坪坝店"), names(list));
        search.setText("观音");
        Backend.await(() -> list.getChildCount() == 1);
        assertEquals(Collections.singletonList("观音桥店"), names(list));
        search.setText("火锅");
        Backend.await(() -> list.getChildCount() == 0);
        // Clearing the text brings back all four rows, so filtering never removes data from the
        // underlying list.
        search.setText("");
        Backend.await(() -> list.getChildCount() == 4);
        // the filter stays when the list reloads, and a click opens the row found, not the first of all
        search.setText("面面");
        pull(list);
        // The reload shows a dialog; once it is no longer showing the reload has finished and the
        // row count can be checked.
        Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        Backend.await(() -> FragmentManager.getInstance().GetCurrentVisibleFragment() == FragmentManager.Fragments.DishesFragment);
        // The selected restaurant is the id the backend gives the single filtered row, not the id
        // of the nearest shop that heads the unfiltered list.
        assertEquals("CQ000002", RestaurantAndCityManager.getInstance().GetSelectedRestaurant().getId());
    }

    /**
     * Fakes a downward drag on the list's parent, the pull-to-refresh container: down at y=10, two
     * moves 50 ms apart, then up. The 200 dp distance is converted with the screen density, e.g.
     * at density 2 dy is 400 px and the finger lifts at y=410.
     */
    private void pull(View list) {
        View ptr = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        float y = 10, dy = 200 * ptr.getResources().getDisplayMetrics().density;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y + dy / 2, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    @Test
    public void pullingDownReloadsTheListFromTheNewPosition() throws Exception {
        RecyclerView list = start();
        assertEquals("解放碑店", names(list).get(0));
        // the user has moved to 观音桥店 and allowed the location
        Application app = RuntimeEnvironment.getApplication();
        // Without this permission the last known fix set below would not count as the user's
        // position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The fix lands at the shop that row 182 then expects at 0m, so the distance column
        // reflects the new position.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(29.575, 106.53));
        pull(list);
        // Polls until the reload has re-sorted by distance; the pull alone does not wait for it.
        Backend.await(() -> names(list).get(0).equals("观音桥店"));
        assertEquals("面面俱到 观音桥店 平均配餐时间1分钟 0m", rows(list).get(0));
    }

    /**
     * Stamps the fix with the current wall-clock and elapsed-realtime values, so it reads as just
     * taken rather than as an old reading.
     */
    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /**
     * Reaches the Geocoder held in the app's LocationService private field and makes its shadow
     * answer any reverse lookup with one address. City and address shown on the page then come
     * from the test, whatever the coordinates.
     */
    private static void geocodes(String city, String addr) throws Exception {
        Field f = LocationService.class.getDeclaredField("mGeocoder");
        f.setAccessible(true);
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        address.setAddressLine(0, addr);
        Geocoder g = (Geocoder) f.get(((UniqueApplication) RuntimeEnvironment.getApplication()).locationService);
        shadowOf(g).setFromLocation(Collections.singletonList(address));
    }

    @Test
    public void showsTheAddressAndCityFromTheLocationServiceWhenTheServerKnowsTheCity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The geocoder answer must be in place before the activity starts, because the first fix
        // is resolved during start-up.
        geocodes("成都市", "锦江区春熙路2号");
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(30.657, 104.08));
        RecyclerView list = start();
        assertEquals("成都市", text(R.id.txt_city));
        assertEquals("锦江区春熙路2号", text(R.id.txt_addr));
        // The backend lists one shop in this city, and the fix lies on it, hence 0m.
        assertEquals(Collections.singletonList("面面俱到 春熙路店 平均配餐时间6分钟 0m"), rows(list));
        // a new fix reaches the header through the location service
        geocodes("成都市", "锦江区红星路1号");
        // simulateLocation delivers the fix to registered listeners; the header changes only
        // through the location service, so the await polls for the new address.
        shadowOf(lm).simulateLocation(fix(30.66, 104.085));
        Backend.await(() -> text(R.id.txt_addr).equals("锦江区红星路1号"));
        // Pressing the relocate icon keeps the address that the latest fix produced.
        page().findViewById(R.id.img_locaterotate).performClick();
        assertEquals("锦江区红星路1号", text(R.id.txt_addr));

        // a located city the server does not serve leaves the default city
        forgetLastTest();
        // A city the server does not list in its cities answer; the geocoder answer is changed
        // before the next fix arrives.
        geocodes("上海市", "黄浦区南京东路1号");
        // Advancing past one request interval makes the service ask again, so the fix simulated
        // next is delivered to a live request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the service asks for a fix every 10 s
        shadowOf(lm).simulateLocation(fix(31.24, 121.49));
        shadowOf(Looper.getMainLooper()).idle();
        list = start();
        // The located city is not served, so the header keeps the default city and the default
        // city's four rows, while the address still comes from the geocoder.
        assertEquals("重庆市", text(R.id.txt_city));
        assertEquals("黄浦区南京东路1号", text(R.id.txt_addr));
        assertEquals(4, list.getChildCount());
    }

    @Test
    public void picksAnotherCityFromTheCityListAndATouchOutsideClosesIt() throws Exception {
        RecyclerView list = start();
        View cityList = page().findViewById(R.id.layout_citylist);
        assertFalse(cityList.isShown());
        page().findViewById(R.id.layout_cityname).performClick();
        // A click on the city name opens the city list; the await covers any delay before it
        // shows.
        Backend.await(cityList::isShown);
        ListView cities = (ListView) page().findViewById(R.id.recyview_citys);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < cities.getChildCount(); i++) {
            shown.add(((TextView) cities.getChildAt(i).findViewById(R.id.txt_item_city)).getText().toString());
        }
        // Cities appear in the order the server returns them.
        assertEquals(Arrays.asList("重庆市", "成都市", "北京市"), shown);
        cities.getChildAt(1).performClick();
        assertEquals("选择了成都市", ShadowToast.getTextOfLatestToast());
        // Choosing a city closes the list and reloads rows for that city only, one shop here.
        Backend.await(() -> !cityList.isShown() && list.getChildCount() == 1);
        assertEquals("成都市", text(R.id.txt_city));
        assertEquals("春熙路店", names(list).get(0));

        // a touch inside keeps the list open, one outside closes it
        page().findViewById(R.id.layout_cityname).performClick();
        Backend.await(cityList::isShown);
        int[] at = new int[2];
        // Window coordinates are needed because the touch is dispatched to the whole activity, not
        // to the list view.
        cityList.getLocationInWindow(at);
        // Five pixels inside the list's top-left corner.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        Backend.await(() -> true);
        assertTrue(cityList.isShown());
        // Same height but 20 px right of the list's right edge, so outside it.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + cityList.getWidth() + 20, at[1] + 5, 0));
        Backend.await(() -> !cityList.isShown());

        // a city without restaurants: the server's message, the list stays
        page().findViewById(R.id.layout_cityname).performClick();
        Backend.await(cityList::isShown);
        // The third city has no restaurants on the backend.
        cities.getChildAt(2).performClick();
        Backend.await(() -> "无法获取当前城市餐厅".equals(ShadowToast.getTextOfLatestToast()));
        // The header switches to the chosen city, yet the rows of the previous city stay because
        // the failed load leaves the list untouched.
        assertEquals("北京市", text(R.id.txt_city));
        assertEquals("春熙路店", names(list).get(0));
    }

    @Test
    public void theCityListIsAskedThreeTimesThenItsErrorShowsAndNoRestaurantsAreAsked() throws Exception {
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free port; every path gets status 500 with no body (length
        // -1), and the path is recorded so the test can count requests.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        down.start();
        // Points the app's requests at the failing server.
        Constant.domain = "http://127.0.0.1:" + down.getAddress().getPort() + "/";
        try {
            a = Robolectric.buildActivity(MainActivity.class).setup().get();
            Backend.await(() -> "网络状态错误".equals(ShadowToast.getTextOfLatestToast()));
            // Exactly three requests to the cities endpoint, and the restaurants endpoint is never
            // reached because it waits on a city.
            assertEquals(3, Collections.frequency(asked, "/api/v2/cities"));
            assertFalse(asked.contains("/api/v2/restaurants/home"));
            assertEquals("", text(R.id.txt_city));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            down.stop(0);
        }
    }

    @Test
    public void headerPromptsToLogInOrShowsNicknameBalanceAndBeans() throws Exception {
        start();
        assertEquals("还未登录", text(R.id.txt_username));
        // Logged out, the name is clickable and opens the login screen.
        page().findViewById(R.id.txt_username).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        backend.logIn(PHONE);
        // A fresh activity is built after logging in, so the header reads the new user on start.
        start();
        // User details arrive after the rows, so the test waits for the balance text before
        // reading both lines.
        Backend.await(() -> text(R.id.txt_userbalance).length() > 0);
        assertEquals("测试用户", text(R.id.txt_username));
        assertEquals("粮仓:100.00元   天棒:50根", text(R.id.txt_userbalance));
        // Once logged in, the name no longer opens the login screen.
        assertFalse(page().findViewById(R.id.txt_username).isClickable());
    }

    @Test
    public void aTokenTheServerRefusesLogsTheUserOut() throws Exception {
        backend.logIn(PHONE);
        // The first token is kept; logging in again makes the server hand out a newer one, so the
        // first becomes a token issued before a later login.
        String first = TokenManager.getInstance().UserToken();
        backend.logIn(PHONE);
        // 7018: logged in elsewhere since; 7020: unknown; 7019: none
        for (String token : new String[]{first, "0123456789abcdef", ""}) {
            TokenManager.getInstance().SaveToken(token);
            // onCreate starts the token check; onResume also reads the stored user, so it runs
            // only once the check has logged out, not racing it
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
            // The activity is only created here; the wait lets the token check finish logging out
            // before the rest of the lifecycle runs.
            Backend.await(() -> UserManager.getInstance().GetCurrentUser() == null);
            a = c.start().postCreate(null).resume().visible().get();
            Backend.await(() -> text(R.id.txt_username).equals("还未登录"));
            assertNull(UserManager.getInstance().GetLocalUserInfo());
            // Restores a logged-in user so every round starts from the same state.
            backend.logIn(PHONE);
        }
    }

    @Test
    public void opensAnOpenRestaurantsMenuAndBackReturnsToTheList() throws Exception {
        RecyclerView list = start();
        list.getChildAt(0).performClick();
        Backend.await(() -> FragmentManager.getInstance().GetCurrentVisibleFragment() == FragmentManager.Fragments.DishesFragment);
        // While the dishes page is shown, the bottom navigation is hidden.
        assertFalse(a.findViewById(R.id.bottom_navigations).isShown());
        assertTrue(a.findViewById(R.id.dishinfo_pinnedListView).isShown());
        a.onBackPressed();
        // Back returns to the restaurant list, which becomes visible again.
        Backend.await(() -> list.isShown());
        assertEquals(FragmentManager.Fragments.ResFragment, FragmentManager.getInstance().GetCurrentVisibleFragment());
    }

    @Test
    public void aRestaurantThatClosedOrLeftItsHoursSinceTheListShowedGivesTheMessage() throws Exception {
        RecyclerView list = start();
        View row = list.getChildAt(0);
        // The cached model behind the first row is changed after the row was bound, so the click
        // must re-check the model at click time.
        RestaurantAndCityManager.getInstance().GetAllRes().get(0).setClosed(1);
        row.performClick();
        assertEquals(Constant.RestaurantClosed, ShadowToast.getTextOfLatestToast());
        // A refused click leaves no restaurant selected.
        assertNull(RestaurantAndCityManager.getInstance().GetSelectedRestaurant());
        // The closed flag is still 1 here. When this range counts as out of hours, the hours
        // message is the one shown, so hours are checked before the closed flag.
        RestaurantAndCityManager.getInstance().GetAllRes().get(0).setRestaurantTime("00:00-00:00");
        row.performClick();
        assertEquals(DateUtlis.RestaurantisIntime("00:00-00:00") ? Constant.RestaurantClosed : Constant.RestaurantNotInTime,
                ShadowToast.getTextOfLatestToast());
        // Neither refusal leaves the list page.
        assertEquals(FragmentManager.Fragments.ResFragment, FragmentManager.getInstance().GetCurrentVisibleFragment());
    }

    @Test
    public void thePageLaidOutAgainAfterADetachStillGetsTheLocation() throws Exception {
        start();
        android.app.FragmentManager fm = a.getFragmentManager();
        // Detaching and re-attaching the restaurant fragment tears down and rebuilds its view;
        // commitNow makes both steps happen at once.
        for (android.app.Fragment f : fm.getFragments()) {
            if (f instanceof RestaurantFragment) {
                fm.beginTransaction().detach(f).commitNow();
                fm.beginTransaction().attach(f).commitNow();
            }
        }
        // The event is posted straight onto the bus and checked at once, so the rebuilt page must
        // still be subscribed and update the header in the same call.
        OttoBusUtils.getInstance().post(new LocationInfo("29.575", "106.53", "重庆市", "江北区观音桥步行街"));
        assertEquals("江北区观音桥步行街", text(R.id.txt_addr));
    }
}
