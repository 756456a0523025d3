/*
 * Shows the user's bound bank card, or an add-card entry when none is bound, and lets the user
 * delete the card or, when opened with type "1", pick it for the caller. onResume decides which
 * state to show: when PersonFragment.isSetBank is "1" it fetches the card through getdata,
 * otherwise it shows the empty state. getdata fills bankname and bankid, which the card's click
 * handler posts as an EventBank on EventBus's default bus before finishing. A successful delete
 * switches back to the empty state. Any reply whose msg matches one of five session-error texts
 * clears the stored credentials and opens login.
 */
package com.renlenor.winemall.ui.activitys.bankcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.loginAndregist.LoginMainActivity;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.ui.event.EventBank;
import com.renlenor.winemall.ui.fragments.personfragment.PersonFragment;
import com.renlenor.winemall.utils.ToastUtils;
import com.youth.xframe.utils.XPreferencesUtils;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardActivity extends BaseActivity {
    ImageView back;
    AutoLinearLayout noBank;
    TextView bankName;
    TextView bankId;
    TextView name;
    AutoLinearLayout hasBank;
    Button dismiss;
    AutoRelativeLayout title;
    private RequestPostModelImpl requestPostModel;

    private String user_id;
    private String  verify;
    private String  token;

    /**
     * Holds only the last four digits of the card number, set by a successful getdata; it and
     * bankname stay null until that happens.
     */
    private String bankid;
    private String bankname;

    /**
     * This is the "type" intent extra; only the value "1" turns a tap on the card into a
     * selection.
     */
    private String type;

    /**
     * @param  type
     * 1 ：选择银行回显
     */
    public static void open(final Context context,String type) {
        Intent intent = new Intent(context, BankCardActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
          setStatusBar();
        setLightStatusBarColor(this);
        // Reads the extra that open() attached; a different caller could start this screen without
        // it.
        type=getIntent().getStringExtra("type");
        requestPostModel=new RequestPostModelImpl();
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");

        back = (ImageView) findViewById(R.id.back);
        noBank = (AutoLinearLayout) findViewById(R.id.no_bank);
        bankName = (TextView) findViewById(R.id.bank_name);
        bankId = (TextView) findViewById(R.id.bank_id);
        name = (TextView) findViewById(R.id.name);
        hasBank = (AutoLinearLayout) findViewById(R.id.has_bank);
        dismiss = (Button) findViewById(R.id.dismiss);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        hasBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For any type other than "1", tapping the card does nothing.
                if (type.equals("1")) {
                    EventBank eventBank=new EventBank();
                    eventBank.setBankId(bankid);
                    eventBank.setBankname(bankname);
                    // The event is posted before finish() so subscribers get the chosen bank name
                    // and last four digits while this screen closes.
                    EventBus.getDefault().post(eventBank);
                    finish();
                }
            }
        });

        noBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a successful add, AddBankCardActivity sets isSetBank to "1" and finishes,
                // so this screen's onResume then refetches and shows the new card.
                AddBankCardActivity.open(BankCardActivity.this);
            }
        });

        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The delete request sends only the three credential values and no card
                // identifier.
                Map<String, String> params = new HashMap<>();
                 params.put("userId", user_id);
                    params.put("verify", verify);
                    params.put("token",token);
                        requestPostModel.RequestPost(2, "https://app.shop.example/app/buyer/del_bank.htm", params, new OnRequestListener() {
                        @Override
                        public void onSuccess(int type, String result) {
                            try {
                                JSONObject object=new JSONObject(result);
                                if (object.getString("status").equals("yes")){
                                       // A successful delete switches the layout back to the
                                       // add-card entry without refetching.
                                       hasBank.setVisibility(View.GONE);
                                       dismiss.setVisibility(View.GONE);
                                       noBank.setVisibility(View.VISIBLE);
                                }else if(object.getString("msg").equals("缺少参数")||
                                        object.getString("msg").equals("指定参数错误")||
                                        object.getString("msg").equals("验证信息错误")||
                                        object.getString("msg").equals("用户信息错误")||
                                        object.getString("msg").equals("非指定设备发送请求")
                                        ) {
                                    XPreferencesUtils.remove("user_id");
                                    XPreferencesUtils.remove("verify");
                                    XPreferencesUtils.remove("userName");
                                    XPreferencesUtils.remove("token");
                                    ToastUtils.showShort("请重新登录");
                                    LoginMainActivity.open(BankCardActivity.this);

                                }else {
                                    ToastUtils.showShort(object.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(int type, String error) {
                            // Unlike getdata and AddBankCardActivity, a failed delete request
                            // shows a network-error toast.
                            ToastUtils.showShort("网络错误");
                        }
                    });

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on first display and again each time the user returns from
        // AddBankCardActivity, so the shown state follows the shared flag.
        if (PersonFragment.isSetBank.equals("1")){
            getdata();
        }else {
            hasBank.setVisibility(View.GONE);
            dismiss.setVisibility(View.GONE);
            noBank.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fetches the bound card and, on a "yes" status, shows the card views and fills the bank name,
     * the holder name and a grouped card number. Replies with a session-error msg log the user
     * out, and other replies toast msg.
     */
    private void getdata() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", user_id);
        params.put("verify", verify);
        params.put("token",token);

        requestPostModel.RequestPost(1, "https://app.shop.example/app/buyer/get_bank.htm", params, new OnRequestListener() {
            @Override
            public void onSuccess(int type, String result) {
                try {
                    JSONObject object=new JSONObject(result);
                    if (object.getString("status").equals("yes")){
                        hasBank.setVisibility(View.VISIBLE);
                        dismiss.setVisibility(View.VISIBLE);
                        noBank.setVisibility(View.GONE);

                         bankname=object.getString("cardName");
                        bankName.setText(object.getString("cardName"));
                        name.setText("持卡人："+object.getString("cardTrueName"));

                        String ide=object.getString("cardNumber");

                        // Keeps the last four characters, and Math.max stops a negative start
                        // index. For example, "6222020012345678" gives "5678", while "123" gives
                        // substring(0,3), which is "123".
                        bankid=ide.substring(Math.max(ide.length()- 4, 0), ide.length());

                        // group the card number in blocks of four digits
                        String s="";
                // An empty card number leaves s as "", so the number view is cleared.
                if (!ide.equals("")){
                    char[]car=ide.toCharArray();
                    for (int i = 1; i <= car.length; i++) {
                       s+=car[i-1];

                        // A space follows every fourth character, including the last one when the
                        // length is a multiple of four. For example, "12345678" becomes "1234 5678
                        // " and "123456" becomes "1234 56".
                        if(i%4==0){
                            s+=" ";
                        }
                    }
                }

                        bankId.setText(s);

                    }else if(object.getString("msg").equals("缺少参数")||
                            object.getString("msg").equals("指定参数错误")||
                            object.getString("msg").equals("验证信息错误")||
                            object.getString("msg").equals("用户信息错误")||
                            object.getString("msg").equals("非指定设备发送请求")
                            ) {
                        XPreferencesUtils.remove("user_id");
                        XPreferencesUtils.remove("verify");
                        XPreferencesUtils.remove("userName");
                        XPreferencesUtils.remove("token");
                        ToastUtils.showShort("请重新登录");
                        LoginMainActivity.open(BankCardActivity.this);

                    }else {
                        ToastUtils.showShort(object.getString("msg"));
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int type, String error) {

            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_bank_card;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }
}
