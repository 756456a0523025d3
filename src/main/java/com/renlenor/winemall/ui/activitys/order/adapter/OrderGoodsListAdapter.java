/*
 * Fills one row per goods item of an order with the name, unit label, quantity and price text,
 * plus an image loaded with Glide. Rows are recycled through a ViewHolder stored in the view's
 * tag. Clicking a row opens one of three goods detail screens, chosen by the item's detailType.
 */
package com.renlenor.winemall.ui.activitys.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlenor.winemall.R;
import com.renlenor.winemall.bean.OrderBean;
import com.renlenor.winemall.ui.activitys.goodsdetail.PGGoodsDetailActivity;
import com.renlenor.winemall.ui.activitys.goodslist.BusinessGoodsDetailActivity;
import com.renlenor.winemall.ui.activitys.goodslist.TYGoodsDetailsActivity;

import java.util.List;

public class OrderGoodsListAdapter extends BaseAdapter {

    private Context context;
    private List<OrderBean.GoodsListBean> goodsList;

    /**
     * Keeps the caller's list reference, and getCount reads its size on each call, so the list
     * must not be null.
     */
    public OrderGoodsListAdapter(Context context, List<OrderBean.GoodsListBean> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        // getView reads goodsList directly by position and does not go through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its views looked up only once; a recycled row reuses the
        // holder stored as its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_goods_list, parent, false);
            holder.goodsImage=convertView.findViewById(R.id.goods_image);
            holder.goods_name=convertView.findViewById(R.id.goods_name);
            holder.price=convertView.findViewById(R.id.price);
            holder.number=convertView.findViewById(R.id.number);
            holder.company=convertView.findViewById(R.id.company);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        holder.company.setText("元/"+goodsList.get(position).getCompany());
        holder.goods_name.setText(goodsList.get(position).getGoodsName());
        // Whole-number prices drop the decimals: "25.0" parses to 25.0, 25.0 % 1 is 0, so "25" is
        // shown, while "25.5" is shown as received. Price text that is not numeric makes
        // parseDouble throw NumberFormatException.
        if(Double.parseDouble(goodsList.get(position).getGoodsPrice())%1==0){
            holder.price.setText(((int)Double.parseDouble(goodsList.get(position).getGoodsPrice()))+"");
        }else {
            holder.price.setText(goodsList.get(position).getGoodsPrice());
        }
        holder.number.setText("x"+goodsList.get(position).getNumber());

        Glide.with(context).load(goodsList.get(position).getGoodsPath()).into(holder.goodsImage);

        // The listener is set again on every bind, so a recycled row opens the item at its current
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // detailType values "1", "0" and "2" each open a different detail screen; any
                // other value makes the click do nothing, and a null detailType would throw.
                if (goodsList.get(position).getDetailType().equals("1")) {
                    BusinessGoodsDetailActivity.open(context, goodsList.get(position).getGoodsId(),
                            goodsList.get(position).getGoodsName());
                } else if (goodsList.get(position).getDetailType().equals("0")) {
                    TYGoodsDetailsActivity.open(context,goodsList.get(position).getGoodsId(),
                            goodsList.get(position).getGoodsName(),"1");

                } else if (goodsList.get(position).getDetailType().equals("2")) {
                    PGGoodsDetailActivity.open(context, goodsList.get(position).getGoodsId(),"2");
                }
            }
        });
        return convertView;
    }
    class ViewHolder{
        TextView goods_name,price,number,company;
        ImageView goodsImage;

    }
}
