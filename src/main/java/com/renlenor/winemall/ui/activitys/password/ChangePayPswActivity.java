/*
 * Lets a logged-in user change a six-digit pay password. initView reads the stored user_id, verify
 * and token. It wires the back and confirm buttons. On confirm it checks the three fields, then
 * posts the old and new password with those credentials. A "yes" status closes the screen; one of
 * five session-error messages clears the stored login and opens the login screen; any other msg is
 * shown as a toast.
 */
package com.renlenor.winemall.ui.activitys.password;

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
import com.renlenor.winemall.utils.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.youth.xframe.utils.XPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePayPswActivity extends BaseActivity {

    ImageView back;
    EditText etOldPsw;
    EditText etNewPsw;
    EditText etSecondPsw;
    Button sure;
    /**
     * Session credentials read from preferences in initView, each defaulting to an empty string
     * when nothing is stored; all three go into the request map.
     */
    private String user_id;
    private String verify;
    private String token;
    private RequestPostModelImpl requestPostModel;

    public static void open(Context context) {
        Intent intent = new Intent(context, ChangePayPswActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        setStatusBar();
        StatusBarUtil.setLightMode(this);
        requestPostModel = new RequestPostModelImpl();
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");
        back = (ImageView) findViewById(R.id.back);
        etOldPsw = (EditText) findViewById(R.id.et_old_psw);
        etNewPsw = (EditText) findViewById(R.id.et_new_psw);
        etSecondPsw = (EditText) findViewById(R.id.et_second_psw);
        sure = (Button) findViewById(R.id.sure);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // unFlag starts true and any failed check clears it. The empty and match checks
                // also test it, so only the first of them to fail shows a toast.
                boolean unFlag = true;
                if (etOldPsw.getText().toString().equals("")) {
                    ToastUtils.showShort("请输入原交易密码");
                    unFlag = false;
                }
                if (etNewPsw.getText().toString().equals("") && unFlag) {
                    ToastUtils.showShort("请输入新交易密码");
                    unFlag = false;
                }
                if (etSecondPsw.getText().toString().equals("") && unFlag) {
                    ToastUtils.showShort("请再次输入新交易密码");
                    unFlag = false;
                }
                if (!etNewPsw.getText().toString().equals(etSecondPsw.getText().toString()) && unFlag) {
                    ToastUtils.showShort("两次新密码不一致");
                    unFlag = false;
                }
                // This length check ignores unFlag, and every field must be exactly 6 characters.
                // So an empty old field shows its own toast and then this one, since "" has length
                // 0.
                if (etNewPsw.getText().toString().length() != 6 || etSecondPsw.getText()
                        .toString()
                        .length() != 6 || etOldPsw.getText()
                        .toString()
                        .length() != 6) {
                    ToastUtils.showShort("请输入6位数交易密码");
                    unFlag = false;
                }
                if (unFlag) {
                    // Only the new password is sent; the second entry is compared locally and goes
                    // no further.
                    Map<String, String> map = new HashMap<>();
                    map.put("userId", user_id);
                    map.put("verify", verify);
                    map.put("token", token);
                    map.put("oldPayPwd", etOldPsw.getText().toString());
                    map.put("payPwd", etNewPsw.getText().toString());
                    requestPostModel.RequestPost(1, "https://app.shop.example/app/buyer/update_pay_pwd.htm", map, new OnRequestListener() {
                        @Override
                        public void onSuccess(int event, String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // getString throws JSONException when status or msg is absent; the
                                // catch below only prints the trace, so the user sees nothing.
                                if (jsonObject.getString("status").equals("yes")) {
                                    finish();
                                    ToastUtils.showShort("修改支付密码成功");
                                } else {
                                    // These five msg values mean the stored session is rejected.
                                    // The four login keys are removed and the login screen is
                                    // opened on top; this screen is not finished.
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
                                        LoginMainActivity.open(ChangePayPswActivity.this);
                                    } else {
                                        // Any other failure message from the server is shown to
                                        // the user as it stands.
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
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // None of the view fields carry ButterKnife annotations; all of them are assigned with
        // findViewById in initView.
        ButterKnife.bind(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        // The layout must contain back, et_old_psw, et_new_psw, et_second_psw and sure, or
        // findViewById returns null and initView fails when setting listeners.
        return R.layout.activity_change_pay_psw;
    }
}
