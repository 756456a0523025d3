/*
 * Shows the logged-in buyer's capital detail records, one row each with amount, reason and time,
 * loaded page by page from a remote endpoint. initView reads the stored user_id, verify and token,
 * wires the back button and the list, then initRefresh attaches pull-to-refresh and load-more
 * listeners and starts a refresh. Both listeners go through getData, which posts the credentials
 * and current PAGE and appends parsed rows to list, the same List object the adapter renders.
 * IS_REFRESH records which gesture started the request, so the callback stops the matching
 * indicator.
 */
package com.renlenor.winemall.ui.activitys.zijinmingxi;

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

public class ZiJinMingXiActivity extends BaseActivity {

    ImageView back;
    private RequestPostModelImpl requestPostModel;

    private String user_id;
    private String verify;

    private String token;

    AutoRelativeLayout nodata;
    SmartRefreshLayout refreshLayout;
    /**
     * True while the pending request came from pull-to-refresh and false for load-more; the
     * response callbacks read it to choose finishRefresh or finishLoadmore.
     */
    private boolean IS_REFRESH = true;
    private String type = "1";
    /**
     * One-based page number sent as the page parameter; reset to 1 on refresh and raised by one
     * for each load-more.
     */
    private int PAGE = 1;

    MaxRecycleView goodsList;
    private MyAdapter adapter;
    /**
     * Rows shared by reference with the adapter; each map holds the yuanyou, addTime, money and id
     * strings of one server record.
     */
    private List<Map<String, String>> list = new ArrayList<>();

    public static void open(Context context) {
        context.startActivity(new Intent(context, ZiJinMingXiActivity.class));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_zi_jin_ming_xi;
    }

    @Override
    public void initView() {
        setStatusBar();
        setLightStatusBarColor(this);
        back = findViewById(R.id.back);
        requestPostModel = new RequestPostModelImpl();
        // The stored credentials are read once here with an empty-string default, so every later
        // request sends the values present when the screen opened.
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");

        nodata = findViewById(R.id.nodata);
        goodsList = findViewById(R.id.goods_list);
        refreshLayout = findViewById(R.id.refreshLayout);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        goodsList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false; // 禁止滚动
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // 设置布局管理器
        goodsList.setLayoutManager(layoutManager);
        goodsList.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives this list itself, so the clear and add calls in the callbacks
        // change what it shows once notifyDataSetChanged runs.
        adapter = new MyAdapter(this, list);
        // 设置Adapter
        goodsList.setAdapter(adapter);
        initRefresh();
    }

    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clearing and notifying at once stops the adapter from showing old rows while
                // page 1 reloads; the new page is then appended to the empty list.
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
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Advances before the request, so with pages 1 and 2 already shown, the next pull
                // asks for page 3.
                PAGE++;
                IS_REFRESH = false;
                getData();
            }
        });

        // Fires the refresh listener set above, which makes the first page-1 request; it has to
        // run after the listeners are attached for that first load to happen.
        refreshLayout.autoRefresh();
    }



    /**
     * Posts userId, verify, token and page to the capital list endpoint and handles the reply in
     * the listener; it never changes PAGE or IS_REFRESH on success, so callers set both before
     * calling.
     */
    private void getData(){
        Map<String,String> map = new HashMap<>();
        map.put("userId",user_id);
        map.put("verify",verify);
        map.put("token",token);
        map.put("page",PAGE+"");
        requestPostModel.RequestPost(1, "https://api.mall.example/app/buyer/capital_list.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int taskId, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("yes")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        // The empty view appears only when the server returns no rows and nothing
                        // is loaded yet; an empty later page, such as page 3 after two full pages,
                        // keeps the existing rows.
                        if(jsonArray.length()==0 && list.size()==0){
                            nodata.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        }else{
                            nodata.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            // Each record's four fields are copied as strings into a new map; a
                            // record missing any of them throws JSONException, which is caught
                            // below.
                            for (int i =0;i<jsonArray.length();i++){
                                JSONObject object = jsonArray.getJSONObject(i);
                                Map<String,String> map = new HashMap<>();
                                map.put("yuanyou",object.getString("yuanyou"));
                                map.put("addTime",object.getString("addTime"));
                                map.put("money",object.getString("money"));
                                map.put("id",object.getString("id"));
                                list.add(map);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        // Any status other than yes adds no rows and shows the server's msg text.
                        ToastUtils.showShort(jsonObject.getString("msg"));
                    }
                    if (IS_REFRESH) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadmore();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int taskId, String error) {
                // Nothing is added on error; a failed load-more takes its page back, so the next
                // load-more asks for it again, and only the indicator that started the request is
                // stopped.
                if (IS_REFRESH) {
                    refreshLayout.finishRefresh();
                } else {
                    PAGE--;
                    refreshLayout.finishLoadmore();
                }

            }
        });
    }

    /*
     * 自定义适配器
     * */
    private class MyAdapter extends RecyclerView.Adapter {
        /**
         * The same List instance as the activity's list field.
         */
        List<Map<String, String>> list;
        Context context;

        public MyAdapter(Context context, List<Map<String, String>> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_zijin_mingxi, parent, false));
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder myViewHolder, final int position) {
            // Only holders made by onCreateViewHolder are bound; each row shows the money, yuanyou
            // and addTime of the map at its position.
            if (myViewHolder instanceof MyAdapter.ViewHolder) {
                MyAdapter.ViewHolder viewHolder = (MyAdapter.ViewHolder) myViewHolder;
                viewHolder.amount.setText(list.get(position).get("money"));
                viewHolder.reason.setText(list.get(position).get("yuanyou"));
                viewHolder.time.setText(list.get(position).get("addTime"));


            }


        }

        @Override
        public int getItemCount() {
            return list.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView reason;
            TextView time;
            TextView amount;


            public ViewHolder(View view) {
                super(view);
                reason = view.findViewById(R.id.reason);
                time = view.findViewById(R.id.time);
                amount = view.findViewById(R.id.amount);


            }
        }
    }
}
