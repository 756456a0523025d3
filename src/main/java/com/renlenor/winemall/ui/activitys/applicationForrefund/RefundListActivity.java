/*
 * Lists the user's orders, fetched page by page from the server with a fixed status filter, inside
 * a pull-to-refresh layout that also loads more. onResume and any EventOrder posted on EventBus
 * both reset to page 1 and call initRefresh, which installs the refresh and load-more listeners
 * and triggers autoRefresh. Those listeners set PAGE and IS_REFRESH, then call getData. getData
 * posts the credentials read from preferences, parses the JSON reply into OrderBean objects
 * appended to the list that RefundListAdapter shows, and uses IS_REFRESH to decide which indicator
 * to stop. The activity registers with EventBus in initView and unregisters in onDestroy.
 */
package com.renlenor.winemall.ui.activitys.applicationForrefund;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.bean.OrderBean;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.applicationForrefund.adapter.RefundListAdapter;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.ui.event.EventOrder;
import com.renlenor.winemall.view.recycleview.MaxRecycleView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.xframe.utils.XPreferencesUtils;
import com.zhy.autolayout.AutoRelativeLayout;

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

public class RefundListActivity extends BaseActivity {

    ImageView back;
    TextView title;
    private RefundListAdapter adapter;
    private AutoRelativeLayout nodata;
    MaxRecycleView orderList;
    SmartRefreshLayout refreshLayout;

    private RequestPostModelImpl requestPostModel;
    private String user_id;
    private String verify, type;
    private String token;
    /**
     * Tells the response handlers whether the request came from pull-to-refresh or from load-more,
     * so they stop the matching indicator and know whether to roll back PAGE.
     */
    private boolean IS_REFRESH = true;
    /**
     * One-based page number sent as the "page" parameter.
     */
    private int PAGE = 1;
    /**
     * The adapter holds this same instance, so each change here followed by notifyDataSetChanged
     * is what updates the screen.
     */
    private List<OrderBean> list = new ArrayList<>();

    public static void open(Context context) {
        context.startActivity(new Intent(context, RefundListActivity.class));
    }

    @Override
    public void initView() {
        EventBus.getDefault().register(this);
        setStatusBar();
        setLightStatusBarColor(this);
        requestPostModel = new RequestPostModelImpl();
        // Credentials are read once here and default to an empty string when the preference is
        // absent.
        user_id = (String)  XPreferencesUtils.get("user_id","");
        verify = (String)  XPreferencesUtils.get("verify","");
        token = (String) XPreferencesUtils.get("token","");
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        nodata = findViewById(R.id.nodata);
        orderList = findViewById(R.id.order_list);
        orderList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                //禁止rlv滚动
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        orderList.setLayoutManager(layoutManager);
        orderList.setItemAnimator(new DefaultItemAnimator());
        refreshLayout = findViewById(R.id.refreshLayout);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new RefundListAdapter(this, list);
        orderList.setAdapter(adapter);

    }

