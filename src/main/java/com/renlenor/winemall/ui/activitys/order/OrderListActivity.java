/*
 * Shows the user's orders for one status filter, fetching them page by page from a server and
 * appending them to a list shared with the order adapter. The status comes from the "type" extra
 * set by open, and the user id, verify and token values come from stored preferences; all of these
 * go into each request along with the page number. Each resume or order event resets the list and
 * page, then starts a pull-down refresh that calls getData, and pulling up increments the page and
 * calls getData again. The IS_REFRESH flag records which gesture started the request, so the
 * response handler stops the matching indicator.
 */
package com.renlenor.winemall.ui.activitys.order;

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
import com.renlenor.winemall.ui.activitys.order.adapter.OrderListAdapter;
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

public class OrderListActivity extends BaseActivity{

    ImageView back;
    TextView title;
    private AutoRelativeLayout nodata;
    MaxRecycleView orderList;
    private OrderListAdapter adapter;
    SmartRefreshLayout refreshLayout;
    /**
     * True while the current request came from pull-down refresh and false for load-more; both
     * response handlers read it to pick finishRefresh or finishLoadmore, and onError also uses it
     * to decide whether to roll PAGE back.
     */
    private boolean IS_REFRESH=true;
    /**
     * One-based page number sent with each request; it is reset to 1 on refresh, resume and order
     * events, and incremented on load-more.
     */
    private int PAGE=1;
    private RequestPostModelImpl requestPostModel;
    private String user_id,verify,token,type;

    /**
     * The adapter holds this same list instance, so changes show only after notifyDataSetChanged;
     * each page's orders are appended in arrival order.
     */
    private List<OrderBean> list=new ArrayList<>();

