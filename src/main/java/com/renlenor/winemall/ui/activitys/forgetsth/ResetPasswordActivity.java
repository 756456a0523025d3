/*
 * Last step of both the registration and the password-reset flows. It receives type, phone and
 * code from EtCodeActivity. The title and hint are chosen by type. Next stays unclickable until at
 * least six characters are entered, and on click the password is checked against the format rule
 * before any request is made. Type "0" calls regist, which stores the returned login fields in
 * preferences and closes the screen. Any other type calls resetpsw, which, on success, opens
 * Login1Activity and closes this screen.
 */
package com.renlenor.winemall.ui.activitys.forgetsth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.loginAndregist.Login1Activity;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.utils.ToastUtils;
import com.youth.xframe.utils.XPreferencesUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {
    private ImageView back;
    private EditText etpsw;
    private ImageButton next;
    private TextView title;
    private String type;
    private String phone,code;
    private RequestPostModelImpl requestPostModel;

    /**
     * All three extras are read back in initView, so callers pass them all even when some are
     * empty.
     */
    public static void open(Context context,String type,String phone,String code){
        Intent intent=new Intent(context,ResetPasswordActivity.class);
        intent.putExtra("phone",phone);
        intent.putExtra("type",type);
        intent.putExtra("code",code);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        setStatusBar();
        setLightStatusBarColor(this);
        requestPostModel=new RequestPostModelImpl();
        phone=getIntent().getStringExtra("phone");
        type=getIntent().getStringExtra("type");
        code=getIntent().getStringExtra("code");
        etpsw=(EditText) findViewById(R.id.et_psw);
        back=(ImageView)findViewById(R.id.back);
        next=(ImageButton) findViewById(R.id.next);
        title=(TextView)findViewById(R.id.title);
        // type must be present in the extras, because equals is called on it directly. For values
        // other than "0" and "1", the title and hint keep the layout's defaults.
        if(type.equals("0")){
            title.setText("设置登录密码");
            etpsw.setHint("输入登录密码");
        }else if(type.equals("1")){
            title.setText("重置登录密码");
            etpsw.setHint("重置登录密码");
        }
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 1000);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts 6 to 12 non-whitespace characters that are not all uppercase letters,
                // all lowercase letters, all digits, or all other symbols. So "abcdef" and
                // "123456" fail, "abc123" and "ABC!@#" pass, "abc 12" fails on the space, and a
                // 13-character mix fails on length.
                if(etpsw.getText().toString().matches("^(?![A-Z]*$)(?![a-z]*$)(?![0-9]*$)(?![^a-zA-Z0-9]*$)\\S{6,12}$")) {
                    // Only "0" registers. "1" and every other value take the reset path.
                    if (type.equals("0")) {
                        regist();
                    }else{
                        resetpsw();
                    }
                }else{
                    ToastUtils.showShort("密码格式错误");
                }
            }
        });
        // The watcher below checks only the minimum length of six, so the upper limit and the
        // character mix are enforced only by the format check on click.
        next.setClickable(false);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etpsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(etpsw.getText().toString().length()>=6){
                    next.setBackgroundResource(R.mipmap.wnext);
                    next.setClickable(true);
                }else{
                    next.setClickable(false);
                    next.setBackgroundResource(R.mipmap.next);
                }
            }
        });
    }

    private void resetpsw() {
        Map<String,String> params=new HashMap<>();
        params.put("phone",phone);
        // The format check already forbids whitespace, so trim never changes a password that
        // reached this point.
        params.put("password",etpsw.getText().toString().trim());

        String url = "https://api.shop.example/app/set_log_pwd.htm";
        requestPostModel.RequestPost(1, url, params, new OnRequestListener() {
            @Override
            public void onSuccess(int requestCode, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("status").equals("yes")) {
                        // On success the user is sent to the login screen to sign in with the new
                        // password, and this screen is closed.
                        ToastUtils.showShortSafe("重置成功，请登录");
                        Login1Activity.open(ResetPasswordActivity.this);
                        finish();
                    } else {
                        ToastUtils.showShort(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int requestCode, String errors) {
            }
        });
    }

    private void regist() {
        Map<String,String> params=new HashMap<>();
        params.put("phone",phone);
        params.put("password",etpsw.getText().toString().trim());

        String url = "https://api.shop.example/app/register_finish.htm";
        requestPostModel.RequestPost(1, url, params, new OnRequestListener() {
            @Override
            public void onSuccess(int requestCode, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("status").equals("yes")) {
                        // The fields are stored in this order under the keys
                        // FinancialStatisticsActivity reads at startup. If the reply lacks one of
                        // them, getString throws and the keys written before it remain stored.
                        XPreferencesUtils.put("password",object.getString("password"));
                        XPreferencesUtils.put("user_id",object.getString("user_id"));
                        XPreferencesUtils.put("verify",object.getString("verify"));
                        XPreferencesUtils.put("userName",object.getString("userName"));
                        XPreferencesUtils.put("token",object.getString("token"));
                        ToastUtils.showShortSafe("注册成功");
                        // Only this screen closes, returning to whatever activity lies beneath it.
                        // No login screen is opened, because the credentials are already saved.
                        finish();
                    } else {
                        ToastUtils.showShort(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int requestCode, String errors) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //隐藏软键盘
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
