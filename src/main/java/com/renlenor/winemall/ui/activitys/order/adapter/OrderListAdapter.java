/*
 * Binds a list of OrderBean records to the rows of an order list, setting each row's amounts,
 * freight note, action buttons and status label from the order's status, distribution type, order
 * type and refund-check codes. Tapping a row's buttons posts a request through
 * RequestPostModelImpl, using the user id, verify value and token read from XPreferencesUtils at
 * the moment of the tap. A "yes" status in the JSON reply then opens a screen, updates the row in
 * place, or posts an EventOrder on EventBus so that subscribers can reload the list. Refund taps
 * are routed by the same codes that chose the label: to SalesDetailsActivity, RefundActivity or
 * ApplicationForRefundActivity, or to a confirm dialog shown in place. A service button opens a
 * bottom dialog that offers a chat-app link or a phone call, the call being gated on the
 * CALL_PHONE permission.
 */
package com.renlenor.winemall.ui.activitys.order.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.bean.OrderBean;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.applicationForrefund.ApplicationForRefundActivity;
import com.renlenor.winemall.ui.activitys.applicationForrefund.RefundActivity;
import com.renlenor.winemall.ui.activitys.order.OrderDetailsActivity;
import com.renlenor.winemall.ui.activitys.pay.PayActivity;
import com.renlenor.winemall.ui.activitys.salesdetails.SalesDetailsActivity;
import com.renlenor.winemall.ui.event.EventOrder;
import com.renlenor.winemall.utils.ToastUtils;
import com.renlenor.winemall.view.NoScrollGridView;
import com.youth.xframe.utils.XPreferencesUtils;
import com.youth.xframe.utils.permission.XPermission;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter with a single row type: every position is inflated from item_order_list and bound by
 * onBindViewHolder from the OrderBean at that index.
 */