    /**
     * The type must not be null, since initView calls equals on it to pick the title.
     */
    public static void open(Context context,String type){
        Intent intent=new Intent(context,OrderListActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_order_list;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        // Registered here and unregistered in onDestroy, so order events reload the list only
        // while this activity exists.
        EventBus.getDefault().register(this);
        type=getIntent().getStringExtra("type");
        setStatusBar();
        setLightStatusBarColor(OrderListActivity.this);
        requestPostModel=new RequestPostModelImpl();
        // Stored credentials, sent unchanged with every order request.
        user_id=(String) XPreferencesUtils.get("user_id","");
        verify=(String)XPreferencesUtils.get("verify","");
        token=(String)XPreferencesUtils.get("token","");
        back=findViewById(R.id.back);
        title=findViewById(R.id.title);
        nodata=findViewById(R.id.nodata);
        orderList=findViewById(R.id.order_list);
        orderList.setHasFixedSize(true);
        // Overriding canScrollVertically to return false stops the RecyclerView from scrolling
        // vertically by itself.
        LinearLayoutManager manager=new LinearLayoutManager(OrderListActivity.this){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        orderList.setLayoutManager(manager);
        orderList.setItemAnimator(new DefaultItemAnimator());
        //下拉刷新，上拉加载
        refreshLayout=findViewById(R.id.refreshLayout);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The title is chosen by status code; a type that matches none of these branches keeps the
        // title from the layout.
        if(type.equals("0")){
            title.setText("待付款");
        }else if(type.equals("1")){
            title.setText("待发货");
        }else if(type.equals("2")){
            title.setText("待收货");
        }else if(type.equals("3")){
            title.setText("已完成");
        }else if(type.equals("")){
            title.setText("全部");
        }

        // The adapter gets the same list instance, so orders that getData appends later appear in
        // it.
        adapter=new OrderListAdapter(OrderListActivity.this,list,type);
        orderList.setAdapter(adapter);

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventOrder event) {
        list.clear();
        PAGE=1;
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
        list.clear();
        PAGE=1;
        initRefresh();
    }

    /**
     * Installs the refresh and load-more listeners, then autoRefresh starts a pull-down refresh
     * whose listener runs getData; onResume and the order event both call this, so the listeners
     * are replaced each time.
     */
    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clearing and notifying before the fetch keeps a refresh from mixing old rows
                // with page 1.
                list.clear();
                adapter.notifyDataSetChanged();
                IS_REFRESH=true;
                PAGE=1;
                getData();
            }
        });
        refreshLayout.setEnableLoadmore(true);//是否启用上拉加载功能
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {//加载更多回调接口
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load-more requests the next page, so PAGE 1 becomes 2; onError undoes this if
                // the request fails.
                PAGE++;
                IS_REFRESH=false;
                getData();
            }
        });
        refreshLayout.autoRefresh();
    }

    /**
     * Posts the filter, credentials and page, and on success parses each returned order and its
     * goods into OrderBean objects appended to list.
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", user_id);
        map.put("verify", verify);
        map.put("token", token);
        map.put("status", type);
        map.put("page", PAGE + "");
        requestPostModel.RequestPost(1, "https://mall.example/app/buyer/user_order_list.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int tag, String result) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // Any status other than "yes" leaves the list and views unchanged, but the
                    // indicator is still stopped below.
                    if(jsonObject.getString("status").equals("yes")){
                        JSONArray jsonArray=jsonObject.getJSONArray("list");
                        // The empty view appears only when this page is empty and nothing was
                        // loaded before; an empty later page keeps the existing orders visible.
                        if(jsonArray.length()==0&&list.size()==0){
                            nodata.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        } else {

                            nodata.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            for(int j=0;j<jsonArray.length();j++){
                                JSONObject itemObject=jsonArray.getJSONObject(j);
                                OrderBean orderBean=new OrderBean();
                                // getString throws JSONException if any of these keys is missing,
                                // which aborts the rest of the page: orders already added in this
                                // loop stay in list, but the adapter is not notified.
                                orderBean.setSaleStatus(itemObject.getString("saleStatus"));
                                orderBean.setOrderType(itemObject.getString("orderType"));
                                orderBean.setRemarks(itemObject.getString("remarks"));
                                orderBean.setId(itemObject.getString("id"));
                                orderBean.setDistributionType(itemObject.getString("distributionType"));
                                orderBean.setOrderNo(itemObject.getString("orderNo"));
                                orderBean.setTime(itemObject.getString("time"));
                                orderBean.setStatusRefundCheck(itemObject.getString("statusRefundCheck"));
                                orderBean.setTotalMoney(itemObject.getString("totalMoney"));
                                orderBean.setStatus(itemObject.getString("status"));
                                orderBean.setSelfLiftingPhone(itemObject.getString("selfLiftingPhone"));
                                orderBean.setSelfLiftingAddress(itemObject.getString("selfLiftingAddress"));
                                orderBean.setPayTime(itemObject.getString("payTime"));
                                orderBean.setTime(itemObject.getString("time"));
                                orderBean.setFreight(itemObject.getString("freight"));

                                JSONArray goodsJsonArray=itemObject.getJSONArray("goodsList");
                                List<OrderBean.GoodsListBean> goodsList=new ArrayList<>();
                                for(int k=0;k<goodsJsonArray.length();k++){
                                    OrderBean.GoodsListBean listBean=new OrderBean.GoodsListBean();
                                    JSONObject goods=goodsJsonArray.getJSONObject(k);
                                    listBean.setCompany(goods.getString("company"));
                                    listBean.setGoodsName(goods.getString("goodsName"));
                                    listBean.setDetailType(goods.getString("detailType"));
                                    listBean.setNumber(goods.getString("number"));
                                    listBean.setGoodsId(goods.getString("goodsId"));
                                    listBean.setGoodsPath(goods.getString("goodsPath"));
                                    listBean.setGoodsPrice(goods.getString("goodsPrice"));
                                    goodsList.add(listBean);
                                }
                                orderBean.setGoodsList(goodsList);

                                list.add(orderBean);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try block even when parsing fails, so the refresh or load-more
                // indicator stops in every success callback.
                if(IS_REFRESH){
                    refreshLayout.finishRefresh();
                }else {
                    refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onError(int tag, String msg) {
                // A failed request shows the empty view only if no orders have been loaded yet.
                if(list.size()==0){
                    nodata.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
                if(IS_REFRESH){
                    refreshLayout.finishRefresh();
                }else {
                    // Rolls back the increment from onLoadmore so the next pull-up retries the
                    // same page; a failed request for page 3 leaves PAGE at 2.
                    PAGE--;
                    refreshLayout.finishLoadmore();
                }
            }
        });
    }
}
