/*
 * Shows the user's available balance, pending earnings and weekly, monthly and total sales, as
 * fetched from the capital statistics endpoint. initView binds the views, reads the stored
 * user_id, verify and token, and wires the back, fund-details and withdrawal buttons. onResume
 * calls getdata every time the screen comes to the foreground, so the figures refresh after
 * returning from the screens those buttons open. getdata posts the three credentials and handles
 * the reply in one of three ways. On success it fills the views. On some failures it zeroes them
 * and shows the server message. For the listed credential messages it clears the stored login and
 * opens the login screen.
 */
package com.renlenor.winemall.ui.activitys.finanacialStatistics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.loginAndregist.LoginMainActivity;
import com.renlenor.winemall.ui.activitys.tixian.TiXianActivity;
import com.renlenor.winemall.ui.activitys.zijinmingxi.ZiJinMingXiActivity;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.utils.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.youth.xframe.utils.XPreferencesUtils;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FinancialStatisticsActivity extends BaseActivity {
    ImageView back;
    /**
     * Public and static, so other classes can read it without an instance. It is an empty string
     * until getdata first succeeds, and then it holds the last reported balance as the server's
     * string.
     */
    public static String availableBalance="";
    TextView yue;
    TextView yjShouyi;
    private String user_id;
    private String verify;
    private RequestPostModelImpl requestPostModel;
    private String token;
    AutoLinearLayout weekShou;
    TextView tvWeek;
    AutoLinearLayout yueShou;
    TextView tvYue;
    AutoLinearLayout allShou;
    TextView tvAll;
    AutoRelativeLayout tixian;
    AutoRelativeLayout zijinMingxi;

    @Override
    public int getLayoutId() {
        return R.layout.activity_financial_statistics;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        StatusBarUtil.setTranslucentForCoordinatorLayout(this,0);
        requestPostModel = new RequestPostModelImpl();
        // Credentials are read here only, not in getdata, so every refresh sends the values stored
        // when initView ran. A missing key yields an empty string rather than null.
        user_id=(String)XPreferencesUtils.get("user_id","");
        verify=(String)XPreferencesUtils.get("verify","");
        token=(String)XPreferencesUtils.get("token","");
        yue=(TextView)findViewById(R.id.yue);
        yjShouyi=(TextView)findViewById(R.id.yj_shouyi);
        weekShou=(AutoLinearLayout)findViewById(R.id.week_shou);
        tvWeek=(TextView)findViewById(R.id.tv_week);
        yueShou=(AutoLinearLayout)findViewById(R.id.week_shou);
        tvYue=(TextView)findViewById(R.id.tv_yue);
        allShou=(AutoLinearLayout)findViewById(R.id.week_shou);
        tvAll=(TextView)findViewById(R.id.tv_all);
        tixian=(AutoRelativeLayout)findViewById(R.id.tixian);
        zijinMingxi=(AutoRelativeLayout)findViewById(R.id.zijin_mingxi);
        back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        zijinMingxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZiJinMingXiActivity.open(FinancialStatisticsActivity.this);
            }
        });
        tixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TiXianActivity.open(FinancialStatisticsActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in initView means the figures reload on first show and on
        // every return to this screen.
        getdata();
    }

    private void getdata() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", user_id);
        params.put("verify", verify);
        params.put("token",token);

        String url = "https://api.shop.example/app/buyer/capital_statistics.htm";
        // Request code 1 is passed through to the listener but not inspected there.
        requestPostModel.RequestPost(1, url, params, new OnRequestListener() {
            @Override
            public void onSuccess(int requestCode, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // getString throws JSONException if a key is absent, for example a successful
                    // reply lacking weekSaleMoney. The views set before that key keep their new
                    // text, and later ones keep their old text.
                    if (object.getString("status").equals("yes")) {
                        availableBalance=object.getString("availableBalance");
                        yue.setText(object.getString("availableBalance"));
                        tvWeek.setText(object.getString("weekSaleMoney"));
                        tvYue.setText(object.getString("monthSaleMoney"));
                        tvAll.setText(object.getString("totalSaleMoney"));
                        yjShouyi.setText(object.getString("noArrivalMoney"));
                    }else if(!object.getString("msg").equals("缺少参数")&& !object.getString("msg").equals("指定参数错误")
                            &&!object.getString("msg").equals("验证信息错误") &&!object.getString("msg").equals("用户信息错误")
                            &&!object.getString("msg").equals("非指定设备发送请求")){
                        // Reached when msg is none of the five listed texts. All five figures show
                        // "0" and the server message is toasted.
                        yue.setText("0");
                        tvWeek.setText("0");
                        tvYue.setText("0");
                        tvAll.setText("0");
                        yjShouyi.setText("0");
                        ToastUtils.showShort(object.getString("msg"));
                    }else{
                        // Reached when msg is one of the five listed texts, which are treated as a
                        // broken session. The four stored login keys are removed and the login
                        // screen is opened. This activity stays on the back stack.
                        XPreferencesUtils.remove("user_id");
                        XPreferencesUtils.remove("verify");
                        XPreferencesUtils.remove("userName");
                        XPreferencesUtils.remove("token");
                        ToastUtils.showShort("请重新登录");
                        LoginMainActivity.open(FinancialStatisticsActivity.this);
                    }
                } catch (JSONException e) {
                    // Unparseable replies are only logged, so the views keep whatever they showed
                    // before.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int requestCode, String errors) {
            }
        });
    }


    /**
     * Starts this screen. It needs no extras because the credentials come from preferences.
     */
    public static void open(Context context){
        context.startActivity(new Intent(context, FinancialStatisticsActivity.class));
    }
}
