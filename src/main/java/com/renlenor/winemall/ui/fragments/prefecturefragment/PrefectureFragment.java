/*
 * Hosts two tabs in a pager linked to a sliding tab strip: the shop pager of HandPickShopFragment
 * and the store list of ExperienceMuseumFragment. initview creates both child fragments with their
 * type arguments and hands them, with titles matched by index, to a pager adapter on the child
 * fragment manager. onResume sets a white status bar and, on Android 6.0 and later, asks for dark
 * status bar icons.
 */
package com.renlenor.winemall.ui.fragments.prefecturefragment;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.renlenor.winemall.R;
import com.renlenor.winemall.ui.fragments.indexfragment.adapter.FragmentTabPagerAdapter;
import com.renlenor.winemall.ui.fragments.indexfragment.adapter.ViewPagerAdapter;
import com.renlenor.winemall.view.NoScrollViewPager;
import com.youth.xframe.XFrame;
import com.youth.xframe.utils.statusbar.XStatusBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 保税仓与体验馆标签页
 */
public class PrefectureFragment extends Fragment {



    private SlidingTabLayout tablayout;
    private NoScrollViewPager viewpager;
    private View view;
    private ViewPagerAdapter adapter;
    private List<String> list_tile;
    private List<Fragment> List_fragment;

    /**
     * Returns a fresh instance with no arguments.
     */
    public static PrefectureFragment getInstance() {
        return new PrefectureFragment();

    }
    private List<Fragment> mDatas = new ArrayList<>();
    private List<String> mDataList = new ArrayList<>(Arrays.asList(XFrame.getString(R.string.handpick), XFrame.getString(R.string.experienceMuseum)));
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_prefecture, container, false);
        initview();
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // 设置状态栏为白色
        XStatusBar.setColor(getActivity(), getResources().getColor(R.color.white), 0);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so older versions keep the default
        // icon colour over the white bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//低版本不支持这个

            this.getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
    private void initview() {


        tablayout = view.findViewById(R.id.tabLayout);
        viewpager = view.findViewById(R.id.viewpager);
        list_tile = new ArrayList<>();
        List_fragment = new ArrayList<>();

        // Titles pair with fragments by index, so both lists must keep the same order and length.
        list_tile.add("保税仓");
        list_tile.add("体验馆");

        List_fragment.add(HandPickShopFragment.newInstance("0"));
        List_fragment.add(ExperienceMuseumFragment.newInstance("1"));


        // Keeps pages within two positions of the current one, which with two tabs covers both.
        viewpager.setOffscreenPageLimit(2);
        viewpager.setAdapter(new FragmentTabPagerAdapter(getChildFragmentManager(),List_fragment,list_tile));
        // The tab strip takes its tabs from the pager's adapter, so this follows setAdapter.
        tablayout.setViewPager(viewpager);

    }

}
