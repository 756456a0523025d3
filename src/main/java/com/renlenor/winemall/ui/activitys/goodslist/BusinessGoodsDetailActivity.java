/*
 * Shows one product's detail page: header fields, a banner of images, a like counter and an
 * embedded web description, filled from the goods_detail endpoint and a web URL keyed by the goods
 * id passed in by open. The like control and the add-to-cart and buy buttons act on that same
 * goods id, using the user_id, verify and token values read from XPreferencesUtils. Both cart and
 * buy open a bottom dialog that re-requests goods_detail to fill its own views and lets the user
 * pick a quantity. Its confirm button either posts the quantity to add_cart or builds a
 * CollectGoodsBean order and hands it to SureOrderActivity. An empty user_id stands for a
 * logged-out user, and in that case the like control shows a toast while the dialog's confirm
 * button opens the login screen.
 */
package com.renlenor.winemall.ui.activitys.goodslist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlenor.winemall.R;
import com.renlenor.winemall.bean.CollectGoodsBean;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.loginAndregist.LoginMainActivity;
import com.renlenor.winemall.ui.activitys.sureorder.SureOrderActivity;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.utils.ToastUtils;
import com.renlenor.winemall.view.MyWebViewClient;
import com.renlenor.winemall.view.ObservableScrollView;
import com.jaeger.library.StatusBarUtil;
import com.youth.xframe.utils.XPreferencesUtils;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessGoodsDetailActivity extends BaseActivity {
    WebView webdetail;
    AutoRelativeLayout add_car;
    AutoRelativeLayout go_buy;
    /**
     * Taken from the "id" extra set by open; sent as "id" to goods_detail and goods_like, as
     * "goodsId" to add_cart, and appended to the web detail URL.
     */
    private String goods_id;
    private String goodsname;
    /**
     * These three values travel together in every POST; an empty user_id is the only test used for
     * being logged out.
     */
    private String user_id;
    private String token;
    private String verify;
    private RequestPostModelImpl requestPostModel;
    /**
     * Stays empty until the goods_detail response sets it to the server's "0" or "1"; while empty,
     * a like response changes neither the counter nor the icon.
     */
    private String isThumbsUp = "";
    private TextView specifications;
    private AutoLinearLayout ll_specifications;
    private TextView brand;
    private AutoLinearLayout ll_brand;
    private TextView producing_area;
    private AutoLinearLayout ll_producing_area;
    private TextView chateau;
    private AutoLinearLayout ll_chateau;
    private TextView year;
    private AutoLinearLayout ll_year;
    
    private TextView alcohol;
    private AutoLinearLayout ll_alcohol;
    
    private TextView capacity;
    private AutoLinearLayout ll_capacity;
    
    private TextView grape_varieties;
    private AutoLinearLayout ll_grape_varieties;
    
    private TextView picking_year;
    private AutoLinearLayout ll_picking_year;
    
    private TextView level;
    private AutoLinearLayout ll_level;
    
    ObservableScrollView scroll;
    TextView nametitle;
    MZBannerView bannerNormal;
    TextView price;
    TextView company;
    TextView goodsName;
    /**
     * Shared by the banner and both goods_detail callbacks: getdata appends the split mainPath
     * URLs to it, and the dialog request replaces its contents.
     */
    private List<String> list = new ArrayList<>();
    AutoLinearLayout like;
    ImageView iv_like;
    ImageView back;
    TextView like_num;
    ImageView back2;
    TextView text_buy;
    TextView tv_by;
    TextView tv_cd;
    TextView tv_fhd;
    AutoRelativeLayout title;
    AutoRelativeLayout title2;
    /**
     * Both extras are read back in initView; "name" is shown as the title at once, and getdata
     * only replaces it with the server's goodName when it is an empty string.
     */
    public static void open(Context context, String id, String names) {
        Intent intent = new Intent(context, BusinessGoodsDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("name", names);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");
    }

    @Override
    public void initView() {
        setStatusBar();
        StatusBarUtil.setLightMode(this);
        goods_id = getIntent().getStringExtra("id");
        goodsname = getIntent().getStringExtra("name");
        requestPostModel = new RequestPostModelImpl();
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");
        nametitle = (TextView) findViewById(R.id.title);
        company = (TextView) findViewById(R.id.company);
        nametitle.setText(goodsname);
        specifications = (TextView) findViewById(R.id.specifications);
        ll_specifications = (AutoLinearLayout) findViewById(R.id.ll_specifications);
        brand = (TextView) findViewById(R.id.brand);
        ll_brand = (AutoLinearLayout) findViewById(R.id.ll_brand);
        producing_area = (TextView) findViewById(R.id.producing_area);
        ll_producing_area = (AutoLinearLayout) findViewById(R.id.ll_producing_area);
        chateau = (TextView) findViewById(R.id.chateau);
        ll_chateau = (AutoLinearLayout) findViewById(R.id.ll_chateau);
        year = (TextView) findViewById(R.id.year);
        ll_year = (AutoLinearLayout) findViewById(R.id.ll_year);
        alcohol = (TextView) findViewById(R.id.alcohol);
        ll_alcohol = (AutoLinearLayout) findViewById(R.id.ll_alcohol);
        capacity = (TextView) findViewById(R.id.capacity);
        ll_capacity = (AutoLinearLayout) findViewById(R.id.ll_capacity);
        grape_varieties = (TextView) findViewById(R.id.grape_varieties);
        ll_grape_varieties = (AutoLinearLayout) findViewById(R.id.ll_grape_varieties);
        picking_year = (TextView) findViewById(R.id.picking_year);
        ll_picking_year = (AutoLinearLayout) findViewById(R.id.ll_picking_year);
        level = (TextView) findViewById(R.id.level);
        ll_level = (AutoLinearLayout) findViewById(R.id.ll_level);
        scroll = (ObservableScrollView) findViewById(R.id.scroll);
        tv_by = (TextView) findViewById(R.id.tv_by);
        tv_cd = (TextView) findViewById(R.id.tv_cd);
        tv_fhd = (TextView) findViewById(R.id.tv_fhd);
        bannerNormal = (MZBannerView) findViewById(R.id.banner_normal);
        price = (TextView) findViewById(R.id.price);
        goodsName = (TextView) findViewById(R.id.goods_name);
        webdetail = (WebView) findViewById(R.id.webdetail);
        like = (AutoLinearLayout) findViewById(R.id.like);
        iv_like = (ImageView) findViewById(R.id.iv_like);
        go_buy = (AutoRelativeLayout) findViewById(R.id.go_buy);
        add_car = (AutoRelativeLayout) findViewById(R.id.add_car);
        back2 = (ImageView) findViewById(R.id.back2);
        text_buy = (TextView) findViewById(R.id.text_buy);
        title2 = (AutoRelativeLayout) findViewById(R.id.title2);
        back2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        like_num = (TextView) findViewById(R.id.like_num);
        bannerNormal.setIndicatorVisible(true);
        bannerNormal.setIndicatorRes(R.drawable.nnn, R.drawable.yyyy);
        // The banner is given the still-empty shared list here; getdata calls setPages again once
        // mainPath has been appended, which is when images first appear.
        bannerNormal.setPages(list, new MZHolderCreator<BannerPaddingViewHolder>() {
            @Override
            public BannerPaddingViewHolder createViewHolder() {
                return new BannerPaddingViewHolder();
            }
        });

        // Both buttons open the same dialog; the type string decides later, in the confirm
        // handler, whether it adds to cart ("add") or goes to checkout (anything else).
        add_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog("add");
            }
        });
        go_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog("buy");
            }
        });
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out tap only shows a toast here, so the login redirect inside go_like
                // is reached only if user_id is empty by then.
                if (user_id.equals("")) {
                    ToastUtils.showShort("请先登录");
                } else {
                    go_like();
                }
            }
        });
    }

    /**
     * Posts a toggle to goods_like; the server reply only says yes or no, so the new count and
     * icon are derived locally from isThumbsUp.
     */
    private void go_like() {
        if (user_id.equals("")) {
            LoginMainActivity.open(this);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", user_id);
            params.put("verify", verify);
            params.put("token", token);
            params.put("id", goods_id);
            requestPostModel.RequestPost(1, "https://app.shop.example/app/buyer/goods_like.htm", params, new OnRequestListener() {

                @Override
                public void onSuccess(int what, String json) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getString("status").equals("yes")) {
                            // Worked case: count "12" with isThumbsUp "0" becomes "13", the icon
                            // switches to xok and the state flips to "1"; a second successful tap
                            // brings it back to "12" and xno.
                            if (isThumbsUp.equals("0")) {
                                int numer = Integer.parseInt(like_num.getText().toString());
                                like_num.setText(numer + 1 + "");
                                iv_like.setImageResource(R.drawable.xok);
                                isThumbsUp = "1";
                            } else if (isThumbsUp.equals("1")) {
                                int numer = Integer.parseInt(like_num.getText().toString());
                                like_num.setText(numer - 1 + "");
                                iv_like.setImageResource(R.drawable.xno);
                                isThumbsUp = "0";
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int what, String error) {

                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_business_goods_detail;
    }

    /**
     * The three final beans are created per dialog so the listeners below can capture them; the
     * detail response fills their store and product fields, and the confirm handler adds quantity
     * and id.
     */
    private void showDialog(final String type) {
        final List<CollectGoodsBean> collects = new ArrayList<>();
        final CollectGoodsBean collect = new CollectGoodsBean();
        final CollectGoodsBean.DetailDataBean collect_detail = new CollectGoodsBean.DetailDataBean();
        final Dialog dialog = new Dialog(this, R.style.AlertDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_goods_detail, null);
        Window window = dialog.getWindow();
        // Anchors the dialog to the bottom at full width with no decor padding, so it appears as a
        // bottom sheet using the AnimBottom animation.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(view);

        final ImageView goods_image = (ImageView) view.findViewById(R.id.goods_image);
        final TextView goods_name = (TextView) view.findViewById(R.id.goods_name);
        final TextView price = (TextView) view.findViewById(R.id.price);
        TextView tv_sub = (TextView) view.findViewById(R.id.tv_sub);
        final TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
        final TextView company = (TextView) view.findViewById(R.id.company);
        TextView tv_add = (TextView) view.findViewById(R.id.tv_add);
        Button sure = (Button) view.findViewById(R.id.sure);
        // The dialog is visible before the request returns, so its name, price and image stay at
        // their layout defaults until onSuccess runs; a failed status only shows the server's msg.
        dialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", user_id);
        params.put("verify", verify);
        params.put("token", token);
        params.put("id", goods_id);
        // Same endpoint and parameters as getdata, but with request code 3 and its results written
        // into the dialog's own views and the order beans.
        requestPostModel.RequestPost(3, "https://app.shop.example/app/goods_detail.htm", params, new OnRequestListener() {

            @Override
            public void onSuccess(int what, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getString("status").equals("yes")) {
                        price.setText(jsonObject.getString("price"));
                        company.setText("元/" + jsonObject.getString("company"));
                        String head = jsonObject.getString("goodName");
                        String foot = "(" + jsonObject.getString("goodNameEnglish") + ")";
                        SpannableString spannableString = new SpannableString(head + foot);
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#777777"));
                        // Only the bracketed English name is recolored: for head "Red" and foot
                        // "(Rouge)" the span covers indices 3 to 10, leaving the first three
                        // characters in the default color.
                        spannableString.setSpan(span, head.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        goods_name.setText(spannableString);

                        // Freight, distribution type and the tax flags are fixed values here; only
                        // the store, self-pickup, company, name, price and master image come from
                        // the response.
                        collect.setName(jsonObject.getString("storeName"));
                        collect.setStoreId(jsonObject.getString("storeId"));
                        collect.setFreight("");
                        collect.setDistributionType("1");
                        collect.setIshui(false);
                        collect.setSelfLiftAddress(jsonObject.getString("selfLiftingAddress"));
                        collect.setSelfLiftPhone(jsonObject.getString("selfLiftingPhone"));

                        collect_detail.setFreight("");
                        collect_detail.setDetailType("1");
                        collect_detail.setCompany(jsonObject.getString("company"));
                        collect_detail.setIsishui(false);
                        collect_detail.setGoodsname(jsonObject.getString("goodName"));
                        collect_detail.setPrice(jsonObject.getString("price"));
                        collect_detail.setImageurl(jsonObject.getString("masterPath"));

                        // The gallery and the dialog thumbnail are taken only when mainPath is
                        // non-empty; the dialog thumbnail is the first comma-separated URL.
                        if (!jsonObject.getString("mainPath").equals("")) {
                            String mainPath = jsonObject.getString("mainPath");
                            String[] paths = mainPath.split(",");
                            // The banner's list is filled again, not appended to, on each open.
                            list.clear();
                            for (int i = 0; i < paths.length; i++) {
                                list.add(paths[i]);
                            }
                            Glide.with(BusinessGoodsDetailActivity.this).load(paths[0]).into(goods_image);
                        }

                    } else {
                        ToastUtils.showShort(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int what, String error) {

            }
        });
        // The count never goes below 1; at 1 a toast is shown and the text is left unchanged.
        tv_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.parseInt(tv_num.getText().toString());
                if (num > 1) {
                    num = num - 1;
                    tv_num.setText(num + "");
                } else {
                    ToastUtils.showShort("数量不能小于1");
                }
            }
        });
        // Increments with no upper bound; stock limits, if any, are left to the server.
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.parseInt(tv_num.getText().toString());
                num = num + 1;
                tv_num.setText(num + "");
            }
        });
        // The quantity is read from tv_num at tap time, so the beans only get the final count the
        // user chose.
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user_id.equals("")) {
                    LoginMainActivity.open(BusinessGoodsDetailActivity.this);
                } else {
                    if (type.equals("add")) {
                        addcar(tv_num.getText().toString());
                        dialog.dismiss();
                    } else {
                        // Quantity and goods id complete the single detail entry, which becomes
                        // the only detail of the store bean; that one-store list is what
                        // SureOrderActivity receives.
                        collect_detail.setNumber(tv_num.getText().toString());
                        collect_detail.setId(goods_id);
                        List<CollectGoodsBean.DetailDataBean> details = new ArrayList<>();
                        details.add(collect_detail);
                        collect.setDetail_data(details);
                        collects.add(collect);
                        go_buy(collects);
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 加入购车
     */
    private void addcar(String number) {
        // Posts the chosen quantity to add_cart; the showDialog caller has already checked
        // user_id, so the login branch here covers only a direct call.
        if (user_id.equals("")) {
            LoginMainActivity.open(this);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", user_id);
            params.put("verify", verify);
            params.put("token", token);
            params.put("goodsId", goods_id);
            params.put("number", number);
            requestPostModel.RequestPost(2, "https://app.shop.example/app/buyer/add_cart.htm", params, new OnRequestListener() {

                @Override
                public void onSuccess(int what, String json) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // On failure, the five listed server messages are treated as a broken
                        // session: the stored user_id, verify, userName and token are removed and
                        // the login screen opens; any other msg is just shown.
                        if (jsonObject.getString("status").equals("yes")) {
                            ToastUtils.showShort("加入购物车成功");
                        } else if (jsonObject.getString("msg").equals("缺少参数") ||
                                jsonObject.getString("msg").equals("指定参数错误") ||
                                jsonObject.getString("msg").equals("验证信息错误") ||
                                jsonObject.getString("msg").equals("用户信息错误") ||
                                jsonObject.getString("msg").equals("非指定设备发送请求")) {
                            XPreferencesUtils.remove("user_id");
                            XPreferencesUtils.remove("verify");
                            XPreferencesUtils.remove("userName");
                            XPreferencesUtils.remove("token");
                            ToastUtils.showShort("请重新登录");
                            LoginMainActivity.open(BusinessGoodsDetailActivity.this);
                        } else {
                            ToastUtils.showShort(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int what, String error) {

                }
            });
        }
    }

    /**
     * 直接购买
     */
    private void go_buy(List<CollectGoodsBean> collects) {
        // The "1" passed along matches the distribution type set on the store bean and marks this
        // as a direct purchase rather than a cart checkout.
        SureOrderActivity.open(this, collects, "1");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The detail request is started before the WebView is set up; the two load independently
        // and the native header does not depend on the web page.
        getdata();
        webdetail.setWebViewClient(new MyWebViewClient());
        WebSettings webSettings = webdetail.getSettings();
        // 设置WebView属性
        webSettings.setSupportZoom(true);
        // Blocks network image loading in the web description, while wide viewport and overview
        // mode scale the page to the screen width.
        webSettings.setBlockNetworkImage(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setLoadWithOverviewMode(true);
        // The description page is fetched by plain GET with the goods id as its only query
        // parameter; no credentials are sent to it.
        webdetail.loadUrl("http://app.shop.example/app/goods_details.htm" + "?id=" + goods_id);
    }

    /**
     * 获取该商品详细数据
     */
    private void getdata() {
        // Fills the whole header from goods_detail with request code 1; on a non-yes status only
        // the server's msg is shown and the views keep their layout defaults.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", user_id);
        params.put("verify", verify);
        params.put("token", token);
        params.put("id", goods_id);
        requestPostModel.RequestPost(1, "https://app.shop.example/app/goods_detail.htm", params, new OnRequestListener() {

            @Override
            public void onSuccess(int what, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getString("status").equals("yes")) {
                        // Sets the like state used by go_like; the icon is chosen separately
                        // below, and a value other than "0" or "1" leaves both the icon and the
                        // toggle untouched.
                        isThumbsUp = jsonObject.getString("isThumbsUp");
                        like_num.setText(jsonObject.getString("thumbsUpNumber"));
                        tv_by.setText(jsonObject.getString("expressWay"));
                        tv_cd.setText(jsonObject.getString("lable"));
                        tv_fhd.setText(jsonObject.getString("deliveryAddress"));
                        // Each optional attribute row follows the same rule: an empty string hides
                        // the whole row with GONE, otherwise the row is shown and its text set.
                        if (jsonObject.getString("specification").equals("")) {
                            ll_specifications.setVisibility(View.GONE);
                        } else {
                            ll_specifications.setVisibility(View.VISIBLE);
                            specifications.setText(jsonObject.getString("specification"));
                        }
                        if (jsonObject.getString("brand").equals("")) {
                            ll_brand.setVisibility(View.GONE);
                        } else {
                            ll_brand.setVisibility(View.VISIBLE);
                            brand.setText(jsonObject.getString("brand"));
                        }
                        if (jsonObject.getString("placeOrigin").equals("")) {
                            ll_producing_area.setVisibility(View.GONE);
                        } else {
                            ll_producing_area.setVisibility(View.VISIBLE);
                            producing_area.setText(jsonObject.getString("placeOrigin"));
                        }
                        if (jsonObject.getString("winery").equals("")) {
                            ll_chateau.setVisibility(View.GONE);
                        } else {
                            ll_chateau.setVisibility(View.VISIBLE);
                            chateau.setText(jsonObject.getString("winery"));
                        }
                        if (jsonObject.getString("years").equals("")) {
                            ll_year.setVisibility(View.GONE);
                        } else {
                            ll_year.setVisibility(View.VISIBLE);
                            year.setText(jsonObject.getString("years"));
                        }
                        if (jsonObject.getString("alcoholContent").equals("")) {
                            ll_alcohol.setVisibility(View.GONE);
                        } else {
                            ll_alcohol.setVisibility(View.VISIBLE);
                            alcohol.setText(jsonObject.getString("alcoholContent"));
                        }
                        if (jsonObject.getString("capacity").equals("")) {
                            ll_capacity.setVisibility(View.GONE);
                        } else {
                            ll_capacity.setVisibility(View.VISIBLE);
                            capacity.setText(jsonObject.getString("capacity"));
                        }
                        if (jsonObject.getString("grapeVariety").equals("")) {
                            ll_grape_varieties.setVisibility(View.GONE);
                        } else {
                            ll_grape_varieties.setVisibility(View.VISIBLE);
                            grape_varieties.setText(jsonObject.getString("grapeVariety"));
                        }
                        if (jsonObject.getString("grapePickingYear").equals("")) {
                            ll_picking_year.setVisibility(View.GONE);
                        } else {
                            ll_picking_year.setVisibility(View.VISIBLE);
                            picking_year.setText(jsonObject.getString("grapePickingYear"));
                        }
                        if (jsonObject.getString("grade").equals("")) {
                            ll_level.setVisibility(View.GONE);
                        } else {
                            ll_level.setVisibility(View.VISIBLE);
                            level.setText(jsonObject.getString("grade"));
                        }
                        if (jsonObject.getString("isThumbsUp").equals("0")) {
                            iv_like.setImageResource(R.drawable.xno);
                        } else if (jsonObject.getString("isThumbsUp").equals("1")) {
                            iv_like.setImageResource(R.drawable.xok);
                        }
                        // Whole prices drop the decimal part: "128.0" gives 128.0 % 1 == 0, so
                        // "128" and "¥128购买" are shown, while "99.5" is shown exactly as received.
                        if (Double.parseDouble(jsonObject.getString("price")) % 1 == 0) {
                            price.setText((int) Double.parseDouble(jsonObject.getString("price")) + "");
                            text_buy.setText("¥" + (int) Double.parseDouble(jsonObject.getString("price")) + "购买");
                        } else {
                            price.setText(jsonObject.getString("price"));
                            text_buy.setText("¥" + jsonObject.getString("price") + "购买");
                        }
                        company.setText("元/" + jsonObject.getString("company"));
                        // The title from the intent wins; the server's goodName is used only when
                        // the launcher passed an empty name.
                        if (goodsname.equals("")) {
                            nametitle.setText(jsonObject.getString("goodName"));
                        }
                        String head = jsonObject.getString("goodName");
                        String foot = "(" + jsonObject.getString("goodNameEnglish") + ")";
                        SpannableString spannableString = new SpannableString(head + foot);
                        // Same name-plus-English layout as the dialog, but the bracketed part gets
                        // the darker #333333 color.
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#333333"));
                        spannableString.setSpan(span, head.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        goodsName.setText(spannableString);
                        String mainPath = jsonObject.getString("mainPath");
                        String[] paths = mainPath.split(",");
                        // URLs are appended to the shared list, then setPages is called again so
                        // the banner rebuilds its pages from the now-filled list.
                        for (int i = 0; i < paths.length; i++) {
                            list.add(paths[i]);
                        }
                        bannerNormal.setPages(list, new MZHolderCreator<BannerPaddingViewHolder>() {
                            @Override
                            public BannerPaddingViewHolder createViewHolder() {
                                return new BannerPaddingViewHolder();
                            }
                        });


                    } else {
                        ToastUtils.showShort(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int what, String error) {

            }
        });
    }

    /**
     * banner自定义显示
     */
    public static class BannerPaddingViewHolder implements MZViewHolder<String> {
        /**
         * Each holder owns one page's ImageView; createView must run before onBind because onBind
         * loads into the view saved here.
         */
        private ImageView mImageView;

        @Override
        public View createView(Context context) {
            // 返回页面布局
            View view = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
            mImageView = (ImageView) view.findViewById(R.id.banner_image);
            return view;
        }

        /**
         * The banner passes each page's URL string as data, and Glide loads it asynchronously into
         * the saved ImageView.
         */
        @Override
        public void onBind(Context context, int position, String data) {
            // 数据绑定
            Glide.with(context).load(data).into(mImageView);
        }
    }
}
