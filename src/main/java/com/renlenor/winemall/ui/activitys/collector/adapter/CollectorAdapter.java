/*
 * Binds product entries to a RecyclerView whose rows alternate between two layouts by position:
 * even positions use the right-hand layout through ViewHolder1, odd positions the left-hand layout
 * through ViewHolder2. getItemViewType chooses the type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills either holder from the same map keys. A tap on any row opens
 * the goods detail screen with that row's id.
 */
package com.renlenor.winemall.ui.activitys.collector.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlenor.winemall.R;
import com.renlenor.winemall.ui.activitys.goodsdetail.PGGoodsDetailActivity;

import java.util.List;
import java.util.Map;

public class CollectorAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * Held by reference, not copied. getItemCount reads its size on each call, so a caller that
     * changes the list must notify the adapter.
     */
    List<Map<String,String>> list;

    public CollectorAdapter(Context context, List<Map<String,String>> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType: 0 inflates item_collector_right into a ViewHolder1,
        // and any other value inflates item_collector_left into a ViewHolder2.
        if (viewType == 0){
            return new ViewHolder1(LayoutInflater.from(context).inflate(R.layout.item_collector_right, parent, false));
        }else{
            return new ViewHolder2(LayoutInflater.from(context).inflate(R.layout.item_collector_left, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The holder's class decides the branch. For example, position 3 gives 3 % 2 = 1, which is
        // type 1, a ViewHolder2 and so the else branch; both branches read the same keys.
        if (holder instanceof ViewHolder1) {
            ((ViewHolder1) holder).usa_name.setText(list.get(position).get("nameEnglish"));
            ((ViewHolder1) holder).goods_name.setText(list.get(position).get("name"));
            ((ViewHolder1) holder).title.setText(list.get(position).get("describe"));
            ((ViewHolder1) holder).goods_shi_price.setText(list.get(position).get("marketPrice"));
            ((ViewHolder1) holder).goods_shi_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间横线
            ((ViewHolder1) holder).goods_price.setText(list.get(position).get("goodPrice"));

            // Glide loads the image URL asynchronously into the view, replacing whatever the
            // recycled view last showed.
            Glide.with(context)
                    .load(list.get(position).get("imageSingle"))
                    .into(((ViewHolder1) holder).goods_img);
        } else {
            ((ViewHolder2) holder).usa_name.setText(list.get(position).get("nameEnglish"));
            ((ViewHolder2) holder).goods_name.setText(list.get(position).get("name"));
            ((ViewHolder2) holder).title.setText(list.get(position).get("describe"));
            ((ViewHolder2) holder).goods_shi_price.setText(list.get(position).get("marketPrice"));
            ((ViewHolder2) holder).goods_shi_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间横线
            ((ViewHolder2) holder).goods_price.setText(list.get(position).get("goodPrice"));

            Glide.with(context)
                    .load(list.get(position).get("imageSingle"))
                    .into(((ViewHolder2) holder).goods_img);
        }

        // A new listener is set on every bind, replacing the one left on a recycled row; the
        // position is captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PGGoodsDetailActivity.open(context, list.get(position).get("id"), "1");

            }
        });
    }

    @Override
    public int getItemViewType(int position) {//0，偶数 右侧布局 1，奇数 左侧布局
        // Example: position 4 gives 4 % 2 = 0, so the right-hand layout, while position 5 gives 1,
        // so the left-hand one.
        if (position%2 == 0){
            return 0;
        }else{
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the child views of one inflated right-hand row so that binding does not look them up
     * again.
     */
    public class ViewHolder1 extends RecyclerView.ViewHolder {
        ImageView goods_img;
        TextView usa_name;
        TextView goods_name;
        TextView title;
        TextView goods_shi_price;
        TextView goods_price;

        public ViewHolder1(View itemView) {
            super(itemView);
            goods_img = (ImageView) itemView.findViewById(R.id.goods_img);
            usa_name = (TextView) itemView.findViewById(R.id.usa_name);
            goods_name = (TextView) itemView.findViewById(R.id.goods_name);
            title = (TextView) itemView.findViewById(R.id.title);
            goods_shi_price = (TextView) itemView.findViewById(R.id.goods_shi_price);
            goods_price = (TextView) itemView.findViewById(R.id.goods_price);

        }
    }
    /**
     * Same fields and view ids as ViewHolder1, looked up in the left-hand layout.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {
        ImageView goods_img;
        TextView usa_name;
        TextView goods_name;
        TextView title;
        TextView goods_shi_price;
        TextView goods_price;

        public ViewHolder2(View itemView) {
            super(itemView);
            goods_img = (ImageView) itemView.findViewById(R.id.goods_img);
            usa_name = (TextView) itemView.findViewById(R.id.usa_name);
            goods_name = (TextView) itemView.findViewById(R.id.goods_name);
            title = (TextView) itemView.findViewById(R.id.title);
            goods_shi_price = (TextView) itemView.findViewById(R.id.goods_shi_price);
            goods_price = (TextView) itemView.findViewById(R.id.goods_price);

        }
    }

}
