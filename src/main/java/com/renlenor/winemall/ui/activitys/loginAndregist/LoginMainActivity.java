/*
 * Runs the sign-in welcome screen. On start it plays a chained intro animation across four picture
 * views and the caption images. It offers buttons that hand off to the account-login or
 * registration screens, or start a third-party authorization through ShareSDK. A social-login
 * click stores a type code ("1", "2" or "3") in type, shows a progress dialog and asks the
 * platform for the user's profile. The SDK reports back through onComplete, onError or onCancel,
 * which post a Message through UIHandler so that handleMessage does the view work. On success
 * handleMessage passes the platform user id, name and icon with the stored type to regist, which
 * saves the returned session values to preferences and closes the screen.
 */
package com.renlenor.winemall.ui.activitys.loginAndregist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.renlenor.winemall.R;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.utils.ToastUtils;
import com.mob.tools.utils.UIHandler;
import com.youth.xframe.utils.XPreferencesUtils;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMainActivity extends BaseActivity implements PlatformActionListener, Handler.Callback {

    //动画相关按钮
    private ImageView pictureDong;
    private ImageView pictureJing_1;
    private ImageView pictureJing_2;
    private ImageView pictureJing_3;
    private ImageView tv_pic0, tv_pic1, tv_pic2, tv_pic3, tv_pic4;
    private Button login, rigst;
    AutoLinearLayout login_wx;
    AutoLinearLayout login_wb;
    AutoLinearLayout login_qq;
    private PlatformDb platDB;
    /**
     * Registration type sent to the server; the three social-login click handlers set it to "1",
     * "2" or "3" just before authorizing, and handleMessage reads it later, so it always reflects
     * the most recent social click.
     */
    private String type = "";
    private RequestPostModelImpl requestPostModel;
    private static Boolean occurFlag = true;
    /**
     * Put in Message.what by all three SDK callbacks; handleMessage does not read it and branches
     * only on arg1.
     */
    private static final int MSG_ACTION_CCALLBACK = 0;
    /**
     * Replaced by each showProgressDialog call, so hideProgressDialog dismisses only the most
     * recently created dialog.
     */
    private ProgressDialog progressDialog;


    /**
     * Handles the messages posted by onComplete (arg1 1), onError (2) and onCancel (3); the dialog
     * is hidden first in every case, any other arg1 only hides it, and false is returned on every
     * path.
     */
    @Override
    public boolean handleMessage(Message msg) {
        //隐藏对话框
        hideProgressDialog();
        switch (msg.arg1) {
            case 1: {
                Toast.makeText(this, "授权登陆成功", Toast.LENGTH_SHORT).show();
                // obj carries the Platform handed to onComplete; its database holds the profile
                // fetched by showUser, and type still holds the code set by the click that started
                // this authorization.
                Platform plat = (Platform) msg.obj;
                String userId = plat.getDb().getUserId();
                String userName = plat.getDb().getUserName();
                String userIcon = plat.getDb().getUserIcon();
                regist(type, userId, userName, userIcon);
            }
            break;
            case 2: {
                Toast.makeText(this, "授权登录失败", Toast.LENGTH_SHORT).show();
            }
            break;
            case 3: {
                Toast.makeText(this, "授权登录取消", Toast.LENGTH_SHORT).show();
            }
            break;
        }
        return false;
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, LoginMainActivity.class);
        context.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_login_main;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initView() {
        // Created here, before any click can start a social login, because regist relies on it
        // once authorization succeeds.
        requestPostModel = new RequestPostModelImpl();
        pictureDong = (ImageView) findViewById(R.id.pic_0);
        pictureJing_1 = (ImageView) findViewById(R.id.pic_1);
        pictureJing_2 = (ImageView) findViewById(R.id.pic_2);
        pictureJing_3 = (ImageView) findViewById(R.id.pic_3);
        login_wx = (AutoLinearLayout) findViewById(R.id.login_wx);
        login_qq = (AutoLinearLayout) findViewById(R.id.login_qq);
        login_wb = (AutoLinearLayout) findViewById(R.id.login_wb);
        // Only pictureDong is made visible here; tv_pic1 to tv_pic3 are switched to visible later
        // by the animation listeners as the chain advances.
        pictureDong.setVisibility(View.VISIBLE);
        tv_pic0 = (ImageView) findViewById(R.id.tv_pic0);
        tv_pic1 = (ImageView) findViewById(R.id.tv_pic1);
        tv_pic2 = (ImageView) findViewById(R.id.tv_pic2);
        tv_pic3 = (ImageView) findViewById(R.id.tv_pic3);
        tv_pic4 = (ImageView) findViewById(R.id.tv_pic4);
        login = (Button) findViewById(R.id.login);
        rigst = (Button) findViewById(R.id.regist);


        // Both buttons finish this screen after opening the next one, so going back from that
        // screen does not return here.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login1Activity.open(LoginMainActivity.this);
                finish();
            }
        });
        rigst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegistActivity.open(LoginMainActivity.this);
                finish();
            }
        });
        // The three social buttons differ only in platform, type code and dialog text; registering
        // this activity as listener routes the SDK outcome back to onComplete, onError or
        // onCancel.
        login_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "1";
                //微信登录
                final Platform pl = ShareSDK.getPlatform(Wechat.NAME);
                //设置监听器
                pl.setPlatformActionListener(LoginMainActivity.this);
                //使用SSO授权，通过客户单授权 ，通过网页授权传false
                pl.SSOSetting(false);
                //主动跳用微信的授权方法
                authorize(pl, 1);
            }
        });
        login_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "2";
                //qq登录
                final Platform pl = ShareSDK.getPlatform(QQ.NAME);
                //设置监听器
                pl.setPlatformActionListener(LoginMainActivity.this);
                //使用SSO授权，通过客户单授权 ，通过网页授权传false
                pl.SSOSetting(false);
                //主动调用QQ的授权方法
                authorize(pl, 2);
            }
        });
        login_wb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "3";
                //微博登录
                final Platform pl = ShareSDK.getPlatform(SinaWeibo.NAME);
                //设置监听器
                pl.setPlatformActionListener(LoginMainActivity.this);
                //使用SSO授权，通过客户单授权 ，通过网页授权传false
                pl.SSOSetting(false);
                //主动调用微博的授权方法
                authorize(pl, 3);
            }
        });


        // Each step of the intro has its own Animation instance because each carries its own
        // listener: anim_0 on pictureDong starts animationSet0 on tv_pic0, its end drops
        // pictureDong via downanimation0, whose end starts anim_1 on pictureJing_1, and so on
        // through pictureJing_3.
        Animation anim_0 = AnimationUtils.loadAnimation(this, R.anim.anim_small);
        final Animation anim_1 = AnimationUtils.loadAnimation(this, R.anim.anim_small);
        final Animation anim_2 = AnimationUtils.loadAnimation(this, R.anim.anim_small);
        final Animation anim_3 = AnimationUtils.loadAnimation(this, R.anim.anim_small);
        final Animation downanimation0 = AnimationUtils.loadAnimation(this, R.anim.anim_tran_down);
        final Animation downanimation1 = AnimationUtils.loadAnimation(this, R.anim.anim_tran_down);
        final Animation downanimation2 = AnimationUtils.loadAnimation(this, R.anim.anim_tran_down);
        final Animation downanimation3 = AnimationUtils.loadAnimation(this, R.anim.anim_tran_down);
        // Passing true makes the children of each set share the set's interpolator.
        final AnimationSet animationSet0 = new AnimationSet(true);
        final AnimationSet animationSet1 = new AnimationSet(true);
        final AnimationSet animationSet2 = new AnimationSet(true);
        final AnimationSet animationSet3 = new AnimationSet(true);

        // This loaded animation goes into all four sets and alpha0 into the first three;
        // animationSet3 gets no fade and keeps its end state through fill-after, so the last
        // caption stays on screen.
        final Animation animationSet = AnimationUtils.loadAnimation(this, R.anim.anim_set);


        // The fade runs from fully opaque to transparent for 2500 ms, starting 1500 ms after its
        // set starts, and fill-after keeps the caption transparent afterwards.
        AlphaAnimation alpha0 = new AlphaAnimation(1, 0);
        alpha0.setFillAfter(true);
        alpha0.setDuration(2500);
        alpha0.setStartOffset(1500);

        alpha0.setFillAfter(true);
        alpha0.setDuration(2500);
        alpha0.setStartOffset(1500);


        animationSet0.addAnimation(animationSet);
        animationSet0.addAnimation(alpha0);

        animationSet1.addAnimation(animationSet);
        animationSet1.addAnimation(alpha0);

        animationSet2.addAnimation(animationSet);
        animationSet2.addAnimation(alpha0);

        animationSet3.addAnimation(animationSet);
        animationSet3.setFillAfter(true);
        animationSet3.setFillEnabled(true);
        //动画页面的跳转
        anim_0.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tv_pic0.startAnimation(animationSet0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animationSet0.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the first caption finishes, the picture drops and caption 1 takes the place
                // of caption 0; every later set listener repeats this pattern one step further.
                pictureDong.startAnimation(downanimation0);
                tv_pic1.setVisibility(View.VISIBLE);
                tv_pic0.setVisibility(View.GONE);
            }


            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        downanimation0.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end of each drop is what starts the next picture's animation, so the steps
                // never overlap.
                pictureJing_1.startAnimation(anim_1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        anim_1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tv_pic1.startAnimation(animationSet1);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        animationSet1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv_pic2.setVisibility(View.VISIBLE);
                tv_pic1.setVisibility(View.GONE);
                pictureJing_1.startAnimation(downanimation1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        downanimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pictureJing_2.startAnimation(anim_2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        anim_2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tv_pic2.startAnimation(animationSet2);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animationSet2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv_pic3.setVisibility(View.VISIBLE);
                tv_pic2.setVisibility(View.GONE);
                pictureJing_2.startAnimation(downanimation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        downanimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pictureJing_3.startAnimation(anim_3);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        anim_3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tv_pic3.startAnimation(animationSet3);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Last link of the chain; its listener does nothing, so the sequence stops here.
        animationSet3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Starting anim_0 here launches the whole chain; every later step is triggered from one of
        // the listeners above.
        pictureDong.startAnimation(anim_0);

    }


    /**
     * 授权登录
     */
    private void authorize(Platform plat, int loginType) {
        //Ui显示请求的页面
        switch (loginType) {
            // loginType 1, 2 and 3 choose the dialog text; any other value shows no dialog, but
            // authorization still goes ahead.
            case 1:
                showProgressDialog("正在打开微信,请稍后...");
                break;
            case 2:
                showProgressDialog("正在打开QQ,请稍后...");
                break;
            case 3:
                showProgressDialog("正在打开微博,请稍后...");
                break;
            default:
                break;
        }

        // A still-valid authorization is removed first so that each click runs a fresh
        // authorization instead of reusing the stored account; showUser(null) then authorizes and
        // fetches the current user's profile, reporting through this activity's listener methods.
        if (plat.isAuthValid()) {
            //如果授权就移除授权
            plat.removeAccount(true);
        }
        //获取用户资料
        plat.showUser(null);
    }

    /**
     * 显示进度条
     *
     * @param str
     */
    public void showProgressDialog(String str) {

        // A new dialog is built for each call; it can be cancelled by the user, and handleMessage
        // dismisses it when the SDK reports back.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(str);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * 隐藏进度条
     */
    public void hideProgressDialog() {
        // The null check covers a callback arriving before any dialog was created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
        // The result is not handled here; it is posted through UIHandler so that handleMessage
        // updates the views on the main thread.
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        //成功登陆
        msg.arg1 = 1;
        msg.obj = arg0;
        //发送到主线程
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {
        // Clears the platform's stored account on failure, so the next attempt starts from a new
        // authorization, then posts arg1 2.
        arg0.removeAccount(true);
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 2;
        msg.obj = arg0;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onCancel(Platform arg0, int arg1) {
        // Cancelling keeps any stored account and posts arg1 3.
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 3;
        msg.obj = arg0;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Sends a third-party login: phone and password go empty, registerType is the platform code,
     * and openId, nikeName and path carry the platform user id, name and icon.
     */
    private void regist(String registerType, String openId, String nikeName, String path) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", "");
        map.put("password", "");
        map.put("registerType", registerType);
        map.put("openId", openId);
        map.put("nikeName", nikeName);
        map.put("path", path);
        requestPostModel.RequestPost(1, "https://app.shop.example/app/three_party_login.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int tag, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // On status "yes" the four session values are stored in preferences and the
                    // screen closes; otherwise the server's msg is toasted, and a missing key
                    // throws JSONException, which is only printed, so nothing is saved or shown.
                    if (object.getString("status").equals("yes")) {
                        XPreferencesUtils.put("user_id", object.getString("user_id"));
                        XPreferencesUtils.put("verify", object.getString("verify"));
                        XPreferencesUtils.put("userName", object.getString("userName"));
                        XPreferencesUtils.put("token", object.getString("token"));
                        finish();
                    } else {
                        ToastUtils.showShort(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Request failures are ignored; the dialog is already hidden, so the screen simply
            // stays open.
            @Override
            public void onError(int tag, String error) {

            }
        });

    }
}