    /**
     * Delivered on the main thread because it touches views; it performs the same reset to page 1
     * as onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventOrder eventOrder) {
        list.clear();
        PAGE = 1;
        initRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The clear here does not notify the adapter; the refresh started by initRefresh runs
        // onRefresh, which clears again and calls notifyDataSetChanged.
        list.clear();
        PAGE = 1;
        initRefresh();
    }

    /**
     * Each call replaces the previously set listeners, so repeated calls from onResume and events
     * do not stack handlers.
     */
    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {//下拉刷新
                list.clear();
                adapter.notifyDataSetChanged();
                IS_REFRESH = true;
                PAGE = 1;
                getData();
            }
        });
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // PAGE is advanced before the request; onError undoes the step if the request
                // fails.
                PAGE++;
                IS_REFRESH = false;
                getData();
            }
        });
        // autoRefresh fires the onRefresh listener above, so the first page loads through the same
        // path as a manual pull.
        refreshLayout.autoRefresh();
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", user_id);
        params.put("verify", verify);
        params.put("token", token);
        // The status filter is always the fixed value 9.
        params.put("status", "9");
        // For example, PAGE 2 is sent as the string "2".
        params.put("page", PAGE + "");
        requestPostModel.RequestPost(1, "https://app.shop.example/app/buyer/user_order_list.htm", params, new OnRequestListener() {
            @Override
            public void onSuccess(int requestCode, String result) {//这里面拿到数据
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                    if (object.getString("status").equals("yes")) {
                        JSONArray array = object.getJSONArray("list");
                        // An empty reply with nothing loaded yet shows the no-data view. An empty
                        // reply after earlier pages keeps the existing rows visible and adds
                        // nothing.
                        if (array.length() == 0 && list.size() == 0) {
                            nodata.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        } else {
                            nodata.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object2 = array.getJSONObject(i);
                                OrderBean listBean = new OrderBean();
                                // getString throws JSONException on any missing key, which stops
                                // parsing the rest of the page; rows appended before that point
                                // stay in the list.
                                listBean.setSaleStatus(object2.getString("saleStatus"));
                                listBean.setOrderType(object2.getString("orderType"));
                                listBean.setRemarks(object2.getString("remarks"));
                                listBean.setId(object2.getString("id"));
                                listBean.setDistributionType(object2.getString("distributionType"));
                                listBean.setOrderNo(object2.getString("orderNo"));
                                listBean.setTime(object2.getString("time"));
                                listBean.setStatusRefundCheck(object2.getString("statusRefundCheck"));
                                listBean.setTotalMoney(object2.getString("totalMoney"));
                                listBean.setStatus(object2.getString("status"));
                                listBean.setSelfLiftingPhone(object2.getString("selfLiftingPhone"));
                                listBean.setSelfLiftingAddress(object2.getString("selfLiftingAddress"));
                                listBean.setPayTime(object2.getString("payTime"));
                                listBean.setTime(object2.getString("time"));
                                listBean.setFreight(object2.getString("freight"));
                                JSONArray array1 = object2.getJSONArray("goodsList");
                                // This local list shadows the field, which is why the finished
                                // order is added through RefundListActivity.this.list.
                                List<OrderBean.GoodsListBean> list = new ArrayList<>();
                                for (int j = 0; j < array1.length(); j++) {
                                    OrderBean.GoodsListBean goodsListBean = new OrderBean.GoodsListBean();
                                    JSONObject object3 = array1.getJSONObject(j);
                                    goodsListBean.setCompany(object3.getString("company"));
                                    goodsListBean.setGoodsName(object3.getString("goodsName"));
                                    goodsListBean.setDetailType(object3.getString("detailType"));
                                    goodsListBean.setNumber(object3.getString("number"));
                                    goodsListBean.setGoodsId(object3.getString("goodsId"));
                                    goodsListBean.setGoodsPath(object3.getString("goodsPath"));
                                    goodsListBean.setGoodsPrice(object3.getString("goodsPrice"));
                                    list.add(goodsListBean);
                                }
                                listBean.setGoodsList(list);
                                // Orders are appended in server order; because a refresh clears
                                // the list first, successive load-more pages accumulate behind
                                // page 1.
                                RefundListActivity.this.list.add(listBean);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    // The exception is only logged, and control falls through to stopping the
                    // indicator below.
                    e.printStackTrace();
                }
                // Placed after the try/catch so the indicator stops even when parsing fails or the
                // status is not "yes".
                if (IS_REFRESH) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onError(int requestCode, String errorCode) {
                // Here list is the field, so the no-data view appears only when no orders are
                // shown at all.
                if (list.size() == 0) {
                    nodata.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
                if (IS_REFRESH) {
                    refreshLayout.finishRefresh();
                } else {
                    // For example, if loading more from page 2 to 3 fails, PAGE drops back to 2
                    // and the next load-more asks for page 3 again.
                    PAGE--;
                    refreshLayout.finishLoadmore();
                }
            }
        });
    }


    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_refund_list;
    }
}
