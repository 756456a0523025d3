/*
 * Shows the user's shopping cart as a list of stores, each holding goods, and lets the user select
 * goods, delete them or go on to order confirmation. onResume reads the stored credentials, resets
 * the selection state and starts an automatic refresh. getData posts the credentials, parses the
 * JSON reply into CarBean2 store beans and appends them to listbean, which CarListAdapter
 * displays. The select-all areas change the checked flags and post an EventCar, and the subscriber
 * rebuilds goodsIds, the per-store order beans in list and the total price from those flags.
 */
package com.renlenor.winemall.ui.fragments.carfragment;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.bean.CarBean2;
import com.renlenor.winemall.bean.CollectGoodsBean;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.loginAndregist.LoginMainActivity;
import com.renlenor.winemall.ui.activitys.sureorder.SureOrderActivity;
import com.renlenor.winemall.ui.event.EventCar;
import com.renlenor.winemall.ui.fragments.carfragment.adapter.CarListAdapter;
import com.renlenor.winemall.utils.ToastUtils;
import com.renlenor.winemall.view.recycleview.MaxRecycleView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.xframe.utils.XPreferencesUtils;
import com.youth.xframe.utils.statusbar.XStatusBar;
import com.zhy.autolayout.AutoRelativeLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 */
public class CarFragment extends Fragment {

    private View view;
    private CheckBox checkBoxAll;
    private MaxRecycleView rc_car_goods;
    private CarListAdapter adapter;
    /**
     * jiesuan holds the checkout button and delect holds the delete button; the change label
     * switches which of the two is visible.
     */
    private AutoRelativeLayout jiesuan, delect, rl_gobuy, rl_delect,check_area1,check_area;
    private Button bt_delect;
    private Button bt_jiesuan;
    private AutoRelativeLayout nodata;
    private TextView change;
    private TextView price;
    private RefreshLayout refreshLayout;
    /**
     * True when the last load was a pull-to-refresh and false after a load-more; finishLoading
     * reads it to decide which indicator to end.
     */
    private boolean IS_REFRESH = true;
    /**
     * Set back to 1 on each refresh and increased by one on each load-more.
     */
    private int PAGE = 1;
    /**
     * Store beans shared by reference with CarListAdapter. Every change to this list is followed
     * by notifyDataSetChanged so the rows match the data.
     */
    private List<CarBean2> listbean = new ArrayList<>();
    private RequestPostModelImpl requestPostModel;
    private String user_id;
    private String verify;
    private String token;
    /**
     * Per-store order beans holding only the selected goods. Both the event subscriber and the
     * checkout click rebuild it, and the checkout click passes it to SureOrderActivity.
     */
    private List<CollectGoodsBean> list = new ArrayList<>();
    /**
     * Running total of the selected goods, kept as a decimal string; the event subscriber resets
     * it to "0" before summing.
     */
    private String all_price = "0";
    private CheckBox checkbox2;
    /**
     * isfirst and issecond hold what the next tap on check_area or check_area1 sets: true selects
     * everything, false clears it. ischange is true while the checkout bar shows, so the next tap
     * on change switches to delete mode.
     */
    private boolean isfirst = true, issecond = true, ischange = true;
    /**
     * Selected goods ids, each followed by a comma. An empty string means nothing is selected, and
     * the delete click refuses to send in that case.
     */
    private String goodsIds = "";
    private ScrollView scroll;

