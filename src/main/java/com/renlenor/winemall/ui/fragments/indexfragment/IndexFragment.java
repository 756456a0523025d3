/*
 * Hosts a two-tab pager under a sliding tab strip. onCreateView inflates the layout, starts a
 * runtime permission request and then builds the tabs right away, without waiting for the
 * permission result. initview fills a title list and a fragment list in matching order and hands
 * both to a pager adapter on the child fragment manager. The tab strip then reads its tabs from
 * that pager.
 */
package com.renlenor.winemall.ui.fragments.indexfragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.renlenor.winemall.R;
import com.renlenor.winemall.ui.fragments.indexfragment.adapter.FragmentTabPagerAdapter;
import com.renlenor.winemall.ui.fragments.indexfragment.adapter.ViewPagerAdapter;
import com.youth.xframe.XFrame;
import com.youth.xframe.utils.permission.XPermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IndexFragment extends Fragment {

    private View view;
    private SlidingTabLayout tablayout;
    private ViewPager viewpager;
    private ViewPagerAdapter adapter;
    private List<String> list_tile;
    /**
     * Pages of the pager; index i matches the title at index i of list_tile.
     */
    private List<Fragment> List_fragment;

    /**
     * Creates a fresh instance with no arguments.
     */
    public static IndexFragment getInstance(){
        return new IndexFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_index, container, false);


        // Permission request is fired before the tabs are built; initview runs next whatever the
        // user answers.
        getLocation();


        initview();
        return view;
    }

    private void getLocation() {

        // Request code 100 for four permissions; granting does nothing further here, while a
        // denial opens the library's tips dialog.
        XPermission.requestPermissions(getActivity(), 100,
                new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.ACCESS_COARSE_LOCATION", "android.permission.CAMERA"},
                new XPermission.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionDenied() {
                XPermission.showTipsDialog(getActivity());
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Same request and denial handling as the no-argument form, but without the camera permission.
     */
    private void getLocation(final TextView location) {
        XPermission.requestPermissions(getActivity(), 100,
                new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.ACCESS_COARSE_LOCATION"},
                new XPermission.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied() {
                XPermission.showTipsDialog(getActivity());
            }
        });

    }


    /**
     * Titles and fragments are added pairwise in the same order; adding to one list without the
     * other would misalign tab titles and pages.
     */
    private void initview() {
        tablayout = (SlidingTabLayout) view.findViewById(R.id.tabLayout);
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        list_tile = new ArrayList<>();
        List_fragment = new ArrayList<>();
        list_tile.add("海外直购");
        list_tile.add("红酒大讲堂");
        // The strings "0" and "1" are stored in each page's argument bundle by its newInstance.
        List_fragment.add(WineListFragment2.newInstance("0"));
        List_fragment.add(ProcessColumnFragment.newInstance("1"));
        // With only two pages, a limit of 2 keeps both pages alive, so switching tabs does not
        // rebuild a page's view and refetch its data.
        viewpager.setOffscreenPageLimit(2);
        // The child fragment manager is used because the pages are nested inside this fragment.
        viewpager.setAdapter(new FragmentTabPagerAdapter(getChildFragmentManager(), List_fragment, list_tile));
        // The strip takes its tabs from the pager's adapter, so the adapter is set first.
        tablayout.setViewPager(viewpager);
    }

    private List<Fragment> mDatas = new ArrayList<>();
    /**
     * Field initialisers run when the fragment object is constructed, so these two resource
     * lookups happen then, before any view exists.
     */
    private List<String> mDataList = new ArrayList<>(Arrays.asList(XFrame.getString(R.string.winelist),
            XFrame.getString(R.string.process_column)));

}
