/*
 * Builds a home screen from two POST endpoints: one reply fills banner images, a countdown, a
 * horizontal strip of collections, two grids and an experience image, and a paged reply fills a
 * goods grid. onCreateView binds views and adapters in initview before any request, because the
 * reply callbacks write into the shared lists and then notify those adapters. Pull-to-refresh
 * empties every list and reloads page 1 from both endpoints, while load-more asks only the paged
 * endpoint for the next PAGE. The shared IS_REFRESH flag tells each callback which indicator to
 * close. A background thread posts a tick each second to timeHandler, which lowers the countdown
 * through computeTime and writes it into eight digit cells.
 */
package com.renlenor.winemall.ui.fragments.indexfragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.bumptech.glide.Glide;
import com.renlenor.winemall.R;
import com.renlenor.winemall.bean.BussGoodsListBean;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.map.LocationService;
import com.renlenor.winemall.ui.activitys.BondedArea.BondedAreaAllActivity;
import com.renlenor.winemall.ui.activitys.BondedArea.TongChengActivity;
import com.renlenor.winemall.ui.activitys.collector.CollectorActivity;
import com.renlenor.winemall.ui.activitys.collector.CollectorMainActivity;
import com.renlenor.winemall.ui.activitys.goodslist.BusinessGoodsListActivity;
import com.renlenor.winemall.ui.fragments.indexfragment.adapter.BaoshuiStoreAdapter;
import com.renlenor.winemall.ui.fragments.indexfragment.adapter.GoodsAdapter;
import com.renlenor.winemall.ui.fragments.indexfragment.adapter.WineListAdapter2;
import com.renlenor.winemall.utils.ToastUtils;
import com.renlenor.winemall.view.MyGridView;
import com.renlenor.winemall.view.NoScrollGridView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.xframe.utils.XPreferencesUtils;
import com.youth.xframe.utils.statusbar.XStatusBar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WineListFragment2 extends Fragment {
    /**
     * Argument key used by newInstance; it is the simple name of ProcessColumnFragment, not of
     * this class.
     */
    private static final String PARAM = ProcessColumnFragment.class.getSimpleName();
    ImageView baoshui;
    ImageView haiwaiGui;
    ImageView tongchen;
    private View view;
    RecyclerView rcColloct;
    NoScrollGridView gvGoods;
    MyGridView gvBoshui;
    NoScrollGridView gvDanGoods;
    ImageView tiyanguan;
    TextView day1;
    TextView day2;
    TextView hour1;
    TextView hour2;
    TextView min1;
    TextView min2;
    TextView second1;
    TextView second;
    SmartRefreshLayout refreshLayout;
    private RequestPostModelImpl requestPostModel;
    /**
     * True for the first load and pull-to-refresh, false after a load-more; every reply callback
     * reads it to decide whether to close the refresh or the load-more indicator.
     */
    private boolean IS_REFRESH = true;
    TextView time;
    ScrollView scroll;
    /**
     * Page of the paged goods list last asked for; it starts at 1, grows by one per load-more and
     * steps back when that load fails.
     */
    private int PAGE = 1;
    /**
     * Remaining countdown split into units, set from the countdown reply and then lowered once a
     * second by computeTime; a borrow resets the smaller unit to 23 or 59.
     */
    private long days = 0;
    private long hours = 0;
    private long minutes = 0;
    private long seconds = 0;
    /**
     * Last position from the location service, or 0 and 0 when the lookup fails.
     */
    double lng = 0;
    double lat = 0;
    /**
     * Rows of the paged goods grid, each a map of name, id, image, price, company and detailType;
     * the same list object is read by wineListAdapter2.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    private WineListAdapter2 wineListAdapter2;
    /**
     * Rows of the goods grid from goodsLineList, read by goodsadapter.
     */
    private List<Map<String, String>> goodslist = new ArrayList<>();
    private GoodsAdapter goodsadapter;
    /**
     * Stores from businessGoodsList, each with its nested goods, read by baoshuiStoreAdapter.
     */
    private List<BussGoodsListBean> baoshuilist = new ArrayList<>();
    private BaoshuiStoreAdapter baoshuiStoreAdapter;
    /**
     * Keeps the tick loop going; computeTime sets it to false once days drops below 0, and
     * startRun sets it back to true.
     */
    private boolean isRun = true;
    /** The one tick thread that may count down; ticks from any other thread are ignored. */
    private volatile Thread timeThread;
    /**
     * Collection entries from goodsLineAdList, each a map of id, image, name and isShow, read by
     * adapter2 for the horizontal strip.
     */
    private List<Map<String, String>> listcollector = new ArrayList<>();
    private Adapter adapter2;
    /**
     * Id from the experienceAd reply, passed on when the experience image is tapped; empty until
     * that reply arrives.
     */
    private String tiyanid = "";

    /**
     * Creates the fragment with param stored in its arguments under PARAM.
     */
    public static WineListFragment2 newInstance(String param) {
        WineListFragment2 fragment = new WineListFragment2();
        Bundle args = new Bundle();
        args.putString(PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Bound to the looper of the thread that builds the fragment; a message whose obj is not the
     * current timeThread is dropped, so ticks from a replaced or ended thread change nothing.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 && msg.obj == timeThread) {
                computeTime();
                // Digits are shown while any time remains. Once the countdown has run out,
                // including an end time already passed, every cell shows 0.
                if (days * 86400 + hours * 3600 + minutes * 60 + seconds > 0) {
                    // Each unit fills two cells: a one-digit value gets a leading 0 and a
                    // two-digit value is split, so hours 7 shows 0 and 7 and hours 12 shows 1 and
                    // 2. A day count of three or more digits matches neither branch, and its cells
                    // keep their earlier text.
                    if (Long.toString(days).length() == 1) {
                        day1.setText("0");
                        day2.setText(Long.toString(days));
                    } else if (Long.toString(days).length() == 2) {
                        day1.setText(Long.toString(days).substring(0, 1));
                        day2.setText(Long.toString(days).substring(1, 2));
                    }

                    if (Long.toString(hours).length() == 1) {
                        hour1.setText("0");
                        hour2.setText(Long.toString(hours));
                    } else if (Long.toString(hours).length() == 2) {
                        hour1.setText(Long.toString(hours).substring(0, 1));
                        hour2.setText(Long.toString(hours).substring(1, 2));
                    }

                    if (Long.toString(minutes).length() == 1) {
                        min1.setText("0");
                        min2.setText(Long.toString(minutes));
                    } else if (Long.toString(minutes).length() == 2) {
                        min1.setText(Long.toString(minutes).substring(0, 1));
                        min2.setText(Long.toString(minutes).substring(1, 2));
                    }

                    if (Long.toString(seconds).length() == 1) {
                        second1.setText("0");
                        second.setText(Long.toString(seconds));
                    } else if (Long.toString(seconds).length() == 2) {
                        second1.setText(Long.toString(seconds).substring(0, 1));
                        second.setText(Long.toString(seconds).substring(1, 2));
                    }

                } else {
                    day1.setText("0");
                    day2.setText("0");

                    hour1.setText("0");
                    hour2.setText("0");

                    min1.setText("0");
                    min2.setText("0");

                    second1.setText("0");
                    second.setText("0");
                }

            }
        }
    };

    /**
     * Sends what = 1 to timeHandler once every 1000 ms while isRun is true. Each call starts its
     * own thread and takes the place of the one before, which ends after its current sleep.
     */
    private void startRun() {
        isRun = true;
        timeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The identity check ends this loop as soon as startRun makes a newer thread or
                // onDestroyView clears the field.
                while (isRun && timeThread == Thread.currentThread()) {
                    try {
                        //设置时间间隔
                        Thread.sleep(1000);
                        Message message = Message.obtain();
                        message.what = 1;
                        // The sender thread travels with the message so timeHandler can tell
                        // current ticks from stale ones.
                        message.obj = Thread.currentThread();
                        timeHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        timeThread.start();
    }


    /**
     * Takes one second off the countdown, borrowing from the next larger unit whenever a unit goes
     * below zero. Example: 1 d 0 h 0 m 0 s becomes 0 d 23 h 59 m 59 s, and 0 d 0 h 0 m 0 s becomes
     * -1 d 23 h 59 m 59 s, which totals -1 second.
     */
    private void computeTime() {
        seconds--;
        if (seconds < 0) {
            minutes--;
            seconds = 59;
            if (minutes < 0) {
                minutes = 59;
                hours--;
                if (hours < 0) {
                    hours = 23;
                    days--;
                    // isRun is only re-evaluated when a day is borrowed. Once days falls below
                    // 0, the countdown has run out and the loop stops after its current sleep.
                    if (days >= 0) {
                        isRun = true;
                    } else {
                        isRun = false;
                    }
                }
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_winelist2, container, false);
        // A view made again for this fragment loads everything afresh from page 1.
        list.clear();
        listcollector.clear();
        goodslist.clear();
        baoshuilist.clear();
        PAGE = 1;
        // initview must run first: it creates requestPostModel and the adapters that getinfo,
        // getData and the refresh listeners use.
        initview();

        getinfo();
        // initRefresh also requests the first page of the goods grid.
        initRefresh();

        getlocation();
        return view;
    }

    /**
     * Starts a location request; on success the longitude and latitude go into the fields and into
     * preferences under lng and lat, and on failure both are set to 0.
     */
    private void getlocation() {
        LocationService.getInstance().starLocation(getActivity(), new LocationService.LocationListener() {
            @Override
            public void onSuccess(AMapLocation location) {
                lng = location.getLongitude();
                lat = location.getLatitude();
                XPreferencesUtils.put("lng", lng + "");
                XPreferencesUtils.put("lat", lat + "");
                System.out.println(lng + "获取距离" + lat + "获取距离");
            }

            @Override
            public void onFauil() {
                lng = 0;
                lat = 0;
                XPreferencesUtils.put("lng", lng);
                XPreferencesUtils.put("lat", lat);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the tick thread with the view; onCreateView starts a new one with the next reply.
        timeThread = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets a white status bar each time the fragment resumes; from API 23 the light-status-bar
        // flag makes the bar's icons dark so they stay visible on white.
        XStatusBar.setColor(getActivity(), getResources().getColor(R.color.white), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //修改文本状态栏的颜色
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Fetches the index data with request code 1 and an empty body. A section of the reply is
     * applied only if its key is present. A missing field inside a section throws JSONException,
     * which skips the rest of the reply, but the catch still closes the indicator. The indicator
     * is also closed when status is not yes and on a network error.
     */
    private void getinfo() {
        Map<String, String> map = new HashMap<>();
        requestPostModel.RequestPost(1, "https://app.shop.example/app/v1/index_info.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int requestCode, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("yes")) {
                        //广告
                        if (jsonObject.has("ad")) {
                            JSONObject obj = jsonObject.getJSONObject("ad");
                            Glide.with(getActivity()).load(obj.getString("topImage")).into(haiwaiGui);
                            Glide.with(getActivity()).load(obj.getString("leftImage")).into(baoshui);
                            Glide.with(getActivity()).load(obj.getString("rightImage")).into(tongchen);
                        }
                        //时间
                        if (jsonObject.has("countdown")) {
                            JSONObject obj = jsonObject.getJSONObject("countdown");
                            time.setText("[" + obj.getString("title") + "]");
                            // Both times go through the same pattern string, so milliseconds drop
                            // out and diff is a whole number of seconds. If endTime cannot be
                            // parsed, getStringToDate returns the current time and the countdown
                            // starts near zero.
                            String currentTime = getCurDate("yyyy-MM-dd HH:mm:ss");
                            String result = getDateToString(getStringToDate(obj.getString("endTime"), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                Date d1 = df.parse(result);
                                Date d2 = df.parse(currentTime);
                                long diff = d1.getTime() - d2.getTime();
                                // Example: diff 93784000 ms gives 1 day; the remainder 7384000
                                // gives 2 hours; 184000 gives 3 minutes; 4000 gives 4 seconds. The
                                // int constant 86400000 is widened to long when multiplied by
                                // days.
                                days = diff / (1000 * 60 * 60 * 24);
                                hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                                minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
                                seconds = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
                                // Each countdown reply starts a fresh tick thread, which replaces
                                // any thread from an earlier reply.
                                startRun();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }
                        //商品馆系列
                        if (jsonObject.has("goodsLineAdList")) {
                            JSONArray array = jsonObject.getJSONArray("goodsLineAdList");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object1 = array.getJSONObject(i);
                                Map<String, String> map = new HashMap<>();
                                map.put("id", object1.getString("id"));
                                map.put("image", object1.getString("image"));
                                map.put("name", object1.getString("name"));
                                map.put("isShow", object1.getString("isShow"));
                                // Entries are appended, not replaced. The lists are emptied only
                                // by onRefresh and onCreateView.
                                listcollector.add(map);
                            }
                            adapter2.notifyDataSetChanged();
                        }

                        if (jsonObject.has("goodsLineList")) {
                            JSONArray array = jsonObject.getJSONArray("goodsLineList");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object1 = array.getJSONObject(i);
                                Map<String, String> map = new HashMap<>();
                                map.put("id", object1.getString("id"));
                                map.put("name", object1.getString("name"));
                                map.put("image", object1.getString("image"));
                                map.put("price", object1.getString("price"));
                                map.put("recommendDes", object1.getString("recommendDes"));
                                map.put("company", object1.getString("company"));
                                map.put("detailType", object1.getString("detailType"));
                                map.put("goodsLineId", object1.getString("goodsLineId"));
                                goodslist.add(map);
                            }
                            goodsadapter.notifyDataSetChanged();
                        }


                        //保税
                        if (jsonObject.has("businessGoodsList")) {
                            // Each store becomes a BussGoodsListBean whose nested list holds that
                            // store's goods.
                            JSONArray array = jsonObject.getJSONArray("businessGoodsList");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject1 = array.getJSONObject(i);
                                BussGoodsListBean bussGoodsListBean = new BussGoodsListBean();
                                bussGoodsListBean.setId(jsonObject1.getString("id"));
                                bussGoodsListBean.setName(jsonObject1.getString("name"));
                                bussGoodsListBean.setImage(jsonObject1.getString("image"));
                                JSONArray array1 = jsonObject1.getJSONArray("list");
                                List<BussGoodsListBean.ListBean> list1 = new ArrayList<>();
                                for (int j = 0; j < array1.length(); j++) {
                                    JSONObject jsonObject2 = array1.getJSONObject(j);
                                    BussGoodsListBean.ListBean listBean = new BussGoodsListBean.ListBean();
                                    listBean.setId(jsonObject2.getString("id"));
                                    listBean.setImage(jsonObject2.getString("image"));
                                    listBean.setName(jsonObject2.getString("name"));
                                    // An empty price is stored as 0.
                                    if (jsonObject2.getString("price").equals("")) {
                                        listBean.setPrice("0");
                                    } else {
                                        listBean.setPrice(jsonObject2.getString("price"));
                                    }

                                    listBean.setCompany(jsonObject2.getString("company"));
                                    listBean.setDetailType(jsonObject2.getString("detailType"));
                                    list1.add(listBean);
                                }
                                bussGoodsListBean.setList(list1);
                                baoshuilist.add(bussGoodsListBean);
                            }
                            baoshuiStoreAdapter.notifyDataSetChanged();
                        }

                        // The experience id is kept in tiyanid for the click handler set in
                        // initview.
                        if (jsonObject.has("experienceAd")) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("experienceAd");
                            tiyanid = jsonObject1.getString("id");
                            Glide.with(getActivity()).load(jsonObject1.getString("image")).into(tiyanguan);
                        }
                    }
                    if (IS_REFRESH) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadmore();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (IS_REFRESH) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadmore();
                    }
                }


            }

            @Override
            public void onError(int requestCode, String error) {
                if (IS_REFRESH) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }
        });
    }

    /**
     * Wires pull-to-refresh and load-more, then requests page 1 of the goods grid for the first
     * showing.
     */
    private void initRefresh() {
        //刷新和加载更多
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout1) {
                // The lists are emptied and the adapters told before the new requests go out, so
                // the old rows are gone while the refresh runs.
                list.clear();
                listcollector.clear();
                goodslist.clear();
                baoshuilist.clear();
                wineListAdapter2.notifyDataSetChanged();
                adapter2.notifyDataSetChanged();
                goodsadapter.notifyDataSetChanged();
                baoshuiStoreAdapter.notifyDataSetChanged();
                IS_REFRESH = true;
                PAGE = 1;
                getinfo();
                getData(PAGE);
            }
        });
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Only the paged goods list grows on load-more; the getinfo sections are not
                // fetched again.
                PAGE++;
                IS_REFRESH = false;
                getData(PAGE);
            }
        });
        getData(PAGE);
    }

    /**
     * Fetches one page of the goods grid with request code 2, sending the page number as a string.
     * The parameter shadows the field, so the error path names the field explicitly.
     */
    private void getData(int PAGE) {
        Map<String, String> map = new HashMap<>();
        map.put("page", PAGE + "");
        requestPostModel.RequestPost(2, "https://app.shop.example/app/v1/index_goods_list_no_cabinets.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int requestCode, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("yes")) {
                        if (jsonObject.has("list")) {
                            JSONArray array = jsonObject.getJSONArray("list");
                            // An empty page after rows already exist shows a no-more-data toast
                            // and adds nothing; an empty first page just leaves the grid empty.
                            if (array.length() == 0 && list.size() != 0) {
                                ToastUtils.showShort("没有更多数据了");
                            } else {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    Map<String, String> map = new HashMap<>();
                                    map.put("name", object.getString("name"));
                                    map.put("id", object.getString("id"));
                                    map.put("image", object.getString("image"));
                                    map.put("price", object.getString("price"));
                                    map.put("company", object.getString("company"));
                                    map.put("detailType", object.getString("detailType"));
                                    list.add(map);
                                }
                                wineListAdapter2.notifyDataSetChanged();
                            }

                        }
                    }
                    if (IS_REFRESH) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadmore();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (IS_REFRESH) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadmore();
                    }
                }
            }

            @Override
            public void onError(int requestCode, String error) {
                if (IS_REFRESH) {
                    refreshLayout.finishRefresh();
                } else {
                    // The failed page is asked for again by the next load-more.
                    WineListFragment2.this.PAGE--;
                    refreshLayout.finishLoadmore();
                }
            }
        });
    }


    /**
     * Creates the request model, finds every view in the inflated layout, sets tap targets for the
     * four images and attaches each adapter to the list it will read, so later additions to those
     * lists appear after notifyDataSetChanged.
     */
    private void initview() {
        requestPostModel = new RequestPostModelImpl();
        baoshui = (ImageView) view.findViewById(R.id.baoshui);
        haiwaiGui = (ImageView) view.findViewById(R.id.haiwai_gui);
        tongchen = (ImageView) view.findViewById(R.id.tongchen);
        day1 = (TextView) view.findViewById(R.id.day1);
        day2 = (TextView) view.findViewById(R.id.day2);
        hour1 = (TextView) view.findViewById(R.id.hour1);
        hour2 = (TextView) view.findViewById(R.id.hour2);
        min1 = (TextView) view.findViewById(R.id.min1);
        min2 = (TextView) view.findViewById(R.id.min2);
        second1 = (TextView) view.findViewById(R.id.second1);
        second = (TextView) view.findViewById(R.id.second);
        time = (TextView) view.findViewById(R.id.time);
        rcColloct = (RecyclerView) view.findViewById(R.id.rc_colloct);
        gvGoods = (NoScrollGridView) view.findViewById(R.id.gv_goods);
        gvBoshui = (MyGridView) view.findViewById(R.id.gv_boshui);
        gvDanGoods = (NoScrollGridView) view.findViewById(R.id.gv_dan_goods);
        tiyanguan = (ImageView) view.findViewById(R.id.tiyanguan);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        //体验馆
        tiyanguan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tiyanid is read at tap time, so it is still empty if the experience reply has
                // not arrived.
                BusinessGoodsListActivity.open(getActivity(), tiyanid, "2");
            }
        });
        //海外馆
        haiwaiGui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectorMainActivity.open(getActivity());
            }
        });
        //保税馆
        baoshui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BondedAreaAllActivity.open(getActivity());
            }
        });
        //同城
        tongchen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TongChengActivity.open(getActivity());
            }
        });
        rcColloct.setHasFixedSize(true);
        // Horizontal manager for the collection strip; canScrollHorizontally returns true whatever
        // the content size.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollHorizontally() {
                return true;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcColloct.setLayoutManager(linearLayoutManager);
        rcColloct.setItemAnimator(new DefaultItemAnimator());
        adapter2 = new Adapter(getActivity(), listcollector);
        rcColloct.setAdapter(adapter2);
        //商品馆
        goodsadapter = new GoodsAdapter(getActivity(), goodslist);
        gvGoods.setAdapter(goodsadapter);
        //保税馆
        baoshuiStoreAdapter = new BaoshuiStoreAdapter(getActivity(), baoshuilist);
        gvBoshui.setAdapter(baoshuiStoreAdapter);
        //单个商品
        wineListAdapter2 = new WineListAdapter2(getActivity(), list);
        gvDanGoods.setAdapter(wineListAdapter2);

    }

    /**
     * Formats the current time with format in the default time zone and locale.
     */
    public static String getCurDate(String format) {
        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(dt);
    }

    /**
     * Formats an epoch value in milliseconds with format.
     */
    public static String getDateToString(long time, String format) {
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat(format);
        return sf.format(d);
    }

    /**
     * Parses time with mformat and returns its epoch milliseconds; when parsing fails, the stack
     * trace is printed and the current time is returned instead.
     */
    public static long getStringToDate(String time, String mformat) {
        SimpleDateFormat sf = new SimpleDateFormat(mformat);
        Date date = new Date();
        try {
            date = sf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Shows the collection entries as images in the horizontal strip, reading the same list that
     * getinfo fills.
     */
    private class Adapter extends RecyclerView.Adapter {

        Context context;
        List<Map<String, String>> data;

        public Adapter(Context context, List<Map<String, String>> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_indexcollect2, parent, false));
        }


        /**
         * The last item gets a 50-pixel right margin and the first a 50-pixel left margin; with a
         * single item, position 0 is also the last, so only the right margin is set.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ViewHolder) {
                Glide.with(context).load(data.get(position).get("image")).into(((ViewHolder) holder).goods_imag);
                if (data.size() != 0) {
                    if (position == data.size() - 1) {
                        LinearLayout.LayoutParams layoutlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutlp.setMargins(0, 0, 50, 0);
                        holder.itemView.setLayoutParams(layoutlp);
                    } else if (position == 0) {
                        LinearLayout.LayoutParams layoutlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutlp.setMargins(50, 0, 0, 0);
                        holder.itemView.setLayoutParams(layoutlp);
                    }
                }
                // A tap opens CollectorActivity with the entry's id and name when isShow is 0,
                // shows a toast when it is 2, and does nothing for any other value.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //0可点击进入，2显示为敬请期待
                        if (data.get(position).get("isShow").equals("0")) {
                            CollectorActivity.open(context, data.get(position).get("id"), data.get(position).get("name"));
                        } else if (data.get(position).get("isShow").equals("2")) {
                            ToastUtils.showShort("敬请期待");
                        }
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Holds the one image view of an item_indexcollect2 row.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView goods_imag;

            public ViewHolder(View itemView) {
                super(itemView);
                goods_imag = (ImageView) itemView.findViewById(R.id.goods_imag);

            }
        }
    }

}
