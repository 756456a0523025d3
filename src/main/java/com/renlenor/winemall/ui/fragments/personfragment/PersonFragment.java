/*
 * Builds the "my account" tab: each time it resumes it rereads the stored login data and shows
 * either a logged-out layout or a logged-in layout that a buyer-info POST then fills in. onResume
 * runs initview to bind views and click listeners, then getstate to pick the layout; getstate
 * calls getdata only for a logged-in user. The onSuccess callback fills fields such as status,
 * storeType, registerType, reason and usertype2, and onClick reads them later to choose which
 * screen or dialog to open. Profile values and the four order-count badges are held in public
 * static fields, so every instance of the fragment shares them.
 */
package com.renlenor.winemall.ui.fragments.personfragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.bumptech.glide.Glide;
import com.renlenor.winemall.R;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.map.LocationService;
import com.renlenor.winemall.ui.activitys.applicationForrefund.RefundListActivity;
import com.renlenor.winemall.ui.activitys.businessmancentre.BusinessmanCentreActivity;
import com.renlenor.winemall.ui.activitys.loginAndregist.LoginMainActivity;
import com.renlenor.winemall.ui.activitys.museumandadmissions.MuseumAndAdmissionsActivity;
import com.renlenor.winemall.ui.activitys.order.OrderListActivity;
import com.renlenor.winemall.ui.activitys.setting.SettingActivity;
import com.renlenor.winemall.ui.activitys.yaoqing.YaoQingActivity;
import com.renlenor.winemall.utils.ToastUtils;
import com.renlenor.winemall.view.BadgeView;
import com.renlenor.winemall.view.CircleImageView;
import com.youth.xframe.utils.XPreferencesUtils;
import com.youth.xframe.utils.permission.XPermission;
import com.youth.xframe.utils.statusbar.XStatusBar;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener: initview registers this instance on each entry, and onClick
 * dispatches on the view id.
 */
public class PersonFragment extends Fragment implements View.OnClickListener {

    /**
     * Views bound by initview; they stay null until the first onResume, so nothing may touch them
     * from onCreateView.
     */
    AutoRelativeLayout admissions, hasLogin, rlPayment, rlSendGoods, rlTakeDelivery, rlFinish, rlAll,
            yaoqing, coupon, service, setting, vipCentre, shop_center, tiyan, money_bage, museum;
    AutoLinearLayout noLogin;
    TextView userName,admissions_shen,museum_shen;
    /**
     * The avatar; getdata loads it through Glide from the returned path, or from a bundled default
     * when the path is empty.
     */
    CircleImageView userImage;
    ImageView userType, secondtype,
            ivPayment, ivSendGoods, ivTakeDelivery,ivFinish, ivAll, setting2,
            icon01,icon02, icon03, icon04, icon07, icon05, icon06, icon08, icon09,
            shop_center_sj, tiyan_sj,museum_sj,admissions_sj;
    private View view;
    private String token;
    private String user_id;
    private String verify;
    private String storeType;
    private String status;
    private String image_path;
    private String reason;
    private String usertype2;
    /**
     * Overwritten from the response's type field on each successful getdata; the trailing note
     * gives 0, 1 and 2 as ordinary user, experience hall and merchant.
     */
    public static String usertype = "0";//0普通用户  1体验馆  2商家
    public static String isSetPayPwd = "";//支付密码是否设置
    public static String availableBalance = "";//可用余额
    public static String isSetBank = "";//银行卡是否设置
    public static String storeId;
    public static String mobile = "";//后台反的该用户的手机号
    /**
     * The four badges are static, so onCreateView on a new fragment instance replaces them, and
     * the static setbadge helper can be called without an instance.
     */
    public static BadgeView badge1;
    public static BadgeView badge2;
    public static BadgeView badge3;
    public static BadgeView badge4;
    private View view_nopay;
    private View view_nosend;
    private View view_noreceive;
    private View view_finish;
    /**
     * Created once per view in onCreateView and reused for each buyer-info request that getdata
     * sends.
     */
    private RequestPostModelImpl requestPostModel;
    /**
     * Written only by getlocation, which also persists them; both fall back to 0 when locating
     * fails.
     */
    double lng = 0, lat = 0;
    /**
     * These start as empty strings, so onClick can call equals on them before any response
     * arrives; an empty registerType sends the click down the non-"0" branch.
     */
    private String registerType ="";
    private String viptype ="";
    private String isshop ="";

    /**
     * Returns a new fragment on every call; nothing is cached.
     */
    public static PersonFragment getInstance() {
        return new PersonFragment();
    }

