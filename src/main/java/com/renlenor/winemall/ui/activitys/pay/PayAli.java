/*
 * Hands a payment over to the Alipay or WeChat SDK on a new background thread. payAli runs the
 * blocking Alipay payV2 call and reacts to its result status. payWex builds a WeChat PayReq from a
 * WeiXinPayBean and sends it.
 */
package com.renlenor.winemall.ui.activitys.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.renlenor.winemall.bean.WeiXinPayBean;
import com.renlenor.winemall.utils.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public class PayAli {
    /**
     * finalOrderInfo is the signed order string returned by the server. On status "9000" the
     * calling activity is finished and PaySuccessActivity is opened with it as the context; any
     * other status shows a failure toast from the worker thread.
     */
    public static void payAli(final String finalOrderInfo, Activity activity) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // payV2 blocks this thread until the Alipay payment flow returns its result map.
                Map<String, String> result = alipay.payV2(finalOrderInfo, true);
                Log.i("msp", result.toString());

                PayResult payResult = new PayResult(result);
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    activity.finish();
                    PaySuccessActivity.open(activity);
                } else {
                    ToastUtils.showShortSafe("支付失败");
                }
            }
        };

        // 支付请求在子线程执行
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Registers the app id from the bean, then sends a PayReq filled from the bean's fields.
     * sendReq only hands the request to WeChat, so this method returns before the payment ends.
     * Exceptions are logged and printed only.
     */
    public static void payWex(final Context context, final WeiXinPayBean weiXinPayBean, final IWXAPIEventHandler eventHandler) {
        Runnable payRunnable1 = new Runnable() {
            @Override
            public void run() {
                try {
                    IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
                    // 将该app注册到微信
                    msgApi.registerApp(weiXinPayBean.getAppid());

                    PayReq request1 = new PayReq();
                    request1.appId = weiXinPayBean.getAppid();
                    request1.partnerId = weiXinPayBean.getPartnerid();
                    request1.prepayId = weiXinPayBean.getPrepayid();
                    request1.packageValue = weiXinPayBean.getPackag();
                    request1.nonceStr = weiXinPayBean.getNoncestr();
                    // String concatenation turns the timestamp into the String that PayReq's field
                    // holds.
                    request1.timeStamp = weiXinPayBean.getTimestamp() + "";
                    request1.sign = weiXinPayBean.getSign();
                    msgApi.sendReq(request1);
                } catch (Exception e) {
                    Log.e("PAY_GET", e.getMessage());
                    e.printStackTrace();
                }
            }
        };
        Thread thread = new Thread(payRunnable1);
        thread.start();
    }
}
