/*
 * Shows the signed-in buyer's saved delivery addresses, fetched by a form POST that sends the
 * stored user_id, verify and token values. onResume reloads the credentials and the whole list,
 * and both refresh gestures clear the rows and fetch again. The activity and its inner
 * AddressAdapter share one list instance, so rows change by editing that list and then notifying
 * the adapter. Each row can open the edit screen or delete its address, and when the screen was
 * opened with type "1" a tap makes it the default and closes. Replies whose msg is one of five
 * fixed texts wipe the stored credentials and open login.
 */
package com.renlenor.winemall.ui.activitys.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
 * <des>地址列表
 */
public class AddressListActivity extends BaseActivity {
    ImageView back;
    AutoLinearLayout noAddress;
    MaxRecycleView rcAddress;
    SmartRefreshLayout refreshLayout;
    Button sure;
    /**
     * hasAddress and noAddress are toggled as a pair in getData: a non-empty reply shows
     * hasAddress and hides noAddress, an empty one does the reverse.
     */
    AutoRelativeLayout hasAddress;
    private RequestPostModelImpl requestPostModel;
    private String user_id;
    private String verify;
    private String token;
    /**
     * True for loads started by onResume or pull-down, false for pull-up; it is read only when a
     * reply arrives, to choose between finishRefresh and finishLoadmore.
     */
    private boolean IS_REFRESH = true;
    private int PAGE = 1;
    /**
     * The same instance is handed to AddressAdapter, so every change here must be followed by
     * adapter.notifyDataSetChanged or the RecyclerView shows stale rows.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    private AddressAdapter adapter;
    /**
     * Copied from the "type" extra in initView; a row tap sets the default address only when it
     * equals "1".
     */
    private String type;

    /**
     * The type argument travels as the "type" extra and decides whether tapping a row picks it as
     * the default.
     */
    public static void open(Context context,String type) {

        Intent intent = new Intent(context, AddressListActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_address_list;
    }

    @Override
    public void initView() {
        setStatusBar();
        setLightStatusBarColor(this);
        // Must be read before any row can be tapped, since the row click handler calls
        // type.equals.
        type = getIntent().getStringExtra("type");
        requestPostModel = new RequestPostModelImpl();
        back = (ImageView) findViewById(R.id.back);
        noAddress = (AutoLinearLayout) findViewById(R.id.no_address);
        rcAddress = (MaxRecycleView) findViewById(R.id.rc_address);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        sure = (Button) findViewById(R.id.sure);
        hasAddress = (AutoRelativeLayout) findViewById(R.id.has_address);

        rcAddress.setHasFixedSize(true);
        // canScrollVertically returns false, so the RecyclerView never scrolls its own rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcAddress.setLayoutManager(layoutManager);
        rcAddress.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets the activity's list itself, not a copy, which is what lets getData fill
        // rows by adding to list.
        adapter = new AddressAdapter(this, list);
        rcAddress.setAdapter(adapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both the empty-state area and the sure button open the add screen in "add" mode with an
        // empty id; coming back triggers onResume, which reloads the list.
        noAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddAddressActivity.open(AddressListActivity.this,"add","");
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddAddressActivity.open(AddressListActivity.this,"add","");
            }
        });

