/*
 * Shows one store's page: a header video, the store name, address, distance, contact actions and a
 * paged grid of its goods. open() passes the store id as an extra, and initView binds the views
 * and installs the scroll, call and refresh listeners. The autoRefresh in initRefresh triggers the
 * first getData. getData posts the current PAGE and storeId with the stored lat and lng, fills the
 * header from the response and appends goods maps to list, which GoodsAdapter shares by reference.
 * PAGE and IS_REFRESH are the state that the refresh and load-more listeners share with getData.
 */
package com.renlenor.winemall.ui.activitys.goodslist;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.renlenor.winemall.R;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.App;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.utils.MapUtils;
import com.renlenor.winemall.utils.StatusBarUtil;
import com.renlenor.winemall.utils.ToastUtils;
import com.renlenor.winemall.view.NoScrollGridView;
import com.renlenor.winemall.view.ObservableScrollView;
import com.renlenor.winemall.view.ScrollViewListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.xframe.utils.XPreferencesUtils;
import com.youth.xframe.utils.permission.XPermission;
import com.zhy.autolayout.AutoRelativeLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessGoodsListActivity extends BaseActivity {
    ImageButton back;
    TextView businessName;
    NoScrollGridView gvGoods;
    TextView businessTip;
    ObservableScrollView scroll;
    SmartRefreshLayout refreshLayout;
    AutoRelativeLayout title;
    JZVideoPlayerStandard videoplayer;
    TextView text_long;
    AutoRelativeLayout call_phone;
    AutoRelativeLayout check_map;
    TextView km;
    TextView business_address;
    TextView texttitle;
    AutoRelativeLayout nodata;
    AutoRelativeLayout title2;
    ImageView back2;
    ImageView store_img;

    private GoodsAdapter adapter;
    private RequestPostModelImpl requestPostModel;
    /**
     * Filled from contactPhone by each successful getData and dialled by the call option; until
     * then it is empty, so the call URI is a bare "tel:".
     */
    private String phone = "";
    /**
     * This is the same list instance handed to GoodsAdapter, so adding to it or clearing it here
     * changes what the grid shows once notifyDataSetChanged runs.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    private int oldScrollY = 0;
    private boolean isfirst = true;
    /**
     * IS_REFRESH tells getData which indicator to close: true after a pull-to-refresh, false after
     * a load-more. PAGE is the 1-based page number sent as "page".
     */
    private boolean IS_REFRESH = true;
    private int PAGE = 1;
    public double lat2;
    public double lng2;
    private String storeId;
    private String type;

    /**
     * Starts the store page with the store id and type as the "id" and "type" extras read in
     * initView.
     */
    public static void open(Context context, String id, String type) {
        Intent intent = new Intent(context, BusinessGoodsListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_business_goods_list;
    }

    @Override
    public void initView() {
        // Starts with a transparent immersive status bar and dark status-bar icons; the scroll
        // listener switches between this and the normal bar.
        StatusBarUtil.immersive(this, R.color.transparent, 0.1f);
        com.jaeger.library.StatusBarUtil.setDarkMode(this);
        type = getIntent().getStringExtra("type");
        storeId = getIntent().getStringExtra("id");
        requestPostModel = new RequestPostModelImpl();
        videoplayer = (JZVideoPlayerStandard) this.findViewById(R.id.videoplayer);
        // The player is also published through App.mInstance.VideoPlaying, so code that holds the
        // App instance can reach it.
        App.mInstance.VideoPlaying = videoplayer;
        text_long = (TextView) this.findViewById(R.id.text_long);
        call_phone = (AutoRelativeLayout) this.findViewById(R.id.call_phone);
        check_map = (AutoRelativeLayout) this.findViewById(R.id.check_map);
        km = (TextView) this.findViewById(R.id.km);
        business_address = (TextView) this.findViewById(R.id.business_address);
        texttitle = (TextView) this.findViewById(R.id.texttitle);
        nodata = (AutoRelativeLayout) this.findViewById(R.id.nodata);
        businessName = (TextView) this.findViewById(R.id.business_name);
        gvGoods = (NoScrollGridView) this.findViewById(R.id.gv_goods);
        scroll = (ObservableScrollView) this.findViewById(R.id.scroll);
        refreshLayout = (SmartRefreshLayout) this.findViewById(R.id.refreshLayout);
        // There are two headers: title with back, an ImageButton, and title2 with back2. Both back
        // buttons finish the activity, and the scroll listener shows one header at a time.
        back = (ImageButton) this.findViewById(R.id.back3);
        title = (AutoRelativeLayout) this.findViewById(R.id.title3);
        back2 = (ImageView) this.findViewById(R.id.back2);
        title2 = (AutoRelativeLayout) this.findViewById(R.id.title2);
        adapter = new GoodsAdapter(this, list);
        gvGoods.setAdapter(adapter);
        back2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        back.setFocusable(true);
        back.setClickable(true);
        back.setFocusableInTouchMode(true);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scroll.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
                // At a scroll offset of 598 or more, title2 replaces title. Playback is paused if
                // it is playing, or all videos are released if it is still preparing, and the
                // status bar switches to light mode. Below 598, title returns with the transparent
                // bar and dark icons, and a paused video resumes. Both branches run on every
                // scroll event, not only when the offset crosses the threshold.
                if (y >= 598) {

                    title.setVisibility(View.GONE);
                    title2.setVisibility(View.VISIBLE);
                    if (videoplayer.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING) {
                        videoplayer.goOnPlayOnPause();
                    } else if (videoplayer.currentState == JZVideoPlayer.CURRENT_STATE_PREPARING) {
                        JZVideoPlayer.releaseAllVideos();
                    }
                    setStatusBar();
                    com.jaeger.library.StatusBarUtil.setLightMode(BusinessGoodsListActivity.this);
                } else {
                    title.setVisibility(View.VISIBLE);
                    title2.setVisibility(View.GONE);
                    if (videoplayer.currentState == JZVideoPlayer.CURRENT_STATE_PAUSE) {
                        videoplayer.goOnPlayOnResume();
                    }
                    StatusBarUtil.immersive(BusinessGoodsListActivity.this, R.color.transparent, 0.1f);
                    com.jaeger.library.StatusBarUtil.setDarkMode(BusinessGoodsListActivity.this);
                }
            }
        });

        call_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a bottom-anchored dialog from dialog_service_call with three actions:
                // dismiss, the QQ chat option and a phone call.
                final Dialog dialog = new Dialog(BusinessGoodsListActivity.this, R.style.AlertDialogStyle);
                LayoutInflater inflater = LayoutInflater.from(BusinessGoodsListActivity.this);
                View v1 = inflater.inflate(R.layout.dialog_service_call, null);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.AnimBottom);
                // Zero decor padding together with a MATCH_PARENT width lets the dialog span the
                // full screen width, while its height wraps the content.
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                dialog.setContentView(v1);
                AutoRelativeLayout qq = (AutoRelativeLayout) v1.findViewById(R.id.qq);
                AutoRelativeLayout call = (AutoRelativeLayout) v1.findViewById(R.id.call);
                AutoRelativeLayout rl_dismiss = (AutoRelativeLayout) v1.findViewById(R.id.rl_dismiss);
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
                        // The QQ chat URI is opened only when the QQ package is installed;
                        // otherwise a toast says QQ is not installed.
                        boolean qqApkExist = checkApkExist(BusinessGoodsListActivity.this, "com.tencent.mobileqq");
                        if (qqApkExist) {
                            String url = "mqqwpa://im/chat?chat_type=wpa&uin=10000";
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } else {
                            ToastUtils.showShort("本机未安装QQ应用");
                        }
                    }
                });
                call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // CALL_PHONE is requested with request code 100. Only when it is granted
                        // is ACTION_CALL started with the stored phone; when it is denied,
                        // XPermission's tips dialog is shown instead.
                        XPermission.requestPermissions(BusinessGoodsListActivity.this, 100, new String[]{Manifest.permission.CALL_PHONE}, new XPermission.OnPermissionListener() {
                            @SuppressLint("MissingPermission")
                            @Override
                            public void onPermissionGranted() {
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + phone));
                                startActivity(intent);
                            }

                            @Override
                            public void onPermissionDenied() {
                                XPermission.showTipsDialog(BusinessGoodsListActivity.this);
                            }
                        });
                    }
                });
            }
        });
        initRefresh();
    }

    /**
     * Reports whether a package exists by asking PackageManager for its ApplicationInfo. A null or
     * empty name gives false, NameNotFoundException gives false, and any returned info gives true.
     * GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept their data.
     */
    public boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Pull-to-refresh stops all videos, empties list and restarts from page 1. Load-more
     * increments PAGE and keeps list, so the next response is appended; for example, two
     * load-mores after the first refresh request page 3.
     */
    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                JZVideoPlayer.releaseAllVideos();//全部退出播放
                list.clear();
                IS_REFRESH = true;
                PAGE = 1;
                getData();
            }
        });
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                PAGE++;
                IS_REFRESH = false;
                getData();
            }
        });
        refreshLayout.autoRefresh();//第一次进入触发自动刷新
    }

    /**
     * Videos are released whenever the activity pauses or is destroyed, so nothing keeps playing
     * after the screen is left.
     */
    @Override
    public void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * Left empty because the first load comes from autoRefresh in initRefresh.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
    }

    /**
     * Builds the request from PAGE, storeId and the stored lat and lng, which are empty strings
     * when absent; status is always sent as "0".
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + PAGE);
        map.put("storeId", storeId);
        map.put("latitude", (String) XPreferencesUtils.get("lat", ""));
        map.put("longitude", (String) XPreferencesUtils.get("lng", ""));
        map.put("status", "0");
        // On status "yes", the store header and video are refreshed from every page's response,
        // not only the first. Other statuses are ignored, and a JSON error stops processing with
        // only a printed stack trace.
        requestPostModel.RequestPost(1, "https://app.shop.example/app/goods_list_by_store.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int code, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("yes")) {
                        phone = jsonObject.getString("contactPhone");
                        businessName.setText(jsonObject.getString("storeName"));

                        texttitle.setText(jsonObject.getString("storeName"));
                        // The store image becomes the player's thumbnail, then setUp and
                        // startVideo begin playing the video URL in list-window mode.
                        Glide.with(BusinessGoodsListActivity.this).load(jsonObject.getString("imageStore")).into(videoplayer.thumbImageView);
                        videoplayer.setUp(jsonObject.getString("video"), JZVideoPlayer.SCREEN_WINDOW_LIST, "");
                        videoplayer.startVideo();
                        // The listener captures this response's jsonObject, so each new successful
                        // response replaces the coordinates used. It calls MapUtils.open_map only
                        // when both the latitude and longitude strings are non-empty, passing lat2
                        // and lng2 as the first pair.
                        check_map.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!jsonObject.getString("longitude").equals("") && !jsonObject.getString("latitude").equals(""))
                                     {
                                        MapUtils.open_map(BusinessGoodsListActivity.this, lat2, lng2, (Double.parseDouble(jsonObject.getString("latitude"))), (Double.parseDouble(jsonObject.getString("longitude"))), jsonObject.getString("detailedAddress"), jsonObject.getString("city"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        business_address.setText(jsonObject.getString("detailedAddress"));
                        String distance = jsonObject.getString("distance");

                        // Values above 1000 are divided by 1000 to two places, rounded half-up,
                        // and labelled km; other values are shown unchanged and labelled m. For
                        // "1500" the text reads 1.50 km. For "1000" it stays 1000 m, because
                        // compareTo must be strictly greater. An empty distance shows a
                        // location-failure hint instead.
                        if (!distance.equals("")) {
                            BigDecimal big = new BigDecimal(distance);
                            if (big.compareTo(new BigDecimal(1000)) > 0) {
                                big = big.divide(new BigDecimal(1000), 2, BigDecimal.ROUND_HALF_UP);//保留两位小数，四舍五入
                                km.setText("km");
                            } else {
                                km.setText("m");
                            }
                            text_long.setText("距你" + big);
                        } else {
                            text_long.setText(distance);
                            km.setText("定位失败,请检查权限");
                        }
                        JSONArray array = jsonObject.getJSONArray("list");
                        // The empty view appears only when this page is empty and nothing was
                        // loaded before. An empty later page leaves the existing grid visible and
                        // unchanged.
                        if (array.length() == 0 && list.size() == 0) {//没有数据 就显示无数据页面
                            nodata.setVisibility(View.VISIBLE);
                            gvGoods.setVisibility(View.GONE);
                        } else {
                            nodata.setVisibility(View.GONE);
                            gvGoods.setVisibility(View.VISIBLE);
                            for (int i = 0; i < array.length(); i++) {

                                JSONObject object = array.getJSONObject(i);

                                // Each item keeps only the six fields that the adapter and its
                                // click handler read. getString throws if any field is missing,
                                // which ends the page before notifyDataSetChanged runs.
                                Map<String, String> map = new HashMap<>();
                                map.put("price", object.getString("price"));
                                map.put("name", object.getString("name"));
                                map.put("id", object.getString("id"));
                                map.put("company", object.getString("company"));
                                map.put("imageSingle", object.getString("imageSingle"));
                                map.put("detailType", object.getString("detailType"));
                                list.add(map);
                            }

                            adapter.notifyDataSetChanged();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String error) {

            }
        });
        // Runs right after the request is issued rather than inside onSuccess, and closes the
        // refresh or load-more indicator according to IS_REFRESH.
        if (IS_REFRESH) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadmore();
        }
    }

    /**
     * Adapter over the activity's shared list of goods maps. getItem returns null and getItemId
     * returns 0, so rows are read only by position.
     */
    public class GoodsAdapter extends BaseAdapter {
        Context context;
        List<Map<String, String>> list;

        public GoodsAdapter(Context context, List<Map<String, String>> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are recycled through a ViewHolder kept in the view tag. The click listener is
         * replaced on each bind so that it uses the current position. detailType "1" opens
         * BusinessGoodsDetailActivity; any other value opens TYGoodsDetailsActivity with "1" as
         * its last argument.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_business_index_goods, parent, false);
                holder.goodsImg = (ImageView) convertView.findViewById(R.id.goods_img);
                holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.company = (TextView) convertView.findViewById(R.id.company);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.goodsName.setText(list.get(position).get("name"));
            holder.price.setText(list.get(position).get("price"));
            // The unit label is "元/" followed by the item's company field.
            holder.company.setText("元/" + list.get(position).get("company"));
            Glide.with(context).load(list.get(position).get("imageSingle")).into(holder.goodsImg);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.get(position).get("detailType").equals("1")) {
                        BusinessGoodsDetailActivity.open(context, list.get(position).get("id"), list.get(position).get("name"));
                    } else {
                        TYGoodsDetailsActivity.open(context, list.get(position).get("id"), list.get(position).get("name"), "1");
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView price;
            TextView goodsName;
            TextView company;
            ImageView goodsImg;
        }
    }
}
