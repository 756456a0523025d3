/*
 * Shows a paged list of seller orders for one status filter, loaded by POST and shown in a
 * RecyclerView. Each onResume empties the list, resets the page to 1, registers the refresh and
 * load-more listeners and starts an automatic refresh, which leads to getData. getData sends the
 * stored credentials, the status and the page number, then turns each returned order and its goods
 * into OrderBean objects. These are appended to a list that the inner adapter holds by the same
 * reference, and IS_REFRESH picks which indicator to stop. The adapter maps each order's status
 * code to visible sections and opens a shipping or detail screen on click.
 */
package com.renlenor.winemall.ui.fragments.businessorderfragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.bean.OrderBean;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.FaHuoActivity;
import com.renlenor.winemall.ui.activitys.order.adapter.OrderGoodsListAdapter;
import com.renlenor.winemall.utils.ToastUtils;
import com.renlenor.winemall.view.NoScrollGridView;
import com.renlenor.winemall.view.recycleview.MaxRecycleView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.xframe.utils.XPreferencesUtils;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose only stored argument read back is "type", which is later sent as the request's
 * status filter.
 */
public class BusinessOrderListFragment extends Fragment{

    MaxRecycleView orderList;
    SmartRefreshLayout refreshLayout;

    private OrderAdapter adapter;
    private RequestPostModelImpl requestPostModel;
    private String user_id;
    private String verify;
    private String token;

    private View view;
    private AutoRelativeLayout nodata;
    private ScrollView scroll;
    private String type;
    /**
     * True while the pending request comes from a pull refresh and false for load-more. Both
     * callbacks read it to stop the matching indicator, and onError reads it to undo the page
     * step.
     */
    private boolean IS_REFRESH = true;
    /**
     * One-based page number sent as the "page" parameter. Refresh resets it to 1 and load-more
     * raises it by one before the request.
     */
    private int PAGE = 1;

    /**
     * The adapter keeps this same list object, so clearing or appending here changes the rows it
     * shows once it is notified.
     */
    private List<OrderBean> list = new ArrayList<>();

