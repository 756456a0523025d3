/*
 * Shows the available balance, lets the user pick a receiving account, and submits a money amount
 * together with a six-digit pay password. The balance comes from the static
 * FinancialStatisticsActivity.availableBalance. The chosen account comes back from
 * BankCardActivity as an EventBank delivered on the main thread. On confirm, the account and
 * amount are checked first. Then PersonFragment.isSetPayPwd decides between the no-password dialog
 * and the pay-password sheet. A full six-digit entry re-asks the server whether a pay password is
 * set before gotixian posts the request. Its reply either lowers the shared balance, reopens the
 * shared dialog in wrong-password mode, sends the user to login, or is toasted.
 */
package com.renlenor.winemall.ui.activitys.tixian;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hss01248.dialog.StyledDialog;
import com.renlenor.winemall.R;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.bankcard.BankCardActivity;
import com.renlenor.winemall.ui.activitys.finanacialStatistics.FinancialStatisticsActivity;
import com.renlenor.winemall.ui.activitys.loginAndregist.LoginMainActivity;
import com.renlenor.winemall.ui.activitys.password.ForgetPayPswActivity;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.ui.event.EventBank;
import com.renlenor.winemall.ui.fragments.personfragment.PersonFragment;
import com.renlenor.winemall.utils.ToastUtils;
import com.kenny.separatededittext.SeparatedEditText;
import com.youth.xframe.common.XActivityStack;
import com.youth.xframe.utils.XPreferencesUtils;
import com.zhy.autolayout.AutoRelativeLayout;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TiXianActivity extends BaseActivity {
    ImageView back;
    TextView amount;
    TextView zhanghao;
    EditText etNumber;
    Button sure;
    TextView mingxi;
    private RequestPostModelImpl requestPostModel;
    /**
     * Read from preferences in initView, defaulting to an empty string, and sent with every
     * request this screen makes.
     */
    private String user_id, verify, token;
    /**
     * Built once and reused by showNoPsw while pswdialogBl still matches the requested mode, so
     * repeated taps do not inflate a new layout each time.
     */
    private Dialog pswdialog;
    // 当前缓存的dialog对应的模式（true: 未设置支付密码, false: 密码错误）
    private boolean pswdialogBl;

    /**
     * Starts the screen with no extras; everything it needs is read from preferences and static
     * fields in initView.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, TiXianActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ti_xian;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView, so EventBank posts stop reaching this instance
        // once it is destroyed.
        EventBus.getDefault().unregister(this);// 反注册EventBus
    }
    @Override
    public void initView() {
        // Registering here lets onEventMainThread update the account label whenever
        // BankCardActivity posts a selected card while this screen is alive.
        EventBus.getDefault().register(this);//注册事件
        setStatusBar();
        setLightStatusBarColor(this);
        requestPostModel = new RequestPostModelImpl();
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");
        //绑定控件
        back = findViewById(R.id.back);
        amount = findViewById(R.id.amount);
        zhanghao = findViewById(R.id.zhanghao);
        etNumber = findViewById(R.id.et_number);
        sure = findViewById(R.id.sure);
        mingxi = findViewById(R.id.mingxi);
        //可提现余额
        amount.setText(FinancialStatisticsActivity.availableBalance);

        //绑定事件
        //提现明细
        mingxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TiXianMingXiActivity.open(TiXianActivity.this);
            }
        });
        //默认收款账号
        zhanghao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen card is not returned as an activity result; it arrives through the
                // EventBank subscriber below.
                BankCardActivity.open(TiXianActivity.this, "1");
            }
        });
        //确认提现
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and each one clears isOk, so at most one toast appears
                // per tap. The amount is only tested for emptiness here, not parsed.
                boolean isOk = true;
                // The label still holding its placeholder text means no account has been chosen
                // yet, since onEventMainThread replaces that text.
                if (zhanghao.getText().toString().equals("添加收款账号")) {
                    ToastUtils.showShort("请添加收款账号");
                    isOk = false;
                }
                if (etNumber.getText().toString().equals("") && isOk) {
                    ToastUtils.showShort("请输入金额");
                    isOk = false;
                }
                if (isOk) {
                    // A static value of "0" skips the password sheet and goes straight to the
                    // set-password prompt. Any other value shows the six-digit entry sheet.
                    if (PersonFragment.isSetPayPwd.equals("0")) {
                        showNoPsw(true);
                    } else {
                        showPayPsw();
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBank eventBank) {
        // Builds the label as name followed by the id in parentheses; a bank name "Card" with id
        // "42" shows "Card(42)". The colour change marks that a real account has replaced the
        // placeholder.
        zhanghao.setText(eventBank.getBankname() + "(" + eventBank.getBankId() + ")");
        zhanghao.setTextColor(Color.parseColor("#333333"));

    }

    /**
     * bl true gives the no-password mode, whose buttons dismiss or open the set-password flow. bl
     * false gives the wrong-password mode, whose buttons open the forgot flow or retry. The click
     * listeners capture bl, so a reused dialog keeps acting in the mode it was built with.
     */
    private void showNoPsw(final boolean bl) {

        // The dialog is rebuilt when none exists or when the mode changes. A call with the same
        // mode only calls show() on the cached instance again.
        if (pswdialog == null || pswdialogBl != bl) {
            pswdialogBl = bl;
            ViewGroup dialogView = (ViewGroup) View.inflate(this, R.layout.dialog_no_psw, null); /// 自定义布局
            TextView title = dialogView.findViewById(R.id.title);
            AutoRelativeLayout button1 = dialogView.findViewById(R.id.button1);
            AutoRelativeLayout button2 = dialogView.findViewById(R.id.button2);
            TextView tv1 = dialogView.findViewById(R.id.tv1);
            TextView tv2 = dialogView.findViewById(R.id.tv2);
            if (bl) {
                title.setText("没有设置支付密码");
                tv1.setText("知道了");
                tv2.setText("设置");
            } else {
                title.setText("密码错误");
                tv1.setText("忘记密码");
                tv2.setText("重试");
            }

            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bl) {
                        pswdialog.dismiss();
                    } else {
                        // Opens ForgetPayPswActivity with "2", the same argument the forget link
                        // in showPayPsw uses. The no-password branch below passes "1".
                        ForgetPayPswActivity.open(TiXianActivity.this, "2");
                        pswdialog.dismiss();
                    }
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bl) {
                        ForgetPayPswActivity.open(TiXianActivity.this, "1");
                        pswdialog.dismiss();
                    } else {
                        // Retry dismisses this dialog and builds a fresh entry sheet, because
                        // showPayPsw creates a new Dialog on every call.
                        pswdialog.dismiss();
                        showPayPsw();
                    }
                }
            });

            // The dialog is attached to the current top activity from XActivityStack and spans 90%
            // of the width.
            pswdialog = StyledDialog.buildCustom(dialogView, Gravity.CENTER).setWidthPercent(0.9f) /// 自定义View
                    .setActivity(XActivityStack.getInstance().topActivity()).show();

        } else {
            pswdialog.show();
        }

    }

    private void showPayPsw() {
        // A new bottom-anchored, full-width dialog is created on each call. Nothing is cached, so
        // every open starts with an empty entry field.
        final Dialog dialog = new Dialog(this, R.style.AlertDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_pay_psw, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(view);
        ImageView close = view.findViewById(R.id.close);
        SeparatedEditText edittext = view.findViewById(R.id.edit_hollow);
        TextView forget = view.findViewById(R.id.tv_forget);
        // Hides the cursor and masks the typed digits.
        edittext.setShowCursor(false);
        edittext.setPassword(true);
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPayPswActivity.open(TiXianActivity.this, "2");
                dialog.dismiss();
            }
        });
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Acts only when the text reaches exactly six characters, which triggers one
                // request per completed entry.
                if (s.toString().length() == 6) {
                    //请求接口
                    Map<String, String> map = new HashMap();
                    map.put("userId", user_id);
                    map.put("verify", verify);
                    map.put("token", token);
                    // The server's own pay-password flag is checked again before submitting. Only
                    // a "yes" status with isSetPayPwd "1" passes the six digits on to gotixian. A
                    // "yes" with any other flag value shows the no-password dialog.
                    requestPostModel.RequestPost(3, "https://app.shop.example/app/buyer/get_is_set_data.htm", map, new OnRequestListener() {
                        @Override
                        public void onSuccess(int what, String response) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response);


                                if (jsonObject.getString("status").equals("yes")) {
                                    if (jsonObject.getString("isSetPayPwd").equals("1")) {
                                        gotixian(s.toString());
                                    } else {
                                        showNoPsw(true);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(int what, String response) {
                            ToastUtils.showShort("网络错误");
                        }
                    });
                    // The sheet closes as soon as the request is sent, without waiting for the
                    // reply.
                    dialog.dismiss();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }

        });
        dialog.show();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts the amount text exactly as typed, along with the six-digit password and the stored
     * credentials. The reply is checked first for a "yes" status, then by exact message text.
     */
    private void gotixian(String psd) {
        Map<String, String> map = new HashMap();
        map.put("userId", user_id);
        map.put("verify", verify);
        map.put("token", token);
        map.put("money", etNumber.getText().toString());
        map.put("payPwd", psd);
        requestPostModel.RequestPost(1, "https://app.shop.example/app/buyer/cash_save.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int what, String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);


                    if (jsonObject.getString("status").equals("yes")) {
                        //余额未取到时不计算剩余；算出的剩余作为下一次提现的可提现余额
                        String a = FinancialStatisticsActivity.availableBalance.equals("") ? "" : new BigDecimal(FinancialStatisticsActivity.availableBalance).subtract(new BigDecimal(etNumber.getText().toString())).toPlainString();
                        FinancialStatisticsActivity.availableBalance = a;
                        amount.setText(a);
                        TiXianSuccessActivity.open(TiXianActivity.this);
                    } else if (jsonObject.getString("msg").equals("提现失败，支付密码错误")) {
                        //密码错误dialog
                        showNoPsw(false);

                    } else if (jsonObject.getString("msg").equals("缺少参数") ||
                            jsonObject.getString("msg").equals("指定参数错误") ||
                            jsonObject.getString("msg").equals("验证信息错误") ||
                            jsonObject.getString("msg").equals("用户信息错误") ||
                            jsonObject.getString("msg").equals("非指定设备发送请求")
                    ) {
                        XPreferencesUtils.remove("user_id");
                        XPreferencesUtils.remove("verify");
                        XPreferencesUtils.remove("userName");
                        XPreferencesUtils.remove("token");
                        ToastUtils.showShort("请重新登录");
                        LoginMainActivity.open(TiXianActivity.this);
                    } else {
                        // Any other failure message is shown to the user as the server sent it.
                        ToastUtils.showShort(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int what, String response) {
                ToastUtils.showShort("网络错误");
            }
        });
    }
}
