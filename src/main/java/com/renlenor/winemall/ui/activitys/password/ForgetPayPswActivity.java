/*
 * Sets a first pay password or resets a forgotten one, choosing the mode by the type extra passed
 * to open. initView reads the stored user_id, verify and token and labels the title for the mode.
 * On confirm it checks a login-password field and two matching six-digit pay-password entries.
 * Type "1" posts to the set endpoint and marks PersonFragment.isSetPayPwd on success; other types
 * post the same keys to the forget endpoint. Both replies are handled alike: "yes" closes the
 * screen, session-error messages clear the stored login and open login, others are toasted.
 */
package com.renlenor.winemall.ui.activitys.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.loginAndregist.LoginMainActivity;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.ui.fragments.personfragment.PersonFragment;
import com.renlenor.winemall.utils.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.youth.xframe.utils.XPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPayPswActivity extends BaseActivity {
    ImageView back;
    /**
     * Despite its name, etOldPsw holds the login password in both modes and is sent under the key
     * password.
     */
    EditText etOldPsw;
    EditText etNewPsw;
    EditText etSecondPsw;
    Button sure;
    private RequestPostModelImpl requestPostModel;
    private String user_id;
    private String verify;
    private String token;
    /**
     * Mode read from the intent; it must be non-null, because initView and the click handler both
     * call equals on it, so this screen has to be started through open.
     */
    private String type;
    TextView title;
    TextView tvYuan;

    public static void open(Context context, String type) {
        Intent intent = new Intent(context, ForgetPayPswActivity.class);
        // Stored under the same key initView reads back with getStringExtra.
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_forget_pay_psw;
    }

    @Override
    public void initView() {
        setStatusBar();
        StatusBarUtil.setLightMode(this);
        requestPostModel = new RequestPostModelImpl();
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");
        type = getIntent().getStringExtra("type");
        back = (ImageView) findViewById(R.id.back);
        etOldPsw = (EditText) findViewById(R.id.et_old_psw);
        etNewPsw = (EditText) findViewById(R.id.et_new_psw);
        etSecondPsw = (EditText) findViewById(R.id.et_second_psw);
        sure = (Button) findViewById(R.id.sure);
        title = (TextView) findViewById(R.id.title);
        tvYuan = (TextView) findViewById(R.id.tv_yuan);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // type "1" sets a new pay password, anything else resets a forgotten one
        if (type.equals("1")) {
            title.setText("设置交易密码");
            tvYuan.setText("交易密码");
        } else {
            title.setText("忘记交易密码");
            tvYuan.setText("重置交易密码");
        }
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click reads the three texts once, so every check below sees the same
                // values.
                String pswNow = etOldPsw.getText().toString();
                String payPsw = etNewPsw.getText().toString();
                String payPswTwo = etSecondPsw.getText().toString();
                boolean unFlag = true;
                // Same first-failure-wins pattern: each of the next three checks also needs unFlag
                // still true, so at most one of their toasts appears.
                if (pswNow.equals("")) {
                    ToastUtils.showShort("请输入登录密码");
                    unFlag = false;
                }
                if (payPsw.equals("") && unFlag) {
                    ToastUtils.showShort("请输入交易密码");
                    unFlag = false;
                }
                if (payPswTwo.equals("") && unFlag) {
                    ToastUtils.showShort("请再次输入交易密码");
                    unFlag = false;
                }
                if (!payPsw.equals(payPswTwo) && unFlag) {
                    ToastUtils.showShort("两次密码不一致");
                    unFlag = false;
                }
                // This check ignores unFlag and covers only the two pay entries; the login
                // password may be any non-empty length. For example, "12345" typed twice passes
                // the match check but fails here.
                if (payPsw.length() != 6 || payPswTwo.length() != 6) {
                    ToastUtils.showShort("请输入6位数交易密码");
                    unFlag = false;
                }
                if (unFlag) {
                    // type is read again at click time; it is the same value that chose the title
                    // labels above.
                    if (type.equals("1")) {
                        Map<String, String> map = new HashMap<>();
                        map.put("userId", user_id);
                        map.put("verify", verify);
                        map.put("token", token);
                        // The login password authorizes the change; only the first pay entry is
                        // sent, since the second already matched it.
                        map.put("password", pswNow);
                        map.put("payPwd", payPsw);
                        requestPostModel.RequestPost(1, "https://app.shop.example/app/buyer/set_pay_pwd.htm", map, new OnRequestListener() {
                            @Override
                            public void onSuccess(int event, String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.getString("status").equals("yes")) {
                                        finish();
                                        ToastUtils.showShort("设置支付密码成功");
                                        // Records on PersonFragment's static field that a pay
                                        // password now exists; the reset branch below leaves this
                                        // field untouched.
                                        PersonFragment.isSetPayPwd = "1";
                                    } else {
                                        // These five msg values mark the session as rejected: the
                                        // stored login keys are removed and login opens, leaving
                                        // this screen underneath.
                                        if (jsonObject.getString("msg").equals("缺少参数") || jsonObject.getString("msg")
                                                .equals("指定参数错误") || jsonObject.getString("msg")
                                                .equals("验证信息错误") || jsonObject.getString("msg")
                                                .equals("用户信息错误") || jsonObject.getString("msg")
                                                .equals("非指定设备发送请求")) {
                                            XPreferencesUtils.remove("user_id");
                                            XPreferencesUtils.remove("verify");
                                            XPreferencesUtils.remove("userName");
                                            XPreferencesUtils.remove("token");
                                            ToastUtils.showShort("请重新登录");
                                            LoginMainActivity.open(ForgetPayPswActivity.this);
                                        } else {
                                            ToastUtils.showShort(jsonObject.getString("msg"));
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(int event, String result) {

                            }
                        });
                    } else {
                        // Sends the same five keys as the set branch. The fields are read again
                        // rather than reusing pswNow and payPsw, but nothing changes them in
                        // between.
                        Map<String, String> map = new HashMap<>();
                        map.put("userId", user_id);
                        map.put("verify", verify);
                        map.put("token", token);
                        map.put("password", etOldPsw.getText().toString());
                        map.put("payPwd", etNewPsw.getText().toString());
                        requestPostModel.RequestPost(1, "https://app.shop.example/app/buyer/forget_pay_pwd.htm", map, new OnRequestListener() {
                            @Override
                            public void onSuccess(int event, String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.getString("status").equals("yes")) {
                                        // Unlike the set branch, a successful reset does not
                                        // update PersonFragment.isSetPayPwd.
                                        finish();
                                        ToastUtils.showShort("找回支付密码成功");

                                    } else {
                                        // Same session-error list and handling as the set branch;
                                        // any other message falls through to the toast below.
                                        if (jsonObject.getString("msg").equals("缺少参数") || jsonObject.getString("msg")
                                                .equals("指定参数错误") || jsonObject.getString("msg")
                                                .equals("验证信息错误") || jsonObject.getString("msg")
                                                .equals("用户信息错误") || jsonObject.getString("msg")
                                                .equals("非指定设备发送请求")) {
                                            XPreferencesUtils.remove("user_id");
                                            XPreferencesUtils.remove("verify");
                                            XPreferencesUtils.remove("userName");
                                            XPreferencesUtils.remove("token");
                                            ToastUtils.showShort("请重新登录");
                                            // Opens login over this screen, which is not finished,
                                            // so backing out of login returns here.
                                            LoginMainActivity.open(ForgetPayPswActivity.this);
                                        } else {
                                            // Server messages outside the session-error list are
                                            // shown to the user unchanged.
                                            ToastUtils.showShort(jsonObject.getString("msg"));
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(int event, String result) {

                            }
                        });
                    }
                }
            }
        });
    }
}
