/*
 * Hosts the merchant order list as five tabs over a ViewPager: all, awaiting payment, awaiting
 * shipment, awaiting receipt and completed. Each tab holds its own BusinessOrderListFragment. init
 * builds the titles and the fragments, attaches them through FragmentTabPagerAdapter and links the
 * TabLayout to the pager. It then gives every tab an inflated custom view. Tab selection changes
 * are styled through updateTabTextView, which requires that custom view to be present. The
 * fragment also posts a FahuoPost on the default EventBus whenever its view is built.
 */
package com.renlenor.winemall.ui.fragments.businessorderfragment;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.ui.event.FahuoPost;
import com.renlenor.winemall.ui.fragments.indexfragment.adapter.FragmentTabPagerAdapter;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BusinessOrderFragment extends Fragment {

    private View view;

    List<String> title_list;

    TabLayout tabLayout;
    ViewPager viewPager;

    public static BusinessOrderFragment getInstance() {
        return new BusinessOrderFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_business_order, container, false);
        StatusBarUtil.setLightMode(getActivity());
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        init();
        return view;
    }

    /**
     * title_list is filled before the tabs are created because getTabView reads a title from it by
     * tab position.
     */
    private void init() {
        EventBus.getDefault().post(new FahuoPost());
        title_list = new ArrayList<>();
        title_list.add("全部");
        title_list.add("待支付");
        title_list.add("待发货");
        title_list.add("待收货");
        title_list.add("已完成");

        List<Fragment> list = new ArrayList<>();
        // The "all" tab passes an empty string and 4. The other four tabs pass "0" to "3" with the
        // matching indices 0 to 3.
        list.add(BusinessOrderListFragment.getInstance("", 4));
        list.add(BusinessOrderListFragment.getInstance("0", 0));
        list.add(BusinessOrderListFragment.getInstance("1", 1));
        list.add(BusinessOrderListFragment.getInstance("2", 2));
        list.add(BusinessOrderListFragment.getInstance("3", 3));

        // Fixed mode with fill gravity makes the five tabs share the full width instead of
        // scrolling.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        //viewpager加载adapter
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(new FragmentTabPagerAdapter(getChildFragmentManager(), list, title_list));

        //TabLayout 加载viewpager
        tabLayout.setupWithViewPager(viewPager);
        // Each tab gets the custom layout from getTabView. updateTabTextView calls getCustomView
        // on a tab, so a tab without this view would fail there.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.setCustomView(getTabView(i));
            }
        }
        // On selection the listener bolds the tab's label and moves the pager to that tab's
        // position itself. Unselecting returns the label to normal style.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabTextView(tab, true);
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabTextView(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The first tab is already selected before the listener is attached, so its selected style
        // is applied here directly.
        viewPager.setCurrentItem(0);
        updateTabTextView(tabLayout.getTabAt(0), true);
    }

    /**
     * A selected label is bold at 48 and an unselected one is normal at 42. setTextSize(float)
     * uses scaled pixels. Both branches copy the tab's own text into the label.
     */
    private void updateTabTextView(TabLayout.Tab tab, boolean selected) {
        if (selected) {
            TextView view = (TextView) tab.getCustomView().findViewById(R.id.tv_order_all_tab);
            view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//字体加粗
            view.setTextSize(48);
            view.setText(tab.getText());
        } else {
            TextView view = (TextView) tab.getCustomView().findViewById(R.id.tv_order_all_tab);
            view.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            view.setTextSize(42);
            view.setText(tab.getText());
        }
    }

    /**
     * 设置tab的样式
     */
    public View getTabView(int position) {
        //自定义tab的布局文件
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.order_all_tab, null);
        // The tab layout is inflated without a parent. position indexes title_list, so it must be
        // below its five entries.
        TextView tv_order_all = (TextView) view.findViewById(R.id.tv_order_all_tab);
        tv_order_all.setText(title_list.get(position));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


}
