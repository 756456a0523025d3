/*
 * Runs the form for applying to become a merchant (type "2") or an experience venue (type "1"),
 * then submits it with the signed-in user's stored credentials. A background thread parses a
 * bundled province/city/district JSON into three index-aligned lists and signals the main-thread
 * handler, which enables the three-level picker. Picking an area fills sheng/shi/qu and looks up
 * areaid in a local SQLite table. A license photo from the gallery or camera goes through the
 * system crop screen, is decoded to 640x640 and uploaded as Base64 JPEG, and the returned id is
 * kept in imgId. On submit the fields are validated, the address is geocoded with AMap, and the
 * coordinates plus all fields are posted.
 */
package com.renlenor.winemall.ui.activitys.museumandadmissions;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.renlenor.winemall.DB.DatabaseHelper;
import com.renlenor.winemall.R;
import com.renlenor.winemall.bean.JsonBean;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.loginAndregist.LoginMainActivity;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.utils.GetJsonDataUtil;
import com.renlenor.winemall.utils.LogUtils;
import com.renlenor.winemall.utils.PhotoUtils;
import com.renlenor.winemall.utils.ToastUtils;
import com.youth.xframe.utils.XPreferencesUtils;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 个   人   中   心   ------->   申   请   成   为   商   家
 */
public class MuseumAndAdmissionsActivity extends BaseActivity {

    /**
     * Does nothing; all setup for this screen happens in initView.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_museum_and_admissions;
    }

    /**
     * Request codes for startActivityForResult; onActivityResult switches on these three values to
     * tell gallery, camera and crop results apart.
     */
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;
    private static final int CROP_SMALL_PICTURE = 2;
    /**
     * Set by the camera button just before launching the camera and read back in the TAKE_PICTURE
     * case, because the camera writes to this location rather than returning the image in the
     * result intent.
     */
    protected static Uri tempUri;

    ImageView back;
    ImageView tip;
    ImageView prompt;
    TextView tvComperName;
    EditText etCompterName;
    TextView tvShen;
    TextView tvShi;
    TextView tvQu;
    AutoRelativeLayout rl_shen;
    AutoRelativeLayout rl_shi;
    AutoRelativeLayout rl_qu;
    EditText etCompleteAddress;
    EditText etPeopleName;
    EditText etPeoplePhone;
    ImageView photo;
    ImageView delect;
    AutoRelativeLayout hasPhoto;
    AutoRelativeLayout noPhoto;
    AutoRelativeLayout takePhoto;
    Button sure;
    TextView title;

    /**
     * user_id, verify and token are refreshed in onResume and sent with both the image upload and
     * the final application.
     */
    private String user_id;
    private String verify;
    private RequestPostModelImpl requestPostModel;
    private String type;
    private String token;
    private SQLiteDatabase db;
    /**
     * sheng stays null until the picker has been confirmed once, which is what the submit check
     * for a chosen area relies on.
     */
    private String sheng,shi,qu;
    private Bitmap bitmap;
    /**
     * An empty string means no license is uploaded yet; it is set from the upload response's id
     * and reset to "" by the delete icon.
     */
    private String imgId = "";
    /**
     * File name of the crop output inside the external cache dir; startPhotoZoom targets it and
     * the CROP_SMALL_PICTURE case reads it back.
     */
    public final String USER_CROP_IMAGE_NAME = "miaoshuo_cover.jpg";
    private DatabaseHelper helper;
    private String miaoshuoCover = "";
    /**
     * File name in external storage root where the camera is told to save the full-size photo.
     */
    public final String USER_IMAGE_NAME = "image.jpg";
    private String area = "";
    /**
     * Holds the cityid column matched for the chosen city and district; stays "" if no row matched
     * and is sent as areaId.
     */
    private String areaid = "";
    public Uri cropImageUri;
    private String cityId = "";
    /**
     * lng and lat are filled by the geocoder callback right before go_regist and stay 0.0 until
     * the first successful lookup.
     */
    private double lng;
    private double lat;

