/*
 * Tests MainActivity's home page against the backend's home data: its sections and counts, pull to
 * load more and to refresh, recovery after failed requests, the countdown and the screens its
 * entries open, plus the video tab. Helpers grant permissions and open the page, check the next
 * started intent and its extras, and count either laid-out children or adapter items. Failure
 * tests swap backend handlers with answer, keep the handler it returns, and put it back so working
 * data is served again.
 */
package com.renlenor.winemall.goods;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlenor.winemall.AppTestBase;
import com.renlenor.winemall.R;
import com.renlenor.winemall.ui.activitys.BondedArea.BondedAreaActivity;
import com.renlenor.winemall.ui.activitys.BondedArea.BondedAreaAllActivity;
import com.renlenor.winemall.ui.activitys.BondedArea.TongChengActivity;
import com.renlenor.winemall.ui.activitys.collector.CollectorActivity;
import com.renlenor.winemall.ui.activitys.collector.CollectorMainActivity;
import com.renlenor.winemall.ui.activitys.goodsdetail.PGGoodsDetailActivity;
import com.renlenor.winemall.ui.activitys.goodslist.BusinessGoodsDetailActivity;
import com.renlenor.winemall.ui.activitys.goodslist.BusinessGoodsListActivity;
import com.renlenor.winemall.ui.activitys.goodslist.TYGoodsDetailsActivity;
import com.renlenor.winemall.ui.activitys.main.MainActivity;

