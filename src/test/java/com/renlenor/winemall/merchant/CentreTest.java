/*
 * Exercises the merchant centre and the screens it opens. These are the store page with its goods,
 * call and route actions, the order and 我的 tabs with the pending-shipment badge, the balance,
 * earnings and customer figures computed from orders, and replies that come late or after a lost
 * session. Users, goods and orders are made with MerchantTestBase helpers. Several tests hold the
 * lock on the backend state so requests go out but wait unanswered until the block ends, which
 * lets the test see what the screen shows in between.
 */
package com.renlenor.winemall.merchant;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.renlenor.winemall.R;
import com.renlenor.winemall.ui.activitys.businessmancentre.BusinessmanCentreActivity;
import com.renlenor.winemall.ui.event.EventPost;
import com.renlenor.winemall.ui.activitys.goodsManagement.GoodsManagementActivity;
import com.renlenor.winemall.ui.activitys.finanacialStatistics.FinancialStatisticsActivity;
import com.renlenor.winemall.ui.activitys.customermanagement.CustomerManagementActivity;
import com.renlenor.winemall.ui.activitys.goodslist.BusinessGoodsDetailActivity;
import com.renlenor.winemall.ui.activitys.main.MainActivity;
import com.renlenor.winemall.ui.fragments.personfragment.PersonFragment;
import com.youth.xframe.utils.XPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

import backend.State;
import cn.jzvd.JZVideoPlayerStandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The merchant centre (BusinessmanCentreActivity): store page, tabs, badge, and the 我的 tab with money and customers. */
public class CentreTest extends MerchantTestBase {

    /**
     * Used to copy a goods record by a round trip through JSON, so a copy shares no objects with
     * the original.
     */
    private static final Gson GSON = new Gson();

    @Test
    public void opensFromThePersonTabWithItsThreeTabsAndThePendingShipmentBadge() throws Exception {
        State.User buyer = buyer();
        State.User m = merchant();
        List<State.Goods> goods = goods(m);
        // Two orders get "1" and one gets "3". The badge below expects 2, the number of "1"
        // orders.
        order(buyer, "1", goods.get(0));
        order(buyer, "1", goods.get(1));
        order(buyer, "3", goods.get(2));
        PersonFragment.storeId = null; // the 我的 tab sets it

        // The index 4 extra opens the main screen on the person tab, where shop_center is.
        Activity main = open(MainActivity.class, new Intent().putExtra("index", 4));
        click(main, R.id.shop_center);
        Activity centre = openNext();
        // The badge is filled by a reply, so the test waits until it is shown.
        waitFor(() -> shown(centre.findViewById(R.id.has_dfh)));
        assertEquals("2", text(centre, R.id.tv_dfh));
        assertEquals(state().stores.get(m.storeId).name, text(centre, R.id.business_name));
        assertEquals("定位失败,请检查权限", text(centre, R.id.km));

        click(centre, R.id.rb_bussiness_order);
        // The order tab lists all three orders, whatever their status.
        waitFor(() -> rows(list(centre.findViewById(R.id.viewpager), R.id.order_list)) == 3);
        click(centre, R.id.rb_bussiness_mine);
        assertTrue(shown(centre.findViewById(R.id.yue)));
        click(centre, R.id.rb_bussiness_index);
        waitFor(() -> shown(centre.findViewById(R.id.business_name)));

        click(centre, R.id.rb_bussiness_order);
        EventBus.getDefault().post(new EventPost()); // back to the store page: it takes the orders' place
        waitFor(() -> shown(centre.findViewById(R.id.business_name)));
        // When the store page is back in front, the order tabs' layout is hidden.
        assertFalse(shown(centre.findViewById(R.id.tablayout)));
    }

