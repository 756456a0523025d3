/*
 * Drives the order-confirmation screen end to end against the in-process backend. checkout fills a
 * cart, may store an address, selects everything and builds SureOrderActivity from the intent the
 * cart started. The tests then read freight and totals, submit, accept the agreement through
 * agree, and check the pay intent together with the backend's stored order and cart. user and
 * lastOrder read backend state for whichever user id is in preferences at the time. Tests that
 * edit backend state put it back in finally.
 */
package com.renlenor.winemall.cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renlenor.winemall.AppTestBase;
import com.renlenor.winemall.R;
import com.renlenor.winemall.bean.CollectGoodsBean;
import com.renlenor.winemall.ui.activitys.WebViewActivity;
import com.renlenor.winemall.ui.activitys.address.AddAddressActivity;
import com.renlenor.winemall.ui.activitys.pay.PayActivity;
import com.renlenor.winemall.ui.activitys.sureorder.SendMethodsActivity;
import com.renlenor.winemall.ui.activitys.sureorder.SureOrderActivity;
import com.youth.xframe.utils.XPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SureOrderTest extends AppTestBase {

    /**
     * Polls until nextStarted yields a non-null intent; the one-slot array lets the lambda store
     * the result, since a lambda can only capture effectively final locals.
     */
    static Intent waitStarted() {
        final Intent[] got = new Intent[1];
        waitFor(() -> (got[0] = nextStarted()) != null);
        return got[0];
    }

    /** A new user (with an address in area+info if given) ticks the whole cart and checks out. */
    static ActivityController<SureOrderActivity> checkout(String area, String info, String... items) throws Exception {
        View cart = CartTest.openCart(items);
        // A null area skips the address request, so the order screen opens with no address, which
        // the no-address test relies on.
        if (area != null) {
            postSigned("https://app.mall.example/app/buyer/add_address.htm", "addressName", "李四", "addressPhone", "13712345678",
                    "area", area, "addressInfo", info);
        }
        // check_area is tapped before bt_gobuy so every cart line is selected; the intent the cart
        // then starts carries that selection.
        CartTest.tap(cart, R.id.check_area);
        CartTest.tap(cart, R.id.bt_gobuy);
        // Built through a controller rather than open so tests can pause and resume it, which
        // makes the screen reload address and totals; settle then lets its requests answer.
        ActivityController<SureOrderActivity> order = Robolectric.buildActivity(SureOrderActivity.class, nextStarted()).setup();
        settle();
        return order;
    }

    static String storeText(Activity order, int store, int id) {
        // Indexes child views of rc_goods, not adapter positions, so store 0 is the first laid-out
        // store row and only laid-out rows can be read.
        return ((TextView) ((ViewGroup) order.findViewById(R.id.rc_goods)).getChildAt(store).findViewById(id)).getText().toString();
    }

    /** Reads and accepts the purchase agreement the order screen opened. */
    static void agree() {
        // The agreement must be the next screen started, with type "buy".
        Intent web = waitStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("buy", web.getStringExtra("type"));
        Activity agreement = open(WebViewActivity.class, web);
        // A sure tap before the checkbox is ticked must toast and leave the agreement open; only
        // the second sure, after ticking, finishes it.
        click(agreement, R.id.sure);
        waitForToast("请勾选已阅读");
        click(agreement, R.id.checkbox_regist);
        click(agreement, R.id.sure);
        assertTrue(agreement.isFinishing());
    }

    static backend.State.User user() {
        // Keyed by the user_id preference, so it follows whoever is signed in when it is called.
        return backend.Backend.start().state.users.get(XPreferencesUtils.get("user_id", ""));
    }

    static backend.State.Order lastOrder() {
        backend.State.Order last = null;
        // Keeps the last of this user's orders in the map's iteration order, and returns null when
        // the user has none, which the out-of-range tests assert.
        for (backend.State.Order o : backend.Backend.start().state.orders.values()) {
            if (o.userId.equals(user().id)) {
                last = o;
            }
        }
        return last;
    }

    @Test
    public void anExpressOrderShowsAddressAndFreightAndTheFirstOneAsksForTheAgreement() throws Exception {
        // Two of 101 and one of 111 fall into two stores: the first shows free freight, the second
        // 12.00, and the total is 486.0.
        Activity order = checkout("广东省深圳市南山区", "科技园南路1号", "101*2", "111*1").get();
        assertEquals("李四", text(order, R.id.name));
        assertEquals("广东省深圳市南山区科技园南路1号", text(order, R.id.address));
        assertEquals("包邮", storeText(order, 0, R.id.freight));
        assertEquals("12.00", storeText(order, 1, R.id.freight));
        assertEquals("486.0", text(order, R.id.pay_price));
        // Kept so the same order screen can be reopened after paying.
        Intent again = order.getIntent();

        click(order, R.id.bt_sure_pay);
        agree();
        Intent pay = waitStarted();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen gets the total with two decimals, a time of 60 and the id of the order
        // the backend just stored with status "0"; the cart is emptied too.
        assertEquals("486.00", pay.getStringExtra("totalMoney"));
        assertEquals(60L, pay.getLongExtra("time", 0));
        assertEquals(lastOrder().id, pay.getStringExtra("id"));
        assertEquals("0", lastOrder().status);
        assertTrue(order.isFinishing());
        assertTrue(user().cart.isEmpty());

        // Reopening the saved intent and submitting goes straight to PayActivity, with no
        // agreement in between.
        Activity second = open(SureOrderActivity.class, again);
        click(second, R.id.bt_sure_pay);
        assertEquals(PayActivity.class.getName(), waitStarted().getComponent().getClassName());
    }

    @Test
    public void withoutAnAddressTheOrderAsksForOneAndShowsItOnceAdded() throws Exception {
        ActivityController<SureOrderActivity> controller = checkout(null, null, "102*1");
        Activity order = controller.get();
        // With no address stored the screen shows a dialog at once; submitting behind it only
        // toasts.
        Dialog noAddress = ShadowDialog.getLatestDialog();
        assertTrue(noAddress.isShowing());
        assertEquals("98.0", text(order, R.id.pay_price));
        click(order, R.id.bt_sure_pay);
        waitForToast("请添加收货地址");

        // The dialog's sure button leads to the add-address form.
        noAddress.findViewById(R.id.sure).performClick();
        Intent add = nextStarted();
        assertEquals(AddAddressActivity.class.getName(), add.getComponent().getClassName());
        Activity form = open(AddAddressActivity.class, add);
        type(form, R.id.et_name, "王五");
        type(form, R.id.et_phone, "13612345678");
        type(form, R.id.et_area, "广东省深圳市福田区");
        type(form, R.id.et_address, "福华一路1号");
        click(form, R.id.sure);
        assertTrue(form.isFinishing());
        // Pausing and resuming makes the order screen pick up the new address; the total goes from
        // 98.0 to 106.0, so the address brings 8.0 of freight.
        controller.pause().resume();
        settle();
        assertEquals("王五", text(order, R.id.name));
        assertEquals("106.0", text(order, R.id.pay_price));
    }

    @Test
    public void pickupNeedsAContactFromTheDialog() throws Exception {
        ActivityController<SureOrderActivity> controller = checkout("广东省深圳市南山区", "科技园南路1号", "102*1");
        Activity order = controller.get();
        // Delivery is changed in SendMethodsActivity; choosing ziti shows the goods list there,
        // and the resume below brings the choice back.
        click(order, R.id.rl_send_type);
        Activity methods = open(SendMethodsActivity.class, nextStarted());
        click(methods, R.id.ziti);
        assertTrue(shown(methods.findViewById(R.id.scroll_goods)));
        click(methods, R.id.sure);
        assertTrue(methods.isFinishing());
        controller.pause().resume();
        settle();
        assertEquals("自提", text(order, R.id.send_type));
        // Pickup keeps the 98.0 seen with no address, so no freight is added.
        assertEquals("98.0", text(order, R.id.pay_price));
        assertTrue(shown(order.findViewById(R.id.no_ziti_address)));
        click(order, R.id.bt_sure_pay);
        waitForToast("请添加自提信息");

        // The contact dialog checks the phone before the name: each empty field gives its own
        // toast and keeps the dialog open, and only with both filled does it close and show the
        // name.
        click(order, R.id.no_ziti_address);
        Dialog contact = ShadowDialog.getLatestDialog();
        contact.findViewById(R.id.sure).performClick();
        waitForToast("请填写联系方式");
        ((EditText) contact.findViewById(R.id.et_ziti_phone)).setText("13512345678");
        contact.findViewById(R.id.sure).performClick();
        waitForToast("请填写联系人");
        ((EditText) contact.findViewById(R.id.et_ziti_name)).setText("赵六");
        contact.findViewById(R.id.sure).performClick();
        settle();
        assertFalse(contact.isShowing());
        assertEquals("赵六", text(order, R.id.ziti_name));
        assertTrue(shown(order.findViewById(R.id.has_ziti_address)));

        click(order, R.id.bt_sure_pay);
        agree();
        assertEquals("98.00", waitStarted().getStringExtra("totalMoney"));
        // The stored order records distribution type "1" and the pickup contact's name.
        assertEquals("1", lastOrder().distributionType);
        assertEquals("赵六", lastOrder().distName);
    }

    @Test
    public void aSameCityStoreCannotDeliverToAnotherCityButAgainOnceTheAddressIsBackInRange() throws Exception {
        // With a Beijing address the store row shows its ishui marker and the total is 0.0.
        ActivityController<SureOrderActivity> controller = checkout("北京市朝阳区", "建国路1号", "101*1");
        Activity order = controller.get();
        assertTrue(shown(((ViewGroup) order.findViewById(R.id.rc_goods)).getChildAt(0).findViewById(R.id.ishui)));
        assertEquals("0.0", text(order, R.id.pay_price));
        click(order, R.id.bt_sure_pay);
        // Even after the agreement the submission is refused with a toast and no order is stored.
        agree();
        waitForToast("超出配送范围内");
        assertEquals(null, lastOrder());

        // A second address is added on the backend and the test picks the address list's second
        // row.
        postSigned("https://app.mall.example/app/buyer/add_address.htm", "addressName", "王五", "addressPhone", "13612345678",
                "area", "广东省深圳市福田区", "addressInfo", "福华一路1号");
        click(order, R.id.has_address);
        Activity addresses = openNext();
        ((ViewGroup) addresses.findViewById(R.id.rc_address)).getChildAt(1).findViewById(R.id.ll_address).performClick();
        settle();
        // Resume reloads the screen: the marker is gone and the total becomes 176.0.
        controller.pause().resume();
        settle();
        assertFalse(shown(((ViewGroup) order.findViewById(R.id.rc_goods)).getChildAt(0).findViewById(R.id.ishui)));
        assertEquals("176.0", text(order, R.id.pay_price));
        click(order, R.id.bt_sure_pay);
        agree();
        assertEquals("176.00", waitStarted().getStringExtra("totalMoney"));
        assertTrue(user().cart.isEmpty());
    }

    @Test
    public void aStoreOutOfRangeStopsTheOrderWhateverTheNextStoreReplies() throws Exception {
        backend.State.Store wines = backend.Backend.start().state.stores.get("1");
        String type = wines.deliveryType;
        // Store "1" gets delivery type "3" for this test only; finally restores it so a failing
        // assertion cannot leave it changed.
        wines.deliveryType = "3";
        try {
            Activity order = checkout("广东省深圳市南山区", "科技园南路1号", "101*1", "111*1").get();
            // The second store still answers with its 12.00 freight, yet the first store's refusal
            // stops the order with a toast and nothing stored.
            assertEquals("12.00", storeText(order, 1, R.id.freight));
            click(order, R.id.bt_sure_pay);
            agree();
            waitForToast("不在配送范围内");
            assertEquals(null, lastOrder());
        } finally {
            wines.deliveryType = type;
        }
    }

    @Test
    public void aStoreWithNothingToBuyAsksNoFreight() throws Exception {
        View cart = CartTest.openCart("101*1", "111*1");
        postSigned("https://app.mall.example/app/buyer/add_address.htm", "addressName", "李四", "addressPhone", "13712345678",
                "area", "广东省深圳市南山区", "addressInfo", "科技园南路1号");
        CartTest.tap(cart, R.id.check_area);
        CartTest.tap(cart, R.id.bt_gobuy);
        // The checkout intent is taken before any screen opens so its serialized store list can be
        // edited: the second store's first item gets quantity "0".
        Intent checkout = nextStarted();
        List<CollectGoodsBean> stores = (List<CollectGoodsBean>) checkout.getSerializableExtra("list");
        stores.get(1).getDetail_data().get(0).setNumber("0");
        Activity order = open(SureOrderActivity.class, checkout.putExtra("list", (Serializable) stores));
        // The total is the same 176.0 a single 101 reached in the same-city test, so the emptied
        // store adds neither price nor freight.
        assertEquals("176.0", text(order, R.id.pay_price));
    }
}
