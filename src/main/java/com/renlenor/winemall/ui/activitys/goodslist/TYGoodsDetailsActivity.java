/*
 * Shows a product detail screen: the product page loads in a WebView, with a like count, a
 * price-to-buy label and buttons for adding to the cart or buying at once. On start it takes the
 * goods id and name from the launching intent and the login credentials from preferences, then
 * posts to the goods detail endpoint to fill in the like state, price label and web page. The cart
 * and buy buttons both open a bottom sheet that fetches the same detail again to show image, name,
 * unit and price, and lets the user pick a quantity. Confirming either posts the quantity to the
 * cart endpoint or wraps the item in a one-entry order list handed to the order confirmation
 * screen. The like toggle shares isThumbsUp and the shown count with the detail load, and every
 * request sends userId, verify and token.
 */
package com.renlenor.winemall.ui.activitys.goodslist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.youth.xframe.utils.XPreferencesUtils;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TYGoodsDetailsActivity extends BaseActivity {


    ImageView back;
    WebView webview;
    ImageView ivLike;
    TextView like_num;
    TextView text_buy;
    TextView name_title;
    AutoRelativeLayout addCar;
    AutoRelativeLayout goBuy;
    AutoLinearLayout like;
    /**
     * Holds the server's like flag: empty until the detail response arrives, then "0" or "1";
     * go_like flips it between those two and changes nothing while it is still empty.
     */
    private String isThumbsUp = "";
    private String goods_id;
    /**
     * The three credentials are read from preferences with an empty-string default, so an empty
     * user_id is how the screen tells a logged-out user.
     */
    private String user_id;
    private String verify;
    private String token;
    private String type;
    private String goodsname;
    private List<String> list1 = new ArrayList<>();
    private RequestPostModelImpl requestPostModel;

    /**
     * Starts this screen with the goods id and display name as the "id" and "name" extras that
     * initView reads back.
     */
    public static void open(Context context,String id,String name,String freight){
        Intent intent = new Intent(context,TYGoodsDetailsActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //登录状态
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");
    }




    @Override
    public void initView() {
        setStatusBar();
        setLightStatusBarColor(this);

        // goods_id and requestPostModel are set here and used by getdata from initData, so
        // initView has to run before initData.
        goods_id = getIntent().getStringExtra("id");
        goodsname = getIntent().getStringExtra("name");

        requestPostModel = new RequestPostModelImpl();
        //登录状态
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");

        back = (ImageView) findViewById(R.id.back);
        name_title = (TextView) findViewById(R.id.name_title);
        // The intent name shows at once; getdata replaces it with the server name only when this
        // string is empty.
        name_title.setText(goodsname);
        webview = (WebView) findViewById(R.id.webview);
        ivLike = findViewById(R.id.iv_like);
        text_buy = (TextView) findViewById(R.id.text_buy);
        like_num = findViewById(R.id.like_num);
        like = findViewById(R.id.like);
        addCar = findViewById(R.id.add_car);
        goBuy = findViewById(R.id.go_buy);

        //返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //加入购物车
        addCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cart and buy open the same quantity sheet; the string passed in picks which
                // action its confirm button takes.
                showDialog("add");
            }
        });

        //立即购买
        goBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog("buy");
            }
        });

        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users only get a toast here; go_like has its own check that opens the
                // login screen instead.
                if (user_id.equals("")){
                    ToastUtils.showShort("请先登录");
                }else {
                    go_like();
                }

            }
        });

    }

    /**
     * Sends the like toggle for this goods id and, on a "yes" status, updates the count and icon
     * locally from isThumbsUp rather than reloading the detail.
     */
    private void go_like() {
        if (user_id.equals("")){
            LoginMainActivity.open(TYGoodsDetailsActivity.this);
        }else {
            Map<String, String> map = new HashMap<>();
            map.put("userId", user_id);
            map.put("verify", verify);
            map.put("token", token);
            map.put("id", goods_id);
            requestPostModel.RequestPost(1, "https://api.shop.example/app/buyer/goods_like.htm", map, new OnRequestListener() {
                @Override
                public void onSuccess(int requestCode, String response) {
                    try {
                        JSONObject result = new JSONObject(response);
                        String status = result.getString("status");
                        if (status.equals("yes")){
                            // Example: with isThumbsUp "0" and like_num showing "7", a success
                            // shows "8", the xok icon and sets the flag to "1"; a second success
                            // goes back to "7" and xno.
                            if (isThumbsUp.equals("0")){
                                // The count is read back from the TextView, so it relies on
                                // getdata having put the numeric thumbsUpNumber there.
                                int num = Integer.parseInt(like_num.getText().toString());
                                like_num.setText(num+1+"");
                                ivLike.setImageResource(R.drawable.xok);
                                isThumbsUp = "1";
                            }else if (isThumbsUp.equals("1")){
                                int num = Integer.parseInt(like_num.getText().toString());
                                like_num.setText(num-1+"");
                                ivLike.setImageResource(R.drawable.xno);
                                isThumbsUp = "0";
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int requestCode, String response) {

                }
            });
        }

    }


    /**
     * Builds a fresh bottom sheet and fresh order beans on each call, so quantity and fetched
     * details never carry over between openings.
     */
    private void showDialog(String type) {
        List<CollectGoodsBean> goodBean = new ArrayList<>();
        CollectGoodsBean collectGoodsBean = new CollectGoodsBean();
        CollectGoodsBean.DetailDataBean detailDataBean = new CollectGoodsBean.DetailDataBean();
        final Dialog dialog = new Dialog(this, R.style.AlertDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_goods_detail, null);
        Window window = dialog.getWindow();
        // Bottom gravity, zero decor padding and full-width, wrap-content layout params make the
        // dialog span the screen edge to edge as a sheet.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(view);
        ImageView goods_image = view.findViewById(R.id.goods_image);
        TextView goods_name = view.findViewById(R.id.goods_name);
        TextView price = view.findViewById(R.id.price);
        TextView company = view.findViewById(R.id.company);
        TextView tvSub = view.findViewById(R.id.tv_sub);
        TextView tv_num = view.findViewById(R.id.tv_num);
        TextView tvAdd = view.findViewById(R.id.tv_add);
        Button button = view.findViewById(R.id.sure);

        // The sheet is shown before the detail request returns, so image, name and price stay as
        // the layout's defaults until the response fills them.
        dialog.show();

        Map<String, String> map = new HashMap<>();
        map.put("userId", user_id);
        map.put("verify", verify);
        map.put("token", token);
        map.put("id", goods_id);
        // Fetches the detail again with request code 3; the callbacks here don't read the request
        // code.
        requestPostModel.RequestPost(3, "https://api.shop.example/app/goods_detail.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int requestCode, String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    String status = result.getString("status");
                    if (status.equals("yes")) {
                        price.setText(result.getString("price"));
                        String goodName = result.getString("goodName");
                        String goodNameEnglish = "("+result.getString("goodNameEnglish")+")";
                        SpannableString spannableString = new SpannableString(goodName + goodNameEnglish);
                        // Greys only the bracketed English part: for goodName "Merlot" and English
                        // "Red" the text is "Merlot(Red)" and the span covers indices 6 to 11, the
                        // "(Red)".
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#777777")), goodName.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        goods_name.setText(spannableString);

                        // The unit label is prefixed with the yuan sign's character, so a company
                        // of "瓶" reads "元/瓶" next to the price.
                        company.setText("元/" + result.getString("company"));

                        // Store-level fields for the order: freight, the flag and distribution
                        // type are fixed values, while store id, name and self-pickup address and
                        // phone come from the response.
                        collectGoodsBean.setFreight("");
                        collectGoodsBean.setIshui(false);
                        collectGoodsBean.setDistributionType("1");
                        collectGoodsBean.setStoreId(result.getString("storeId"));
                        collectGoodsBean.setName(result.getString("storeName"));

                        collectGoodsBean.setSelfLiftAddress(result.getString("selfLiftingAddress"));
                        collectGoodsBean.setSelfLiftPhone(result.getString("selfLiftingPhone"));

                        // Item-level fields; number and id are filled only when the buy button is
                        // pressed.
                        detailDataBean.setFreight("");
                        detailDataBean.setIsishui(false);
                        detailDataBean.setCompany(result.getString("company"));
                        detailDataBean.setDetailType("0");
                        detailDataBean.setGoodsname(result.getString("goodName"));
                        detailDataBean.setPrice(result.getString("price"));
                        detailDataBean.setImageurl(result.getString("masterPath"));
                        // masterPath may hold several comma-separated image URLs; only the first
                        // is loaded into the sheet, and an empty value leaves the image untouched.
                        if (!result.getString("masterPath").equals("")) {
                            String[] imageurl = result.getString("masterPath").split(",");
                            Glide.with(TYGoodsDetailsActivity.this).load(imageurl[0]).into(goods_image);
                        }

                    } else {
                        ToastUtils.showShort(result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int requestCode, String response) {
            }
        });

        // The quantity cannot go below 1: at 1 the minus button only shows a toast and leaves the
        // count as it is.
        tvSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.parseInt(tv_num.getText().toString());
                if (num <= 1) {
                    ToastUtils.showShort("数量不能小于1");
                } else {
                    num--;
                    tv_num.setText(num + "");
                }
            }
        });
        // The plus button has no upper limit; it adds one to whatever number the TextView shows.
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.parseInt(tv_num.getText().toString());
                num++;
                tv_num.setText(num + "");
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming while logged out opens the login screen and leaves the sheet open.
                if (user_id.equals("")){
                    LoginMainActivity.open(TYGoodsDetailsActivity.this);

                }else {
                    if (type.equals("add")) {
                        addcar(tv_num.getText().toString());
                        dialog.dismiss();
                    } else {
                        // The buy path wraps this one item in a single-entry detail list under one
                        // store bean, so the order screen receives a list of exactly one store
                        // with one item.
                        detailDataBean.setNumber(tv_num.getText().toString());
                        detailDataBean.setId(goods_id);
                        List<CollectGoodsBean.DetailDataBean> detailData = new ArrayList<>();
                        detailData.add(detailDataBean);
                        collectGoodsBean.setDetail_data(detailData);
                        goodBean.add(collectGoodsBean);
                        go_buy(goodBean);
                        dialog.dismiss();
                    }
                }

            }
        });
    }


    /**
     * Hands the list to the order confirmation screen with the fixed flag "1".
     */
    private void go_buy(List<CollectGoodsBean> bean) {
        SureOrderActivity.open(this, bean,"1");
    }

    /**
     * Posts goodsId and the chosen quantity string to the cart endpoint; a "yes" status shows a
     * success toast, any other status shows the server's msg.
     */
    private void addcar(String number) {
        if (user_id.equals("")){
            LoginMainActivity.open(TYGoodsDetailsActivity.this);
        }else {
            Map<String, String> map = new HashMap<>();
            map.put("userId", user_id);
            map.put("verify", verify);
            map.put("token", token);
            map.put("goodsId", goods_id);
            map.put("number", number);
            requestPostModel.RequestPost(2, "https://api.shop.example/app/buyer/add_cart.htm", map, new OnRequestListener() {
                @Override
                public void onSuccess(int requestCode, String response) {
                    try {
                        JSONObject result = new JSONObject(response);
                        String status = result.getString("status");
                        if (status.equals("yes")) {
                            ToastUtils.showShort("加入购物车成功");
                        } else {
                            ToastUtils.showShort(result.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int requestCode, String response) {

                }
            });
        }

    }



    @Override
    public void initData(Bundle savedInstanceState) {
        // Loads the detail once when the screen is created; onResume refreshes only the
        // credentials, not this data.
        getdata();
    }

    /**
     * Uses request code 1, the same code go_like uses; both callbacks are separate, so the shared
     * code does not mix their responses.
     */
    private void getdata() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", user_id);
        map.put("verify", verify);
        map.put("token", token);
        map.put("id", goods_id);
        requestPostModel.RequestPost(1, "https://api.shop.example/app/goods_detail.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int requestCode, String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    String status = result.getString("status");
                    if (status.equals("yes")){
                        // Stores the flag as the server sent it, so go_like's toggle only works
                        // when the server answers "0" or "1".
                        isThumbsUp = result.getString("isThumbsUp");
                        like_num.setText(result.getString("thumbsUpNumber"));
                        if (result.getString("isThumbsUp").equals("0")){
                            ivLike.setImageResource(R.drawable.xno);
                        }else if (result.getString("isThumbsUp").equals("1")){
                            ivLike.setImageResource(R.drawable.xok);
                        }
                        webview.setWebViewClient(new MyWebViewClient());
                        WebSettings webSettings = webview.getSettings();
                        webSettings.setSupportZoom(true);
                        // Network images are blocked in these settings while wide viewport,
                        // overview mode and single-column layout fit the product page to the
                        // screen width.
                        webSettings.setBlockNetworkImage(true);
                        webSettings.setUseWideViewPort(true);
                        webSettings.setLoadWithOverviewMode(true);
                        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        webSettings.setJavaScriptEnabled(true);
                        // whole prices are shown without decimals
                        if (Double.parseDouble(result.getString("price"))%1.0 == 0){
                            text_buy.setText("¥"+(int) Double.parseDouble(result.getString("price"))+"购买");
                        }else {
                            text_buy.setText("¥"+result.getString("price")+"购买");
                        }


                        // An empty HTML page is loaded first, replacing any earlier content before
                        // the detail URL loads.
                        webview.loadData("", "text/html", "UTF-8");
                        webSettings.setDisplayZoomControls(true);
                        webview.getSettings().setTextZoom(100);
                        // The product description itself comes from the URL in the response, not
                        // from fields parsed here.
                        webview.loadUrl(result.getString("url"));
                        String goodName = result.getString("goodName");
                        if (goodsname.equals("")){
                            name_title.setText(goodName);
                        }
                        String goodNameEnglish = "("+result.getString("goodNameEnglish")+")";

                    }else {
                        ToastUtils.showShort(result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int requestCode, String response) {

            }
        });
    }



    @Override
    public int getLayoutId() {
        // Supplies the layout that holds the back button, title, WebView, like area and buy
        // buttons looked up in initView.
        return R.layout.activity_tygoods_details;
    }

}
