/*
 * Fills a grid or list with collector entries, one map per row, reusing row views through a
 * ViewHolder stored in each view's tag. Each row shows the entry's name, description, two arrival
 * times and image, and shows or hides two markers based on the entry's name and isShow value. The
 * row's click handler also branches on isShow: "0" opens CollectorActivity with the entry's id and
 * name, "2" shows a short toast, and any other value does nothing.
 */
package com.renlenor.winemall.ui.activitys.collector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlenor.winemall.R;
import com.renlenor.winemall.ui.activitys.collector.CollectorActivity;
import com.renlenor.winemall.utils.ToastUtils;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.List;
import java.util.Map;

public class CollectorMainAdapter extends BaseAdapter {
    Context context;
    List<Map<String, String>> list;

    public CollectorMainAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Rows are reached only by position in getView; no item object or id is exposed.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View contentview, ViewGroup view) {
        ViewHolder holder;
        // A null view means there is nothing to recycle: inflate the row, look up its children
        // once and keep them in the tag. Otherwise, reuse the holder from the tag.
        if (contentview == null) {
            contentview = LayoutInflater.from(context).inflate(R.layout.item_collector_main2, view, false);
            holder = new ViewHolder();
            holder.goods_img = (ImageView) contentview.findViewById(R.id.img_goods);
            holder.collectorName = (TextView) contentview.findViewById(R.id.collector_name);
            holder.collectorTip = (TextView) contentview.findViewById(R.id.collector_tip);
            holder.arrivalTime1 = (TextView) contentview.findViewById(R.id.arrivalTime1);
            holder.arrivalTime2 = (TextView) contentview.findViewById(R.id.arrivalTime2);
            holder.wait = (AutoRelativeLayout) contentview.findViewById(R.id.wait);
            holder.ping = (TextView) contentview.findViewById(R.id.ping);
            contentview.setTag(holder);
        } else {
            holder = (ViewHolder) contentview.getTag();
        }

        // Both outcomes set the visibility explicitly, since a recycled row keeps whatever the
        // previous row left. A missing "name" value makes equals throw NullPointerException.
        if (list.get(position).get("name").equals("保税区直购")){
            holder.ping.setVisibility(View.GONE);
        }else{
            holder.ping.setVisibility(View.VISIBLE);
        }

        holder.collectorName.setText(list.get(position).get("name"));
        holder.collectorTip.setText(list.get(position).get("describe"));
        // The keys are crossed: the first time view shows arrivalTime2 and the second shows
        // arrivalTime1.
        holder.arrivalTime1.setText(list.get(position).get("arrivalTime2"));
        holder.arrivalTime2.setText(list.get(position).get("arrivalTime1"));
        // An isShow of "0" hides the wait layout; any other value, such as "1" or "2", shows it.
        if (list.get(position).get("isShow").equals("0")){
            holder.wait.setVisibility(View.GONE);
        }else{
            holder.wait.setVisibility(View.VISIBLE);
        }
        contentview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(list.get(position).get("isShow").equals("0")){
                    CollectorActivity.open(context, list.get(position).get("id"), list.get(position).get("name"));
                }else if(list.get(position).get("isShow").equals("2")){
                    ToastUtils.showShort("敬请期待");
                }
            }
        });

        String imagePath = list.get(position).get("imagePath");
        Glide.with(context)
                .load(imagePath)
                .into(holder.goods_img);
        return contentview;
    }

    class ViewHolder {
        ImageView goods_img;
        TextView collectorName;
        TextView collectorTip;
        TextView arrivalTime1;
        TextView arrivalTime2;
        AutoRelativeLayout wait;
        TextView ping;
    }
}
