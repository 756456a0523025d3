/*
 * Binds the cart's store list to a RecyclerView, where each row shows a store name, a store
 * checkbox and a grid of that store's goods backed by a ShoopCarGoodsAdapter over the same
 * CarBean2. Store checks write into the CarBean2 and its goods. The goods adapter also writes into
 * them, and the topcheck flag and each goods' whichId tell which side started a change. Every
 * store check change posts an EventCar of type "1" on the default EventBus.
 */
package com.renlenor.winemall.ui.fragments.carfragment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.bean.CarBean2;
import com.renlenor.winemall.ui.activitys.goodslist.BusinessGoodsListActivity;
import com.renlenor.winemall.ui.event.EventCar;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Rows come straight from the list passed in, and the adapter keeps that reference, so bean
 * changes made here are visible to whoever holds the list.
 */
public class CarListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<CarBean2> list;
    /**
     * Holds only the goods adapter made by the most recent bind; each row's GridView keeps the one
     * set on it.
     */
    private ShoopCarGoodsAdapter adapter;
    public CarListAdapter(Context context,List<CarBean2> list) {
        this.context = context;
        this.list = list;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching it to the parent, because RecyclerView attaches
        // rows itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_car_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            ((ViewHolder)holder).shop_name.setText(list.get(position).getStoreName());
            // The listener still set is the one of the store this recycled row showed before.
            ((ViewHolder)holder).check_shop.setOnCheckedChangeListener(null);
            ((ViewHolder)holder).check_shop.setChecked(list.get(position).isChecked());
            // A new goods adapter is built on every bind, so the grid shows the goods of the store
            // now at this position rather than the one the recycled row held before.
            adapter = new ShoopCarGoodsAdapter(context, list.get(position));
            ((ViewHolder)holder).gv_goods.setAdapter(adapter);
            ((ViewHolder)holder).check_store.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the store's goods list with the store id and the fixed argument "1".
                    BusinessGoodsListActivity.open(context,list.get(position).getStoreId(),"1");
                }
            });

            ((ViewHolder)holder).check_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting topcheck before toggling tells the check listener below that the
                    // change came from the store row, so an uncheck also clears each goods'
                    // whichId.
                    list.get(position).setTopcheck(true);
                    ((ViewHolder)holder).check_shop.setChecked(!list.get(position).isChecked());
                }
            });

            ((ViewHolder)holder).check_shop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking the store marks every goods in it checked, whatever each goods'
                    // state was before.
                    if (isChecked) {
                        List<CarBean2.ListGoodsBean> listGoods = list.get(position).getListGoods();
                        list.get(position).setChecked(true);
                        for (int i=0; i<listGoods.size(); i++) {
                            listGoods.get(i).setIschecked(true);
                        }
                        list.get(position).setListGoods(listGoods);
                    } else {
                        List<CarBean2.ListGoodsBean> listGoods = list.get(position).getListGoods();
                        list.get(position).setChecked(false);
                        for (int i=0; i<listGoods.size(); i++) {
                            listGoods.get(i).setIschecked(false);
                            // Only an uncheck started from the store row (topcheck set) clears
                            // whichId. With topcheck false, as the goods adapter leaves it,
                            // whichId stays in place.
                            if (list.get(position).isTopcheck()) {
                                listGoods.get(i).setWhichId("");
                            }
                        }
                        list.get(position).setListGoods(listGoods);
                    }
                    // Second pass on uncheck: goods whose whichId is still non-empty are checked
                    // again when topcheck is false. For example, with topcheck false and whichIds
                    // "0", "" and "2", goods 0 and 2 end checked and goods 1 unchecked. With
                    // topcheck true the first pass already cleared every whichId, so this loop
                    // changes nothing.
                    if (!isChecked) {
                        List<CarBean2.ListGoodsBean> listGoods = list.get(position).getListGoods();
                        for (int i=0; i<listGoods.size(); i++) {
                            // Calls equals on getWhichId, so it must not be null; the goods
                            // adapter sets it to a position string or "" on each bind.
                            if (!listGoods.get(i).getWhichId().equals("")) {
                                if (!list.get(position).isTopcheck()) {
                                    listGoods.get(i).setIschecked(true);
                                } else {
                                    listGoods.get(i).setIschecked(false);
                                }
                            }
                        }
                        list.get(position).setListGoods(listGoods);
                    }
                    // Posted after the bean changes so that anything receiving the event sees the
                    // new check state.
                    EventCar eventCar = new EventCar();
                    eventCar.setType("1");
                    EventBus.getDefault().post(eventCar);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        GridView gv_goods;
        CheckBox check_shop;
        TextView shop_name;
        AutoLinearLayout check_rl,check_store;
        public ViewHolder(View itemView) {
            super(itemView);
            gv_goods=(GridView) itemView.findViewById(R.id.gv_goods);
            check_shop=(CheckBox) itemView.findViewById(R.id.check_shop);
            shop_name=(TextView) itemView.findViewById(R.id.shop_name);
            check_rl=(AutoLinearLayout)itemView.findViewById(R.id.check_rl);
            check_store=(AutoLinearLayout) itemView.findViewById(R.id.check_store);
        }
    }
}
