/*
 * Collects a return, refund or after-sales request for one order and submits it. Callers start it
 * through open, which passes the goods, request type, total, freight and order id as extras.
 * initView reads these, binds the goods thumbnails and the photo grid, and wires the reason dialog
 * and the submit button, while initData loads the reason options into datas. Each photo is picked
 * or captured, cropped to 640 by 640, then uploaded as Base64, and the returned id and url are
 * appended to piclist. On submit, the confirmed reason id in index and the comma-joined photo ids
 * are posted with the stored userId, verify and token.
 */
package com.renlenor.winemall.ui.activitys.applicationForrefund;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlenor.winemall.R;
import com.renlenor.winemall.bean.InvoiceType;
import com.renlenor.winemall.bean.OrderBean;
import com.renlenor.winemall.http.OnRequestListener;
import com.renlenor.winemall.http.RequestPostModelImpl;
import com.renlenor.winemall.ui.activitys.applicationForrefund.adapter.InvoiceAdapter;
import com.renlenor.winemall.ui.activitys.loginAndregist.LoginMainActivity;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.utils.PhotoUtils;
import com.renlenor.winemall.utils.ToastUtils;
import com.renlenor.winemall.view.NoScrollGridView;
import com.youth.xframe.utils.XPreferencesUtils;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared by the dialogs, the adapters and the network callbacks; index and
 * piclist are the state that submission reads.
 */
public class RefundActivity extends BaseActivity {
    private AutoRelativeLayout title;
    private TextView tv_title;
    private ImageView back;
    private TextView store_type;
    private NoScrollGridView gv_goods;
    private TextView choose_reason;
    private TextView text;
    private TextView back_money;
    private TextView back_type;
    private EditText description_of_refund;
    private NoScrollGridView gv_pic;
    private AutoRelativeLayout sure_back;
    private Button sure;
    private Bitmap bitmap;
    /**
     * Goods of the order from the "list" extra; only their image paths are used, one thumbnail per
     * item in gv_goods.
     */
    private List<OrderBean.GoodsListBean> list = new ArrayList<>();
    private String type;
    private RequestPostModelImpl requestPostModel;
    /**
     * Uploaded photos in upload order, each map holding the server "id" and "url"; PicAdapter
     * renders it and uploaddata joins its ids.
     */
    private List<Map<String, String>> piclist = new ArrayList<>();
    private String imgId = "";
    /**
     * Text of the confirmed reason, copied from the dialog only when its finish button is pressed.
     */
    private String choose_type = "";
    /**
     * Id of the confirmed reason, sent as "reason"; while it is empty the submit button refuses
     * with a toast.
     */
    private String index = "";
    /**
     * Credentials read from preferences in initView and sent with each upload and submit; the
     * upload callback removes them from preferences when the server rejects the session.
     */
    private String user_id, verify, token;
    //申请退款  申请售后接口

    /**
     * @param type    申请类型   申请退货 0     申请退款  1   申请售后 2
     * @param list    商品列表
     */
    public static void open(String orderid, Context context, String type, List<OrderBean.GoodsListBean> list, String TotalMoney, String Freight) {
        // The extra keys here must match those read in initView; list is passed as Serializable,
        // so the caller's List must be a serializable implementation such as ArrayList or the cast
        // fails.
        Intent intent = new Intent(context, RefundActivity.class);
        intent.putExtra("list", (Serializable) list);
        intent.putExtra("type", type);
        intent.putExtra("totalMoney", TotalMoney);
        intent.putExtra("freight", Freight);
        intent.putExtra("orderid", orderid);
        context.startActivity(intent);
    }


