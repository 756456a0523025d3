/*
 * Drives the store and goods-list screens against the backend: the prefecture tab's bonded store
 * and experience halls, the all-bonded and same-city lists, paging of the bonded goods, and a
 * single store's page with its call, QQ and route actions. goodsRows holds the checks shared by
 * every goods list: row count, first row, a load-more that adds nothing, and the tap into detail.
 * The paging test adds goods to the backend state and removes them in its finally block.
 * clearLocation runs after each test to drop the location property and call HomeTest's putBack.
 */
package com.renlenor.winemall.goods;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.State;

import com.renlenor.winemall.AppTestBase;
import com.renlenor.winemall.R;
import com.renlenor.winemall.ui.activitys.BondedArea.BondedAreaActivity;
import com.renlenor.winemall.ui.activitys.BondedArea.BondedAreaAllActivity;
import com.renlenor.winemall.ui.activitys.BondedArea.TongChengActivity;
import com.renlenor.winemall.ui.activitys.goodslist.BusinessGoodsDetailActivity;
import com.renlenor.winemall.ui.activitys.goodslist.BusinessGoodsListActivity;
import com.renlenor.winemall.ui.activitys.goodslist.TYGoodsDetailsActivity;
import com.renlenor.winemall.ui.activitys.main.MainActivity;
import com.youth.xframe.utils.XPreferencesUtils;

