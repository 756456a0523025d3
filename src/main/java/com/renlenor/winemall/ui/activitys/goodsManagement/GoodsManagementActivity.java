/*
 * Shows a store's goods as a paged list and lets the seller act on one item at a time through a
 * bottom dialog. Each resume clears the shared list, reloads the credentials and starts a refresh.
 * The refresh and load-more listeners both lead into getData, which posts the page number and
 * store id and appends the parsed rows to the list the adapter reads. PAGE and IS_REFRESH are
 * shared between the listeners and the reply handlers: they tell getData's callbacks which
 * indicator to close and whether to step the page back. Each row's button opens a dialog whose two
 * actions post the item id with the stored credentials and, on a yes reply, drop that row from the
 * list.
 */
package com.renlenor.winemall.ui.activitys.goodsManagement;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlenor.winemall.R;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.loginAndregist.LoginMainActivity;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.ui.fragments.personfragment.PersonFragment;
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

/**
 * Supplies the BaseActivity hooks getLayoutId, initView and initData; the loading work lives in
 * onResume and getData.
 */
public class GoodsManagementActivity extends BaseActivity {

    /**
     * True while the running request came from pull-to-refresh and false for load-more; the reply
     * handlers read it to pick the indicator to finish and to decide whether to undo the page
     * step.
     */
    private boolean IS_REFRESH = true;
    /**
     * One-based page number sent with the next list request; refresh resets it to 1 and load-more
     * increments it.
     */
    private int PAGE = 1;
    /**
     * A single request model serves both the list query and the dialog actions.
     */
    private RequestPostModelImpl requestPostModel;
    private MyAdapter adapter;
    /**
     * The three credential fields are filled in onResume and sent with each dialog action.
     */
    private String user_id;
    private String verify;
    private String token;

    TextView goods_ku;
    MaxRecycleView goodsList;
    SmartRefreshLayout refreshLayout;
    ImageView back;
    AutoRelativeLayout nodata;