    @Test
    public void aPullOnTheStorePageDropsTheOldGoodsAtOnceAndNoOtherPullStartsWhileItIsOn() throws Exception {
        State.User m = merchant();
        synchronized (state()) {
            for (int i = 0; i < 9; i++) { // 12 goods on the shelf: pages of 10 and 2
                // The copy gets a fresh id from newId, so it does not replace the original.
                State.Goods g = GSON.fromJson(GSON.toJson(goods(m).get(0)), State.Goods.class);
                g.id = state().newId();
                state().goods.put(g.id, g);
            }
        }
        Activity centre = centre();
        GridView grid = centre.findViewById(R.id.gv_goods);
        View layout = centre.findViewById(R.id.refreshLayout);
        // 12 goods with pages of 10 show 10 cells first.
        assertEquals(10, grid.getChildCount());
        synchronized (state()) { // the replies wait
            pull(layout, 300);
            // The refresh empties the grid at once, before any reply comes.
            assertEquals(0, grid.getChildCount());
            // This load-more is pulled while the refresh is still pending.
            pull(layout, -300);
        }
        waitFor(() -> grid.getChildCount() == 10);
        settle();
        // The count must be 10 from the refresh alone. 12 would mean the load-more also ran.
        assertEquals(10, grid.getAdapter().getCount());
    }

