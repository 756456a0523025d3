/*
 * Lists the user's cash records page by page, filtered by one of four status buttons. Each button
 * highlights itself, stores its status code, clears the shared list and starts a refresh. A
 * refresh resets the page to 1; a load-more advances it. getData posts the page and status, then
 * appends the returned rows to the list that MyAdapter also holds. A reply whose status or page no
 * longer matches the current values is ignored apart from closing its own load-more. Rows with
 * status "2" get a button that opens a dialog with the reason text.
 */
package com.renlenor.winemall.ui.activitys.tixian;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.base.BaseActivity;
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

public class TiXianMingXiActivity extends BaseActivity {
    ImageView back;
    AutoRelativeLayout nodata;
    Button waitShenhe;
    Button waitPay;
    Button hasFinish;
    Button noPass;
    MaxRecycleView goodsList;
    SmartRefreshLayout refreshLayout;
    ScrollView scroll;
    /**
     * True while a pull-to-refresh is loading and false during load-more. getData reads it to
     * choose between finishRefresh and finishLoadmore.
     */
    private boolean IS_REFRESH = true;
    private RequestPostModelImpl requestPostModel;
    private String user_id, verify, token;
    private String type = "1";
    /**
     * Starts at "0", the same value the first filter button sets; it is sent as the status
     * parameter and compared in getData to spot stale replies.
     */
    private String status = "0";
    private MyAdapter adapter;
    /**
     * One-based page number, reset by refresh, raised by load-more and lowered again when a
     * load-more fails.
     */
    private int PAGE = 1;
    /**
     * The adapter keeps this same list instance, so every clear or add here must be followed by
     * notifyDataSetChanged.
     */
    private List<Map<String, String>> list = new ArrayList();

