/*
 * Shows the detail of one merchant order, chosen by an order id passed through open together with
 * a status code and a distribution type. initView first reads these extras and the stored login
 * values. It then picks the visible sections from the status: 0 awaiting payment, 1 awaiting
 * shipment, 2 awaiting receipt or pickup, 3 completed. The delivery type chooses between the
 * delivery address block and the self-pickup block. initData then calls getdata, which posts the
 * id and credentials to the order detail endpoint. On status "yes" it fills the text fields and
 * appends the goods into the list shared with the grid adapter. From an awaiting-shipment order
 * the ship button opens FaHuoActivity and closes this screen.
 */
package com.renlenor.winemall.ui.fragments.businessorderfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.bean.OrderBean;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.FaHuoActivity;
import com.renlenor.winemall.ui.activitys.order.adapter.OrderGoodsListAdapter;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.view.NoScrollGridView;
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
 * The layout id comes from getLayoutId. The bound views, the adapter and the request state are set
 * up in initView.
 */
public class BusinessOrderDetailActivity extends BaseActivity {


    ImageView back;
    ImageView orderImageType;
    TextView orderType;
    TextView time;
    NoScrollGridView orderGoodsList;
    TextView waitPayPrice;
    TextView shiPrice;
    TextView orderNumber;
    TextView orderTime;
    TextView name;
    TextView phone;
    TextView orderPhone;
    TextView address;
    TextView payTime;
    TextView sendTime;
    TextView finishTime;
    TextView waitSure;
    Button faHuo;
    AutoRelativeLayout faShou;

    private OrderGoodsListAdapter adapter;
    private long mMin = 60;
    private long mSecond = 0;
    private boolean isRun = true;
    private String type;
    AutoRelativeLayout rlWaitPay;
    TextView zitiAddress;
    TextView zitiPhone;
    TextView zitiName;
    TextView tvZitiphone;
    AutoLinearLayout llZitiAddress;
    AutoLinearLayout llPayTime;
    AutoLinearLayout llSendTime;
    AutoLinearLayout llFinishTime;
    AutoLinearLayout rlZiti;
    AutoLinearLayout notZiti;
    AutoLinearLayout shifu;
    private RequestPostModelImpl requestPostModel;
    private String user_id;
    private String verify;
    private String token;
    private String distributionType;// 0 配送、1自提
    private String id;

    /**
     * The grid adapter and getdata share this list. Items appended to it show up after
     * notifyDataSetChanged.
     */
    List<OrderBean.GoodsListBean> goodsList = new ArrayList<>();

