/*
 * Shows an order's amount, a countdown and a list of payment methods, then pays the order from the
 * account balance, through Alipay or through WeChat. initView reads the extras that open writes
 * and the stored login values, fills the method list and wires the clicks. A list tap sets
 * chooseinvoicetype, and the pay button dispatches on it: "0" checks with the server whether a pay
 * password is set and then asks for it, "1" calls payali, "2" calls paywx. A background thread
 * posts one message a second to timeHandler, which ticks the countdown on the main thread until
 * onDestroy clears isRun.
 */
package com.renlenor.winemall.ui.activitys.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hss01248.dialog.StyledDialog;
import com.renlenor.winemall.R;
import com.renlenor.winemall.bean.WeiXinPayBean;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.password.ForgetPayPswActivity;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.ui.fragments.personfragment.PersonFragment;
import com.renlenor.winemall.utils.LogUtils;
import com.renlenor.winemall.utils.ToastUtils;
import com.kenny.separatededittext.SeparatedEditText;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.youth.xframe.common.XActivityStack;
import com.youth.xframe.utils.XPreferencesUtils;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity {
    private TextView time;
    private TextView price;
    private ListView listview;
    private ImageView back;
    private Button surePay;
    /**
     * Payment code picked from the list: "0" balance, "1" Alipay, "2" WeChat. It stays empty until
     * the user taps a row, and the pay button refuses an empty code with a toast.
     */
    private String chooseinvoicetype = "";
    /**
     * Row labels are account balance, Alipay and WeChat. strings2 leaves out the balance entry and
     * is used when PersonFragment.usertype is "0", which moves every later position down by one.
     */
    String[] strings = {"账户余额", "支付宝", "微信"};
    String[] strings2 = {"支付宝", "微信"};
    /**
     * Rows shown by PayWayAdapter. The adapter holds this same list, so toggling checked flags
     * here and then calling notifyDataSetChanged redraws the checkboxes.
     */
    List<InvoiceType> datas = new ArrayList<>();
    private PayWayAdapter adapter;
    private String totalMoney;
    /**
     * Order id from the launching intent, sent with every payment request.
     */
    private String id;
    private RequestPostModelImpl requestPostModel;
    /**
     * Login values read from XPreferencesUtils in initView and sent with every request.
     */
    private String user_id;
    private String verify;
    private String token;
    /*倒计时*/
    private long mMin = 60;
    private long mSecond = 0;// 秒
    /**
     * Loop flag for the countdown thread, which checks it after each one-second sleep; onDestroy
     * clears it.
     */
    private boolean isRun = true;
    /**
     * Prompt built by showNoPsw and reused as long as its mode, kept in pswdialogToAdd, stays the
     * same. show_pay_psw builds its own local dialog instead of using this one.
     */
    private Dialog pswdialog;
    // 当前提示框对应的模式（true：未设置密码，false：密码错误）
    private boolean pswdialogToAdd;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Starts a plain thread that sleeps one second and then sends a what=1 message to timeHandler,
     * repeating while isRun is true. The time view is only changed inside the handler, never on
     * this thread.
     */
    private void startRun() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRun) {
                    try {
                        // An interrupt is caught and printed, and the loop then goes on as long as
                        // isRun holds.
                        Thread.sleep(1000);
                        Message message = Message.obtain();
                        message.what = 1;
                        timeHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Ends the countdown thread with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRun = false;
    }

    /**
     * Counts down one second. Starting from 5:00, mSecond goes to -1, so mMin becomes 4 and
     * mSecond 59, shown as 4:59. When mMin drops below 0 it is set to 59, so the display keeps
     * cycling past 0:00.
     */
    private void computeTime() {
        mSecond--;
        if (mSecond < 0) {
            mMin--;
            mSecond = 59;

            if (mMin < 0) {
                mMin = 59;
            }
        }
    }

    /**
     * The handler is created while the activity is being built on the main thread, so messages
     * from the countdown thread are handled there and can update the time view.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                computeTime();
                // Seconds are not padded, so 4 minutes 5 seconds shows as 4:5.
                time.setText(mMin + ":" + mSecond);
            }
        }
    };

    /**
     * Launches this screen. The extra keys must match the ones initView reads, and mMin is the
     * number of minutes the countdown starts from, with seconds at 0.
     */
    public static void open(Context context, String totalmoney, String id, long mMin) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("totalMoney", totalmoney);
        intent.putExtra("id", id);
        intent.putExtra("time", mMin);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        setStatusBar();
        setLightStatusBarColor(PayActivity.this);
        requestPostModel = new RequestPostModelImpl();
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");

        totalMoney = getIntent().getStringExtra("totalMoney");
        mMin = getIntent().getLongExtra("time", 0);
        id = getIntent().getStringExtra("id");
        back = (ImageView) findViewById(R.id.back);
        time = (TextView) findViewById(R.id.time);
        price = (TextView) findViewById(R.id.price);
        listview = (ListView) findViewById(R.id.listview);
        surePay = (Button) findViewById(R.id.sure_pay);

        price.setText(totalMoney);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //启动计时
        startRun();
        // Users whose usertype is "0" get no balance option, so their list has two rows instead of
        // three.
        if (PersonFragment.usertype.equals("0")) {
            for (int i = 0; i < strings2.length; i++) {
                InvoiceType invoiceType = new InvoiceType();
                invoiceType.setType(strings2[i]);
                datas.add(invoiceType);
            }
        } else {
            for (int i = 0; i < strings.length; i++) {
                InvoiceType invoiceType = new InvoiceType();
                invoiceType.setType(strings[i]);
                datas.add(invoiceType);
            }
        }

        adapter = new PayWayAdapter(PayActivity.this, datas);
        listview.setAdapter(adapter);

        // Single-choice toggle: currentNum remembers the checked row, or -1 for none. Tapping a
        // different row checks only that row, and tapping the checked row again clears every
        // check.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            int currentNum = -1;

            @Override
            public void onItemClick(AdapterView<?> view, View view1, int i, long l) {
                for (InvoiceType invoiceType : datas) {
                    invoiceType.setChecked(false);
                }
                if (currentNum == -1) {
                    datas.get(i).setChecked(true);
                    currentNum = i;
                } else if (currentNum == i) {
                    for (InvoiceType invoiceType : datas) {
                        invoiceType.setChecked(false);
                    }
                    currentNum = -1;
                } else if (currentNum != i) {
                    for (InvoiceType invoiceType : datas) {
                        invoiceType.setChecked(false);
                    }
                    datas.get(i).setChecked(true);
                    currentNum = i;
                }

                // Maps the tapped position to a payment code, allowing for the shorter list. With
                // usertype "0", position 0 gives "1" (Alipay) and position 1 gives "2" (WeChat).
                // Otherwise 0 gives "0" (balance), 1 gives "1" and 2 gives "2".
                if (i == 0) {
                    if (PersonFragment.usertype.equals("0")) {
                        chooseinvoicetype = "1";
                    } else {
                        chooseinvoicetype = "0";
                    }

                } else if (i == 1) {
                    if (PersonFragment.usertype.equals("0")) {
                        chooseinvoicetype = "2";
                    } else {
                        chooseinvoicetype = "1";
                    }

                } else if (i == 2) {
                    chooseinvoicetype = "2";
                }
                // Redraws the rows so each checkbox follows its isChecked flag.
                adapter.notifyDataSetChanged();

            }
        });

        surePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chooseinvoicetype.equals("")) {
                    ToastUtils.showShortSafe("请选择支付方式");
                } else {
                    // Balance payment first asks the server whether a pay password exists.
                    // isSetPayPwd "1" opens the six-digit entry, and any other value shows the
                    // prompt in its not-set mode. A reply whose status is not "yes" does nothing.
                    if (chooseinvoicetype.equals("0")) {
                        Map<String, String> map = new HashMap<>();
                        map.put("userId", user_id);
                        map.put("verify", verify);
                        map.put("token", token);
                        requestPostModel.RequestPost(3, "https://api.shop.example/app/buyer/get_is_set_data.htm", map, new OnRequestListener() {
                            @Override
                            public void onSuccess(int requestType, String json) {
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    if (jsonObject.getString("status").equals("yes")) {
                                        if (jsonObject.getString("isSetPayPwd").equals("1")) {
                                            show_pay_psw();
                                        } else {
                                            //没有设置支付
                                            showNoPsw(true);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(int requestType, String json) {

                            }
                        });
                    } else if (chooseinvoicetype.equals("1")) {
                        payali();
                    } else if (chooseinvoicetype.equals("2")) {
                        paywx();
                    }
                }
            }
        });
    }

    /**
     * Shows the pay-password prompt in one of two modes. With to_add true it says no password is
     * set: "got it" closes it and "set" opens ForgetPayPswActivity with "1". With false it says
     * the password was wrong: "forget password" opens that activity with "2" and "retry" reopens
     * the entry dialog. The dialog is rebuilt only when none exists yet or the mode has changed;
     * otherwise the cached dialog is shown again.
     */
    private void showNoPsw(boolean to_add) {
        if (pswdialog == null || pswdialogToAdd != to_add) {
            ViewGroup holder = (ViewGroup) View.inflate(PayActivity.this, R.layout.dialog_no_psw, null);
            TextView title = (TextView) holder.findViewById(R.id.title);
            AutoRelativeLayout button1 = (AutoRelativeLayout) holder.findViewById(R.id.button1);
            AutoRelativeLayout button2 = (AutoRelativeLayout) holder.findViewById(R.id.button2);
            TextView txt_1 = (TextView) holder.findViewById(R.id.tv1);
            TextView txt_2 = (TextView) holder.findViewById(R.id.tv2);
            if (to_add) {
                title.setText("没有设置支付密码");
                txt_1.setText("知道了");

                txt_2.setText("设置");
            } else {
                title.setText("密码错误");
                txt_1.setText("忘记密码");
                txt_2.setText("重试");
            }
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (to_add) {
                        // The listeners read the pswdialog field when they are clicked, and by
                        // then it holds the dialog built below.
                        pswdialog.dismiss();
                    } else {
                        ForgetPayPswActivity.open(PayActivity.this, "2");
                        pswdialog.dismiss();
                    }
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (to_add) {
                        ForgetPayPswActivity.open(PayActivity.this, "1");
                        pswdialog.dismiss();
                    } else {
                        pswdialog.dismiss();
                        show_pay_psw();
                    }
                }
            });
            // The dialog is shown over the activity currently on top of XActivityStack. The mode
            // is recorded so that the next call can reuse this dialog.
            pswdialog = StyledDialog.buildCustom(holder, Gravity.CENTER).setWidthPercent(0.9f).setActivity(XActivityStack.getInstance().topActivity()).show();
            pswdialogToAdd = to_add;
        } else {
            pswdialog.show();
        }
    }

    /**
     * Opens a new six-digit password dialog on each call and shows the amount in it. This is a
     * local Dialog, separate from the cached pswdialog field.
     */
    private void show_pay_psw() {

        final Dialog pswdialog = new Dialog(PayActivity.this, R.style.AlertDialogStyle);
        View view = LayoutInflater.from(PayActivity.this).inflate(R.layout.dialog_pay, null);

        Window dialogWindow = pswdialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.AnimBottom);
        // 70 pixels of padding on each side, with MATCH_PARENT width, leaves a margin on both
        // sides of the screen.
        dialogWindow.getDecorView().setPadding(70, 0, 70, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;    //设置dialog宽度为屏幕的宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        pswdialog.setContentView(view);
        final TextView close = (TextView) view.findViewById(R.id.close);
        final SeparatedEditText editText = (SeparatedEditText) view.findViewById(R.id.edit_hollow);
        final TextView price = (TextView) view.findViewById(R.id.price);
        editText.setShowCursor(false);
        editText.setPassword(true);

        price.setText(totalMoney);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pswdialog.dismiss();

            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once six characters are entered, the password is sent through go_pay and the
                // dialog closes; fewer characters do nothing.
                if (s.toString().length() == 6) {
                    //请求api
                    go_pay(s.toString());
                    pswdialog.dismiss();
                }
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pswdialog.show();

    }

    /**
     * Requests WeChat payment parameters for the order. On status "yes", the reply fields appid,
     * prepayid, package, noncestr, timestamp, partnerid and sign are copied into a WeiXinPayBean
     * and passed to PayAli.payWex; otherwise the server's msg is shown as a toast. A missing field
     * throws JSONException, which is only printed.
     */
    private void paywx() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", user_id);
        map.put("verify", verify);
        map.put("token", token);
        map.put("id", id);
        requestPostModel.RequestPost(2, "https://api.shop.example/app/buyer/order_pay_weixin.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int requestType, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getString("status").equals("yes")) {
                        WeiXinPayBean weiXinPayBean = new WeiXinPayBean();
                        weiXinPayBean.setAppid(jsonObject.getString("appid"));
                        weiXinPayBean.setPrepayid(jsonObject.getString("prepayid"));
                        weiXinPayBean.setPackag(jsonObject.getString("package"));
                        weiXinPayBean.setNoncestr(jsonObject.getString("noncestr"));
                        weiXinPayBean.setTimestamp(jsonObject.getString("timestamp"));
                        weiXinPayBean.setPartnerid(jsonObject.getString("partnerid"));
                        weiXinPayBean.setSign(jsonObject.getString("sign"));
                        PayAli.payWex(PayActivity.this, weiXinPayBean, new IWXAPIEventHandler() {
                            @Override
                            public void onReq(BaseReq baseReq) {
                            }

                            @Override
                            public void onResp(BaseResp baseResp) {
                                // Only pay responses are handled here: errCode 0 closes this
                                // screen, and any other code is logged together with its message.
                                if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                                    if (baseResp.errCode == 0) {
                                        finish();
                                    } else {
                                        LogUtils.e("支付失败：" + baseResp.errStr + ";code=" + String.valueOf(baseResp.errCode));
                                    }
                                }
                            }
                        });
                    } else {
                        ToastUtils.showShort(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int requestType, String json) {

            }
        });
    }

    /**
     * Requests a signed Alipay order string for the order. On status "yes", payMsg is passed to
     * PayAli.payAli, which opens the success screen itself; otherwise msg is shown as a toast.
     */
    private void payali() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", user_id);
        map.put("verify", verify);
        map.put("token", token);
        map.put("id", id);
        requestPostModel.RequestPost(1, "https://api.shop.example/app/buyer/order_pay_alipay.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int requestType, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getString("status").equals("yes")) {
                        PayAli.payAli(jsonObject.getString("payMsg"), PayActivity.this);
                    } else {
                        ToastUtils.showShortSafe(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int requestType, String json) {

            }
        });
    }

    /**
     * Pays from the account balance using the six-digit password. On success it opens
     * PaySuccessActivity and closes this screen. The server's exact wrong-password message reopens
     * the prompt in its wrong-password mode, and any other failure message is shown as a centered
     * toast.
     */
    private void go_pay(String s) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", user_id);
        map.put("verify", verify);
        map.put("token", token);
        map.put("id", id);
        map.put("payPwd", s);
        requestPostModel.RequestPost(1, "https://api.shop.example/app/buyer/order_pay_balance.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int requestType, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getString("status").equals("yes")) {
                        PaySuccessActivity.open(PayActivity.this);
                        finish();
                    } else {
                        // The whole message text is compared, so any other wording from the server
                        // falls through to the toast.
                        if (jsonObject.getString("msg").equals("支付失败，支付密码错误")) {
                            showNoPsw(false);

                        } else {
                            ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                            ToastUtils.showShort(jsonObject.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int requestType, String json) {

            }
        });
    }
}
