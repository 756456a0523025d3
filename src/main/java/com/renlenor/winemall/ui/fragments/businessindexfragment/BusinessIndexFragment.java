/*
 * Shows one store's page: a header with a video, name, address, distance, a map button and a
 * contact button, above a paged grid of the store's goods. onCreateView binds the views, starts an
 * async location fix and sets up the refresh layout, whose autoRefresh sends the first request
 * through the same path as a pull. getData posts the page number, the store id and the coordinates
 * saved in preferences, and each good reply rewrites the header and appends goods to the list that
 * GoodsAdapter also reads. Refresh clears that list and resets PAGE to 1, while load-more raises
 * PAGE and the error path lowers it again. A scroll listener swaps the two title bars and pauses
 * or resumes the video by scroll offset.
 */
package com.renlenor.winemall.ui.fragments.businessindexfragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.amap.api.location.AMapLocation;
import com.bumptech.glide.Glide;
import com.renlenor.winemall.R;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.map.LocationService;
import com.renlenor.winemall.ui.activitys.goodslist.BusinessGoodsDetailActivity;
import com.renlenor.winemall.ui.event.FahuoPost;
import com.renlenor.winemall.ui.fragments.personfragment.PersonFragment;
import com.renlenor.winemall.utils.MapUtils;
import com.renlenor.winemall.utils.ToastUtils;
import com.renlenor.winemall.view.NoScrollGridView;
import com.renlenor.winemall.view.ObservableScrollView;
import com.renlenor.winemall.view.ScrollViewListener;
import com.jaeger.library.StatusBarUtil;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose views are all looked up once in initview and then filled by each getData reply.
 */
public class BusinessIndexFragment extends Fragment {
    JZVideoPlayerStandard videoplayer;
    TextView businessName;
    TextView text_long;
    TextView km;
    AutoRelativeLayout call_phone;
    AutoRelativeLayout check_map;
    TextView business_address;
    NoScrollGridView gvGoods;
    ObservableScrollView scroll;
    SmartRefreshLayout refreshLayout;
    //标题栏
    ImageButton back;
    AutoRelativeLayout title;
    ImageView back2;
    AutoRelativeLayout title2;
    AutoRelativeLayout nodata;
    ImageView store_img;
    TextView businessTip;
    private View mFakeStatusBar;
    private RequestPostModelImpl requestPostModel;
    /**
     * The same list object is handed to GoodsAdapter, so appending here and calling
     * notifyDataSetChanged is all the grid needs; it is never replaced, only cleared.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    private GoodsAdapter adapter;
    private int oldScrollY = 0;
    public static boolean isfirst;
    private View view;
    /**
     * Device position from the location callback, or 0 if the fix failed or has not arrived yet;
     * used only as the start point when the map is opened.
     */
    public double lng2;
    public double lat2;
    /**
     * Tells the reply which spinner to finish, and on error whether PAGE must be rolled back.
     */
    private boolean IS_REFRESH=true;
    /**
     * Page number sent to the server, starting at 1 and reset to 1 on every refresh.
     */
    private int PAGE = 1;

    public static BusinessIndexFragment getInstance() {
        return new BusinessIndexFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initview finds every child view through it.
        view = inflater.inflate(R.layout.fragment_business_index, container, false);
        // Must run before initRefresh: the refresh listeners and getData use refreshLayout,
        // adapter and requestPostModel, which are only set here.
        initview();
        getlocation();//获取位置
        // Posts a FahuoPost event to EventBus subscribers each time this view is created.
        EventBus.getDefault().post(new FahuoPost());
        isfirst = false;
        initRefresh();
        return view;
    }

