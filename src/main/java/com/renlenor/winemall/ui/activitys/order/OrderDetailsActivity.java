/*
 * Shows one order's details and lets the buyer act on it: pay, cancel, confirm receipt or pickup,
 * ask for a refund, return or after-sale service, contact customer service, and copy the tracking
 * number. initView reads the order status code, the delivery mode and the order id from the
 * launching intent, binds every view and sets a first layout for that status. onResume then calls
 * getdata, which posts the id with the stored user_id, verify and token to the order-detail
 * endpoint and fills in the views, the shared goods list and the refund state. That state is kept
 * in statusRefundCheck, and the refund_type click handler reads it later to pick between doing
 * nothing, opening a progress screen, showing a dialog or opening an application screen. Each
 * action button posts the same four fields to its own endpoint and, on a "yes" status, either
 * closes this screen or updates views in place.
 */
package com.renlenor.winemall.ui.activitys.order;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.bean.OrderBean;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.applicationForrefund.ApplicationForRefundActivity;
import com.renlenor.winemall.ui.activitys.applicationForrefund.RefundActivity;
import com.renlenor.winemall.ui.activitys.collector.CollectorActivity;
import com.renlenor.winemall.ui.activitys.goodslist.BusinessGoodsListActivity;
import com.renlenor.winemall.ui.activitys.order.adapter.OrderGoodsListAdapter;
import com.renlenor.winemall.ui.activitys.pay.PayActivity;
import com.renlenor.winemall.ui.activitys.salesdetails.SalesDetailsActivity;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.utils.ToastUtils;
import com.renlenor.winemall.view.NoScrollGridView;
import com.youth.xframe.utils.XPreferencesUtils;
import com.youth.xframe.utils.permission.XPermission;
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
 * Takes its layout from getLayoutId and leaves initData empty, so all view wiring happens in
 * initView and all server data arrives through getdata.
 */
public class OrderDetailsActivity extends BaseActivity {

    ImageView back;
    /**
     * delect is the cancel button; its request goes to the cancel endpoint, although its toasts
     * report deleting.
     */
    TextView service, delect;
    /**
     * sure_shou confirms either receipt or pickup; initView sets its label for the status, and
     * getdata hides or shows it from the refund state.
     */
    Button pay, sure_shou;
    TextView orderNumber, orderTime, price_type;
    TextView name, phone, address, pay_time, send_time, finish_time;
    /**
     * ll_distribution holds the courier name and tracking-number block; initView shows it by
     * status and delivery mode, and getdata may hide it again whenever a refund is in progress.
     */
    AutoLinearLayout llOrder, ll_pay_time, ll_send_time, ll_finish_time, ll_distribution;
    NoScrollGridView orderGoodsList;
    private OrderGoodsListAdapter adapter;
    /**
     * no_examine and examine are alternative panels: getdata shows examine while a refund or
     * return is being handled, and no_examine when there is none or it was rejected or withdrawn.
     */
    AutoLinearLayout rl_ziti, not_ziti, no_examine, examine, shifu;
    TextView ziti_address, ziti_phone, ziti_name, tv_zitiphone, examine_type, examine_type_line, distribution_company, title;
    ImageView orderImageType;
    TextView orderType, goods_all_price, freight, shi_price, price, time, refund_type;
    /**
     * Together with user_id and verify, read from preferences in initView and sent with every
     * request; the refund dialogs read all three again just before posting.
     */
    private String token;
    private String user_id;
    /**
     * distributionType is "0" for courier delivery and "1" for self-pickup, as the open() javadoc
     * states; Freight holds the raw freight string from the detail response, which is handed on to
     * the refund screens.
     */
    private String verify, distributionType, Freight = "";
    AutoRelativeLayout rl_pay, rl_distribution_id, rl_shou, yinfu;
    AutoLinearLayout rl_goods_type;
    /**
     * type is the order status code "0" to "3" from the launching intent; TotalMoney is the order
     * total string from the detail response, handed on to the refund screens.
     */
    private String type, TotalMoney = "";
    Button copy;
    /**
     * The clip is built anew on each tap of the copy button; the manager is fetched once in
     * initView.
     */
    private ClipData mClipData;
    private ClipboardManager mClipboardManager;
    TextView distribution_id, goodsType;
    private RequestPostModelImpl requestPostModel;
    /**
     * Order id from the intent; it is the "id" field of every request this screen makes.
     */
    private String id;
    private long mMin = 60;
    private long mSecond = 0;
    private boolean isRun = true;
    /**
     * The number dialed by the call option in the service dialog; it stays empty until getdata has
     * stored selfLiftingPhone from a successful response.
     */
    private String selfLiftingPhone = "";
    /**
     * Store type from the response's "type" key (not the order status held in the type field): "0"
     * opens the line screen with lineId and lineName, and anything else opens the store goods list
     * with storeId and storeName.
     */
    private String storetype = "";
    private String lineName = "";
    private String lineId = "";
    private String storeName = "";
    private String storeId = "";
    /**
     * Text from the detail response shown as the reason in the rejection dialog for refund status
     * "8".
     */
    private String remarks = "";
    /**
     * Refund status code from the last detail response; it decides both how getdata lays out the
     * refund panels and what a tap on refund_type does, and it stays empty until the first
     * response arrives.
     */
    private String statusRefundCheck = "";
    /**
     * This same list instance is given to the adapter and to the refund screens, so getdata
     * refills it in place instead of replacing it.
     */
    List<OrderBean.GoodsListBean> goodsList = new ArrayList<>();

