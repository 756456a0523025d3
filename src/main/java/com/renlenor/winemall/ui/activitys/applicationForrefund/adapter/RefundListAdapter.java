/*
 * Binds each OrderBean to one refund-list row: the order number, the paid total and freight (whole
 * values shown without decimals), a goods grid filled by a nested OrderGoodsListAdapter, and a
 * refund-status label. onCreateViewHolder inflates item_refund_list and the ViewHolder caches its
 * views once. onBindViewHolder then reads the list entry at the bound position and wires three
 * click targets. The status label maps getStatusRefundCheck codes to text; unmatched codes fall
 * back to an apply label chosen from getStatus and getDistributionType. Tapping the label opens a
 * reason dialog with a reapply path for rejected or withdrawn codes, while the other targets open
 * sales details or order details.
 */
package com.renlenor.winemall.ui.activitys.applicationForrefund.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.bean.OrderBean;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.applicationForrefund.ApplicationForRefundActivity;
import com.renlenor.winemall.ui.activitys.applicationForrefund.RefundActivity;
import com.renlenor.winemall.ui.activitys.order.OrderDetailsActivity;
import com.renlenor.winemall.ui.activitys.order.adapter.OrderGoodsListAdapter;
import com.renlenor.winemall.ui.activitys.salesdetails.SalesDetailsActivity;
import com.renlenor.winemall.view.NoScrollGridView;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.List;

/**
 * 申请退款列表（退款列表）
 */
