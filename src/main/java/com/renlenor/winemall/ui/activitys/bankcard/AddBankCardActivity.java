/*
 * Collects a new bank card's number, bank, branch, holder name and reserved phone, checks them in
 * order, then posts them along with the user_id, verify and token values that initView reads from
 * preferences. A successful reply sets PersonFragment.isSetBank to "1" and closes the screen, so
 * BankCardActivity refetches the card when it resumes. A reply whose msg matches one of five
 * session-error texts clears the stored credentials and opens the login screen. Any other reply
 * just shows msg as a toast.
 */
package com.renlenor.winemall.ui.activitys.bankcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.renlenor.winemall.R;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.loginAndregist.LoginMainActivity;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.ui.fragments.personfragment.PersonFragment;
import com.renlenor.winemall.utils.ToastUtils;
import com.youth.xframe.utils.XPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankCardActivity extends BaseActivity {
    /**
     * These view fields are assigned with findViewById in initView, so they stay null until
     * initView has run.
     */
    ImageView back;
    EditText etCardId;
    EditText etBank;
    EditText etZhihang;
    EditText etName;
    EditText etPhone;
    Button sure;

    private RequestPostModelImpl requestPostModel;

    /**
     * The credentials are read once in initView, so a login that happens while this screen is open
     * does not change the values this instance sends.
     */
    private String user_id;
    private String  verify;
    private String  token;

    /**
     * Starts the screen with no extras, because nothing in this class reads the intent.
     */
    public static void open(final Context context) {
        Intent intent = new Intent(context, AddBankCardActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        setStatusBar();
        setLightStatusBarColor(this);
        requestPostModel=new RequestPostModelImpl();
        // The default of "" means a missing preference is sent as an empty string rather than
        // null, and the cast assumes the value was stored as a String.
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");

        back = (ImageView) findViewById(R.id.back);
        etCardId = (EditText) findViewById(R.id.et_card_id);
        etBank = (EditText) findViewById(R.id.et_bank);
        etZhihang = (EditText) findViewById(R.id.et_zhihang);
        etName = (EditText) findViewById(R.id.et_name);
        etPhone = (EditText) findViewById(R.id.et_phone);
        sure = (Button) findViewById(R.id.sure);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every later check also requires canSend, so only the first failing field shows a
                // toast. For example, with both the card number and the bank empty, only the
                // card-number prompt appears.
                boolean canSend=true;
                // Only exactly empty text fails these checks, because they do not trim; text of
                // only spaces passes.
                if (etCardId.getText().toString().equals("")){
                    ToastUtils.showShort("请输入银行卡号");
                    canSend=false;
                }

                if (etBank.getText().toString().equals("")&&canSend){
                    ToastUtils.showShort("请输入所属银行");
                    canSend=false;
                }

                if (etZhihang.getText().toString().equals("")&&canSend){
                    ToastUtils.showShort("请输入所属支行");
                    canSend=false;
                }

                if (etName.getText().toString().equals("")&&canSend){
                    ToastUtils.showShort("请输入持卡人姓名");
                    canSend=false;
                }

                if (etPhone.getText().toString().equals("")&&canSend){
                    ToastUtils.showShort("请输入预留手机号");
                    canSend=false;
                }

                // matches() needs the whole trimmed text to fit: a 1, one character from the
                // bracket class, then exactly nine digits. For example, 13812345678 passes, while
                // 1381234567 fails because only eight digits follow the 3.
                if (!etPhone.getText().toString().trim().matches("1[3|4|5|7|8|9|][0-9]{9}")&&canSend){
                    ToastUtils.showShort("请输入正确的手机号");
                    canSend=false;
                }

                if (canSend){
                    // The values are sent as typed, without trimming, even though the phone check
                    // above trimmed its copy.
                    Map<String, String> params = new HashMap<>();
                    params.put("userId", user_id);
                    params.put("verify", verify);
                    params.put("token",token);
                    params.put("cardNumber", etCardId.getText().toString());
                    params.put("cardName", etBank.getText().toString());
                    params.put("cardTrueName", etName.getText().toString());
                    params.put("cardPhone", etPhone.getText().toString());
                    params.put("cardBranch", etZhihang.getText().toString());
                    // Request type 1 is passed through to the listener, which ignores it here.
                    requestPostModel.RequestPost(1, "https://app.shop.example/app/buyer/add_bank.htm", params, new OnRequestListener() {
                        @Override
                        public void onSuccess(int type, String result) {
                            try {
                                JSONObject object=new JSONObject(result);
                                // getString throws JSONException if status or msg is missing; the
                                // catch below only prints it, so the user then sees no toast.
                                if (object.getString("status").equals("yes")){
                                    ToastUtils.showShort(object.getString("msg"));
                                    // This shared flag is what BankCardActivity.onResume checks to
                                    // decide whether to fetch the card.
                                    PersonFragment.isSetBank="1";
                                    finish();
                                }else if(object.getString("msg").equals("缺少参数")||
                                        object.getString("msg").equals("指定参数错误")||
                                        object.getString("msg").equals("验证信息错误")||
                                        object.getString("msg").equals("用户信息错误")||
                                        object.getString("msg").equals("非指定设备发送请求")
                                        ) {
                                    // On a session-error reply the stored login data is cleared
                                    // before the login screen opens, so later requests start
                                    // without the old credentials.
                                    XPreferencesUtils.remove("user_id");
                                    XPreferencesUtils.remove("verify");
                                    XPreferencesUtils.remove("userName");
                                    XPreferencesUtils.remove("token");
                                    ToastUtils.showShort("请重新登录");
                                    LoginMainActivity.open(AddBankCardActivity.this);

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

            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_bank_card;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }
}
