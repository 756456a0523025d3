/*
 * Shows a merchant's account page with the available balance and money not yet received, refreshed
 * from the capital statistics endpoint each time the fragment resumes. onCreateView must run
 * first: it creates the request model, reads the stored login values and binds the two text views
 * that the response handler writes to. A response with status "yes" fills both figures. A login or
 * verification error message clears the stored login and closes the host activity. Any other
 * failure resets both figures to "0". Three entry rows send clicks to the shared onClick, which
 * opens the goods, financial or customer management screen.
 */
package com.renlenor.winemall.ui.fragments.businessmine;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.customermanagement.CustomerManagementActivity;
import com.renlenor.winemall.ui.activitys.finanacialStatistics.FinancialStatisticsActivity;
import com.renlenor.winemall.ui.activitys.goodsManagement.GoodsManagementActivity;
import com.renlenor.winemall.ui.event.FahuoPost;
import com.renlenor.winemall.utils.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.youth.xframe.utils.XPreferencesUtils;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick method serves every row that registers this
 * fragment as its listener.
 */
public class BusinessMineFragment extends Fragment implements View.OnClickListener {
    private View view;
    private RequestPostModelImpl requestPostModel;
    private String user_id;
    private String verify;
    private String token;

    TextView yue;
    TextView yjShouyi;
    AutoRelativeLayout goodsManagement;
    AutoRelativeLayout financialStatistics;
    AutoRelativeLayout customerManagement;
    AutoRelativeLayout tixian;
    AutoRelativeLayout zijinMingxi;
    AutoRelativeLayout businessMainPhoto;
    AutoRelativeLayout setting;

    public static BusinessMineFragment getInstance() {
        return new BusinessMineFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_business_mine, container, false);
        StatusBarUtil.setDarkMode(getActivity());
        requestPostModel = new RequestPostModelImpl();
        // The login values are read once per view creation, with an empty-string default. A change
        // to the preferences is not seen until the view is created again.
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");
        yue = (TextView) view.findViewById(R.id.yue);
        yjShouyi = (TextView) view.findViewById(R.id.yj_shouyi);
        goodsManagement = (AutoRelativeLayout) view.findViewById(R.id.goods_management);
        financialStatistics = (AutoRelativeLayout) view.findViewById(R.id.financial_statistics);
        customerManagement = (AutoRelativeLayout) view.findViewById(R.id.customer_management);
        tixian = (AutoRelativeLayout) view.findViewById(R.id.tixian);
        zijinMingxi = (AutoRelativeLayout) view.findViewById(R.id.zijin_mingxi);

        // Only these three rows are routed to onClick; no other bound view is given a listener
        // here.
        goodsManagement.setOnClickListener(this);
        financialStatistics.setOnClickListener(this);
        customerManagement.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts a new FahuoPost on the default EventBus every time the fragment resumes, before
        // the balance request is sent.
        EventBus.getDefault().post(new FahuoPost());
        // Reloads on every resume, so the figures are fetched again after returning from a screen
        // opened by a row.
        getdata();
    }

    private void getdata() {
        // The request body carries the three stored login values. Empty strings are sent when
        // nothing is stored.
        Map<String, String> map = new HashMap<>();
        map.put("userId", user_id);
        map.put("verify", verify);
        map.put("token", token);

        requestPostModel.RequestPost(1, "https://app.mall.example/app/buyer/capital_statistics.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int what, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // getString throws JSONException when "status" or "msg" is absent. The catch
                    // only logs the exception, so the views keep their previous text.
                    if (object.getString("status").equals("yes")) {
                        yue.setText(object.getString("availableBalance"));
                        yjShouyi.setText(object.getString("noArrivalMoney"));
                    } else if (object.getString("msg").equals("缺少参数") || object.getString("msg").equals("指定参数错误") || object.getString("msg").equals("验证信息错误")
                            || object.getString("msg").equals("用户信息错误") || object.getString("msg").equals("非指定设备发送请求")) {
                        // Login data is no longer valid: clear it and leave
                        XPreferencesUtils.remove("user_id");
                        XPreferencesUtils.remove("verify");
                        XPreferencesUtils.remove("userName");
                        XPreferencesUtils.remove("token");
                        ToastUtils.showShort("请重新登录");
                        // The response can arrive after the fragment is detached, when getActivity
                        // returns null. finish is called only while it is still attached.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        // Any other non-"yes" response zeroes both figures and shows the server's
                        // msg as a short toast.
                        yue.setText("0");
                        yjShouyi.setText("0");
                        ToastUtils.showShort(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int what, String result) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // A click from any view id not listed here falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.goods_management:
                GoodsManagementActivity.open(getActivity());
                break;
            case R.id.financial_statistics:
                FinancialStatisticsActivity.open(getActivity());
                break;
            case R.id.customer_management:
                CustomerManagementActivity.open(getActivity());
                break;
        }
    }
}
