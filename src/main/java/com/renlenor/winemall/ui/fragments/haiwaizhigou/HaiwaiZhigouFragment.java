/*
 * Shows a grid of goods loaded from one server request, made each time the fragment builds its
 * view. onCreateView inflates the layout, attaches an adapter bound to the shared list field, then
 * calls getData. On a "yes" reply, the request callback clears that list, refills it with one
 * string map per item and notifies the adapter, so the grid redraws from the same list instance.
 */
package com.renlenor.winemall.ui.fragments.haiwaizhigou;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlenor.winemall.R;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.collector.adapter.CollectorMainAdapter;
import com.renlenor.winemall.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of goods fetched each time the view is created; each reply replaces the rows.
 */
public class HaiwaiZhigouFragment extends Fragment {
    /**
     * Replaced on every onCreateView, so it always points at the newest layout.
     */
    private View view;
    private RequestPostModelImpl requestPostModel;
    NoScrollGridView rcWines;
    private CollectorMainAdapter adapter;
    private boolean IS_REFRESH = true;
    private int PAGE = 1;
    /**
     * The adapter holds this same list instance, so rows change in place and the grid updates only
     * after notifyDataSetChanged; reassigning the field would detach it from the adapter.
     */
    private List<Map<String,String>>list = new ArrayList<>();
    /**
     * Takes no arguments, so every instance fetches the same list.
     */
    public static HaiwaiZhigouFragment getInstance() {
        return new HaiwaiZhigouFragment();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves adding the view to the container to the fragment framework.
        view=inflater.inflate(R.layout.fragmentt_haiwaizhigou,container,false);
        requestPostModel=new RequestPostModelImpl();
        rcWines = (NoScrollGridView) view.findViewById(R.id.rc_wines);
        // The adapter must exist before getData, because the reply callback notifies it.
        adapter=new CollectorMainAdapter(getActivity(),list);
        rcWines.setAdapter(adapter);
        getData();
        return view;
    }
    private void getData() {
        // Empty parameter map: the whole list is requested in one call, with no page number.
        HashMap<String,String>p=new HashMap<>();
        requestPostModel.RequestPost(1, "https://app.winemall.example/app/goods_line_list.htm", p, new OnRequestListener() {
            @Override
            public void onSuccess(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any status other than "yes" leaves the current rows as they are; a missing
                    // "status" key throws JSONException, which is caught below.
                    if (jsonObject.getString("status").equals("yes")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        // The reply holds the whole list, so it replaces the rows of an earlier
                        // fetch (the view may be made again for this fragment).
                        list.clear();
                        // Each element becomes a map of ten string fields read by the adapter; a
                        // missing key throws, ending the loop before the notify.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Map<String, String> map = new HashMap<>();
                            map.put("imagePath", object.getString("imagePath"));
                            map.put("name",object.getString("name"));
                            map.put("describe",object.getString("describe"));
                            map.put("id",object.getString("id"));
                            map.put("imagePathMin",object.getString("imagePathMin"));
                            map.put("arrivalTime",object.getString("arrivalTime"));
                            map.put("cabinetsName",object.getString("cabinetsName"));
                            map.put("isShow",object.getString("isShow"));
                            map.put("arrivalTime1",object.getString("arrivalTime1"));
                            map.put("arrivalTime2",object.getString("arrivalTime2"));
                            list.add(map);
                        }
                        // Notified once after the loop, so the grid redraws a single time per
                        // reply.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // Parse failures are only logged; the grid keeps whatever the list holds.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int what, String errorMsg) {

            }
        });

    }
}