    /**
     * The extra keys must match the ones read in initView. type must be non-null, because initView
     * calls equals on it. distributionType must be non-null when type is "0" or "2".
     */
    public static void open(Context context, String type, String distributionType,String id) {
        Intent intent = new Intent(context, BusinessOrderDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("distributionType", distributionType);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_business_order_detail;
    }

    @Override
    public void initView() {
        // These extras are read first because the visibility branches below and the request in
        // getdata depend on them.
        type = getIntent().getStringExtra("type");
        distributionType = getIntent().getStringExtra("distributionType");
        id = getIntent().getStringExtra("id");
        setStatusBar();
        setLightStatusBarColor(this);
        requestPostModel = new RequestPostModelImpl();
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");

        zitiAddress = (TextView) findViewById(R.id.ziti_address);
        zitiPhone = (TextView) findViewById(R.id.ziti_phone);
        zitiName = (TextView) findViewById(R.id.ziti_name);
        tvZitiphone = (TextView) findViewById(R.id.tv_zitiphone);
        back = (ImageView) findViewById(R.id.back);
        orderImageType = (ImageView) findViewById(R.id.order_image_type);
        orderType = (TextView) findViewById(R.id.order_type);
        time = (TextView) findViewById(R.id.time);
        orderGoodsList = (NoScrollGridView) findViewById(R.id.order_goods_list);
        waitPayPrice = (TextView) findViewById(R.id.wait_pay_price);
        shiPrice = (TextView) findViewById(R.id.shi_price);
        orderNumber = (TextView) findViewById(R.id.order_number);
        orderTime = (TextView) findViewById(R.id.order_time);
        name = (TextView) findViewById(R.id.name);
        phone = (TextView) findViewById(R.id.phone);
        orderPhone = (TextView) findViewById(R.id.order_phone);
        address = (TextView) findViewById(R.id.address);
        payTime = (TextView) findViewById(R.id.pay_time);
        sendTime = (TextView) findViewById(R.id.send_time);
        finishTime = (TextView) findViewById(R.id.finish_time);
        waitSure = (TextView) findViewById(R.id.wait_sure);
        faHuo = (Button) findViewById(R.id.fa_huo);
        faShou = (AutoRelativeLayout) findViewById(R.id.fa_shou);
        rlWaitPay = (AutoRelativeLayout) findViewById(R.id.rl_wait_pay);
        llPayTime = (AutoLinearLayout) findViewById(R.id.ll_pay_time);
        llSendTime = (AutoLinearLayout) findViewById(R.id.ll_send_time);
        llFinishTime = (AutoLinearLayout) findViewById(R.id.ll_finish_time);
        rlZiti = (AutoLinearLayout) findViewById(R.id.rl_ziti);
        notZiti = (AutoLinearLayout) findViewById(R.id.not_ziti);
        shifu = (AutoLinearLayout) findViewById(R.id.shifu);
        // The adapter is created over the still-empty goodsList. getdata later fills the same list
        // instance.
        adapter = new OrderGoodsListAdapter(BusinessOrderDetailActivity.this, goodsList);
        orderGoodsList.setAdapter(adapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // An order type other than "0" to "3" matches no branch. The layout's default visibility
        // and texts then stay as they are.
        if (type.equals("0")) {
            orderType.setText("待付款");
            // A distributionType of "0" means delivery and shows the address block (notZiti). Any
            // other value shows the self-pickup block (rlZiti).
            if (distributionType.equals("0")) {
                rlZiti.setVisibility(View.GONE);
                notZiti.setVisibility(View.VISIBLE);
            } else {
                rlZiti.setVisibility(View.VISIBLE);
                notZiti.setVisibility(View.GONE);
            }
            orderImageType.setImageResource(R.drawable.waitpay);
            rlWaitPay.setVisibility(View.VISIBLE);
            faShou.setVisibility(View.GONE);
            llPayTime.setVisibility(View.GONE);
            llSendTime.setVisibility(View.GONE);
            llFinishTime.setVisibility(View.GONE);
        } else if (type.equals("1")) {
            orderType.setText("待发货");
            orderImageType.setImageResource(R.drawable.dfhicon);
            // This fixed elapsed-time text is replaced by the server's alreadyTime value when
            // getdata succeeds.
            time.setText("已付款2天08小时");
            rlZiti.setVisibility(View.GONE);
            notZiti.setVisibility(View.VISIBLE);
            rlWaitPay.setVisibility(View.GONE);
            // faShou is visible for types 1, 2 and 3. Inside it only type 1 shows the ship button;
            // types 2 and 3 show the waitSure label instead.
            faShou.setVisibility(View.VISIBLE);
            faHuo.setVisibility(View.VISIBLE);
            waitSure.setVisibility(View.GONE);
            llPayTime.setVisibility(View.VISIBLE);
            llSendTime.setVisibility(View.GONE);
            llFinishTime.setVisibility(View.GONE);
        } else if (type.equals("2")) {
            // For type 2, "0" is a delivery in progress and shows the send time. Any other value
            // is an order waiting for pickup, and the elapsed-time line is hidden.
            if (distributionType.equals("0")) {
                orderType.setText("待收货");
                orderImageType.setImageResource(R.drawable.dfhicon);
                time.setText("已发货2天08小时");
                rlZiti.setVisibility(View.GONE);
                notZiti.setVisibility(View.VISIBLE);
                rlWaitPay.setVisibility(View.GONE);
                faShou.setVisibility(View.VISIBLE);
                faHuo.setVisibility(View.GONE);
                waitSure.setVisibility(View.VISIBLE);
                waitSure.setText("待收货/配送中");
                llPayTime.setVisibility(View.VISIBLE);
                llSendTime.setVisibility(View.VISIBLE);
                llFinishTime.setVisibility(View.GONE);
            } else {
                orderType.setText("待自提订单");
                orderImageType.setImageResource(R.drawable.dztdd);
                rlZiti.setVisibility(View.VISIBLE);
                notZiti.setVisibility(View.GONE);
                time.setVisibility(View.GONE);

                rlWaitPay.setVisibility(View.GONE);
                faShou.setVisibility(View.VISIBLE);
                faHuo.setVisibility(View.GONE);
                waitSure.setVisibility(View.VISIBLE);
                waitSure.setText("待自提");
                llPayTime.setVisibility(View.VISIBLE);
                llSendTime.setVisibility(View.GONE);
                llFinishTime.setVisibility(View.GONE);
            }

        } else if (type.equals("3")) {
            // A completed order is the only state that shows all three timestamps: pay, send and
            // finish.
            orderType.setText("订单已完成");
            orderImageType.setImageResource(R.drawable.ddwcicon);
            time.setVisibility(View.GONE);
            rlZiti.setVisibility(View.GONE);
            notZiti.setVisibility(View.VISIBLE);
            rlWaitPay.setVisibility(View.GONE);
            faShou.setVisibility(View.VISIBLE);
            faHuo.setVisibility(View.GONE);
            waitSure.setVisibility(View.VISIBLE);
            waitSure.setText("已完成");
            llPayTime.setVisibility(View.VISIBLE);
            llSendTime.setVisibility(View.VISIBLE);
            llFinishTime.setVisibility(View.VISIBLE);
        }

        // Opens the shipping screen for this order id, then finishes this activity so it is not
        // left beneath the shipping screen.
        faHuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaHuoActivity.open(BusinessOrderDetailActivity.this,id);
                finish();
            }
        });

    }

    /**
     * initData only starts the network load. All view setup has been done in initView.
     */
    @Override
    public void initData(Bundle savedInstanceState) {

        getdata();
    }

    /**
     * getdata uses the requestPostModel, the credentials and the id set in initView, so initView
     * must have run before this is called.
     */
    private void getdata() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", user_id);
        map.put("verify", verify);
        map.put("token", token);
        map.put("id", id);

        requestPostModel.RequestPost(1, "https://app.mall.example/app/buyer/order_detail.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int what, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Only status "yes" is handled. Any other status, and onError, leave the
                    // screen with the placeholders set in initView.
                    if (object.getString("status").equals("yes")) {
                        time.setText("支付剩余时间"+object.getString("time")+"分钟");
                        // Each getString throws JSONException if its key is missing. The fields
                        // set before the missing key keep their new values. The catch then skips
                        // every later field and the goods list.
                        orderNumber.setText(object.getString("orderNo"));
                        orderTime.setText(object.getString("addTime"));
                        sendTime.setText(object.getString("deliverTime"));
                        payTime.setText(object.getString("payTime"));
                        finishTime.setText(object.getString("collectTime"));
                        zitiAddress.setText(object.getString("selfLiftingAddress"));
                        zitiPhone.setText(object.getString("selfLiftingPhone"));
                        // The same totalMoney value is shown both as the amount due and as the
                        // amount actually paid.
                        waitPayPrice.setText(object.getString("totalMoney"));
                        shiPrice.setText(object.getString("totalMoney"));
                        zitiName.setText(object.getString("distributionName"));
                        tvZitiphone.setText(object.getString("distributionPhone"));
                        name.setText(object.getString("trueName"));
                        phone.setText(object.getString("phone"));
                        address.setText(object.getString("addRess"));
                        orderPhone.setText(object.getString("userName"));
                        time.setText(object.getString("alreadyTime"));
                        JSONArray jsonArray = object.getJSONArray("goodsList");
                        // Each array element becomes a GoodsListBean with five string fields and
                        // is appended to the existing contents of goodsList. With an empty array
                        // nothing is added.
                        for (int i = 0;i<jsonArray.length();i++){
                            OrderBean.GoodsListBean goodsListBean = new OrderBean.GoodsListBean();
                            JSONObject goodsObject = jsonArray.getJSONObject(i);
                            goodsListBean.setCompany(goodsObject.getString("company"));
                            goodsListBean.setGoodsName(goodsObject.getString("goodsName"));
                            goodsListBean.setNumber(goodsObject.getString("number"));
                            goodsListBean.setGoodsPath(goodsObject.getString("goodsPath"));
                            goodsListBean.setGoodsPrice(goodsObject.getString("goodsPrice"));
                            goodsList.add(goodsListBean);
                        }
                        // initView already created the adapter over goodsList, so a successful
                        // load normally refreshes it in place.
                        if (adapter == null) {
                            adapter = new OrderGoodsListAdapter(BusinessOrderDetailActivity.this, goodsList);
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
            public void onError(int what, String result) {

            }
        });
    }
}
