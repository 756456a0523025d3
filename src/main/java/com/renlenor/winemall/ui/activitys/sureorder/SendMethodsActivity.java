/*
 * Lets the user pick one of two delivery modes for an order and sends the choice back over
 * EventBus. The goods list arrives through open() as a serializable extra and is shown one row per
 * shop, with that shop's pickup address, pickup phone and a grid of product images. The list is
 * visible only while the ziti button is selected. The choice is kept in the type field and read
 * only when the sure button is pressed: it is posted in a SendMethodsEvent and the screen then
 * closes.
 */
package com.renlenor.winemall.ui.activitys.sureorder;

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
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.bean.CollectGoodsBean;
import com.renlenor.winemall.event.SendMethodsEvent;
import com.renlenor.winemall.ui.activitys.sureorder.adapter.SendMethodsGoodsAdapter;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.view.recycleview.MaxRecycleView;
import com.youth.xframe.widget.NoScrollGridView;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SendMethodsActivity extends BaseActivity {


    ImageView back;
    Button kuaidi;
    Button ziti;
    MaxRecycleView rc_goods;
    Button sure;
    private ScrollView scroll_goods;
    private List<CollectGoodsBean> list;
    private OrderAdapter adapter;
    /**
     * Starts at "0" to match the kuaidi button, so pressing sure without tapping either button
     * still sends "0".
     */
    private String type = "0";



    /**
     * The cast to Serializable throws ClassCastException if the passed List type does not
     * implement it; ArrayList does, for example.
     */
    public static void open(Context context,List<CollectGoodsBean> list) {
        Intent intent = new Intent(context, SendMethodsActivity.class);
        intent.putExtra("list",(Serializable) list);
        context.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_send_methods;
    }

    @Override
    public void initView() {
        //设置状态栏透明
        setStatusBar();
        //设置状态栏字体颜色
        setLightStatusBarColor(this);

        // Reads back the list that open() stored under "list"; this screen is meant to be started
        // through open() so that this extra is present for OrderAdapter.
        list= (List<CollectGoodsBean>) getIntent().getSerializableExtra("list");
        back = (ImageView) findViewById(R.id.back);
        kuaidi = (Button) findViewById(R.id.kuaidi);
        ziti = (Button) findViewById(R.id.ziti);
        scroll_goods = (ScrollView) findViewById(R.id.scroll_goods);
        rc_goods = (MaxRecycleView) findViewById(R.id.rc_goods);
        // Tells the RecyclerView that changes to its items do not change its own size, so it can
        // skip re-measuring itself on item updates.
        rc_goods.setHasFixedSize(true);
        // This layout manager refuses vertical scrolling, so the RecyclerView never scrolls by
        // itself; the enclosing scroll_goods ScrollView scrolls the rows instead.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rc_goods.setLayoutManager(linearLayoutManager);
        rc_goods.setItemAnimator(new DefaultItemAnimator());
        sure = (Button) findViewById(R.id.sure);

        adapter = new OrderAdapter(this, list);
        rc_goods.setAdapter(adapter);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Marks ziti as selected by swapping the two button backgrounds, reveals the per-shop
        // pickup list, and records type "1".
        ziti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kuaidi.setBackgroundResource(R.drawable.button_stly7);
                ziti.setBackgroundResource(R.drawable.button_stly8);
                scroll_goods.setVisibility(View.VISIBLE);
                type = "1";
            }
        });
        // The opposite of the ziti handler: it restores the backgrounds, hides the pickup list,
        // and sets type back to "0".
        kuaidi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kuaidi.setBackgroundResource(R.drawable.button_stly8);
                ziti.setBackgroundResource(R.drawable.button_stly7);
                scroll_goods.setVisibility(View.GONE);
                type = "0";
            }
        });
        // Any subscriber registered on the default EventBus receives the event before this screen
        // closes. The name is the same fixed pickup label whichever type is sent.
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendMethodsEvent sendMethodsEvent = new SendMethodsEvent();
                sendMethodsEvent.setType(type);
                sendMethodsEvent.setName("星河体验店自提");
                EventBus.getDefault().post(sendMethodsEvent);
                finish();
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Builds one row per CollectGoodsBean, and each row nests its own grid adapter over that
     * bean's detail items.
     */
    private class OrderAdapter extends RecyclerView.Adapter{
        private Context context;
        private  List<CollectGoodsBean> list;
        private SendMethodsGoodsAdapter adapter;
        public OrderAdapter(Context context,List<CollectGoodsBean> list){
            this.context = context;
            this.list = list;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_send_methods_goods,parent,false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof ViewHolder){
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.shopName.setText(list.get(position).getName());
                viewHolder.zitiAddress.setText(list.get(position).getSelfLiftAddress());
                viewHolder.zitiPhone.setText(list.get(position).getSelfLiftPhone());
                // Builds a new grid adapter on every bind because a recycled row must now show a
                // different shop's goods. The field therefore holds only the most recently bound
                // grid's adapter.
                adapter = new SendMethodsGoodsAdapter(context,list.get(position).getDetail_data());
                viewHolder.gvGoods.setAdapter(adapter);
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            TextView shopName,zitiAddress,zitiPhone;
            NoScrollGridView gvGoods;
            public ViewHolder(View itemView) {
                super(itemView);
                shopName = itemView.findViewById(R.id.shop_name);
                zitiAddress = itemView.findViewById(R.id.ziti_address);
                zitiPhone = itemView.findViewById(R.id.ziti_phone);
                gvGoods = itemView.findViewById(R.id.gv_goods);
            }
        }
    }
}