    /**
     * Inflates the layout and attaches one badge to each of the four order-state views, unpaid,
     * unshipped, unreceived and after-sale, once per view creation.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        view = inflater.inflate(R.layout.fragment_person, container, false);
        requestPostModel = new RequestPostModelImpl();
        view_nopay = view.findViewById(R.id.view_nopay);
        view_nosend = view.findViewById(R.id.view_nosend);
        view_noreceive = view.findViewById(R.id.view_noreceive);
        view_finish = view.findViewById(R.id.view_finish);
        // Badges are created here rather than in onResume, so each order view gets one badge for
        // the life of the view instead of a new one on every resume.
        badge1 = new BadgeView(getActivity(), view_nopay);
        badge2 = new BadgeView(getActivity(), view_nosend);
        badge3 = new BadgeView(getActivity(), view_noreceive);
        badge4 = new BadgeView(getActivity(), view_finish);
        return view;
    }

    /**
     * Runs on every return to the tab, so a login or logout made on another screen shows up here
     * without recreating the fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        // An empty user_id is the logged-out signal that getstate and every guarded click in
        // onClick test for.
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");

        // Sets a dark status bar colour with zero alpha each time the tab shows, because other
        // screens may have changed it.
        XStatusBar.setColor(getActivity(), getResources().getColor(R.color.tool_bar_black), 0);
        // setSystemUiVisibility with VISIBLE clears any fullscreen or light-status-bar flags left
        // on the shared activity window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);//清除全屏标识
        }
        // initview must run before getstate, because getstate and getdata write into the views it
        // binds.
        initview();
        getstate();
    }

    /**
     * Looks up every view from the inflated layout and registers this fragment as their click
     * listener; running it again on each resume just repeats the same lookups and registrations.
     */
    private void initview() {
        museum_shen=view.findViewById(R.id.museum_shen);
        setting2 = view.findViewById(R.id.setting2);
        admissions_shen=view.findViewById(R.id.admissions_shen);
        secondtype = view.findViewById(R.id.second_type);
        userImage = view.findViewById(R.id.user_image);
        userName = view.findViewById(R.id.user_name);
        userType = view.findViewById(R.id.user_type);
        hasLogin = view.findViewById(R.id.has_login);
        noLogin = view.findViewById(R.id.no_login);

        ivPayment = view.findViewById(R.id.iv_payment);
        rlPayment = view.findViewById(R.id.rl_payment);
        ivSendGoods = view.findViewById(R.id.iv_send_goods);
        rlSendGoods = view.findViewById(R.id.rl_send_goods);
        ivTakeDelivery = view.findViewById(R.id.iv_take_delivery);
        rlTakeDelivery = view.findViewById(R.id.rl_take_delivery);
        ivFinish = view.findViewById(R.id.iv_finish);
        rlFinish = view.findViewById(R.id.rl_finish);
        ivAll = view.findViewById(R.id.iv_all);
        rlAll = view.findViewById(R.id.rl_all);

        icon01 = view.findViewById(R.id.icon01);
        icon02=view.findViewById(R.id.icon02);
        icon07=view.findViewById(R.id.icon07);
        icon05=view.findViewById(R.id.icon05);
        icon06=view.findViewById(R.id.icon06);
        shop_center_sj=view.findViewById(R.id.shop_center_sj);
        tiyan_sj=view.findViewById(R.id.tiyan_sj);
        museum_sj=view.findViewById(R.id.museum_sj);
        admissions_sj=view.findViewById(R.id.admissions_sj);

        yaoqing = view.findViewById(R.id.yaoqing);
        coupon = view.findViewById(R.id.coupon);
        service = view.findViewById(R.id.service);
        setting = view.findViewById(R.id.setting);
        vipCentre = view.findViewById(R.id.vip_centre);
        admissions = view.findViewById(R.id.admissions);
        shop_center = view.findViewById(R.id.shop_center);
        tiyan = view.findViewById(R.id.tiyan);
        money_bage = view.findViewById(R.id.money_bage);
        museum = view.findViewById(R.id.museum);

        // Only the views registered here reach onClick; the remaining icon and marker views are
        // display-only.
        noLogin.setOnClickListener(this);
        rlPayment.setOnClickListener(this);
        rlAll.setOnClickListener(this);
        rlFinish.setOnClickListener(this);
        rlTakeDelivery.setOnClickListener(this);
        rlSendGoods.setOnClickListener(this);
        yaoqing.setOnClickListener(this);
        coupon.setOnClickListener(this);
        service.setOnClickListener(this);
        setting.setOnClickListener(this);
        vipCentre.setOnClickListener(this);
        admissions.setOnClickListener(this);
        museum.setOnClickListener(this);
        shop_center.setOnClickListener(this);
        tiyan.setOnClickListener(this);
        money_bage.setOnClickListener(this);
        setting2.setOnClickListener(this);
    }

