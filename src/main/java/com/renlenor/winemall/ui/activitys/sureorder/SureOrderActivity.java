/*
 * Order confirmation screen: it takes the store groups and goods passed in by open, loads the
 * user's default delivery address or pickup contact, fetches freight per store, shows the payable
 * total, and then places the order and opens payment. Each onResume reloads the credentials and
 * calls getaddress. With an address set, getaddress calls getfreight, which sends one freight
 * request per store that has goods. When the last freight reply arrives, mHandler moves stores
 * with the ishui flag to the end. The pay button, or a XieYiEvent, leads to sureorder, which needs
 * isnei true and at least one store without the ishui flag. The callbacks share distributionType,
 * sumprice, isnei, pendingFreight and the list itself, which OrderAdapter also holds.
 */
package com.renlenor.winemall.ui.activitys.sureorder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.bean.CollectGoodsBean;
import com.renlenor.winemall.event.SendMethodsEvent;
import com.renlenor.winemall.event.XieYiEvent;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.WebViewActivity;
import com.renlenor.winemall.ui.activitys.address.AddAddressActivity;
import com.renlenor.winemall.ui.activitys.address.AddressListActivity;
import com.renlenor.winemall.ui.activitys.loginAndregist.LoginMainActivity;
import com.renlenor.winemall.ui.activitys.pay.PayActivity;
import com.renlenor.winemall.ui.activitys.sureorder.adapter.SureOrderGoodsAdapter;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.utils.ToastUtils;
import com.renlenor.winemall.view.NoScrollGridView;
import com.renlenor.winemall.view.recycleview.MaxRecycleView;
import com.youth.xframe.utils.XPreferencesUtils;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 */
public class SureOrderActivity extends BaseActivity {

    /**
     * Starts this screen with the goods list and the order type. The list is cast to Serializable,
     * so the caller must pass a List implementation that is Serializable, such as ArrayList, or
     * the cast throws. A type of "0" later selects the buy endpoint in sureorder; any other value
     * selects the other order endpoint.
     */
    public static void open(Context context, List<CollectGoodsBean> list, String type) {
        Intent intent = new Intent(context, SureOrderActivity.class);
        intent.putExtra("list", (Serializable) list);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sure_order;
    }

    private MaxRecycleView rc_goods;
    private OrderAdapter adapter;
    private List<CollectGoodsBean> list;
    private AutoRelativeLayout body;
    private AutoRelativeLayout rl_send_type;
    private AutoLinearLayout hasAddress;
    private AutoLinearLayout hasZitiAddress;
    private AutoLinearLayout noAddress;
    private AutoLinearLayout noZitiAddress;
    private Button btSurePay;
    private String type;
    private String distributionType = "0";     //配送方式  0:快递配送  1:自提
    /**
     * Freight string from the most recent successful freight reply. It is shared across all stores
     * and overwritten by each reply before being copied into that store's bean.
     */
    private String freight = "";       //运费
    /**
     * True only after getaddress found a default address in mode "0". OrderAdapter reads it to
     * decide whether each store's freight row is shown.
     */
    private boolean hasaddress = false;
    private boolean haszitiaddress = false;
    private ImageView back;
    private TextView name;
    private TextView phone;
    private TextView address;
    private TextView send_type, can_ziti;
    private RequestPostModelImpl requestPostModel;
    private String user_id;
    private String verify;
    private String token, addressId;
    /**
     * Running payable total. getfreight resets it and adds every store's goods money. Each freight
     * reply then adds its freight and, for distributionType "-2", subtracts that store's goods.
     * The order in which the replies arrive does not change the final sum.
     */
    private double sumprice = 0;
    /**
     * Starts true and is reset to true by each getfreight run. It becomes false when any store's
     * freight reply has distributionType "3" or "4". While false, sureorder refuses to place the
     * order.
     */
    private boolean isnei = true;
    private int pendingFreight = 0;     //get_freight requests not answered yet
    private TextView payPrice;
    /**
     * Server flags, "0" or "1", copied from the default-information reply. Both start at "0", so
     * the pay button rejects the order until getaddress or the pickup dialog has set them.
     */
    private String isSetAddress = "0";
    private String isSetDistribution = "0";
    private TextView zitiname;
    private TextView zitiphone;
    /**
     * Assigned in mHandler as a second reference to the same list object, not a copy.
     */
    private List<CollectGoodsBean> list2;