    @Test
    public void repliesThatComeAfterTheCentreClosedAreLeftAlone() throws Exception {
        State.User m = merchant();
        ActivityController<BusinessmanCentreActivity> c = Robolectric.buildActivity(BusinessmanCentreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BusinessmanCentreActivity.class)).setup();
        settle();
        Activity centre = c.get();
        // The session is lost first, so every reply held below asks for a new login.
        loseSession(m);
        synchronized (state()) { // each tab asks in turn, then the centre closes before any reply
            pull(centre.findViewById(R.id.refreshLayout), 300);
            click(centre, R.id.rb_bussiness_order);
            click(centre, R.id.rb_bussiness_mine);
            // The activity is destroyed while the lock still holds every reply back.
            c.pause().stop().destroy();
        }
        // The cleared user_id shows the late replies were handled. settle then runs any remaining
        // callbacks, and the test passes if none of them throws.
        waitFor(() -> "".equals(XPreferencesUtils.get("user_id", "")));
        settle();
    }

    @Test
    public void customersAreListedAgainAfterALostSessionAndANewLogin() throws Exception {
        State.User m = merchant();
        order(buyer(), "1", goods(m).get(0));
        // use signs in as the merchant before the session is lost.
        use(m);
        loseSession(m);
        ActivityController<CustomerManagementActivity> c = Robolectric.buildActivity(CustomerManagementActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomerManagementActivity.class)).setup();
        // The first load is refused with the login prompt.
        waitForToast("请重新登录");
        use(m); // signed in again on the login screen, then back here
        c.pause().resume();
        pull(c.get().findViewById(R.id.refreshLayout), 300);
        // After signing in again, resume and refresh list the single customer.
        assertEquals(1, rows(list(c.get().getWindow().getDecorView(), R.id.goods_list)));
    }

    @Test
    public void theStorePageShowsTheStoreItsGoodsAndLeadsToCallsRoutesAndGoods() throws Exception {
        State.User m = merchant();
        State.Store store = state().stores.get(m.storeId);
        State.Goods first = goods(m).get(0);
        // Stored as strings, these give a real distance. The regex only checks for two decimals.
        XPreferencesUtils.put("lat", "22.5431");
        XPreferencesUtils.put("lng", "114.0579");
        Activity centre = centre();
        assertEquals(store.name, text(centre, R.id.business_name));
        assertEquals(store.address, text(centre, R.id.business_address));
        assertTrue(text(centre, R.id.text_long).matches("距你\\d+\\.\\d\\d"));
        assertEquals("km", text(centre, R.id.km));
        assertEquals(store.video, ((JZVideoPlayerStandard) centre.findViewById(R.id.videoplayer)).getCurrentUrl());

        GridView grid = centre.findViewById(R.id.gv_goods);
        assertEquals(3, grid.getAdapter().getCount());
        // The cell is built straight from the adapter instead of read from the grid's children.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals(first.name, label(cell, R.id.goods_name));
        cell.performClick();
        Intent detail = nextStarted();
        assertEquals(BusinessGoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.id, detail.getStringExtra("id"));

        click(centre, R.id.call_phone);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.qq));
        assertEquals("本机未安装QQ应用", ShadowToast.getTextOfLatestToast());
        click(centre, R.id.call_phone);
        // Permission is granted after the dialog opens but before call is tapped, and the call
        // still starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.call));
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + store.phone, call.getDataString());

        ComponentName maps = new ComponentName("map.app", "Maps"); // a map app that takes amapuri: routes
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("amapuri");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(maps);
        pm.addIntentFilterForActivity(maps, filter);
        click(centre, R.id.check_map);
        Uri route = nextStarted().getData();
        assertEquals(store.lat, route.getQueryParameter("dlat"));
        // dlon is compared as a number, since its string form may differ from store.lng.
        assertEquals(Double.parseDouble(store.lng), Double.parseDouble(route.getQueryParameter("dlon")), 0);
    }

    @Test
    public void showsBalanceAndPendingEarningsMoneyAndCustomersFromTheStoresOrders() throws Exception {
        State.User first = buyer();
        State.User second = buyer();
        State.User m = merchant();
        m.balance = new BigDecimal("120.50");
        State.Order a = order(first, "1", goods(m).get(0));
        State.Order b = order(first, "3", goods(m).get(1));
        State.Order c = order(second, "2", goods(m).get(2));
        // The "0" order is left out of every total below, while the other three are counted.
        order(second, "0", goods(m).get(0));
        a.addTime -= 2000; // the second buyer's order is the newest
        b.addTime -= 1000;
        // all is a + b + c, the sum of the orders whose status is not "0".
        String all = a.totalMoney.add(b.totalMoney).add(c.totalMoney).toPlainString();

        Activity centre = centre();
        click(centre, R.id.rb_bussiness_mine);
        assertEquals("120.50", text(centre, R.id.yue));
        // Pending earnings add only the "1" and "2" orders, a and c.
        assertEquals(a.totalMoney.add(c.totalMoney).toPlainString(), text(centre, R.id.yj_shouyi));

        click(centre, R.id.goods_management);
        assertEquals(GoodsManagementActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(centre, R.id.financial_statistics);
        Activity money = openNext();
        assertEquals(FinancialStatisticsActivity.class, money.getClass());
        assertEquals("120.50", text(money, R.id.yue));
        assertEquals(all, text(money, R.id.tv_all));
        assertEquals(all, text(money, R.id.tv_yue));
        assertEquals(a.totalMoney.add(c.totalMoney).toPlainString(), text(money, R.id.yj_shouyi));

        click(centre, R.id.customer_management);
        Activity customers = openNext();
        assertEquals(CustomerManagementActivity.class, customers.getClass());
        // There are two customers, each with a total that leaves out the "0" order.
        assertEquals("2位客户/累计消费" + all + "元", text(customers, R.id.total));
        RecyclerView list = list(customers.getWindow().getDecorView(), R.id.goods_list);
        assertEquals(2, rows(list));
        // Row 0 is the second buyer, whose order is newest. Only c counts, so it shows 1 order,
        // and its "0" order is not counted.
        assertEquals(second.nikeName, label(row(list, 0), R.id.phone));
        assertEquals("1次消费", label(row(list, 0), R.id.consumption));
        assertEquals(c.totalMoney.toPlainString() + "元", label(row(list, 0), R.id.price));
        // Row 1 is the first buyer, with a and b, so 2 orders and a + b.
        assertEquals("2次消费", label(row(list, 1), R.id.consumption));
        assertEquals(a.totalMoney.add(b.totalMoney).toPlainString() + "元", label(row(list, 1), R.id.price));
    }
}
