/*
 * Hosts a merchant centre screen with three bottom tabs (home, orders, mine), each backed by a
 * fragment that is swapped in the container fragment_container. open() stores a tab index in the
 * Intent, initVariables reads it back, and initBottomTab uses it to add the first fragment before
 * wiring the tab click handlers. Login values read from preferences in initView feed getdata,
 * which fetches a pending count and shows it on a badge. EventBus events refresh that badge or
 * return the screen to the home tab, so registration in initView is paired with unregistration in
 * onDestroy.
 */
package com.renlenor.winemall.ui.activitys.businessmancentre;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.main.MainActivity;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.ui.event.EventPost;
import com.renlenor.winemall.ui.event.FahuoPost;
import com.renlenor.winemall.ui.fragments.businessindexfragment.BusinessIndexFragment;
import com.renlenor.winemall.ui.fragments.businessmine.BusinessMineFragment;
import com.renlenor.winemall.ui.fragments.businessorderfragment.BusinessOrderFragment;
import com.jaeger.library.StatusBarUtil;
import com.youth.xframe.utils.XPreferencesUtils;
import com.zhy.autolayout.AutoFrameLayout;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.HashMap;
import java.util.Map;

import me.majiajie.pagerbottomtabstrip.NavigationController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessmanCentreActivity extends BaseActivity {

    /**
     * The Intent extra key is MainActivity's simple name; open() and initVariables both use this
     * constant, so they agree on the key.
     */
    private static final String PARAM = MainActivity.class.getSimpleName();

    AutoLinearLayout bottom;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    AutoFrameLayout fragmentContainer;
    private long firstTime = 0;
    private String user_id, verify;
    private String token;
    private RequestPostModelImpl requestPostModel;
    private NavigationController navigationController;
    RadioGroup bottom_container;
    RadioButton rbBussinessIndex;
    RadioButton rbBussinessOrder;
    RadioButton rbBussinessMine;
    AutoRelativeLayout has_dfh;
    TextView tv_dfh;
    private BusinessIndexFragment businessIndexFragment;
    private BusinessOrderFragment businessOrderFragment;
    private BusinessMineFragment businessMineFragment;
    /**
     * Tab chosen at launch: 0 is home, 1 is orders, 2 is mine. It stays 0 unless initVariables
     * runs before initBottomTab reads it.
     */
    private int index;

    /**
     * For example, open(context, 1) stores 1 under PARAM, so the new screen starts on the orders
     * tab, provided BusinessIndexFragment.isfirst is true at that time.
     */
    public static void open(Context context, int index) {
        Intent intent = new Intent(context, BusinessmanCentreActivity.class);
        intent.putExtra(PARAM, index);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        // 注册EventBus
        EventBus.getDefault().register(this);

        StatusBarUtil.setTranslucentForImageViewInFragment(BusinessmanCentreActivity.this, 0, null);
        requestPostModel = new RequestPostModelImpl();
        // These three values must be loaded before getdata runs, because getdata copies them into
        // its request parameters.
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");

        initBottomTab();
        rbBussinessIndex.setSelected(true);
    }

    private void initBottomTab() {
        rbBussinessIndex = (RadioButton) findViewById(R.id.rb_bussiness_index);
        rbBussinessOrder = (RadioButton) findViewById(R.id.rb_bussiness_order);
        rbBussinessMine = (RadioButton) findViewById(R.id.rb_bussiness_mine);
        bottom_container = (RadioGroup) findViewById(R.id.bottom_container);
        has_dfh = (AutoRelativeLayout) findViewById(R.id.has_dfh);
        tv_dfh = (TextView) findViewById(R.id.tv_dfh);

        // 根据传入的index展示对应的Fragment
        transaction = getFragmentManager().beginTransaction();
        // Any index other than 0, 1 or 2 matches no case, so no fragment is added here and the
        // container stays empty until a tab is clicked.
        switch (index) {
            case 0:
                if (businessIndexFragment == null) {
                    businessIndexFragment = BusinessIndexFragment.getInstance();
                }
                transaction.add(R.id.fragment_container, businessIndexFragment).commit();
                rbBussinessIndex.setSelected(true);
                rbBussinessOrder.setSelected(false);
                rbBussinessMine.setSelected(false);
                break;
            case 1:
                // The orders and mine tabs, both at launch and on click, act only when the static
                // flag BusinessIndexFragment.isfirst is true. Otherwise nothing is added and the
                // selection is left unchanged.
                if (BusinessIndexFragment.isfirst) {
                    if (businessOrderFragment == null) {
                        businessOrderFragment = BusinessOrderFragment.getInstance();
                    }
                    transaction.add(R.id.fragment_container, businessOrderFragment).commit();
                    rbBussinessIndex.setSelected(false);
                    rbBussinessOrder.setSelected(true);
                    rbBussinessMine.setSelected(false);
                }
                break;
            case 2:
                if (BusinessIndexFragment.isfirst) {
                    if (businessMineFragment == null) {
                        businessMineFragment = BusinessMineFragment.getInstance();
                    }
                    transaction.add(R.id.fragment_container, businessMineFragment).commit();
                    rbBussinessIndex.setSelected(false);
                    rbBussinessOrder.setSelected(false);
                    rbBussinessMine.setSelected(true);
                }
                break;
        }

        //首页
        rbBussinessIndex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbBussinessIndex.setSelected(true);
                rbBussinessOrder.setSelected(false);
                rbBussinessMine.setSelected(false);
                BusinessIndexFragment fragment = BusinessIndexFragment.getInstance();
                FragmentTransaction indextransaction = getFragmentManager().beginTransaction();
                // Hiding every added tab first means only the chosen fragment stays visible. The
                // isAdded checks find a fragment only if getInstance returns the same object that
                // was added earlier.
                hideAllIndex(indextransaction);
                // A fragment that is already added is only shown, so its views and state are kept.
                // The first time, replace puts it into the container in place of whatever is
                // there.
                if (fragment.isAdded()) {
                    // 显示
                    indextransaction.show(fragment);
                } else {
                    // 替换
                    indextransaction.replace(R.id.fragment_container, fragment);
                }
                indextransaction.commit();
            }
        });

        //订单页
        rbBussinessOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BusinessIndexFragment.isfirst) {
                    rbBussinessIndex.setSelected(false);
                    rbBussinessOrder.setSelected(true);
                    rbBussinessMine.setSelected(false);
                    BusinessOrderFragment fragment = BusinessOrderFragment.getInstance();
                    FragmentTransaction indextransaction = getFragmentManager().beginTransaction();
                    hideAllIndex(indextransaction);
                    if (fragment.isAdded()) {
                        // 显示
                        indextransaction.show(fragment);
                    } else {
                        // 替换
                        indextransaction.replace(R.id.fragment_container, fragment);
                    }
                    indextransaction.commit();
                }
            }
        });

        //我的页
        rbBussinessMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BusinessIndexFragment.isfirst) {
                    rbBussinessIndex.setSelected(false);
                    rbBussinessOrder.setSelected(false);
                    rbBussinessMine.setSelected(true);
                    BusinessMineFragment fragment = BusinessMineFragment.getInstance();
                    FragmentTransaction indextransaction = getFragmentManager().beginTransaction();
                    hideAllIndex(indextransaction);
                    if (fragment.isAdded()) {
                        // 显示
                        indextransaction.show(fragment);
                    } else {
                        // 替换
                        indextransaction.replace(R.id.fragment_container, fragment);
                    }
                    indextransaction.commit();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 反注册EventBus
        EventBus.getDefault().unregister(this);
    }

    // 接收到分发到事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FahuoPost event) {
        //接收到发货事件后刷新待发货数量
        getdata();
    }

    /**
     * Returns the screen to the home tab: pending back-stack entries are popped, the home button
     * is selected, and the home fragment is shown or put in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventPost event) {
        //清空回退栈并回到首页
        android.app.FragmentManager fragmentManager = getFragmentManager();
        // The count is read once before the loop, so each entry present at that moment gets one
        // popBackStack request. The requests run asynchronously, and the selection calls inside
        // the loop repeat the same state on every pass.
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                fragmentManager.popBackStack();
                rbBussinessIndex.setSelected(true);
                rbBussinessOrder.setSelected(false);
                rbBussinessMine.setSelected(false);
            }
        }
        FragmentTransaction indextransaction = fragmentManager.beginTransaction();
        BusinessIndexFragment businessIndexFragment = BusinessIndexFragment.getInstance();
        rbBussinessIndex.setSelected(true);
        rbBussinessOrder.setSelected(false);
        rbBussinessMine.setSelected(false);
        // An added home fragment is shown after hiding the others; if it is not added yet it
        // replaces what the container shows.
        if (businessIndexFragment.isAdded()) {
            // 显示
            hideAllIndex(indextransaction);
            indextransaction.show(businessIndexFragment);
        } else {
            // 替换
            indextransaction.replace(R.id.fragment_container, businessIndexFragment);
        }
        // If the activity is finishing and already destroyed, the transaction is dropped. In every
        // other case it is committed with commitAllowingStateLoss, which does not throw when the
        // event arrives after the state was saved.
        if (isFinishing()) {
            if (!isDestroyed()) {
                indextransaction.commitAllowingStateLoss();
            }
        } else {
            indextransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Adds a hide operation to the caller's transaction for each of the three tab fragments that
     * is currently added. It does not commit; the caller commits once after adding its show or
     * replace step.
     */
    public void hideAllIndex(FragmentTransaction indextransaction) {
        BusinessIndexFragment fragment = BusinessIndexFragment.getInstance();
        if (fragment.isAdded()) {
            indextransaction.hide(fragment);
        }

        BusinessOrderFragment fragment1 = BusinessOrderFragment.getInstance();
        if (fragment1.isAdded()) {
            indextransaction.hide(fragment1);
        }
        BusinessMineFragment fragment2 = BusinessMineFragment.getInstance();
        if (fragment2.isAdded()) {
            indextransaction.hide(fragment2);
        }
    }

    @Override
    public void initVariables() {
        super.initVariables();
        // Defaults to 0, the home tab, when the extra is missing.
        index = getIntent().getIntExtra(PARAM, 0);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Runs the first badge query. FahuoPost events rerun the same query later.
        getdata();
    }

    private void getdata() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", user_id);
        params.put("verify", verify);
        params.put("token", token);
        // Posts the user id, verify and token values and handles the reply on the listener. The
        // first argument, 1, is passed as the request code that the listener receives back as
        // what.
        requestPostModel.RequestPost(1, "https://api.shop.example/app/buyer/get_number.htm", params, new OnRequestListener() {
            @Override
            public void onSuccess(int what, String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("status");
                    // The badge changes only when status is "yes" and a dczNumber key is present;
                    // otherwise it keeps its last state.
                    if (status.equals("yes")) {
                        if (obj.has("dczNumber")) {
                            // The count is compared as a string. For example, "3" shows the badge
                            // with text 3, while "0" hides it. A numeric 0 sent instead of "0"
                            // would still read as "0" through getString and hide the badge.
                            if (!obj.getString("dczNumber").equals("0")) {
                                has_dfh.setVisibility(View.VISIBLE);
                                tv_dfh.setText(obj.getString("dczNumber"));
                            } else {
                                has_dfh.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or that lacks status, hides the badge rather
                    // than leaving an old count visible.
                    has_dfh.setVisibility(View.GONE);
                }
            }

            // Network errors change nothing, so the badge keeps whatever count it showed last.
            @Override
            public void onError(int what, String message) {
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_businessman_centre;
    }

}
