/*
 * Lists the current user's customers with their purchase totals, loaded page by page through
 * pull-to-refresh and load-more. initView wires the views and calls initRefresh, whose autoRefresh
 * starts the first load. Each refresh clears the list and resets PAGE to 1, each load-more
 * increments PAGE, and both then call getData. getData posts the credentials read in onResume
 * together with the page number. Its callback updates the summary line, appends rows, switches
 * between the list and the empty view, and ends the refresh or load-more indicator according to
 * IS_REFRESH.
 */
package com.renlenor.winemall.ui.activitys.customermanagement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.loginAndregist.LoginMainActivity;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.utils.ToastUtils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerManagementActivity extends BaseActivity {
    /**
     * True while the running request came from pull-to-refresh and false for load-more. The
     * callback reads it to end the matching indicator and, on error, to decide whether PAGE is
     * rolled back.
     */
    private boolean IS_REFRESH = true;
    private MyAdapter adapter;
    private String type = "1";
    /**
     * Page number, starting at 1, sent as "page"; the refresh and load-more listeners change it
     * before calling getData.
     */
    private int PAGE = 1;
    private String user_id;
    private String verify;
    private String token;
    private RequestPostModelImpl requestPostModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_customer_management;
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, CustomerManagementActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    ImageView back;
    TextView total;
    MaxRecycleView goodsList;
    SmartRefreshLayout refreshLayout;
    /**
     * Shared by reference with MyAdapter; only onRefresh clears it, and every successful page
     * appends to it.
     */
    private List<Map<String, String>> list = new ArrayList<>();

    /**
     * Shown in place of refreshLayout when no rows are loaded.
     */
    private AutoRelativeLayout nodata;

    @Override
    public void initView() {
        // 设置状态栏颜色
        setStatusBar();
        setLightStatusBarColor(this);
        requestPostModel = new RequestPostModelImpl();
        nodata = (AutoRelativeLayout) findViewById(R.id.nodata);
        back = (ImageView) findViewById(R.id.back);
        total = (TextView) findViewById(R.id.total);
        goodsList = (MaxRecycleView) findViewById(R.id.goods_list);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        goodsList.setHasFixedSize(true);
        // This manager never scrolls vertically, so the list does not scroll on its own and its
        // rows move only with whatever contains it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                //禁止滚动
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        goodsList.setLayoutManager(layoutManager);
        goodsList.setItemAnimator(new DefaultItemAnimator());
        adapter = new MyAdapter(CustomerManagementActivity.this, list);
        goodsList.setAdapter(adapter);

        initRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These values are read on every resume, so a login made after a lost session is used by
        // the next request.
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");
    }

    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clearing before the request removes stale rows at once and makes the list.size()
                // checks in the callback see only the new result.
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
                // Incremented before the request, so after page 1 the next load-more sends page 2;
                // onError undoes the step.
                PAGE = PAGE + 1;
                IS_REFRESH = false;
                getData();
            }
        });
        // autoRefresh fires the refresh listener above, so the first load goes through the same
        // clear-and-reset path as a manual pull.
        refreshLayout.autoRefresh();
    }

    private void getData() {
        Map<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("userId", user_id);
        stringStringMap.put("verify", verify);
        stringStringMap.put("token", token);
        // The page number is sent as text, for example "2".
        stringStringMap.put("page", PAGE + "");
        requestPostModel.RequestPost(1, "https://api.shop.example/app/buyer/business_customer_statistics.htm", stringStringMap, new OnRequestListener() {
            @Override
            public void onSuccess(int resultCode, String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getString("status").equals("yes")) {
                        // The summary line joins the response's totalUserNumber and totalSaleMoney
                        // with fixed text, and it is replaced on every successful page.
                        total.setText(jsonObject.getString("totalUserNumber") + "位客户/累计消费" + jsonObject.getString("totalSaleMoney") + "元");
                        JSONArray list1 = jsonObject.getJSONArray("list");
                        // The empty view appears only when this page has no rows and none were
                        // loaded before. An empty load-more page after earlier rows keeps the list
                        // visible.
                        if (list1.length() == 0 && list.size()==0) {
                            nodata.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        } else {
                            nodata.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            for (int i = 0; i < list1.length(); i++) {
                                JSONObject o = list1.getJSONObject(i);
                                Map<String, String> map = new HashMap<>();
                                map.put("name", o.getString("name"));
                                map.put("totalCount", o.getString("totalCount"));
                                map.put("totalMoney", o.getString("totalMoney"));
                                map.put("time", o.getString("time"));
                                list.add(map);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // Each path through the callback ends exactly one indicator, the one that
                        // IS_REFRESH says was started.
                        if (IS_REFRESH) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                    } else {
                        // These exact server messages mark the stored session as unusable: the
                        // credentials are removed and the login screen is opened. Any other
                        // message is ignored. Either way the indicator is ended.
                        if (jsonObject.getString("msg").equals("缺少参数")
                                || jsonObject.getString("msg").equals("指定参数错误")
                                || jsonObject.getString("msg").equals("验证信息错误")
                                || jsonObject.getString("msg").equals("用户信息错误")
                                || jsonObject.getString("msg").equals("非指定设备发送请求")) {
                            // userName is removed along with the three credentials, and the next
                            // onResume here reads the empty defaults for user_id, verify and
                            // token.
                            XPreferencesUtils.remove("user_id");
                            XPreferencesUtils.remove("verify");
                            XPreferencesUtils.remove("userName");
                            XPreferencesUtils.remove("token");
                            ToastUtils.showShort("请重新登录");
                            LoginMainActivity.open(CustomerManagementActivity.this);
                        }
                        if (IS_REFRESH) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                    }
                } catch (JSONException e) {
                    // A response missing any key read above, such as "status", "msg" or a row
                    // field, lands here, and the indicator is still ended.
                    e.printStackTrace();
                    if (IS_REFRESH) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadmore();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // A request error with no rows loaded switches to the empty state; a failed
                // load-more keeps the rows and asks for the same page next time.
                if (list.size() == 0) {
                    nodata.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
                if (IS_REFRESH) {
                    refreshLayout.finishRefresh();
                } else {
                    PAGE--;
                    refreshLayout.finishLoadmore();
                }
            }
        });
    }

    /**
     * Single-type adapter that renders one customer row per map in the shared list.
     */
    private class MyAdapter extends RecyclerView.Adapter {
        Context context;
        List<Map<String, String>> list;

        public MyAdapter(Context context, List<Map<String, String>> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_customrr_management, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The name key fills the view with id phone, and the money and count values are shown
            // with fixed text suffixes appended.
            if (holder instanceof ViewHolder) {
                ((ViewHolder) holder).phone.setText(list.get(position).get("name"));
                ((ViewHolder) holder).loginTime.setText(list.get(position).get("time"));
                ((ViewHolder) holder).price.setText(list.get(position).get("totalMoney") + "元");
                ((ViewHolder) holder).consumption.setText(list.get(position).get("totalCount") + "次消费");
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Holds the four text views of one inflated row so that binding skips repeated lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView phone;
            TextView price;
            TextView consumption;
            TextView loginTime;

            public ViewHolder(View itemView) {
                super(itemView);
                phone = (TextView) itemView.findViewById(R.id.phone);
                price = (TextView) itemView.findViewById(R.id.price);
                consumption = (TextView) itemView.findViewById(R.id.consumption);
                loginTime = (TextView) itemView.findViewById(R.id.login_time);
            }
        }
    }
}
