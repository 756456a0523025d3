/*
 * Shows one store's goods as a paged list loaded from the server and filtered by a status of "1"
 * or "2", which the user picks with two toggle buttons. Each row can open a bottom dialog that
 * posts an update or a delete request for that item. initView wires the views, the adapter and the
 * refresh layout, then initRefresh attaches pull-to-refresh and load-more listeners and starts the
 * first refresh. Both listeners funnel into getData, which appends parsed rows to the list that
 * MyAdapter reads by reference. Credentials are reloaded from preferences in onResume and are used
 * only by the dialog's requests.
 */
package com.renlenor.winemall.ui.activitys.goodsManagement;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class CommodityBankActivity extends BaseActivity {
   ImageView back;
   TextView title;
    private RequestPostModelImpl requestPostModel;
    //用户token
    private String user_id;
    private String verify;
    private String token;
    MaxRecycleView goodsList;
    SmartRefreshLayout refreshLayout;
    /**
     * Tells the shared response handlers which spinner to stop: true for pull-to-refresh, false
     * for load-more.
     */
    private boolean IS_REFRESH = true;
    /**
     * Status filter sent with every list request: "1" at start and after wait_shangjia is tapped,
     * "2" after has_xiajia is tapped.
     */
    private String type = "1";
    /**
     * 1-based page number. A refresh resets it to 1 and a load-more increments it before the
     * request. A failed load-more decrements it again, so the same page is asked for next time.
     */
    private int PAGE = 1;
    AutoRelativeLayout nodata;
    Button wait_shangjia, has_xiajia;
    private MyAdapter adapter;
    /**
     * Backing list shared by reference with MyAdapter. Each map holds six string fields copied
     * from one JSON item, so any clear or remove must be followed by notifyDataSetChanged.
     */
    private List<Map<String, String>> list = new ArrayList<>();

    /**
     * Starts this screen from any Context with no extras; the store id comes from
     * PersonFragment.storeId when data is requested.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, CommodityBankActivity.class));
    }

    /**
     * Left empty; all setup happens in initView, and credentials are read in onResume.
     */
    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        setStatusBar();
        setLightStatusBarColor(this);
        requestPostModel = new RequestPostModelImpl();
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        nodata = (AutoRelativeLayout) findViewById(R.id.nodata);
        goodsList = (MaxRecycleView) findViewById(R.id.goods_list);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        wait_shangjia = (Button) findViewById(R.id.wait_shangjia);
        has_xiajia = (Button) findViewById(R.id.has_xiajia);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        goodsList.setHasFixedSize(true);
        // Vertical scrolling is turned off in the layout manager, so the list never scrolls by
        // itself; paging is driven by the refresh layout's load-more gesture instead.
        LinearLayoutManager mLinearLayoutManagerl = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                // 是否启用垂直滚动
                return false;
            }
        };
        mLinearLayoutManagerl.setOrientation(LinearLayoutManager.VERTICAL);
        goodsList.setLayoutManager(mLinearLayoutManagerl);
        goodsList.setItemAnimator(new DefaultItemAnimator());
        // Swaps the two button backgrounds so the tapped one gets button_stly9, and sets type to
        // "1". autoRefresh then fires the refresh listener, which clears the list and reloads from
        // page 1 with the new filter.
        wait_shangjia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wait_shangjia.setBackgroundResource(R.drawable.button_stly9);
                has_xiajia.setBackgroundResource(R.drawable.button_stly10);
                type = "1";
                refreshLayout.autoRefresh();
            }
        });
        // Mirror of the other button: highlights has_xiajia, sets type to "2" and reloads from
        // page 1.
        has_xiajia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wait_shangjia.setBackgroundResource(R.drawable.button_stly10);
                has_xiajia.setBackgroundResource(R.drawable.button_stly9);
                type = "2";
                refreshLayout.autoRefresh();
            }
        });
        // The adapter receives the same list instance that getData fills, so no copying is needed
        // after a response.
        adapter = new MyAdapter(this, list);
        goodsList.setAdapter(adapter);
        // Must come after the adapter is set. initRefresh calls autoRefresh at once, and its
        // refresh listener calls adapter.notifyDataSetChanged.
        initRefresh();
    }

    /**
     * Reread on every resume, for example after returning from the login screen, so later update
     * and delete requests carry the current values. Missing keys yield "".
     */
    @Override
    protected void onResume() {
        super.onResume();
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");
    }

    /**
     * Registers the two paging listeners. Refresh restarts at page 1 with an empty list, while
     * load-more keeps the rows and asks for the next page. Both set IS_REFRESH before calling
     * getData so the response knows which spinner to finish.
     */
    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clears before reloading so earlier pages are not duplicated. It notifies at once
                // so the RecyclerView does not keep positions beyond the emptied list while the
                // request runs.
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
                // Incremented before the request. For example, after the first load PAGE is 1, so
                // load-more asks for page 2; if that call fails, onError sets PAGE back to 1.
                PAGE++;
                IS_REFRESH = false;
                getData();
            }

        });
        // Opening the screen triggers the first load through the refresh listener, the same path a
        // user pull takes.
        refreshLayout.autoRefresh();//第一次进入触发自动刷新
    }

    /**
     * Posts page, storeId and status as request type 1. On a "yes" status it appends that page's
     * items to list, and in every case it stops the spinner that started the call.
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + PAGE);
        map.put("storeId", PersonFragment.storeId);
        map.put("status", type);
        requestPostModel.RequestPost(1, "https://app.shop.example/app/goods_list_by_store.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int requestType, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // When status is not "yes", the list and the visibility of nodata and
                    // refreshLayout are left unchanged; only the spinner is stopped below.
                    if (object.getString("status").equals("yes")) {
                        JSONArray array = object.getJSONArray("list");
                        // The empty view appears only when both this page and the rows already
                        // loaded are empty. A refresh that returns nothing shows nodata, but a
                        // load-more that returns nothing keeps the existing rows visible.
                        if (array.length() == 0 && list.size() == 0) {
                            nodata.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        } else {
                            nodata.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            // Copies each item field by field. getString throws JSONException when
                            // a key is absent, which jumps to the catch block; items added before
                            // that point stay in the list.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject objecti = array.getJSONObject(i);
                                Map<String, String> map1 = new HashMap<>();
                                map1.put("price", objecti.getString("price"));
                                map1.put("name", objecti.getString("name"));
                                map1.put("id", objecti.getString("id"));
                                map1.put("imageMain", objecti.getString("imageMain"));
                                map1.put("totalStock", objecti.getString("totalStock"));
                                map1.put("company", objecti.getString("company"));
                                list.add(map1);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure shows the list area rather than the empty view.
                    nodata.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
                // Runs after success, failure status or parse error alike, picking finishRefresh
                // or finishLoadmore from IS_REFRESH.
                if (IS_REFRESH) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onError(int requestType, String error) {
                // On a request error the list area is shown. A failed load-more also rolls PAGE
                // back, so the next load-more asks for the same page.
                nodata.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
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
     * Binds each map in the shared list to a row and builds the per-row action dialog. It holds
     * the activity's list by reference, so removals made here are seen by getData's later appends.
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
            View view = LayoutInflater.from(context).inflate(R.layout.item_business_goods_management_list, parent, false);
            return new MyAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Company is shown as "元/" followed by the company value, and stock is prefixed with a
            // label; the price text is the raw string from the server.
            if (holder instanceof ViewHolder) {
                ((ViewHolder) holder).company.setText("元" + "/" + list.get(position).get("company"));
                ((ViewHolder) holder).kucun.setText("库存：" + list.get(position).get("totalStock"));
                ((ViewHolder) holder).goods_name.setText(list.get(position).get("name"));
                ((ViewHolder) holder).price.setText(list.get(position).get("price"));
                // Glide loads the imageMain string into the row image using the adapter's context.
                Glide.with(context).load(list.get(position).get("imageMain")).into(((ViewHolder) holder).goodsImage);
                ((ViewHolder) holder).todo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Builds a new dialog on every tap. The window is pinned to the bottom
                        // with AnimBottom animations, zero decor padding, full width and
                        // wrap-content height, so it slides up like a bottom sheet.
                        final Dialog dialog = new Dialog(CommodityBankActivity.this, R.style.AlertDialogStyle);
                        //设置布局
                        View shareholderView = LayoutInflater.from(CommodityBankActivity.this).inflate(R.layout.dialog_business_goods_management2, null);
                        //dialog初始化,设置dialog大小,及底部弹出
                        Window window = dialog.getWindow();
                        window.setGravity(Gravity.BOTTOM);
                        window.setWindowAnimations(R.style.AnimBottom);
                        window.getDecorView().setPadding(0, 0, 0, 0);
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(lp);
                        //添加布局
                        dialog.setContentView(shareholderView);
                        ImageView close = (ImageView) shareholderView.findViewById(R.id.close);
                        // The view with id my_xiajia is held in my_shangjia; tapping it sends the
                        // update request below.
                        AutoRelativeLayout my_shangjia = (AutoRelativeLayout) shareholderView.findViewById(R.id.my_xiajia);
                        AutoRelativeLayout delete = (AutoRelativeLayout) shareholderView.findViewById(R.id.delete);
                        // rl_dismiss closes the dialog without sending any request.
                        AutoRelativeLayout rl_dismiss = (AutoRelativeLayout) shareholderView.findViewById(R.id.rl_dismiss);
                        dialog.show();
                        rl_dismiss.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        // Posts userId, verify, token and the row's id as request type 2 to the
                        // update endpoint. The row index is the position captured when this row
                        // was bound.
                        my_shangjia.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("userId", user_id);
                                map.put("verify", verify);
                                map.put("token", token);
                                map.put("id", MyAdapter.this.list.get(position).get("id"));
                                requestPostModel.RequestPost(2, "https://app.shop.example/app/buyer/update_goods.htm", map, new OnRequestListener() {
                                    @Override
                                    public void onSuccess(int requestType, String result) {
                                        try {
                                            JSONObject object = new JSONObject(result);
                                            if (object.getString("status").equals("yes")) {
                                                ToastUtils.showShort(object.getString("msg"));
                                                // On success the server's msg is shown, the map at
                                                // the captured position is removed from the shared
                                                // list, and all rows are redrawn.
                                                MyAdapter.this.list.remove(position);
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                // When msg equals one of five listed strings, the
                                                // stored session keys are removed and the login
                                                // screen opens; any other msg is only shown as a
                                                // toast.
                                                if (object.getString("msg").equals("缺少参数") || object.getString("msg").equals("指定参数错误") || object.getString("msg").equals("验证信息错误") || object.getString("msg").equals("用户信息错误") || object.getString("msg").equals("非指定设备发送请求")) {
                                                    XPreferencesUtils.remove("user_id");
                                                    XPreferencesUtils.remove("verify");
                                                    XPreferencesUtils.remove("userName");
                                                    XPreferencesUtils.remove("token");
                                                    ToastUtils.showShort("请重新登录");
                                                    LoginMainActivity.open(CommodityBankActivity.this);
                                                } else {
                                                    ToastUtils.showShort(object.getString("msg"));
                                                }
                                            }
                                            // Dismissed after any parsed response, success or not.
                                            // A JSON error skips this line and leaves the dialog
                                            // open, and onError below does nothing, so the dialog
                                            // also stays open on request errors.
                                            dialog.dismiss();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(int requestType, String error) {

                                    }
                                });
                            }
                        });
                        // Same flow as the update action: it sends the same credentials and row
                        // id, but to the delete endpoint.
                        delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("userId", user_id);
                                map.put("verify", verify);
                                map.put("token", token);
                                map.put("id", MyAdapter.this.list.get(position).get("id"));
                                requestPostModel.RequestPost(2, "https://app.shop.example/app/buyer/del_goods.htm", map, new OnRequestListener() {
                                    @Override
                                    public void onSuccess(int requestType, String result) {
                                        try {
                                            JSONObject object = new JSONObject(result);
                                            if (object.getString("status").equals("yes")) {
                                                ToastUtils.showShort(object.getString("msg"));
                                                // Removes the deleted row from the shared list at
                                                // the captured position and redraws every row.
                                                MyAdapter.this.list.remove(position);
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                // Same session rule as the update action: any of the
                                                // five listed messages clears the stored credentials
                                                // and opens the login screen.
                                                if (object.getString("msg").equals("缺少参数") || object.getString("msg").equals("指定参数错误") || object.getString("msg").equals("验证信息错误") || object.getString("msg").equals("用户信息错误") || object.getString("msg").equals("非指定设备发送请求")) {
                                                    XPreferencesUtils.remove("user_id");
                                                    XPreferencesUtils.remove("verify");
                                                    XPreferencesUtils.remove("userName");
                                                    XPreferencesUtils.remove("token");
                                                    ToastUtils.showShort("请重新登录");
                                                    LoginMainActivity.open(CommodityBankActivity.this);
                                                } else {
                                                    ToastUtils.showShort(object.getString("msg"));
                                                }
                                            }
                                            // Closes the dialog after any parsed reply; parse
                                            // failures and request errors leave it open.
                                            dialog.dismiss();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(int requestType, String error) {

                                    }
                                });
                            }
                        });

                    }
                });
            }
        }

        /**
         * Reads the shared list directly, so the count follows every clear, append and remove made
         * elsewhere.
         */
        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Looks up the six row views once per inflated row, so binding only sets text, the image
         * and the click listener.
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

    /**
     * Layout resource for this screen; initView looks up its views by id in this layout.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_commodity_bank;
    }


}
