/*
 * Verification-code step shared by the flows that end in ResetPasswordActivity. The phone number
 * and a type string arrive as intent extras. initData immediately asks the server to send a code,
 * and a successful send starts a 60-second countdown on codetime that is driven by mHandler. Once
 * exactly six characters are typed, next becomes clickable and posts the phone and code for
 * checking. A valid code forwards type, phone and code to ResetPasswordActivity and closes this
 * screen. sendCode reads phone and type, which initView assigns, so initView must run before
 * initData.
 */
package com.renlenor.winemall.ui.activitys.forgetsth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.utils.ToastUtils;
import com.jkb.vcedittext.VerificationCodeEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EtCodeActivity extends BaseActivity {
    private ImageView back;
    private TextView hassend;
    private TextView codetime;
    private ImageButton next;
    private VerificationCodeEditText code_editext;
    private String phone;
    private RequestPostModelImpl requestPostModel;
    private String type;
    /**
     * Seconds left on the resend countdown. It is reset to 60 when the countdown ends and before
     * every successful send.
     */
    private int second=60;
    /**
     * Each message decrements second, shows it, and posts the next message 1000 ms later. From 60
     * the first tick shows "59S", and the sixtieth tick, about 59 s later, shows "0S". The tick
     * after that finds second at 0, so it resets the value and re-enables codetime with the resend
     * text instead of posting again.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(second>0){
                codetime.setText(--second+"S");
                codetime.setEnabled(false);
                mHandler.sendEmptyMessageDelayed(1,1000);
            }else{
                second=60;
                codetime.setEnabled(true);
                codetime.setText("重新获取");
            }
        }
    };

    /**
     * type is sent to the send-code endpoint and passed on to ResetPasswordActivity, where "0"
     * selects registration and any other value selects a password reset.
     */
    public static void open(Context context,String type,String phone){
        Intent intent=new Intent(context,EtCodeActivity.class);
        intent.putExtra("phone",phone);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_et_code;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Sends the first code as soon as the screen opens, so the user does not have to tap
        // anything.
        sendCode();
    }
    @Override
    public void initView() {
        setStatusBar();
        setLightStatusBarColor(this);
        requestPostModel=new RequestPostModelImpl();
        phone=getIntent().getStringExtra("phone");
        type=getIntent().getStringExtra("type");
        back=(ImageView)findViewById(R.id.back);
        next=(ImageButton) findViewById(R.id.next);
        hassend=(TextView)findViewById(R.id.hassend);
        codetime=(TextView)findViewById(R.id.codetime);
        code_editext=(VerificationCodeEditText)findViewById(R.id.code_editext);
        hassend.setText("已发送6位数字验证码至"+phone);
        // After one second, from the timer's background thread, toggles the soft keyboard so the
        // code field can be typed into without a tap.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 1000);
        codetime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check_code(phone,code_editext.getText().toString());
            }
        });
        // Both controls start inactive. Next waits for six characters, and codetime waits until
        // sendCode reports a failure or the countdown ends.
        next.setClickable(false);
        codetime.setEnabled(false);

        code_editext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length 6 matches the "6位" prompt set in hassend. Changing the code length
                // means changing both places.
                if(code_editext.getText().toString().length()==6){
                    next.setBackgroundResource(R.mipmap.wnext);
                    next.setClickable(true);
                }else{
                    next.setClickable(false);
                    next.setBackgroundResource(R.mipmap.next);
                }
            }
        });
    }

    private void check_code(final String moble, final String code) {
        Map<String,String> params=new HashMap<>();
        params.put("phone",moble);
        params.put("code",code);
        String url = "https://api.shop.example/app/check_authentication_code.htm";
        requestPostModel.RequestPost(1, url, params, new OnRequestListener() {
            @Override
            public void onSuccess(int requestCode, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("status").equals("yes")) {
                        // The checked code is forwarded so the next step has it. Finishing removes
                        // this step, so pressing back from the password screen skips it.
                        ResetPasswordActivity.open(EtCodeActivity.this,type,moble,code);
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
                // Only the label text and a toast change here. The enabled state of codetime is
                // left as it was.
                codetime.setText("重新获取");
                ToastUtils.showShort("网络错误");
            }
        });
    }

    private void sendCode(){
        Map<String,String> params=new HashMap<>();
        params.put("phone",phone);
        params.put("type",type);
        String url = "https://api.shop.example/app/send_authentication_code.htm";
        requestPostModel.RequestPost(1, url, params, new OnRequestListener() {
            @Override
            public void onSuccess(int requestCode, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("status").equals("yes")) {
                        // Resetting second before the first message makes a resend count down from
                        // 60 again. The zero delay makes the first tick appear at once.
                        second=60;
                        mHandler.sendEmptyMessageDelayed(1,0);
                        ToastUtils.showShort(object.getString("msg"));
                    } else {
                        // A refused send re-enables codetime so the user can ask again straight
                        // away.
                        codetime.setText("重新获取");
                        codetime.setEnabled(true);
                        ToastUtils.showShort(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int requestCode, String errors) {
                codetime.setText("重新获取");
                codetime.setEnabled(true);
                ToastUtils.showShort("网络错误");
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