    /**
     * Reads the extras and stored credentials before binding views, because the money labels and
     * the title below depend on them. type picks the title: "0", "1" and "2" give the return,
     * refund and after-sales titles, and any other value leaves the layout's own title.
     */
    @Override
    public void initView() {
        setStatusBar();
        setLightStatusBarColor(this);
        requestPostModel = new RequestPostModelImpl();
        choose_type = "";
        TotalMoney = getIntent().getStringExtra("totalMoney");
        Freight = getIntent().getStringExtra("freight");
        orderid = getIntent().getStringExtra("orderid");
        list = (List<OrderBean.GoodsListBean>) getIntent().getSerializableExtra("list");
        type = getIntent().getStringExtra("type");
        title = (AutoRelativeLayout) findViewById(R.id.title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        back = (ImageView) findViewById(R.id.back);
        store_type = (TextView) findViewById(R.id.store_type);
        gv_goods = (NoScrollGridView) findViewById(R.id.gv_goods);
        choose_reason = (TextView) findViewById(R.id.choose_reason);
        text = (TextView) findViewById(R.id.text);
        back_money = (TextView) findViewById(R.id.back_money);
        back_type = (TextView) findViewById(R.id.back_type);
        description_of_refund = (EditText) findViewById(R.id.description_of_refund);
        gv_pic = (NoScrollGridView) findViewById(R.id.gv_pic);
        sure_back = (AutoRelativeLayout) findViewById(R.id.sure_back);
        sure = (Button) findViewById(R.id.sure);
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");
        // The hidden secondary text and the grey reason colour mark the "no reason chosen" state;
        // the finish button in the reason dialog reverses both.
        text.setVisibility(View.GONE);
        choose_reason.setTextColor(Color.parseColor("#999999"));
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The initial refund amount is the full order total, e.g. "30.00" shows as "¥30" after
        // qudian; the reason chosen later may lower it by the freight.
        back_money.setText("¥" + qudian(TotalMoney));
        back_type.setText("最多¥" + qudian(TotalMoney) + "，含发货运费¥" + qudian(Freight));
        if (type.equals("0")) {
            tv_title.setText("申请退货");
        } else if (type.equals("1")) {
            tv_title.setText("申请退款");
        } else if (type.equals("2")) {
            tv_title.setText("申请售后");
        }
        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // uploaddata rebuilds ids from piclist on every submit, so it is cleared first;
                // without this a second tap would append the same ids again.
                ids = "";
                boolean flag = true;
                // A reason must be confirmed in the dialog before submitting; the description and
                // photos are optional.
                if (index.equals("")) {
                    flag = false;
                    ToastUtils.showShort("请选择退货原因");
                }
                if (flag) {
                    uploaddata();
                }
            }
        });
        choose_reason.setOnClickListener(new OnClickListener() {
            // The dialog selection is staged in these two fields and copied to choose_type and
            // index only when the finish button is pressed, so closing the dialog any other way
            // keeps the previous choice.
            String invoicetype = "";
            String indexid = "";

            @Override
            public void onClick(View view) {
                // Cleared on each opening so that a staged but unconfirmed pick from an earlier
                // dialog cannot be confirmed now.
                invoicetype = "";
                indexid = "";
                // Builds a full-width bottom sheet with no decor padding that slides in with the
                // AnimBottom animation.
                final Dialog dialog = new Dialog(RefundActivity.this, R.style.AlertDialogStyle);
                View view1 = LayoutInflater.from(RefundActivity.this).inflate(R.layout.dialog_invoice, null);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.AnimBottom);
                WindowManager.LayoutParams lp;
                window.getDecorView().setPadding(0, 0, 0, 0);
                lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                dialog.setContentView(view1);
                ListView lv_invoice = (ListView) view1.findViewById(R.id.lv_invoice);
                Button bt_finish = (Button) view1.findViewById(R.id.bt_finish);
                // All check marks are reset so the new dialog starts with nothing ticked, matching
                // currentNum starting at -1 in its new listener.
                for (InvoiceType type : datas) {
                    type.setChecked(false);
                }

                final InvoiceAdapter adapter = new InvoiceAdapter(RefundActivity.this, datas);
                lv_invoice.setAdapter(adapter);
                lv_invoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // Position of the ticked row, or -1 when none; it lives in this listener,
                    // which is created anew on each opening.
                    int currentNum = -1;

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        for (InvoiceType type : datas) {
                            type.setChecked(false);
                        }
                        // There are three cases. With nothing ticked, the tapped row is ticked.
                        // Tapping the ticked row again unticks it and restores the full total.
                        // Tapping another row moves the tick. Every pick updates back_money at
                        // once.
                        if (currentNum == -1) {
                            datas.get(position).setChecked(true);
                            currentNum = position;
                            invoicetype = datas.get(position).getType();
                            indexid = datas.get(position).getId();
                            // Attribution "0" means the freight is deducted from the amount shown.
                            // With total "30.00" and freight "10.00", d is 20.0, formatted as
                            // "20.00", and qudian shortens it to "20". Other attributions show the
                            // full total.
                            if (datas.get(position).getAttribution().equals("0")) {
                                if (!TotalMoney.equals("") && !Freight.equals("")) {

                                    // The difference is only computed when both amounts are
                                    // non-empty, because Double.parseDouble throws
                                    // NumberFormatException on an empty string; otherwise the
                                    // label keeps its previous text.
                                    double d = Double.parseDouble(TotalMoney) - Double.parseDouble(Freight);
                                    // An amount of 1 or less skips qudian and is shown with two
                                    // decimals rounded half up, e.g. 0.5 shows as "0.50".
                                    if (d <= 1) {
                                        DecimalFormat df = new DecimalFormat("0.00");
                                        df.setRoundingMode(RoundingMode.HALF_UP);
                                        back_money.setText(df.format(d));
                                    } else {
                                        back_money.setText("¥" + qudian(new DecimalFormat("0.00").format(d)));
                                    }
                                }
                            } else {
                                back_money.setText("¥" + qudian(TotalMoney));
                            }
                        } else if (currentNum == position) {
                            for (InvoiceType type : datas) {
                                type.setChecked(false);
                            }
                            currentNum = -1;
                            back_money.setText(qudian(TotalMoney));
                            invoicetype = "";
                            indexid = "";
                        } else if (currentNum != position) {
                            for (InvoiceType type : datas) {
                                type.setChecked(false);
                            }
                            datas.get(position).setChecked(true);
                            invoicetype = datas.get(position).getType();
                            indexid = datas.get(position).getId();
                            currentNum = position;
                            if (datas.get(position).getAttribution().equals("0")) {
                                if (!TotalMoney.equals("") && !Freight.equals("")) {
                                    double d = Double.parseDouble(TotalMoney) - Double.parseDouble(Freight);
                                    if (d <= 1) {
                                        DecimalFormat df = new DecimalFormat("0.00");
                                        df.setRoundingMode(RoundingMode.HALF_UP);
                                        back_money.setText(df.format(d));
                                    } else {
                                        back_money.setText(qudian(new DecimalFormat("0.00").format(d)));
                                    }
                                }
                            } else {
                                back_money.setText(qudian(TotalMoney));
                            }
                        }
                        // The check marks are stored in the InvoiceType objects, so the list only
                        // redraws after notifyDataSetChanged.
                        adapter.notifyDataSetChanged();
                    }
                });

                bt_finish.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Finish needs a staged reason. It then commits the text and id, switches
                        // the label to the dark colour, shows the hidden text view and closes the
                        // dialog.
                        if (invoicetype.equals("")) {
                            ToastUtils.showShort("请选择退款原因");
                        } else {
                            choose_type = invoicetype;
                            index = indexid;
                            choose_reason.setText(choose_type);
                            choose_reason.setTextColor(Color.parseColor("#333333"));
                            text.setVisibility(View.VISIBLE);
                            invoicetype = "";
                            indexid = "";
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        });

        // Both grids are bound once here; PicAdapter reads the activity's piclist directly, so
        // later uploads only need notifyDataSetChanged.
        gv_goods.setAdapter(new Adapter(this, list));

        // 3 is the photo limit: once piclist holds three entries the add cell is no longer shown.
        picAdapter = new PicAdapter(3, this);
        gv_pic.setAdapter(picAdapter);
    }

    //提交数据
    private void uploaddata() {
        // Joins the photo ids in order with commas, e.g. ids "7" and "9" give "7,9"; with no
        // photos ids stays empty and is still sent.
        for (int i = 0; i < piclist.size(); i++) {
            if (i == 0) {
                ids += piclist.get(i).get("id");
            } else {
                ids += "," + piclist.get(i).get("id");
            }
        }
        // "id" is the order id, "reason" the reason id, "explain" the trimmed description, and
        // "type" the same request type that chose the title and the reason list.
        Map<String, String> map = new HashMap<>();
        map.put("userId", user_id);
        map.put("verify", verify);
        map.put("token", token);
        map.put("id", orderid);
        map.put("reason", index);
        map.put("explain", description_of_refund.getText().toString().trim());
        map.put("ids", ids);
        map.put("type", type);
        // Request code 2 distinguishes this call from the reason fetch, which uses 1.
        requestPostModel.RequestPost(2, "https://app.shop.example/app/buyer/order_return.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int requestCode, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The activity closes only when status is "yes"; in both outcomes the server's
                    // "msg" is shown as a toast. A body that is not JSON or lacks these keys is
                    // only logged.
                    if (jsonObject.getString("status").equals("yes")) {
                        ToastUtils.showShort(jsonObject.getString("msg"));
                        finish();
                    } else {
                        ToastUtils.showShort(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int requestCode, String err) {

            }
        });
    }


    /**
     * Shows one Glide-loaded thumbnail per order item; getItem and getItemId return placeholders.
     */
    private class Adapter extends BaseAdapter {
        private Context context;
        private List<OrderBean.GoodsListBean> list;

        public Adapter(Context context, List<OrderBean.GoodsListBean> list) {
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

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Standard holder reuse: a recycled view keeps its ImageView in the tag, so
            // findViewById runs once per cell.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_send_methods_shop_goods, viewGroup, false);
                holder.img = (ImageView) view.findViewById(R.id.imag);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Glide.with(context).load(list.get(i).getGoodsPath()).into(holder.img);
            return view;
        }

        class ViewHolder {
            ImageView img;
        }
    }

    private PicAdapter picAdapter;

    /**
     * Photo grid over the activity's piclist, with an extra add cell at the end while fewer than
     * mNums photos exist.
     */
    private class PicAdapter extends BaseAdapter {
        private Context mContext;
        private int mNums;

        public PicAdapter(int nums, Context context) {
            mContext = context;
            mNums = nums;
        }

        @Override
        public int getCount() {
            // The cell count is one more than the photo count while under the limit: with mNums 3,
            // zero photos give 1 cell, two give 3 cells, and three give 3 cells with no add cell.
            return piclist.size() >= mNums ? piclist.size() : piclist.size() + 1;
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.item_pic_gv, viewGroup, false);
                viewHolder.has_pic = (AutoLinearLayout) view.findViewById(R.id.has_pic);
                viewHolder.iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
                viewHolder.close = (ImageView) view.findViewById(R.id.close);
                viewHolder.choose_pic = (ImageView) view.findViewById(R.id.choose_pic);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The cell at index piclist.size() is the add cell, which only exists below the limit;
            // every other index shows the photo at its map's "url".
            if (i == piclist.size()) {
                viewHolder.has_pic.setVisibility(View.GONE);
                viewHolder.choose_pic.setVisibility(View.VISIBLE);
            } else {
                viewHolder.has_pic.setVisibility(View.VISIBLE);
                viewHolder.choose_pic.setVisibility(View.GONE);
                Glide.with(mContext).load(piclist.get(i).get("url")).into(viewHolder.iv_pic);
            }
            // Listeners are set on every bind because views are recycled. The close listener
            // captures position i and removes that entry, and notifyDataSetChanged then rebinds
            // the cells so positions stay aligned with piclist.
            viewHolder.close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    piclist.remove(i);
                    notifyDataSetChanged();
                }
            });
            viewHolder.choose_pic.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    show_dialog();
                }
            });

            return view;
        }

        class ViewHolder {
            AutoLinearLayout has_pic;
            ImageView iv_pic;
            ImageView close;
            ImageView choose_pic;
        }

        /**
         * Bottom sheet offering gallery, camera or cancel; the first two start an activity for
         * result that onActivityResult handles, then dismiss the sheet.
         */
        private void show_dialog() {
            final Dialog dialog = new Dialog(mContext, R.style.AlertDialogStyle);
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_choose_img, null);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.AnimBottom);
            WindowManager.LayoutParams lp;
            window.getDecorView().setPadding(0, 0, 0, 0);
            lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            dialog.setContentView(view);

            RelativeLayout dismiss = (RelativeLayout) view.findViewById(R.id.rl_dismiss);
            RelativeLayout xiangce = (RelativeLayout) view.findViewById(R.id.xiangce);
            RelativeLayout take_photo = (RelativeLayout) view.findViewById(R.id.take_photo);

            //show dialog
            dialog.show();
            xiangce.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //从相册挑选
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The pick comes back under CHOOSE_PICTURE, with the selected image URI in the
                    // result data.
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, CHOOSE_PICTURE);
                    dialog.dismiss();
                }
            });
            take_photo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    //拍照
                    Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // From Android 7.0 the camera app must get a content URI from the FileProvider
                    // with a read grant; older versions use a plain file URI. Either way tempUri
                    // points at USER_IMAGE_NAME in external storage, where the camera writes the
                    // photo that TAKE_PICTURE then crops.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //调用getUriForFile获取照片文件对应的Uri
                        tempUri = FileProvider.getUriForFile(mContext, "com.renlenor.winemall.fileprovider", new File(Environment.getExternalStorageDirectory(), USER_IMAGE_NAME));
                        intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        tempUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), USER_IMAGE_NAME));
                    }
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                    startActivityForResult(intentFromCapture, TAKE_PICTURE);
                    dialog.dismiss();
                }
            });

            dismiss.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }

    }

    /**
     * Drops the decimals of a whole amount: "25.00" becomes "25", while "25.50" is returned
     * unchanged. The input must parse as a double, so an empty string throws
     * NumberFormatException.
     */
    private String qudian(String s) {
        if (Double.parseDouble(s) % 1 == 0) {
            return (int) Double.parseDouble(s) + "";
        } else {
            return s;
        }
    }


    /**
     * Loads the reasons as the activity starts so that datas is filled before the user opens the
     * reason dialog.
     */
    @Override
    public void initData(Bundle savedInstanceState) {

        get_order_types();
    }

    /**
     * Comma-joined photo ids for the submit request, cleared by the submit button and filled by
     * uploaddata.
     */
    private String ids = "";
    private String orderid = "";

    //获取到退货、退款、售后原因列表
    private void get_order_types() {
        HashMap<String, String> map = new HashMap<>();
        // Request code 1; the request carries no parameters.
        requestPostModel.RequestPost(1, "https://app.shop.example/app/get_order_types.htm", map, new OnRequestListener() {
            @Override
            public void onSuccess(int requestCode, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("yes")) {
                        JSONArray jsonArray = null;
                        // The response holds one reason list per request type; type picks
                        // "dshList", "dztList" or "ywcList" for "0", "1" and "2".
                        if (type.equals("0")) {
                            jsonArray = jsonObject.getJSONArray("dshList");
                        } else if (type.equals("1")) {
                            jsonArray = jsonObject.getJSONArray("dztList");
                        } else if (type.equals("2")) {
                            jsonArray = jsonObject.getJSONArray("ywcList");
                        }
                        // Each entry becomes an InvoiceType: its "reason" is the display text,
                        // "index" is the id sent on submit, and "attribution" decides whether the
                        // dialog deducts freight. Entries are appended to datas, which the dialog
                        // adapter shows.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject temp = jsonArray.getJSONObject(i);
                            InvoiceType type = new InvoiceType();
                            type.setType(temp.getString("reason"));
                            type.setAttribution(temp.getString("attribution"));
                            type.setId(temp.getString("index"));
                            datas.add(type);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int requestCode, String err) {

            }
        });
    }

    /**
     * Reason options shared by every opening of the reason dialog; their checked flags are reset
     * each time.
     */
    List<InvoiceType> datas = new ArrayList<>();
    /**
     * Raw amount strings from the extras, used both for display and for the freight deduction.
     */
    private String TotalMoney = "", Freight = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_refund;
    }

    /**
     * Request codes routed in onActivityResult: gallery pick, camera capture, and the crop step
     * that both of them lead to.
     */
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;
    private static final int CROP_SMALL_PICTURE = 2;
    public Uri cropImageUri;
    private String miaoshuoCover = "";
    /**
     * File names for the camera output in external storage and the crop output in the external
     * cache directory; the crop step writes to, and the result handler reads from, the same cache
     * path.
     */
    public final String USER_IMAGE_NAME = "image.jpg";
    public final String USER_CROP_IMAGE_NAME = "miaoshuo_cover.jpg";
    /**
     * Held in a static field, so all instances of this activity in the process share it;
     * TAKE_PICTURE crops whatever it points to.
     */
    protected static Uri tempUri;

    // 裁剪头像的绝对路径
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");

    private String file;

    /**
     * Any result other than RESULT_OK, such as a cancelled pick, capture or crop, is ignored.
     * Picking and capturing both end in startPhotoZoom, and only the crop result leads to an
     * upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)   //此处的 RESULT_OK 是系统自定义得一个常量
            return;
        switch (requestCode) {
            case TAKE_PICTURE:
                //照相
                startPhotoZoom(tempUri);

                break;
            case CHOOSE_PICTURE:
                //从相册
                if (data != null) {
                    //得到图片的全路径
                    Uri uri = data.getData();
                    // PhotoUtils.getPath turns the picked URI into a path string. From Android 7.0
                    // that path is wrapped as a FileProvider content URI before cropping; before
                    // that it is parsed directly.
                    String ImagePath = PhotoUtils.getPath(this, data.getData());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)//android 7.0以上的系统要用FileProvider来获取URI
                    {
                        Uri pathUri = Uri.parse(ImagePath);
                        uri = FileProvider.getUriForFile(RefundActivity.this, "com.renlenor.winemall.fileprovider", new File(pathUri.getPath()));
                        startPhotoZoom(uri);
                    } else {
                        uri = Uri.parse(ImagePath);
                        startPhotoZoom(uri);
                    }
                }
                break;
            case CROP_SMALL_PICTURE:
                if (data != null) {
                    // This path is the crop output file chosen in startPhotoZoom, so the cropped
                    // image is read back from it.
                    miaoshuoCover = getExternalCacheDir() + "/"
                            + USER_CROP_IMAGE_NAME;
                    File file = new File(miaoshuoCover);
                    if (!file.exists()) {// 创建目录
                        file.getParentFile().mkdirs();
                    }
                    // A null bitmap means nothing readable was written there, so nothing is
                    // uploaded.
                    Bitmap bmp = GetBitmap(miaoshuoCover, 640, 640);// 缩放到640*640
                    if (bmp == null) {// 裁剪没有写出图片
                        break;
                    }
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bmp.compress(CompressFormat.PNG, 100, baos);
                    uploadPic(bmp);
                }
                break;
        }
    }

    /**
     * 上传照片
     */
    private void uploadPic(Bitmap bmp) {
        // The image is sent as a Base64 JPEG string in the "image" form field together with the
        // stored credentials.
        file = Bitmap2StrByBase64(bmp);
        OkHttpUtils.post()//
                .url("https://app.shop.example/app/buyer/upload.htm")//
                .addParams("userId", user_id)//
                .addParams("verify", verify)//
                .addParams("token", token)//
                .addParams("image", file)//
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // On success the returned id and url are appended to piclist and the
                            // grid redraws; if no PicAdapter exists yet, one is created and bound
                            // instead.
                            if (jsonObject.getString("status").equals("yes")) {
                                Map<String, String> map = new HashMap<>();
                                map.put("id", jsonObject.getString("id"));
                                map.put("url", jsonObject.getString("url"));
                                piclist.add(map);
                                if (picAdapter != null) {
                                    picAdapter.notifyDataSetChanged();
                                } else {
                                    picAdapter = new PicAdapter(3, RefundActivity.this);
                                    gv_pic.setAdapter(picAdapter);
                                }
                            } else {
                                // These five messages are treated as an invalid session: the
                                // stored user id, verify, userName and token are removed and the
                                // login screen opens. Any other failure just shows the message.
                                if (jsonObject.getString("msg").equals("缺少参数") || jsonObject.getString("msg").equals("指定参数错误") || jsonObject.getString("msg").equals("验证信息错误") || jsonObject.getString("msg").equals("用户信息错误") || jsonObject.getString("msg").equals("非指定设备发送请求")) {
                                    XPreferencesUtils.remove("user_id");
                                    XPreferencesUtils.remove("verify");
                                    XPreferencesUtils.remove("userName");
                                    XPreferencesUtils.remove("token");
                                    ToastUtils.showShort("请重新登录");
                                    LoginMainActivity.open(RefundActivity.this);
                                } else {
                                    ToastUtils.showShort(jsonObject.getString("msg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 由于得到的图片很大，所以要进行压缩处理
     *
     * @param path      需要处理的图片路径
     * @param targetwdith  目标宽度
     * @param targetHeight 目标高度
     */
    public Bitmap GetBitmap(String path, int targetwdith, int targetHeight) {

        // The first pass decodes only the dimensions, without allocating pixels, to choose a
        // sample size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Config.ARGB_8888;
        BitmapFactory.decodeFile(path, options);
        int outHeight = options.outHeight; // 图片的原始高度
        int outWidth = options.outWidth; // 图片的原始宽度
        float scale = 0;
        // scale is the larger ratio of source to target size. For example, 2000 by 1500 against
        // 640 by 640 gives max(3.125, 2.34) = 3.125, truncated to inSampleSize 3, which
        // BitmapFactory rounds down to the power of two 2. An image within the target leaves scale
        // 0, which the decoder treats as 1.
        if (outWidth > targetwdith || outHeight > targetHeight) {
            scale = Math.max((float) outWidth / targetwdith,
                    (float) outHeight / targetHeight);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = (int) scale;
        // The decoded bitmap is read back from the weak reference at once; if the decode failed it
        // is null, and so is the result.
        WeakReference<Bitmap> weak = new WeakReference<Bitmap>(
                BitmapFactory.decodeFile(path, options));
        Bitmap temp = weak.get();
        if (temp == null) {
            return null;
        }
        // The returned bitmap is always exactly targetwdith by targetHeight, stretched if its
        // aspect ratio differs.
        return Bitmap.createScaledBitmap(temp, targetwdith,
                targetHeight, true);
    }


    /**
     * Launches the system crop action on the given image, asking for a 640 by 640 result written
     * to USER_CROP_IMAGE_NAME in the external cache directory; the result returns under
     * CROP_SMALL_PICTURE. A null URI is only logged.
     */
    protected void startPhotoZoom(Uri originalUri) {
        if (originalUri == null) {
            Log.i("tag", "The uri is not exist.");
        }
        File file = new File(getExternalCacheDir(), USER_CROP_IMAGE_NAME);
        Intent intent = new Intent("com.android.camera.action.CROP");
        // From Android 7.0 the source is usually a content URI, so the crop app is granted read
        // and write access to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        cropImageUri = Uri.fromFile(file);
        intent.setDataAndType(originalUri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        intent.putExtra("output", cropImageUri);
        startActivityForResult(intent, CROP_SMALL_PICTURE);
    }

    // bitmap转为base64
    public String Bitmap2StrByBase64(Bitmap bit) {
        // Encodes the bitmap as JPEG at quality 30 and returns it as Base64 text with the default
        // flags, which insert line breaks; any exception yields null.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bit.compress(CompressFormat.JPEG, 30, bos);// 参数100表示不压缩
            byte[] bytes = bos.toByteArray();
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }
}
