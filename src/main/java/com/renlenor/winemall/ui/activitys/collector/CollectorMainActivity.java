/*
 * Shows a grid of collector entries that are fetched once from the server when the screen is
 * built. initView finds the views, wires the back button, hands the shared list to a
 * CollectorMainAdapter on the grid and then calls getData. getData posts an empty parameter map.
 * On a "yes" status it turns each element of the response's "list" array into a string map with
 * ten keys, appends it to that same list and notifies the adapter, so the grid redraws from the
 * updated list. Other statuses, request errors and parse failures leave the grid unchanged.
 */
package com.renlenor.winemall.ui.activitys.collector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.collector.adapter.CollectorMainAdapter;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectorMainActivity extends BaseActivity {
    private CollectorMainAdapter adapter;
    private boolean IS_REFRESH = true;
    private int PAGE = 1;
    private RequestPostModelImpl requestPostModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_collector_main;
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, CollectorMainActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    ImageView back;
    NoScrollGridView rcWines;
    /**
     * Backing list shared by reference with the adapter; getData only appends to it, so entries
     * from an earlier call stay in place.
     */
    private List<Map<String, String>> list = new ArrayList<>();

    @Override
    public void initView() {
        // 设置状态栏颜色
        setStatusBar();
        setLightStatusBarColor(this);
        // Must exist before getData runs at the end of this method, because getData sends its
        // request through it.
        requestPostModel = new RequestPostModelImpl();
        back = (ImageView) findViewById(R.id.back);
        rcWines = (NoScrollGridView) findViewById(R.id.rc_wines);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter keeps this same list instance, so rows added in getData appear once
        // notifyDataSetChanged is called.
        adapter = new CollectorMainAdapter(CollectorMainActivity.this, list);
        rcWines.setAdapter(adapter);

        getData();
    }

    private void getData() {
        HashMap<String, String> stringStringHashMap = new HashMap<>();
        requestPostModel.RequestPost(1, "https://api.shop.example/app/goods_line_list.htm", stringStringHashMap, new OnRequestListener() {
            @Override
            public void onSuccess(int resultCode, String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Only a "yes" status is read; any other value skips parsing and leaves the
                    // grid as it was.
                    if (jsonObject.getString("status").equals("yes")) {
                        JSONArray list1 = jsonObject.getJSONArray("list");
                        // getString throws JSONException when an element lacks any of these keys.
                        // The loop then stops, the notify call below is skipped and the exception
                        // is printed.
                        for (int i = 0; i < list1.length(); i++) {
                            JSONObject o = list1.getJSONObject(i);
                            Map<String, String> map = new HashMap<>();
                            map.put("imagePath", o.getString("imagePath"));
                            map.put("name", o.getString("name"));
                            map.put("describe", o.getString("describe"));
                            map.put("id", o.getString("id"));
                            map.put("imagePathMin", o.getString("imagePathMin"));
                            map.put("arrivalTime", o.getString("arrivalTime"));
                            map.put("cabinetsName", o.getString("cabinetsName"));
                            map.put("isShow", o.getString("isShow"));
                            map.put("arrivalTime1", o.getString("arrivalTime1"));
                            map.put("arrivalTime2", o.getString("arrivalTime2"));
                            list.add(map);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }



}
