/*
 * Collects a phone number for sign-up and asks the server whether it can be registered before
 * moving on to the verification-code screen. The next button stays unclickable until the number
 * field holds at least 11 characters and the agreement checkbox is ticked; the text watcher and
 * the checkbox listener each re-check both conditions. A click then validates the format and calls
 * regist. On a "yes" status the code screen opens with mode "0" and the entered number, and this
 * screen closes.
 */
package com.renlenor.winemall.ui.activitys.loginAndregist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.WebViewActivity;
import com.renlenor.winemall.ui.activitys.forgetsth.EtCodeActivity;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity {
    private EditText etPhone;
    private ImageButton next;
    private ImageView back;
    private TextView xieyi;
    private CheckBox checkbox_regist;
    private RequestPostModelImpl requestpostmodel;

    public static void open(Context context) {
        Intent intent = new Intent(context, RegistActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_regist;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initView() {
        setStatusBar();
        setLightStatusBarColor(RegistActivity.this);
        requestpostmodel = new RequestPostModelImpl();
        back = (ImageView) findViewById(R.id.back);
        next = (ImageButton) findViewById(R.id.next);
        etPhone = (EditText) findViewById(R.id.et_phone);
        xieyi = (TextView) findViewById(R.id.xieyi);
        checkbox_regist = (CheckBox) findViewById(R.id.checkbox_regist);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegistActivity.this.finish();
            }
        });


        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Even when next is clickable, the number is checked again: empty input and
                // anything that fails the whole-string pattern get a centered toast, e.g.
                // 13812345678 passes while 12812345678 fails on its second digit.
                if (etPhone.getText().toString().trim().equals("")) {
                    ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                    ToastUtils.showShort("请输入手机号码");
                } else if (!etPhone.getText().toString().trim().matches("1[3|4|5|7|8|9|][0-9]{9}")) {
                    ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                    ToastUtils.showShort("请输入正确的手机号码");
                } else {
                    regist(etPhone.getText().toString().trim());
                }
            }
        });

        checkbox_regist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Ticking the box enables next only if the trimmed number has at least 11
                // characters; unticking always disables it.
                final String phone = etPhone.getText().toString().trim();
                if (b) {
                    if (phone.equals("") || phone.length() < 11) {
                        next.setClickable(false);
                        next.setBackgroundResource(R.mipmap.next);
                    } else {
                        next.setBackgroundResource(R.mipmap.wnext);
                        next.setClickable(true);
                    }
                } else {
                    next.setClickable(false);
                    next.setBackgroundResource(R.mipmap.next);
                }
            }
        });
        // Disabled until one of the listeners below sees both a long enough number and a ticked
        // box.
        next.setClickable(false);

        //打开Softkeyboard
        new Timer().schedule(new TimerTask() {
            // Runs on the Timer's background thread 500 ms after setup, giving the screen time to
            // appear; toggleSoftInput flips the keyboard state, so it opens the keyboard only if
            // it was hidden.
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the untrimmed length: 11 characters with the box ticked enables next, while
                // 10 characters disables it whatever the box state.
                if (etPhone.getText().toString().length() >= 11) {
                    if (checkbox_regist.isChecked()) {
                        next.setBackgroundResource(R.mipmap.wnext);
                        next.setClickable(true);
                    } else {
                        next.setClickable(false);
                        next.setBackgroundResource(R.mipmap.next);
                    }

                } else {
                    next.setClickable(false);
                    next.setBackgroundResource(R.mipmap.next);
                }
            }
        });

        xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens WebViewActivity with the key "regist" so the user can read the agreement
                // text behind the checkbox.
                WebViewActivity.open(RegistActivity.this, "regist");
            }
        });

    }

    /**
     * Posts only the phone number for the check; the code screen receives etPhone's current
     * untrimmed text rather than the trimmed phone argument.
     */
    private void regist(String phone) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);

        requestpostmodel.RequestPost(1, "https://app.shop.example/app/check_user.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int tag, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("status").equals("yes")) {
                        EtCodeActivity.open(RegistActivity.this, "0", etPhone.getText().toString());
                        RegistActivity.this.finish();
                    } else {
                        ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                        ToastUtils.showShort(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Request failures leave the screen unchanged and show no message.
            @Override
            public void onError(int tag, String error) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //隐藏键盘
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputManger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }
}
