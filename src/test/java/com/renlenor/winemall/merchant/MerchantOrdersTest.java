/*
 * Drives the store owner's order screens end to end. Each test seeds a buyer, a merchant store and
 * orders with the MerchantTestBase helpers, opens the businessman centre, and reaches a status
 * tab's page through page(). It then acts on the rows and checks both the screens and the shared
 * backend state, which the app's requests change. Paging and refresh are also checked with the
 * backend out of reach. Shipping is followed from the list, through the detail and form screens,
 * to the buyer's own order list.
 */
package com.renlenor.winemall.merchant;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.ui.activitys.FaHuoActivity;
import com.renlenor.winemall.ui.activitys.order.OrderListActivity;
import com.renlenor.winemall.ui.fragments.businessorderfragment.BusinessOrderDetailActivity;
import com.renlenor.winemall.ui.fragments.businessorderfragment.BusinessOrderFragment;
import com.youth.xframe.utils.XPreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The store's orders (BusinessOrderFragment, BusinessOrderListFragment), their details and shipping. */
public class MerchantOrdersTest extends MerchantTestBase {

    /** The order tab of the centre, showing the page of the given tab (0 全部 .. 4 已完成). */
    private static View page(Activity centre, int tab) {
        // Switches to the order fragment only when the container holds something else, so a second
        // call keeps the same fragment and its loaded pages instead of clicking the radio button
        // again.
        if (!(centre.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof BusinessOrderFragment)) {
            click(centre, R.id.rb_bussiness_order);
        }
        ((TabLayout) centre.findViewById(R.id.tablayout)).getTabAt(tab).select();
        // settle lets the tab switch and the pager's page creation run before the page is looked
        // up.
        settle();
        Fragment orders = centre.getFragmentManager().findFragmentById(R.id.fragment_container);
        // The tag follows the form a FragmentPagerAdapter gives each page,
        // "android:switcher:<pager id>:<position>", so it finds this tab's page fragment; the page
        // must already have been created by the tab select above.
        return orders.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab).getView();
    }

    @Test
    public void listsOrdersByStatePageByPageAndOpensTheirDetails() throws Exception {
        State.User buyer = buyer();
        State.User m = merchant();
        State.Goods wine = goods(m).get(0);
        // Ten status "1" orders fill exactly the first page, so the list shows 10 rows, and the
        // eleventh order below appears only after a load-more that succeeds.
        for (int i = 0; i < 10; i++) {
            order(buyer, "1", wine);
        }
        // order() gives a status "3" order delivery and collect times as well, so it is listed
        // under tab 4 and its detail reads as finished.
        State.Order done = order(buyer, "3", goods(m).get(2));
        Activity centre = centre();

        View all = page(centre, 0);
        RecyclerView list = list(all, R.id.order_list);
        assertEquals(10, rows(list));
        // A negative distance drags the layout up, which asks for the next page.
        offline(() -> pull(all.findViewById(R.id.refreshLayout), -300)); // a failed load-more keeps the rows
        assertTrue(shown(list));
        pull(all.findViewById(R.id.refreshLayout), -300);
        assertEquals(11, rows(list));
        // The shared state's lock is held across the pull and the check, so the check runs while
        // any backend code that locks the same state has to wait.
        synchronized (state()) { // a refresh drops the old cards at once, not at its reply
            pull(all.findViewById(R.id.refreshLayout), 300);
            assertNull(row(list, 0));
        }
        // Once the lock is released, the refresh reply brings back only the first page, so the
        // count falls from 11 to 10.
        waitFor(() -> rows(list) == 10);

        // None of the seeded orders belongs to tab 1, so its page shows the nodata view.
        assertTrue(shown(page(centre, 1).findViewById(R.id.nodata)));
        RecyclerView finished = list(page(centre, 4), R.id.order_list);
        assertEquals(1, rows(finished));
        tap(row(finished, 0).findViewById(R.id.ll_order));
        Intent open = nextStarted();
        assertEquals("3", open.getStringExtra("type"));
        assertEquals("0", open.getStringExtra("distributionType"));
        // Under Robolectric, startActivity only records the intent, so the detail is built from
        // the captured intent here.
        Activity detail = open(BusinessOrderDetailActivity.class, open);
        assertEquals("订单已完成", text(detail, R.id.order_type));
        assertEquals(done.orderNo, text(detail, R.id.order_number));
        assertEquals(buyer.phone, text(detail, R.id.order_phone));
        // One goods line, since order() builds every order from a single item "id*1".
        assertEquals(1, ((GridView) detail.findViewById(R.id.order_goods_list)).getAdapter().getCount());
    }

    @Test
    public void shipsAPaidOrderTheBadgeGoesAndTheBuyerSeesItShipped() throws Exception {
        State.User buyer = buyer();
        State.User m = merchant();
        State.Order o = order(buyer, "1", goods(m).get(0));
        Activity centre = centre();
        // The badge count comes from the centre's own load, so the test waits until the single
        // unshipped order is counted before it uses the tabs.
        waitFor(() -> text(centre, R.id.tv_dfh).equals("1"));

        RecyclerView toShip = list(page(centre, 2), R.id.order_list);
        // The row's ship button starts the form with the order id. That intent is only read here,
        // and the same row is then used for the route through the detail.
        tap(row(toShip, 0).findViewById(R.id.fa_huo));
        assertEquals(o.id, nextStarted().getStringExtra("id"));
        tap(row(toShip, 0).findViewById(R.id.ll_order));
        Activity detail = open(BusinessOrderDetailActivity.class, nextStarted());
        assertEquals("待发货", text(detail, R.id.order_type));
        click(detail, R.id.fa_huo);
        // Pressing ship in the detail both finishes the detail and starts the form with the same
        // order id.
        assertTrue(detail.isFinishing());
        Intent ship = nextStarted();
        assertEquals(o.id, ship.getStringExtra("id"));

        Activity form = open(FaHuoActivity.class, ship);
        View sure = form.findViewById(R.id.sure);
        // The sure button stays unclickable until both the express company and the number are
        // filled; one field alone is not enough.
        assertFalse(sure.isClickable());
        type(form, R.id.express_company, "顺丰速运");
        assertFalse(sure.isClickable());
        type(form, R.id.express_number, "SF1234567890");
        assertTrue(sure.isClickable());
        click(form, R.id.sure);
        waitForToast("发货成功");
        assertTrue(form.isFinishing());
        // The order object is the one the backend holds, so the new status "2" and the express
        // number are read straight from it.
        assertEquals("2", o.status);
        assertEquals("SF1234567890", o.expressNumber);
        // The badge hides once the centre reloads its count and finds no order left to ship.
        waitFor(() -> !shown(centre.findViewById(R.id.has_dfh)));

        // use switches the stored session to the buyer, so the next screen makes its requests as
        // the buyer.
        use(buyer);
        Activity shipped = open(OrderListActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("type", "2"));
        assertEquals(o.orderNo, label(row(list(shipped.getWindow().getDecorView(), R.id.order_list), 0), R.id.order_number));
    }

    @Test
    public void anOrderInRefundIsNotShippedAndALostSessionClosesTheCentre() throws Exception {
        State.User buyer = buyer();
        State.User m = merchant();
        State.Order o = order(buyer, "1", goods(m).get(0));
        // With statusRefundCheck "5", the ship request is refused with the refund toast, leaving
        // the status at "1" and the form open.
        o.statusRefundCheck = "5";
        Activity form = open(FaHuoActivity.class, new Intent(RuntimeEnvironment.getApplication(), FaHuoActivity.class).putExtra("id", o.id));
        type(form, R.id.express_company, "顺丰速运");
        type(form, R.id.express_number, "SF1");
        click(form, R.id.sure);
        waitForToast("订单退款处理中，不能发货");
        assertFalse(form.isFinishing());
        assertEquals("1", o.status);

        Activity centre = centre();
        // The session is lost only after the centre is open, so the failure comes from loading the
        // page in page(), not from opening the centre.
        loseSession(m);
        page(centre, 0);
        waitForToast("请重新登录");
        assertTrue(centre.isFinishing());
        // Being told to log in again also clears the stored user id.
        assertEquals("", XPreferencesUtils.get("user_id", ""));
    }
}