    /**
     * type 0待付款 1待发货 2待收货 3已完成
     * distributionType 0快递配送 1自提
     *
     * @param context
     * @param type
     * @param distributionType
     * @param id
     */
    public static void open(Context context, String type, String distributionType, String id) {
        // The extra keys here must match the ones initView reads back: "type", "distributionType"
        // and "id".
        Intent intent = new Intent(context, OrderDetailsActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("distributionType", distributionType);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_details;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        // type and distributionType are compared with equals() throughout this class, so the
        // launching intent must carry both; open() is the one place shown that puts them there.
        type = getIntent().getStringExtra("type");
        distributionType = getIntent().getStringExtra("distributionType");
        id = getIntent().getStringExtra("id");
        setStatusBar();
        setLightStatusBarColor(this);
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        requestPostModel = new RequestPostModelImpl();
        // Each value falls back to "" when the preference is absent, so a missing login sends
        // empty strings instead of nulls.
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");
        freight = findViewById(R.id.freight);
        copy = findViewById(R.id.copy);
        examine_type = findViewById(R.id.examine_type);
        examine_type_line = findViewById(R.id.examine_type_line);
        no_examine = findViewById(R.id.no_examine);
        examine = findViewById(R.id.examine);
        refund_type = findViewById(R.id.refund_type);
        rl_shou = findViewById(R.id.rl_shou);
        ll_distribution = findViewById(R.id.ll_distribution);
        distribution_company = findViewById(R.id.distribution_company);
        distribution_id = findViewById(R.id.distribution_id);
        rl_distribution_id = findViewById(R.id.rl_distribution_id);
        rl_goods_type = findViewById(R.id.rl_goods_type);
        goods_all_price = findViewById(R.id.goods_all_price);
        ziti_address = findViewById(R.id.ziti_address);
        ziti_phone = findViewById(R.id.ziti_phone);
        ziti_name = findViewById(R.id.ziti_name);
        tv_zitiphone = findViewById(R.id.tv_zitiphone);
        back = findViewById(R.id.back);
        orderImageType = findViewById(R.id.order_image_type);
        orderType = findViewById(R.id.order_type);
        rl_pay = findViewById(R.id.rl_pay);
        time = findViewById(R.id.time);
        goodsType = findViewById(R.id.goods_type);
        orderGoodsList = findViewById(R.id.order_goods_list);
        price = findViewById(R.id.price);
        shi_price = findViewById(R.id.shi_price);
        service = findViewById(R.id.service);
        delect = findViewById(R.id.delect);
        pay = findViewById(R.id.pay);
        sure_shou = findViewById(R.id.sure_shou);
        orderNumber = findViewById(R.id.order_number);
        price_type = findViewById(R.id.price_type);
        orderTime = findViewById(R.id.order_time);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        address = findViewById(R.id.address);
        pay_time = findViewById(R.id.pay_time);
        send_time = findViewById(R.id.send_time);
        finish_time = findViewById(R.id.finish_time);
        ll_pay_time = findViewById(R.id.ll_pay_time);
        ll_send_time = findViewById(R.id.ll_send_time);
        ll_finish_time = findViewById(R.id.ll_finish_time);
        rl_ziti = findViewById(R.id.rl_ziti);
        not_ziti = findViewById(R.id.not_ziti);
        yinfu = findViewById(R.id.yinfu);

        // The adapter keeps a reference to goodsList, so when getdata clears and refills that list
        // and calls notifyDataSetChanged, the grid redraws.
        adapter = new OrderGoodsListAdapter(this, goodsList);
        orderGoodsList.setAdapter(adapter);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderDetailsActivity.this.finish();
            }
        });
        // Sets a first layout from the intent's status before any data arrives. getdata later
        // overrides refund_type, sure_shou, ll_distribution and the examine panels from the
        // server's refund state, so these settings only show while the request is pending or when
        // it fails.
        if (type.equals("0")) {
            orderType.setText("待付款");
            // Pending payment keeps the pay bar rl_pay and hides the receipt bar rl_shou, since
            // there is nothing to confirm yet; only the address block follows the delivery mode.
            if (distributionType.equals("0")) {
                //快递配送
                rl_ziti.setVisibility(View.GONE);
                not_ziti.setVisibility(View.VISIBLE);
            } else {
                //自提
                rl_ziti.setVisibility(View.VISIBLE);
                not_ziti.setVisibility(View.GONE);
            }
            ll_distribution.setVisibility(View.GONE);
            orderImageType.setImageResource(R.drawable.waitpay);
            ll_pay_time.setVisibility(View.GONE);
            ll_send_time.setVisibility(View.GONE);
            ll_finish_time.setVisibility(View.GONE);
            rl_pay.setVisibility(View.VISIBLE);
            price_type.setText("应付金额：");
            refund_type.setVisibility(View.GONE);
            yinfu.setVisibility(View.VISIBLE);
            rl_shou.setVisibility(View.GONE);

        } else if (type.equals("1")) {
            // Awaiting shipment always shows the delivery-address block, whatever the delivery
            // mode, shows only the pay time, and hides the confirm button, because nothing has
            // been shipped.
            ll_distribution.setVisibility(View.GONE);
            orderType.setText("待发货");
            orderImageType.setImageResource(R.drawable.dfhicon);
            rl_ziti.setVisibility(View.GONE);
            not_ziti.setVisibility(View.VISIBLE);
            ll_pay_time.setVisibility(View.VISIBLE);
            ll_send_time.setVisibility(View.GONE);
            ll_finish_time.setVisibility(View.GONE);
            price_type.setText("实付金额：");
            rl_pay.setVisibility(View.GONE);
            yinfu.setVisibility(View.VISIBLE);
            sure_shou.setVisibility(View.GONE);
            rl_shou.setVisibility(View.VISIBLE);
            refund_type.setVisibility(View.VISIBLE);
            refund_type.setText("申请退款");
        } else if (type.equals("2")) {

            // Awaiting receipt is split by delivery mode: courier orders show the tracking block,
            // the pay and ship times and a "confirm receipt" button with a return request; pickup
            // orders show the pickup block and a "confirm pickup" button with a refund request.
            if (distributionType.equals("0")) {
                //快递配送
                ll_distribution.setVisibility(View.VISIBLE);
                orderType.setText("待收货");
                orderImageType.setImageResource(R.drawable.dfhicon);
                rl_ziti.setVisibility(View.GONE);
                not_ziti.setVisibility(View.VISIBLE);
                ll_pay_time.setVisibility(View.VISIBLE);
                ll_send_time.setVisibility(View.VISIBLE);
                ll_finish_time.setVisibility(View.GONE);
                rl_pay.setVisibility(View.GONE);
                yinfu.setVisibility(View.VISIBLE);
                sure_shou.setVisibility(View.VISIBLE);
                rl_shou.setVisibility(View.VISIBLE);
                sure_shou.setText("确认收货");
                refund_type.setVisibility(View.VISIBLE);
                refund_type.setText("申请退货");

            } else {
                ll_distribution.setVisibility(View.GONE);
                orderType.setText("待自提订单");
                orderImageType.setImageResource(R.drawable.dztdd);
                rl_ziti.setVisibility(View.VISIBLE);
                not_ziti.setVisibility(View.GONE);
                //自提
                time.setVisibility(View.GONE);
                ll_pay_time.setVisibility(View.VISIBLE);
                ll_send_time.setVisibility(View.VISIBLE);
                ll_finish_time.setVisibility(View.GONE);
                rl_pay.setVisibility(View.GONE);
                sure_shou.setVisibility(View.VISIBLE);
                yinfu.setVisibility(View.VISIBLE);
                rl_shou.setVisibility(View.VISIBLE);
                sure_shou.setText("确认自提");
                // refund_type's visibility is not set in this branch; it stays as the layout
                // leaves it until getdata sets it from orderType.
                refund_type.setText("申请退款");

            }
        } else if (type.equals("3")) {
            // Shown here first, then set again below from the delivery mode, so completed pickup
            // orders end with the tracking block hidden.
            ll_distribution.setVisibility(View.VISIBLE);
            orderType.setText("订单已完成");
            orderImageType.setImageResource(R.drawable.ddwcicon);
            time.setVisibility(View.GONE);
            if (distributionType.equals("0")) {
                //快递配送
                rl_ziti.setVisibility(View.GONE);
                not_ziti.setVisibility(View.VISIBLE);
                ll_distribution.setVisibility(View.VISIBLE);
            } else {
                //自提
                rl_ziti.setVisibility(View.VISIBLE);
                not_ziti.setVisibility(View.GONE);
                ll_distribution.setVisibility(View.GONE);
            }
            ll_pay_time.setVisibility(View.VISIBLE);
            ll_send_time.setVisibility(View.VISIBLE);
            ll_finish_time.setVisibility(View.VISIBLE);
            rl_pay.setVisibility(View.GONE);
            sure_shou.setVisibility(View.GONE);
            yinfu.setVisibility(View.VISIBLE);
            rl_shou.setVisibility(View.VISIBLE);
            refund_type.setVisibility(View.VISIBLE);
            refund_type.setText("申请售后");
        }

        // Chooses the action from statusRefundCheck. Codes 5, 6, 7 and 9 do nothing. Codes 10 to
        // 17 open the progress screen with mode "0" and codes 18 to 25 with mode "3". Code 8 shows
        // the rejection dialog. Any other code, including the empty string before data loads,
        // starts a new application according to type and delivery mode.
        refund_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These codes mean a refund is already pending, in progress or finished (getdata
                // labels them that way), so tapping has no effect.
                if (statusRefundCheck.equals("5") || statusRefundCheck.equals("6") || statusRefundCheck.equals("7") || statusRefundCheck.equals("9")) {

                } else if (statusRefundCheck.equals("10")) {
                    // Codes pair up: 10 with 18, 11 with 19, up to 17 with 25. Each pair gets the
                    // same label in getdata, and the lower code opens the progress screen in mode
                    // "0" and the higher one in mode "3". For example, 12 opens mode "0" and 20
                    // opens mode "3".
                    SalesDetailsActivity.open("0", id, OrderDetailsActivity.this, goodsList, TotalMoney, Freight);
                } else if (statusRefundCheck.equals("18")) {
                    SalesDetailsActivity.open("3", id, OrderDetailsActivity.this, goodsList, TotalMoney, Freight);
                } else if (statusRefundCheck.equals("11")) {
                    SalesDetailsActivity.open("0", id, OrderDetailsActivity.this, goodsList, TotalMoney, Freight);
                } else if (statusRefundCheck.equals("19")) {
                    SalesDetailsActivity.open("3", id, OrderDetailsActivity.this, goodsList, TotalMoney, Freight);
                } else if (statusRefundCheck.equals("12")) {
                    SalesDetailsActivity.open("0", id, OrderDetailsActivity.this, goodsList, TotalMoney, Freight);
                } else if (statusRefundCheck.equals("20")) {
                    SalesDetailsActivity.open("3", id, OrderDetailsActivity.this, goodsList, TotalMoney, Freight);
                } else if (statusRefundCheck.equals("13")) {
                    SalesDetailsActivity.open("0", id, OrderDetailsActivity.this, goodsList, TotalMoney, Freight);
                } else if (statusRefundCheck.equals("21")) {
                    SalesDetailsActivity.open("3", id, OrderDetailsActivity.this, goodsList, TotalMoney, Freight);
                } else if (statusRefundCheck.equals("14")) {
                    SalesDetailsActivity.open("0", id, OrderDetailsActivity.this, goodsList, TotalMoney, Freight);
                } else if (statusRefundCheck.equals("22")) {
                    SalesDetailsActivity.open("3", id, OrderDetailsActivity.this, goodsList, TotalMoney, Freight);
                } else if (statusRefundCheck.equals("15")) {
                    // For a completed order whose refund succeeded, the completion-time row is
                    // hidden before the progress screen opens, so it is already gone when the user
                    // comes back.
                    if (type.equals("3")) {
                        ll_finish_time.setVisibility(View.GONE);

                    }
                    SalesDetailsActivity.open("0", id, OrderDetailsActivity.this, goodsList, TotalMoney, Freight);
                } else if (statusRefundCheck.equals("23")) {
                    SalesDetailsActivity.open("3", id, OrderDetailsActivity.this, goodsList, TotalMoney, Freight);
                } else if (statusRefundCheck.equals("16")) {
                    SalesDetailsActivity.open("0", id, OrderDetailsActivity.this, goodsList, TotalMoney, Freight);
                } else if (statusRefundCheck.equals("24")) {
                    SalesDetailsActivity.open("3", id, OrderDetailsActivity.this, goodsList, TotalMoney, Freight);
                } else if (statusRefundCheck.equals("17")) {
                    SalesDetailsActivity.open("0", id, OrderDetailsActivity.this, goodsList, TotalMoney, Freight);
                } else if (statusRefundCheck.equals("25")) {
                    SalesDetailsActivity.open("3", id, OrderDetailsActivity.this, goodsList, TotalMoney, Freight);
                } else if (statusRefundCheck.equals("8")) {
                    // The rejection dialog is shown only for orders awaiting shipment or pickup
                    // orders awaiting collection; for other status and delivery combinations, code
                    // 8 does nothing on tap.
                    if (type.equals("1") || (type.equals("2") && distributionType.equals("1"))) {

                        final AlertDialog dlg = new AlertDialog.Builder(OrderDetailsActivity.this).create();
                        dlg.show();
                        Window window = dlg.getWindow();
                        // The custom layout is put into the window after show(), so it replaces
                        // the content the AlertDialog would otherwise draw; the buttons below are
                        // looked up in that layout.
                        window.setContentView(R.layout.dialog_reason3);
                        Button button = (Button) window.findViewById(R.id.button1);
                        Button button2 = (Button) window.findViewById(R.id.button2);
                        TextView reason = (TextView) window.findViewById(R.id.reason);
                        button.setText("知道了");
                        button2.setText("重新申请");
                        // remarks was stored by getdata, so the dialog shows the server's reason
                        // from the last load.
                        reason.setText(remarks);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dlg.dismiss();
                            }
                        });
                        button2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dlg.dismiss();
                                // The credentials are read again at submit time, so any login
                                // values saved since initView are the ones sent.
                                user_id = (String) XPreferencesUtils.get("user_id", "");
                                verify = (String) XPreferencesUtils.get("verify", "");
                                token = (String) XPreferencesUtils.get("token", "");
                                Map<String, String> map = new HashMap<>();
                                map.put("userId", user_id);
                                map.put("verify", verify);
                                map.put("token", token);
                                map.put("id", id);
                                // Re-applying posts the same four fields as a first application to
                                // the refund endpoint, with request code 3.
                                requestPostModel.RequestPost(3, "https://shop.example/app/buyer/order_refund.htm", map, new OnRequestListener() {
                                    @Override
                                    public void onSuccess(int what, String result) {
                                        try {
                                            JSONObject obj = new JSONObject(result);
                                            if (obj.getString("status").equals("yes")) {
                                                refund_type.setText("商家处理中");
                                                sure_shou.setVisibility(View.GONE);
                                                no_examine.setVisibility(View.GONE);
                                                examine.setVisibility(View.VISIBLE);
                                                examine_type.setText("商家处理中");
                                                examine_type_line.setText("提交申请-->处理中");
                                                refund_type.setText("商家处理中");
                                                // Clearing all compound drawables removes the red
                                                // marker that getdata attached for the rejected
                                                // state.
                                                refund_type.setCompoundDrawables(null, null, null, null);
                                                // Moving the local state to "5" makes further taps
                                                // fall into the no-op group until the next getdata
                                                // replaces it with the server's value.
                                                statusRefundCheck = "5";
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
                        });
                    }
                } else {
                    // Reached for any code not matched above, including "" before the first
                    // response. Orders awaiting shipment or pickup get a confirmation dialog that
                    // posts straight away, courier orders awaiting receipt open the return screen,
                    // and completed orders open the after-sale application screen.
                    if (type.equals("1") || (type.equals("2") && distributionType.equals("1"))) {
                        final AlertDialog dlg = new AlertDialog.Builder(OrderDetailsActivity.this).create();
                        dlg.show();
                        Window window = dlg.getWindow();
                        window.setContentView(R.layout.dialog_reason3);
                        Button button = (Button) window.findViewById(R.id.button1);
                        Button button2 = (Button) window.findViewById(R.id.button2);
                        TextView reason = (TextView) window.findViewById(R.id.reason);
                        button.setText("取消");
                        button2.setText("确认");
                        // The default dialog layout is reused with its buttons relabelled cancel
                        // and confirm and a fixed question instead of a server reason.
                        reason.setText("是否发起退款申请");
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dlg.dismiss();
                            }
                        });
                        button2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dlg.dismiss();
                                user_id = (String) XPreferencesUtils.get("user_id", "");
                                verify = (String) XPreferencesUtils.get("verify", "");
                                token = (String) XPreferencesUtils.get("token", "");
                                Map<String, String> map = new HashMap<>();
                                map.put("userId", user_id);
                                map.put("verify", verify);
                                map.put("token", token);
                                map.put("id", id);
                                requestPostModel.RequestPost(3, "https://shop.example/app/buyer/order_refund.htm", map, new OnRequestListener() {
                                    @Override
                                    public void onSuccess(int what, String result) {
                                        try {
                                            JSONObject obj = new JSONObject(result);
                                            if (obj.getString("status").equals("yes")) {
                                                refund_type.setText("商家处理中");
                                                no_examine.setVisibility(View.GONE);
                                                sure_shou.setVisibility(View.GONE);
                                                examine.setVisibility(View.VISIBLE);
                                                examine_type.setText("商家处理中");
                                                examine_type_line.setText("提交申请-->处理中");
                                                // Unlike the re-apply path, this branch leaves
                                                // statusRefundCheck unchanged, so another tap before
                                                // getdata runs again shows this confirmation dialog
                                                // once more.
                                                refund_type.setText("商家处理中");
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
                        });
                    } else if (type.equals("2") && distributionType.equals("0")) {
                        // Courier orders awaiting receipt go to the return screen in mode "0" with
                        // the goods, total and freight from the last load.
                        RefundActivity.open(id, OrderDetailsActivity.this, "0", goodsList, TotalMoney, Freight);
                    } else if (type.equals("3")) {
                        // Completed orders go to the after-sale application screen in mode "3";
                        // any other status reaching this else-chain does nothing.
                        ApplicationForRefundActivity.open(id, OrderDetailsActivity.this, "3", goodsList, TotalMoney, Freight);
                    }
                }
            }
        });

        service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a bottom-anchored, full-width sheet with a slide animation, offering a QQ
                // chat, a phone call and a dismiss area.
                final Dialog dialog = new Dialog(OrderDetailsActivity.this, R.style.AlertDialogStyle);
                LayoutInflater inflater = LayoutInflater.from(OrderDetailsActivity.this);
                @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_service_call, null);//获取自定义布局
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.AnimBottom);
                // Removing the decor view's padding, together with the MATCH_PARENT width below,
                // lets the sheet reach both screen edges.
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                dialog.setContentView(dialogView);
                AutoRelativeLayout qq = dialogView.findViewById(R.id.qq);
                AutoRelativeLayout call = dialogView.findViewById(R.id.call);
                AutoRelativeLayout rl_dismiss = dialogView.findViewById(R.id.rl_dismiss);
                dialog.show();
                rl_dismiss.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // 隐藏
                        dialog.dismiss();
                    }
                });
                qq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // The QQ package is checked first so the chat intent is only started when
                        // the app that handles that URI scheme is present; otherwise a toast says
                        // QQ is not installed.
                        if (checkApkExist(OrderDetailsActivity.this, "com.tencent.mobileqq")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789"));
                            startActivity(intent);
                        } else {
                            ToastUtils.showShort("本机未安装QQ应用");
                        }
                    }
                });
                call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // ACTION_CALL needs the CALL_PHONE runtime permission, so the call is
                        // placed only from the granted callback; request code 100 identifies this
                        // request to XPermission, and a denial shows its tips dialog.
                        XPermission.requestPermissions(OrderDetailsActivity.this, 100, new String[]{Manifest.permission.CALL_PHONE}, new XPermission.OnPermissionListener() {
                            @SuppressLint("MissingPermission")
                            @Override
                            public void onPermissionGranted() {
                                // 打电话
                                Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                                // Dials the stored self-pickup phone, which is empty if the detail
                                // request has not yet succeeded.
                                phoneIntent.setData(Uri.parse("tel:" + selfLiftingPhone));
                                startActivity(phoneIntent);
                            }

                            @Override
                            public void onPermissionDenied() {
                                XPermission.showTipsDialog(OrderDetailsActivity.this);
                            }
                        });

                    }
                });

            }
        });

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the tracking number as shown in distribution_id, trimmed; the first
                // argument is only the clip's label.
                mClipData = ClipData.newPlainText("Simple test", distribution_id.getText().toString().trim());
                // 把数据集设置（复制）到剪贴板
                mClipboardManager.setPrimaryClip(mClipData);
                ToastUtils.showShort("复制成功");
            }
        });
        sure_shou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirms receipt or pickup, using request code 2; on a "yes" status the screen
                // closes, and otherwise a failure toast is shown and the screen stays.
                Map<String, String> map = new HashMap<>();
                map.put("userId", user_id);
                map.put("verify", verify);
                map.put("token", token);
                map.put("id", id);
                requestPostModel.RequestPost(2, "https://shop.example/app/buyer/order_collect.htm", map, new OnRequestListener() {
                    @Override
                    public void onSuccess(int what, String result) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            if (obj.getString("status").equals("yes")) {
                                ToastUtils.showShort("收货成功");
                                OrderDetailsActivity.this.finish();
                            } else {
                                ToastUtils.showShort("收货失败");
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
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the server to prepare payment with request code 3; the response supplies
                // the amount, the order id and a time value for the payment screen.
                Map<String, String> map = new HashMap<>();
                map.put("userId", user_id);
                map.put("verify", verify);
                map.put("token", token);
                map.put("id", id);
                requestPostModel.RequestPost(3, "https://shop.example/app/buyer/order_pay.htm", map, new OnRequestListener() {
                    @Override
                    public void onSuccess(int what, String result) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            if (obj.getString("status").equals("yes")) {
                                String money = obj.getString("totalMoney");
                                String orderId = obj.getString("id");
                                // The time arrives as a string and is parsed to a long for
                                // PayActivity.open; this screen closes after the payment screen is
                                // launched.
                                long timeStr = Long.parseLong(obj.getString("time"));
                                PayActivity.open(OrderDetailsActivity.this, money, orderId, timeStr);
                                OrderDetailsActivity.this.finish();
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
        });

        rl_goods_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //type:0线下   1:商家
                if (!storetype.equals("")) {
                    if (storetype.equals("0")) {
                        CollectorActivity.open(OrderDetailsActivity.this, lineId, lineName);
                    } else {
                        BusinessGoodsListActivity.open(OrderDetailsActivity.this, storeId, storeName);
                    }

                }
            }
        });
        delect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the order through the cancel endpoint with request code 3; success
                // closes the screen, and a non-"yes" status shows a failure toast.
                Map<String, String> map = new HashMap<>();
                map.put("userId", user_id);
                map.put("verify", verify);
                map.put("token", token);
                map.put("id", id);
                requestPostModel.RequestPost(3, "https://shop.example/app/buyer/order_cancel.htm", map, new OnRequestListener() {
                    @Override
                    public void onSuccess(int what, String result) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            if (obj.getString("status").equals("yes")) {
                                ToastUtils.showShort("删除成功");
                                OrderDetailsActivity.this.finish();
                            } else {
                                ToastUtils.showShort("删除失败");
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
        });
    }

    @Override
    protected void onResume() {
        // getdata runs on every resume, so coming back from the pay, refund or after-sale screens
        // reloads the order and its refund state.
        super.onResume();

        getdata();
    }

    /**
     * 检测应用是否安装
     */
    public boolean checkApkExist(Context context, String packageName) {
        // A null or empty package name counts as not installed, without asking PackageManager.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package; the
            // GET_UNINSTALLED_PACKAGES flag also matches apps that were uninstalled but kept their
            // data.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void getdata() {
        // The list is emptied before the request so the parsed goods replace the old ones instead
        // of being added to them; the grid is only notified after the refill.
        goodsList.clear();
        Map<String, String> map = new HashMap<>();
        map.put("userId", user_id);
        map.put("verify", verify);
        map.put("token", token);
        map.put("id", id);
        requestPostModel.RequestPost(1, "https://shop.example/app/buyer/order_detail.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int what, String result) {
                try {
                    // Every field is read with getString, which throws JSONException when a key is
                    // missing; the catch then stops processing, so views set before the missing
                    // key keep their new values and the rest keep their old ones.
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("status").equals("yes")) {
                        // A first visibility choice from orderType; the check after the price
                        // fields decides again and wins, because it also looks at saleStatus for
                        // completed orders.
                        if (obj.getString("orderType").equals("0")) {
                            refund_type.setVisibility(View.GONE);
                        } else {
                            refund_type.setVisibility(View.VISIBLE);
                        }

                        lineId = obj.getString("lineId");
                        lineName = obj.getString("lineName");
                        // The response key "type" is the store type, not the order status, and is
                        // kept separately in storetype.
                        storetype = obj.getString("type");

                        storeName = obj.getString("storeName");
                        storeId = obj.getString("storeId");
                        time.setText(obj.getString("alreadyTime"));

                        statusRefundCheck = obj.getString("statusRefundCheck");
                        // With no tracking number the number row is hidden and a fixed courier
                        // name is shown; otherwise the response's express name and number fill
                        // both views.
                        if (obj.getString("expressNumber").equals("")) {
                            rl_distribution_id.setVisibility(View.GONE);
                            distribution_company.setText("点我达");
                        } else {
                            rl_distribution_id.setVisibility(View.VISIBLE);
                            distribution_company.setText(obj.getString("expressName"));
                            distribution_id.setText(obj.getString("expressNumber"));
                        }

                        // Maps the refund code to the panels and labels. Codes 5 and 6 mean the
                        // seller is handling it, 7 a refund in progress, 9 a finished refund, and
                        // 8 a rejected refund. The pairs 10/18 to 17/25 step through the return or
                        // after-sale flow, and anything else means no active refund. Every branch
                        // except the last hides the tracking block.
                        if (obj.getString("statusRefundCheck").equals("5") || obj.getString("statusRefundCheck").equals("6")) {
                            ll_distribution.setVisibility(View.GONE);
                            sure_shou.setVisibility(View.GONE);
                            no_examine.setVisibility(View.GONE);
                            examine.setVisibility(View.VISIBLE);
                            examine_type.setText("商家处理中");
                            examine_type_line.setText("退款申请-->处理中");
                            refund_type.setText("商家处理中");
                            refund_type.setCompoundDrawables(null, null, null, null);
                        } else if (obj.getString("statusRefundCheck").equals("7")) {
                            sure_shou.setVisibility(View.GONE);
                            ll_distribution.setVisibility(View.GONE);
                            no_examine.setVisibility(View.GONE);
                            examine.setVisibility(View.VISIBLE);
                            examine_type.setText("退款中");
                            examine_type_line.setText("退款申请-->处理中-->审核通过-->退款中...");
                            refund_type.setText("退款中");
                            refund_type.setCompoundDrawables(null, null, null, null);
                        } else if (obj.getString("statusRefundCheck").equals("9")) {
                            sure_shou.setVisibility(View.GONE);
                            ll_distribution.setVisibility(View.GONE);
                            // After a successful refund, the ship and completion time rows are
                            // hidden as well.
                            ll_finish_time.setVisibility(View.GONE);
                            ll_send_time.setVisibility(View.GONE);
                            no_examine.setVisibility(View.GONE);
                            examine.setVisibility(View.VISIBLE);
                            examine_type.setText("退款成功");
                            examine_type_line.setText("退款申请-->处理中-->审核通过-->退款中-->完成");
                            refund_type.setText("退款成功");
                            refund_type.setCompoundDrawables(null, null, null, null);
                        } else if (obj.getString("statusRefundCheck").equals("8")) {
                            // For a rejected refund the confirm button follows the order: hidden
                            // while awaiting shipment, shown for a pickup order awaiting
                            // collection, and left as initView set it otherwise.
                            if (type.equals("1")) {
                                sure_shou.setVisibility(View.GONE);
                            } else if (type.equals("2") && distributionType.equals("1")) {
                                sure_shou.setVisibility(View.VISIBLE);
                            }
                            ll_distribution.setVisibility(View.GONE);
                            no_examine.setVisibility(View.VISIBLE);
                            examine.setVisibility(View.GONE);
                            refund_type.setText("审核不通过");
                            time.setText("退款申请-->处理中-->审核未通过");
                            // setCompoundDrawables draws a drawable only within the bounds it
                            // already has, so the bounds are set to its minimum size first; a
                            // zero-size bounds rectangle would draw nothing.
                            Drawable drawable = getResources().getDrawable(R.drawable.redhhh);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            refund_type.setCompoundDrawables(null, null, drawable, null);
                        } else if (obj.getString("statusRefundCheck").equals("10") || obj.getString("statusRefundCheck").equals("18")) {
                            ll_distribution.setVisibility(View.GONE);
                            sure_shou.setVisibility(View.GONE);
                            no_examine.setVisibility(View.GONE);
                            examine.setVisibility(View.VISIBLE);
                            examine_type_line.setText("退货/售后申请-->处理中");
                            refund_type.setText("商家处理中");
                            examine_type.setText("商家处理中");
                        } else if (obj.getString("statusRefundCheck").equals("11") || obj.getString("statusRefundCheck").equals("19")) {
                            ll_distribution.setVisibility(View.GONE);
                            sure_shou.setVisibility(View.GONE);
                            no_examine.setVisibility(View.GONE);
                            examine.setVisibility(View.VISIBLE);
                            examine_type_line.setText("退货/售后申请-->处理中-->审核通过-->买家发货");
                            examine_type.setText("买家发货中");
                            refund_type.setText("买家发货中");
                        } else if (obj.getString("statusRefundCheck").equals("12") || obj.getString("statusRefundCheck").equals("20")) {
                            ll_distribution.setVisibility(View.GONE);
                            sure_shou.setVisibility(View.GONE);
                            no_examine.setVisibility(View.GONE);
                            examine.setVisibility(View.VISIBLE);
                            examine_type_line.setText("退货/售后申请-->处理中-->审核通过-->买家发货-->商家待确认");
                            examine_type.setText("商家待确认");
                            refund_type.setText("商家待确认");
                        } else if (obj.getString("statusRefundCheck").equals("13") || obj.getString("statusRefundCheck").equals("21")) {
                            ll_distribution.setVisibility(View.GONE);
                            sure_shou.setVisibility(View.GONE);
                            no_examine.setVisibility(View.GONE);
                            examine.setVisibility(View.VISIBLE);
                            examine_type_line.setText("退货/售后申请-->处理中-->审核通过-->买家发货-->商家待确认-->商家确认中");
                            examine_type.setText("商家确认中");
                            refund_type.setText("商家确认中");
                        } else if (obj.getString("statusRefundCheck").equals("14") || obj.getString("statusRefundCheck").equals("22")) {
                            ll_distribution.setVisibility(View.GONE);
                            sure_shou.setVisibility(View.GONE);
                            no_examine.setVisibility(View.GONE);
                            examine.setVisibility(View.VISIBLE);
                            examine_type_line.setText("退货/售后申请-->处理中-->审核通过-->买家发货-->商家待确认-->商家确认中-->退款中");
                            examine_type.setText("商家退款中");
                            refund_type.setText("商家退款中");
                        } else if (obj.getString("statusRefundCheck").equals("15") || obj.getString("statusRefundCheck").equals("23")) {
                            ll_distribution.setVisibility(View.GONE);
                            sure_shou.setVisibility(View.GONE);
                            no_examine.setVisibility(View.GONE);
                            examine.setVisibility(View.VISIBLE);
                            examine_type_line.setText("退货/售后申请-->处理中-->审核通过-->买家发货-->商家待确认-->商家确认中-->退款中-->退款成功");
                            // For codes 15 and 23 the panel title still reads as refunding while
                            // the button text already reads as refund succeeded.
                            examine_type.setText("商家退款中");
                            refund_type.setText("退款成功");
                        } else if (obj.getString("statusRefundCheck").equals("16") || obj.getString("statusRefundCheck").equals("24")) {
                            // Rejected (16/24) and withdrawn (17/25) returns bring back the
                            // confirm button for orders awaiting receipt, show the no-refund
                            // panel, and mark refund_type with the red drawable and the reason
                            // text.
                            ll_distribution.setVisibility(View.GONE);
                            if (type.equals("2")) {
                                sure_shou.setVisibility(View.VISIBLE);
                            }
                            no_examine.setVisibility(View.VISIBLE);
                            examine.setVisibility(View.GONE);
                            refund_type.setText("审核不通过");
                            Drawable drawable = getResources().getDrawable(R.drawable.redhhh);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            refund_type.setCompoundDrawables(null, null, drawable, null);
                            time.setText("退货/售后申请-->处理中-->审核未通过");
                        } else if (obj.getString("statusRefundCheck").equals("17") || obj.getString("statusRefundCheck").equals("25")) {
                            ll_distribution.setVisibility(View.GONE);
                            if (type.equals("2")) {
                                sure_shou.setVisibility(View.VISIBLE);
                            }
                            no_examine.setVisibility(View.VISIBLE);
                            examine.setVisibility(View.GONE);
                            time.setText("退货/售后申请-->处理中-->申请已撤销");
                            refund_type.setText("申请已撤销");
                            Drawable drawable = getResources().getDrawable(R.drawable.redhhh);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            refund_type.setCompoundDrawables(null, null, drawable, null);
                        } else {
                            if (type.equals("2")) {
                                sure_shou.setVisibility(View.VISIBLE);
                            }
                            no_examine.setVisibility(View.VISIBLE);
                            examine.setVisibility(View.GONE);
                            if (type.equals("1")) {
                                refund_type.setText("申请退款");
                            } else if (type.equals("2")) {
                                if (distributionType.equals("0")) {
                                    refund_type.setText("申请退货");
                                    ll_distribution.setVisibility(View.VISIBLE);
                                } else {
                                    refund_type.setText("申请退款");
                                    ll_distribution.setVisibility(View.GONE);
                                }
                            } else if (type.equals("3")) {
                                if (distributionType.equals("0")) {
                                    ll_distribution.setVisibility(View.VISIBLE);
                                } else {
                                    ll_distribution.setVisibility(View.GONE);
                                }
                                refund_type.setText("申请售后");
                            }
                            refund_type.setCompoundDrawables(null, null, null, null);
                        }
                        // Kept for the rejection dialog that a tap on refund_type opens for code
                        // 8.
                        remarks = obj.getString("remarks");


                        goods_all_price.setText("¥" + obj.getString("goodsMoney"));

                        // Amounts are shown with a yen sign added in front of the raw strings;
                        // price, below, shows totalMoney without it.
                        freight.setText("¥" + obj.getString("freight"));

                        orderNumber.setText(obj.getString("orderNo"));
                        orderTime.setText(obj.getString("addTime"));
                        send_time.setText(obj.getString("deliverTime"));
                        pay_time.setText(obj.getString("payTime"));
                        finish_time.setText(obj.getString("collectTime"));
                        ziti_address.setText(obj.getString("selfLiftingAddress"));
                        // The pickup phone is both displayed and kept for the call option in the
                        // service dialog.
                        selfLiftingPhone = obj.getString("selfLiftingPhone");
                        ziti_phone.setText(obj.getString("selfLiftingPhone"));
                        price.setText(obj.getString("totalMoney"));
                        // Total and freight are kept as the same raw strings so they can be passed
                        // on to the refund and after-sale screens.
                        TotalMoney = obj.getString("totalMoney");
                        Freight = obj.getString("freight");
                        ziti_name.setText(obj.getString("distributionName"));
                        tv_zitiphone.setText(obj.getString("distributionPhone"));
                        name.setText(obj.getString("trueName"));
                        phone.setText(obj.getString("phone"));
                        address.setText(obj.getString("addRess"));
                        goodsType.setText(obj.getString("storeName"));

                        // Final rule: the refund button is hidden when orderType is "0", or when
                        // the order is completed and saleStatus is "1", and shown otherwise; this
                        // overrides every earlier visibility choice for refund_type.
                        if (obj.getString("orderType").equals("0") || (type.equals("3") && obj.getString("saleStatus").equals("1"))) {
                            refund_type.setVisibility(View.GONE);
                        } else {
                            refund_type.setVisibility(View.VISIBLE);
                        }
                        JSONArray array = obj.getJSONArray("goodsList");
                        // Each element becomes a new GoodsListBean added to the shared list; an
                        // empty array leaves the list empty, and the grid then shows no goods.
                        for (int i = 0; i < array.length(); i++) {
                            OrderBean.GoodsListBean goodsListBean = new OrderBean.GoodsListBean();
                            JSONObject goodsObj = array.getJSONObject(i);
                            goodsListBean.setGoodsName(goodsObj.getString("goodsName"));
                            goodsListBean.setCompany(goodsObj.getString("company"));
                            goodsListBean.setDetailType(goodsObj.getString("detailType"));
                            goodsListBean.setNumber(goodsObj.getString("number"));
                            goodsListBean.setGoodsId(goodsObj.getString("goodsId"));
                            goodsListBean.setGoodsPath(goodsObj.getString("goodsPath"));
                            goodsListBean.setGoodsPrice(goodsObj.getString("goodsPrice"));
                            goodsList.add(goodsListBean);
                        }
                        // adapter is created in initView, so the notify branch is the one that
                        // normally runs; the null branch would build the adapter around the same
                        // shared list.
                        if (adapter == null) {
                            adapter = new OrderGoodsListAdapter(OrderDetailsActivity.this, goodsList);
                            orderGoodsList.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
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