    public static void open(Context context) {
        context.startActivity(new Intent(context, TiXianMingXiActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ti_xian_ming_xi;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }
    @Override
    public void initView() {
        setStatusBar();
        setLightStatusBarColor(this);
        requestPostModel = new RequestPostModelImpl();
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");
        //绑定控件
        back = findViewById(R.id.back);
        nodata = findViewById(R.id.nodata);
        waitShenhe = findViewById(R.id.wait_shenhe);
        waitPay = findViewById(R.id.wait_pay);
        hasFinish = findViewById(R.id.has_finish);
        noPass = findViewById(R.id.no_pass);
        goodsList = findViewById(R.id.goods_list);
        //绑定事件
        goodsList.setHasFixedSize(true);
        //创建默认的线性LayoutManager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

        };
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        goodsList.setLayoutManager(mLayoutManager);
        goodsList.setItemAnimator(new DefaultItemAnimator());
        refreshLayout = findViewById(R.id.refreshLayout);

        // Each filter button clears the list and notifies the adapter first, so old rows disappear
        // at once. autoRefresh then reaches onRefresh, which resets the page and loads the new
        // status. The adapter field is read at click time, after initView has assigned it.
        waitShenhe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitShenhe.setBackgroundResource(R.drawable.button_stly9);
                waitPay.setBackgroundResource(R.drawable.button_stly10);
                hasFinish.setBackgroundResource(R.drawable.button_stly10);
                noPass.setBackgroundResource(R.drawable.button_stly10);
                // Status codes used by the four buttons, in order: "0", "1", "3", "2".
                status = "0";
                list.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.autoRefresh();
            }
        });

        waitPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitShenhe.setBackgroundResource(R.drawable.button_stly10);
                waitPay.setBackgroundResource(R.drawable.button_stly9);
                hasFinish.setBackgroundResource(R.drawable.button_stly10);
                noPass.setBackgroundResource(R.drawable.button_stly10);
                status = "1";
                list.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.autoRefresh();
            }
        });

        hasFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitShenhe.setBackgroundResource(R.drawable.button_stly10);
                waitPay.setBackgroundResource(R.drawable.button_stly10);
                hasFinish.setBackgroundResource(R.drawable.button_stly9);
                noPass.setBackgroundResource(R.drawable.button_stly10);
                status = "3";
                list.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.autoRefresh();
            }
        });

        noPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitShenhe.setBackgroundResource(R.drawable.button_stly10);
                waitPay.setBackgroundResource(R.drawable.button_stly10);
                hasFinish.setBackgroundResource(R.drawable.button_stly10);
                noPass.setBackgroundResource(R.drawable.button_stly9);
                status = "2";
                list.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.autoRefresh();
            }
        });

        //布置适配器
        adapter = new MyAdapter(this, list);
        goodsList.setAdapter(adapter);
        initRefresh();
    }


    /**
     * Must run after the adapter is set, because the final autoRefresh starts the first load
     * through onRefresh.
     */
    private void initRefresh() {
        //刷新列表
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                list.clear();
                adapter.notifyDataSetChanged();
                // Marks this load as a refresh and restarts at page 1 before requesting.
                IS_REFRESH = true;
                PAGE = 1;
                getData();
            }
        });
        refreshLayout.setEnableLoadmore(true);//是否启用上拉加载功能
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page is advanced before the request; onError lowers it again if the request
                // fails.
                PAGE++;
                IS_REFRESH = false;
                getData();
            }
        });
        //自动刷新
        refreshLayout.autoRefresh();
    }

    private void getData() {
        Map<String, String> map = new HashMap();
        map.put("userId", user_id);
        map.put("verify", verify);
        map.put("token", token);
        map.put("page", PAGE + "");
        map.put("status", status);
        // Snapshots of the request's own status and page. If page 2 is loading and the user taps
        // another filter, the refresh sets PAGE to 1. The page-2 reply then fails the match and is
        // dropped instead of mixing its rows into the new list.
        final String sentStatus = status;
        final int sentPage = PAGE;
        requestPostModel.RequestPost(1, "https://app.shop.example/app/buyer/cash_list.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int what, String response) {
                //切换状态或重新刷新之后才到的回复不属于当前列表，只结束它自己的加载
                if (!sentStatus.equals(status) || sentPage != PAGE) {
                    // A dropped reply only closes its own load-more. A dropped page-1 reply leaves
                    // the current refresh to be finished by its own reply.
                    if (sentPage > 1) {
                        refreshLayout.finishLoadmore();
                    }
                    return;
                }
                JSONArray jsonArray = null;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    jsonArray = jsonObject.getJSONArray("list");
                    // The empty view appears only when the reply is empty and nothing is listed.
                    // An empty third page after earlier rows keeps the existing list visible.
                    if (jsonArray.length() == 0 && list.size() == 0) {
                        nodata.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        nodata.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            // Each record becomes a map of string fields that onBindViewHolder
                            // reads by key.
                            Map<String, String> map = new HashMap();
                            map.put("orderNo", jsonObject1.getString("orderNo"));
                            map.put("addTime", jsonObject1.getString("addTime"));
                            map.put("money", jsonObject1.getString("money"));
                            map.put("id", jsonObject1.getString("id"));
                            map.put("status", jsonObject1.getString("status"));
                            map.put("reason", jsonObject1.getString("reason"));
                            map.put("cardName", jsonObject1.getString("cardName"));
                            map.put("cardNumber", jsonObject1.getString("cardNumber"));
                            list.add(map);
                        }

                        adapter.notifyDataSetChanged();
                    }
                    //加载结束更新UI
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
            public void onError(int what, String response) {
                if (!sentStatus.equals(status) || sentPage != PAGE) {
                    if (sentPage > 1) {
                        refreshLayout.finishLoadmore();
                    }
                    return;
                }
                //加载结束更新UI，加载更多失败时页码退回
                if (IS_REFRESH) {
                    refreshLayout.finishRefresh();
                } else {
                    // Lowering the page means the next load-more asks for the same page again. If
                    // page 3 fails, PAGE goes back to 2 and the next pull requests 3.
                    PAGE--;
                    refreshLayout.finishLoadmore();
                }
            }
        });
    }

    /**
     * Binds each map in the shared list to one row showing its time, card, amount and, for status
     * "2", a reason button.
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
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tixian_mingxi, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ViewHolder) {
                ViewHolder vh = (ViewHolder) holder;
                vh.time.setText(list.get(position).get("addTime"));
                // Shows only the last four characters of the card number, or the whole value if it
                // is shorter. "123456789" appears as "(***6789)" and "12" as "(***12)".
                String num = list.get(position).get("cardNumber");
                vh.way.setText("提现-" + list.get(position).get("cardName") + "(***"
                        + num.substring(Math.max(num.length() - 4, 0), num.length()) + ")");
                vh.amount.setText("-" + list.get(position).get("money"));
                // Row status "2" matches the code sent by the last filter button and is the only
                // case that shows the reason button.
                if (list.get(position).get("status").equals("2")) {
                    vh.reason.setVisibility(View.VISIBLE);
                } else {
                    vh.reason.setVisibility(View.GONE);
                }
                // The listener is set again on every bind, so a recycled holder always opens the
                // reason of the row it currently shows.
                vh.reason.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final AlertDialog dlg = new AlertDialog.Builder(context).create();
                        // show() runs before setContentView so the custom layout replaces the
                        // window content after the AlertDialog has set up its own layout.
                        dlg.show();
                        Window window = dlg.getWindow();
                        window.setContentView(R.layout.dialog_reason);
                        TextView reason = window.findViewById(R.id.reason);
                        TextView title = window.findViewById(R.id.title);
                        AutoRelativeLayout sure = window.findViewById(R.id.sure);
                        title.setText("审核未通过");
                        reason.setText(list.get(position).get("reason"));
                        sure.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dlg.dismiss();
                            }
                        });
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView time;
            TextView reason;
            TextView amount;
            TextView way;
            public ViewHolder(View itemView) {
                super(itemView);
                reason = itemView.findViewById(R.id.reason);
                time = itemView.findViewById(R.id.time);
                amount = itemView.findViewById(R.id.amount);
                way = itemView.findViewById(R.id.way);
            }
        }
    }
}
