/*
 * Shows the goods of one order as a grid of images and offers up to three refund options, each
 * forwarding the same order id, goods list, total money and freight to RefundActivity with a
 * different code. Callers start it through open, which packs those values into intent extras, and
 * initView reads them back under the same keys. initView also binds the views, sets the third
 * option's visibility from the incoming type and attaches click handling. onClick maps each
 * option's view id to its code string.
 */
package com.renlenor.winemall.ui.activitys.applicationForrefund;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlenor.winemall.R;
import com.renlenor.winemall.bean.OrderBean;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.youth.xframe.widget.NoScrollGridView;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApplicationForRefundActivity extends BaseActivity implements View.OnClickListener {

    AutoRelativeLayout title;
    ImageView back;
    TextView storeType;
    NoScrollGridView gvGoods;
 AutoRelativeLayout wqsjtk;
 AutoRelativeLayout wztjtk;
 AutoRelativeLayout sdhthtk;
    private List<OrderBean.GoodsListBean> list = new ArrayList<>();
    private String type;
    private String orderid;
    private String TotalMoney = "";
    private String Freight = "";
    /**
     * The list is cast to Serializable for putExtra, so the List a caller passes must be
     * serializable at runtime, as ArrayList is; the extra keys here must match the ones initView
     * reads.
     */
    public static void open(String orderid, Context context, String type, List<OrderBean.GoodsListBean> list, String TotalMoney, String Freight) {
        context.startActivity(new Intent(context, ApplicationForRefundActivity.class).putExtra("list", (Serializable) list)
                .putExtra("type", type).putExtra("totalMoney", TotalMoney).putExtra("freight", Freight).putExtra("orderid", orderid));

    }

    @Override
    public void initView() {
        setStatusBar();
        setLightStatusBarColor(this);
        type = getIntent().getStringExtra("type");
        TotalMoney = getIntent().getStringExtra("totalMoney");
        Freight = getIntent().getStringExtra("freight");
        orderid = getIntent().getStringExtra("orderid");
        // Unchecked cast back to the list that open stored as a Serializable extra.
        list = (List<OrderBean.GoodsListBean>) getIntent().getSerializableExtra("list");
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        storeType = findViewById(R.id.store_type);
        gvGoods = findViewById(R.id.gv_goods);
        wqsjtk = findViewById(R.id.wqsjtk);
        wztjtk = findViewById(R.id.wztjtk);
        sdhthtk = findViewById(R.id.sdhthtk);
        // Only "2" hides and only "3" shows the third option; any other type leaves it at the
        // visibility the layout declares.
        if (type.equals("2")) {
            sdhthtk.setVisibility(View.GONE);
        }else if(type.equals("3")){
            sdhthtk.setVisibility(View.VISIBLE);
        }
        back.setOnClickListener(this);
        wqsjtk.setOnClickListener(this);
        wztjtk.setOnClickListener(this);
        sdhthtk.setOnClickListener(this);
        // The grid adapter gets the same list that onClick later forwards to RefundActivity.
        gvGoods.setAdapter(new Adapter(this, list));
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_application_for_refund;
    }

    @Override
    public void onClick(View v) {
        // All three options pass identical extras and differ only in the code "0", "1" or "2".
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.wqsjtk:
                RefundActivity.open(orderid,this, "0", list,TotalMoney,Freight);
                break;
            case R.id.wztjtk:
                RefundActivity.open(orderid,this, "1", list,TotalMoney,Freight);
                break;
            case R.id.sdhthtk:
                RefundActivity.open(orderid,this, "2", list,TotalMoney,Freight);
                break;
        }
    }

    /**
     * Renders each goods entry as a single image; the row count is the size of the list passed in.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates the item layout only when no recycled view is offered and caches its
            // ImageView in the view's tag, so reused views skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_send_methods_shop_goods, parent, false);
                viewHolder.img = convertView.findViewById(R.id.imag);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Loads the entry's goods path into the cached ImageView; Glide replaces any earlier
            // request bound to that recycled view.
            Glide.with(context).load(list.get(position).getGoodsPath()).into(viewHolder.img);
            return convertView;
        }

        class ViewHolder {

            private ImageView img;
        }
    }
}