public class OrderListAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The caller's list itself, not a copy, so the caller's changes appear here after a notify
     * call; the refund handlers also write refund-check codes back into these beans.
     */
    private List<OrderBean> list;
    /**
     * Reassigned on every bind, so it only ever holds the goods adapter of the row bound most
     * recently.
     */
    private OrderGoodsListAdapter adapter;


    /**
     * The three credentials are reloaded from preferences inside each click handler just before a
     * request is built, so they always carry the values saved at tap time. When type is the empty
     * string, each bind writes a status label into goodsType; any other value leaves that label as
     * the layout defines it.
     */
    private String user_id, verify, token, type;

    /**
     * Only stores its arguments and creates the request model shared by every row's handlers; it
     * makes no request itself.
     */
    public OrderListAdapter(Context context, List<OrderBean> list, String type) {
        this.context = context;
        this.list = list;
        this.type = type;
        requestPostModel = new RequestPostModelImpl();
    }

    private RequestPostModelImpl requestPostModel;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row view is inflated with attachToRoot false because RecyclerView attaches rows
        // itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_order_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Every holder comes from onCreateViewHolder, so this check passes for every row.
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.orderNumber.setText(list.get(position).getOrderNo());
            // totalMoney must be a numeric string, since parseDouble throws on anything else. A
            // whole amount drops its decimals: "30.00" parses to 30.0, 30.0 % 1 is 0, and the row
            // shows "30". "29.9" leaves a remainder of 0.9, so the original string is shown
            // unchanged.
            if (Double.parseDouble(list.get(position).getTotalMoney()) % 1 == 0) {
                viewHolder.shi_price.setText((int) Double.parseDouble(list.get(position).getTotalMoney()) + "");
                viewHolder.price.setText((int) Double.parseDouble(list.get(position).getTotalMoney()) + "");
            } else {
                // Both price fields show the same value: one sits in the amount-payable block
                // (yinfu) and the other in the amount-paid block (shifu).
                viewHolder.shi_price.setText(list.get(position).getTotalMoney());
                viewHolder.price.setText(list.get(position).getTotalMoney());
            }
            viewHolder.pay_time.setText(list.get(position).getPayTime());
            // The order's time value is shown with a minutes suffix appended.
            viewHolder.time.setText(list.get(position).getTime() + "分钟");
            // Distribution type "1" is the value that later labels the row for self-pickup; for it
            // the two freight notes are hidden, and for any other value they are shown.
            if(list.get(position).getDistributionType().equals("1")){
                viewHolder.shi_freight.setVisibility(View.GONE);
                viewHolder.yinfu_freight.setVisibility(View.GONE);
            }else{
                viewHolder.shi_freight.setVisibility(View.VISIBLE);
                viewHolder.yinfu_freight.setVisibility(View.VISIBLE);
            }
            // An empty freight string skips this block, so the two freight texts are not written
            // for that order. Otherwise freight is formatted with the same whole-number rule used
            // for the total: "8.0" becomes "(含运费¥8)".
            if (!list.get(position).getFreight().equals("")) {

                if (Double.parseDouble(list.get(position).getFreight()) % 1 == 0) {
                    viewHolder.shi_freight.setText("(含运费¥" + (int) Double.parseDouble(list.get(position).getFreight()) + ")");
                    viewHolder.yinfu_freight.setText("(含运费¥" + (int) Double.parseDouble(list.get(position).getFreight()) + ")");
                } else {
                    viewHolder.shi_freight.setText("(含运费¥" + list.get(position).getFreight() + ")");
                    viewHolder.yinfu_freight.setText("(含运费¥" + list.get(position).getFreight() + ")");
                }
            }
            // Order type "0" hides the refund/after-sales button. The status branches below repeat
            // this check because some of them hide the button again or change its text.
            if (list.get(position).getOrderType().equals("0")) {
                viewHolder.back_money.setVisibility(View.GONE);
            } else {
                viewHolder.back_money.setVisibility(View.VISIBLE);
            }
            // Status "0" (unpaid): the pay area is shown, shipping and service areas and the
            // receive button are hidden, and the refund button is hidden whatever the order type.
            if (list.get(position).getStatus().equals("0")) {
                viewHolder.rl_wait_pay.setVisibility(View.VISIBLE);
                viewHolder.rl_wait_shipment.setVisibility(View.GONE);
                viewHolder.shifu.setVisibility(View.GONE);
                viewHolder.yinfu.setVisibility(View.VISIBLE);

                viewHolder.rl_shou_service.setVisibility(View.GONE);
                viewHolder.sure_shou.setVisibility(View.GONE);
                // goodsType is written only when the adapter was built with an empty type, so that
                // the row carries its own status label.
                if (type.equals("")) {
                    viewHolder.goodsType.setText("待付款");
                }

                viewHolder.back_money.setVisibility(View.GONE);
            } else if (list.get(position).getStatus().equals("1")) {
                viewHolder.rl_wait_pay.setVisibility(View.GONE);
                viewHolder.rl_wait_shipment.setVisibility(View.GONE);
                viewHolder.shifu.setVisibility(View.GONE);
                viewHolder.yinfu.setVisibility(View.VISIBLE);

                viewHolder.rl_shou_service.setVisibility(View.GONE);
                viewHolder.sure_shou.setVisibility(View.GONE);

                // Status "1" sets the refund label here; if no refund-check code matches below,
                // the fallback branch writes the same label again.
                viewHolder.back_money.setText("申请退款");
                if (type.equals("")) {
                    viewHolder.goodsType.setText("待发货");
                }
                if (list.get(position).getOrderType().equals("0")) {
                    viewHolder.back_money.setVisibility(View.GONE);
                } else {
                    viewHolder.back_money.setVisibility(View.VISIBLE);
                }

            } else if (list.get(position).getStatus().equals("2")) {
                // Status "2": the service area and the receive button are shown.
                viewHolder.rl_wait_pay.setVisibility(View.GONE);
                viewHolder.rl_wait_shipment.setVisibility(View.GONE);
                viewHolder.yinfu.setVisibility(View.VISIBLE);
                viewHolder.rl_shou_service.setVisibility(View.VISIBLE);

                viewHolder.sure_shou.setVisibility(View.VISIBLE);

                // A self-pickup order ("1") labels the button for pickup and offers a refund. Any
                // other distribution type labels it for receiving and offers a return, which the
                // tap handler sends to RefundActivity.
                if (list.get(position).getDistributionType().equals("1")) {
                    viewHolder.sure_shou.setText("自提");
                    viewHolder.back_money.setText("申请退款");
                    if (type.equals("")) {
                        viewHolder.goodsType.setText("待自提");
                    }
                } else {
                    viewHolder.sure_shou.setText("收货");
                    viewHolder.back_money.setText("申请退货");
                    if (type.equals("")) {
                        viewHolder.goodsType.setText("待收货");
                    }
                }
                if (list.get(position).getOrderType().equals("0")) {
                    viewHolder.back_money.setVisibility(View.GONE);
                } else {
                    viewHolder.back_money.setVisibility(View.VISIBLE);
                }

            } else if (list.get(position).getStatus().equals("3")) {
                // Status "3" (completed): the receive button is hidden and the button offers
                // after-sales service.
                viewHolder.rl_wait_pay.setVisibility(View.GONE);
                viewHolder.rl_wait_shipment.setVisibility(View.GONE);
                viewHolder.rl_shou_service.setVisibility(View.VISIBLE);
                viewHolder.yinfu.setVisibility(View.VISIBLE);

                viewHolder.sure_shou.setVisibility(View.GONE);
                viewHolder.back_money.setText("申请售后");
                if (type.equals("")) {
                    viewHolder.goodsType.setText("已完成");
                }
                if (list.get(position).getSaleStatus().equals("0")) {
                    viewHolder.back_money.setVisibility(View.VISIBLE);
                } else {

                    viewHolder.back_money.setVisibility(View.GONE);
                }
                // Order type decides the final visibility of the refund button for completed
                // orders, as it does for status "1" and "2".
                if (list.get(position).getOrderType().equals("0")) {
                    viewHolder.back_money.setVisibility(View.GONE);
                } else {
                    viewHolder.back_money.setVisibility(View.VISIBLE);
                }

            }
            // The refund-check code runs after the status branch and replaces its button text and
            // icon. Codes 5 and 6 show "in processing", 7 "refunding" and 9 "refund succeeded";
            // each of these also hides the receive button and clears the right-hand icon.
            if (list.get(position).getStatusRefundCheck().equals("5") || list.get(position).getStatusRefundCheck().equals("6")) {
                viewHolder.back_money.setText("商家处理中");
                viewHolder.sure_shou.setVisibility(View.GONE);
                viewHolder.back_money.setCompoundDrawables(null, null, null, null);
            } else if (list.get(position).getStatusRefundCheck().equals("7")) {
                viewHolder.back_money.setText("退款中");
                viewHolder.sure_shou.setVisibility(View.GONE);
                viewHolder.back_money.setCompoundDrawables(null, null, null, null);
            } else if (list.get(position).getStatusRefundCheck().equals("9")) {
                viewHolder.back_money.setText("退款成功");
                viewHolder.sure_shou.setVisibility(View.GONE);
                viewHolder.back_money.setCompoundDrawables(null, null, null, null);
            } else if (list.get(position).getStatusRefundCheck().equals("8")) {
                // Code 8 (rejected) shows a red right-hand icon that invites another try. The
                // receive button comes back only for status "2", the only status whose branch
                // showed it.
                viewHolder.back_money.setText("审核不通过");
                if(list.get(position).getStatus().equals("2")){
                    viewHolder.sure_shou.setVisibility(View.VISIBLE);
                }
                // setCompoundDrawables draws a drawable within its own bounds; it does not apply
                // intrinsic bounds. Without setBounds the icon would have zero size and stay
                // invisible.
                Drawable drawableRight = context.getResources().getDrawable(R.drawable.redhhh);
                drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                viewHolder.back_money.setCompoundDrawables(null, null, drawableRight, null);
            }else  if (list.get(position).getStatusRefundCheck().equals("10")||list.get(position).getStatusRefundCheck().equals("18")){
                viewHolder.sure_shou.setVisibility(View.GONE);
                viewHolder.back_money.setText("商家处理中");
                viewHolder.back_money.setCompoundDrawables(null, null, null, null);
            }else  if (list.get(position).getStatusRefundCheck().equals("11")||list.get(position).getStatusRefundCheck().equals("19")){
                viewHolder.sure_shou.setVisibility(View.GONE);
                viewHolder.back_money.setText("买家发货中");
                viewHolder.back_money.setCompoundDrawables(null, null, null, null);
            }else  if (list.get(position).getStatusRefundCheck().equals("12")||list.get(position).getStatusRefundCheck().equals("20")){
                viewHolder.sure_shou.setVisibility(View.GONE);
                viewHolder.back_money.setText("商家待确认");
                viewHolder.back_money.setCompoundDrawables(null, null, null, null);
            }else  if (list.get(position).getStatusRefundCheck().equals("13")||list.get(position).getStatusRefundCheck().equals("21")){
                viewHolder.sure_shou.setVisibility(View.GONE);
                viewHolder.back_money.setText("商家确认中");
                viewHolder.back_money.setCompoundDrawables(null, null, null, null);
            }else  if (list.get(position).getStatusRefundCheck().equals("14")||list.get(position).getStatusRefundCheck().equals("22")){
                viewHolder.sure_shou.setVisibility(View.GONE);
                viewHolder.back_money.setText("商家退款中");
                viewHolder.back_money.setCompoundDrawables(null, null, null, null);
            }else  if (list.get(position).getStatusRefundCheck().equals("15")||list.get(position).getStatusRefundCheck().equals("23")){
                viewHolder.sure_shou.setVisibility(View.GONE);
                viewHolder.back_money.setText("退款成功");
                viewHolder.back_money.setCompoundDrawables(null, null, null, null);
            }else  if (list.get(position).getStatusRefundCheck().equals("16")||list.get(position).getStatusRefundCheck().equals("24")){
                if(list.get(position).getStatus().equals("2")){
                    viewHolder.sure_shou.setVisibility(View.VISIBLE);
                }
                viewHolder.back_money.setText("审核不通过");
                Drawable drawableRight = context.getResources().getDrawable(R.drawable.redhhh);
                drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                viewHolder.back_money.setCompoundDrawables(null, null, drawableRight, null);
            }else  if (list.get(position).getStatusRefundCheck().equals("17")||list.get(position).getStatusRefundCheck().equals("25")){
                if(list.get(position).getStatus().equals("2")){
                    viewHolder.sure_shou.setVisibility(View.VISIBLE);
                }
                viewHolder.back_money.setText("申请已撤销");
                Drawable drawableRight = context.getResources().getDrawable(R.drawable.redhhh);
                drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                viewHolder.back_money.setCompoundDrawables(null, null, drawableRight, null);
            }else{
                // No listed refund code matches, so the label is rebuilt from the status alone.
                // This matters because a recycled holder may still carry a refund label and icon
                // from the order bound to it before.
                if(list.get(position).getStatus().equals("1")){
                    viewHolder.back_money.setText("申请退款");
                }else if(list.get(position).getStatus().equals("2")){
                    // Status "2" shows the receive button again here, since the holder may have
                    // been hidden by an earlier refund-state bind.
                    viewHolder.sure_shou.setVisibility(View.VISIBLE);
                    if(list.get(position).getDistributionType().equals("1")){
                        viewHolder.back_money.setText("申请退款");
                    }else{
                        viewHolder.back_money.setText("申请退货");
                    }
                }else if(list.get(position).getStatus().equals("3")){
                    viewHolder.back_money.setText("申请售后");
                }

                // The icon is cleared for the same reason: a holder recycled from a rejected row
                // would otherwise keep the red icon.
                viewHolder.back_money.setCompoundDrawables(null, null, null, null);

            }
            // The service button passes the order's self-pickup phone number to showdialog, and
            // the call option dials that number.
            viewHolder.service.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listeners capture the position given to this bind and read the list at
                    // that index when tapped.
                    showdialog(list.get(position).getSelfLiftingPhone());
                }
            });
            viewHolder.back_money.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Codes 5, 6, 7 and 9 (processing, refunding or refunded) make the tap do
                    // nothing.
                    if(list.get(position).getStatusRefundCheck().equals("5")||list.get(position).getStatusRefundCheck().equals("6")||list.get(position).getStatusRefundCheck().equals("7")||list.get(position).getStatusRefundCheck().equals("9")){
                        // refund already being processed or finished: nothing to open
                    }else if(list.get(position).getStatusRefundCheck().equals("10")){
                        // Codes 10–17 open SalesDetailsActivity with "0" and codes 18–25 with "3".
                        // Every call passes the order id, goods list, total money and freight.
                        SalesDetailsActivity.open("0",list.get(position).getId(),context,list.get(position).getGoodsList(),list.get(position).getTotalMoney(),list.get(position).getFreight());
                    }else if(list.get(position).getStatusRefundCheck().equals("18")){
                        SalesDetailsActivity.open("3",list.get(position).getId(),context,list.get(position).getGoodsList(),list.get(position).getTotalMoney(),list.get(position).getFreight());
                    }else if(list.get(position).getStatusRefundCheck().equals("11")){
                        SalesDetailsActivity.open("0",list.get(position).getId(),context,list.get(position).getGoodsList(),list.get(position).getTotalMoney(),list.get(position).getFreight());
                    }else if(list.get(position).getStatusRefundCheck().equals("19")){
                        SalesDetailsActivity.open("3",list.get(position).getId(),context,list.get(position).getGoodsList(),list.get(position).getTotalMoney(),list.get(position).getFreight());
                    }else if(list.get(position).getStatusRefundCheck().equals("12")){
                        SalesDetailsActivity.open("0",list.get(position).getId(),context,list.get(position).getGoodsList(),list.get(position).getTotalMoney(),list.get(position).getFreight());
                    }else if(list.get(position).getStatusRefundCheck().equals("20")){
                        SalesDetailsActivity.open("3",list.get(position).getId(),context,list.get(position).getGoodsList(),list.get(position).getTotalMoney(),list.get(position).getFreight());
                    }else if(list.get(position).getStatusRefundCheck().equals("13")){
                        SalesDetailsActivity.open("0",list.get(position).getId(),context,list.get(position).getGoodsList(),list.get(position).getTotalMoney(),list.get(position).getFreight());
                    }else if(list.get(position).getStatusRefundCheck().equals("21")){
                        SalesDetailsActivity.open("3",list.get(position).getId(),context,list.get(position).getGoodsList(),list.get(position).getTotalMoney(),list.get(position).getFreight());
                    }else if(list.get(position).getStatusRefundCheck().equals("14")){
                        SalesDetailsActivity.open("0",list.get(position).getId(),context,list.get(position).getGoodsList(),list.get(position).getTotalMoney(),list.get(position).getFreight());
                    }else if(list.get(position).getStatusRefundCheck().equals("22")){
                        SalesDetailsActivity.open("3",list.get(position).getId(),context,list.get(position).getGoodsList(),list.get(position).getTotalMoney(),list.get(position).getFreight());
                    }else if(list.get(position).getStatusRefundCheck().equals("15")){
                        SalesDetailsActivity.open("0",list.get(position).getId(),context,list.get(position).getGoodsList(),list.get(position).getTotalMoney(),list.get(position).getFreight());
                    }else if(list.get(position).getStatusRefundCheck().equals("23")){
                        SalesDetailsActivity.open("3",list.get(position).getId(),context,list.get(position).getGoodsList(),list.get(position).getTotalMoney(),list.get(position).getFreight());
                    }else if(list.get(position).getStatusRefundCheck().equals("16")){
                        SalesDetailsActivity.open("0",list.get(position).getId(),context,list.get(position).getGoodsList(),list.get(position).getTotalMoney(),list.get(position).getFreight());
                    }else if(list.get(position).getStatusRefundCheck().equals("24")){
                        SalesDetailsActivity.open("3",list.get(position).getId(),context,list.get(position).getGoodsList(),list.get(position).getTotalMoney(),list.get(position).getFreight());
                    }else if(list.get(position).getStatusRefundCheck().equals("17")){
                        SalesDetailsActivity.open("0",list.get(position).getId(),context,list.get(position).getGoodsList(),list.get(position).getTotalMoney(),list.get(position).getFreight());
                    }else if(list.get(position).getStatusRefundCheck().equals("25")){
                        SalesDetailsActivity.open("3",list.get(position).getId(),context,list.get(position).getGoodsList(),list.get(position).getTotalMoney(),list.get(position).getFreight());
                    } else if(list.get(position).getStatusRefundCheck().equals("8")){
                        // For an unpaid-shipping refund (status "1", or a self-pickup order in
                        // status "2"), a rejected request is retried in place through a dialog
                        // instead of opening a screen.
                        if(list.get(position).getStatus().equals("1")||(list.get(position).getStatus().equals("2") && list.get(position).getDistributionType().equals("1"))){
                            final AlertDialog dlg = new AlertDialog.Builder(context).create();
                            // AlertDialog builds its own content when shown, so the custom layout
                            // is set on the window after show(); set earlier, it would be
                            // replaced.
                            dlg.show();
                            Window window = dlg.getWindow();
                            window.setContentView(R.layout.dialog_reason3);
                            Button button1 = (Button) window.findViewById(R.id.button1);
                            Button button2 = (Button) window.findViewById(R.id.button2);
                            TextView reason = (TextView) window.findViewById(R.id.reason);
                            button1.setText("知道了");
                            button2.setText("重新申请");
                            // The dialog body shows the order's remarks text, which the first
                            // button simply dismisses.
                            reason.setText(list.get(position).getRemarks());
                            button1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dlg.dismiss();
                                }
                            });
                            // The retry button dismisses the dialog first, then posts the same
                            // refund request that the first-time confirm dialog posts.
                            button2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dlg.dismiss();
                                    user_id = (String) XPreferencesUtils.get("user_id", "");
                                    verify = (String) XPreferencesUtils.get("verify", "");
                                    token = (String) XPreferencesUtils.get("token", "");
                                    Map<String, String> params = new HashMap<>();
                                    params.put("userId", user_id);
                                    params.put("verify", verify);
                                    params.put("token", token);
                                    params.put("id", list.get(position).getId());

                                    // The reply arrives in onSuccess as a JSON string. onError is
                                    // empty, so a failed request leaves the row unchanged and
                                    // shows no message.
                                    requestPostModel.RequestPost(3, "https://app.shop.example/app/buyer/order_refund.htm", params, new OnRequestListener() {
                                        @Override
                                        public void onSuccess(int code, String result) {
                                            try {
                                                JSONObject object = new JSONObject(result);
                                                // Only a "yes" status changes the row. Any other
                                                // status changes nothing, and malformed JSON is only
                                                // printed.
                                                if (object.getString("status").equals("yes")) {
                                                    ((ViewHolder)holder).back_money.setText("商家处理中");
                                                    ((ViewHolder)holder).sure_shou.setVisibility(View.GONE);
                                                    ((ViewHolder)holder).back_money.setCompoundDrawables(null, null, null, null);
                                                    // Writing code "5" into the bean keeps later binds
                                                    // consistent: at the next bind the "5" branch shows
                                                    // the processing label, hides the receive button and
                                                    // ignores taps.
                                                    list.get(position).setStatusRefundCheck("5");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(int code, String msg) {

                                        }
                                    });
                                }
                            });
                        }
                    }else if (list.get(position).getStatus().equals("2") && list.get(position).getDistributionType().equals("0")) {
                        // Reached only when no refund-check code matched: a delivered-type order
                        // awaiting receipt (status "2", distribution "0") opens RefundActivity in
                        // mode "0" for a return.
                        RefundActivity.open(list.get(position).getId(), context, "0",list.get(position).getGoodsList(),list.get(position).getTotalMoney(),list.get(position).getFreight());
                    } else {
                        if (list.get(position).getStatus().equals("3")) {
                            // A completed order opens ApplicationForRefundActivity in mode "3" for
                            // after-sales service.
                            ApplicationForRefundActivity.open(list.get(position).getId(), context, "3",list.get(position).getGoodsList(),list.get(position).getTotalMoney(),list.get(position).getFreight());
                        } else if(list.get(position).getStatus().equals("1")||(list.get(position).getStatus().equals("2") && list.get(position).getDistributionType().equals("1"))){
                            // First-time refund for an unshipped or self-pickup order: a confirm
                            // dialog asks before the request is posted.
                            final AlertDialog dlg = new AlertDialog.Builder(context).create();
                            dlg.show();
                            Window window = dlg.getWindow();
                            window.setContentView(R.layout.dialog_reason3);
                            Button button1 = (Button) window.findViewById(R.id.button1);
                            Button button2 = (Button) window.findViewById(R.id.button2);
                            TextView reason = (TextView) window.findViewById(R.id.reason);
                            button1.setText("取消");
                            button2.setText("确认");
                            // The same dialog_reason3 layout is reused; here its text is a fixed
                            // question in place of the remarks.
                            reason.setText("是否发起退款申请");
                            button1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dlg.dismiss();
                                }
                            });
                            button2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dlg.dismiss();
                                    user_id = (String) XPreferencesUtils.get("user_id", "");
                                    verify = (String) XPreferencesUtils.get("verify", "");
                                    token = (String) XPreferencesUtils.get("token", "");
                                    Map<String, String> params = new HashMap<>();
                                    params.put("userId", user_id);
                                    params.put("verify", verify);
                                    params.put("token", token);
                                    params.put("id", list.get(position).getId());

                                    requestPostModel.RequestPost(3, "https://app.shop.example/app/buyer/order_refund.htm", params, new OnRequestListener() {
                                        @Override
                                        public void onSuccess(int code, String result) {
                                            try {
                                                JSONObject object = new JSONObject(result);
                                                if (object.getString("status").equals("yes")) {
                                                    ((ViewHolder)holder).back_money.setText("商家处理中");
                                                    ((ViewHolder)holder).sure_shou.setVisibility(View.GONE);
                                                    // Marking the bean "5" and then calling
                                                    // notifyDataSetChanged rebinds every row from the
                                                    // list, so the row also loses its icon through the
                                                    // "5" branch.
                                                    list.get(position).setStatusRefundCheck("5");
                                                    notifyDataSetChanged();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(int code, String msg) {

                                        }
                                    });
                                }
                            });

                        }
                    }
                }
            });
            // Asks the server for the payment details of this order before opening the payment
            // screen.
            viewHolder.pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    user_id = (String) XPreferencesUtils.get("user_id", "");
                    verify = (String) XPreferencesUtils.get("verify", "");
                    token = (String) XPreferencesUtils.get("token", "");
                    Map<String, String> params = new HashMap<>();
                    params.put("userId", user_id);
                    params.put("verify", verify);
                    params.put("token", token);
                    params.put("id", list.get(position).getId());

                    // Every request sends the same four fields: userId, verify, token and the
                    // order id.
                    requestPostModel.RequestPost(3, "https://app.shop.example/app/buyer/order_pay.htm", params, new OnRequestListener() {
                        @Override
                        public void onSuccess(int code, String result) {
                            try {
                                JSONObject object = new JSONObject(result);
                                if (object.getString("status").equals("yes")) {
                                    String money = object.getString("totalMoney");
                                    String id = object.getString("id");
                                    // PayActivity receives the amount and id returned by the
                                    // server, not the ones held in the bean. The reply's time
                                    // value must be numeric, since Long.parseLong throws on
                                    // anything else.
                                    PayActivity.open(context, money, id,Long.parseLong(object.getString("time")));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {

                        }
                    });
                }
            });
            // Confirms receipt or pickup of the order. The same button serves both, depending on
            // the label set while binding.
            viewHolder.sure_shou.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    user_id = (String) XPreferencesUtils.get("user_id", "");
                    verify = (String) XPreferencesUtils.get("verify", "");
                    token = (String) XPreferencesUtils.get("token", "");
                    Map<String, String> params = new HashMap<>();
                    params.put("userId", user_id);
                    params.put("verify", verify);
                    params.put("token", token);
                    params.put("id", list.get(position).getId());

                    // This is the only request in the adapter whose first argument is 2; the
                    // others pass 3.
                    requestPostModel.RequestPost(2, "https://app.shop.example/app/buyer/order_collect.htm", params, new OnRequestListener() {
                        @Override
                        public void onSuccess(int code, String result) {
                            try {
                                JSONObject object = new JSONObject(result);
                                if (object.getString("status").equals("yes")) {
                                    ToastUtils.showShort("成功");
                                    // The adapter does not change its own rows after a confirm.
                                    // Posting EventOrder leaves the refresh to EventBus
                                    // subscribers, which are expected to reload the list.
                                    EventBus.getDefault().post(new EventOrder());
                                } else {
                                    ToastUtils.showShort("请求失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {

                        }
                    });
                }
            });
            // Cancels or deletes the order through the cancel endpoint. The success toast
            // announces deletion.
            viewHolder.delect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    user_id = (String) XPreferencesUtils.get("user_id", "");
                    verify = (String) XPreferencesUtils.get("verify", "");
                    token = (String) XPreferencesUtils.get("token", "");
                    Map<String, String> params = new HashMap<>();
                    params.put("userId", user_id);
                    params.put("verify", verify);
                    params.put("token", token);
                    params.put("id", list.get(position).getId());

                    requestPostModel.RequestPost(3, "https://app.shop.example/app/buyer/order_cancel.htm", params, new OnRequestListener() {
                        @Override
                        public void onSuccess(int code, String result) {
                            try {
                                JSONObject object = new JSONObject(result);
                                if (object.getString("status").equals("yes")) {
                                    ToastUtils.showShort("删除成功");
                                    // As with the receive button, the list is refreshed only
                                    // through the EventOrder broadcast.
                                    EventBus.getDefault().post(new EventOrder());
                                } else {
                                    ToastUtils.showShort("请求失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {

                        }
                    });
                }
            });
            // Each bind builds a new goods adapter from this order's goods list and hands it to
            // the row's grid.
            adapter = new OrderGoodsListAdapter(context, list.get(position).getGoodsList());
            viewHolder.orderGoodsList.setAdapter(adapter);
            // The grid is made unclickable and disabled so that it does not act on taps itself.
            viewHolder.orderGoodsList.setClickable(false);
            viewHolder.orderGoodsList.setPressed(false);
            viewHolder.orderGoodsList.setEnabled(false);
            // Tapping the row's main area opens the order details, passing the status,
            // distribution type and id so the detail screen can choose its layout.
            viewHolder.llOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderDetailsActivity.open(context, list.get(position).getStatus(), list.get(position).getDistributionType(), list.get(position).getId());
                }
            });
        }

    }

    /**
     * 拨打电话提示
     *
     * @param tel
     */
    private void showdialog(final String tel) {
        // A plain Dialog using the app's AlertDialogStyle, set up as a full-width sheet that
        // slides in at the bottom of the screen.
        final Dialog dialog = new Dialog(context, R.style.AlertDialogStyle);

        //填充对话框的布局
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_service_call, null);
        Window dialogWindow = dialog.getWindow();
        // Gravity, animation, zero decor padding and the layout params together make the sheet
        // span the full width and sit flush with the bottom edge.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.AnimBottom);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        // The content view is set on the Dialog before show(); unlike the AlertDialog in the
        // refund flow, a plain Dialog does not replace it when shown.
        dialog.setContentView(inflate);

        AutoRelativeLayout rl_dismiss = (AutoRelativeLayout) inflate.findViewById(R.id.rl_dismiss);
        AutoRelativeLayout qq = inflate.findViewById(R.id.qq);
        AutoRelativeLayout call = inflate.findViewById(R.id.call);

        // The dialog is shown before the listeners are attached; this is harmless, because taps
        // are only delivered later on the main thread.
        dialog.show();
        rl_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The chat option first checks with checkApkExist whether the chat app's package is
        // installed. Only then does it fire a VIEW intent with a custom-scheme URI; otherwise it
        // shows a toast.
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (checkApkExist(context, "com.tencent.mobileqq") == true) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")));

                } else {
                    ToastUtils.showShort("本机未安装QQ应用");
                }
            }
        });
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is dismissed before the permission request, so the system prompt is
                // not shown on top of it.
                dialog.dismiss();
                /*permission*/
                XPermission.requestPermissions(context, 100, new String[]{Manifest.permission.CALL_PHONE}, new XPermission.OnPermissionListener() {
                    // Request code 100 identifies this CALL_PHONE request to XPermission. The lint
                    // suppression is there because lint cannot see that this callback only runs
                    // after the grant.
                    @Override
                    @SuppressLint("MissingPermission")
                    public void onPermissionGranted() {
                        // ACTION_CALL dials at once, without the dialer's confirm step, which is
                        // why the CALL_PHONE permission is needed first.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        // The number comes straight from getSelfLiftingPhone. Spaces or an empty
                        // value would go into the tel: URI unchanged.
                        intent.setData(Uri.parse("tel:" + tel));
                        context.startActivity(intent);
                    }

                    @Override
                    public void onPermissionDenied() {
                        // On denial XPermission shows its own tips dialog and no call is made.
                        XPermission.showTipsDialog(context);
                    }
                });
            }
        });
    }
    @Override
    public int getItemCount() {
        // Row count is the current size of the shared list, so callers must call a notify method
        // after changing that list.
        return list.size();
    }
    /**
     * Looks up every view of a row once when the row is inflated, so binding only sets values and
     * listeners.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * delect is the cancel/delete action, and goodsType holds the status label written when
         * type is empty.
         */
        TextView orderNumber, goodsType,delect;
        NoScrollGridView orderGoodsList;
        AutoRelativeLayout llOrder,rl_wait_pay,rl_wait_shipment,rl_shou_service;
        /**
         * back_money is the refund/after-sales button whose text and icon follow the status and
         * refund-check code.
         */
        TextView price,shi_price,service,time,pay_time,yinfu_freight,shi_freight,back_money;
        AutoLinearLayout yinfu,shifu;
        /**
         * sure_shou confirms receipt or pickup; pay starts the payment request.
         */
        Button pay,sure_shou;

        public ViewHolder(View itemView) {
            super(itemView);
            rl_shou_service = itemView.findViewById(R.id.rl_shou_service);
            delect = itemView.findViewById(R.id.delect);
            orderNumber = itemView.findViewById(R.id.order_number);
            goodsType = itemView.findViewById(R.id.goods_type);
            orderGoodsList = itemView.findViewById(R.id.order_goods_list);
            llOrder = itemView.findViewById(R.id.ll_order);
            yinfu = itemView.findViewById(R.id.yinfu);
            shifu = itemView.findViewById(R.id.shifu);
            price = itemView.findViewById(R.id.price);
            shi_price = itemView.findViewById(R.id.shi_price);
            service = itemView.findViewById(R.id.service);
            time = itemView.findViewById(R.id.time);
            pay_time = itemView.findViewById(R.id.pay_time);
            pay = itemView.findViewById(R.id.pay);
            sure_shou = itemView.findViewById(R.id.sure_shou);
            rl_wait_pay = itemView.findViewById(R.id.rl_wait_pay);
            rl_wait_shipment = itemView.findViewById(R.id.rl_wait_shipment);
            yinfu_freight = itemView.findViewById(R.id.yinfu_freight);
            shi_freight = itemView.findViewById(R.id.shi_freight);
            back_money = itemView.findViewById(R.id.back_money);

        }

    }
    /**
     * 检查手机上是否安装了指定的软件
     *
     * @param context
     * @param packageName ：应用包名
     */
    public boolean checkApkExist(Context context, String packageName) {
        // A null or empty package name returns false without querying the PackageManager.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // getApplicationInfo throws NameNotFoundException when the package is not installed,
            // so reaching the next line means it is present.
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is the not-installed signal here, not an error, so it is turned into
            // false.
            return false;
        }
    }
}
