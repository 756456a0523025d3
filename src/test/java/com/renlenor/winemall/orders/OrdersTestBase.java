package com.renlenor.winemall.orders;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renlenor.winemall.AppTestBase;
import com.renlenor.winemall.R;
import com.youth.xframe.utils.XPreferencesUtils;

import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;
import backend.State;

/** Orders of the signed-in user, made and moved on in the backend stand-in (the merchant's part). */
abstract class OrdersTestBase extends AppTestBase {

    static State state() {
        return Backend.start().state;
    }

    /** Signs a new buyer in and gives him a default address in 深圳. */
    static State.User buyer() throws Exception {
        signIn();
        State.User u = state().users.get((String) XPreferencesUtils.get("user_id", ""));
        State.Address a = new State.Address();
        a.id = state().newId();
        a.name = "张三";
        a.phone = "13911112222";
        a.area = "广东省深圳市南山区";
        a.info = "科技园1号";
        a.def = true;
        u.addresses.add(a);
        return u;
    }

    /** An order of one goods (id, number) in the given status ("0".."3") and distribution type. */
    static State.Order order(State.User u, String status, String distributionType, String goodsId, int number) {
        Map<String, Integer> items = new LinkedHashMap<>();
        items.put(goodsId, number);
        State.Order o = state().newOrder(u, "1", distributionType, items, new Date().getTime());
        o.status = status;
        if (!status.equals("0")) {
            o.payType = "2";
            o.payTime = o.addTime;
        }
        if (status.equals("2") || status.equals("3")) {
            o.deliverTime = o.addTime;
            o.expressName = "顺丰速运";
            o.expressNumber = "SF" + o.id;
        }
        if (status.equals("3")) {
            o.collectTime = o.addTime;
        }
        return o;
    }

    static void online() {
        Backend.start();
    }

    static View row(Activity a, int i) {
        return ((RecyclerView) a.findViewById(R.id.order_list)).getLayoutManager().findViewByPosition(i);
    }

    static int rows(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.order_list)).getAdapter().getItemCount();
    }

    static void click(View v) {
        v.performClick();
        settle();
    }

    static void clickIn(View parent, int id) {
        click(parent.findViewById(id));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Asks for a return ("0"), refund ("1") or after-sales ("2") with the first reason, as the refund screen sends it. */
    static void apply(State.Order o, String type) throws Exception {
        postSigned("https://app.shop.example/app/buyer/order_return.htm", "id", o.id, "reason", "1", "explain", "", "ids", "", "type", type);
    }
}
