package com.renlenor.winemall.merchant;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.ui.activitys.goodsManagement.CommodityBankActivity;
import com.renlenor.winemall.ui.activitys.goodsManagement.GoodsManagementActivity;
import com.renlenor.winemall.ui.activitys.loginAndregist.LoginMainActivity;
import com.youth.xframe.utils.XPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The merchant's goods on the shelf (GoodsManagementActivity) and in the warehouse (CommodityBankActivity). */
public class GoodsManagementTest extends MerchantTestBase {

    private static RecyclerView goodsList(Activity a) {
        // The list is searched for in the whole window's decor view.
        return list(a.getWindow().getDecorView(), R.id.goods_list);
    }

    /** Opens the row's action sheet and taps one of its actions. */
    private static void act(Activity a, int row, int action) {
        tap(row(goodsList(a), row).findViewById(R.id.todo));
        tap(ShadowDialog.getLatestDialog().findViewById(action));
    }

    @Test
    public void takesGoodsOffTheShelfPutsThemBackAndDeletesThem() throws Exception {
        State.User m = merchant();
        List<State.Goods> goods = goods(m);
        ActivityController<GoodsManagementActivity> shelf = Robolectric.buildActivity(GoodsManagementActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsManagementActivity.class)).setup();
        settle();
        Activity gm = shelf.get();
        // Of the merchant's goods, the first three are on the shelf and the fourth waits in the
        // warehouse.
        assertEquals(3, rows(goodsList(gm)));
        assertEquals(goods.get(0).name, label(row(goodsList(gm), 0), R.id.goods_name));
        assertEquals("库存：" + goods.get(0).stock, label(row(goodsList(gm), 0), R.id.kucun));
        assertEquals("元/" + goods.get(0).company, label(row(goodsList(gm), 0), R.id.company));

        // Taking row 0 off the shelf sets its status to "2" and removes the row.
        act(gm, 0, R.id.my_xiajia);
        waitForToast("下架成功");
        assertEquals("2", goods.get(0).status);
        assertEquals(2, rows(goodsList(gm)));
        // Row 0 is now goods 1, which this deletes, and goods 2 moves to the top.
        act(gm, 0, R.id.delete);
        waitForToast("删除成功");
        assertTrue(goods.get(1).deleted);
        assertEquals(goods.get(2).name, label(row(goodsList(gm), 0), R.id.goods_name));

        click(gm, R.id.goods_ku);
        Activity bank = openNext();
        assertEquals(CommodityBankActivity.class, bank.getClass());
        // The warehouse opens on the waiting tab, where goods 3 is.
        assertEquals(1, rows(goodsList(bank)));
        assertEquals(goods.get(3).name, label(row(goodsList(bank), 0), R.id.goods_name));
        assertEquals("元/" + goods.get(3).company, label(row(goodsList(bank), 0), R.id.company));
        synchronized (state()) { // the 已下架 tab's reply waits: the old rows are gone meanwhile
            click(bank, R.id.has_xiajia);
            assertNull(row(goodsList(bank), 0));
        }
        waitFor(() -> rows(goodsList(bank)) == 1);
        assertEquals(goods.get(0).name, label(row(goodsList(bank), 0), R.id.goods_name));
        // On the taken-off tab the same action puts the goods back on sale: status "0", and its
        // row leaves this tab.
        act(bank, 0, R.id.my_xiajia);
        waitForToast("上架成功");
        assertEquals("0", goods.get(0).status);
        assertEquals(0, rows(goodsList(bank)));
        // Goods 3 is deleted from the waiting tab after switching back to it.
        click(bank, R.id.wait_shangjia);
        act(bank, 0, R.id.delete);
        waitForToast("删除成功");
        assertTrue(goods.get(3).deleted);
        assertEquals(0, rows(goodsList(bank)));

        shelf.pause().resume();
        settle();
        // On reload the shelf holds goods 0, back on sale, and goods 2.
        assertEquals(2, rows(goodsList(gm)));
    }

    @Test
    public void goodsGoneMeanwhileAndALostSessionAreTold() throws Exception {
        State.User m = merchant();
        List<State.Goods> goods = goods(m);
        ActivityController<GoodsManagementActivity> shelf = Robolectric.buildActivity(GoodsManagementActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsManagementActivity.class)).setup();
        settle();
        Activity gm = shelf.get();
        // The goods is deleted in the backend behind the screen, so the action is refused and all
        // 3 rows stay.
        goods.get(0).deleted = true;
        act(gm, 0, R.id.my_xiajia);
        waitForToast("商品不存在");
        assertEquals(3, rows(goodsList(gm)));

        loseSession(m);
        // With the session lost, the delete clears the token, starts login and leaves goods 1 in
        // place.
        act(gm, 1, R.id.delete);
        waitForToast("请重新登录");
        assertEquals("", XPreferencesUtils.get("token", ""));
        assertEquals(LoginMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(false, goods.get(1).deleted);

        use(m); // signed in again on the login screen, then back here
        shelf.pause().resume();
        settle();
        // After the reload, goods 0 is gone, so row 0 is goods 1.
        act(gm, 0, R.id.delete);
        waitForToast("删除成功");
        assertTrue(goods.get(1).deleted);
    }
}
