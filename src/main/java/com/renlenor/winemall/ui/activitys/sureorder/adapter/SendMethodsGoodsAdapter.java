/*
 * Fills the product-image grid inside each shop row of SendMethodsActivity, with one cell per
 * detail item. Each cell's image is loaded from the item's image URL with Glide, and inflated
 * cells are reused through a holder stored as the view tag.
 */
package com.renlenor.winemall.ui.activitys.sureorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renlenor.winemall.R;
import com.renlenor.winemall.bean.CollectGoodsBean;

import java.util.List;

public class SendMethodsGoodsAdapter extends BaseAdapter{
    private Context context;
    private List<CollectGoodsBean.DetailDataBean> list;

    public SendMethodsGoodsAdapter(Context context,List<CollectGoodsBean.DetailDataBean> list){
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new cell is inflated and its ImageView cached in a holder only on first use. A
        // recycled cell gets its holder back from the tag, so only the image has to be reloaded.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView =  LayoutInflater.from(context).inflate(R.layout.item_send_methods_shop_goods,parent,false);
            viewHolder.img = convertView.findViewById(R.id.imag);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Loading into the reused ImageView replaces whatever image the recycled cell showed for
        // an earlier position.
        Glide.with(context).load(list.get(position).getImageurl()).into(viewHolder.img);
        return convertView;
    }
    class ViewHolder{
        ImageView img;
    }
}
