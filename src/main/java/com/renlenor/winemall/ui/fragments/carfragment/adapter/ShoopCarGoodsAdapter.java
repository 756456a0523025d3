/*
 * Backs one store's goods grid in the cart, where each cell shows a goods' image, name, price,
 * unit and quantity, with a checkbox and minus and plus controls. Checkbox changes write ischecked
 * and whichId on the goods and recompute the owning CarBean2's checked flag. They always clear
 * topcheck, so the store row's listener treats the change as coming from a goods. Quantity changes
 * go to the cart update service through changenumber, and the shown number and the bean change
 * only after the server answers with status "yes". Both kinds of change post an EventCar of type
 * "1" on the default EventBus.
 */
package com.renlenor.winemall.ui.fragments.carfragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlenor.winemall.R;
import com.renlenor.winemall.bean.CarBean2;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.goodslist.BusinessGoodsDetailActivity;
import com.renlenor.winemall.ui.activitys.goodslist.TYGoodsDetailsActivity;
import com.renlenor.winemall.ui.activitys.loginAndregist.LoginMainActivity;
import com.renlenor.winemall.ui.event.EventCar;
import com.renlenor.winemall.utils.ToastUtils;
import com.youth.xframe.utils.XPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoopCarGoodsAdapter extends BaseAdapter {
    private Context context;
    private CarBean2 carBean2;
    private List<CarBean2.ListGoodsBean> detail_data;
    /**
     * Credentials are read once from preferences when the adapter is built and sent with every
     * quantity update; a missing value is read as "".
     */
    private String user_id,verify,token;
    private RequestPostModelImpl requestPostModel;
    public ShoopCarGoodsAdapter(Context context, CarBean2 carBean2) {
        this.context = context;
        // The goods list is taken from the bean once, and the count and every cell read from it.
        this.detail_data = carBean2.getListGoods();
        this.carBean2 = carBean2;
        requestPostModel=new RequestPostModelImpl();
        user_id = (String) XPreferencesUtils.get("user_id","");
        verify = (String) XPreferencesUtils.get("verify","");
        token = (String) XPreferencesUtils.get("token","");
    }

    @Override
    public int getCount() {
        return detail_data.size();
    }

    @Override
    public Object getItem(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
         // Views are looked up once per inflated cell and kept in its tag, so recycled cells reuse
         // them.
         if(convertView==null){
             holder = new ViewHolder();
             convertView = LayoutInflater.from(context).inflate(R.layout.item_shoop_car_goods,parent,false);
             holder.check_shop=(CheckBox) convertView.findViewById(R.id.check_shop);
             holder.goods_image=(ImageView) convertView.findViewById(R.id.goods_image);
             holder.goods_name=(TextView) convertView.findViewById(R.id.goods_name);
             holder.price=(TextView) convertView.findViewById(R.id.price);
             holder.company=(TextView) convertView.findViewById(R.id.company);
             holder.tv_sub=(TextView) convertView.findViewById(R.id.tv_sub);
             holder.tv_num=(TextView) convertView.findViewById(R.id.tv_num);
             holder.tv_add=(TextView) convertView.findViewById(R.id.tv_add);
             convertView.setTag(holder);
         }else{
             holder = (ViewHolder) convertView.getTag();
         }

        final ViewHolder finalHolder = holder;
        holder.tv_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quantity comes from the displayed text, not the bean, so it starts from
                // whatever the last successful update showed.
                int num = Integer.parseInt(finalHolder.tv_num.getText().toString());
                // At 1 or below no request is sent and a toast is shown instead; for example "3"
                // sends "2" and "1" sends nothing.
                if(num<=1){
                    ToastUtils.showShort("数量不能小于1");
                }else{
                    num -=1;
                    changenumber(num+"",detail_data.get(position).getGoodsId(), finalHolder.tv_num, position);
                }
            }
        });

        holder.tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.parseInt(finalHolder.tv_num.getText().toString());
                // No upper limit is checked here, so "3" sends "4".
                num +=1 ;
                changenumber(num+"",detail_data.get(position).getGoodsId(), finalHolder.tv_num, position);
            }
        });
        // The listener still set is the one of the goods this recycled view showed before.
        holder.check_shop.setOnCheckedChangeListener(null);
        holder.check_shop.setChecked(detail_data.get(position).isIschecked());
        holder.goods_name.setText(detail_data.get(position).getGoodsName());
        holder.price.setText(detail_data.get(position).getGoodsPrice());
        holder.tv_num.setText(detail_data.get(position).getNumber());
        holder.company.setText("元/"+detail_data.get(position).getCompany());
        holder.goods_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // A detailType of "1" opens the business goods detail, and "0" opens the TY detail
               // with the extra argument "1"; any other value does nothing on tap.
               if (detail_data.get(position).getDetailType().equals("1")) {
                   BusinessGoodsDetailActivity.open(context, detail_data.get(position).getGoodsId(), detail_data.get(position).getGoodsName());
               } else if (detail_data.get(position).getDetailType().equals("0")) {
                   TYGoodsDetailsActivity.open(context, detail_data.get(position).getGoodsId(), detail_data.get(position).getGoodsName(), "1");
               }
            }
        });
        Glide.with(context).load(detail_data.get(position).getMainPath()).into(holder.goods_image);

        // whichId is set from the checkbox just bound, so each shown goods carries its position as
        // text when checked and "" when not. The store row's uncheck pass reads this to decide
        // which goods to check again.
        if (holder.check_shop.isChecked()) {
            detail_data.get(position).setWhichId(""+position);
        } else {
            detail_data.get(position).setWhichId("");
        }

        // The listener is attached only after setChecked above, so binding the state does not fire
        // it.
        holder.check_shop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Counts checked goods across the whole store list, not only the cells on screen.
                List<String> list_judge = new ArrayList<>();
                detail_data.get(position).setIschecked(isChecked);
                for (int i=0; i<detail_data.size(); i++) {
                    if (detail_data.get(i).isIschecked()) {
                        list_judge.add("yes");
                    }
                }
                // The store counts as checked only when every goods is checked; for example 2 of 3
                // checked leaves it unchecked. topcheck is cleared on both branches.
                if (list_judge.size() == detail_data.size()) {
                    carBean2.setChecked(true);
                    carBean2.setTopcheck(false);
                } else {
                    carBean2.setChecked(false);
                    carBean2.setTopcheck(false);
                }
                if (isChecked) {
                    // While checked, whichId holds this cell's position as text; unchecking resets
                    // it to "".
                    detail_data.get(position).setWhichId(""+position);
                } else {
                    detail_data.get(position).setWhichId("");
                }
                EventCar eventCar = new EventCar();
                eventCar.setType("1");
                EventBus.getDefault().post(eventCar);
            }
        });
        return convertView;
    }

    /**
     * 修改购物车数量
     * @param newNum 新的数量
     * @param goodid 商品ID
     * @param tv_num 显示数量的控件
     * @param position 商品位置
     */
    private void changenumber(final String newNum, String goodid, final TextView tv_num, final int position){
        Map<String,String> map=new HashMap<>();
        map.put("userId",user_id);
        map.put("verify",verify);
        map.put("token",token);
        map.put("goodsId",goodid);
        map.put("number",newNum);
        // Sends user id, verify, token, goods id and the new number. The TextView passed in is
        // changed only from the success callback.
        requestPostModel.RequestPost(1, "https://api.shop.example/app/buyer/update_cart.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int id, String result) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    // Only status "yes" stores the new number in the bean, shows it, and posts an
                    // EventCar.
                    if(jsonObject.getString("status").equals("yes")){
                        detail_data.get(position).setNumber(newNum);
                        tv_num.setText(newNum);
                        EventCar eventCar = new EventCar();
                        eventCar.setType("1");
                        EventBus.getDefault().post(eventCar);
                    }else if(jsonObject.getString("msg").equals("缺少参数") || jsonObject.getString("msg").equals("指定参数错误") || jsonObject.getString("msg").equals("验证信息错误") || jsonObject.getString("msg").equals("用户信息错误") || jsonObject.getString("msg").equals("非指定设备发送请求")){
                        XPreferencesUtils.remove("user_id");
                        XPreferencesUtils.remove("verify");
                        XPreferencesUtils.remove("userName");
                        XPreferencesUtils.remove("token");
                        ToastUtils.showShort("请重新登录");
                        LoginMainActivity.open(context);
                    }else{
                        // For any other failure the server's message is shown and the quantity
                        // stays as it was.
                        ToastUtils.showShort(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Request errors are ignored, and the displayed quantity is left unchanged.
            @Override
            public void onError(int id, String result) {

            }
        });

    }

    /**
     * Holds a cell's looked-up views and is stored as that cell's tag.
     */
    static class ViewHolder{
        TextView goods_name,
                 price,
                 tv_add,
                 tv_num,
                 tv_sub,
                 company;
        ImageView goods_image;
        CheckBox check_shop;
    }
}