    /**
     * Backing rows, one map per item with the keys price, name, id, imageMain, totalStock and
     * company. The adapter holds this same list object, so clearing or appending here changes what
     * it shows once it is notified.
     */
    private List<Map<String, String>> list = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_goods_management;
    }

    /**
     * Starts this screen with a plain intent that carries no extras.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, GoodsManagementActivity.class));
    }

    /**
     * Binds views, wires clicks and attaches the adapter; no data is requested here, because the
     * first load comes from onResume.
     */
    @Override
    public void initView() {
        super.setStatusBar();
        super.setLightStatusBarColor(this);
        requestPostModel = new RequestPostModelImpl();
        back = (ImageView) findViewById(R.id.back);
        nodata = (AutoRelativeLayout) findViewById(R.id.nodata);
        goods_ku = (TextView) findViewById(R.id.goods_ku);
        goodsList = (MaxRecycleView) findViewById(R.id.goods_list);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the commodity bank screen; this list reloads through onResume when the user comes
        // back.
        goods_ku.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommodityBankActivity.open(GoodsManagementActivity.this);
            }
        });
        // Changes in item content do not resize the RecyclerView itself.
        goodsList.setHasFixedSize(true);
        // Vertical scrolling is switched off in the layout manager, so the RecyclerView does not
        // scroll its rows itself.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        goodsList.setLayoutManager(layoutManager);
        goodsList.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets the activity's list by reference, which is why later code changes list
        // and then only calls notifyDataSetChanged.
        adapter = new MyAdapter(this, list);
        goodsList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Credentials are read on every resume and default to "", so a login made meanwhile is
        // used by the next request.
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");
        // Clearing before the refresh keeps rows from the previous visit from being shown twice
        // when page 1 is appended again.
        list.clear();
        adapter.notifyDataSetChanged();
        // Re-registers the listeners on each resume and then starts a new load.
        initRefresh();
    }

    /**
     * Registers the refresh and load-more handlers and triggers a refresh, whose handler resets
     * PAGE to 1 before it sends the request.
     */
    private void initRefresh() {
        // Refresh empties the list and restarts at page 1, so the reply rebuilds the list from
        // scratch.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                list.clear();
                adapter.notifyDataSetChanged();
                IS_REFRESH = true;
                PAGE = 1;
                getData();
            }
        });
        // Load-more advances PAGE and appends the next page below the existing rows.
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshlayout) {
                // The page advances before the request and goes back if it fails. For example,
                // after pages 1 and 2, the next load-more asks for page 3.
                PAGE++;
                IS_REFRESH = false;
                getData();
            }
        });
        // Shows the refresh indicator and runs the refresh handler above, which makes the first
        // request of each visit.
        refreshLayout.autoRefresh();
    }

    /**
     * Posts one page request. The reply appends rows rather than replacing them, so the callers
     * decide whether the list is emptied first.
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + PAGE);
        // The store id comes from a static field of PersonFragment, read at the moment of the
        // request.
        params.put("storeId", PersonFragment.storeId);
        // The status filter is always sent as the fixed value 0.
        params.put("status", "0");
        // Request code 1 comes back to the listener as what, which these handlers do not read.
        requestPostModel.RequestPost(1, "https://api.shop.example/app/goods_list_by_store.htm", params, new OnRequestListener() {
            @Override
            public void onSuccess(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // Any status other than yes leaves the list and the visibility as they were;
                    // only the indicator is closed below.
                    if (status.equals("yes")) {
                        final JSONArray array = jsonObject.getJSONArray("list");
                        // The empty view appears only when the reply is empty and nothing is shown
                        // yet, as when a refresh returns no items. An empty load-more page after
                        // 20 loaded rows keeps the list visible and adds nothing.
                        if (array.length() == 0 && list.size() == 0) {
                            nodata.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        } else {
                            nodata.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            // Each item's fields are copied as strings. A missing key throws
                            // JSONException and ends the loop, keeping the rows already added.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                Map<String, String> map = new HashMap<>();
                                map.put("price", obj.getString("price"));
                                map.put("name", obj.getString("name"));
                                map.put("id", obj.getString("id"));
                                map.put("imageMain", obj.getString("imageMain"));
                                map.put("totalStock", obj.getString("totalStock"));
                                map.put("company", obj.getString("company"));
                                list.add(map);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or that lacks a field, still shows the list
                    // area rather than the empty view.
                    nodata.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
                // Ends whichever indicator started this call, refresh or load-more, as chosen by
                // IS_REFRESH, once the reply is in.
                if (IS_REFRESH) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onError(int what, String result) {
                // A failed request never shows the empty view; it shows the list area with
                // whatever rows it already holds.
                nodata.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                if (IS_REFRESH) {
                    refreshLayout.finishRefresh();
                } else {
                    // Undoing the load-more step makes a retry ask for the same page: a failed
                    // request for page 3 leaves PAGE at 2, and the next load-more asks for 3
                    // again.
                    PAGE--;
                    refreshLayout.finishLoadmore();
                }
            }
        });
    }

    /**
     * Left empty, because all loading happens in onResume.
     */
    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Adapter over the activity's row list. Each row shows one item, and its button opens the
     * action dialog, whose requests use the activity's credentials, request model and adapter.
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
            // Inflates against the parent without attaching, so RecyclerView adds the row itself.
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_business_goods_management_list, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // onCreateViewHolder only creates this ViewHolder type, so the check always passes.
            if (holder instanceof ViewHolder) {
                ViewHolder mHolder = (ViewHolder) holder;
                // The company value is shown after a fixed prefix and the stock after a fixed
                // label; name and price are shown as received.
                mHolder.company.setText("\u5143/" + list.get(position).get("company"));
                mHolder.kucun.setText("\u5e93\u5b58\uff1a" + list.get(position).get("totalStock"));
                mHolder.goods_name.setText(list.get(position).get("name"));
                mHolder.price.setText(list.get(position).get("price"));
                // Glide loads the image URL asynchronously into the row's image view.
                Glide.with(context).load(list.get(position).get("imageMain")).into(mHolder.goodsImage);
                // The listener captures the position this row had when it was bound; both dialog
                // actions use it to find the item id and to remove the row.
                mHolder.todo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap builds a new dialog anchored to the bottom, full width and as
                        // tall as its content. The decor view's padding is removed so the dialog
                        // reaches the screen edges.
                        final Dialog dialog = new Dialog(GoodsManagementActivity.this, R.style.AlertDialogStyle);
                        View dialogView = LayoutInflater.from(GoodsManagementActivity.this).inflate(R.layout.dialog_business_goods_management, null);
                        Window dialogWindow = dialog.getWindow();
                        dialogWindow.setGravity(Gravity.BOTTOM);
                        dialogWindow.setWindowAnimations(R.style.AnimBottom);
                        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        dialogWindow.setAttributes(lp);
                        dialog.setContentView(dialogView);
                        AutoRelativeLayout my_xiajia = (AutoRelativeLayout) dialogView.findViewById(R.id.my_xiajia);
                        AutoRelativeLayout delete = (AutoRelativeLayout) dialogView.findViewById(R.id.delete);
                        AutoRelativeLayout rl_dismiss = (AutoRelativeLayout) dialogView.findViewById(R.id.rl_dismiss);
                        dialog.show();
                        rl_dismiss.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        my_xiajia.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sends the three credentials read in onResume plus the item id; a
                                // credential that is not stored goes out as an empty string.
                                Map<String, String> table = new HashMap<>();
                                table.put("userId", user_id);
                                table.put("verify", verify);
                                table.put("token", token);
                                table.put("id", list.get(position).get("id"));
                                // Request code 2 is used for both dialog actions; only the
                                // endpoint differs between them.
                                requestPostModel.RequestPost(2, "https://api.shop.example/app/buyer/update_goods.htm", table, new OnRequestListener() {
                                    @Override
                                    public void onSuccess(int what, String result) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            // On yes, the server's msg is shown and the row is
                                            // dropped locally, so the list does not need
                                            // reloading.
                                            if (jsonObject.getString("status").equals("yes")) {
                                                ToastUtils.showShort(jsonObject.getString("msg"));
                                                list.remove(position);
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                // Five specific msg values are treated as a
                                                // credential problem; any other failure msg is only
                                                // shown as a toast.
                                                if (jsonObject.getString("msg").equals("\u7f3a\u5c11\u53c2\u6570") || jsonObject.getString("msg").equals("\u6307\u5b9a\u53c2\u6570\u9519\u8bef") || jsonObject.getString("msg").equals("\u9a8c\u8bc1\u4fe1\u606f\u9519\u8bef") || jsonObject.getString("msg").equals("\u7528\u6237\u4fe1\u606f\u9519\u8bef") || jsonObject.getString("msg").equals("\u975e\u6307\u5b9a\u8bbe\u5907\u53d1\u9001\u8bf7\u6c42")) {
                                                    // Removes the stored login keys, so the next
                                                    // onResume reads empty credentials, and then opens
                                                    // the login screen.
                                                    XPreferencesUtils.remove("user_id");
                                                    XPreferencesUtils.remove("verify");
                                                    XPreferencesUtils.remove("userName");
                                                    XPreferencesUtils.remove("token");
                                                    ToastUtils.showShort("\u8bf7\u91cd\u65b0\u767b\u5f55");
                                                    LoginMainActivity.open(GoodsManagementActivity.this);
                                                } else {
                                                    ToastUtils.showShort(jsonObject.getString("msg"));
                                                }
                                            }
                                            // The dialog closes after any parsed reply, success or
                                            // not; a JSON error or a request error leaves it open.
                                            dialog.dismiss();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(int what, String result) {
                                    }
                                });
                            }
                        });
                        // Same flow as the action above, but it posts to the delete endpoint;
                        // results and credential handling are identical.
                        delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> table = new HashMap<>();
                                table.put("userId", user_id);
                                table.put("verify", verify);
                                table.put("token", token);
                                table.put("id", list.get(position).get("id"));
                                requestPostModel.RequestPost(2, "https://api.shop.example/app/buyer/del_goods.htm", table, new OnRequestListener() {
                                    @Override
                                    public void onSuccess(int what, String result) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            if (jsonObject.getString("status").equals("yes")) {
                                                ToastUtils.showShort(jsonObject.getString("msg"));
                                                // Removing at the bound position moves later rows
                                                // up. notifyDataSetChanged rebinds them, so their
                                                // buttons capture the new positions.
                                                list.remove(position);
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                if (jsonObject.getString("msg").equals("\u7f3a\u5c11\u53c2\u6570") || jsonObject.getString("msg").equals("\u6307\u5b9a\u53c2\u6570\u9519\u8bef") || jsonObject.getString("msg").equals("\u9a8c\u8bc1\u4fe1\u606f\u9519\u8bef") || jsonObject.getString("msg").equals("\u7528\u6237\u4fe1\u606f\u9519\u8bef") || jsonObject.getString("msg").equals("\u975e\u6307\u5b9a\u8bbe\u5907\u53d1\u9001\u8bf7\u6c42")) {
                                                    XPreferencesUtils.remove("user_id");
                                                    XPreferencesUtils.remove("verify");
                                                    XPreferencesUtils.remove("userName");
                                                    XPreferencesUtils.remove("token");
                                                    ToastUtils.showShort("\u8bf7\u91cd\u65b0\u767b\u5f55");
                                                    LoginMainActivity.open(GoodsManagementActivity.this);
                                                } else {
                                                    ToastUtils.showShort(jsonObject.getString("msg"));
                                                }
                                            }
                                            dialog.dismiss();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(int what, String result) {
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so it reflects the activity's clear and append calls once
            // they are notified.
            return list.size();
        }

        /**
         * Holds the six row views, looked up once when the row is created, so binding only sets
         * their contents.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView goodsImage;
            TextView goods_name;
            TextView price;
            Button todo;
            TextView kucun;
            TextView company;

            public ViewHolder(View itemView) {
                super(itemView);
                goodsImage = (ImageView) itemView.findViewById(R.id.goods_image);
                goods_name = (TextView) itemView.findViewById(R.id.goods_name);
                price = (TextView) itemView.findViewById(R.id.price);
                todo = (Button) itemView.findViewById(R.id.todo);
                kucun = (TextView) itemView.findViewById(R.id.kucun);
                company = (TextView) itemView.findViewById(R.id.company);
            }
        }
    }
}
