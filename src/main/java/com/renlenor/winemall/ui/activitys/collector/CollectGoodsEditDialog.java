/*
 * Shows a bottom sheet that loads the goods for one line id with a POST request, lets the user
 * pick a quantity for each, and on confirm copies the picked goods into a new list and opens
 * SureOrderActivity with it. onCreate inflates the layout, wires the confirm button, sizes the
 * window and only then starts getGoodsInfo. A successful reply builds a single group whose items
 * all start at "0" and hands it to MyAdapter. The adapter's plus and minus buttons write counts
 * straight back into that group's items, which is the state the confirm button later sums and
 * copies.
 */
package com.renlenor.winemall.ui.activitys.collector;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import com.youth.xframe.utils.XPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectGoodsEditDialog extends Dialog {
    public double price = 0;
    private BaseActivity context;
    private View view;
    private ListView lv_goods;
    private RequestPostModelImpl requestPostModel;
    private String id;
    private Button go_pin;

    /**
     * Filled with exactly one group per successful reply; the adapter and the confirm button only
     * ever read index 0.
     */
    private List<CollectGoodsBean> list = new ArrayList<>();//最外层集合
    /**
     * Receives the copied groups built on confirm and is the list passed to the order screen.
     */
    private List<CollectGoodsBean> list2 = new ArrayList<>();//最外层集合
    /**
     * Items parsed from the reply; the loaded group's detail list is this same object, so count
     * changes made by the adapter land here.
     */
    private List<CollectGoodsBean.DetailDataBean> list1 = new ArrayList<>();//内层集合
    /**
     * Gathers copied items whose count is not "0" and is set as the detail list of the copied
     * group.
     */
    private List<CollectGoodsBean.DetailDataBean> list3 = new ArrayList<>();//内层集合
    private MyAdapter adapter;

    /**
     * id is sent as "lineId" in the request; the context must be a BaseActivity because
     * windowDeploy reads its window manager's display.
     */
    public CollectGoodsEditDialog(@NonNull BaseActivity context, int themeResId, String id) {
        super(context, themeResId);
        this.context = context;
        this.id = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before getGoodsInfo runs at the end of onCreate, which depends on it.
        requestPostModel = new RequestPostModelImpl();
        // Inflated with no parent because it becomes the dialog's whole content view.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_collector, null);
        lv_goods = (ListView) view.findViewById(R.id.lview_dialog_goods_edit);
        go_pin = (Button) view.findViewById(R.id.go_pin);

        go_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty stored user id is treated as logged out: a toast is shown, the login
                // screen opens, and the dialog stays up.
                if (XPreferencesUtils.get("user_id", "").equals("")) {
                    ToastUtils.showShort("请先登录");
                    LoginMainActivity.open(context);
                } else {
                    //判断商品数量是否为0
                    int num = 0;
                    // Quantities are kept as strings and summed here; the order goes ahead only if
                    // the total is above zero. For example, counts "0", "2" and "1" give 3. With no
                    // group loaded (no reply yet, or a failed one) the total stays 0.
                    for (int i = 0; !list.isEmpty() && i < list.get(0).getDetail_data().size(); i++) {
                        num = num + Integer.parseInt(list.get(0).getDetail_data().get(i).getNumber());
                    }
                    if (num == 0) {
                        ToastUtils.showShort("请选择商品");
                    } else {
                        //消失当前弹窗
                        dismiss();
                        // Each group is copied with its name, store, freight and pickup fields,
                        // with distribution type forced to "1" and the flag cleared.
                        for (int i = 0; i < list.size(); i++) {
                            CollectGoodsBean collectGoodsBean = new CollectGoodsBean();
                            collectGoodsBean.setName(list.get(i).getName());
                            collectGoodsBean.setIshui(false);
                            collectGoodsBean.setDistributionType("1");
                            collectGoodsBean.setStoreId(list.get(i).getStoreId());
                            collectGoodsBean.setFreight(list.get(i).getFreight());
                            collectGoodsBean.setSelfLiftAddress(list.get(i).getSelfLiftAddress());
                            collectGoodsBean.setSelfLiftPhone(list.get(i).getSelfLiftPhone());
                            for (int j = 0; j < list.get(i).getDetail_data().size(); j++) {
                                CollectGoodsBean.DetailDataBean detailDataBean = new CollectGoodsBean.DetailDataBean();
                                detailDataBean.setIsishui(false);
                                detailDataBean.setGoodsname(list.get(i).getDetail_data().get(j).getGoodsname());
                                detailDataBean.setImageurl(list.get(i).getDetail_data().get(j).getImageurl());
                                detailDataBean.setPrice(list.get(i).getDetail_data().get(j).getPrice());
                                detailDataBean.setId(list.get(i).getDetail_data().get(j).getId());
                                detailDataBean.setFreight(list.get(i).getDetail_data().get(j).getFreight());
                                detailDataBean.setNumber(list.get(i).getDetail_data().get(j).getNumber());
                                detailDataBean.setDetailType(list.get(i).getDetail_data().get(j).getDetailType());
                                // Items at count "0" are left out, so the order holds only chosen
                                // goods; with counts "0", "2" and "1", two items are copied.
                                if (!list.get(i).getDetail_data().get(j).getNumber().equals("0")) {
                                    list3.add(detailDataBean);
                                    collectGoodsBean.setDetail_data(list3);
                                }
                            }
                            list2.add(collectGoodsBean);
                        }
                        SureOrderActivity.open(context, list2, "0");
                    }
                }
            }
        });

        // The content view must be set before windowDeploy adjusts the window, and the request is
        // fired last, so rows appear only when the reply arrives.
        setContentView(view);
        windowDeploy(0, 0);
        setCanceledOnTouchOutside(true);

        getGoodsInfo(id);
    }

    private void getGoodsInfo(String id) {
        // All four lists are emptied so a load never stacks on earlier data.
        list.clear();
        list2.clear();
        list1.clear();
        list3.clear();
        Map<String, String> map = new HashMap<>();
        map.put("lineId", id);
        requestPostModel.RequestPost(1, "https://app.shop.example/app/goods_list_cabinets.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a "yes" status is processed; any other status leaves the list empty and
                    // no rows are shown.
                    if (jsonObject.getString("status").equals("yes")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        // One group is built from the reply's top-level fields, with store id and
                        // freight left blank.
                        CollectGoodsBean collectGoodsBean2 = new CollectGoodsBean();
                        collectGoodsBean2.setName(jsonObject.getString("lineName"));
                        collectGoodsBean2.setStoreId("");
                        collectGoodsBean2.setFreight("");
                        collectGoodsBean2.setDistributionType("1");
                        collectGoodsBean2.setIshui(false);
                        collectGoodsBean2.setSelfLiftAddress(jsonObject.getString("selfLiftAddress"));
                        collectGoodsBean2.setSelfLiftPhone(jsonObject.getString("selfLiftPhone"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            CollectGoodsBean.DetailDataBean detailDataBean = new CollectGoodsBean.DetailDataBean();
                            detailDataBean.setGoodsname(jsonObject1.getString("name"));
                            detailDataBean.setImageurl(jsonObject1.getString("imageSingle"));
                            detailDataBean.setPrice(jsonObject1.getString("goodPrice"));
                            detailDataBean.setId(jsonObject1.getString("id"));
                            detailDataBean.setCompany(jsonObject1.getString("company"));
                            detailDataBean.setFreight("");
                            // Every item starts at count "0" with detail type "3", so nothing is
                            // ordered until the user adds some.
                            detailDataBean.setNumber("0");
                            detailDataBean.setIsishui(false);
                            detailDataBean.setDetailType("3");
                            list1.add(detailDataBean);
                            collectGoodsBean2.setDetail_data(list1);
                        }
                        list.add(collectGoodsBean2);
                        // The adapter is created only after the group is in list, because its row
                        // count reads list.get(0).
                        adapter = new MyAdapter(context, list);
                        lv_goods.setAdapter(adapter);
                        // Height is set after the adapter is attached because it measures through
                        // that adapter.
                        setListViewHeightBasedOnChildren(lv_goods);
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; any items parsed before the error stay in
                    // list1 but no group is added.
                    e.printStackTrace();
                }
            }
            // Failures are ignored, so the list stays empty and the confirm button reports that no
            // goods were chosen.
            @Override
            public void onError(int what, String result) {
            }
        });
    }

    /**
     * 设置窗口大小和位置
     * <p>
     * x 负数向左偏移，正数向右偏移
     * y 负数向上偏移，正数向下偏移
     */
    public void windowDeploy(int x, int y) {

        // Anchors the dialog to the bottom with the AnimBottom animation, a transparent background
        // and the full display width; x and y shift it from that anchor, and onCreate passes 0, 0.
        Window window = getWindow(); // 得到对话框

        window.setWindowAnimations(R.style.AnimBottom); // 设置窗口弹出动画

        window.setBackgroundDrawableResource(R.color.transparent); // 设置对话框背景为透明

        WindowManager.LayoutParams wl = window.getAttributes();

        // 根据x，y坐标设置窗口需要显示的位置

        wl.gravity = Gravity.BOTTOM; // 设置重力

        wl.x = x; // x小于0左移，大于0右移

        wl.y = y; // y小于0上移，大于0下移

        window.setAttributes(wl);

        // The width comes from the host activity's display, so the sheet spans the whole screen
        // width.
        Display display = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = window.getAttributes(); // 获取对话框当前的参数值
        lp.width = display.getWidth();//设置屏幕显示宽度
        window.setAttributes(lp);

    }

    /**
     * Sizes the list from its adapter: a single row gives the height of that row, while two or
     * more rows give a fixed 440dp (880px at density 2.0), past which the list scrolls.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // A line without goods has no row to measure; the list keeps its height.
        if (listAdapter == null || listAdapter.getCount() == 0) {
            return;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (listAdapter.getCount() < 2) {
            // measure(0, 0) passes UNSPECIFIED in both directions, so the row reports its natural
            // height.
            View listItem = listAdapter.getView(0, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 以单个子项的高度作为列表高度
            params.height = listItem.getMeasuredHeight();
        } else {
            // 多个子项时使用固定高度
            params.height = dp2px(context, 220 * 2);
        }
        listView.setLayoutParams(params);
    }

    public static int dp2px(Context context, float dpVal) {

        // Scales by screen density and adds 0.5 before truncating to round; 440dp at density 1.5
        // gives 660.5, which becomes 660.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);

    }

    /**
     * Rows are the items of the first group; the count buttons change the beans themselves, so the
     * confirm button sees every change.
     */
    class MyAdapter extends BaseAdapter {
        Context context;
        List<CollectGoodsBean> list;

        public MyAdapter(Context context, List<CollectGoodsBean> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            // Row count is the size of the first group's item list.
            return list.get(0).getDetail_data().size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // The holder caches the row's views on the recycled view's tag, so findViewById runs
            // once per inflated row.
            ViewHolder finalHolder;
            View view;
            if (convertView == null) {
                finalHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_dialog_collector, viewGroup, false);

                finalHolder.goods_image = (ImageView) view.findViewById(R.id.goods_image);
                finalHolder.goods_name = (TextView) view.findViewById(R.id.goods_name);
                finalHolder.price = (TextView) view.findViewById(R.id.price);
                finalHolder.tv_sub = (TextView) view.findViewById(R.id.tv_sub);
                finalHolder.tv_num = (TextView) view.findViewById(R.id.tv_num);
                finalHolder.tv_add = (TextView) view.findViewById(R.id.tv_add);
                finalHolder.company = (TextView) view.findViewById(R.id.company);
                view.setTag(finalHolder);
            } else {
                view = convertView;
                finalHolder = (ViewHolder) convertView.getTag();
            }
            Glide.with(context).load( list.get(0).getDetail_data().get(position).getImageurl()).into(finalHolder.goods_image);
            finalHolder.goods_name.setText(list.get(0).getDetail_data().get(position).getGoodsname());
            finalHolder.price.setText(list.get(0).getDetail_data().get(position).getPrice());
            // The count is always rebound from the bean, so a recycled row shows its current
            // item's count rather than a stale one.
            finalHolder.tv_num.setText(list.get(0).getDetail_data().get(position).getNumber());//初始化 购买商品的数量
            finalHolder.company.setText("元/" + list.get(0).getDetail_data().get(position).getCompany());

            // Listeners are set again on every bind and capture this position, so a recycled row
            // changes the item it now shows.
            finalHolder.tv_sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int mcount = Integer.parseInt(list.get(0).getDetail_data().get(position).getNumber());
                    // Minus stops at zero: at "0" it shows a toast and leaves the count; "2"
                    // becomes "1".
                    if (mcount <= 0) {
                        ToastUtils.showShort("数量不能小于0");
                    } else {
                        --mcount;
                        finalHolder.tv_num.setText(mcount + "");
                        list.get(0).getDetail_data().get(position).setNumber(mcount + "");

                    }
                }
            });
            finalHolder.tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plus has no upper limit; "1" becomes "2", and both the text and the bean are
                    // updated so the screen and the order agree.
                    int mcount = Integer.parseInt(list.get(0).getDetail_data().get(position).getNumber());
                    ++mcount;
                    finalHolder.tv_num.setText(mcount + "");
                    list.get(0).getDetail_data().get(position).setNumber(mcount + "");
                }
            });
            return view;
        }

        class ViewHolder {
            ImageView goods_image;
            TextView goods_name, price, tv_sub, tv_num, tv_add, company;
        }

    }

}