    /**
     * Reads the extras, binds the views and wires the click handlers. It also registers with
     * EventBus; onDestroy must unregister to match. Data loading is left to onResume, which runs
     * after this.
     */
    @Override
    public void initView() {
        setStatusBar();
        setLightStatusBarColor(this);
        EventBus.getDefault().register(this);
        // This list object is passed to OrderAdapter below. In-place changes (flags, freight, the
        // reorder in mHandler) therefore show up in the adapter after notifyDataSetChanged.
        list = (List<CollectGoodsBean>) getIntent().getSerializableExtra("list");
        type = getIntent().getStringExtra("type");
        requestPostModel = new RequestPostModelImpl();
        back = (ImageView) this.findViewById(R.id.back);
        body = (AutoRelativeLayout) this.findViewById(R.id.body);
        // Kept hidden until getaddress receives a default address in mode "0".
        body.setVisibility(View.GONE);
        name = (TextView) this.findViewById(R.id.name);
        phone = (TextView) this.findViewById(R.id.phone);
        zitiname = (TextView) this.findViewById(R.id.ziti_name);
        zitiphone = (TextView) this.findViewById(R.id.ziti_phone);
        address = (TextView) this.findViewById(R.id.address);
        can_ziti = (TextView) this.findViewById(R.id.can_ziti);
        send_type = (TextView) this.findViewById(R.id.send_type);
        hasAddress = (AutoLinearLayout) this.findViewById(R.id.has_address);
        hasZitiAddress = (AutoLinearLayout) this.findViewById(R.id.has_ziti_address);
        noAddress = (AutoLinearLayout) this.findViewById(R.id.no_address);
        noZitiAddress = (AutoLinearLayout) this.findViewById(R.id.no_ziti_address);
        rl_send_type = (AutoRelativeLayout) this.findViewById(R.id.rl_send_type);
        rc_goods = (MaxRecycleView) this.findViewById(R.id.rc_goods);
        rc_goods.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                //禁止竖直方向的滑动
                return false;
            }
        };
        //装置管理器
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rc_goods.setLayoutManager(layoutManager);
        rc_goods.setItemAnimator(new DefaultItemAnimator());

        payPrice = (TextView) this.findViewById(R.id.pay_price);
        btSurePay = (Button) this.findViewById(R.id.bt_sure_pay);
        adapter = new OrderAdapter(this, list);
        rc_goods.setAdapter(adapter);

        // SendMethodsActivity receives the goods list. A SendMethodsEvent, handled in
        // onMessageEvent, then switches distributionType.
        rl_send_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendMethodsActivity.open(SureOrderActivity.this, list);
            }
        });

        noAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddAddressActivity.open(SureOrderActivity.this, "add", "");
            }
        });

        hasAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressListActivity.open(SureOrderActivity.this, "1");
            }
        });

        btSurePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean al = true;
                // Validation runs in order, and the first failure stops the rest. In mode "0",
                // isSetAddress "0" blocks the order. In mode "1", isSetDistribution "0" blocks it.
                // Any other distributionType passes both checks.
                if (distributionType.equals("0")) {
                    if (isSetAddress.equals("0")) {
                        al = false;
                        ToastUtils.showShort("请添加收货地址");
                    } else {
                        al = true;
                    }
                }

                if (distributionType.equals("1") && isSetDistribution.equals("0") && al) {
                    al = false;
                    ToastUtils.showShort("请添加自提信息");
                }

                if (al) {
                    Map<String, String> map = new HashMap<>();
                    map.put("userId", user_id);
                    map.put("verify", verify);
                    map.put("token", token);
                    // The order-number endpoint is asked first. An isBuy of "0" opens
                    // WebViewActivity with "buy" instead of ordering; any other value calls
                    // sureorder. A reply without isBuy throws JSONException, which is only logged,
                    // so nothing happens.
                    requestPostModel.RequestPost(5,
                            "https://app.shop.example/app/buyer/get_order_number.htm",
                            map, new OnRequestListener() {
                                @Override
                                public void onSuccess(int code, String result) {
                                    try {
                                        JSONObject object = new JSONObject(result);
                                        if (object.getString("isBuy").equals("0")) {
                                            WebViewActivity.open(SureOrderActivity.this, "buy");
                                        } else {
                                            sureorder();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onError(int code, String result) {

                                }
                            });

                }
            }
        });


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        noZitiAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set_ziti();
            }
        });

        hasZitiAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set_ziti();
            }
        });
    }

    /**
     * Places the order. The data parameter is built from every store whose ishui flag is false, as
     * "id*number" pairs joined by ";". Only items with a number other than "0" are included. For
     * example, items 12×2 and 15×1 give "12*2;15*1;", and the trailing ";" is cut before sending.
     * If every store has the ishui flag set, or all numbers are "0", data stays empty and a toast
     * is shown instead.
     */
    private void sureorder() {
        if (isnei) {
            String data = "";
            for (int i = 0; i < list.size(); i++) {
                String jj = "";
                if (!list.get(i).isIshui()) {
                    for (int j = 0; j < list.get(i).getDetail_data().size(); j++) {
                        if (!list.get(i).getDetail_data().get(j).getNumber().equals("0")) {
                            jj += list.get(i).getDetail_data().get(j).getId() + "*" + list.get(i).getDetail_data().get(j).getNumber() + ";";
                        }
                    }
                }
                data += jj;
            }
            if (data.equals("")) {
                ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                ToastUtils.showShort("超出配送范围内");
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("userId", user_id);
                map.put("verify", verify);
                map.put("token", token);
                map.put("type", type);
                map.put("data", data.substring(0, data.length() - 1));
                map.put("distributionType", distributionType);
                String url;
                // type "0" goes to the buy endpoint; every other type goes to the other order
                // endpoint.
                if (type.equals("0")) {
                    url = "https://app.shop.example/app/buyer/order_buy.htm";
                } else {
                    url = "https://app.shop.example/app/buyer/order_down.htm";
                }
                requestPostModel.RequestPost(4, url, map, new OnRequestListener() {
                    @Override
                    public void onSuccess(int code, String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getString("status").equals("yes")) {
                                String totalMoney = object.getString("totalMoney");
                                String id = object.getString("id");
                                // On success it opens PayActivity with the server's totalMoney and
                                // order id plus 60L, then finishes, so back navigation from
                                // payment skips this screen.
                                PayActivity.open(SureOrderActivity.this, totalMoney, id, 60L);
                                finish();
                            } else {
                                // These five server messages count as a broken session. The stored
                                // user_id, verify, userName and token are removed and the login
                                // screen is opened. Any other message is only shown as a toast.
                                // The same pattern repeats in set_ziti and getyunfei.
                                if (object.getString("msg").equals("缺少参数") ||
                                        object.getString("msg").equals("指定参数错误") ||
                                        object.getString("msg").equals("验证信息错误") ||
                                        object.getString("msg").equals("用户信息错误") ||
                                        object.getString("msg").equals("非指定设备发送请求")) {
                                    XPreferencesUtils.remove("user_id");
                                    XPreferencesUtils.remove("verify");
                                    XPreferencesUtils.remove("userName");
                                    XPreferencesUtils.remove("token");
                                    ToastUtils.showShort("请重新登录");
                                    LoginMainActivity.open(SureOrderActivity.this);
                                } else {
                                    ToastUtils.showShort(object.getString("msg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int code, String result) {

                    }
                });

            }
        } else {
            ToastUtils.setGravity(Gravity.CENTER, 0, 0);
            ToastUtils.showShort("不在配送范围内");
        }
    }

    /**
     * Shows a full-width bottom dialog that collects a contact name and phone for distributionType
     * "1". The contact is saved through the server; only on a "yes" reply do the page views and
     * isSetDistribution change. On failure the dialog stays open.
     */
    private void set_ziti() {
        Dialog dialog = new Dialog(SureOrderActivity.this, R.style.AlertDialogStyle);
        //填充对话框的布局
        View inflate = LayoutInflater.from(SureOrderActivity.this).inflate(R.layout.dialog_set_ziti_msg, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.AnimBottom);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(attributes);
        dialog.setContentView(inflate);
        ImageView closeButton = (ImageView) inflate.findViewById(R.id.close);
        Button sure = (Button) inflate.findViewById(R.id.sure);
        EditText et_ziti_name = (EditText) inflate.findViewById(R.id.et_ziti_name);
        EditText et_ziti_phone = (EditText) inflate.findViewById(R.id.et_ziti_phone);
        dialog.show();
        // Even when the button is clickable, the phone is checked before the name, so only one
        // toast shows per click. The request is sent only when both fields are non-empty.
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean as = true;
                if (et_ziti_phone.getText().toString().equals("")) {
                    as = false;
                    ToastUtils.showShort("请填写联系方式");
                } else {
                    as = true;
                }
                if (et_ziti_name.getText().toString().equals("") && as) {
                    as = false;
                    ToastUtils.showShort("请填写联系人");
                }
                if (as) {
                    Map<String, String> map = new HashMap<>();
                    map.put("userId", user_id);
                    map.put("verify", verify);
                    map.put("token", token);
                    map.put("phone", et_ziti_phone.getText().toString());
                    map.put("name", et_ziti_name.getText().toString());
                    requestPostModel.RequestPost(3, "https://app.shop.example/app/buyer/add_distribution.htm", map, new OnRequestListener() {
                        @Override
                        public void onSuccess(int code, String result) {
                            try {
                                JSONObject object = new JSONObject(result);
                                // The trimmed text is shown on the page, though the untrimmed text
                                // was what got sent. Setting isSetDistribution to "1" unlocks the
                                // pay button's mode "1" check.
                                if (object.getString("status").equals("yes")) {
                                    zitiphone.setText(et_ziti_phone.getText().toString().trim());
                                    zitiname.setText(et_ziti_name.getText().toString().trim());
                                    isSetDistribution = "1";
                                    noZitiAddress.setVisibility(View.GONE);
                                    hasZitiAddress.setVisibility(View.VISIBLE);
                                    dialog.dismiss();
                                } else {
                                    if (object.getString("msg").equals("缺少参数") ||
                                            object.getString("msg").equals("指定参数错误") ||
                                            object.getString("msg").equals("验证信息错误") ||
                                            object.getString("msg").equals("用户信息错误") ||
                                            object.getString("msg").equals("非指定设备发送请求")) {
                                        XPreferencesUtils.remove("user_id");
                                        XPreferencesUtils.remove("verify");
                                        XPreferencesUtils.remove("userName");
                                        XPreferencesUtils.remove("token");
                                        ToastUtils.showShort("请重新登录");
                                        LoginMainActivity.open(SureOrderActivity.this);
                                    } else {
                                        ToastUtils.showShort(object.getString("msg"));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(int code, String result) {

                        }
                    });

                }

            }
        });
        // This must come after setOnClickListener, because that Android call makes the view
        // clickable again. The button stays disabled until both text watchers see non-empty
        // fields.
        sure.setClickable(false);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Both watchers run the same check on both fields, so editing either one updates the
        // button. Both fields non-empty enables it with button_stly4; otherwise it is disabled
        // with button_stly6.
        et_ziti_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (et_ziti_name.getText().toString().equals("") || et_ziti_phone.getText().toString().equals("")) {
                    sure.setClickable(false);
                    sure.setBackgroundResource(R.drawable.button_stly6);
                } else {
                    sure.setClickable(true);
                    sure.setBackgroundResource(R.drawable.button_stly4);
                }
            }
        });
        et_ziti_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (et_ziti_name.getText().toString().equals("") || et_ziti_phone.getText().toString().equals("")) {
                    sure.setClickable(false);
                    sure.setBackgroundResource(R.drawable.button_stly6);
                } else {
                    sure.setClickable(true);
                    sure.setBackgroundResource(R.drawable.button_stly4);
                }
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Credentials are re-read from preferences each time, with "" as the default when absent.
     * Returning from the address, login or send-method screens therefore reloads with fresh values
     * before getaddress runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.user_id = (String) XPreferencesUtils.get("user_id", "");
        this.verify = (String) XPreferencesUtils.get("verify", "");
        this.token = (String) XPreferencesUtils.get("token", "");
        getaddress();
    }

    /**
     * Loads the default address and pickup contact. Which half of the reply is used depends on
     * distributionType at the time the reply arrives. A non-"yes" status that is not a session
     * error is silently ignored here, unlike the other requests.
     */
    private void getaddress() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", user_id);
        map.put("verify", verify);
        map.put("token", token);
        requestPostModel.RequestPost(1, "https://app.shop.example/app/buyer/get_default_information.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int code, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("status").equals("yes")) {
                        if (distributionType.equals("0")) {
                            isSetAddress = object.getString("isSetAddress");
                            // With no address, the no-address dialog opens and the body is hidden.
                            // The total shown is the goods sum with no freight, because getfreight
                            // is skipped.
                            if (object.getString("isSetAddress").equals("0")) {
                                show_no_address_dialog();
                                body.setVisibility(View.GONE);
                                noAddress.setVisibility(View.VISIBLE);
                                hasAddress.setVisibility(View.GONE);
                                hasaddress = false;
                                sumprice = 0;
                                for (int i = 0; i < list.size(); i++) {
                                    double money = 0;
                                    for (int j = 0; j < list.get(i).getDetail_data().size(); j++) {
                                        if (!list.get(i).getDetail_data().get(j).getNumber().equals("0")) {
                                            money += (Double.parseDouble(list.get(i).getDetail_data().get(j).getPrice()) * Double.parseDouble(list.get(i).getDetail_data().get(j).getNumber()));
                                        }
                                    }
                                    sumprice += money;
                                }
                                // new BigDecimal(double) keeps the exact binary value, and HALF_UP
                                // to 2 places then trims noise. For example, 0.1+0.2 gives
                                // 0.30000000000000004, which becomes 0.30. doubleValue plus ""
                                // prints that as "0.3", and a whole 26 prints as "26.0".
                                BigDecimal b = new BigDecimal(sumprice);
                                double aa = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                payPrice.setText(aa + "");
                            } else if (object.getString("isSetAddress").equals("1")) {
                                body.setVisibility(View.VISIBLE);
                                noAddress.setVisibility(View.GONE);
                                hasAddress.setVisibility(View.VISIBLE);
                                name.setText(object.getString("addressName"));
                                address.setText(object.getString("addressInfo"));
                                phone.setText(object.getString("addressPhone"));
                                addressId = object.getString("addressId");
                                hasaddress = true;
                                // Runs only after addressId has been set, because each freight
                                // request sends it.
                                getfreight();
                            }
                        } else if (distributionType.equals("1")) {
                            // In mode "1" no freight is fetched. Every store and item has its
                            // ishui flag cleared so none are greyed out, and OrderAdapter shows
                            // each store's pickup block.
                            isSetDistribution = object.getString("isSetDistribution");
                            for (int i = 0; i < list.size(); i++) {
                                list.get(i).setIshui(false);
                                for (int j = 0; j < list.get(i).getDetail_data().size(); j++) {
                                    list.get(i).getDetail_data().get(j).setIsishui(false);
                                }
                            }
                            if (object.getString("isSetDistribution").equals("0")) {
                                noZitiAddress.setVisibility(View.VISIBLE);
                                hasZitiAddress.setVisibility(View.GONE);
                                haszitiaddress = false;
                            } else if (object.getString("isSetDistribution").equals("1")) {
                                noZitiAddress.setVisibility(View.GONE);
                                hasZitiAddress.setVisibility(View.VISIBLE);
                                zitiname.setText(object.getString("distributionName"));
                                zitiphone.setText(object.getString("distributionPhone"));
                                haszitiaddress = true;
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if (object.getString("msg").equals("缺少参数") ||
                                object.getString("msg").equals("指定参数错误") ||
                                object.getString("msg").equals("验证信息错误") ||
                                object.getString("msg").equals("用户信息错误") ||
                                object.getString("msg").equals("非指定设备发送请求")) {
                            XPreferencesUtils.remove("user_id");
                            XPreferencesUtils.remove("verify");
                            XPreferencesUtils.remove("userName");
                            XPreferencesUtils.remove("token");
                            ToastUtils.showShort("请重新登录");
                            LoginMainActivity.open(SureOrderActivity.this);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int code, String result) {

            }
        });
    }

    /**
     * Centered dialog shown when no default address exists. Its two buttons are the only ways out:
     * one leaves the page and the other goes to add an address.
     */
    private void show_no_address_dialog() {
        final Dialog dialog = new Dialog(this, R.style.AlertDialogStyle);
        //填充对话框的布局
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_no_address, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.AnimBottom);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(attributes);
        dialog.setContentView(inflate);
        dialog.show();
        Button closs = (Button) inflate.findViewById(R.id.closs);
        Button sure = (Button) inflate.findViewById(R.id.sure);
        // This dismisses the dialog and also finishes the activity, so the user cannot stay on the
        // order page without an address.
        closs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After AddAddressActivity returns, onResume calls getaddress again and picks up
                // the new default.
                dialog.dismiss();
                AddAddressActivity.open(SureOrderActivity.this, "add", "");
            }
        });
    }

    /**
     * Resets the totals, then for each store adds its goods money to sumprice and sends one
     * freight request. Stores whose every item has number "0" add nothing and send no request. The
     * position index passed along lets each reply update the right store.
     */
    private void getfreight() {
        sumprice = 0;
        isnei = true;
        for (int i = 0; i < list.size(); i++) {
            double money = 0;
            String data = "";
            for (int j = 0; j < list.get(i).getDetail_data().size(); j++) {
                if (!list.get(i).getDetail_data().get(j).getNumber().equals("0")) {
                    data += list.get(i).getDetail_data().get(j).getId() + "*" + list.get(i).getDetail_data().get(j).getNumber() + ";";
                    money += (Double.parseDouble(list.get(i).getDetail_data().get(j).getPrice()) * Double.parseDouble(list.get(i).getDetail_data().get(j).getNumber()));
                }
            }
            sumprice += money;
            if (!data.equals("")) {
                // Incremented before each request is sent. Both reply callbacks decrement it, so
                // it returns to zero once every request has answered.
                pendingFreight++;
                getyunfei(list.get(i).getStoreId(), data.substring(0, data.length() - 1), i);
            }
        }
    }

    /**
     * Requests freight for one store's "id*number" data. On success it updates that store's
     * distributionType, ishui flags and freight, adjusts sumprice and redraws the total. On error
     * it only decrements pendingFreight, so that store keeps its earlier values.
     */
    private void getyunfei(String storeId, String data, final int position) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", user_id);
        map.put("verify", verify);
        map.put("token", token);
        map.put("data", data);
        map.put("type", type);
        map.put("storeId", storeId);
        map.put("addressId", addressId);
        requestPostModel.RequestPost(2, "https://app.shop.example/app/buyer/get_freight.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int code, String result) {
                // Decremented first, so a JSONException below still counts the reply as answered.
                pendingFreight--;
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("status").equals("yes")) {
                        // This local hides the activity field of the same name. The page-level
                        // mode is not changed by a freight reply.
                        String distributionType = object.getString("distributionType");
                        list.get(position).setDistributionType(object.getString("distributionType"));
                        list.get(position).setIshui(false);
                        for (int j = 0; j < list.get(position).getDetail_data().size(); j++) {
                            list.get(position).getDetail_data().get(j).setIsishui(false);
                        }
                        freight = object.getString("freight");
                        // "3" or "4" set isnei false for the whole page and zero this store's
                        // freight. sureorder will then refuse the order until a later getfreight
                        // run passes.
                        if (distributionType.equals("3") || distributionType.equals("4")) {
                            isnei = false;
                            freight = "0";
                        } else if (distributionType.equals("0")) {
                            //同城
                        } else if (distributionType.equals("-2")) {
                            // "-2" sets the ishui flag on the store and all its items, zeros the
                            // freight and removes the store's goods from sumprice. For example,
                            // items 8×1 and 5×2 subtract 18. Items with number "0" subtract 0.
                            freight = "0";
                            list.get(position).setIshui(true);
                            for (int j = 0; j < list.get(position).getDetail_data().size(); j++) {
                                list.get(position).getDetail_data().get(j).setIsishui(true);
                                sumprice = sumprice - (Double.parseDouble(list.get(position).getDetail_data().get(j).getPrice()) * Double.parseDouble(list.get(position).getDetail_data().get(j).getNumber()));
                            }
                        }
                        list.get(position).setFreight(freight);
                        // The freight is added whatever the type. For example, goods of 21 plus
                        // "5" takes sumprice from 21 to 26, shown as "26.0".
                        sumprice += Double.parseDouble(freight);
                        BigDecimal b = new BigDecimal(sumprice);//获取价钱的值
                        double aa = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        payPrice.setText(aa + "");
                        adapter.notifyDataSetChanged();
                        // Only the reply that brings the counter to zero triggers the reorder. A
                        // failed last request goes through onError, which never sends the message.
                        if (pendingFreight == 0) {
                            mHandler.sendEmptyMessageDelayed(1, 0);
                        }
                    } else {
                        if (object.getString("msg").equals("缺少参数") ||
                                object.getString("msg").equals("指定参数错误") ||
                                object.getString("msg").equals("验证信息错误") ||
                                object.getString("msg").equals("用户信息错误") ||
                                object.getString("msg").equals("非指定设备发送请求")) {
                            XPreferencesUtils.remove("user_id");
                            XPreferencesUtils.remove("verify");
                            XPreferencesUtils.remove("userName");
                            XPreferencesUtils.remove("token");
                            ToastUtils.showShort("请重新登录");
                            LoginMainActivity.open(SureOrderActivity.this);
                        } else {
                            ToastUtils.showShort(object.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String result) {
                pendingFreight--;
            }
        });
    }

    /**
     * Built with the default constructor during activity construction, so it runs on the main
     * looper after the current callback returns. It splits the stores into those without and those
     * with the ishui flag, keeping each group's order. It then refills the shared list with the
     * unflagged stores first. The message code is not read.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            list2 = list;
            List<CollectGoodsBean> ishui = new ArrayList<CollectGoodsBean>();
            List<CollectGoodsBean> noishui = new ArrayList<CollectGoodsBean>();
            for (int i = 0; i < list2.size(); i++) {
                if (list2.get(i).isIshui()) {
                    ishui.add(list2.get(i));
                } else {
                    noishui.add(list2.get(i));
                }
            }
            // Clearing also empties list2, since both names hold the same object. The two new
            // lists already hold the elements, so they survive the clear.
            list.clear();
            list.addAll(noishui);
            list.addAll(ishui);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Places the order directly through sureorder, without the address and pickup checks made by
     * the pay button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final XieYiEvent event) {
        sureorder();
    }

    /**
     * Switches between mode "0" and mode "1". It only resets the views and the total; the address
     * or contact itself is filled in by getaddress on the next onResume. In mode "0" the
     * no-address block shows until then.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final SendMethodsEvent event) {
        distributionType = event.getType();
        if (distributionType.equals("0")) {
            hasZitiAddress.setVisibility(View.GONE);
            noZitiAddress.setVisibility(View.GONE);
            hasAddress.setVisibility(View.GONE);
            noAddress.setVisibility(View.VISIBLE);
            send_type.setText("邮寄");
            can_ziti.setVisibility(View.VISIBLE);
        } else {
            hasZitiAddress.setVisibility(View.GONE);
            noZitiAddress.setVisibility(View.VISIBLE);
            hasAddress.setVisibility(View.GONE);
            noAddress.setVisibility(View.GONE);
            send_type.setText("自提");
            can_ziti.setVisibility(View.GONE);
            // In mode "1" the total is the plain goods sum with no freight. Every store is
            // counted, including any with the ishui flag, rounded the same way as in getaddress.
            double price = 0;
            for (int i = 0; i < list.size(); i++) {
                double money = 0;
                for (int j = 0; j < list.get(i).getDetail_data().size(); j++) {
                    if (!list.get(i).getDetail_data().get(j).getNumber().equals("0")) {
                        money += (Double.parseDouble(list.get(i).getDetail_data().get(j).getPrice()) * Double.parseDouble(list.get(i).getDetail_data().get(j).getNumber()));
                    }
                }
                price += money;
            }
            BigDecimal b = new BigDecimal(price);
            double aa = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            payPrice.setText(aa + "");
        }

        adapter.notifyDataSetChanged();

    }

    /**
     * Unregistering stops EventBus from holding this destroyed activity and calling it with later
     * events.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Draws one card per store from the same list object the activity owns. Each card shows the
     * store, its goods grid, freight, delivery method and per-store amount, styled by the store's
     * ishui flag and the page's distributionType.
     */
    private class OrderAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<CollectGoodsBean> list;
        /**
         * Scratch sum reused by each bind, reset at the start of onBindViewHolder. It holds only
         * the current store's goods money.
         */
        private double money = 0;
        private SureOrderGoodsAdapter adapter;

        public OrderAdapter(Context context, List<CollectGoodsBean> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sure_order, parent, false));
        }

        /**
         * Colours, texts and visibilities are set in full for every state. A recycled holder
         * therefore does not keep an earlier store's look, except for the sendMethods text when no
         * branch sets it.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ViewHolder) {
                money = 0;
                // A store with the ishui flag gets grey (#999999) text on every field and its
                // ishui label shown. Other stores use #333333, with the amount fields in #fe552c.
                if (list.get(position).isIshui()) {
                    ((ViewHolder) holder).ishui.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).shopName.setTextColor(Color.parseColor("#999999"));
                    ((ViewHolder) holder).zitiAddress.setTextColor(Color.parseColor("#999999"));
                    ((ViewHolder) holder).zitiPhone.setTextColor(Color.parseColor("#999999"));
                    ((ViewHolder) holder).freight.setTextColor(Color.parseColor("#999999"));
                    ((ViewHolder) holder).fuhao.setTextColor(Color.parseColor("#999999"));
                    ((ViewHolder) holder).copeWith.setTextColor(Color.parseColor("#999999"));
                    ((ViewHolder) holder).sendMethods.setTextColor(Color.parseColor("#999999"));
                    ((ViewHolder) holder).tv_freight.setTextColor(Color.parseColor("#999999"));
                    ((ViewHolder) holder).tv_send_methods.setTextColor(Color.parseColor("#999999"));
                    ((ViewHolder) holder).tv_all.setTextColor(Color.parseColor("#999999"));
                    ((ViewHolder) holder).cope_price.setTextColor(Color.parseColor("#999999"));
                } else {
                    ((ViewHolder) holder).ishui.setVisibility(View.GONE);
                    ((ViewHolder) holder).shopName.setTextColor(Color.parseColor("#333333"));
                    ((ViewHolder) holder).zitiAddress.setTextColor(Color.parseColor("#333333"));
                    ((ViewHolder) holder).zitiPhone.setTextColor(Color.parseColor("#333333"));
                    ((ViewHolder) holder).freight.setTextColor(Color.parseColor("#333333"));
                    ((ViewHolder) holder).fuhao.setTextColor(Color.parseColor("#333333"));
                    ((ViewHolder) holder).copeWith.setTextColor(Color.parseColor("#fe552c"));
                    ((ViewHolder) holder).sendMethods.setTextColor(Color.parseColor("#333333"));
                    ((ViewHolder) holder).tv_freight.setTextColor(Color.parseColor("#333333"));
                    ((ViewHolder) holder).tv_send_methods.setTextColor(Color.parseColor("#333333"));
                    ((ViewHolder) holder).tv_all.setTextColor(Color.parseColor("#333333"));
                    ((ViewHolder) holder).cope_price.setTextColor(Color.parseColor("#fe552c"));
                }
                ((ViewHolder) holder).shopName.setText(list.get(position).getName());
                ((ViewHolder) holder).zitiAddress.setText(list.get(position).getSelfLiftAddress());
                ((ViewHolder) holder).zitiPhone.setText(list.get(position).getSelfLiftPhone());
                // Sums price×number over every item; items with number "0" add 0. The amount is
                // shown as the raw double, without the two-decimal rounding used for the page
                // total.
                for (int i = 0; i < list.get(position).getDetail_data().size(); i++) {
                    money += (Double.parseDouble(list.get(position).getDetail_data().get(i).getPrice()) * Double.parseDouble(list.get(position).getDetail_data().get(i).getNumber()));
                }
                // In mode "0" a non-empty freight string is added to the goods money. For example,
                // 21.0 + "5" shows "26.0". Mode "1", or an empty freight, shows goods money only.
                if (distributionType.equals("0")) {
                    if (!list.get(position).getFreight().equals("")) {
                        ((ViewHolder) holder).copeWith.setText((Double.parseDouble(list.get(position).getFreight()) + money) + "");
                    } else {
                        ((ViewHolder) holder).copeWith.setText(money + "");
                    }
                } else {
                    ((ViewHolder) holder).copeWith.setText(money + "");
                }
                // In mode "0" the freight row appears only once hasaddress is true, that is, after
                // a default address has loaded. Mode "1" swaps the delivery block for the store's
                // pickup address block.
                if (distributionType.equals("0")) {
                    if (!hasaddress) {
                        ((ViewHolder) holder).notZiti.setVisibility(View.VISIBLE);
                        ((ViewHolder) holder).llZitiAddress.setVisibility(View.GONE);
                        ((ViewHolder) holder).ll_coupon.setVisibility(View.GONE);
                        ((ViewHolder) holder).rl_freight.setVisibility(View.GONE);
                        ((ViewHolder) holder).sendMethods.setText("快递");
                    } else {
                        ((ViewHolder) holder).notZiti.setVisibility(View.VISIBLE);
                        ((ViewHolder) holder).llZitiAddress.setVisibility(View.GONE);
                        ((ViewHolder) holder).ll_coupon.setVisibility(View.GONE);
                        ((ViewHolder) holder).rl_freight.setVisibility(View.VISIBLE);
                        ((ViewHolder) holder).sendMethods.setText("快递");
                    }
                } else if (distributionType.equals("1")) {
                    ((ViewHolder) holder).notZiti.setVisibility(View.GONE);
                    ((ViewHolder) holder).llZitiAddress.setVisibility(View.VISIBLE);
                }
                // Freight "0" is shown as 包邮 for a normal store but as "0" for a store with the
                // ishui flag, and the currency sign is hidden. Any other freight string is shown
                // with the sign.
                if (list.get(position).getFreight().equals("0")) {
                    if (list.get(position).isIshui()) {
                        ((ViewHolder) holder).freight.setText("0");
                    } else {
                        ((ViewHolder) holder).freight.setText("包邮");
                    }
                    ((ViewHolder) holder).fuhao.setVisibility(View.GONE);
                } else {
                    ((ViewHolder) holder).freight.setText(list.get(position).getFreight());
                    ((ViewHolder) holder).fuhao.setVisibility(View.VISIBLE);
                }
                // The store's server distributionType overrides the text set above: "-2"/"0",
                // "1"/"3" and "2"/"4" each map to their own label. Any other value leaves the text
                // as it was.
                if (list.get(position).getDistributionType().equals("-2") || list.get(position).getDistributionType().equals("0")) {
                    ((ViewHolder) holder).sendMethods.setText("同城配送");
                } else if (list.get(position).getDistributionType().equals("1") || list.get(position).getDistributionType().equals("3")) {
                    ((ViewHolder) holder).sendMethods.setText("快递");
                } else if (list.get(position).getDistributionType().equals("2") || list.get(position).getDistributionType().equals("4")) {
                    ((ViewHolder) holder).sendMethods.setText("物流");
                }
                // A new grid adapter is built on every bind for this store's items. The field
                // keeps only the last one built.
                adapter = new SureOrderGoodsAdapter(context, list.get(position).getDetail_data());
                ((ViewHolder) holder).gvGoods.setAdapter(adapter);
            }

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Caches every view of a store card. Each id must exist in item_sure_order, or the
         * matching field is null and onBindViewHolder fails when it uses it.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            TextView fuhao;
            TextView shopName;
            NoScrollGridView gvGoods;
            TextView sendMethods;
            AutoLinearLayout llZitiAddress;
            AutoLinearLayout notZiti;
            AutoLinearLayout rl_freight, ll_coupon;
            TextView freight;
            TextView coupon;
            TextView ishui;
            TextView zitiAddress;
            TextView zitiPhone;
            TextView copeWith;
            TextView tv_freight, tv_send_methods, tv_all, cope_price;

            public ViewHolder(View itemView) {
                super(itemView);
                fuhao = (TextView) itemView.findViewById(R.id.fuhao);
                shopName = (TextView) itemView.findViewById(R.id.shop_name);
                gvGoods = (NoScrollGridView) itemView.findViewById(R.id.gv_goods);
                sendMethods = (TextView) itemView.findViewById(R.id.send_methods);
                llZitiAddress = (AutoLinearLayout) itemView.findViewById(R.id.ll_ziti_address);
                notZiti = (AutoLinearLayout) itemView.findViewById(R.id.not_ziti);
                rl_freight = (AutoLinearLayout) itemView.findViewById(R.id.rl_freight);
                ll_coupon = (AutoLinearLayout) itemView.findViewById(R.id.ll_coupon);
                freight = (TextView) itemView.findViewById(R.id.freight);
                coupon = (TextView) itemView.findViewById(R.id.coupon);
                ishui = (TextView) itemView.findViewById(R.id.ishui);
                zitiAddress = (TextView) itemView.findViewById(R.id.ziti_address);
                zitiPhone = (TextView) itemView.findViewById(R.id.ziti_phone);
                copeWith = (TextView) itemView.findViewById(R.id.cope_with);
                tv_freight = (TextView) itemView.findViewById(R.id.tv_freight);
                tv_send_methods = (TextView) itemView.findViewById(R.id.tv_send_methods);
                tv_all = (TextView) itemView.findViewById(R.id.tv_all);
                cope_price = (TextView) itemView.findViewById(R.id.cope_price);
            }
        }
    }
}
