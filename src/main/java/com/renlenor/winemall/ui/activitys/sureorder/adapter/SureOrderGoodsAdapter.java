/*
 * Renders the goods lines of an order-confirmation list, showing the image, name, price, quantity
 * and company of each detail item. Items whose isIsishui flag is set are drawn in grey with the
 * iv_bg overlay shown, and all others in darker text with the overlay hidden. Tapping a line opens
 * a goods detail screen, and getDetailType picks which one.
 */
package com.renlenor.winemall.ui.activitys.sureorder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlenor.winemall.R;
import com.renlenor.winemall.bean.CollectGoodsBean;
import com.renlenor.winemall.ui.activitys.goodsdetail.PGGoodsDetailActivity;
import com.renlenor.winemall.ui.activitys.goodslist.BusinessGoodsDetailActivity;
import com.renlenor.winemall.ui.activitys.goodslist.TYGoodsDetailsActivity;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.List;

public class SureOrderGoodsAdapter extends BaseAdapter {
    private Context context;
    private List<CollectGoodsBean.DetailDataBean> list;

    public SureOrderGoodsAdapter(Context context,List<CollectGoodsBean.DetailDataBean> list){
        this.context = context;
        this.list = list;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Finding the five child views happens only when a cell is first inflated. Recycled cells
        // reuse the holder kept in the tag.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView =  LayoutInflater.from(context).inflate(R.layout.item_sure_order_goods,parent,false);
            viewHolder.goods_image = convertView.findViewById(R.id.goods_image);
            viewHolder.goods_name = convertView.findViewById(R.id.goods_name);
            viewHolder.price = convertView.findViewById(R.id.price);
            viewHolder.number = convertView.findViewById(R.id.number);
            viewHolder.company = convertView.findViewById(R.id.company);
            viewHolder.iv_bg = convertView.findViewById(R.id.iv_bg);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the overlay visibility and all four text colors because convertView
        // may be a recycled cell. If only one branch set them, a cell would keep the grey or dark
        // styling of the item it showed before.
        if(list.get(position).isIsishui()){
            viewHolder.iv_bg.setVisibility(View.VISIBLE);
            viewHolder.company.setTextColor(Color.parseColor("#999999"));
            viewHolder.price.setTextColor(Color.parseColor("#999999"));
            viewHolder.goods_name.setTextColor(Color.parseColor("#999999"));
            viewHolder.number.setTextColor(Color.parseColor("#999999"));
        }else {
            viewHolder.iv_bg.setVisibility(View.GONE);
            viewHolder.company.setTextColor(Color.parseColor("#333333"));
            viewHolder.price.setTextColor(Color.parseColor("#333333"));
            viewHolder.goods_name.setTextColor(Color.parseColor("#333333"));
            viewHolder.number.setTextColor(Color.parseColor("#333333"));
        }
        // Prefixes the quantity with "x", so a number of 3 is displayed as "x3".
        viewHolder.number.setText("x"+list.get(position).getNumber());
        viewHolder.goods_name.setText(list.get(position).getGoodsname());
        viewHolder.price.setText(list.get(position).getPrice());
        Glide.with(context).load(list.get(position).getImageurl()).into(viewHolder.goods_image);
        viewHolder.company.setText(list.get(position).getCompany());
        // A new listener is set on every bind and replaces the one left from the cell's previous
        // position; the final position parameter is what the listener captures.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "1" opens BusinessGoodsDetailActivity with the id and name. "0" opens
                // TYGoodsDetailsActivity with the id, name and "1". "3" opens
                // PGGoodsDetailActivity with the id and "2". Any other value makes the tap do
                // nothing.
                if (list.get(position).getDetailType().equals("1")) {//商家商品
                    BusinessGoodsDetailActivity.open(context, list.get(position).getId(), list.get(position).getGoodsname());
                } else if (list.get(position).getDetailType().equals("0")) {//官方商品
                    TYGoodsDetailsActivity.open(context, list.get(position).getId(), list.get(position).getGoodsname(), "1");
                }else if(list.get(position).getDetailType().equals("3")){//拼购
                    PGGoodsDetailActivity.open(context, list.get(position).getId(), "2");
                }
            }
        });
        return convertView;
    }
    class ViewHolder{
        ImageView goods_image;
        TextView goods_name,price,number,company;
        AutoRelativeLayout iv_bg;
    }
}