import backend.Backend;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.renlenor.winemall.goods.HomeTest.opened;
import static com.renlenor.winemall.goods.LinesTest.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoresTest extends AppTestBase {

    @After
    public void clearLocation() {
        // The property set by a test must not reach the next test, so it is cleared after each
        // test whether that test passed or failed.
        System.clearProperty("amap.location");
        new HomeTest().putBack();
    }

    /** The rows of a goods list screen: count, first row's texts, load more adds nothing new, a row opens its detail. */
    static void goodsRows(Activity screen, int rows, String name, String price, Class<?> detail, String id) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.goods_list);
        // The count comes from the adapter, not from the laid-out children, so rows off screen are
        // counted too.
        assertEquals(rows, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals(name, ((TextView) first.findViewById(R.id.goods_name)).getText().toString());
        assertEquals(price, ((TextView) first.findViewById(R.id.price)).getText().toString());
        // A negative distance pulls up, which is a load-more. These lists hold fewer rows than a
        // page, so the count must not change.
        pull(screen.findViewById(R.id.refreshLayout), -300);
        assertEquals(rows, list.getAdapter().getItemCount());
        // The tap goes to the go_buy view inside the row. opened is then given the detail class
        // and the id and name extras the started intent must carry.
        first.findViewById(R.id.go_buy).performClick();
        opened(detail, "id", id, "name", name);
    }

    @Test
    public void prefectureBondedStoresAndExperienceHalls() throws Exception {
        // clearLocation removes this property again. The hall distance asserted below is expected
        // to follow from this point.
        System.setProperty("amap.location", "22.5405,113.9530");
        MainActivity main = HomeTest.openMain();
        click(main, R.id.rb_prefecture);
        settle();
        assertEquals("前海保税仓", text(main, R.id.name));
        assertEquals("356人喜欢", text(main, R.id.number));
        click(main, R.id.go_shop);
        // The intent the tab started is reused to open the store screen, so that screen gets
        // exactly the extras the tab sent.
        Intent store = opened(BondedAreaActivity.class, "id", "2", "title", "前海保税仓");
        BondedAreaActivity bonded = open(BondedAreaActivity.class, store);
        assertEquals("前海保税仓", text(bonded, R.id.title));
        goodsRows(bonded, 2, "波尔多AOC干红", "138", TYGoodsDetailsActivity.class, "111");

        // The halls list sits on the main screen's prefecture tab, which is still in place after
        // the store screen was opened.
        RecyclerView halls = (RecyclerView) main.findViewById(R.id.rc_prefecture);
        assertEquals(2, halls.getAdapter().getItemCount());
        View first = halls.getChildAt(0);
        assertEquals("南山品鉴体验馆", ((TextView) first.findViewById(R.id.store_name)).getText().toString());
        assertEquals("距你3.52km", ((TextView) first.findViewById(R.id.store_distance)).getText().toString());
        first.performClick();
        opened(BusinessGoodsListActivity.class, "id", "3", "type", "2");

        // a refresh answered "no" leaves an empty list, and can be pulled again
        Backend.Handler list = answer("/app/experience_store_list.htm", NO);
        // A positive distance is the pull-down refresh. Here pull is given the list's parent view.
        pull((View) halls.getParent(), 300);
        assertEquals(0, halls.getChildCount());
        // With the saved handler back, the second refresh must bring the two halls back, so the
        // failed refresh did not block later ones.
        answer("/app/experience_store_list.htm", list);
        pull((View) halls.getParent(), 300);
        assertEquals(2, halls.getChildCount());
    }

    @Test
    public void tabPagesMadeAgainShowTheirRowsOnce() {
        MainActivity main = HomeTest.openMain();
        // Clicking both tabs first makes sure their fragments exist before the loop detaches and
        // re-attaches every fragment.
        click(main, R.id.rb_haiwai);
        click(main, R.id.rb_prefecture);
        FragmentManager tabs = main.getFragmentManager();
        for (Fragment tab : tabs.getFragments()) {
            // commitNow applies each transaction at once, so the detach is complete before the
            // attach rebuilds the view.
            tabs.beginTransaction().detach(tab).commitNow();
            tabs.beginTransaction().attach(tab).commitNow();
        }
        settle();
        // The counts must match a first load. A rebuilt tab that appended its rows to the old ones
        // would show double.
        assertEquals(5, HomeTest.count(main, R.id.gv_dan_goods));
        assertEquals(2, HomeTest.count(main, R.id.rc_colloct));
        assertEquals(2, HomeTest.count(main, R.id.gv_goods));
        assertEquals(1, HomeTest.count(main, R.id.gv_boshui));
        // The video rows are in a ListView found by the platform list id inside rc_vido, so its
        // adapter count is read directly.
        assertEquals(3, ((ListView) main.findViewById(R.id.rc_vido).findViewById(android.R.id.list)).getAdapter().getCount());
        assertEquals(2, HomeTest.count(main, R.id.rc_wines));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.centerViewPager)).getAdapter().getCount());
    }

    @Test
    public void allBondedAndSameCityGoods() {
        // The launch intents carry no extras. Each list is checked with its own expected count,
        // first row and detail screen.
        goodsRows(open(BondedAreaAllActivity.class, intent(BondedAreaAllActivity.class)), 2, "波尔多AOC干红", "138", TYGoodsDetailsActivity.class, "111");
        goodsRows(open(TongChengActivity.class, intent(TongChengActivity.class)), 3, "赤霞珠干红葡萄酒", "168", BusinessGoodsDetailActivity.class, "101");
    }

    /** 21 goods in the bonded store (pages of 10): a load-more pulled while one is pending, a failed load-more, a failed refresh. */
    @Test
    public void bondedGoodsPagesWhilePendingOrOffline() {
        // The state is locked while goods are added, so the backend does not read the map halfway
        // through a change.
        State state = Backend.start().state;
        synchronized (state) {
            // 19 copies of goods 111 plus the 2 goods already shown give 21. Every copy refers to
            // the same Goods object.
            for (int i = 0; i < 19; i++) {
                state.goods.put("copy" + i, state.goods.get("111"));
            }
        }
        try {
            // The same paging steps run on both bonded screens, the all-bonded list and store 2.
            for (Activity screen : new Activity[]{open(BondedAreaAllActivity.class, intent(BondedAreaAllActivity.class)),
                    open(BondedAreaActivity.class, intent(BondedAreaActivity.class, "id", "2", "title", "前海保税仓"))}) {
                RecyclerView rows = (RecyclerView) screen.findViewById(R.id.goods_list);
                View layout = screen.findViewById(R.id.refreshLayout);
                assertEquals(10, rows.getAdapter().getItemCount());
                synchronized (state) { // the stand-in answers when this ends
                    // The second pull comes while the first is still unanswered. After settle the
                    // count must be 10 + 10 = 20, not 30, so only one page was loaded.
                    pull(layout, -300);
                    pull(layout, -300);
                }
                settle();
                assertEquals(20, rows.getAdapter().getItemCount());

                // With the backend offline, the load-more fails with a network toast. The backend
                // is restarted before the toast is read.
                offline();
                pull(layout, -300);
                Backend.start();
                assertEquals("请检查您的网络状况", ShadowToast.getTextOfLatestToast());
                pull(layout, -300);
                // The failed load-more kept the 20 rows, and the next one adds the last: 20 + 1 =
                // 21.
                assertEquals(21, rows.getAdapter().getItemCount());

                offline();
                // A refresh that fails leaves no rows on screen.
                pull(layout, 300);
                Backend.start();
                assertEquals(0, rows.getChildCount());
            }
        } finally {
            // Restarting first brings the backend back in case the test stopped while offline. The
            // copies are then removed by their id prefix.
            Backend.start();
            synchronized (state) {
                // Removing keys through keySet also removes their entries from the map.
                state.goods.keySet().removeIf(id -> id.startsWith("copy"));
            }
        }
    }

    @Test
    public void storePageCallRouteAndGoods() throws Exception {
        // Store 3, type 2, is the hall opened from the prefecture tab. It has no goods here, so
        // the nodata view must show.
        BusinessGoodsListActivity page = open(BusinessGoodsListActivity.class, intent(BusinessGoodsListActivity.class, "id", "3", "type", "2"));
        assertEquals("南山品鉴体验馆", text(page, R.id.business_name));
        assertTrue(shown(page.findViewById(R.id.nodata)));
        page.finish();

        // Doubles are stored here and strings further down, so both stored forms of lat and lng
        // are exercised.
        XPreferencesUtils.put("lat", 0.0); // as a failed location fix leaves them
        XPreferencesUtils.put("lng", 0.0);
        page = open(BusinessGoodsListActivity.class, intent(BusinessGoodsListActivity.class, "id", "1", "type", "1"));
        assertEquals("醇香酒行", text(page, R.id.business_name));
        assertEquals("深圳市南山区科技园南路88号", text(page, R.id.business_address));
        // With a zero location, the km field holds the failure text instead of a unit.
        assertEquals("定位失败,请检查权限", text(page, R.id.km));
        page.finish();

        XPreferencesUtils.put("lat", "22.5170");
        XPreferencesUtils.put("lng", "113.9300");
        page = open(BusinessGoodsListActivity.class, intent(BusinessGoodsListActivity.class, "id", "1", "type", "1"));
        // The distance number and its unit are split between text_long and km.
        assertEquals("距你3.52", text(page, R.id.text_long));
        assertEquals("km", text(page, R.id.km));
        GridView goods = (GridView) page.findViewById(R.id.gv_goods);
        assertEquals(3, goods.getAdapter().getCount());
        pull(page.findViewById(R.id.refreshLayout), 300);
        assertEquals(3, goods.getAdapter().getCount());
        goods.getChildAt(0).performClick();
        opened(BusinessGoodsDetailActivity.class, "id", "101", "name", "赤霞珠干红葡萄酒");

        click(page, R.id.call_phone);
        // With no QQ app on the device, the QQ choice shows a toast instead of starting anything.
        ShadowDialog.getLatestDialog().findViewById(R.id.qq).performClick();
        assertEquals("本机未安装QQ应用", ShadowToast.getTextOfLatestToast());
        // Only once CALL_PHONE is granted does the call choice start an ACTION_CALL with the
        // store's tel URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PHONE");
        click(page, R.id.call_phone);
        ShadowDialog.getLatestDialog().findViewById(R.id.call).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0755-86000001", call.getDataString());

        // An activity is registered for ACTION_VIEW with the amapuri scheme, so the route intent
        // resolves and is started.
        ComponentName maps = new ComponentName("map.app", "map.app.Route");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter route = new IntentFilter(Intent.ACTION_VIEW);
        route.addCategory(Intent.CATEGORY_DEFAULT);
        route.addDataScheme("amapuri");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, route);
        click(page, R.id.check_map);
        Intent map = nextStarted();
        // No start latitude is put in the route, only the destination.
        assertEquals(null, map.getData().getQueryParameter("slat"));
        assertEquals("22.5405", map.getData().getQueryParameter("dlat"));
        // 113.9530 comes back as 113.953, the form a number takes once trailing zeros are dropped.
        assertEquals("113.953", map.getData().getQueryParameter("dlon"));
        assertTrue(map.getData().getQueryParameter("dname").endsWith("科技园南路88号"));
    }
}