    /**
     * Takes no arguments, so the fragment needs no Bundle to restore.
     */
    public static CarFragment getInstance() {
        return new CarFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_car, container, false);
        requestPostModel = new RequestPostModelImpl();
        // Paired with the unregister in onDestroy(). The subscriber below needs the views that
        // initview() binds next. A view made again for the same fragment is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Must run before onResume, which writes to price, checkbox2, checkBoxAll and delect, and
        // before the first refresh, which uses the adapter.
        initview();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends EventCar delivery to this fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Credentials are read again on every resume, so a login done on another screen is used
        // when the user comes back. An empty string is the default when no value is stored.
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");
        // White status bar; on API 23 and later the light-status-bar flag turns the icons dark so
        // they stay readable on white.
        XStatusBar.setColor(getActivity(), getResources().getColor(R.color.white), 0);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Each resume starts with no selection: the store list is emptied, no ids are selected,
        // the total shows 0, both select-all boxes are unchecked and the delete bar is hidden.
        listbean.clear();
        goodsIds = "";
        price.setText("0");
        checkbox2.setChecked(false);
        checkBoxAll.setChecked(false);
        delect.setVisibility(View.GONE);
        // initRefresh ends with autoRefresh, so every resume reloads the cart from the server.
        initRefresh();
    }

    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // getData appends to listbean, so the list is cleared first; without this step the
                // reloaded stores would appear twice.
                listbean.clear();
                adapter.notifyDataSetChanged();
                // Makes the reply end the refresh indicator rather than the load-more one.
                IS_REFRESH = true;
                PAGE = 1;
                getData();
            }
        });

        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The load-more path also clears the list and calls getData. getData sends no page
                // value, so the reply is the whole cart again and replaces the cleared list.
                listbean.clear();
                adapter.notifyDataSetChanged();
                PAGE++;
                IS_REFRESH = false;
                getData();
            }
        });
        // Plays the refresh animation and calls the onRefresh listener set above, which makes the
        // first request.
        refreshLayout.autoRefresh();
    }

    /**
     * MAIN mode runs the subscriber on the UI thread, which it needs because it writes to
     * checkBoxAll and price.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCar eventCar) {
        // The derived state is cleared and then rebuilt entirely from the checked flags in
        // listbean, so it always reflects the current selection.
        goodsIds = "";
        all_price = "0";
        list.clear();
        // The Handler is created on the main thread, so the adapter refresh runs on a later turn
        // of the main looper, after this subscriber and the code that posted the event have
        // returned.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
        // Adds one entry for each store whose store-level checked flag is set. Only the size of
        // this list is used.
        List<String> buy_check_list = new ArrayList<>();
        for (int i = 0; i < listbean.size(); i++) {
            if (listbean.get(i).isChecked()) {
                buy_check_list.add("2");
            }
            List<CarBean2.ListGoodsBean> listGoodsBeen = listbean.get(i).getListGoods();
            // Builds one order bean per store. Freight is left blank, distribution type is "1",
            // and the store's phone and address are used as the self-pickup contact.
            CollectGoodsBean bean = new CollectGoodsBean();
            bean.setName(listbean.get(i).getStoreName());
            bean.setStoreId(listbean.get(i).getStoreId());
            bean.setFreight("");//邮费
            bean.setDistributionType("1");
            bean.setIshui(false);
            bean.setSelfLiftPhone(listbean.get(i).getStorePhone());
            bean.setSelfLiftAddress(listbean.get(i).getStoreAddress());
            List<CollectGoodsBean.DetailDataBean> detail_data = new ArrayList<>();
            for (int j = 0; j < listGoodsBeen.size(); j++) {
                if (listGoodsBeen.get(j).isIschecked()) {
                    // Each id is followed by a comma; for example, ids 12 and 15 give "12,15,".
                    goodsIds = goodsIds + listGoodsBeen.get(j).getGoodsId() + ",";
                    CollectGoodsBean.DetailDataBean detail_data_bean = new CollectGoodsBean.DetailDataBean();
                    detail_data_bean.setId(listGoodsBeen.get(j).getGoodsId());
                    detail_data_bean.setIsishui(false);
                    detail_data_bean.setCompany(listGoodsBeen.get(j).getCompany());
                    detail_data_bean.setNumber(listGoodsBeen.get(j).getNumber());
                    detail_data_bean.setPrice(listGoodsBeen.get(j).getGoodsPrice());
                    detail_data_bean.setGoodsname(listGoodsBeen.get(j).getGoodsName());
                    detail_data_bean.setImageurl(listGoodsBeen.get(j).getMainPath());
                    detail_data_bean.setDetailType(listGoodsBeen.get(j).getDetailType());
                    detail_data_bean.setFreight("");
                    detail_data.add(detail_data_bean);
                    // The sum is computed with BigDecimal from the strings; for example, a price
                    // of "19.9" and a number of "2" add 39.8 to the total, and doubleValue plus ""
                    // stores the result as "39.8". A price or number that is not numeric throws
                    // NumberFormatException.
                    all_price = new BigDecimal(all_price).add(new BigDecimal(listGoodsBeen.get(j).getGoodsPrice()).multiply(new BigDecimal(listGoodsBeen.get(j).getNumber()))).doubleValue() + "";
                }
            }
            bean.setDetail_data(detail_data);
            // Stores with no selected goods are left out, so the order list only holds stores that
            // have something to buy.
            if (detail_data.size() != 0) {
                list.add(bean);
            }
        }
        // The select-all box is checked when every store has its store flag set. When listbean is
        // empty, 0 equals 0, so the box is checked.
        if (buy_check_list.size() == listbean.size()) {
            checkBoxAll.setChecked(true);
        } else {
            checkBoxAll.setChecked(false);
        }
        // The total is shown as computed; when nothing is selected the text is "0".
        price.setText(all_price);
    }

    /**
     * Posts the stored credentials as request type 1. On success the parsed stores are appended to
     * listbean; on every path the indicator of the current load is ended.
     */
    private void getData() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", user_id);
        paramsMap.put("verify", verify);
        paramsMap.put("token", token);
        requestPostModel.RequestPost(1, "https://app.shop.example/app/buyer/cart_list.htm", paramsMap, new OnRequestListener() {
            @Override
            public void onSuccess(int requestType, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // The server marks success with the status value "yes". Any other value falls
                    // through to the msg checks below.
                    if (status.equals("yes")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        // The empty view appears only when both the reply and the current list are
                        // empty. Because every caller clears listbean first, an empty reply always
                        // shows it.
                        if (jsonArray.length() == 0 && listbean.size() == 0) {
                            nodata.setVisibility(View.VISIBLE);
                            scroll.setVisibility(View.GONE);
                        } else {
                            nodata.setVisibility(View.GONE);
                            scroll.setVisibility(View.VISIBLE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject data = jsonArray.getJSONObject(i);
                                CarBean2 bean = new CarBean2();
                                // Store beans and goods beans are created unchecked, so a reload
                                // drops any earlier selection.
                                bean.setChecked(false);
                                // A missing key throws JSONException. That aborts the whole parse,
                                // and the catch below ends the indicator.
                                bean.setStoreAddress(data.getString("storeAddress"));
                                bean.setStorePhone(data.getString("storePhone"));
                                bean.setStoreName(data.getString("storeName"));
                                bean.setStoreId(data.getString("storeId"));
                                bean.setTopcheck(false);
                                JSONArray listGoods = data.getJSONArray("listGoods");
                                // This local list holds the goods of one store and hides the field
                                // of the same name inside this loop.
                                List<CarBean2.ListGoodsBean> list = new ArrayList<>();
                                for (int j = 0; j < listGoods.length(); j++) {
                                    JSONObject data_bean = listGoods.getJSONObject(j);
                                    CarBean2.ListGoodsBean list_bean = new CarBean2.ListGoodsBean();
                                    list_bean.setWhichId("");
                                    list_bean.setCompany(data_bean.getString("company"));
                                    list_bean.setIschecked(false);
                                    list_bean.setGoodsId(data_bean.getString("goodsId"));
                                    list_bean.setGoodsName(data_bean.getString("goodsName"));
                                    list_bean.setGoodsPrice(data_bean.getString("goodsPrice"));
                                    list_bean.setMainPath(data_bean.getString("mainPath"));
                                    list_bean.setNumber(data_bean.getString("number"));
                                    list_bean.setDetailType(data_bean.getString("detailType"));
                                    list.add(list_bean);
                                }
                                bean.setListGoods(list);
                                listbean.add(bean);
                            }
                            // The adapter is notified once, after all stores of the reply have
                            // been appended.
                            adapter.notifyDataSetChanged();
                        }
                        // Ends whichever indicator the caller started: refresh when IS_REFRESH is
                        // true, load-more otherwise.
                        if (IS_REFRESH) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                    } else if (jsonObject.getString("msg").equals("缺少参数") || jsonObject.getString("msg").equals("指定参数错误") || jsonObject.getString("msg").equals("验证信息错误") || jsonObject.getString("msg").equals("用户信息错误") || jsonObject.getString("msg").equals("非指定设备发送请求")) {
                        // Reached when msg matches one of the five listed texts. The stored
                        // user_id, verify, userName and token are removed, a toast is shown and
                        // the login screen is opened.
                        XPreferencesUtils.remove("user_id");
                        XPreferencesUtils.remove("verify");
                        XPreferencesUtils.remove("userName");
                        XPreferencesUtils.remove("token");
                        ToastUtils.showShort("请重新登录");
                        LoginMainActivity.open(getActivity());
                        // Every failure path, including parse errors and network errors below,
                        // ends the loading indicator so it does not keep spinning.
                        finishLoading();
                    } else {
                        ToastUtils.showShort(jsonObject.getString("msg"));
                        finishLoading();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    finishLoading();
                }
            }

            @Override
            public void onError(int requestType, String error) {
                // Shows the error text passed by the request model.
                ToastUtils.showShort(error);
                finishLoading();
            }
        });
    }

    /**
     * Ends the indicator that the last refresh or load-more started.
     */
    private void finishLoading() {
        if (IS_REFRESH) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadmore();
        }
    }

    /**
     * Binds the views from the inflated layout, sets their click listeners and attaches the
     * adapter to the shared listbean.
     */
    private void initview() {
        scroll = (ScrollView) view.findViewById(R.id.scroll);
        nodata = (AutoRelativeLayout) view.findViewById(R.id.nodata);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        rc_car_goods = (MaxRecycleView) view.findViewById(R.id.rc_car_goods);
        change = (TextView) view.findViewById(R.id.change);
        delect = (AutoRelativeLayout) view.findViewById(R.id.delect);
        jiesuan = (AutoRelativeLayout) view.findViewById(R.id.jiesuan);
        check_area = (AutoRelativeLayout) view.findViewById(R.id.check_area);
        check_area1 = (AutoRelativeLayout) view.findViewById(R.id.check_area1);
        bt_delect = (Button) view.findViewById(R.id.bt_delect);
        bt_jiesuan = (Button) view.findViewById(R.id.bt_gobuy);
        checkbox2 = (CheckBox) view.findViewById(R.id.checkbox2);
        checkBoxAll = (CheckBox) view.findViewById(R.id.checkBoxAll);
        price = (TextView) view.findViewById(R.id.price);
        // Each tap switches between checkout mode (label 编辑, checkout bar) and delete mode (label
        // 完成, delete bar), and then flips ischange.
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ischange) {
                    change.setText("完成");
                    jiesuan.setVisibility(View.GONE);
                    delect.setVisibility(View.VISIBLE);
                } else {
                    change.setText("编辑");
                    jiesuan.setVisibility(View.VISIBLE);
                    delect.setVisibility(View.GONE);
                }
                ischange = !ischange;
            }
        });
        bt_delect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goodsIds is filled by the EventCar subscriber. When it is empty, nothing is
                // selected and only a toast is shown.
                if ((goodsIds).equals("")) {
                    ToastUtils.showShort("请选择商品");
                } else {
                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("userId", user_id);
                    paramsMap.put("verify", verify);
                    paramsMap.put("token", token);
                    paramsMap.put("goodsIds", goodsIds);
                    // Request type 2 sends the comma-separated goodsIds along with the
                    // credentials.
                    requestPostModel.RequestPost(2, "https://app.shop.example/app/buyer/del_cart.htm", paramsMap, new OnRequestListener() {
                        @Override
                        public void onSuccess(int requestType, String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String status = jsonObject.getString("status");
                                if (status.equals("yes")) {
                                    // After a successful delete, the list is cleared and reloaded
                                    // from the server, and the shown total is set back to 0.
                                    listbean.clear();
                                    adapter.notifyDataSetChanged();
                                    getData();
                                    price.setText("0");
                                } else if (jsonObject.getString("msg").equals("缺少参数") || jsonObject.getString("msg").equals("指定参数错误") || jsonObject.getString("msg").equals("验证信息错误") || jsonObject.getString("msg").equals("用户信息错误") || jsonObject.getString("msg").equals("非指定设备发送请求")) {
                                    // Uses the same five messages and the same logout steps as in
                                    // getData.
                                    XPreferencesUtils.remove("user_id");
                                    XPreferencesUtils.remove("verify");
                                    XPreferencesUtils.remove("userName");
                                    XPreferencesUtils.remove("token");
                                    ToastUtils.showShort("请重新登录");
                                    LoginMainActivity.open(getActivity());
                                } else ToastUtils.showShort(jsonObject.getString("msg"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A failed delete request shows nothing and changes no state.
                        @Override
                        public void onError(int requestType, String error) {
                        }
                    });
                }
            }
        });
        bt_jiesuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checkout rebuilds the order list from the current checked flags instead of
                // reading the list built by the subscriber.
                list.clear();
                List<String> buy_check_list = new ArrayList<>();
                for (int i = 0; i < listbean.size(); i++) {
                    if (listbean.get(i).isChecked()) {
                        buy_check_list.add("2");
                    }
                    List<CarBean2.ListGoodsBean> listGoodsBeen = listbean.get(i).getListGoods();
                    CollectGoodsBean bean = new CollectGoodsBean();
                    bean.setName(listbean.get(i).getStoreName());
                    bean.setStoreId(listbean.get(i).getStoreId());
                    bean.setFreight("");//邮费
                    bean.setDistributionType("1");
                    bean.setIshui(false);
                    bean.setSelfLiftPhone(listbean.get(i).getStorePhone());
                    bean.setSelfLiftAddress(listbean.get(i).getStoreAddress());
                    List<CollectGoodsBean.DetailDataBean> detail_data = new ArrayList<>();
                    for (int j = 0; j < listGoodsBeen.size(); j++) {
                        if (listGoodsBeen.get(j).isIschecked()) {
                            // Makes sure the checkout bar is visible whenever at least one goods
                            // item is selected.
                            jiesuan.setVisibility(View.VISIBLE);
                            goodsIds = goodsIds + listGoodsBeen.get(j).getGoodsId() + ",";
                            CollectGoodsBean.DetailDataBean detail_data_bean = new CollectGoodsBean.DetailDataBean();
                            detail_data_bean.setId(listGoodsBeen.get(j).getGoodsId());
                            detail_data_bean.setIsishui(false);
                            detail_data_bean.setCompany(listGoodsBeen.get(j).getCompany());
                            detail_data_bean.setNumber(listGoodsBeen.get(j).getNumber());
                            detail_data_bean.setPrice(listGoodsBeen.get(j).getGoodsPrice());
                            detail_data_bean.setGoodsname(listGoodsBeen.get(j).getGoodsName());
                            detail_data_bean.setImageurl(listGoodsBeen.get(j).getMainPath());
                            detail_data_bean.setDetailType(listGoodsBeen.get(j).getDetailType());
                            detail_data_bean.setFreight("");
                            detail_data.add(detail_data_bean);
                            all_price = Double.parseDouble(all_price) + Double.parseDouble(listGoodsBeen.get(j).getGoodsPrice()) * Double.parseDouble(listGoodsBeen.get(j).getNumber()) + "";
                        }
                    }
                    bean.setDetail_data(detail_data);
                    if (detail_data.size() != 0) {
                        list.add(bean);
                    }
                }
                // The order screen opens only when at least one store has selected goods. It
                // receives the per-store list and the type "1".
                if (list.size() != 0) {
                    SureOrderActivity.open(getActivity(), list, "1");
                } else {
                    ToastUtils.showShort("请选择商品");
                }
            }
        });
        // Selects or clears every store and every goods item, sets checkbox2 to match, and then
        // flips issecond so the next tap does the opposite.
        check_area1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkbox2.setChecked(issecond);
                if (issecond) {
                    for (int i = 0; i < listbean.size(); i++) {
                        listbean.get(i).setChecked(true);
                        listbean.get(i).setTopcheck(true);
                        List<CarBean2.ListGoodsBean> list_goods_bean = listbean.get(i).getListGoods();
                        for (int j = 0; j < list_goods_bean.size(); j++) {
                            list_goods_bean.get(j).setIschecked(true);
                        }
                    }
                } else {
                    for (int i = 0; i < listbean.size(); i++) {
                        listbean.get(i).setChecked(false);
                        listbean.get(i).setTopcheck(true);
                        List<CarBean2.ListGoodsBean> list_goods_bean = listbean.get(i).getListGoods();
                        for (int j = 0; j < list_goods_bean.size(); j++) {
                            list_goods_bean.get(j).setIschecked(false);
                        }
                    }
                }
                issecond = !issecond;
                // Posting from the main thread to a MAIN-mode subscriber runs it right away, so
                // the total and goodsIds are recomputed before this click returns.
                EventCar eventCar = new EventCar();
                eventCar.setType("1");
                EventBus.getDefault().post(eventCar);
            }
        });
        // Works like check_area1 but drives checkBoxAll with its own flag, isfirst; the two flags
        // change independently of each other.
        check_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBoxAll.setChecked(isfirst);
                if (isfirst) {
                    for (int i = 0; i < listbean.size(); i++) {
                        listbean.get(i).setChecked(true);
                        listbean.get(i).setTopcheck(true);
                        List<CarBean2.ListGoodsBean> list_goods_bean = listbean.get(i).getListGoods();
                        for (int j = 0; j < list_goods_bean.size(); j++) {
                            list_goods_bean.get(j).setIschecked(true);
                        }
                    }
                } else {
                    for (int i = 0; i < listbean.size(); i++) {
                        listbean.get(i).setChecked(false);
                        listbean.get(i).setTopcheck(true);
                        List<CarBean2.ListGoodsBean> list_goods_bean = listbean.get(i).getListGoods();
                        for (int j = 0; j < list_goods_bean.size(); j++) {
                            list_goods_bean.get(j).setIschecked(false);
                        }
                    }
                }
                isfirst = !isfirst;
                // Posts the same EventCar as check_area1 so the subscriber recomputes the
                // selection.
                EventCar eventCar = new EventCar();
                eventCar.setType("1");
                EventBus.getDefault().post(eventCar);
            }
        });
        rc_car_goods.setHasFixedSize(true);
        checkBoxAll.setChecked(false);
        // Vertical scrolling is turned off in the layout manager, so the list does not scroll by
        // itself and scrolling is left to the surrounding ScrollView.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rc_car_goods.setLayoutManager(layoutManager);
        rc_car_goods.setItemAnimator(new DefaultItemAnimator());
        // The adapter keeps the same listbean instance, so every clear or append here changes what
        // it shows once it is notified.
        adapter = new CarListAdapter(getActivity(), listbean);
        rc_car_goods.setAdapter(adapter);
    }
}
