/*
 * Shows a settings screen with a user-type badge, the avatar and the mobile number, and routes
 * taps to the bank card, address, user center and pay-password screens. Logging out clears four
 * session preferences and closes the screen. The pay-password row reads the static
 * PersonFragment.isSetPayPwd when tapped, and onResume reads the static PersonFragment.mobile and
 * the "touxiang" preference on every return. UserCenterActivity writes that preference after an
 * avatar upload, so a new avatar appears here when the user comes back.
 */
package com.renlenor.winemall.ui.activitys.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlenor.winemall.R;
import com.renlenor.winemall.ui.activitys.address.AddressListActivity;
import com.renlenor.winemall.ui.activitys.bankcard.BankCardActivity;
import com.renlenor.winemall.ui.activitys.password.ChangePayPswActivity;
import com.renlenor.winemall.ui.activitys.password.ForgetPayPswActivity;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.ui.fragments.personfragment.PersonFragment;
import com.renlenor.winemall.view.CircleImageView;
import com.jaeger.library.StatusBarUtil;
import com.youth.xframe.utils.XPreferencesUtils;
import com.zhy.autolayout.AutoRelativeLayout;

public class SettingActivity extends BaseActivity {

    /**
     * 返回
     */
    ImageView back;
    /**
     * Vip用户,普通用户
     */
    ImageView user_type;
    TextView user_name;
    /**
     * 头像
     */
    CircleImageView user_image;
    /**
     * 前往用户中心
     */
    AutoRelativeLayout go_user_center;
    /**
     * 支付密码
     */
    AutoRelativeLayout payPsw;
    /**
     * 银行卡
     */
    AutoRelativeLayout bankCard;
    /**
     * 地址
     */
    AutoRelativeLayout address;
    /**
     * 退出登录
     */
    Button loginOut;
    AutoRelativeLayout title;
    private String usertype;
    private String img;
    /**
     * A public static field that initView sets to the most recently created instance; nothing in
     * this class clears it.
     */
    public static SettingActivity myavtivity;
    /**
     * Callers must pass a non-null userType, because initView calls equals on it: "0" picks the
     * ordinary badge, "1" the VIP badge, and any other value leaves the badge as the layout sets
     * it.
     */
    public static void open(Context context, String userType) {
        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra("user_type", userType);
        context.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        // Set first, so the static reference exists before any view setup runs.
        myavtivity=this;
        setStatusBar();
        StatusBarUtil.setLightMode(this);
        usertype = getIntent().getStringExtra("user_type");
        back = (ImageView) findViewById(R.id.back);
        user_type = (ImageView) findViewById(R.id.user_type);
        user_name = (TextView) findViewById(R.id.user_name);
        user_image = (CircleImageView) findViewById(R.id.user_image);
        go_user_center = (AutoRelativeLayout) findViewById(R.id.go_user_center);
        payPsw = (AutoRelativeLayout) findViewById(R.id.pay_psw);
        bankCard = (AutoRelativeLayout) findViewById(R.id.bank_card);
        address = (AutoRelativeLayout) findViewById(R.id.address);
        loginOut = (Button) findViewById(R.id.login_out);

        if (usertype.equals("0")) {
            user_type.setImageResource(R.drawable.ptyh);
        } else if (usertype.equals("1")) {
            user_type.setImageResource(R.drawable.vip);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //银行卡
        bankCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each launcher passes a mode string ("0" here, "2" for the address list, "1" or
                // "2" for ForgetPayPswActivity), and the receiving activity decides what the codes
                // mean.
                BankCardActivity.open(SettingActivity.this, "0");
            }
        });
        //退出登录
        loginOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These four keys are the same ones UserCenterActivity removes when the server
                // rejects the session, while "touxiang" and "registerType" are kept. No login
                // screen opens here; finish only returns to the previous screen.
                XPreferencesUtils.remove("user_id");
                XPreferencesUtils.remove("verify");
                XPreferencesUtils.remove("userName");
                XPreferencesUtils.remove("token");
                finish();
            }
        });
        //前往个人中心
        go_user_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserCenterActivity.open(SettingActivity.this);
            }
        });
        //地址
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddressListActivity.open(SettingActivity.this, "2");
            }
        });
        //支付密码
        payPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isSetPayPwd is read when the row is clicked, not when the screen opens. "0" goes
                // straight to ForgetPayPswActivity in mode "1", "1" shows the change-or-forget
                // sheet, and any other value does nothing.
                if (PersonFragment.isSetPayPwd.equals("0")) {//未设置
                    ForgetPayPswActivity.open(SettingActivity.this, "1");
                } else if (PersonFragment.isSetPayPwd.equals("1")) {//设置
                    // A bottom sheet: BOTTOM gravity, zero decor padding and MATCH_PARENT width
                    // together make it span the full screen width at the bottom edge.
                    final Dialog dialog = new Dialog(SettingActivity.this, R.style.AlertDialogStyle);
                    View view1 = LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_change_forget_pay_psw, null);
                    Window window = dialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    window.setWindowAnimations(R.style.AnimBottom);
                    window.getDecorView().setPadding(0, 0, 0, 0);
                    android.view.WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);
                    dialog.setContentView(view1);
                    AutoRelativeLayout change = (AutoRelativeLayout) view1.findViewById(R.id.change);
                    AutoRelativeLayout forget = (AutoRelativeLayout) view1.findViewById(R.id.forget);
                    AutoRelativeLayout rl_dismiss = (AutoRelativeLayout) view1.findViewById(R.id.rl_dismiss);
                    // The listeners are attached after show(); this works because a click can only
                    // be handled once this handler has returned.
                    dialog.show();
                    //取消弹出框
                    rl_dismiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    //更改密码
                    change.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both choices start the next screen and then dismiss the sheet, so
                            // the sheet is gone when the user comes back.
                            ChangePayPswActivity.open(SettingActivity.this);
                            dialog.dismiss();
                        }
                    });
                    //忘记密码
                    forget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ForgetPayPswActivity.open(SettingActivity.this, "2");
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so an avatar saved by UserCenterActivity shows as soon as the user
        // returns. An empty value, which is the default, loads the mrtx placeholder.
        img = (String) XPreferencesUtils.get("touxiang", "");
        if (img.equals("")) {
            Glide.with(this)
                    .load(R.drawable.mrtx)
                    .into(user_image);
        } else {
            Glide.with(this)
                    .load(img)
                    .into(user_image);
        }
        // Taken from PersonFragment's static mobile field, so it shows whatever value that field
        // holds at each resume.
        user_name.setText(PersonFragment.mobile);
    }

}