    //设置登录状态
    private void getstate() {
        // Badges are hidden up front so counts left from a previous user never show, whichever
        // branch runs next.
        badge1.setVisibility(View.GONE);
        badge2.setVisibility(View.GONE);
        badge3.setVisibility(View.GONE);
        badge4.setVisibility(View.GONE);
        // Logged out: shows the login prompt, hides every role-specific entry and switches the
        // order and menu icons to the logged-out set.
        if (user_id.equals("")) {
            noLogin.setVisibility(View.VISIBLE);
            hasLogin.setVisibility(View.GONE);
            vipCentre.setVisibility(View.GONE);
            admissions.setVisibility(View.GONE);
            museum.setVisibility(View.GONE);
            shop_center.setVisibility(View.GONE);
            tiyan.setVisibility(View.GONE);
            ivPayment.setImageResource(R.drawable.wdlfk);
            ivSendGoods.setImageResource(R.drawable.wdldfh);
            ivTakeDelivery.setImageResource(R.drawable.wdldsh);
            ivFinish.setImageResource(R.drawable.wdljsth);
            ivAll.setImageResource(R.drawable.wdlqb);
            icon01.setImageResource(R.drawable.wdlyq);
            icon02.setImageResource(R.drawable.wdlyhj);
            icon07.setImageResource(R.drawable.dlhyzx);
            icon05.setImageResource(R.drawable.wdllxkf);
            icon06.setImageResource(R.drawable.wldsz);
        } else {
            // Logged in: the account header is shown at once, while role entries, badges and the
            // order icons stay as they were until getdata's response arrives.
            noLogin.setVisibility(View.GONE);
            hasLogin.setVisibility(View.VISIBLE);
            // The member-centre entry is hidden in both branches, and no code here shows it again.
            vipCentre.setVisibility(View.GONE);

            icon01.setImageResource(R.drawable.wdlyqy);
            icon02.setImageResource(R.drawable.wdlyhjy);
            icon07.setImageResource(R.drawable.dlhyzxy);
            icon05.setImageResource(R.drawable.wdllxkfy);
            icon06.setImageResource(R.drawable.wldszy);
            // The request runs asynchronously, so the rest of this layout is filled in later by
            // its callback.
            getdata();
        }
    }

