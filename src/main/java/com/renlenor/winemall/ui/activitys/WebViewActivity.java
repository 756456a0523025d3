/*
 * Shows an agreement page in a WebView and picks its title, its URL and whether the accept bar is
 * shown from the type extra. For type buy the user must tick the checkbox before the button
 * responds. Pressing the button then closes the screen and posts a XieYiEvent. Type regist hides
 * that bar, so the page is only read and closed with back.
 */
package com.renlenor.winemall.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renlenor.winemall.R;
import com.renlenor.winemall.event.XieYiEvent;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.utils.ToastUtils;
import com.renlenor.winemall.view.MyWebViewClient;
import com.zhy.autolayout.AutoRelativeLayout;

import org.greenrobot.eventbus.EventBus;

public class WebViewActivity extends BaseActivity{
    TextView title;
    AutoRelativeLayout xieyi;
    private WebView webview;
    CheckBox checkboxRegist;
    Button next;
    private ImageView back;
    /**
     * Expected to be regist or buy; null throws at the first equals, and any other value sets no
     * title and loads no agreement URL, leaving the bar as the layout declares.
     */
    private String type;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    public static void open(Context context,String type){
        Intent intent = new Intent(context,WebViewActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }
    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        setStatusBar();
        setLightStatusBarColor(this);
        type = getIntent().getStringExtra("type");

        title = (TextView) findViewById(R.id.title);
        checkboxRegist = (CheckBox) findViewById(R.id.checkbox_regist);
        next = (Button) findViewById(R.id.sure);
        xieyi = (AutoRelativeLayout) findViewById(R.id.rl_xieyi);
        back = (ImageView) findViewById(R.id.back);
        webview = (WebView) findViewById(R.id.webview);
        webview.setWebViewClient(new MyWebViewClient());
        if(type.equals("regist")){
            xieyi.setVisibility(View.GONE);
            title.setText("注册协议");
        }
        else if(type.equals("buy")){
            xieyi.setVisibility(View.VISIBLE);
            title.setText("网络协议");
        }
        //获得WebSettings对象
        WebSettings webSettings = webview.getSettings();

        //设置WebView是否支持缩放
        webSettings.setSupportZoom(true);
        //设置是否阻止从网络加载图片资源(default = false)
        webSettings.setBlockNetworkImage(true);
        //设置WebView是否使用宽视口
        webSettings.setUseWideViewPort(true);
        //设置是否缩放到能显示WEBVIEW内容的宽度，(一般setUseWideViewPort与setLoadWithOverviewMode必须同时为true)
        webSettings.setLoadWithOverviewMode(true);
        //获取或设置页面的文字缩放。(default =100)
        webview.getSettings().setTextZoom(100);

        //启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        // Clears the WebView to a blank page before loading; image loading from the network was
        // blocked above, so remote images on the agreement page do not appear.
        webview.loadData("", "text/html", "UTF-8");
        //webview加载网页
        if(type.equals("regist"))
        webview.loadUrl("http://app.shop.example/app/registration_agreement.htm");
        else if(type.equals("buy"))
        webview.loadUrl("http://app.shop.example/app/buy_agreement.htm");
        checkboxRegist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox alone toggles the button's clickability and drawable; unchecking
                // restores the disabled look.
                if(isChecked){
                    next.setClickable(true);
                    next.setBackgroundResource(R.drawable.button_stly9);
                }else{
                    next.setClickable(false);
                    next.setBackgroundResource(R.drawable.button_stly10);
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkboxRegist.isChecked()) {
                   // finish only schedules the close, so posting the event right after still runs
                   // within this click.
                   finish();
                    EventBus.getDefault().post(new XieYiEvent());
                }else{
                    ToastUtils.showShort("请勾选已阅读");
                }
            }
        });
        // Set after setOnClickListener, since registering the listener makes the button clickable;
        // it starts disabled until the box is ticked.
        next.setClickable(false);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views in this class are looked up with findViewById in initView, not through
        // ButterKnife.
        ButterKnife.bind(this);
    }

}
