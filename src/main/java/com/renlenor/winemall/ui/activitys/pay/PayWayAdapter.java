/*
 * Shows each payment method as a row with its label, an icon chosen by that label and a checkbox
 * that mirrors the InvoiceType's checked flag. It shares the list PayActivity passes in, so the
 * activity changes the flags and calls notifyDataSetChanged to redraw.
 */
package com.renlenor.winemall.ui.activitys.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenor.winemall.R;

import java.util.List;

public class PayWayAdapter extends BaseAdapter {
    private Context context;
    private List<InvoiceType> datas;

    public PayWayAdapter(Context context, List<InvoiceType> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    /**
     * Returns null here, and getItemId returns 0, so callers must index the list by position, as
     * PayActivity does.
     */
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
        // Recycled rows reuse the holder stored in the view's tag, so the checkbox and label are
        // reset on every call. A label other than the three known ones keeps whatever icon the
        // recycled row had.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pay_way, parent, false);
            holder.pay_way = (TextView) convertView.findViewById(R.id.pay_way);
            holder.iv_pay_way = (ImageView) convertView.findViewById(R.id.iv_way);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (datas.get(position).isChecked()) {
            holder.checkbox.setChecked(true);
        } else {
            holder.checkbox.setChecked(false);
        }
        if (datas.get(position).getType().equals("账户余额")) {
            holder.iv_pay_way.setImageResource(R.drawable.balancepay);
        } else if (datas.get(position).getType().equals("支付宝")) {
            holder.iv_pay_way.setImageResource(R.drawable.alipay);
        } else if (datas.get(position).getType().equals("微信")) {
            holder.iv_pay_way.setImageResource(R.drawable.wxpay);
        }
        holder.pay_way.setText(datas.get(position).getType());

        return convertView;
    }

    /**
     * Caches a row's views so findViewById runs only when the row is first inflated.
     */
    class ViewHolder {
        TextView pay_way;
        ImageView iv_pay_way;
        CheckBox checkbox;
    }
}