public class RefundListAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate rows, load drawables, build dialogs, and as the starting context for every
     * activity opened from a row.
     */
    private Context context;
    /**
     * Held by reference, not copied. The item count and every click handler read from this same
     * list, so the caller's changes show up after a notify call.
     */
    private List<OrderBean> list;
    private RequestPostModelImpl requestPostModel;
    /**
     * Replaced on each bind. Every row's grid keeps its own instance, and this field only holds
     * the one created last.
     */
    private OrderGoodsListAdapter adapter;

    /**
     * Stores the caller's list as is and creates the request model up front.
     */
    public RefundListAdapter(Context context, List<OrderBean> orderBeanList) {
        this.context = context;
        this.list = orderBeanList;
        requestPostModel = new RequestPostModelImpl();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent lets the row's XML layout params apply. attachToRoot stays false
        // because RecyclerView adds the view itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_refund_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        final ViewHolder viewHolder = (ViewHolder) holder;

        //订单编号
        viewHolder.order_number.setText(list.get(position).getOrderNo());

        //实付款（整数时不显示小数）
        if(Double.parseDouble(list.get(position).getTotalMoney())%1==0){
            // Whole totals drop the fraction: "128.0" parses to 128.0, and 128.0 % 1 == 0, so the
            // text shows "128". A value such as "99.50" is shown as the raw string.
            viewHolder.price.setText(""+(int) (Double.parseDouble(list.get(position).getTotalMoney())));
        }else {
            viewHolder.price.setText(list.get(position).getTotalMoney());
        }


        //如果为自提时运费不显示
        if (list.get(position).getDistributionType().equals("1")){
            // Distribution type "1" hides the freight line. In the fallback label below, the same
            // type makes status "2" read as a refund rather than a return.
            viewHolder.yinfu_freight.setVisibility(View.GONE);
        }else {
            viewHolder.yinfu_freight.setVisibility(View.VISIBLE);
        }
        //判断商品的运费是否含小数点
        if(!list.get(position).getFreight().equals("")){
            // The empty-string guard skips parsing and leaves the text untouched. Otherwise "10.0"
            // gives "(含运费¥10)" and "8.5" gives "(含运费¥8.5)".
            if(Double.parseDouble(list.get(position).getFreight())%1==0){
                viewHolder.yinfu_freight.setText("(含运费¥"+(int) (Double.parseDouble(list.get(position).getFreight()))+")");
            }else {
                viewHolder.yinfu_freight.setText("(含运费¥"+list.get(position).getFreight()+")");
            }
        }

        //退款按钮是否显示
        if(list.get(position).getOrderType().equals("0")){
            // Order type "0" hides the button. Its label is still computed below, so it is ready
            // if the holder is reused for a visible row.
            viewHolder.back_money.setVisibility(View.GONE);
        }else {
            viewHolder.back_money.setVisibility(View.VISIBLE);
        }


        //商品列表
        adapter = new OrderGoodsListAdapter(context, list.get(position).getGoodsList());
        // Each bind builds a fresh adapter over this order's own goods list.
        viewHolder.order_goods_list.setAdapter(adapter);

        // Codes are checked in pairs that share one label. Every branch sets the compound
        // drawables explicitly, because a recycled holder would otherwise keep the icon from a
        // previous rejected row.
        if(list.get(position).getStatusRefundCheck().equals("5")||list.get(position).getStatusRefundCheck().equals("6")){
            viewHolder.back_money.setText("商家处理中");
            viewHolder.back_money.setCompoundDrawables(null,null,null,null);
        }else if(list.get(position).getStatusRefundCheck().equals("7")){
            //退款中
            viewHolder.back_money.setText("退款中");
            viewHolder.back_money.setCompoundDrawables(null,null,null,null);
        }else if(list.get(position).getStatusRefundCheck().equals("9")){
            //退款成功
            viewHolder.back_money.setText("退款成功");
            viewHolder.back_money.setCompoundDrawables(null,null,null,null);
        }else if(list.get(position).getStatusRefundCheck().equals("8")){
            //审核不通过
            viewHolder.back_money.setText("审核不通过");
            // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set
            // to its minimum size first. Without them the icon would have no size.
            Drawable check_reason = context.getResources().getDrawable(R.drawable.redhhh);
            check_reason.setBounds(0, 0, check_reason.getMinimumWidth(), check_reason.getMinimumHeight());
            viewHolder.back_money.setCompoundDrawables(null,null,check_reason,null);

        }else if(list.get(position).getStatusRefundCheck().equals("10")||list.get(position).getStatusRefundCheck().equals("18")){
            //商家处理中
            viewHolder.back_money.setText("商家处理中");
            viewHolder.back_money.setCompoundDrawables(null,null,null,null);
        }else if(list.get(position).getStatusRefundCheck().equals("11")||list.get(position).getStatusRefundCheck().equals("19")){
            //买家发货中
            viewHolder.back_money.setText("买家发货中");
            viewHolder.back_money.setCompoundDrawables(null,null,null,null);
        }else if(list.get(position).getStatusRefundCheck().equals("12")||list.get(position).getStatusRefundCheck().equals("20")){
            //商家待确认
            viewHolder.back_money.setText("商家待确认");
            viewHolder.back_money.setCompoundDrawables(null,null,null,null);
        }else if(list.get(position).getStatusRefundCheck().equals("13")||list.get(position).getStatusRefundCheck().equals("21")){
            //商家确认中
            viewHolder.back_money.setText("商家确认中");
            viewHolder.back_money.setCompoundDrawables(null,null,null,null);
        }else if(list.get(position).getStatusRefundCheck().equals("14")||list.get(position).getStatusRefundCheck().equals("22")){
            //商家退款中
            viewHolder.back_money.setText("商家退款中");
            viewHolder.back_money.setCompoundDrawables(null,null,null,null);
        }
        else if(list.get(position).getStatusRefundCheck().equals("15")||list.get(position).getStatusRefundCheck().equals("23")){
            //退款成功
            viewHolder.back_money.setText("退款成功");
            viewHolder.back_money.setCompoundDrawables(null,null,null,null);
        }
        else if(list.get(position).getStatusRefundCheck().equals("16")||list.get(position).getStatusRefundCheck().equals("24")){
            //审核不通过
            viewHolder.back_money.setText("审核不通过");
            // Codes 16 and 24 show the same icon as 8. Unlike 8, they also open the reason dialog
            // when tapped.
            Drawable check_reason = context.getResources().getDrawable(R.drawable.redhhh);
            check_reason.setBounds(0, 0, check_reason.getMinimumWidth(), check_reason.getMinimumHeight());
            viewHolder.back_money.setCompoundDrawables(null,null,check_reason,null);
        }
        else if(list.get(position).getStatusRefundCheck().equals("17")||list.get(position).getStatusRefundCheck().equals("25")){
            //已撤销
            viewHolder.back_money.setText("申请已撤销");
            viewHolder.back_money.setCompoundDrawables(null,null,null,null);
        }
        else {
            //按订单状态显示申请退款、申请退货或申请售后
            if(list.get(position).getStatus().equals("1")){
                // Fallback mapping: status "1" gives a refund request. Status "2" gives a refund
                // for self-pickup (type "1") and a return otherwise. Status "3" gives an
                // after-sales request.
                viewHolder.back_money.setText("申请退款");
            }else if(list.get(position).getStatus().equals("2")){
                if(list.get(position).getDistributionType().equals("1")){
                    viewHolder.back_money.setText("申请退款");
                }else {
                    viewHolder.back_money.setText("申请退货");
                }
            }else if(list.get(position).getStatus().equals("3")){
                viewHolder.back_money.setText("申请售后");
            }
            // Clears any icon left from a rejected row that used this holder before.
            viewHolder.back_money.setCompoundDrawables(null,null,null,null);
        }





        // The listener captures the bound position and looks up the list entry only when tapped.
        // The in-progress and finished codes fall into an empty branch; 16/24 and 17/25 open a
        // dialog. Any other code, including 8 and the fallback apply labels, has no branch here.
        viewHolder.back_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //处理中的状态点击无反应
                if (list.get(position).getStatusRefundCheck().equals("5")||list.get(position).getStatusRefundCheck().equals("6")||list.get(position).getStatusRefundCheck().equals("7")||list.get(position).getStatusRefundCheck().equals("9")||list.get(position).getStatusRefundCheck().equals("10")||list.get(position).getStatusRefundCheck().equals("18")||list.get(position).getStatusRefundCheck().equals("11")||list.get(position).getStatusRefundCheck().equals("19")||list.get(position).getStatusRefundCheck().equals("12")||list.get(position).getStatusRefundCheck().equals("20")||list.get(position).getStatusRefundCheck().equals("13")||list.get(position).getStatusRefundCheck().equals("21")||list.get(position).getStatusRefundCheck().equals("14")||list.get(position).getStatusRefundCheck().equals("22")||list.get(position).getStatusRefundCheck().equals("15")||list.get(position).getStatusRefundCheck().equals("23")){
                }else if(list.get(position).getStatusRefundCheck().equals("16")||list.get(position).getStatusRefundCheck().equals("24")){
                    // Rejected codes 16/24 open a dialog showing the order's remarks as the
                    // reason, with a dismiss button and a reapply button.
                    final AlertDialog dlg = new android.support.v7.app.AlertDialog.Builder(context).create();
                    // show() runs before setContentView because AlertDialog installs its own
                    // content the first time it is shown. Replacing the window content afterwards
                    // keeps the custom layout, and getWindow is populated by then.
                    dlg.show();
                    Window window = dlg.getWindow();
                    window.setContentView(R.layout.dialog_reason3);
                    final Button cancle = (Button) window.findViewById(R.id.button1);
                    final Button goon_apply = (Button) window.findViewById(R.id.button2);
                    TextView reason = (TextView) window.findViewById(R.id.reason);
                    cancle.setText("知道了");
                    goon_apply.setText("重新申请");
                    reason.setText(list.get(position).getRemarks());
                    cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                        }
                    });

                    goon_apply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed first, then the reapply route is chosen.
                            // Status "2" with distribution type "0" opens RefundActivity with "0",
                            // and status "3" opens ApplicationForRefundActivity with "3". Any
                            // other combination only dismisses.
                            dlg.dismiss();
                            if(list.get(position).getStatus().equals("2")){
                                if(list.get(position).getDistributionType().equals("0")){
                                    RefundActivity.open(list.get(position).getId(), context, "0", list.get(position).getGoodsList(), list.get(position).getTotalMoney(), list.get(position).getFreight());
                                }
                            }else if(list.get(position).getStatus().equals("3")){
                                ApplicationForRefundActivity.open(list.get(position).getId(), context, "3", list.get(position).getGoodsList(), list.get(position).getTotalMoney(),list.get(position).getFreight());
                            }
                        }
                    });

                }else if(list.get(position).getStatusRefundCheck().equals("17")||list.get(position).getStatusRefundCheck().equals("25")){
                    // Withdrawn codes 17/25 get the same dialog layout, remarks text and reapply
                    // routing as the rejected codes.
                    final AlertDialog dlg = new android.support.v7.app.AlertDialog.Builder(context).create();
                    dlg.show();
                    Window window = dlg.getWindow();
                    window.setContentView(R.layout.dialog_reason3);
                    final Button cancle = (Button) window.findViewById(R.id.button1);
                    final Button goon_apply = (Button) window.findViewById(R.id.button2);
                    TextView reason = (TextView) window.findViewById(R.id.reason);
                    cancle.setText("知道了");
                    goon_apply.setText("重新申请");
                    reason.setText(list.get(position).getRemarks());
                    cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                        }
                    });

                    goon_apply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                            if(list.get(position).getStatus().equals("2")){
                                if(list.get(position).getDistributionType().equals("0")){
                                    RefundActivity.open(list.get(position).getId(), context, "0", list.get(position).getGoodsList(),list.get(position).getTotalMoney(),list.get(position).getFreight());
                                }
                            }else if(list.get(position).getStatus().equals("3")){
                                ApplicationForRefundActivity.open(list.get(position).getId(), context, "3", list.get(position).getGoodsList(), list.get(position).getTotalMoney(), list.get(position).getFreight());
                            }
                        }
                    });

                }


            }
        });

        viewHolder.check_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument follows the order status: "0" for status "2" and "3" for
                // status "3". Other statuses do nothing on tap.
                if (list.get(position).getStatus().equals("2")){
                    SalesDetailsActivity.open("0",list.get(position).getId(), context, list.get(position).getGoodsList(), list.get(position).getTotalMoney(), list.get(position).getFreight());
                }else if(list.get(position).getStatus().equals("3")){
                    SalesDetailsActivity.open("3",list.get(position).getId(), context, list.get(position).getGoodsList(), list.get(position).getTotalMoney(), list.get(position).getFreight());
                }
            }
        });


        viewHolder.ll_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进到订单详情页面
                OrderDetailsActivity.open(context, list.get(position).getStatus(), list.get(position).getDistributionType(), list.get(position).getId());
            }
        });



    }

    @Override
    public int getItemCount() {
        // Read from the shared list on every call, so it reflects the caller's additions and
        // removals.
        return list.size();
    }

    /**
     * Caches each row's view lookups once at inflation time, so binding a recycled row skips
     * repeated findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        AutoRelativeLayout ll_order;
        TextView order_number;
        TextView goods_type;
        NoScrollGridView order_goods_list;
        AutoLinearLayout yinfu;
        TextView price;
        TextView yinfu_freight;
        TextView back_money;
        Button check_all;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_order = (AutoRelativeLayout) itemView.findViewById(R.id.ll_order);
            order_number = (TextView) itemView.findViewById(R.id.order_number);
            goods_type = (TextView) itemView.findViewById(R.id.goods_type);
            order_goods_list = (NoScrollGridView) itemView.findViewById(R.id.order_goods_list);
            yinfu = (AutoLinearLayout) itemView.findViewById(R.id.yinfu);
            price = (TextView) itemView.findViewById(R.id.price);
            yinfu_freight = (TextView) itemView.findViewById(R.id.yinfu_freight);
            back_money = (TextView) itemView.findViewById(R.id.back_money);
            check_all = (Button) itemView.findViewById(R.id.check_all);
        }
    }
}
