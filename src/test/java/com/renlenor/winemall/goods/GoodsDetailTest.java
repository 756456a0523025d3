/*
 * Exercises the merchant and official goods detail screens. Signed out, likes and the quantity
 * sheet end at sign-in; signed in, likeCartAndBuy checks that likes toggle, that add-to-cart
 * reaches the backend cart and that buy now starts SureOrderActivity with the picked goods. A
 * second sign-in with the same phone is then made straight to the backend, and each screen's next
 * add-to-cart shows how it reacts. A deep link through the splash screen ends on the detail it
 * names.
 */
package com.renlenor.winemall.goods;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.renlenor.winemall.AppTestBase;
import com.renlenor.winemall.R;
import com.renlenor.winemall.bean.CollectGoodsBean;
import com.renlenor.winemall.ui.activitys.SplashActivity;
import com.renlenor.winemall.ui.activitys.goodslist.BusinessGoodsDetailActivity;
import com.renlenor.winemall.ui.activitys.goodslist.TYGoodsDetailsActivity;
import com.renlenor.winemall.ui.activitys.loginAndregist.LoginMainActivity;
import com.renlenor.winemall.ui.activitys.sureorder.SureOrderActivity;
import com.youth.xframe.utils.XPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static com.renlenor.winemall.goods.HomeTest.opened;
import static com.renlenor.winemall.goods.LinesTest.intent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class GoodsDetailTest extends AppTestBase {

    /** Opens the quantity sheet with the button id, taps + (or -) as given, then its sure button. */
    static Dialog sheet(Activity detail, int button, int... taps) {
        click(detail, button);
        Dialog sheet = ShadowDialog.getLatestDialog();
        for (int tap : taps) {
            sheet.findViewById(tap).performClick();
        }
        // sure comes after all taps, and settle lets any request it starts answer before the
        // caller reads toasts or intents.
        sheet.findViewById(R.id.sure).performClick();
        settle();
        return sheet;
    }

    static int likes(Activity detail) {
        return Integer.parseInt(text(detail, R.id.like_num));
    }

    /** Like, unlike, add to cart and buy now on a detail screen, for a signed-in user. */
    static void likeCartAndBuy(Activity detail, String phone, String id, String detailType, String storeId) {
        // Two like taps must raise the count by one and then restore it.
        int before = likes(detail);
        click(detail, R.id.like);
        assertEquals(before + 1, likes(detail));
        click(detail, R.id.like);
        assertEquals(before, likes(detail));

        // One + tap makes the quantity 2, which the backend cart then holds for this goods id.
        sheet(detail, R.id.add_car, R.id.tv_add);
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(2), backend.Backend.start().state.byPhone(phone).cart.get(id));

        // With no taps buy now keeps quantity 1 and opens the order screen with type "1" and a
        // first group holding this goods.
        sheet(detail, R.id.go_buy);
        Intent order = opened(SureOrderActivity.class, "type", "1");
        @SuppressWarnings("unchecked")
        CollectGoodsBean group = ((List<CollectGoodsBean>) order.getSerializableExtra("list")).get(0);
        assertEquals(storeId, group.getStoreId());
        assertEquals(id, group.getDetail_data().get(0).getId());
        assertEquals("1", group.getDetail_data().get(0).getNumber());
        assertEquals(detailType, group.getDetail_data().get(0).getDetailType());
    }

    static void signInElsewhere(String phone) throws Exception {
        // Logs in again with the same phone directly against the backend, without the app, so the
        // app's session goes stale.
        post("https://api.shop.example/app/user_login.htm", "phone", phone, "password", "abc123");
    }

    @Test
    public void merchantGoodsDetail() throws Exception {
        BusinessGoodsDetailActivity detail = open(BusinessGoodsDetailActivity.class, intent(BusinessGoodsDetailActivity.class, "id", "102", "name", "霞多丽干白葡萄酒"));
        assertEquals("霞多丽干白葡萄酒", text(detail, R.id.title));
        assertEquals("98", text(detail, R.id.price));
        assertEquals("元/瓶", text(detail, R.id.company));
        assertEquals("霞多丽干白葡萄酒(Chardonnay Dry White)", text(detail, R.id.goods_name));
        assertEquals("蓬莱酒庄", text(detail, R.id.chateau));
        // Merchant goods have no level row, and the banner's pager holds two pages.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_level).getVisibility());
        assertEquals("¥98购买", text(detail, R.id.text_buy));
        assertEquals(2, ((ViewPager) ((ViewGroup) detail.findViewById(R.id.banner_normal)).getChildAt(0)).getAdapter().getCount());
        click(detail, R.id.like);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Signed out, - from 1 toasts the lower bound, and sure then opens the login screen
        // instead of adding.
        Dialog sheet = sheet(detail, R.id.add_car, R.id.tv_sub);
        assertEquals("数量不能小于1", ShadowToast.getTextOfLatestToast());
        opened(LoginMainActivity.class);
        sheet.dismiss();

        String phone = signIn();
        detail = open(BusinessGoodsDetailActivity.class, intent(BusinessGoodsDetailActivity.class, "id", "101", "name", "赤霞珠干红葡萄酒"));
        likeCartAndBuy(detail, phone, "101", "1", "1");

        // After the outside sign-in the merchant screen toasts, clears the stored user id and
        // opens login.
        signInElsewhere(phone);
        sheet(detail, R.id.add_car);
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", XPreferencesUtils.get("user_id", ""));
        opened(LoginMainActivity.class);
    }

    @Test
    public void officialGoodsDetail() throws Exception {
        TYGoodsDetailsActivity detail = open(TYGoodsDetailsActivity.class, intent(TYGoodsDetailsActivity.class, "id", "111", "name", "波尔多AOC干红"));
        assertEquals("¥138购买", text(detail, R.id.text_buy));
        click(detail, R.id.like);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        String phone = signIn();
        detail = open(TYGoodsDetailsActivity.class, intent(TYGoodsDetailsActivity.class, "id", "111", "name", "波尔多AOC干红"));
        assertEquals("波尔多AOC干红", text(detail, R.id.name_title));
        // The official screen loads its description into the web view by goods id.
        assertEquals("http://app.shop.example/app/goods_html_detail.htm?id=111", shadowOf((android.webkit.WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
        likeCartAndBuy(detail, phone, "111", "0", "2");

        signInElsewhere(phone);
        sheet(detail, R.id.add_car);
        // The official screen answers the same stale session with a different toast.
        assertEquals("验证信息错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deepLinkEndsOnTheGoodsDetail() throws Exception {
        HomeTest.grant();
        // The link carries detailType 1 and id 103; idling 3.1 s of looper time lets the splash
        // move on, and the second screen started after it is the merchant detail for 103.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("winemall://goods?detailType=1&id=103"))).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        openNext();
        Activity detail = openNext();
        assertEquals(BusinessGoodsDetailActivity.class, detail.getClass());
        assertEquals("西拉干红礼盒", text(detail, R.id.title));
        assertEquals("399", text(detail, R.id.price));
    }
}
