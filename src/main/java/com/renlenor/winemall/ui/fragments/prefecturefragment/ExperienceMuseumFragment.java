/*
 * Shows a paged, pull-to-refresh list of experience stores, requested with the device's
 * coordinates. onCreateView inflates the layout, builds the adapter over the shared list, starts a
 * location fix and then wires the refresh layout, whose autoRefresh triggers the first request.
 * Refresh and load-more both go through getData, which posts the page number and "lng,lat" and
 * appends each returned store to list as a map of strings. IS_REFRESH and PAGE are the state
 * shared with the response callbacks, telling them which indicator to close and which page is in
 * flight.
 */
package com.renlenor.winemall.ui.fragments.prefecturefragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.amap.api.location.AMapLocation;
import com.renlenor.winemall.R;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.map.LocationService;
import com.renlenor.winemall.ui.fragments.prefecturefragment.adapter.ExperienceMuseumAdapter;
import com.renlenor.winemall.view.recycleview.MaxRecycleView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.xframe.utils.XPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperienceMuseumFragment extends Fragment {


    MaxRecycleView rcPrefecture;
    private View view;
    SmartRefreshLayout refreshLayout;
    ScrollView scroll;
    private ExperienceMuseumAdapter adapter;
    /**
     * Coordinates sent with each request; they stay 0 until a location fix succeeds and are set
     * back to 0 when one fails.
     */
    double lng = 0 ;
    double lat = 0;
    private RequestPostModelImpl requestPostModel;
    /**
     * Tells the response callbacks whether the current request came from a refresh or a load-more,
     * so the matching indicator is closed.
     */
    private boolean IS_REFRESH = true;
    /**
     * One-based page of the next request; reset to 1 on refresh and raised before each load-more.
     */
    private int PAGE = 1;
    /**
     * Backing rows for the adapter; this same list object is handed to the adapter, so clearing or
     * appending here changes what it shows after a notify.
     */
    private List<Map<String,String>> list = new ArrayList<>();

    /**
     * Stores type under the "type" argument key; nothing in this class reads it back.
     */
    public static ExperienceMuseumFragment newInstance(String type) {
        ExperienceMuseumFragment fragment = new ExperienceMuseumFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type",type);
        fragment.setArguments(bundle);
        return fragment;

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_experience_museum, container, false);
        // initview must run first: the location success callback writes into adapter, and
        // autoRefresh in initRefresh leads to getData, which needs requestPostModel.
        initview();
        getlocation();
        initRefresh();
        return view;
    }

    /**
     * On success the coordinates go to the fields, to preferences as strings and to the adapter's
     * lat2 and lng2; on failure the fields and preferences are set to 0.
     */
    private void getlocation() {
        //设置监听
        LocationService.getInstance().starLocation(getActivity(), new LocationService.LocationListener(){
            //定位成功
            @Override
            public void onSuccess(AMapLocation aMapLocation) {
                lng = aMapLocation.getLongitude();
                lat = aMapLocation.getLatitude();
                XPreferencesUtils.put("lng",lng+"");
                XPreferencesUtils.put("lat",lat+"");
                adapter.lat2 = lat;
                adapter.lng2 = lng;
                System.out.println(lng+"获取距离"+ lat+ "获取距离");
            }

            @Override
            //定位失败
            public void onFauil() {
                lng = 0 ;
                lat = 0;
                XPreferencesUtils.put("lng",lng);
                XPreferencesUtils.put("lat",lat);
            }
        });
    }

    private void initview() {

        requestPostModel = new RequestPostModelImpl();
        refreshLayout= view.findViewById(R.id.refreshLayout);

        rcPrefecture = view.findViewById(R.id.rc_prefecture);
        rcPrefecture.setHasFixedSize(true);
        // Vertical scrolling is switched off in the manager, so the RecyclerView does not scroll
        // its own items.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rcPrefecture.setLayoutManager(manager);
        rcPrefecture.setItemAnimator(new DefaultItemAnimator());
        adapter = new ExperienceMuseumAdapter(getActivity(),list);
        rcPrefecture.setAdapter(adapter);

    }

    private void initRefresh() {
        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Rows are cleared before the request so a refresh replaces the list instead of
                // extending it.
                list.clear();
                adapter.notifyDataSetChanged();
                IS_REFRESH = true;
                PAGE = 1;
                getData();//获取数据
            }
        });
        refreshLayout.setEnableLoadmore(true);
        //上拉加载
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // PAGE is raised before the request; onError lowers it again if this load fails,
                // e.g. 2 goes to 3 and back to 2.
                PAGE++;
                IS_REFRESH = false;
                getData();//获取数据
            }
        });

        // Runs the onRefresh listener above, which performs the first load with PAGE 1.
        refreshLayout.autoRefresh();

    }

    private void getData(){
        // A new location request is started on every load; the parameters below use whatever lng
        // and lat hold at this point.
        getlocation();
        Map<String,String> map = new HashMap<>();
        map.put("page",""+PAGE);
        // Longitude comes first, e.g. lng 104.06 and lat 30.67 give "104.06,30.67"; with no fix
        // the value is "0.0,0.0".
        map.put("startLogLat",""+lng+","+lat);
        requestPostModel.RequestPost(1, "https://app.mall.example/app/experience_store_list.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int requestCode,String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any status other than "yes" adds no rows but still closes the indicator
                    // below.
                    if (jsonObject.getString("status").equals("yes")){
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        for (int i = 0; i< jsonArray.length();i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            // getString throws JSONException on a missing key, which jumps to the
                            // catch block, so the remaining stores and the indicator close below
                            // are skipped.
                            Map<String,String>map = new HashMap<>();
                            map.put("longitude",object.getString("longitude"));
                            map.put("latitude",object.getString("latitude"));
                            map.put("city",object.getString("city"));
                            map.put("name",object.getString("name"));
                            map.put("id",object.getString("id"));
                            map.put("storeImageList ",object.getString("storeImageList"));
                            map.put("imageMaster",object.getString("imageMaster"));
                            map.put("address",object.getString("address"));
                            map.put("distance",object.getString("distance"));
                            map.put("phone",object.getString("phone"));
                            list.add(map);
                            // Notified once per appended store, inside the loop.
                            adapter.notifyDataSetChanged();
                        }
                    }

                    if (IS_REFRESH){
                        refreshLayout.finishRefresh();
                    }else {
                        refreshLayout.finishLoadmore();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(int requestCode,String response) {

                // On error the indicator is closed; rows already loaded are kept.
                if (IS_REFRESH){
                    refreshLayout.finishRefresh();
                }else {
                    // The failed page is asked for again by the next load-more.
                    PAGE--;
                    refreshLayout.finishLoadmore();
                }
            }

        });
    }

}