    /**
     * Packs the status filter and a second int into the arguments bundle, so they survive the
     * fragment being recreated by the framework.
     */
    public static Fragment getInstance(String str,int current) {
        Fragment fragment = new BusinessOrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", str);
        bundle.putInt("current", current);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_business_order_list, container, false);
        orderList = (MaxRecycleView)view.findViewById(R.id.order_list);
        refreshLayout = (SmartRefreshLayout)view.findViewById(R.id.refreshLayout);
        nodata = (AutoRelativeLayout)view.findViewById(R.id.nodata);
        scroll = (ScrollView) view.findViewById(R.id.scroll);
        requestPostModel = new RequestPostModelImpl();
        // The credentials are read once per view creation, with "" as the default when a key is
        // absent, and each request reuses them.
        user_id = (String)XPreferencesUtils.get("user_id", "");
        verify = (String)XPreferencesUtils.get("verify", "");
        token = (String)XPreferencesUtils.get("token","");
        // getArguments() is null for an instance created without getInstance, and this line would
        // then throw a NullPointerException.
        type = getArguments().getString("type");
        orderList.setHasFixedSize(true);
        // The layout manager reports no vertical scrolling, so the RecyclerView does not scroll
        // its own rows.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity()){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        orderList.setLayoutManager(manager);
        orderList.setItemAnimator(new DefaultItemAnimator());
        // Passes the fragment's own list, which gives the shared reference described on the list
        // field.
        adapter = new OrderAdapter(getActivity(),list,type);
        orderList.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts again from an empty first page, so changes made on screens opened
        // from a row appear on return.
        list.clear();
        adapter.notifyDataSetChanged();
        PAGE = 1;
        initRefresh();
    }

    private void initRefresh() {
        // A pull refresh clears the rows and resets PAGE before fetching, so the response replaces
        // the old rows instead of adding to them.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                list.clear();
                adapter.notifyDataSetChanged();
                IS_REFRESH = true;
                PAGE = 1;
                getData();
            }
        });

        refreshLayout.setEnableLoadmore(true);
        // A load-more request asks for the next page. If it fails, onError lowers PAGE again, so
        // PAGE goes 2 → 3 → back to 2 and the next attempt retries page 3.
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                PAGE += 1;
                IS_REFRESH = false;
                getData();
            }
        });
        // autoRefresh plays the refresh animation and fires the refresh listener above, which
        // makes the first getData call.
        refreshLayout.autoRefresh();
    }


    private void getData() {
        // Every parameter is a string, so the page number is sent as its decimal text, for example
        // 3 becomes "3".
        Map<String,String> map = new HashMap<>() ;
        map.put("userId",user_id);
        map.put("verify",verify);
        map.put("token",token);
        map.put("status",type);
        map.put("page", PAGE +"");
        // The request code 1 comes back as "what" in both callbacks, and neither callback reads
        // it.
        requestPostModel.RequestPost(1, "https://app.shop.example/app/buyer/sell_order_list.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int what, String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Any status other than "yes" leaves the list untouched. It only reaches the
                    // msg check below.
                    if (json.getString("status").equals("yes")) {
                        JSONArray array = json.getJSONArray("list");
                        // The empty view is shown only when this page is empty and nothing was
                        // listed before. An empty later page keeps the rows already shown.
                        if (array.length() == 0&&list.size()==0) {
                            nodata.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        } else {
                            nodata.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            scroll.setVisibility(View.VISIBLE);

                            // getString and getJSONArray throw JSONException on a missing key,
                            // which stops this loop. Orders appended before that stay in the list
                            // but are not notified here.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);

                                OrderBean orderBean = new OrderBean();
                                orderBean.setId(object.getString("id"));
                                orderBean.setDistributionType(object.getString("distributionType"));
                                orderBean.setOrderNo(object.getString("orderNo"));
                                orderBean.setTime(object.getString("time"));
                                orderBean.setTotalMoney(object.getString("totalMoney"));
                                orderBean.setStatus(object.getString("status"));
                                orderBean.setFreight(object.getString("freight"));
                                orderBean.setAddTime(object.getString("addTime"));
                                orderBean.setTime(object.getString("time"));

                                // Each order carries its own goods array, copied into
                                // GoodsListBean objects for the nested grid.
                                JSONArray array1 = object.getJSONArray("goodsList");
                                List<OrderBean.GoodsListBean> goodsList = new ArrayList<>();
                                for (int j = 0; j < array1.length(); j++) {
                                    OrderBean.GoodsListBean bean = new OrderBean.GoodsListBean();
                                    JSONObject object1 = array1.getJSONObject(j);
                                    bean.setCompany(object1.getString("company"));
                                    bean.setGoodsName(object1.getString("goodsName"));
                                    bean.setDetailType(object1.getString("detailType"));
                                    bean.setNumber(object1.getString("number"));
                                    bean.setGoodsId(object1.getString("goodsId"));
                                    bean.setGoodsPath(object1.getString("goodsPath"));
                                    bean.setGoodsPrice(object1.getString("goodsPrice"));
                                    goodsList.add(bean);
                                }
                                orderBean.setGoodsList(goodsList);
                                // Rows are always appended, because on a refresh the list was
                                // already cleared before the request.
                                list.add(orderBean);
                            }
                            // A single full notify is sent after the whole page is added.
                            adapter.notifyDataSetChanged();
                        }
                    } else if (json.getString("msg").equals("缺少参数") || json.getString("msg").equals("指定参数错误")
                            || json.getString("msg").equals("验证信息错误") || json.getString("msg").equals("用户信息错误") || json.getString("msg").equals("非指定设备发送请求")) {
                        // When msg matches one of the five listed strings, the stored login keys
                        // are removed and a short toast is shown. The hosting activity is then
                        // finished, but only if the fragment is still attached, since
                        // getActivity() is null after detaching.
                        XPreferencesUtils.remove("user_id");
                        XPreferencesUtils.remove("verify");
                        XPreferencesUtils.remove("userName");
                        XPreferencesUtils.remove("token");
                        ToastUtils.showShort("请重新登录");
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged. Control still reaches the indicator step
                    // below, so the spinner stops.
                    e.printStackTrace();
                }
                // This runs after every success callback, whether the result was parsed, rejected
                // or failed to parse.
                if(IS_REFRESH) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onError(int what, String retrunStr) {
                // On a failed request with nothing listed the empty view is shown and the scroll
                // container is hidden. Then the indicator that matches IS_REFRESH is stopped; a
                // failed load-more takes its page back.
                if (list.size() == 0) {
                    nodata.setVisibility(View.VISIBLE);
                    scroll.setVisibility(View.GONE);
                }
                if(IS_REFRESH) {
                    refreshLayout.finishRefresh();
                } else {
                    PAGE -= 1;
                    refreshLayout.finishLoadmore();
                }
            }
        });
    }


    /**
     * A raw RecyclerView.Adapter, so onBindViewHolder checks the holder's type before casting it.
     */
    private class  OrderAdapter extends RecyclerView.Adapter{

        private Context context;
        private List<OrderBean> list;
        /**
         * Replaced on every bind with a goods adapter for that row's order.
         */
        private OrderGoodsListAdapter adapter;
        private String type;

        public OrderAdapter(Context context, List<OrderBean> list, String type) {
            this.context = context;
            this.list = list;
            this.type = type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses one layout, and per-status sections are toggled in onBindViewHolder.
            View view = LayoutInflater.from(context).inflate(R.layout.item_business_order_list,parent, false);
            return new ViewHolder(view);
        }

        /**
         * Caches the row's views once, so binding does not repeat findViewById.
         */
        class ViewHolder extends  RecyclerView.ViewHolder{
            TextView orderNumber, finishPrice, time, price;
            NoScrollGridView orderGoodsList;
            TextView waitSure;
            TextView payTime;
            Button faHuo;
            TextView shiPrice;
            AutoRelativeLayout rlWaitShipment;
            AutoRelativeLayout rlFinish;
            AutoRelativeLayout faShou;
            AutoLinearLayout shifu;
            AutoRelativeLayout llOrder, rlWaitPay;
            TextView yinfu_freight;

            public ViewHolder(View itemView) {
                super(itemView);
                orderNumber = (TextView)itemView.findViewById(R.id.order_number);
                finishPrice = (TextView)itemView.findViewById(R.id.finish_price);
                orderGoodsList = (NoScrollGridView) itemView.findViewById(R.id.order_goods_list);
                rlWaitShipment = (AutoRelativeLayout) itemView.findViewById(R.id.rl_wait_shipment);
                rlFinish = (AutoRelativeLayout) itemView.findViewById(R.id.rl_finish);
                shifu = (AutoLinearLayout) itemView.findViewById(R.id.shifu);
                price = (TextView) itemView.findViewById(R.id.price);
                shiPrice = (TextView) itemView.findViewById(R.id.shi_price);
                waitSure = (TextView) itemView.findViewById(R.id.wait_sure);
                time = (TextView)itemView.findViewById(R.id.time);
                payTime = (TextView) itemView.findViewById(R.id.pay_time);
                faHuo = (Button) itemView.findViewById(R.id.fa_huo);
                yinfu_freight = (TextView) itemView.findViewById(R.id.yinfu_freight);
                rlWaitPay = (AutoRelativeLayout)itemView.findViewById(R.id.rl_wait_pay);
                llOrder = (AutoRelativeLayout)itemView.findViewById(R.id.ll_order);
                faShou = (AutoRelativeLayout)itemView.findViewById(R.id.fa_shou);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ViewHolder) {
                ViewHolder viewHolder = (ViewHolder)holder;
                // The minutes suffix is appended to whatever text the server sent in "time".
                viewHolder.time.setText(list.get(position).getTime()+"分钟");
                // x % 1 == 0 detects a whole amount, for example "25.0" shows as "25". parseDouble
                // throws NumberFormatException when totalMoney is empty or not numeric.
                if (Double.parseDouble(list.get(position).getTotalMoney()) % 1 == 0) {
                    viewHolder.price.setText((int)Double.parseDouble(list.get(position).getTotalMoney())+"");
                } else {
                    viewHolder.price.setText(list.get(position).getTotalMoney());
                }

                // The freight label is set only when freight is non-empty, and emptied otherwise. A
                // whole amount drops its fraction, for example "12.0" shows as "(含运费¥12)". "12.5"
                // is shown as given.
                if (!list.get(position).getFreight().equals("")) {
                    if (Double.parseDouble(list.get(position).getFreight()) % 1 == 0) {
                        viewHolder.yinfu_freight.setText("(含运费¥"+(int)Double.parseDouble(list.get(position).getFreight())+")");
                    } else {
                        viewHolder.yinfu_freight.setText("(含运费¥"+list.get(position).getFreight()+")");
                    }
                } else {
                    viewHolder.yinfu_freight.setText("");
                }
                viewHolder.price.setText(list.get(position).getTotalMoney());
                viewHolder.orderNumber.setText(list.get(position).getOrderNo());
                viewHolder.payTime.setText(list.get(position).getAddTime());
                // Status "0" shows the pay and shipment sections. "1" shows the faShou section
                // with the ship button. "2" shows that section with a waiting label instead of the
                // button, and "3" shows the waiting label with that section hidden.
                if(list.get(position).getStatus().equals("0")) {
                    viewHolder.rlWaitPay.setVisibility(View.VISIBLE);
                    viewHolder.rlWaitShipment.setVisibility(View.VISIBLE);
                    viewHolder.faShou.setVisibility(View.GONE);
                    viewHolder.rlFinish.setVisibility(View.GONE);
                } else if(list.get(position).getStatus().equals("1")) {
                    viewHolder.rlWaitPay.setVisibility(View.VISIBLE);
                    viewHolder.rlWaitShipment.setVisibility(View.GONE);
                    viewHolder.faShou.setVisibility(View.VISIBLE);
                    viewHolder.waitSure.setVisibility(View.GONE);
                    viewHolder.faHuo.setVisibility(View.VISIBLE);
                    viewHolder.rlFinish.setVisibility(View.GONE);
                } else if(list.get(position).getStatus().equals("2")) {
                    viewHolder.rlWaitPay.setVisibility(View.VISIBLE);
                    viewHolder.rlWaitShipment.setVisibility(View.GONE);
                    viewHolder.faShou.setVisibility(View.VISIBLE);
                    // distributionType "0" picks the first label and any other value picks the
                    // second.
                    if (list.get(position).getDistributionType().equals("0")) {
                        viewHolder.waitSure.setText("待确认");
                    } else {
                        viewHolder.waitSure.setText("待自提");
                    }
                    viewHolder.waitSure.setVisibility(View.VISIBLE);
                    viewHolder.faHuo.setVisibility(View.GONE);
                    viewHolder.rlFinish.setVisibility(View.GONE);
                }else if(list.get(position).getStatus().equals("3")){
                    viewHolder.rlWaitPay.setVisibility(View.VISIBLE);
                    viewHolder.rlWaitShipment.setVisibility(View.GONE);
                    viewHolder.faShou.setVisibility(View.GONE);
                    viewHolder.waitSure.setVisibility(View.VISIBLE);
                    viewHolder.faHuo.setVisibility(View.GONE);
                    viewHolder.rlFinish.setVisibility(View.GONE);
                }

                // The goods list of this order becomes the grid's data source.
                adapter = new OrderGoodsListAdapter(context,list.get(position).getGoodsList());
                viewHolder.orderGoodsList.setAdapter(adapter);
                // The grid is marked not clickable, not pressed and disabled, so it does not react
                // to touches itself.
                viewHolder.orderGoodsList.setClickable(false);
                viewHolder.orderGoodsList.setPressed(false);
                viewHolder.orderGoodsList.setEnabled(false);

                // Listeners are set again on every bind, so a recycled holder always acts on the
                // order at its current position.
                viewHolder.faHuo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the shipping screen for this order's id.
                        FaHuoActivity.open(context,list.get(position).getId());
                    }
                });
                viewHolder.llOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail screen gets the status, the distribution type and the id of
                        // the tapped order.
                        BusinessOrderDetailActivity.open(context,list.get(position).getStatus(),list.get(position).getDistributionType(),list.get(position).getId());
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