    /**
     * Sends the stored userId, verify and token as a POST with request code 1; on a "yes" status
     * the callback fills the profile, badges, role entries and the fields onClick depends on, and
     * on a refusal it may log the user out.
     */
    private void getdata() {
        // Map keys are the request's field names; an empty value is still sent when a stored
        // credential is missing.
        Map<String, String> map = new HashMap<>();
        map.put("userId", user_id);
        map.put("verify", verify);
        map.put("token", token);
        // onSuccess and onError come back through the OnRequestListener; only onSuccess changes
        // any state.
        requestPostModel.RequestPost(1, "https://api.shop.example/app/buyer/main.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int requestCode, String response) {
                // The screen may have been closed while the request was on its way.
                if (getActivity() == null) {
                    return;
                }
                try {
                    // Any missing key read with getString throws JSONException, which the catch
                    // below only logs, so fields assigned before the missing key keep their new
                    // values and later ones keep their old ones.
                    JSONObject jsonObject = new JSONObject(response);
                    // Only the literal "yes" counts as success; any other status goes to the msg
                    // check further down.
                    if (jsonObject.getString("status").equals("yes")) {
                        // Hidden first; setbadge shows each one that has a count.
                        badge1.setVisibility(View.GONE);
                        badge2.setVisibility(View.GONE);
                        badge3.setVisibility(View.GONE);
                        badge4.setVisibility(View.GONE);
                        // mobile, isSetPayPwd, isSetBank and availableBalance are static fields
                        // that any class can read; mobile being empty makes the admissions and
                        // museum clicks open the bind-phone screen for non-"0" register types.
                        mobile = jsonObject.getString("mobile");
                        registerType = jsonObject.getString("registerType");
                        // registerType is kept in the field for onClick and also persisted, so
                        // other screens can read it from preferences.
                        XPreferencesUtils.put("registerType",jsonObject.getString("registerType"));
                        isSetPayPwd = jsonObject.getString("isSetPayPwd");
                        isSetBank = jsonObject.getString("isSetBank");
                        reason = jsonObject.getString("reason");
                        userName.setText(jsonObject.getString("nikeName"));
                        storeId = jsonObject.getString("storeId");
                        usertype = jsonObject.getString("type");
                        // The avatar path is persisted even when it is empty.
                        XPreferencesUtils.put("touxiang", jsonObject.getString("path"));
                        // An empty path loads the bundled default image instead of asking Glide to
                        // fetch an empty URL.
                        if (jsonObject.getString("path").equals("")) {
                            Glide.with(getActivity()).load(R.drawable.mrtx).into(userImage);
                        } else {
                            Glide.with(getActivity()).load(jsonObject.getString("path")).into(userImage);
                        }
                        // Each count is optional: when the key is absent the badge stays hidden
                        // from the reset above.
                        if (jsonObject.has("dzfNumber")) {
                            // Appending "" turns the JSON value into text whether it arrived as a
                            // number or a string, so 5 and "5" both parse to 5.
                            setbadge(Integer.parseInt(jsonObject.get("dzfNumber") + ""), badge1);
                        }
                        if (jsonObject.has("dfhNumber")) {
                            setbadge(Integer.parseInt(jsonObject.get("dfhNumber") + ""), badge2);
                        }
                        if (jsonObject.has("dshNumber")) {
                            setbadge(Integer.parseInt(jsonObject.get("dshNumber") + ""), badge3);
                        }
                        if (jsonObject.has("shtuNumber")) {
                            setbadge(Integer.parseInt(jsonObject.get("shtuNumber") + ""), badge4);
                        }
                        // usertype2 holds the grade and is later passed to SettingActivity from
                        // both settings entries.
                        availableBalance = jsonObject.getString("availableBalance");
                        usertype2 = jsonObject.getString("grade");
                        // Grade "0" and "1" each choose a full icon set and a user-type badge; any
                        // other grade leaves the icons as getstate or an earlier response set
                        // them.
                        if (jsonObject.getString("grade").equals("0")) {
                            ivPayment.setImageResource(R.drawable.wdlfky);
                            ivSendGoods.setImageResource(R.drawable.wdldfhy);
                            ivTakeDelivery.setImageResource(R.drawable.wdldshy);
                            ivFinish.setImageResource(R.drawable.bsth);
                            ivAll.setImageResource(R.drawable.wdlqby);
                            userType.setImageResource(R.drawable.ptyh);
                        } else if (jsonObject.getString("grade").equals("1")) {
                            ivPayment.setImageResource(R.drawable.vipfky);
                            ivSendGoods.setImageResource(R.drawable.vipdfhy);
                            ivTakeDelivery.setImageResource(R.drawable.vipdshy);
                            ivFinish.setImageResource(R.drawable.jsth);
                            ivAll.setImageResource(R.drawable.viplqby);
                            userType.setImageResource(R.drawable.vip);
                        }
                        // Type decides which role entries appear: "0" shows admissions and museum,
                        // "1" shows the experience-hall entry, "2" shows the merchant centre; any
                        // other value leaves visibility as it was.
                        if (jsonObject.getString("type").equals("0")) {
                            admissions.setVisibility(View.VISIBLE);
                            museum.setVisibility(View.VISIBLE);
                            shop_center.setVisibility(View.GONE);
                            tiyan.setVisibility(View.GONE);
                            secondtype.setVisibility(View.GONE);
                        } else if (jsonObject.getString("type").equals("1")) {
                            admissions.setVisibility(View.GONE);
                            museum.setVisibility(View.GONE);
                            shop_center.setVisibility(View.GONE);
                            tiyan.setVisibility(View.VISIBLE);
                            secondtype.setVisibility(View.VISIBLE);
                            // For types "1" and "2" the second badge image depends on grade as
                            // well, with grade "1" choosing the other image.
                            if(jsonObject.getString("grade").equals("1")){
                                secondtype.setImageResource(R.drawable.tygjj);
                            }else{
                                secondtype.setImageResource(R.drawable.tyg);
                            }
                        } else if (jsonObject.getString("type").equals("2")) {
                            admissions.setVisibility(View.GONE);
                            museum.setVisibility(View.GONE);
                            shop_center.setVisibility(View.VISIBLE);
                            tiyan.setVisibility(View.GONE);
                            secondtype.setVisibility(View.VISIBLE);
                            if(jsonObject.getString("grade").equals("1")){
                                secondtype.setImageResource(R.drawable.sjjj);
                            }else{
                                secondtype.setImageResource(R.drawable.sj);
                            }
                        }
                        // storeType picks which pair of markers can appear: 1 drives the museum
                        // markers and 2 drives the admissions markers. Inside each, isClick "2"
                        // shows the approved marker, "1" shows the pending marker, and any other
                        // value hides both. status and storeType are stored here for the click
                        // handlers.
                        if (jsonObject.getString("storeType").equals("0")) {
                            // storeType and status are assigned inside each branch, so a storeType
                            // outside 0, 1 and 2 leaves both, and the markers, as they were.
                            storeType = jsonObject.getString("storeType");
                            status = jsonObject.getString("isClick");
                            admissions_sj.setVisibility(View.GONE);
                            museum_sj.setVisibility(View.GONE);
                            admissions_shen.setVisibility(View.GONE);
                            museum_shen.setVisibility(View.GONE);
                        } else if (jsonObject.getString("storeType").equals("1")) {
                            storeType = jsonObject.getString("storeType");
                            status = jsonObject.getString("isClick");
                            if (status.equals("2")) {//审批通过
                                admissions_sj.setVisibility(View.GONE);
                                museum_sj.setVisibility(View.VISIBLE);
                                admissions_shen.setVisibility(View.GONE);
                                museum_shen.setVisibility(View.GONE);
                            } else if (status.equals("1")) {//审批中
                                admissions_shen.setVisibility(View.GONE);
                                museum_shen.setVisibility(View.VISIBLE);
                                admissions_sj.setVisibility(View.GONE);
                                museum_sj.setVisibility(View.GONE);
                            } else {//初始状态或者审批失败状态没有审批关系   未申请
                                admissions_shen.setVisibility(View.GONE);
                                museum_shen.setVisibility(View.GONE);
                                admissions_sj.setVisibility(View.GONE);
                                museum_sj.setVisibility(View.GONE);
                            }
                        }else if(jsonObject.getString("storeType").equals("2")){
                            storeType = jsonObject.getString("storeType");
                            status = jsonObject.getString("isClick");
                            if (status.equals("2")) {//审批通过
                                admissions_sj.setVisibility(View.VISIBLE);
                                museum_sj.setVisibility(View.GONE);
                                admissions_shen.setVisibility(View.GONE);
                                museum_shen.setVisibility(View.GONE);
                            } else if (status.equals("1")) {//审批中
                                admissions_shen.setVisibility(View.VISIBLE);
                                museum_shen.setVisibility(View.GONE);
                                admissions_sj.setVisibility(View.GONE);
                                museum_sj.setVisibility(View.GONE);
                            } else {//初始状态或者审批失败状态没有审批关系   未申请
                                admissions_shen.setVisibility(View.GONE);
                                museum_shen.setVisibility(View.GONE);
                                admissions_sj.setVisibility(View.GONE);
                                museum_sj.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Only these five exact msg texts are treated as an invalid session; the
                        // stored credentials are wiped and the login screen opens.
                        if (jsonObject.getString("msg").equals("缺少参数") || jsonObject.getString("msg").equals("指定参数错误") || jsonObject.getString("msg").equals("验证信息错误") || jsonObject.getString("msg").equals("用户信息错误")|| jsonObject.getString("msg").equals("非指定设备发送请求")) {
                            // Removing user_id makes the next onResume take the logged-out branch
                            // of getstate.
                            XPreferencesUtils.remove("user_id");
                            XPreferencesUtils.remove("verify");
                            XPreferencesUtils.remove("userName");
                            XPreferencesUtils.remove("token");
                            ToastUtils.showShort("请重新登录");
                            badge1.setVisibility(View.GONE);
                            badge2.setVisibility(View.GONE);
                            badge3.setVisibility(View.GONE);
                            badge4.setVisibility(View.GONE);
                            // getActivity was checked at the top of onSuccess, so it is non-null
                            // here.
                            LoginMainActivity.open(getActivity());
                        } else {
                            // Any other failure message only clears the badges and keeps the
                            // stored login.
                            badge1.setVisibility(View.GONE);
                            badge2.setVisibility(View.GONE);
                            badge3.setVisibility(View.GONE);
                            badge4.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors are ignored, so a failed request leaves the logged-in layout as getstate drew
            // it, with badges hidden.
            @Override
            public void onError(int requestCode, String errorMessage) {

            }
        });
    }

    /**
     * Nearly every entry first checks user_id and shows a login-required toast when it is empty;
     * only the login prompt, coupon and member-centre entries skip that check.
     */
    @Override
    public void onClick(View v) {
        // Ids that are not registered in initview fall through to the default case.
        switch (v.getId()) {
            case R.id.no_login:
                LoginMainActivity.open(getActivity());
                break;
            // The three order-state entries open the order list with filter "0", "1" or "2", and
            // the all-orders entry passes "" instead.
            case R.id.rl_payment:
                if (user_id.equals("")) {
                    ToastUtils.showShort("请先登录");
                } else {
                    OrderListActivity.open(getActivity(), "0");
                }
                break;
            case R.id.rl_send_goods:
                if (user_id.equals("")) {
                    ToastUtils.showShort("请先登录");
                } else {
                    OrderListActivity.open(getActivity(), "1");
                }
                break;
            case R.id.rl_take_delivery:
                if (user_id.equals("")) {
                    ToastUtils.showShort("请先登录");
                } else {
                    OrderListActivity.open(getActivity(), "2");
                }
                break;
            // The after-sale entry opens the refund list, not the order list.
            case R.id.rl_finish:
                if (user_id.equals("")) {
                    ToastUtils.showShort("请先登录");
                } else {
                    RefundListActivity.open(getActivity());
                }
                break;
            case R.id.rl_all:
                if (user_id.equals("")) {
                    ToastUtils.showShort("请先登录");
                } else {
                    // Passing an empty filter string asks OrderListActivity for all orders.
                    OrderListActivity.open(getActivity(), "");
                }
                break;
            // The merchant-centre and experience-hall entries open the same screen with the same
            // argument 0.
            case R.id.shop_center:
                if (user_id.equals("")) {
                    ToastUtils.showShort("请先登录");
                } else {
                    BusinessmanCentreActivity.open(getActivity(), 0);
                }
                break;
            case R.id.tiyan:
                if (user_id.equals("")) {
                    ToastUtils.showShort("请先登录");
                } else {
                    BusinessmanCentreActivity.open(getActivity(), 0);
                }
                break;
            case R.id.yaoqing:
                if (user_id.equals("")) {
                    ToastUtils.showShort("请先登录");
                } else {
                    YaoQingActivity.open(getActivity());
                }
                break;
            // Coupon and member-centre only show a toast and open nothing.
            case R.id.coupon:
                ToastUtils.showShort("正在开发中");
                break;

            case R.id.service:
                if (user_id.equals("")) {
                    ToastUtils.showShort("请先登录");
                } else {
                    // Builds a contact sheet anchored to the bottom of the screen with two options
                    // and a dismiss row; each option dismisses the sheet before acting.
                    final Dialog dialog = new Dialog(getActivity(), R.style.AlertDialogStyle);
                    View v2 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_service_call, null);
                    Window window = dialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);  //出现在底部
                    window.setWindowAnimations(R.style.AnimBottom); //底部出现动画
                    window.getDecorView().setPadding(0, 0, 0, 0); //消除边距
                    WindowManager.LayoutParams lp = window.getAttributes();  //获得窗口属性
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置窗口宽度为充满全屏
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //设置窗口高度为包裹内容
                    // Window attributes are applied before setContentView and show, so the sheet
                    // opens full width and only as tall as its content.
                    window.setAttributes(lp);
                    dialog.setContentView(v2); //将自定义的布局文件设置给dialog
                    AutoRelativeLayout qq, phone;
                    qq = v2.findViewById(R.id.qq);
                    phone = v2.findViewById(R.id.call);
                    AutoRelativeLayout rl_dismiss = v2.findViewById(R.id.rl_dismiss);
                    dialog.show();
                    rl_dismiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    qq.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // checkApkExist is asked about the chat app's package first, so the
                            // ACTION_VIEW intent is only started when a handler is installed;
                            // otherwise a toast is shown instead.
                            boolean qqInstalled = checkApkExist(getActivity(), "com.tencent.mobileqq");
                            if (qqInstalled) {
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=100000001"));
                                getActivity().startActivity(intent);
                            } else {
                                ToastUtils.showShort("本机未安装QQ应用");
                            }
                        }
                    });
                    phone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            // CALL_PHONE is a runtime permission, so the call intent is only built
                            // inside the granted callback; 100 is the request code passed to
                            // XPermission.
                            XPermission.requestPermissions(getActivity(), 100, new String[]{Manifest.permission.CALL_PHONE}, new XPermission.OnPermissionListener() {
                                @SuppressLint("MissingPermission")
                                @Override
                                public void onPermissionGranted() {
                                    // ACTION_CALL places the call straight away rather than
                                    // opening the dialer, which is why the permission is required.
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    Uri data = Uri.parse("tel:" + "13000000000");
                                    intent.setData(data);
                                    getActivity().startActivity(intent);
                                }

                                @Override
                                public void onPermissionDenied() {
                                    // On denial XPermission shows its own tips dialog and no call
                                    // is placed.
                                    XPermission.showTipsDialog(getActivity());
                                }
                            });
                        }
                    });
                }
                break;
            // Both settings entries open SettingActivity with usertype2, which is null until a
            // successful getdata response sets it.
            case R.id.setting:
                if (user_id.equals("")) {
                    ToastUtils.showShort("请先登录");
                } else {
                    SettingActivity.open(getActivity(), usertype2);
                }
                break;
            case R.id.setting2:
                if (user_id.equals("")) {
                    ToastUtils.showShort("请先登录");
                } else {
                    SettingActivity.open(getActivity(), usertype2);
                }
                break;
            case R.id.vip_centre:
                ToastUtils.showShort("正在开发中");
                break;
            // The outcome depends on status, storeType, registerType, mobile and reason as last
            // filled in by getdata. Status "3" opens directly. Status "2" with storeType "2" first
            // shows the stored reason. Status "1" with storeType "1" only shows a toast. This
            // entry always passes "2" to MuseumAndAdmissionsActivity.
            case R.id.admissions:
                // The early break skips every application check for logged-out users.
                if (user_id.equals("")) {
                    ToastUtils.showShort("请先登录");
                    break;
                }
                // registerType "0" goes straight to the status checks; any other value first
                // requires a bound phone number.
                if (registerType.equals("0")) {
                    if (status.equals("3")) {
                        MuseumAndAdmissionsActivity.open(getActivity(), "2");
                    } else if (status.equals("2")) {
                        if (storeType.equals("2")) {
                            // Status "2" with matching storeType "2" shows the stored reason
                            // first; its two buttons either just close the dialog or close it and
                            // open the application screen.
                            final android.support.v7.app.AlertDialog dlg = new android.support.v7.app.AlertDialog.Builder(getActivity()).create();
                            // show() runs before setContentView on the window because AlertDialog
                            // installs its own layout during show, which would replace a custom
                            // one set earlier.
                            dlg.show();
                            Window window = dlg.getWindow();
                            // 设置窗口里的布局
                            window.setContentView(R.layout.dialog_reason2);
                            // 设置点击事件
                            TextView reason_t1 = window.findViewById(R.id.reason);
                            Button btn1 = (Button) window.findViewById(R.id.button1);
                            Button btn2 = (Button) window.findViewById(R.id.button2);
                            // reason was saved from the last successful response and may be null
                            // if none has arrived.
                            reason_t1.setText(reason);
                            btn1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dlg.dismiss();
                                }
                            });
                            btn2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dlg.dismiss();
                                    MuseumAndAdmissionsActivity.open(getActivity(), "2");
                                }
                            });
                        } else {
                            MuseumAndAdmissionsActivity.open(getActivity(), "2");
                        }
                    } else if (status.equals("1")) {
                        if (storeType.equals("1"))
                            ToastUtils.showShort("体验馆申请审核中");
                    }
                } else {
                    // An empty mobile opens the bind-phone screen with "1", and the break skips
                    // the status checks entirely.
                    if (mobile.equals("")) {
                        BindPhoneActivity.open(getActivity(), "1");
                        break;
                    }
                    // The status checks here match the registerType "0" branch above.
                    if (status.equals("3")) {
                        MuseumAndAdmissionsActivity.open(getActivity(), "2");
                    } else if (status.equals("2")) {
                        if (storeType.equals("2")) {
                            final android.support.v7.app.AlertDialog dlg = new android.support.v7.app.AlertDialog.Builder(getActivity()).create();
                            dlg.show();
                            Window window = dlg.getWindow();
                            // 设置窗口里的布局
                            window.setContentView(R.layout.dialog_reason2);
                            // 设置点击事件
                            TextView reason_t1 = window.findViewById(R.id.reason);
                            Button btn1 = (Button) window.findViewById(R.id.button1);
                            Button btn2 = (Button) window.findViewById(R.id.button2);
                            reason_t1.setText(reason);
                            btn1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dlg.dismiss();
                                }
                            });
                            btn2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dlg.dismiss();
                                    MuseumAndAdmissionsActivity.open(getActivity(), "2");
                                }
                            });
                        } else {
                            MuseumAndAdmissionsActivity.open(getActivity(), "2");
                        }
                    } else if (status.equals("1")) {
                        if (storeType.equals("1"))
                            ToastUtils.showShort("体验馆申请审核中");
                    }
                }
                break;
            // Mirrors the admissions entry with the roles swapped: it passes "1" to
            // MuseumAndAdmissionsActivity, shows the reason dialog when status is "2" and
            // storeType is "1", and shows the review toast when status is "1" and storeType is
            // "2".
            case R.id.museum:
                if (user_id.equals("")) {
                    ToastUtils.showShort("请先登录");
                    break;
                }
                // registerType "0" skips the bound-phone check, just as for admissions.
                if (registerType.equals("0")) {
                    if (status.equals("3")) {
                        MuseumAndAdmissionsActivity.open(getActivity(), "1");
                    } else if (status.equals("2")) {
                        // Only storeType "1" triggers the reason dialog; any other storeType with
                        // status "2" opens the screen directly.
                        if (storeType.equals("1")) {
                            final android.support.v7.app.AlertDialog dlg = new android.support.v7.app.AlertDialog.Builder(getActivity()).create();
                            dlg.show();
                            Window window = dlg.getWindow();
                            // 设置窗口里的布局
                            window.setContentView(R.layout.dialog_reason2);
                            // 设置点击事件
                            TextView reason_t1 = window.findViewById(R.id.reason);
                            Button btn1 = (Button) window.findViewById(R.id.button1);
                            Button btn2 = (Button) window.findViewById(R.id.button2);
                            reason_t1.setText(reason);
                            btn1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dlg.dismiss();
                                }
                            });
                            btn2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dlg.dismiss();
                                    MuseumAndAdmissionsActivity.open(getActivity(), "1");
                                }
                            });
                        } else {
                            MuseumAndAdmissionsActivity.open(getActivity(), "1");
                        }
                    } else if (status.equals("1")) {
                        if (storeType.equals("2"))
                            ToastUtils.showShort("商家申请审核中");
                    }
                } else {
                    // Outside registerType "0", a missing phone number sends the user to bind one
                    // before any application screen can open.
                    if (mobile.equals("")) {
                        BindPhoneActivity.open(getActivity(), "1");
                        break;
                    }
                    if (status.equals("3")) {
                        MuseumAndAdmissionsActivity.open(getActivity(), "1");
                    } else if (status.equals("2")) {
                        if (storeType.equals("1")) {
                            final android.support.v7.app.AlertDialog dlg = new android.support.v7.app.AlertDialog.Builder(getActivity()).create();
                            dlg.show();
                            Window window = dlg.getWindow();
                            // 设置窗口里的布局
                            window.setContentView(R.layout.dialog_reason2);
                            // 设置点击事件
                            TextView reason_t1 = window.findViewById(R.id.reason);
                            Button btn1 = (Button) window.findViewById(R.id.button1);
                            Button btn2 = (Button) window.findViewById(R.id.button2);
                            reason_t1.setText(reason);
                            btn1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dlg.dismiss();
                                }
                            });
                            btn2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dlg.dismiss();
                                    MuseumAndAdmissionsActivity.open(getActivity(), "1");
                                }
                            });
                        } else {
                            MuseumAndAdmissionsActivity.open(getActivity(), "1");
                        }
                    } else if (status.equals("1")) {
                        if (storeType.equals("2"))
                            ToastUtils.showShort("商家申请审核中");
                    }
                }
                break;
            // Registered views without a case here, and any other id, are ignored.
            default:
                break;
        }
    }

    /**
     * 获取坐标
     */
    private void getlocation() {
        // Starts a location request through LocationService; whichever callback runs writes both
        // the fields and the stored "lng" and "lat" strings.
        LocationService.getInstance().starLocation(getActivity(), new LocationService.LocationListener() {
            @Override
            public void onSuccess(AMapLocation aMapLocation) {
                // The values are stored as text, e.g. longitude 120.5 is saved as "120.5", so
                // readers must parse them back to numbers.
                lng = aMapLocation.getLongitude();
                lat = aMapLocation.getLatitude();
                XPreferencesUtils.put("lng", lng + "");
                XPreferencesUtils.put("lat", lat + "");
                System.out.println(lng + "获取距离" + lat + "获取距离");
            }

            @Override
            public void onFauil() {
                // On failure 0 and 0 are written and saved as "0.0", which replaces any earlier
                // coordinates.
                lng = 0;
                lat = 0;
                XPreferencesUtils.put("lng", lng + "");
                XPreferencesUtils.put("lat", lat + "");
            }
        });
    }

    /**
     * 根据包名判段APP是否安装
     *
     * @param packageName 包名
     * @return true 安装  false 未安装
     */
    public boolean checkApkExist(Context context, String packageName) {
        // A null or empty package name returns false without querying the PackageManager.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not present,
            // so reaching the next line means it was found; the flag also counts packages that
            // were removed but kept their data.
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows a count badge, with 1 to 99 shown as the number and 100 or more shown as "99+"; zero
     * or a negative number leaves the badge hidden.
     */
    public static void setbadge(int number, BadgeView badgeView) {
        // Hiding first means toggle below always starts from the hidden state, so it reliably
        // turns the badge on.
        if (badgeView.isShown()) {//已经显示
            badgeView.hide();//隐藏
        }
        // For example, 7 becomes "7" and 150 becomes "99+"; both use badge position 2.
        if (number > 0 && number < 100) {
            badgeView.setText(number + "");
            badgeView.setBadgePosition(2); //位置
            badgeView.toggle();
        } else if (number >= 100) {
            badgeView.setText("99+");
            badgeView.setBadgePosition(2); //位置
            badgeView.toggle();
        }
    }
}