    /**
     * Launches this screen; type "2" shows merchant texts and type "1" venue texts, and the same
     * value is sent as the application's type.
     */
    public static void open(Context context,String type) {
        Intent intent = new Intent(context, MuseumAndAdmissionsActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        // Status bar styling comes first so it applies before the views are bound.
        setStatusBar();
        setLightStatusBarColor(this);
        requestPostModel = new RequestPostModelImpl();
        helper = new DatabaseHelper(MuseumAndAdmissionsActivity.this);
        // The helper's database holds the address_id table queried in ShowPickerView to map a city
        // and district to an id.
        db = helper.getReadableDatabase();

        // Queues the start of area parsing on the handler, so the worker thread is created from
        // handleMessage after initView returns.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);

        // type must be present in the launch intent because it is compared with equals further
        // down.
        type = getIntent().getStringExtra("type");

        tip = (ImageView) findViewById(R.id.tip);
        prompt = (ImageView) findViewById(R.id.prompt);
        tvComperName = (TextView) findViewById(R.id.tv_comper_name);
        etCompterName = (EditText) findViewById(R.id.et_compter_name);
        tvShen = (TextView) findViewById(R.id.tv_shen);
        tvShi = (TextView) findViewById(R.id.tv_shi);
        tvQu = (TextView) findViewById(R.id.tv_qu);
        rl_shen = (AutoRelativeLayout) findViewById(R.id.rl_shen);
        rl_shi = (AutoRelativeLayout) findViewById(R.id.rl_shi);
        rl_qu = (AutoRelativeLayout) findViewById(R.id.rl_qu);
        etCompleteAddress = (EditText) findViewById(R.id.et_complete_address);
        etPeopleName = (EditText) findViewById(R.id.et_people_name);
        etPeoplePhone = (EditText) findViewById(R.id.et_people_phone);
        photo = (ImageView) findViewById(R.id.photo);
        delect = (ImageView) findViewById(R.id.delect);
        hasPhoto = (AutoRelativeLayout) findViewById(R.id.has_photo);
        noPhoto = (AutoRelativeLayout) findViewById(R.id.no_photo);
        takePhoto = (AutoRelativeLayout) findViewById(R.id.take_photo);
        back = (ImageView) findViewById(R.id.back);
        sure = (Button) findViewById(R.id.sure);
        title = (TextView) findViewById(R.id.title);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in a fixed order and each is skipped once one fails, so only the
                // first problem is shown; for example empty name and phone give only the name
                // toast.
                boolean isCanGoRegist = true;
                if(etCompterName.getText().toString().equals("")){
                    ToastUtils.showShort("请填写公司/体验馆名称");
                    isCanGoRegist = false;
                }
                if(etCompleteAddress.getText().toString().equals("") && isCanGoRegist){
                    ToastUtils.showShort("请填写详细地址");
                    isCanGoRegist = false;
                }
                if(etPeopleName.getText().toString().equals("") && isCanGoRegist){
                    ToastUtils.showShort("请填写联系人姓名");
                    isCanGoRegist = false;
                }
                if(etPeoplePhone.getText().toString().equals("") && isCanGoRegist){
                    ToastUtils.showShort("请填写联系人手机号");
                    isCanGoRegist = false;
                }
                // imgId is only non-empty after a successful upload, so a picked but not yet
                // uploaded photo does not pass.
                if(imgId.equals("") && isCanGoRegist){
                    ToastUtils.showShort("请上传营业执照");
                    isCanGoRegist = false;
                }
                // Checked last because sheng is only assigned when the picker's confirm callback
                // runs.
                if(sheng == null && isCanGoRegist){
                    ToastUtils.showShort("请选择所在地区");
                    isCanGoRegist = false;
                }

                if(isCanGoRegist){
                    // Submission waits on an asynchronous forward geocode; go_regist is only
                    // reached from the success branch of onGeocodeSearched.
                    GeocodeSearch geocoderSearch = new GeocodeSearch(MuseumAndAdmissionsActivity.this);

                    // 根据地址名称查询经纬度，成功后提交申请
                    geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                        @Override
                        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

                            // No reverse geocode query is issued here, so this callback only logs
                            // a point if the library ever calls it.
                            LogUtils.e(regeocodeResult.getRegeocodeQuery().getPoint().getLatitude()+","+regeocodeResult.getRegeocodeQuery().getPoint().getLongitude());
                        }
                        @Override
                        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                            // Accepts the library's success code or 0 and needs at least one
                            // match; the first match's coordinates are used, otherwise a toast is
                            // shown and nothing is posted.
                            if ((i == AMapException.CODE_AMAP_SUCCESS || i == 0) && !geocodeResult.getGeocodeAddressList().isEmpty()) {
                                lng = geocodeResult.getGeocodeAddressList().get(0).getLatLonPoint().getLongitude();
                                lat = geocodeResult.getGeocodeAddressList().get(0).getLatLonPoint().getLatitude();
                                go_regist();

                            } else {
                                ToastUtils.showShortSafe("获取地址信息有误");
                            }
                        }
                    });
                    // The query text joins province, city, district and street with spaces, for
                    // example "Guangdong Guangzhou Tianhe 12 Road", and passes the city name as
                    // the second argument to narrow the search.
                    GeocodeQuery query = new GeocodeQuery(sheng+" "+shi+" "+qu+" "+ etCompleteAddress.getText().toString(), shi);
                    geocoderSearch.getFromLocationNameAsyn(query);
                }
            }
        });

        // All three area rows open the same three-level picker; the soft keyboard is hidden first
        // so it does not cover the picker.
        rl_shen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view1 = getWindow().peekDecorView();
                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(MuseumAndAdmissionsActivity.this.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }
                // isLoaded turns true only after the worker thread has filled all three lists, so
                // the picker never opens on half-built data.
                if (isLoaded) {
                    ShowPickerView();
                } else {
                    Toast.makeText(MuseumAndAdmissionsActivity.this, "数据暂未解析成功，请等待", Toast.LENGTH_SHORT).show();
                }
            }
        });

        rl_shi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view1 = getWindow().peekDecorView();
                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(MuseumAndAdmissionsActivity.this.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }
                if (isLoaded) {
                    ShowPickerView();
                } else {
                    Toast.makeText(MuseumAndAdmissionsActivity.this, "数据暂未解析成功，请等待", Toast.LENGTH_SHORT).show();
                }
            }
        });

        rl_qu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view1 = getWindow().peekDecorView();
                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(MuseumAndAdmissionsActivity.this.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }
                if (isLoaded) {
                    ShowPickerView();
                } else {
                    Toast.makeText(MuseumAndAdmissionsActivity.this, "数据暂未解析成功，请等待", Toast.LENGTH_SHORT).show();
                }
            }
        });

        delect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only local state is reset: the preview hides and the empty slot returns, and
                // submit demands a new upload.
                imgId = "";
                noPhoto.setVisibility(View.VISIBLE);
                hasPhoto.setVisibility(View.GONE);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Picks the title, two header images and the name label by type; any other value leaves
        // the layout's defaults.
        if(type.equals("2")){
            title.setText("申请成为商家");
            tip.setImageResource(R.drawable.sjjv);
            prompt.setImageResource(R.drawable.sjsm);
            tvComperName.setText("公司名称");
        }else if(type.equals("1")){
            title.setText("体验馆申请");
            tip.setImageResource(R.drawable.tygpic);
            prompt.setImageResource(R.drawable.smpiccc);
            tvComperName.setText("体验馆名称");
        }

        noPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a full-width bottom dialog offering gallery, camera and cancel; each
                // choice dismisses it.
                final Dialog dialog = new Dialog(MuseumAndAdmissionsActivity.this, R.style.AlertDialogStyle);
                View view = LayoutInflater.from(MuseumAndAdmissionsActivity.this).inflate(R.layout.dialog_choose_img, null);

                //将布局设置给Dialog
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.AnimBottom);
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                dialog.setContentView(view);
                RelativeLayout rl_dismiss = (RelativeLayout) view.findViewById(R.id.rl_dismiss);
                RelativeLayout xiangce = (RelativeLayout) view.findViewById(R.id.xiangce);
                RelativeLayout takePhoto = (RelativeLayout) view.findViewById(R.id.take_photo);
                dialog.show();
                xiangce.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picked image returns through the CHOOSE_PICTURE case of
                        // onActivityResult.
                        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); // 设置文件类型
                        startActivityForResult(intentFromGallery, CHOOSE_PICTURE);
                        dialog.dismiss();
                    }
                });
                takePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 指定拍照后照片的存储位置
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // From Android N, file URIs may not be handed to another app, so a
                            // FileProvider content URI is used and read permission granted; the
                            // authority must match a provider declared for the app.
                            tempUri = FileProvider.getUriForFile(MuseumAndAdmissionsActivity.this, "com.renlenor.winemall.fileprovider", new File(Environment.getExternalStorageDirectory(), USER_IMAGE_NAME));
                            intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            tempUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), USER_IMAGE_NAME));
                        }
                        // The camera saves the full image at tempUri, and the TAKE_PICTURE case
                        // crops from there.
                        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                        startActivityForResult(intentFromCapture, TAKE_PICTURE);
                        dialog.dismiss();
                    }
                });
                rl_dismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume so values saved by the login screen are picked up when the user
        // returns from it.
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");
    }

    /**
     * Sends the application using the form texts at call time, the uploaded license id, the picked
     * areaid and the geocoded coordinates.
     */
    private void go_regist(){
        Map<String, String> params = new HashMap<>();
        params.put("userId", user_id);
        params.put("verify", verify);
        params.put("token", token);
        params.put("type", type);
        // Coordinates go as decimal strings, for example 113.3245 becomes "113.3245".
        params.put("longitude", ""+lng+"");
        params.put("latitude", ""+lat+"");
        params.put("areaId", areaid);
        params.put("name", etCompterName.getText().toString());
        params.put("detailedAddress", etCompleteAddress.getText().toString());
        params.put("contactName", etPeopleName.getText().toString());
        params.put("contactPhone", etPeoplePhone.getText().toString());
        params.put("businessLicenseId", imgId);

        requestPostModel.RequestPost(2, "https://shop.example/app/buyer/application_for_admission.htm", params, new OnRequestListener() {
            @Override
            public void onSuccess(int id, String result) {
                try {
                    JSONObject j = new JSONObject(result);
                    // Status "yes" shows the server message and closes the screen; any of the five
                    // listed messages is treated as a broken login, so stored credentials are
                    // cleared and the login screen opened; any other message is only shown.
                    if (j.getString("status").equals("yes")) {
                        ToastUtils.showShort(j.getString("msg"));
                        finish();
                    }else if(j.getString("msg").equals("缺少参数")||j.getString("msg").equals("指定参数错误")||j.getString("msg").equals("验证信息错误")||j.getString("msg").equals("用户信息错误")||j.getString("msg").equals("非指定设备发送请求")){
                        XPreferencesUtils.remove("user_id");
                        XPreferencesUtils.remove("verify");
                        XPreferencesUtils.remove("userName");
                        XPreferencesUtils.remove("token");
                        ToastUtils.showShort("请重新登录");
                        LoginMainActivity.open(MuseumAndAdmissionsActivity.this);
                    } else {
                        ToastUtils.showShort(j.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures produce no feedback; the user stays on the form and can submit
            // again.
            @Override
            public void onError(int id, String errorMsg) {
            }
        });
    }

    /**
     * Builds and shows a fresh picker each time, fed by the three lists initJsonData built.
     */
    private void ShowPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                qu = options3Items.get(options1).get(options2).get(options3);
                // The three selected positions index the parallel lists, for example positions 0,
                // 1, 2 give shi from options2Items[0][1] and qu from options3Items[0][1][2].
                shi = options2Items.get(options1).get(options2);
                sheng = options1Items.get(options1).getPickerViewText();

                // Looks up the area id by city and district names; if several rows match the last
                // one wins, and if none match areaid keeps its earlier value.
                Cursor cursor = db.query("address_id", new String[]{"_id", "shi", "qu", "cityid"}, "shi=? and qu=?",
                        new String[]{shi, qu},
                        null, null, null);
                while (cursor.moveToNext()) {
                    areaid = cursor.getString(cursor.getColumnIndex("cityid"));
                }
                cursor.close();

                // Selected names replace the placeholders and are switched to the dark text
                // colour.
                tvShen.setText(sheng);
                tvShen.setTextColor(Color.parseColor("#333333"));
                tvShi.setText(shi);
                tvShi.setTextColor(Color.parseColor("#333333"));
                tvQu.setText(qu);
                tvQu.setTextColor(Color.parseColor("#333333"));
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .setOutSideCancelable(false)
                .build();

        // The three lists must stay index-aligned or the picker would read past the end of an
        // inner list.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * Kept so repeated MSG_LOAD_DATA messages never start a second parsing thread.
     */
    private Thread thread;
    /**
     * Message codes for mHandler; only the first two are handled in the switch.
     */
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;

    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Set only on the main thread from MSG_LOAD_SUCCESS and read by the area row clicks.
     */
    private boolean isLoaded = false;
    /**
     * Created during field initialisation on the main thread, so its messages are handled there
     * even when sent from the parsing thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    if (thread == null) {//如果已创建就不再重新创建子线程了
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 写子线程中的操作,解析省市区数据
                                initJsonData();
                            }
                        });
                        thread.start();
                    }
                    break;
                case MSG_LOAD_SUCCESS:
                    isLoaded = true;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the worker thread: reads the assets JSON, takes the parsed provinces as level one,
     * and builds matching city and district lists in the same order.
     */
    private void initJsonData() {//解析数据

        String JsonData = new GetJsonDataUtil().getJson(this, "address.json");//获取assets目录下的json文件数据

        ArrayList<JsonBean> jsonBean = parseData(JsonData);//转成实体

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean;

        // For each province one city list and one list of district lists are built, so
        // options2Items.get(i) and options3Items.get(i) both belong to province i.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < jsonBean.get(i).getSeconds().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getSeconds().get(c).getSecondName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean.get(i).getSeconds().get(c).getThirds() == null
                        || jsonBean.get(i).getSeconds().get(c).getThirds().size() == 0) {
                    // A city with no districts gets a single "" entry, so its district list still
                    // has one selectable position.
                    City_AreaList.add("");
                } else {

                    for (int d = 0; d < jsonBean.get(i).getSeconds().get(c).getThirds().size(); d++) {//该城市对应地区所有数据
                        String AreaName = jsonBean.get(i).getSeconds().get(c).getThirds().get(d).getThirdName();

                        City_AreaList.add(AreaName);//添加该城市所有地区数据
                    }
                }
                // Added in the same loop step as the city name, keeping district list c aligned
                // with city c.
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }

        // Hands completion back to the main thread, where isLoaded is set.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);

    }

    /**
     * Results other than RESULT_OK, such as a cancelled picker, camera or crop, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_PICTURE: //调用相册后返回给图片设置
                    if (intent != null) {
                        // The picked item is resolved to a path by PhotoUtils and parsed back into
                        // a Uri so it can be rewrapped below.
                        Uri originalUri = Uri.parse(PhotoUtils.getPath(this, intent.getData()));

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // On Android N and later the path is rewrapped as a FileProvider URI
                            // before passing it to the crop screen.
                            originalUri = FileProvider.getUriForFile(this, "com.renlenor.winemall.fileprovider", new File(originalUri.getPath()));
                            startPhotoZoom(originalUri);
                        } else {
                            startPhotoZoom(originalUri);
                        }
                    }
                    break;
                case TAKE_PICTURE: //调用相机后返回给图片设置
                    // Crops the photo from the location given to the camera, not from the result
                    // intent.
                    startPhotoZoom(tempUri);
                    break;
                case CROP_SMALL_PICTURE://裁切后的图片上传
                    if (intent != null) {
                        // Same file startPhotoZoom named as the crop output, so this reads what
                        // the crop screen just wrote.
                        miaoshuoCover = getExternalCacheDir() + "/" + USER_CROP_IMAGE_NAME;

                        File file = new File(miaoshuoCover);
                        if (!file.exists()) {
                            // Creates the cache directory if missing, so the path is valid.
                            file.getParentFile().mkdirs();
                        }
                        // A missing or undecodable crop result gives null, and then nothing is
                        // uploaded.
                        Bitmap mCoverBitmap = GetBitmap(miaoshuoCover, 640, 640);
                        if (mCoverBitmap == null) {
                            break;
                        }
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        mCoverBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        // Uploading starts as soon as the crop is decoded; the preview only
                        // changes after the server replies.
                        uploadPic(mCoverBitmap);
                    }
                    break;
            }
        }
    }

    /**
     * Holds the Base64 text of the most recently uploaded image.
     */
    private String file;

    /**
     * Posts the image as Base64 with the user's credentials; on success the returned id becomes
     * the license id sent by go_regist and the returned url is shown in the preview.
     */
    private void uploadPic(Bitmap bitmap) {
        file = Bitmap2StrByBase64(bitmap);
        OkHttpUtils.post()
                .url("https://shop.example/app/buyer/upload.htm")
                .addParams("userId", user_id)
                .addParams("verify", verify)
                .addParams("token", token)
                .addParams("image", file)//图片base64
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject j = new JSONObject(response);
                            if (j.getString("status").equals("yes")) {
                                // Set before the views switch, so submit passes the license check
                                // as soon as the preview appears.
                                imgId = j.getString("id");
                                //设置选中的图片贴图
                                noPhoto.setVisibility(View.GONE);
                                hasPhoto.setVisibility(View.VISIBLE);
                                Glide.with(MuseumAndAdmissionsActivity.this).load(j.getString("url")).into(photo);
                            }else if(j.getString("msg").equals("缺少参数")||j.getString("msg").equals("指定参数错误")||j.getString("msg").equals("验证信息错误")||j.getString("msg").equals("用户信息错误")||j.getString("msg").equals("非指定设备发送请求")){
                                XPreferencesUtils.remove("user_id");
                                XPreferencesUtils.remove("verify");
                                XPreferencesUtils.remove("userName");
                                XPreferencesUtils.remove("token");
                                ToastUtils.showShort("请重新登录");
                                LoginMainActivity.open(MuseumAndAdmissionsActivity.this);
                            }else {
                                ToastUtils.showShort(j.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }


    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");

    /**
     * Decodes in two passes: first only the size, then a subsampled image, then scales to exactly
     * the requested size. Example: 1280x960 into 640x640 gives ratios 2.0 and 1.5, inSampleSize 2,
     * a 640x480 decode, then a 640x640 result. An image already within bounds keeps inSampleSize
     * 0, which BitmapFactory treats as 1.
     */
    public Bitmap GetBitmap(String path, int screenWidth, int screenHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;//只解码边框，减少内存
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(path, opts);

        int imageWidth = opts.outWidth;
        int imageHeight = opts.outHeight;

        float scaleWidth = 0.f, scaleHeight = 0.f;
        if (imageWidth > screenWidth || imageHeight > screenHeight) {
            scaleWidth = imageWidth / (float) screenWidth;
            scaleHeight = imageHeight / (float) screenHeight;
        }

        opts.inJustDecodeBounds = false;
        opts.inSampleSize = (int) Math.max(scaleWidth, scaleHeight);
        Bitmap decoded = BitmapFactory.decodeFile(path, opts);
        // Returns null when the file is missing or not an image, which the caller checks.
        if (decoded == null) {
            return null;
        }
        // Always stretched to exactly screenWidth by screenHeight, so the source aspect ratio is
        // not kept.
        return Bitmap.createScaledBitmap(decoded, screenWidth, screenHeight, true);
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri 调节图片
     */
    protected void startPhotoZoom(Uri uri) {
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        }
        // The crop output goes to the app's external cache dir under USER_CROP_IMAGE_NAME, the
        // path the CROP_SMALL_PICTURE case reads.
        File sd = getExternalCacheDir();
        File fileCropUri = new File(sd, USER_CROP_IMAGE_NAME);
        // Implicit crop action handled by whatever installed app answers it; its result comes back
        // as CROP_SMALL_PICTURE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N the crop app gets read and write access to the content URI it is
            // given.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        // Kept in a field and sent as the "output" extra, so the crop app writes its result to
        // that file.
        cropImageUri = Uri.fromFile(fileCropUri);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 0);  // 输出是X方向的比例
        intent.putExtra("aspectY", 0); //输出是Y方向的比例
        // Asks for a 640x640 result, matching the target size GetBitmap decodes to afterwards.
        intent.putExtra("outputX", 640);  // 输出图片大小
        intent.putExtra("outputY", 640);
        intent.putExtra("output", cropImageUri);
        startActivityForResult(intent, CROP_SMALL_PICTURE);
    }


    /**
     * Compresses to JPEG at quality 30 and encodes with Base64.DEFAULT, which breaks lines every
     * 76 characters; any exception gives null instead of throwing.
     */
    public String Bitmap2StrByBase64(Bitmap bit) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            bit.compress(Bitmap.CompressFormat.JPEG, 30, bos);//参数100表示不压缩
            byte[] bytes = bos.toByteArray();
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }


}
