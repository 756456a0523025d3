/*
 * Covers the group-buy lines: the list shown both on its own screen and in the home tab, where
 * only open lines open; a line's goods sheet with its quantity checks, sign-in gate and the order
 * intent it builds; the sheet before goods arrive or for a line with none; and the group-buy
 * detail's buy button, whose result depends on the type extra.
 */
package com.renlenor.winemall.goods;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.renlenor.winemall.AppTestBase;
import com.renlenor.winemall.R;
import com.renlenor.winemall.bean.CollectGoodsBean;
import com.renlenor.winemall.ui.activitys.collector.CollectorActivity;
import com.renlenor.winemall.ui.activitys.collector.CollectorMainActivity;
import com.renlenor.winemall.ui.activitys.goodsdetail.PGGoodsDetailActivity;
import com.renlenor.winemall.ui.activitys.loginAndregist.LoginMainActivity;
import com.renlenor.winemall.ui.activitys.main.MainActivity;
import com.renlenor.winemall.ui.activitys.sureorder.SureOrderActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.renlenor.winemall.goods.HomeTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LinesTest extends AppTestBase {

    static Intent intent(Class<?> cls, String... extras) {
        // Builds an explicit intent with string extras given as key, value pairs; an odd count
        // reads past the end.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    @Test
    public void groupBuyLinesOpenOnlyWhenOpen() {
        CollectorMainActivity lines = open(CollectorMainActivity.class, intent(CollectorMainActivity.class));
        MainActivity main = HomeTest.openMain();
        click(main, R.id.rb_haiwai);
        settle();
        // The same checks run on the standalone list and on the one in the home tab's fragment,
        // which must behave alike.
        for (GridView grid : new GridView[]{(GridView) lines.findViewById(R.id.rc_wines), (GridView) main.findViewById(R.id.fragment_container).findViewById(R.id.rc_wines)}) {
            assertEquals(2, grid.getAdapter().getCount());
            // Rows are built through the adapter with no recycled view, so they exist whether or
            // not the grid is laid out.
            View first = grid.getAdapter().getView(0, null, grid);
            assertEquals("波尔多团购线", ((android.widget.TextView) first.findViewById(R.id.collector_name)).getText().toString());
            assertEquals(View.GONE, first.findViewById(R.id.wait).getVisibility());
            first.performClick();
            opened(CollectorActivity.class, "id", "201", "name", "波尔多团购线");
            View second = grid.getAdapter().getView(1, null, grid);
            assertEquals(View.VISIBLE, second.findViewById(R.id.wait).getVisibility());
            second.performClick();
            assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
            // The waiting line starts no screen at all.
            assertEquals(null, nextStarted());
        }
    }

    static ListView sheet(CollectorActivity line) {
        click(line, R.id.go_pin);
        // settle lets the line's goods answer before the dialog's list is returned.
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (ListView) dialog.findViewById(R.id.lview_dialog_goods_edit);
    }

    static View row(ListView goods, int i) {
        // Builds a fresh row for position i; callers tap and read that same view.
        return goods.getAdapter().getView(i, null, goods);
    }

    @Test
    public void orderingALinesGoods() throws Exception {
        CollectorActivity line = open(CollectorActivity.class, intent(CollectorActivity.class, "id", "201", "name", "波尔多团购线"));
        assertEquals("波尔多团购线", text(line, R.id.title));
        RecyclerView rows = (RecyclerView) line.findViewById(R.id.rc_wines);
        assertEquals(2, rows.getAdapter().getItemCount());
        rows.getChildAt(0).performClick();
        opened(PGGoodsDetailActivity.class, "id", "121", "type", "1");

        ListView goods = sheet(line);
        View first = row(goods, 0);
        // At quantity 0, - toasts a lower bound of 0, unlike the detail sheet's 1.
        first.findViewById(R.id.tv_sub).performClick();
        assertEquals("数量不能小于0", ShadowToast.getTextOfLatestToast());
        // Submitting signed out toasts and opens login; after sign-in the same dialog refuses an
        // empty pick.
        ShadowDialog.getLatestDialog().findViewById(R.id.go_pin).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        opened(LoginMainActivity.class);

        signIn();
        ShadowDialog.getLatestDialog().findViewById(R.id.go_pin).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        // Three + and one - leave 2.
        first.findViewById(R.id.tv_add).performClick();
        first.findViewById(R.id.tv_add).performClick();
        first.findViewById(R.id.tv_add).performClick();
        first.findViewById(R.id.tv_sub).performClick();
        assertEquals("2", ((android.widget.TextView) first.findViewById(R.id.tv_num)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.go_pin).performClick();
        // The order intent has type "0" and one group named after the line, holding only the
        // picked goods with its quantity.
        Intent order = opened(SureOrderActivity.class, "type", "0");
        @SuppressWarnings("unchecked")
        List<CollectGoodsBean> picked = (List<CollectGoodsBean>) order.getSerializableExtra("list");
        assertEquals("波尔多团购线", picked.get(0).getName());
        assertEquals(1, picked.get(0).getDetail_data().size());
        assertEquals("121", picked.get(0).getDetail_data().get(0).getId());
        assertEquals("2", picked.get(0).getDetail_data().get(0).getNumber());
    }

    @Test
    public void lineSheetBeforeItsGoodsOrWithNone() throws Exception {
        signIn();
        CollectorActivity line = open(CollectorActivity.class, intent(CollectorActivity.class, "id", "201", "name", "波尔多团购线"));
        // go_pin is tapped without settle, so the goods have not answered and submitting finds
        // nothing picked.
        line.findViewById(R.id.go_pin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.go_pin).performClick(); // goods not answered yet
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        line.finish();

        // The group-buy line with id 202 answers with no goods, so the sheet's list is empty.
        ListView none = sheet(open(CollectorActivity.class, intent(CollectorActivity.class, "id", "202", "name", "智利团购线")));
        assertEquals(0, none.getAdapter().getCount());
    }

    @Test
    public void groupBuyDetailBuyButton() {
        CollectorActivity line = open(CollectorActivity.class, intent(CollectorActivity.class, "id", "201", "name", "波尔多团购线"));
        PGGoodsDetailActivity fromLine = open(PGGoodsDetailActivity.class, intent(PGGoodsDetailActivity.class, "id", "121", "type", "1"));
        // With type 1, buy finishes the detail and the open line's sheet shows with its two goods.
        click(fromLine, R.id.go_buy);
        assertTrue(fromLine.isFinishing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(2, ((ListView) sheet.findViewById(R.id.lview_dialog_goods_edit)).getAdapter().getCount());
        line.finish();

        PGGoodsDetailActivity fromHome = open(PGGoodsDetailActivity.class, intent(PGGoodsDetailActivity.class, "id", "121", "type", "2"));
        // With type 2, buy finishes the detail and opens the line screen with the asserted extras.
        click(fromHome, R.id.go_buy);
        assertTrue(fromHome.isFinishing());
        opened(CollectorActivity.class, "id", "201", "name", "前海保税仓");
    }
}
