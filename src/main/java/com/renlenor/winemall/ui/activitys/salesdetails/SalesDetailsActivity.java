/*
 * Shows the details of one after-sales return request and lets the buyer act on it. open packs the
 * request type, order id, goods list, total and freight into an Intent. initView reads those
 * extras and the stored user_id, verify and token, binds the views and wires the buttons; initData
 * then calls getdata. getdata posts to the return-detail endpoint, fills the shared fields and
 * shows one status panel picked by statusRefundCheck. A successful revoke or shipping submission
 * calls getdata again to redraw, and the contact dialog dials the phone value that getdata last
 * stored.
 */
package com.renlenor.winemall.ui.activitys.salesdetails;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlenor.winemall.R;
import com.renlenor.winemall.bean.OrderBean;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.applicationForrefund.ApplicationForRefundActivity;
import com.renlenor.winemall.ui.activitys.applicationForrefund.RefundActivity;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.utils.ToastUtils;
import com.renlenor.winemall.view.NoScrollGridView;
import com.youth.xframe.utils.XPreferencesUtils;
import com.youth.xframe.utils.permission.XPermission;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesDetailsActivity extends BaseActivity {


    private AutoRelativeLayout title;
    private ImageView back;
    private AutoLinearLayout examine;
    private TextView examine_type;
    TextView examine_type_line;

    /**
     * Status panel shown only for codes 10 or 18; every other handled code in getdata sets it to
     * GONE.
     */
    private AutoLinearLayout wait_processing;

    private Button service;
    private Button service2;
    private Button reapplication;
    private Button revoke;
    /**
     * Status panel shown for codes 11 or 19; the two EditTexts below supply the carrier and
     * tracking number that sure submits.
     */
    private AutoLinearLayout pending_shipment;
    private EditText et_express_company;
    private EditText et_express_number;
    private Button empty;
    private Button sure;
    /**
     * Shown for codes 12/20, 13/21 and 14/22; only the wait_sure text and examine_type change
     * between those states.
     */
    private AutoLinearLayout wait_confirmed;
    TextView wait_sure;
    TextView express_company;
    TextView express_number;
    /**
     * Shown only for codes 15/23. Calls to finish() in the click handlers still reach the Activity
     * method, because Java keeps field and method names apart.
     */
    private AutoLinearLayout finish;
    TextView refund_amount;
    TextView refund_tip;
    TextView refund_amount2;
    /**
     * Shown for both closed outcomes, 16/24 (rejected) and 17/25 (revoked).
     */
    private AutoLinearLayout not_seccess;
    TextView tv_not_seccess;

    //共有布局
    TextView store_type;
    private NoScrollGridView gv_goods;
    TextView reasons_for_refund;
    TextView price_for_refund;
    TextView application_time;
    TextView efund_no;
    /**
     * Created in initView and shared by the three requests; the first argument of RequestPost (1
     * detail, 2 revoke, 3 shipping) is passed back as what.
     */
    private RequestPostModelImpl requestPostModel;
    /**
     * These three credentials come from preferences with "" as the default and are sent with every
     * request in this class.
     */
    private String user_id;
    private String token;
    private String verify;
    private String orderid;
    /**
     * Holds "0" or "3" from the launching Intent; reapplication uses it to choose which refund
     * form to reopen.
     */
    private String type = "";
    /**
     * Goods handed in by open. They are only forwarded when the buyer reapplies; the grid shows
     * goodsList instead.
     */
    private List<OrderBean.GoodsListBean> list = new ArrayList<>();
    private String totalMoney = "";
    private String freight = "";
    /**
     * Stays null until getdata succeeds, so the service buttons do nothing before the first detail
     * reply.
     */
    private String phone;
    /**
     * The goods list is cast to Serializable, so callers must pass a serializable List such as
     * ArrayList, or the cast throws ClassCastException.
     */
    public static void open(String type, String orderid, Context mContext, List<OrderBean.GoodsListBean> list, String totalMoney, String freight) {
        Intent intent = new Intent(mContext, SalesDetailsActivity.class);
        intent.putExtra("list", (Serializable) list);
        intent.putExtra("type", type);
        intent.putExtra("orderid", orderid);
        intent.putExtra("totalMoney", totalMoney);
        intent.putExtra("freight", freight);
        mContext.startActivity(intent);
    }


    /**
     * Reads every extra and credential before any listener can fire, so the request handlers never
     * see unset ids.
     */
    @Override
    public void initView() {
        setStatusBar();
        setLightStatusBarColor(this);
        requestPostModel = new RequestPostModelImpl();
        totalMoney = getIntent().getStringExtra("totalMoney");
        freight=getIntent().getStringExtra("freight");
        orderid = getIntent().getStringExtra("orderid");
        type = getIntent().getStringExtra("type");
        list = (List<OrderBean.GoodsListBean>) getIntent().getSerializableExtra("list");
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");
        title = (AutoRelativeLayout) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);
        examine = (AutoLinearLayout) findViewById(R.id.examine);
        examine_type = (TextView) findViewById(R.id.examine_type);
        examine_type_line = (TextView) findViewById(R.id.examine_type_line);
        wait_processing = (AutoLinearLayout) findViewById(R.id.wait_processing);
        service = (Button) findViewById(R.id.service);
        service2 = (Button) findViewById(R.id.service2);
        reapplication = (Button) findViewById(R.id.reapplication);
        revoke = (Button) findViewById(R.id.revoke);
        pending_shipment = (AutoLinearLayout) findViewById(R.id.pending_shipment);
        et_express_company = (EditText) findViewById(R.id.et_express_company);
        et_express_number = (EditText) findViewById(R.id.et_express_number);
        empty = (Button) findViewById(R.id.empty);
        sure = (Button) findViewById(R.id.sure);
        wait_confirmed = (AutoLinearLayout) findViewById(R.id.wait_confirmed);
        wait_sure = (TextView) findViewById(R.id.wait_sure);
        express_company = (TextView) findViewById(R.id.express_company);
        express_number = (TextView) findViewById(R.id.express_number);
        finish = (AutoLinearLayout) findViewById(R.id.finish);
        refund_amount = (TextView) findViewById(R.id.refund_amount);
        refund_tip = (TextView) findViewById(R.id.refund_tip);
        refund_amount2 = (TextView) findViewById(R.id.refund_amount2);
        not_seccess = (AutoLinearLayout) findViewById(R.id.not_seccess);
        tv_not_seccess = (TextView) findViewById(R.id.tv_not_seccess);
        store_type = (TextView) findViewById(R.id.store_type);
        gv_goods = (NoScrollGridView) findViewById(R.id.gv_goods);
        reasons_for_refund = (TextView) findViewById(R.id.reasons_for_refund);
        price_for_refund = (TextView) findViewById(R.id.price_for_refund);
        application_time = (TextView) findViewById(R.id.application_time);
        efund_no = (TextView) findViewById(R.id.efund_no);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Both service buttons open the same contact dialog, and only once getdata has stored a
        // non-empty phone.
        service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (phone != null && !phone.equals("")) {
                    showdialog(phone);
                }
            }
        });
        service2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (phone != null && !phone.equals("")) {
                    showdialog(phone);
                }
            }
        });
        // finish() only schedules the close, so the form still opens with this Activity as its
        // context. A type other than "0" or "3" just closes the screen.
        reapplication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                if (type.equals("0")) {
                    RefundActivity.open(orderid, SalesDetailsActivity.this, "0", list,totalMoney,freight);
                } else if (type.equals("3")) {
                    ApplicationForRefundActivity.open(orderid, SalesDetailsActivity.this, "3", list,totalMoney,freight);
                }
            }
        });
        // Posts a revoke for this order. On a "yes" status it reloads the details so the panels
        // show the new state; otherwise it toasts the server msg.
        revoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> params = new HashMap<>();
                params.put("userId", user_id);
                params.put("verify", verify);
                params.put("token", token);
                params.put("id", orderid);
                requestPostModel.RequestPost(2, "https://shop.example/app/buyer/order_return_revoke.htm", params, new OnRequestListener() {
                    public void onSuccess(int what, String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.getString("status");
                            if (status.equals("yes")) {
                                getdata();
                            } else {
                                ToastUtils.showShort(jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    public void onError(int what, String error) {

                    }
                });
            }
        });
        // Clears both shipping inputs and restores their prompts, leaving the panel ready for new
        // entry.
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_express_company.setText("");
                et_express_company.setHint("输入快递公司");
                et_express_number.setText("");
                et_express_number.setHint("输入快递单号");
            }
        });
        // Checks the carrier first and the tracking number second, and shows only the first
        // failure. With both fields empty, only the carrier prompt appears and no request is sent.
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean toast = true;
                if (et_express_company.getText().toString().equals("")) {
                    toast = false;
                    ToastUtils.showShort("请输入快递公司");
                }
                if (et_express_number.getText().toString().equals("")) {
                    if (toast) {
                        toast = false;
                        ToastUtils.showShort("请输入快递单号");
                    }
                }
                if (toast) {
                    Map<String, String> params = new HashMap<>();
                    params.put("userId", user_id);
                    params.put("verify", verify);
                    params.put("token", token);
                    params.put("id", orderid);
                    params.put("returnExpressName", et_express_company.getText().toString());
                    params.put("returnExpressNumber", et_express_number.getText().toString());
                    // Submits the buyer's return shipment. A "yes" reply reloads the details; any
                    // other status is ignored without a message, unlike revoke.
                    requestPostModel.RequestPost(3, "https://shop.example/app/buyer/order_return_deliver.htm", params, new OnRequestListener() {
                        public void onSuccess(int what, String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String status = jsonObject.getString("status");
                                if (status.equals("yes")) {
                                    getdata();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                        public void onError(int what, String error) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a full-width dialog anchored to the bottom of the screen with a messaging option, a
     * call option and a close row. The phone parameter shadows the field of the same name, so the
     * dialler URI below uses the value passed in.
     */
    private void showdialog(String phone) {
        final Dialog dialog = new Dialog(this, R.style.AlertDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_service_call, null);
        //获得dialog的window窗口
        Window window = dialog.getWindow();
        //设置dialog在屏幕底部
        window.setGravity(Gravity.BOTTOM);
        //设置dialog弹出时的动画效果，从屏幕底部向上弹出
        window.setWindowAnimations(R.style.AnimBottom);
        // Zero decor padding, together with MATCH_PARENT width, lets the sheet span the screen
        // edge to edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        //获得window窗口的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置窗口宽度为充满全屏
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        //设置窗口高度为包裹内容
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //将属性设置给窗口
        window.setAttributes(lp);
        dialog.setContentView(view);
        AutoRelativeLayout qq;
        AutoRelativeLayout call;
        AutoRelativeLayout dismiss;
        qq = (AutoRelativeLayout) view.findViewById(R.id.qq);
        call = (AutoRelativeLayout) view.findViewById(R.id.call);
        dismiss = (AutoRelativeLayout) view.findViewById(R.id.rl_dismiss);
        dialog.show();
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens a chat only when the messaging app's package is installed; otherwise it
                // shows a toast.
                if (checkApkExist(SalesDetailsActivity.this, "com.tencent.mobileqq")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789"));
                    startActivity(intent);
                } else {
                    ToastUtils.showShort("本机未安装QQ应用");
                }
            }
        });
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Asks for CALL_PHONE at runtime with request code 100. ACTION_CALL dials at once,
                // so it runs only after the grant; a denial shows the library's tips dialog.
                XPermission.requestPermissions(SalesDetailsActivity.this, 100, new String[]{Manifest
                        .permission.CALL_PHONE}, new XPermission.OnPermissionListener() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onPermissionGranted() {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:" + phone);
                        intent.setData(data);
                        startActivity(intent);
                    }

                    @Override
                    public void onPermissionDenied() {
                        XPermission.showTipsDialog(SalesDetailsActivity.this);
                    }
                });
            }
        });
    }

    /**
     * Returns false for a null or empty name. Otherwise getApplicationInfo throws
     * NameNotFoundException for an unknown package, which becomes false, so reaching the next line
     * means the package is known.
     */
    public boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)) return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The first detail load; later reloads come from the revoke and shipping handlers.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        getdata();
    }

    /**
     * Reused on every reload and cleared before it is refilled, so calling getdata repeatedly does
     * not duplicate images. Only goodsPath is copied into each bean.
     */
    List<OrderBean.GoodsListBean> goodsList = new ArrayList<>();

    /**
     * On a "yes" reply this fills the shared fields, rebuilds the image grid and shows one panel.
     * A JSONException from any missing key stops the update partway through, leaving the earlier
     * fields set.
     */
    private void getdata() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", user_id);
        params.put("verify", verify);
        params.put("token", token);
        params.put("id", orderid);
        requestPostModel.RequestPost(1, "https://shop.example/app/buyer/order_return_detail.htm", params, new OnRequestListener() {
            public void onSuccess(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("yes")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("goodsList");
                        // The stored number is what the service buttons and the dial action later
                        // use.
                        phone=jsonObject.getString("selfLiftingPhone");
                        goodsList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            OrderBean.GoodsListBean goodsListBean = new OrderBean.GoodsListBean();
                            JSONObject object = jsonArray.getJSONObject(i);
                            goodsListBean.setGoodsPath(object.getString("goodsPath"));
                            goodsList.add(goodsListBean);
                        }
                        // A new adapter over the refilled list is set each time, so the grid
                        // redraws from scratch.
                        gv_goods.setAdapter(new SalesDetailsActivity.Adapter(SalesDetailsActivity.this, goodsList));
                        reasons_for_refund.setText(jsonObject.getString("returnReason"));
                        price_for_refund.setText(jsonObject.getString("returnMoney"));
                        application_time.setText(jsonObject.getString("returnTime"));
                        efund_no.setText(jsonObject.getString("refundOrderNo"));
                        express_company.setText("配送公司：" + jsonObject.getString("returnExpressName"));
                        express_number.setText("快递单号：" + jsonObject.getString("returnExpressNumber"));
                        // Each state has two codes, for example "10" or "18" for waiting and "11"
                        // or "19" for approved awaiting shipment. A code outside 10–25 matches no
                        // branch and leaves the panels as they were.
                        String is_zx_Status = jsonObject.getString("statusRefundCheck");
                       if (is_zx_Status.equals("10") || is_zx_Status.equals("18")) {
                           //待处理
                           examine_type.setText("等待商家处理");
                            examine_type_line.setText(jsonObject.getString("time"));
                            wait_processing.setVisibility(View.VISIBLE);
                            pending_shipment.setVisibility(View.GONE);
                            wait_confirmed.setVisibility(View.GONE);
                            finish.setVisibility(View.GONE);
                            not_seccess.setVisibility(View.GONE);
                        } else if (is_zx_Status.equals("11") || is_zx_Status.equals("19")) {
                           //审核通过未发货
                           examine_type.setText("审核通过待发货");
                            examine_type_line.setText(jsonObject.getString("time"));
                            wait_processing.setVisibility(View.GONE);
                            pending_shipment.setVisibility(View.VISIBLE);
                            wait_confirmed.setVisibility(View.GONE);
                            finish.setVisibility(View.GONE);
                            not_seccess.setVisibility(View.GONE);
                        } else if (is_zx_Status.equals("12") || is_zx_Status.equals("20")) {
                           //待确认
                           examine_type.setText("商家待确认");
                            examine_type_line.setText(jsonObject.getString("time"));
                            wait_sure.setText("你的货物已发出，等待商家确认收货");
                            wait_processing.setVisibility(View.GONE);
                            pending_shipment.setVisibility(View.GONE);
                            wait_confirmed.setVisibility(View.VISIBLE);
                            finish.setVisibility(View.GONE);
                            not_seccess.setVisibility(View.GONE);
                        } else if (is_zx_Status.equals("13") || is_zx_Status.equals("21")) {
                           //商家确认收货
                           examine_type.setText("商家确认收货");
                            wait_sure.setText("商家已确认收货，货款将原路退回");
                            examine_type_line.setText(jsonObject.getString("time"));
                            wait_processing.setVisibility(View.GONE);
                            pending_shipment.setVisibility(View.GONE);
                            wait_confirmed.setVisibility(View.VISIBLE);
                            finish.setVisibility(View.GONE);
                            not_seccess.setVisibility(View.GONE);
                        } else if (is_zx_Status.equals("14") || is_zx_Status.equals("22")) {
                           //退款中
                           examine_type.setText("退款中");
                            wait_sure.setText("商家已确认收货，货款将原路退回");
                            examine_type_line.setText(jsonObject.getString("time"));
                            wait_processing.setVisibility(View.GONE);
                            pending_shipment.setVisibility(View.GONE);
                            wait_confirmed.setVisibility(View.VISIBLE);
                            finish.setVisibility(View.GONE);
                            not_seccess.setVisibility(View.GONE);
                        } else if (is_zx_Status.equals("15")||is_zx_Status.equals("23")) {
                           //退款完成
                           examine_type.setText("退款完成");
                            wait_sure.setText("申请退货流程已完成");
                            // refund_amount and refund_amount2 both show returnMoney with a ¥
                            // prefix, for example "¥58.00" when returnMoney is "58.00".
                            refund_amount.setText("¥" + jsonObject.getString("returnMoney"));
                            // payType 0, 1 and 2 choose the channel label; any other value keeps
                            // whatever text refund_tip already had.
                            if (jsonObject.getString("payType").equals("0")) {
                               refund_tip.setText("退回支付宝：");
                            } else if (jsonObject.getString("payType").equals("1")) {
                               refund_tip.setText("退回微信：");
                            } else if (jsonObject.getString("payType").equals("2")) {
                               refund_tip.setText("退回余额：");
                            }
                            refund_amount2.setText("¥" + jsonObject.getString("returnMoney"));
                            // Closed states (15/23, 16/24, 17/25) show returnTimeEnd under the
                            // heading; open states show time.
                            examine_type_line.setText(jsonObject.getString("returnTimeEnd"));
                            wait_processing.setVisibility(View.GONE);
                            pending_shipment.setVisibility(View.GONE);
                            wait_confirmed.setVisibility(View.GONE);
                            finish.setVisibility(View.VISIBLE);
                            not_seccess.setVisibility(View.GONE);
                        } else if (is_zx_Status.equals("16")||is_zx_Status.equals("24")) {
                           //审核未通过
                           examine_type.setText("审核不通过流程关闭");
                            examine_type_line.setText(jsonObject.getString("returnTimeEnd"));
                            wait_processing.setVisibility(View.GONE);
                            pending_shipment.setVisibility(View.GONE);
                            wait_confirmed.setVisibility(View.GONE);
                            finish.setVisibility(View.GONE);
                            not_seccess.setVisibility(View.VISIBLE);
                        } else if (is_zx_Status.equals("17")||is_zx_Status.equals("25")) {
                           //撤销申请流程关闭
                           examine_type.setText("撤销申请流程关闭");
                            examine_type_line.setText(jsonObject.getString("returnTimeEnd"));
                            wait_processing.setVisibility(View.GONE);
                            pending_shipment.setVisibility(View.GONE);
                            wait_confirmed.setVisibility(View.GONE);
                            finish.setVisibility(View.GONE);
                            not_seccess.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            public void onError(int what, String error) {

            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sales_details;
    }

    /**
     * Shows one product image per entry. Only getCount and getView carry data, so the grid uses
     * the list size and the per-position image path.
     */
    private class Adapter extends BaseAdapter {
        private Context context;
        private List<OrderBean.GoodsListBean> list;

        public Adapter(Context context, List<OrderBean.GoodsListBean> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycles rows: a new row is inflated and its ImageView cached in a ViewHolder tag only
         * when convertView is null, and reused rows read the holder back from the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_send_methods_shop_goods, parent, false);
                holder.img = (ImageView) convertView.findViewById(R.id.imag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Loads the image every time, including on recycled rows, so the image from the row's
            // last use is replaced.
            Glide.with(context).load(list.get(position).getGoodsPath()).into(holder.img);
            return convertView;
        }

        class ViewHolder {
            ImageView img;
        }
    }
}
