/*
 * Lists the goods of one line, passed in as the intent's "id" and "name", by posting "lineId" and
 * appending each returned item as a map of strings to the list shared with CollectorAdapter. If
 * nothing comes back, an empty view is shown instead. The go_pin button shows a
 * CollectGoodsEditDialog, and this screen replaces that dialog with a fresh one on cancel, on
 * resume after a pause, and when an EventCollector event arrives. Each fresh dialog starts with
 * zero counts and loads its own copy of the goods. EventBus registration happens in initView and
 * is undone in onDestroy.
 */
package com.renlenor.winemall.ui.activitys.collector;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.collector.adapter.CollectorAdapter;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.ui.event.EventCollector;
import com.renlenor.winemall.utils.StatusBarUtil;
import com.renlenor.winemall.view.recycleview.MaxRecycleView;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectorActivity extends BaseActivity {

    private TextView title;
    private ImageView back;
    private ScrollView scroll;
    private MaxRecycleView rc_wines;
    private CollectorAdapter adapter;
    private CollectGoodsEditDialog dialog;
    private boolean IS_REFRESH = true;
    private String id;
    private AutoRelativeLayout nodata;
    private Button go_pin;
    private RequestPostModelImpl requestPostModel;

    private int PAGE = 1;
    private List<Map<String, String>> list = new ArrayList<>();

    /**
     * Starts the screen; initView reads these two extras back as the line id and the title.
     */
    public static void open(Context context, String id, String title) {
        Intent intent = new Intent(context, CollectorActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("name", title);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView so the bus stops delivering events to a finished
        // screen.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause clears the dialog, so a new one with counts reset to zero is built here; it
        // loads its goods when first shown.
        if (dialog == null)
            dialog = new CollectGoodsEditDialog(this, R.style.AlertDialogStyle, id);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the dialog here makes the next resume build a fresh one.
        dialog = null;
    }

    @Override
    public void initView() {
        StatusBarUtil.immersive(this, R.color.transparent, 0.1f);
        StatusBarUtil.darkMode(this);
        // Registered here so onEventMainThread can receive EventCollector posts while the screen
        // lives.
        EventBus.getDefault().register(this);
        requestPostModel = new RequestPostModelImpl();
        id = getIntent().getStringExtra("id");
        title = (TextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);
        title.setText(getIntent().getStringExtra("name"));
        scroll = (ScrollView) findViewById(R.id.scroll);
        rc_wines = (MaxRecycleView) findViewById(R.id.rc_wines);
        go_pin = (Button) findViewById(R.id.go_pin);
        nodata = (AutoRelativeLayout) findViewById(R.id.nodata);
        //点击返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rc_wines.setHasFixedSize(true);
        // Vertical scrolling is turned off in the layout manager so the surrounding ScrollView
        // does the scrolling.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rc_wines.setLayoutManager(linearLayoutManager);
        rc_wines.setItemAnimator(new DefaultItemAnimator());
        adapter = new CollectorAdapter(this, list);
        rc_wines.setAdapter(adapter);
        // The first dialog is created here, and the cancel listener below is attached to this
        // instance.
        dialog = new CollectGoodsEditDialog(this, R.style.AlertDialogStyle, id);
        go_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(dialog.isShowing()) || dialog != null) {
                    dialog.show();
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling, including a touch outside, swaps in a new dialog so the next show
                // starts from zero counts and reloads.
                dialog = new CollectGoodsEditDialog(CollectorActivity.this, R.style.AlertDialogStyle, id);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void onEventMainThread(EventCollector event) {
        // Each event builds a new dialog and shows it at once, so it reopens empty.
        dialog = new CollectGoodsEditDialog(this, R.style.AlertDialogStyle, id);
        dialog.show();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getData();
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("lineId", id);
        // Same request and "lineId" as the dialog, so the screen and the dialog show the same
        // goods.
        requestPostModel.RequestPost(1, "https://app.shop.example/app/goods_list_cabinets.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("yes")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        // The empty view appears only when the reply has no goods and nothing was
                        // loaded before; otherwise rows are appended and the adapter is notified.
                        if (jsonArray.length() == 0 && list.size() == 0) {
                            scroll.setVisibility(View.GONE);
                            nodata.setVisibility(View.VISIBLE);
                        } else {
                            scroll.setVisibility(View.VISIBLE);
                            nodata.setVisibility(View.GONE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                // Each row is a map keyed by the reply's own field names, all
                                // stored as strings.
                                Map<String, String> map = new HashMap<>();
                                map.put("nameEnglish", jsonObject1.getString("nameEnglish"));
                                map.put("imageSingle", jsonObject1.getString("imageSingle"));
                                map.put("marketPrice", jsonObject1.getString("marketPrice"));
                                map.put("name", jsonObject1.getString("name"));
                                map.put("describe", jsonObject1.getString("describe"));
                                map.put("id", jsonObject1.getString("id"));
                                map.put("company", jsonObject1.getString("company"));
                                map.put("goodPrice", jsonObject1.getString("goodPrice"));
                                list.add(map);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the screen keeps what it already
                    // showed.
                    e.printStackTrace();
                }
            }

            // Request failures are ignored, leaving both the list and the empty view hidden as
            // they were.
            @Override
            public void onError(int what, String result) {

            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_collector;
    }

}
