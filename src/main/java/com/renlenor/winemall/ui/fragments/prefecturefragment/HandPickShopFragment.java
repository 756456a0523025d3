/*
 * Shows a centered, zooming pager of shops from a list request, with the name and like count of
 * the page in view and two controls that open the selected shop. onCreateView binds the views,
 * sets the pager and click listeners and then calls getdata, whose callback fills two parallel
 * lists: list holds each shop's fields as strings and views holds one inflated image page per shop
 * at the same index. The pager adapter is built from views, and onPageSelected copies the position
 * into the static state, which both click handlers use to look up the shop id and name in list.
 * name and state are static, so every instance shares them.
 */
package com.renlenor.winemall.ui.fragments.prefecturefragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlenor.winemall.R;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.BondedArea.BondedAreaActivity;
import com.renlenor.winemall.view.CenterViewPager;
import com.renlenor.winemall.view.CenterViewPagerAdapter;
import com.renlenor.winemall.view.ZoomOutPageTransformer;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZViewHolder;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandPickShopFragment extends Fragment {

    private TextView number;
    private MZBannerView mNormalBanner;
    private View view;
    private CenterViewPager viewPager;
    private AutoRelativeLayout rl_view;
    /**
     * Static, so whichever view the latest onCreateView assigned is the one all instances update.
     */
    public static TextView name;
    private Button go_shop;
    /**
     * Stores type under the "type" argument key; nothing in this class reads it back.
     */
    public static HandPickShopFragment newInstance(String type) {
        HandPickShopFragment fragment = new HandPickShopFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type",type);
        fragment.setArguments(bundle);
        return fragment;

    }
    private RequestPostModelImpl requestPostModel;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hand_pick_shop, container, false);
        mNormalBanner = (MZBannerView)view.findViewById(R.id.banner_normal);
        viewPager = view.findViewById(R.id.centerViewPager);
        name = view.findViewById(R.id.name);
        go_shop = view.findViewById(R.id.go_shop);
        number = view.findViewById(R.id.number);
        rl_view = view.findViewById(R.id.rl_view);
        requestPostModel = new RequestPostModelImpl();
        mNormalBanner.setIndicatorRes(R.color.colorAccent, R.color.colorPrimary);
        viewPager.setOnPageChangeListener(new CenterViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Skips pages selected before data arrived; position indexes list because list and
                // views are filled in the same order.
                if (list.size()!= 0){
                    state = position;
                    name.setText(list.get(position).get("name"));
                    // browseNo is shown with a suffix, e.g. "12" is displayed as "12人喜欢".
                    number.setText(list.get(position).get("browseNo")+"人喜欢");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        rl_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // views and list grow together in getdata, so this check matches the list.size
                // check used by go_shop.
                if (views.size() != 0){
                    BondedAreaActivity.open(getActivity(),list.get(state).get("id"),list.get(state).get("name"));
                }
            }
        });
        go_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.size()!= 0){
                    BondedAreaActivity.open(getActivity(),list.get(state).get("id"),list.get(state).get("name"));
                }
            }
        });
        // Loading starts only after the listeners above are in place.
        getdata();
        return view;
    }

    /**
     * Index into list of the selected page; assigned only in onPageSelected, so it stays 0 until a
     * page is selected, and being static it keeps its value across instances.
     */
    public static int state = 0;
    /**
     * Pager pages, one per shop, at the same index as that shop's map in list.
     */
    List<View> views = new ArrayList<>();
    /**
     * Both lists are cleared before the request so a reload does not duplicate pages; the response
     * rebuilds them and installs a new pager adapter.
     */
    private void getdata() {
        list.clear();
        views.clear();
        // The request is sent with no parameters.
        HashMap<String, String> map = new HashMap<>();
        requestPostModel.RequestPost(1, "https://app.mall.example/app/business_list.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int requestCode,String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("yes")){
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        if (jsonArray.length() != 0){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                Map<String,String> map = new HashMap<>();
                                map.put("name",object.getString("name"));
                                map.put("id",object.getString("id"));
                                // Each page fills the width, with a 10-pixel margin at each side,
                                // since setMargins takes pixels.
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                View inflate =  LayoutInflater.from(getActivity()).inflate(R.layout.banner_item_padding, null);
                                layoutParams.setMargins(10,0,10,0);
                                inflate.setLayoutParams(layoutParams);
                                ImageView imageView = (ImageView)inflate.findViewById(R.id.banner_image);
                                Glide.with(getActivity())
                                        .load(object.getString("imageMaster"))
                                        .centerCrop()
                                        .into(imageView);
                                // The page's tag is its index in list.
                                inflate.setTag(i);
                                views.add(inflate);
                                map.put("imageMaster",object.getString("imageMaster"));
                                map.put("browseNo",object.getString("browseNo"));
                                list.add(map);
                                // rl_view is visible only while exactly one shop is loaded, e.g.
                                // once the second shop is added it turns GONE and stays so for the
                                // rest of the loop.
                                if (list.size() > 1){
                                    rl_view.setVisibility(View.GONE);
                                }else {
                                    rl_view.setVisibility(View.VISIBLE);
                                }

                            }

                            // The first shop's texts are shown until a page change replaces them.
                            name.setText(list.get(0).get("name"));
                            number.setText(list.get(0).get("browseNo")+"人喜欢");
                        }
                    }
                    // The adapter is set even when status is not "yes" or the list is empty, which
                    // gives an empty pager.
                    CenterViewPagerAdapter adapter = new CenterViewPagerAdapter<View>(getActivity(), views);
                    viewPager.setAdapter(adapter);
                    viewPager.enableCenterLockOfChilds();
                    viewPager.setCurrentItemInCenter(0);
                    viewPager.setPageTransformer(true, new ZoomOutPageTransformer());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Failures leave both lists empty, as cleared by getdata before the request.
            @Override
            public void onError(int requestCode,String response) {

            }
        });
    }

    /**
     * Shop fields keyed name, id, imageMaster and browseNo, in the order the server returned them.
     */
    List<Map<String,String>> list = new ArrayList<>();

    /**
     * 自定义Holder
     */
    public static class BannerPaddingViewHolder implements MZViewHolder<Map<String,String>> {
        /**
         * Set by createView and read by onBind, so createView must run first on the same holder.
         */
        private ImageView mImageView;

        @Override
        public View createView(Context context) {
            // 返回页面布局
            View view = LayoutInflater.from(context).inflate(R.layout.banner_item_padding, null);
            mImageView = (ImageView) view.findViewById(R.id.banner_image);
            return view;
        }

        @Override
        public void onBind(Context context, int position, Map<String,String> data) {
            // 数据绑定
            Glide.with(context)
                    .load(data.get("imageMaster"))
                    .centerCrop()
                    .into(mImageView);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

}