    //初始化刷新控件
    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts from page 1 with an empty list. The adapter holds this same
                // list object and is told at once, so the grid shows no row of the old list.
                list.clear();
                adapter.notifyDataSetChanged();
                IS_REFRESH = true;
                PAGE = 1;
                getData();
            }
        });
        // Lets the user pull up at the bottom of the grid to fetch the next page.
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // PAGE advances before the request and is changed back if it fails.
                PAGE++;
                IS_REFRESH = false;
                getData();
            }
        });
        // Starts a refresh as if the user had pulled, so the first page is fetched by onRefresh
        // with PAGE at 1.
        refreshLayout.autoRefresh();
    }

    private void getlocation() {
        LocationService locationService = LocationService.getInstance();
        // The result arrives later through the listener; until then lng2 and lat2 keep their
        // previous values, 0 on a first open.
        locationService.starLocation(getActivity(), new LocationService.LocationListener() {
            @Override
            public void onSuccess(AMapLocation locations) {
                lng2 = locations.getLongitude();
                lat2 = locations.getLatitude();
                System.out.println(lng2 + "获取距离" + lat2 + "获取距离");
            }

            @Override
            public void onFauil() {
                // On failure both become 0, so the map is then opened from 0,0.
                lng2 = 0;
                lat2 = 0;
            }
        });
    }

    private void getData() {
        //请求商家信息
        Map<String, String> params = new HashMap<>();
        // PAGE is sent as text, e.g. "2" for the second load-more step after a refresh.
        params.put("page", "" + PAGE);
        // The store to show comes from the static storeId on PersonFragment, read at each request.
        params.put("storeId", PersonFragment.storeId);
        params.put("status", "0");
        // The request's coordinates come from the preference keys "lat" and "lng", not from lng2
        // and lat2; a missing key gives "".
        params.put("latitude", (String)XPreferencesUtils.get("lat",""));
        params.put("longitude",(String)XPreferencesUtils.get("lng",""));
        // Request code 1; the listener below handles both the reply and a failed call.
        requestPostModel.RequestPost(1, "https://app.shop.example/app/goods_list_by_store.htm", params, new OnRequestListener() {
            @Override
            public void onSuccess(int statusCode, String result) {
                // A reply that comes after the fragment left its activity is dropped.
                if (getActivity() == null) {
                    return;
                }
                final JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    // Any status other than "yes" leaves header and grid unchanged, but isfirst is
                    // still set and the spinner still ends below.
                    if (jsonObject.getString("status").equals("yes")) {
                        //名字
                        businessName.setText(jsonObject.getString("storeName"));
                        // Loads the store image as the player's thumbnail, then sets up the video
                        // URL and starts playback at once.
                        Glide.with(getActivity()).load(jsonObject.getString("imageStore")).placeholder(R.drawable.sjtbbg).into(videoplayer.thumbImageView);
                        videoplayer.setUp(jsonObject.getString("video"), JZVideoPlayer.SCREEN_WINDOW_LIST, "");
                        videoplayer.startVideo();
                        //地址
                        business_address.setText(jsonObject.getString("detailedAddress"));
                        //距离
                        String s = jsonObject.getString("distance");
                        // Distance is shown in metres up to 1000 and in km above it. Example:
                        // "1500" is more than 1000, so it becomes 1.50 with "km"; "800" stays 800
                        // with "m"; exactly "1000" is not greater, so it shows 1000 m. An empty
                        // value shows the location-permission message instead.
                        if (!s.equals("")) {
                            BigDecimal b1 = new BigDecimal(s);
                            BigDecimal bigDecimal = new BigDecimal(1000);
                            if (b1.compareTo(bigDecimal) > 0) {
                                b1 = b1.divide(new BigDecimal(1000), 2, BigDecimal.ROUND_HALF_UP);
                                km.setText("km");
                            } else {
                                km.setText("m");
                            }
                            text_long.setText("距你" + b1);
                        } else {
                            text_long.setText(s);
                            km.setText("定位失败,请检查权限");
                        }
                        //地图
                        check_map.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // The map opens only when the store has both a longitude and a
                                    // latitude; otherwise the click is ignored.
                                    if (!jsonObject.getString("longitude").equals("") && !jsonObject.getString("latitude").equals("")) {

                                        // Route from the device fix (lat2, lng2) to the store
                                        // coordinates, with the store address and city passed
                                        // along.
                                        MapUtils.open_map(getActivity(), lat2, lng2,
                                                Double.parseDouble(jsonObject.getString("latitude")), Double.parseDouble(jsonObject.getString("longitude")),
                                                jsonObject.getString("detailedAddress"),
                                                jsonObject.getString("city"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        //电话
                        call_phone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Builds a bottom sheet: gravity bottom, full width, content
                                // height, no decor padding, slide animation.
                                final Dialog menuDialog = new Dialog(getActivity(), R.style.AlertDialogStyle);
                                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_service_call, null);
                                Window dialogWindow = menuDialog.getWindow();
                                dialogWindow.setGravity(Gravity.BOTTOM);
                                dialogWindow.setWindowAnimations(R.style.AnimBottom);
                                dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
                                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                dialogWindow.setAttributes(lp);
                                menuDialog.setContentView(dialogView);
                                AutoRelativeLayout item_qq = (AutoRelativeLayout) dialogView.findViewById(R.id.qq);
                                AutoRelativeLayout item_call = (AutoRelativeLayout) dialogView.findViewById(R.id.call);
                                AutoRelativeLayout dismiss = (AutoRelativeLayout) dialogView.findViewById(R.id.rl_dismiss);
                                menuDialog.show();
                                dismiss.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        menuDialog.dismiss();
                                    }
                                });
                                item_qq.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        //一键跳转
                                        menuDialog.dismiss();
                                        // The chat intent is fired only if the QQ package is
                                        // installed; otherwise a toast says it is missing.
                                        if (checkApkExist(getActivity(), "com.tencent.mobileqq")) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + "10001")));
                                        } else {
                                            ToastUtils.showShort("本机未安装QQ应用");
                                        }
                                    }
                                });
                                item_call.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        //拨打电话
                                        menuDialog.dismiss();
                                        // Asks for CALL_PHONE with request code 100; on grant it
                                        // dials the store's contactPhone directly with
                                        // ACTION_CALL, on denial it shows the library's tips
                                        // dialog.
                                        XPermission.requestPermissions(getActivity(), 100, new String[]{Manifest.permission.CALL_PHONE}, new XPermission.OnPermissionListener() {
                                            @Override
                                            @SuppressLint("MissingPermission")
                                            public void onPermissionGranted() {
                                                Intent dialIntent = new Intent(Intent.ACTION_CALL);
                                                Uri data = null;
                                                try {
                                                    data = Uri.parse("tel:" + jsonObject.getString("contactPhone"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                dialIntent.setData(data);
                                                startActivity(dialIntent);
                                            }

                                            @Override
                                            public void onPermissionDenied() {
                                                XPermission.showTipsDialog(getActivity());
                                            }
                                        });
                                    }
                                });
                            }
                        });
                        //商品
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        // The empty view shows only when this reply has no goods and none are
                        // already listed. Example: page 3 returning [] after 20 goods keeps the
                        // grid and adds nothing.
                        if (jsonArray.length() == 0 && list.size() == 0) {
                            nodata.setVisibility(View.VISIBLE);
                            gvGoods.setVisibility(View.GONE);
                        } else {
                            nodata.setVisibility(View.GONE);
                            gvGoods.setVisibility(View.VISIBLE);
                            // Each good is copied into a map of price, name, id and imageSingle,
                            // the four keys GoodsAdapter reads.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                Map<String, String> map = new HashMap<>();
                                map.put("price", jsonObject1.getString("price"));
                                map.put("name", jsonObject1.getString("name"));
                                map.put("id", jsonObject1.getString("id"));
                                map.put("imageSingle", jsonObject1.getString("imageSingle"));
                                list.add(map);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // isfirst becomes true after any response while attached, whether parsed,
                    // unparseable or failed. onCreateView resets it to false, and being static, it
                    // is shared by all instances.
                    isfirst = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    isfirst = true;
                }
                // The spinner ends when the reply is in, so no other pull starts meanwhile.
                if (IS_REFRESH) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onError(int statusCode, String error) {
                // Unlike onSuccess, this does not check getActivity before touching the refresh
                // layout.
                isfirst = true;
                if (IS_REFRESH) {
                    refreshLayout.finishRefresh();
                } else {
                    // Undoes the increment made before the load-more, so PAGE 3 failing goes back
                    // to 2 and the next pull asks for 3 again.
                    PAGE--;
                    refreshLayout.finishLoadmore();
                }
            }
        });
    }

    /**
     * Reports whether a package is installed: getApplicationInfo throws NameNotFoundException when
     * it is not. A null or empty name returns false without asking the package manager.
     */
    public boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @SuppressLint("NewApi")
    private void initview() {
        // The fake status bar is shown only together with the collapsed title bar, title2.
        mFakeStatusBar= view.findViewById(R.id.fake_status_bar);
        requestPostModel = new RequestPostModelImpl();
        videoplayer = (JZVideoPlayerStandard) view.findViewById(R.id.videoplayer);
        nodata = (AutoRelativeLayout) view.findViewById(R.id.nodata);
        businessName = (TextView) view.findViewById(R.id.business_name);
        text_long = (TextView) view.findViewById(R.id.text_long);
        call_phone = (AutoRelativeLayout) view.findViewById(R.id.call_phone);
        check_map = (AutoRelativeLayout) view.findViewById(R.id.check_map);
        km = (TextView) view.findViewById(R.id.km);
        business_address = (TextView) view.findViewById(R.id.business_address);
        gvGoods = (NoScrollGridView) view.findViewById(R.id.gv_goods);
        //滚动视图变化
        scroll = (ObservableScrollView) view.findViewById(R.id.scroll);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        //标题栏
        back = (ImageButton) view.findViewById(R.id.back3);
        title = (AutoRelativeLayout) view.findViewById(R.id.title3);

        back2 = (ImageView) view.findViewById(R.id.back2);
        title2 = (AutoRelativeLayout) view.findViewById(R.id.title2);

        // The adapter is given the fragment's own list, not a copy of it.
        adapter = new GoodsAdapter(getActivity(), list);
        gvGoods.setAdapter(adapter);
        // Both title bars have a back button, and each one finishes the host activity.
        back2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        // Scroll offset decides which title bar is shown and whether the video keeps playing.
        scroll.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
                //标题栏变化
                if (y >= 598) {
                    title.setVisibility(View.GONE);
                    title2.setVisibility(View.VISIBLE);
                    mFakeStatusBar.setVisibility(View.VISIBLE);
                    if (videoplayer.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING) {
                        JZVideoPlayerStandard.goOnPlayOnPause();
                    } else if (videoplayer.currentState == JZVideoPlayer.CURRENT_STATE_PREPARING) {
                        JZVideoPlayer.releaseAllVideos();
                    }
                    //标题变化
                    mFakeStatusBar.setBackgroundColor(Color.parseColor("#ffffff"));
                    StatusBarUtil.setLightMode(getActivity());

                } else {
                    title.setVisibility(View.VISIBLE);
                    title2.setVisibility(View.GONE);
                    //播放视频
                    if (videoplayer.currentState == JZVideoPlayer.CURRENT_STATE_PAUSE) {
                        JZVideoPlayerStandard.goOnPlayOnResume();
                    }
                    mFakeStatusBar.setVisibility(View.GONE);
                    StatusBarUtil.setDarkMode(getActivity());
                }

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases every player when the fragment pauses, so no video keeps playing while it is
        // hidden.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * Reads rows straight from the shared list by position; getItem and getItemId return fixed
     * values because nothing here calls them.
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
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Reuses a recycled row via the ViewHolder stored in its tag, inflating and finding the
         * child views only for new rows.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;

            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_business_index_goods, viewGroup, false);
                viewHolder.goodsImg = (ImageView) view.findViewById(R.id.goods_img);
                viewHolder.goodsName = (TextView) view.findViewById(R.id.goods_name);
                viewHolder.price = (TextView) view.findViewById(R.id.price);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.goodsName.setText(list.get(position).get("name"));
            viewHolder.price.setText(list.get(position).get("price"));

            Glide.with(context).load(list.get(position).get("imageSingle")).into(viewHolder.goodsImg);
            // The click listener is set on every bind so a recycled row opens the good now at this
            // position, passing its id and name to the detail screen.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                BusinessGoodsDetailActivity.open(context, list.get(position).get("id"), list.get(position).get("name") );
                }
            });

            return view;
        }

        class ViewHolder {
            ImageView goodsImg;
            TextView goodsName;
            TextView price;
        }
    }
    //沉浸式状态栏,按状态栏高度留出顶部间距
    protected void setImmerseLayout(View view){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            view.setPadding(0, getStatusBarHeight(getActivity()), 0, 0);
        }
    }
    public int getStatusBarHeight(Context context) {
        // Looks up the platform dimen "status_bar_height"; if it is not found the id is 0 and the
        // height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
}