        // Runs last because the refresh listeners touch adapter and list, which are set up above.
        initRefresh();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }


    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Rows are cleared first because getData only appends what the reply holds.
                list.clear();
                adapter.notifyDataSetChanged();
                IS_REFRESH = true;
                PAGE = 1;
                getData();
            }
        });
        //上拉加载
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // IS_REFRESH is set to false so the reply stops the load-more indicator, not the
                // refresh one. The reply holds every address (no page is sent), so it replaces the
                // rows.
                list.clear();
                adapter.notifyDataSetChanged();
                PAGE++;
                IS_REFRESH = false;
                getData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Credentials are read on every resume, so a login made meanwhile is used, and every
        // request from this screen sends these copies.
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");
        // Clearing is needed because getData appends; without it, a buyer with 2 addresses would
        // see 4 rows after returning from another screen.
        list.clear();
        adapter.notifyDataSetChanged();
        getData();
    }

    /**
     * 获取地址列表数据
     */
    private void getData() {
        // Request code 1 marks the list request; the reply handlers below do not read the what
        // value.
        Map<String, String> map = new HashMap<>();
        map.put("userId", user_id);
        map.put("verify", verify);
        map.put("token", token);
        requestPostModel.RequestPost(1, "https://app.mall.example/app/buyer/address_list.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int what, String str) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // getString throws JSONException when status is missing; that exception is
                    // caught and only printed, so the rows stay as they were.
                    if (jsonObject.getString("status").equals("yes")) {
                        JSONArray listArray = jsonObject.getJSONArray("list");
                        // An empty array switches to the empty-state view; the caller has already
                        // cleared the rows.
                        if (listArray.length() > 0) {
                            hasAddress.setVisibility(View.VISIBLE);
                            noAddress.setVisibility(View.GONE);
                            for (int i = 0; i < listArray.length(); i++) {
                                JSONObject object = listArray.getJSONObject(i);
                                // Each address is copied into a string map under the five keys the
                                // adapter reads; a missing key throws and stops the loop at that
                                // entry.
                                Map<String, String> map = new HashMap<>();
                                map.put("addressName", object.getString("addressName"));
                                map.put("addressPhone", object.getString("addressPhone"));
                                map.put("addressInfo", object.getString("addressInfo"));
                                map.put("id", object.getString("id"));
                                map.put("defaultVal", object.getString("defaultVal"));
                                list.add(map);
                            }
                            adapter.notifyDataSetChanged();
                            // The flag set by the gesture decides which indicator stops, e.g.
                            // after a pull-up IS_REFRESH is false, so finishLoadmore runs.
                            if (IS_REFRESH) {
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishLoadmore();
                            }
                        } else {
                            hasAddress.setVisibility(View.GONE);
                            noAddress.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Only these five msg texts count as a failed login: the four stored
                        // credential keys are removed and the login screen opened; any other
                        // failure message is not shown on this request.
                        if (jsonObject.getString("msg").equals("缺少参数") || jsonObject.getString("msg").equals("指定参数错误") || jsonObject.getString("msg").equals("验证信息错误") || jsonObject.getString("msg").equals("用户信息错误") || jsonObject.getString("msg").equals("非指定设备发送请求")) {
                            XPreferencesUtils.remove("user_id");
                            XPreferencesUtils.remove("verify");
                            XPreferencesUtils.remove("userName");
                            XPreferencesUtils.remove("token");

                            ToastUtils.showShort("请重新登录");
                            LoginMainActivity.open(AddressListActivity.this);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int what, String error) {
                // On a network error only the spinner is stopped; the rows stay cleared.
                if (IS_REFRESH) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }
        });
    }

    /**
     * Binds each map in the shared list to one item_address_list row and wires its edit, delete
     * and select actions.
     */
    public class AddressAdapter extends RecyclerView.Adapter {

        Context context;
        List<Map<String, String>> list;

        /**
         * Keeps the caller's list reference, so removals made here are seen by the activity and
         * the reverse.
         */
        public AddressAdapter(Context context, List<Map<String, String>> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_address_list, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ViewHolder) {
                final ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.name.setText(list.get(position).get("addressName"));
                viewHolder.phone.setText(list.get(position).get("addressPhone"));
                viewHolder.address.setText(list.get(position).get("addressInfo"));
                viewHolder.edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the add screen in "edit" mode with this row's address id.
                        AddAddressActivity.open(AddressListActivity.this,"edit",list.get(position).get("id"));

                    }
                });

                // "0" hides the default badge and "1" shows it; any other value leaves whatever
                // visibility the reused row view already had.
                if (list.get(position).get("defaultVal").equals("0")) {
                    viewHolder.isMoren.setVisibility(View.GONE);
                } else {
                    if (list.get(position).get("defaultVal").equals("1")) {
                        viewHolder.isMoren.setVisibility(View.VISIBLE);
                    }
                }

                viewHolder.delect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete request sends the three credentials plus this row's id, with
                        // request code 3.
                        Map<String, String> map = new HashMap<>();
                        map.put("userId", user_id);
                        map.put("verify", verify);
                        map.put("token", token);
                        map.put("addressId", list.get(position).get("id"));
                        requestPostModel.RequestPost(3, "https://app.mall.example/app/buyer/del_address.htm", map, new OnRequestListener() {
                            @Override
                            public void onSuccess(int what, String str) {
                                try {
                                    JSONObject jsonObject = new JSONObject(str);
                                    if (jsonObject.getString("status").equals("yes")) {
                                        // On success the row is dropped locally instead of
                                        // reloading the list, e.g. deleting position 1 of 3 leaves
                                        // 2 rows and the old position 2 becomes 1.
                                        list.remove(position);
                                        notifyDataSetChanged();

                                    } else {
                                        if (jsonObject.getString("msg").equals("缺少参数") || jsonObject.getString("msg").equals("指定参数错误") || jsonObject.getString("msg").equals("验证信息错误") || jsonObject.getString("msg").equals("用户信息错误") || jsonObject.getString("msg").equals("非指定设备发送请求")) {
                                            XPreferencesUtils.remove("user_id");
                                            XPreferencesUtils.remove("verify");
                                            XPreferencesUtils.remove("userName");
                                            XPreferencesUtils.remove("token");

                                            ToastUtils.showShort("请重新登录");
                                            LoginMainActivity.open(AddressListActivity.this);
                                        } else {
                                            // Failures other than the five login texts are shown
                                            // to the user as the server's msg.
                                            ToastUtils.showShort(jsonObject.getString("msg"));
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // A network error is ignored: no message and the row is kept.
                            @Override
                            public void onError(int what, String error) {

                            }
                        });
                    }
                });

                viewHolder.ll_address.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a screen opened with type "1" reacts to a row tap; with any other
                        // value the tap does nothing.
                        if(type.equals("1")){
                            Map<String, String> map = new HashMap<>();
                            map.put("userId", user_id);
                            map.put("verify", verify);
                            map.put("token", token);
                            map.put("addressId", list.get(position).get("id"));
                            // Request code 2 asks the server to make this address the default,
                            // with the same credentials plus addressId.
                            requestPostModel.RequestPost(2, "https://app.mall.example/app/buyer/set_default_address.htm", map, new OnRequestListener() {
                                @Override
                                public void onSuccess(int what, String str) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(str);
                                        if (jsonObject.getString("status").equals("yes")) {
                                            // Success closes the screen without setting a result,
                                            // so the previous screen sees the new default only if
                                            // it reloads itself.
                                            finish();
                                        } else {
                                            if (jsonObject.getString("msg").equals("缺少参数") || jsonObject.getString("msg").equals("指定参数错误") || jsonObject.getString("msg").equals("验证信息错误") || jsonObject.getString("msg").equals("用户信息错误") || jsonObject.getString("msg").equals("非指定设备发送请求")) {
                                                XPreferencesUtils.remove("user_id");
                                                XPreferencesUtils.remove("verify");
                                                XPreferencesUtils.remove("userName");
                                                XPreferencesUtils.remove("token");

                                                ToastUtils.showShort("请重新登录");
                                                LoginMainActivity.open(AddressListActivity.this);
                                            } else {
                                                // As on delete, other failure messages reach the
                                                // user as a toast.
                                                ToastUtils.showShort(jsonObject.getString("msg"));
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(int what, String error) {

                                }
                            });
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so it already reflects a clear made by the activity before
            // the notify call.
            return list.size();
        }

        /**
         * Looks up each row's child views once when the row is inflated, so binding only sets
         * text, visibility and listeners.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            TextView phone;
            TextView address;
            TextView isMoren;
            TextView edit;
            TextView delect;
            AutoLinearLayout ll_address;


            public ViewHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.name);
                phone = (TextView) itemView.findViewById(R.id.phone);
                address = (TextView) itemView.findViewById(R.id.address);
                isMoren = (TextView) itemView.findViewById(R.id.is_moren);
                edit = (TextView) itemView.findViewById(R.id.edit);
                delect = (TextView) itemView.findViewById(R.id.delect);
                ll_address = (AutoLinearLayout) itemView.findViewById(R.id.ll_address);
            }
        }
    }
}