import backend.Backend;
import backend.State;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /** The permissions the home page asks for, granted, so that no system dialog comes between the screens. */
    static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.CAMERA");
    }

    static MainActivity openMain() {
        grant();
        // settle lets the page's requests answer before tests read it.
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        settle();
        return main;
    }

    /** Checks that the app asked to open cls with these string extras (key, value, ...). */
    static Intent opened(Class<?> cls, String... extras) {
        // Consumes the next started intent; extras must come in key, value pairs, since an odd
        // count reads past the end.
        Intent next = nextStarted();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i + 1], next.getStringExtra(extras[i]));
        }
        return next;
    }

    static int children(Activity activity, int id) {
        // Counts laid-out child views, unlike count, which asks the adapter; the failure tests use
        // it to see that a failed refresh empties what is shown.
        return ((ViewGroup) activity.findViewById(id)).getChildCount();
    }

    static int count(Activity activity, int id) {
        View list = activity.findViewById(id);
        // RecyclerView reports items through getItemCount, the AdapterView lists through getCount;
        // any other view type fails the cast.
        return list instanceof RecyclerView ? ((RecyclerView) list).getAdapter().getItemCount() : ((android.widget.AdapterView<?>) list).getAdapter().getCount();
    }

    @Test
    public void homeShowsItsPartsLoadsMoreAndRefreshes() {
        MainActivity main = openMain();
        assertEquals("[波尔多团购截单]", text(main, R.id.time));
        // The day cells are two digits, so "01" is one day.
        assertEquals("01", text(main, R.id.day1) + text(main, R.id.day2));
        assertEquals(2, count(main, R.id.rc_colloct));
        assertEquals(2, count(main, R.id.gv_goods));
        assertEquals("波尔多左岸混酿", text(main, R.id.goods_name));
        assertEquals(1, count(main, R.id.gv_boshui));
        assertEquals("前海保税仓", text(main, R.id.store_name));
        assertEquals(5, count(main, R.id.gv_dan_goods));

        View refresh = main.findViewById(R.id.refreshLayout);
        // A negative pull loads more and a positive one refreshes; here load more toasts that
        // there is no more and keeps 5 items.
        pull(refresh, -300);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(5, count(main, R.id.gv_dan_goods));

        pull(refresh, 300);
        assertEquals(5, count(main, R.id.gv_dan_goods));
        assertEquals(2, count(main, R.id.rc_colloct));
        assertEquals(1, count(main, R.id.gv_boshui));
    }

    @Test
    public void homeRefreshAndLoadMoreThatFailCanBeTriedAgain() {
        MainActivity main = openMain();
        View refresh = main.findViewById(R.id.refreshLayout);
        final List<String> pages = new ArrayList<>();
        String goodsPath = "/app/v1/index_goods_list_no_cabinets.htm", infoPath = "/app/v1/index_info.htm";
        // answer returns the handler it replaces, and goods keeps that original for restoring
        // later; each wrapper logs the page asked for before failing.
        Backend.Handler goods = answer(goodsPath, (p, u) -> {
            pages.add(p.get("page"));
            return DOWN.handle(p, u);
        });
        pull(refresh, -300);
        answer(goodsPath, (p, u) -> {
            pages.add(p.get("page"));
            return NO.handle(p, u);
        });
        pull(refresh, -300);
        // Both attempts ask for page 2, so a failed load more does not move the page forward.
        assertEquals(Arrays.asList("2", "2"), pages);

        // Both home requests fail on refresh and the lists end with no children; putting the saved
        // handlers back lets the next refresh fill them again.
        Backend.Handler info = answer(infoPath, NO);
        answer(goodsPath, NO);
        pull(refresh, 300);
        assertEquals(0, children(main, R.id.gv_dan_goods));
        assertEquals(0, children(main, R.id.rc_colloct));
        answer(infoPath, info);
        answer(goodsPath, goods);
        pull(refresh, 300);
        assertEquals(5, children(main, R.id.gv_dan_goods));
        assertEquals(2, children(main, R.id.rc_colloct));
    }

    /** The seconds the home countdown shows (root: the home page's refresh layout). */
    static int countdown(View root) {
        // Cells come in tens-and-units pairs for days, hours, minutes and seconds, each pair
        // weighted by units; for example 00 04 59 58 gives 4*3600 + 59*60 + 58 = 17998.
        int[] cells = {R.id.day1, R.id.day2, R.id.hour1, R.id.hour2, R.id.min1, R.id.min2, R.id.second1, R.id.second};
        int[] units = {86400, 3600, 60, 1};
        int total = 0;
        for (int i = 0; i < 4; i++) {
            total += Integer.parseInt(((TextView) root.findViewById(cells[2 * i])).getText() + "" + ((TextView) root.findViewById(cells[2 * i + 1])).getText()) * units[i];
        }
        return total;
    }

    @Test
    public void countdownUnderADayShowsItsTimeTicksOncePerSecondAndEndsWithTheScreen() {
        State.Home home = Backend.start().state.home;
        String hours = home.countdownHours;
        // Five hours keeps the countdown under a day; finally restores the old value.
        home.countdownHours = "5";
        try {
            grant();
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
            final View refresh = screen.get().findViewById(R.id.refreshLayout);
            settle();
            pull(refresh, 300);
            pull(refresh, 300);
            // More than four hours shown means the five-hour countdown has reached the screen.
            waitFor(() -> countdown(refresh) > 4 * 3600);
            int before = countdown(refresh);
            settle();
            settle();
            assertTrue(before - countdown(refresh) <= 3); // about two seconds later

            // After the screen is destroyed the digits must stay fixed, so the countdown stops
            // with the screen.
            screen.pause().stop().destroy();
            before = countdown(refresh);
            settle();
            settle();
            assertEquals(before, countdown(refresh));
        } finally {
            home.countdownHours = hours;
        }
    }

    @Test
    public void homeEntriesOpenTheirScreens() {
        MainActivity main = openMain();
        click(main, R.id.haiwai_gui);
        opened(CollectorMainActivity.class);
        click(main, R.id.baoshui);
        opened(BondedAreaAllActivity.class);
        click(main, R.id.tongchen);
        opened(TongChengActivity.class);
        click(main, R.id.tiyanguan);
        opened(BusinessGoodsListActivity.class, "id", "3", "type", "2");

        RecyclerView lines = (RecyclerView) main.findViewById(R.id.rc_colloct);
        // The first group-buy line opens its screen; the second only toasts.
        lines.getChildAt(0).performClick();
        opened(CollectorActivity.class, "id", "201", "name", "波尔多团购线");
        lines.getChildAt(1).performClick();
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());

        ((GridView) main.findViewById(R.id.gv_goods)).getChildAt(0).performClick();
        opened(PGGoodsDetailActivity.class, "id", "121", "type", "2");
        View store = ((GridView) main.findViewById(R.id.gv_boshui)).getChildAt(0);
        store.performClick();
        opened(BondedAreaActivity.class, "id", "2", "title", "前海保税仓");
        ((View) store.findViewById(R.id.ll_store_goods).findViewById(R.id.goods_name).getParent()).performClick();
        opened(TYGoodsDetailsActivity.class, "id", "111", "name", "波尔多AOC干红");
        ((GridView) main.findViewById(R.id.gv_dan_goods)).getChildAt(0).performClick();
        opened(BusinessGoodsDetailActivity.class, "id", "101", "name", "赤霞珠干红葡萄酒");
    }

    @Test
    public void videoLessonsListAndPage() {
        MainActivity main = openMain();
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        settle();
        ListView videos = (ListView) main.findViewById(R.id.rc_vido).findViewById(android.R.id.list);
        assertEquals(3, videos.getAdapter().getCount());
        assertEquals("品酒入门：看闻尝", text(main, R.id.video_name));
        assertEquals("1024次播放", text(main, R.id.read_number));
        pull(main.findViewById(R.id.rc_vido), -300);
        assertEquals(3, videos.getAdapter().getCount());
        pull(main.findViewById(R.id.rc_vido), 300);
        assertEquals(3, videos.getAdapter().getCount());
        assertTrue(shown(videos));

        // a load-more that fails is asked for again; a refresh that fails leaves an empty list
        final List<String> pages = new ArrayList<>();
        Backend.Handler list = answer("/app/video_data_list.htm", (p, u) -> {
            pages.add(p.get("page"));
            return DOWN.handle(p, u);
        });
        pull(main.findViewById(R.id.rc_vido), -300);
        answer("/app/video_data_list.htm", (p, u) -> {
            pages.add(p.get("page"));
            return list.handle(p, u);
        });
        pull(main.findViewById(R.id.rc_vido), -300);
        // Page 2 is asked for twice, once by the failing wrapper and once by the wrapper around
        // the saved handler, so the failed page is retried.
        assertEquals(Arrays.asList("2", "2"), pages);
        answer("/app/video_data_list.htm", DOWN);
        pull(main.findViewById(R.id.rc_vido), 300);
        // A failing refresh leaves no rows; restoring list brings back 3.
        assertEquals(0, videos.getChildCount());
        answer("/app/video_data_list.htm", list);
        pull(main.findViewById(R.id.rc_vido), 300);
        assertEquals(3, videos.getAdapter().getCount());
    }
}
