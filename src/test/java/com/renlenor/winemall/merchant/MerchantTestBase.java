/*
 * Test helpers shared by the merchant tests. Each helper reads or edits the single State that
 * Backend.start() returns, so seeded users, stores, goods and orders are the same objects the
 * app's requests see. merchant() copies store 1 and four goods into a new store under the state's
 * lock, then marks the user as the owner. order() places buyer orders for that store's goods. The
 * other helpers set the stored session, take the backend out of reach, open the centre and read
 * the rows of a RecyclerView.
 */
package com.renlenor.winemall.merchant;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renlenor.winemall.AppTestBase;
import com.renlenor.winemall.ui.activitys.businessmancentre.BusinessmanCentreActivity;
import com.renlenor.winemall.ui.fragments.personfragment.PersonFragment;
import com.youth.xframe.utils.XPreferencesUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.Backend;
import backend.State;

/** A new merchant with his own store and goods, and buyers' orders at it, made in the backend stand-in. */
abstract class MerchantTestBase extends AppTestBase {

    /**
     * A JSON round trip through Gson builds new objects, so the copies can be edited without
     * changing the template store and goods.
     */
    private static final Gson GSON = new Gson();

    static State state() {
        return Backend.start().state;
    }

    static State.User buyer() throws Exception {
        // signIn() yields the new user's phone, which is looked up here to get its State.User.
        return state().byPhone(signIn());
    }

    /** A new signed-in user owning a copy of store 1 with copies of goods 101-103 (on shelf) and 104 (warehouse). */
    static State.User merchant() throws Exception {
        State s = state();
        State.User u = s.byPhone(signIn());
        // Copies and user fields change together under the state's lock, so code that locks the
        // same state sees the store, its goods and the user's new fields all at once or not at
        // all.
        synchronized (s) {
            State.Store st = GSON.fromJson(GSON.toJson(s.stores.get("1")), State.Store.class);
            st.id = s.newId();
            st.name = "测试酒行" + st.id;
            st.ownerId = u.id;
            s.stores.put(st.id, st);
            for (String id : new String[]{"101", "102", "103", "104"}) {
                State.Goods g = GSON.fromJson(GSON.toJson(s.goods.get(id)), State.Goods.class);
                g.id = s.newId();
                g.storeId = st.id;
                s.goods.put(g.id, g);
            }
            u.type = "2";
            u.storeType = "2";
            u.isClick = "2";
            u.storeId = st.id;
        }
        // A static field, so it stays set for later tests in the same JVM until another merchant()
        // call overwrites it.
        PersonFragment.storeId = u.storeId;
        return u;
    }

    static List<State.Goods> goods(State.User merchant) {
        List<State.Goods> list = new ArrayList<>();
        for (State.Goods g : state().goods.values()) {
            // The result follows the iteration order of the state's goods map, and is empty for a
            // user whose storeId matches no goods.
            if (g.storeId.equals(merchant.storeId)) {
                list.add(g);
            }
        }
        return list;
    }

    static State.Order order(State.User buyer, String status, State.Goods g) {
        // Every order has one unit of one goods and the current time. The status is then forced
        // directly instead of going through the app's flow.
        State.Order o = state().newOrder(buyer, "1", "0", state().items(g.id + "*1"), new Date().getTime());
        o.status = status;
        // Any status but "0" counts as paid: the pay type is set and the pay time equals the order
        // time, which MoneyTest's payTime != 0 filter relies on.
        if (!status.equals("0")) {
            o.payType = "2";
            o.payTime = o.addTime;
        }
        // Status "3" also gets deliverTime and collectTime equal to the order time.
        if (status.equals("3")) {
            o.deliverTime = o.addTime;
            o.collectTime = o.addTime;
        }
        return o;
    }

    static void use(State.User u) {
        // Writes the same three values the app sends with its requests, switching the app to this
        // user without signing in again.
        XPreferencesUtils.put("user_id", u.id);
        XPreferencesUtils.put("verify", u.verify);
        XPreferencesUtils.put("token", u.token);
    }

    /** A login elsewhere: the app's session is lost. */
    static void loseSession(State.User u) throws Exception {
        // Signing in again with the user's phone and the test password gives the user a new
        // session, so the values kept in the app's preferences stop matching.
        post("https://app.shop.example/app/user_login.htm", "phone", u.phone, "password", "abc123");
    }

    /** Runs the step with the backend out of reach: the proxy settings point at a closed port. */
    static void offline(Runnable step) {
        offline();
        // finally restarts the backend even when the step throws an assertion error, so later
        // steps and tests are not left offline.
        try {
            step.run();
        } finally {
            Backend.start();
        }
    }

    static BusinessmanCentreActivity centre() {
        return open(BusinessmanCentreActivity.class, new Intent(RuntimeEnvironment.getApplication(), BusinessmanCentreActivity.class)
                .putExtra("MainActivity", 0));
    }

    static String label(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static RecyclerView list(View parent, int id) {
        return (RecyclerView) parent.findViewById(id);
    }

    static View row(RecyclerView list, int i) {
        // Returns null for a position the layout manager has not laid out, which the refresh check
        // in MerchantOrdersTest relies on to see that row 0 is gone.
        return list.getLayoutManager().findViewByPosition(i);
    }

    static int rows(RecyclerView list) {
        // Counts adapter items rather than laid-out children, so rows below the visible area are
        // counted too.
        return list.getAdapter().getItemCount();
    }

    static void tap(View v) {
        // settle follows the click so the work the click posted has run when tap returns.
        v.performClick();
        settle();
    }

}
