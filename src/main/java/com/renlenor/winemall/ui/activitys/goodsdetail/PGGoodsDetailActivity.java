/*
 * Shows a goods detail page in a WebView and a buy button whose action depends on the launch type.
 * open() puts the goods id and type into the Intent, and initView reads them back together with
 * the stored user_id, verify and token, binds the views and starts the page load. initData then
 * calls getdata, which posts the same credentials and id and, on a "yes" status, keeps lineId and
 * storeName. The buy button depends on those two fields, so for any type other than "1" a tap
 * before that response arrives only posts the event.
 */
package com.renlenor.winemall.ui.activitys.goodsdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.collector.CollectorActivity;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.ui.event.EventCollector;
import com.renlenor.winemall.utils.ToastUtils;
import com.renlenor.winemall.view.MyWebViewClient;
import com.youth.xframe.utils.XPreferencesUtils;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PGGoodsDetailActivity extends BaseActivity {
    ImageView back;
    WebView webview;
    AutoRelativeLayout goBuy;
    /**
     * Both start empty and are overwritten from the Intent extras in initView; getStringExtra
     * gives null when the extra was never put.
     */
    String goods_id = "";
    String type = "";
    private String user_id;
    private String verify;
    private String token;
    private RequestPostModelImpl requestPostModel;
    /**
     * Set only by a successful getdata response; while either one is still null, the buy button
     * cannot open CollectorActivity.
     */
    private String lineid;
    private String storeName;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pggoods_detail;
    }

    @Override
    public void initView() {
        setStatusBar();
        setLightStatusBarColor(this);
        requestPostModel = new RequestPostModelImpl();
        // Credentials come from preferences with an empty-string default and are sent unchanged by
        // getdata.
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");
        goods_id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        back = (ImageView) this.findViewById(R.id.back);
        webview = (WebView) this.findViewById(R.id.webview);
        goBuy = (AutoRelativeLayout) findViewById(R.id.go_buy);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webview.setWebViewClient(new MyWebViewClient());
        WebSettings settings = webview.getSettings();
        settings.setSupportZoom(true);
        settings.setBlockNetworkImage(true); //图片阻塞
        settings.setUseWideViewPort(true); //初始为全屏比例
        settings.setLoadWithOverviewMode(true);
        // A fixed text zoom of 100 keeps the page text at its own size instead of following the
        // system font scale.
        webview.getSettings().setTextZoom(100); //文字大小
        settings.setJavaScriptEnabled(true);
        // An empty page is loaded first, then the detail URL with goods_id appended as the id
        // query parameter.
        webview.loadData("", "text/html", "UTF-8");
        webview.loadUrl("http://app.shop.example/app/goods_html_detail.htm?id=" + goods_id);
        goBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is posted on every tap, before the type check, so subscribers receive
                // it even when nothing else happens.
                EventBus.getDefault().post(new EventCollector());
                // Type "1" only closes this screen. Other types close it and open
                // CollectorActivity with the line id and store name, but only after getdata has
                // filled both.
                if (type.equals("1")) {
                    finish();
                } else {
                    if (lineid != null && storeName != null) {
                        finish();
                        CollectorActivity.open(PGGoodsDetailActivity.this, lineid, storeName);
                    }
                }

            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getdata();
    }

    private void getdata() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", user_id);
        map.put("verify", verify);
        map.put("token", token);
        map.put("id", goods_id);
        // Posts userId, verify, token and id. On status "yes" the response's lineId and storeName
        // are stored for the buy button; otherwise the server's msg is shown as a toast. A JSON
        // parse failure only prints the stack trace and leaves both fields unchanged.
        requestPostModel.RequestPost(1, "https://app.shop.example/app/goods_detail.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int code, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("yes")) {
                        lineid = jsonObject.getString("lineId");
                        storeName = jsonObject.getString("storeName");
                    } else {
                        ToastUtils.showShort(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String error) {

            }
        });
    }

    /**
     * Starts this screen with the goods id and type as the "id" and "type" extras that initView
     * reads back.
     */
    public static void open(Context context, String id, String type) {
        Intent intent = new Intent(context, PGGoodsDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
}
