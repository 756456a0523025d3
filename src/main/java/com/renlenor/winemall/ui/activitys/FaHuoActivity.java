/*
 * Screen where the user enters an express company and a tracking number for an order and submits
 * them as its shipment. The order id arrives through open(), and the user id, verify and token
 * values are read from preferences in initView. fahuo() sends all six values as one POST. The
 * submit button stays unclickable until both text fields are non-empty. On a status of yes the
 * screen posts a FahuoPost event and closes.
 */
package com.renlenor.winemall.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.renlenor.winemall.R;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.ui.event.FahuoPost;
import com.renlenor.winemall.utils.ToastUtils;
import com.youth.xframe.utils.XPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FaHuoActivity extends BaseActivity {


    EditText expressNumber;
    EditText expressCompany;
    Button sure;
    ImageView back;
    /**
     * Credentials read from preferences in initView; each defaults to an empty string when not
     * stored.
     */
    private String user_id;
    private String verify;
    private String token;
    /**
     * Order id from the launching intent's id extra; null if the screen was started without it.
     */
    private String id;
    private RequestPostModelImpl requestPostModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_fa_huo;
    }
    /**
     * Starts this screen for the order with the given id, which fahuo() later sends as the id
     * parameter.
     */
    public static void open(Context context,String id){
        Intent intent = new Intent(context,FaHuoActivity.class);
        intent.putExtra("id",id);
        context.startActivity(intent);
    }
    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {

        setStatusBar();
        setLightStatusBarColor(this);
        requestPostModel = new RequestPostModelImpl();
        user_id = (String) XPreferencesUtils.get("user_id","");
        verify = (String) XPreferencesUtils.get("verify","");
        token = (String) XPreferencesUtils.get("token","");
        id = getIntent().getStringExtra("id");
        back = (ImageView) findViewById(R.id.back);
        sure = (Button) findViewById(R.id.sure);
        expressNumber = (EditText) findViewById(R.id.express_number);
        expressCompany = (EditText) findViewById(R.id.express_company);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fahuo();
            }
        });
        // Must follow setOnClickListener, because registering a click listener makes a view
        // clickable again; the button starts disabled until both fields have text.
        sure.setClickable(false);
        //给输入传递数据状态设置监听
        expressNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers apply this check, so editing either field re-evaluates the pair;
                // only an exactly empty string disables, so a field of just spaces counts as
                // filled.
                if(expressNumber.getText().toString().equals("")||expressCompany.getText().toString().equals("")){
                    sure.setClickable(false);
                    sure.setBackgroundResource(R.drawable.button_stly6);
                }else {
                    sure.setClickable(true);
                    sure.setBackgroundResource(R.drawable.button_stly4);
                }
            }
        });
        expressCompany.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the other watcher with the operands swapped; keep the two in step
                // when changing it.
                if(expressCompany.getText().toString().equals("")||expressNumber.getText().toString().equals("")){
                    sure.setClickable(false);
                    sure.setBackgroundResource(R.drawable.button_stly6);
                }else {
                    sure.setClickable(true);
                    sure.setBackgroundResource(R.drawable.button_stly4);
                }
            }
        });
    }

    /**
     * Sends the credentials, the order id and both field texts exactly as typed, without trimming,
     * under request id 1.
     */
    private void fahuo() {
        Map<String ,String > map = new HashMap<>();
        map.put("userId",user_id);
        map.put("verify",verify);
        map.put("token",token);
        map.put("id",id);
        map.put("expressName",expressCompany.getText().toString());
        map.put("expressNumber",expressNumber.getText().toString());
        requestPostModel.RequestPost(1,"https://app.shop.example/app/buyer/order_deliver.htm",map,new OnRequestListener(){
            @Override
            public void onSuccess(int requestId, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a status of yes posts FahuoPost on the default EventBus and closes the
                    // screen; any other status leaves it open for another try.
                    if(jsonObject.getString("status").equals("yes")){
                        EventBus.getDefault().post(new FahuoPost());
                        finish();
                    }
                    // The server's msg is toasted on success and failure alike; a missing status
                    // or msg key throws JSONException, which is only printed, so the user then
                    // sees nothing.
                    ToastUtils.showShort(jsonObject.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int requestId, String errorString) {

            }
        });
    }
}
