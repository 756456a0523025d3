/*
 * Confirmation screen opened after a balance or Alipay payment succeeds. Its back arrow closes it,
 * and its check-order button closes it and also opens OrderListActivity.
 */
package com.renlenor.winemall.ui.activitys.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.ui.activitys.order.OrderListActivity;
import com.renlenor.winemall.ui.base.BaseActivity;

public class PaySuccessActivity extends BaseActivity {

    private Button check_order;
    ImageView back;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_success;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Started from PayActivity.go_pay and PayAli.payAli, and takes no extras.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, PaySuccessActivity.class));
    }

    @Override
    public void initView() {
        setStatusBar();
        setLightStatusBarColor(PaySuccessActivity.this);
        check_order = (Button) findViewById(R.id.check_order);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        check_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because this screen is finished before the order list starts, it does not stay
                // in the back stack.
                finish();
                OrderListActivity.open(PaySuccessActivity.this, "");
            }
        });
    }
}
