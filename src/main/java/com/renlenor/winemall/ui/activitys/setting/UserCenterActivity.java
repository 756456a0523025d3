/*
 * Shows the account page (avatar, bound phone, login-type badge, QR code entry) and replaces the
 * avatar through a chain of activity results. Tapping the avatar opens a dialog that starts either
 * the gallery or the camera. onActivityResult sends either image to startPhotoZoom, whose crop
 * result is read back from a fixed cache file as a 640x640 bitmap. That bitmap goes through
 * uploadPic and then uplod_path. The second request's success stores the returned url in the
 * "touxiang" preference, which onResume here and in SettingActivity load into the avatar view. The
 * session values sent with both requests are read from preferences once, in initView.
 */
package com.renlenor.winemall.ui.activitys.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlenor.winemall.R;
import com.renlenor.winemall.ui.activitys.loginAndregist.LoginMainActivity;
import com.renlenor.winemall.ui.activitys.yaoqing.MyErweiActivity;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.ui.fragments.personfragment.BindPhoneActivity;
import com.renlenor.winemall.ui.fragments.personfragment.PersonFragment;
import com.renlenor.winemall.utils.PhotoUtils;
import com.renlenor.winemall.utils.ToastUtils;
import com.renlenor.winemall.view.CircleImageView;
import com.jaeger.library.StatusBarUtil;
import com.youth.xframe.utils.XPreferencesUtils;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends BaseActivity {
    private AutoRelativeLayout title;
    private ImageView back;
    /**
     * 头像
     */
    private AutoRelativeLayout touxiang;
    /**
     * 头像图标
     */
    private CircleImageView iv_img;
    /**
     * 手机
     */
    private TextView phone;
    private ImageView into;
    /**
     * 手机号点击
     */
    private AutoRelativeLayout rl_phone;
    /**
     * user_id, verify and token are copied from preferences once in initView, so a later change to
     * those preferences is not seen until the activity is created again.
     */
    private String user_id;
    private String verify;
    private String token;
    private String registerType;
    private ImageView iv_login_type;
    private AutoRelativeLayout rl_erwei;
    /**
     * Holds the Base64 text of the most recent image sent by uploadPic.
     */
    private String file;
    private String user_img;
    /**
     * A public static field that initView sets to the most recently created instance; nothing in
     * this class clears it.
     */
    public static UserCenterActivity mthis;

    public static void open(Context context) {
        Intent intent = new Intent(context, UserCenterActivity.class);
        context.startActivity(intent);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_center;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        mthis = this;
        setStatusBar();
        StatusBarUtil.setLightMode(this);
        // The default "" matches no branch below, which leaves the login-type badge as the layout
        // defines it.
        registerType = (String) XPreferencesUtils.get("registerType", "");
        user_id = (String) XPreferencesUtils.get("user_id", "");
        verify = (String) XPreferencesUtils.get("verify", "");
        token = (String) XPreferencesUtils.get("token", "");
        title = (AutoRelativeLayout) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);
        touxiang = (AutoRelativeLayout) findViewById(R.id.touxiang);
        iv_img = (CircleImageView) findViewById(R.id.iv_img);
        rl_phone = (AutoRelativeLayout) findViewById(R.id.rl_phone);
        phone = (TextView) findViewById(R.id.phone);
        into = (ImageView) findViewById(R.id.into);
        iv_login_type = (ImageView) findViewById(R.id.iv_login_type);
        rl_erwei = (AutoRelativeLayout) findViewById(R.id.rl_erwei);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // "0" hides the badge, while "1", "2" and "3" show the wwxx, qq2 and wb2 drawables; any
        // other value changes nothing.
        if (registerType.equals("0")) {
            iv_login_type.setVisibility(View.GONE);
        } else if (registerType.equals("1")) {
            iv_login_type.setVisibility(View.VISIBLE);
            iv_login_type.setImageResource(R.drawable.wwxx);
        } else if (registerType.equals("2")) {
            iv_login_type.setVisibility(View.VISIBLE);
            iv_login_type.setImageResource(R.drawable.qq2);
        } else if (registerType.equals("3")) {
            iv_login_type.setVisibility(View.VISIBLE);
            iv_login_type.setImageResource(R.drawable.wb2);
        }
        rl_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens phone binding in mode "2"; onResume makes this row unclickable once a
                // mobile number is known.
                BindPhoneActivity.open(UserCenterActivity.this, "2");
            }
        });
        //我的二维码
        rl_erwei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyErweiActivity.open(UserCenterActivity.this);
            }
        });
        //点击了头像
        touxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(UserCenterActivity.this, R.style.AlertDialogStyle);
                View contentView = LayoutInflater.from(UserCenterActivity.this).inflate(R.layout.dialog_choose_img2, null);
                Window window = dialog.getWindow();
                // A centered, wrap-content dialog, unlike the full-width bottom sheet in
                // SettingActivity.
                window.setGravity(Gravity.CENTER);
                window.setWindowAnimations(R.style.AnimBottom);
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                dialog.setContentView(contentView);
                AutoLinearLayout xiangce = (AutoLinearLayout) contentView.findViewById(R.id.xiangce);
                AutoLinearLayout take_photo = (AutoLinearLayout) contentView.findViewById(R.id.take_photo);
                dialog.show();
                //相册
                xiangce.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The picked image comes back to onActivityResult as data.getData() under
                        // CHOOSE_PICTURE.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, CHOOSE_PICTURE);
                        dialog.dismiss();
                    }
                });
                //拍照
                take_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        //判断是否是AndroidN以及更高的版本
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            tempUri = FileProvider.getUriForFile(UserCenterActivity.this, "com.renlenor.winemall.fileprovider", new File(Environment.getExternalStorageDirectory(), "image.jpg"));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            tempUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                        startActivityForResult(intent, TAKE_PICTURE);
                        dialog.dismiss();
                    }
                });
            }
        });
    }


    /**
     * Static so it keeps its value between starting the camera and handling its result.
     */
    protected static Uri tempUri;
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;
    private static final int CROP_SMALL_PICTURE = 2;
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");
    /**
     * 裁剪后图片的绝对路径
     */
    private String miaoshuoCover = "";
    /**
     * 裁剪后图片的文件名
     */
    public final String USER_CROP_IMAGE_NAME = "miaoshuo_cover.jpg";
    /**
     * Set by startPhotoZoom to a file URI for the crop output.
     */
    public Uri cropImageUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored, so the chain simply stops at that step.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PICTURE:
                    // Crops the photo the camera wrote to tempUri; data is not used here.
                    startPhotoZoom(tempUri);
                    break;
                case CHOOSE_PICTURE:
                    if (data != null) {
                        // PhotoUtils turns the gallery URI into a file path. On Android N and
                        // later that path is wrapped again through FileProvider so the crop app
                        // can open it, and on older versions the parsed path is passed on as it
                        // is.
                        String Path = PhotoUtils.getPath(this, data.getData());
                        Uri dataUri = Uri.parse(Path);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri fileUri = FileProvider.getUriForFile(this, "com.renlenor.winemall.fileprovider", new File(dataUri.getPath()));
                            startPhotoZoom(fileUri);
                        } else {
                            startPhotoZoom(dataUri);
                        }
                    }
                    break;
                case CROP_SMALL_PICTURE:
                    if (data != null) {
                        //获取截图后的额图片
                        // 获取上次图片保存的路径
                        miaoshuoCover = getExternalCacheDir() + "/" + USER_CROP_IMAGE_NAME;
                        // 创建路径对象
                        File file = new File(miaoshuoCover);
                        // This only creates the parent directory; if the crop wrote no file,
                        // GetBitmap returns null and the upload is skipped.
                        if (!file.exists()) {
                            file.getParentFile().mkdirs();
                        }
                        //设置图片的缩略图
                        Bitmap bitMap = GetBitmap(miaoshuoCover, 640, 640);
                        //裁剪没有写出图片时不上传
                        if (bitMap == null) {
                            break;
                        }
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitMap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        // Starts the two-request upload; the bitmap is encoded again inside
                        // uploadPic.
                        uploadPic(bitMap);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * First of two requests. It sends the image as Base64 and, on status "yes", passes the
     * returned url to uplod_path. The messages listed in the else-if mark an invalid session: the
     * four session keys are cleared and login opens. Any other msg is shown as a toast. Network
     * errors show 网络错误; unparsable responses are dropped silently.
     */
    private void uploadPic(Bitmap bitmap) {
        // The bitmap is sent as JPEG at quality 30 in Base64, not as the PNG bytes written just
        // above.
        file = Bitmap2StrByBase64(bitmap);
        OkHttpUtils.post()
                .url("https://app.mall.example/app/buyer/upload.htm")
                .addParams("userId", user_id)
                .addParams("verify", verify)
                .addParams("token", token)
                .addParams("image", file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort("网络错误");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The url from this response is the input to the second request, so
                            // the avatar is only changed after both calls succeed.
                            if (jsonObject.getString("status").equals("yes")) {
                                uplod_path(jsonObject.getString("url"));
                            } else if (jsonObject.getString("msg").equals("缺少参数") || jsonObject.getString("msg").equals("指定参数错误") || jsonObject.getString("msg").equals("验证信息错误") || jsonObject.getString("msg").equals("用户信息错误") || jsonObject.getString("msg").equals("非指定设备发送请求")) {
                                XPreferencesUtils.remove("user_id");
                                XPreferencesUtils.remove("verify");
                                XPreferencesUtils.remove("userName");
                                XPreferencesUtils.remove("token");
                                ToastUtils.showShort("请重新登录");
                                LoginMainActivity.open(UserCenterActivity.this);
                            } else {
                                ToastUtils.showShort(jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Second step of the upload: it registers the url returned by uploadPic as the avatar, with
     * the same error handling as uploadPic. On success it shows the url at once and saves it under
     * "touxiang", so later resumes of this screen and SettingActivity load the same image.
     */
    private void uplod_path(final String url) {
        OkHttpUtils.post()
                .url("https://app.mall.example/app/buyer/upload_avatar.htm")
                .addParams("userId", user_id)
                .addParams("verify", verify)
                .addParams("token", token)
                .addParams("avatar", url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort("网络错误");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equals("yes")) {
                                Glide.with(UserCenterActivity.this)
                                        .load(url)
                                        .into(iv_img);
                                // Saved only after the server accepts the avatar, so the
                                // preference never points at a url that was uploaded but rejected.
                                XPreferencesUtils.put("touxiang", url);
                                ToastUtils.showShort("上传成功");
                            } else if (jsonObject.getString("msg").equals("缺少参数") || jsonObject.getString("msg").equals("指定参数错误") || jsonObject.getString("msg").equals("验证信息错误") || jsonObject.getString("msg").equals("用户信息错误") || jsonObject.getString("msg").equals("非指定设备发送请求")) {
                                XPreferencesUtils.remove("user_id");
                                XPreferencesUtils.remove("verify");
                                XPreferencesUtils.remove("userName");
                                XPreferencesUtils.remove("token");
                                ToastUtils.showShort("请重新登录");
                                LoginMainActivity.open(UserCenterActivity.this);
                            } else {
                                ToastUtils.showShort(jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Decodes path and returns a bitmap of exactly w by h. The first pass reads only the bounds.
     * The sample size is the larger of the source-to-target ratios, truncated to int. Example:
     * 1280x960 to 640x640 gives ratios 2.0 and 1.5, so inSampleSize is 2 and decodes 640x480,
     * which is then stretched to 640x640; aspect ratio is not kept. If the source already fits,
     * both ratios stay 0, and BitmapFactory treats a sample size below 1 as 1. Returns null when
     * the file can't be decoded (e.g. it is missing).
     */
    public Bitmap GetBitmap(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // 此方法仅取得options.outWidth和options.outHeight，不执行图片加载
        BitmapFactory.decodeFile(path, opts);

        int srcWidth = opts.outWidth;// 获取图片的原始宽度
        int srcHeight = opts.outHeight;// 获取图片原始高度
        // 缩放的比例
        float widthRatio = 0.0F;
        float heightRatio;
        if (srcWidth <= w && srcHeight <= h) {
            heightRatio = 0.0F;
        } else {
            widthRatio = (float) srcWidth / w;
            heightRatio = (float) srcHeight / h;
        }
        // 这里一定要将其设置回false，因为之前我们将其设置成了true
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = (int) Math.max(widthRatio, heightRatio);
        Bitmap decoded = BitmapFactory.decodeFile(path, opts);
        if (decoded == null) {
            return null;
        }
        // The filter flag true means the final stretch to w by h uses bilinear filtering.
        return Bitmap.createScaledBitmap(decoded, w, h, true);
    }

    /**
     * Starts the crop activity with requested output 640x640 and aspect values of 0. The result
     * file lives in the external cache, and the CROP_SMALL_PICTURE branch of onActivityResult
     * reads it back by name.
     */
    protected void startPhotoZoom(Uri uri) {
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        }
        //图片存储路径
        File outfile = new File(getExternalCacheDir(), USER_CROP_IMAGE_NAME);
        Intent intent = new Intent("com.android.camera.action.CROP");
        //判断是否是AndroidN以及更高的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // The output is a plain file URI for the cache file, even on Android N and later.
        cropImageUri = Uri.fromFile(outfile);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        startActivityForResult(intent, CROP_SMALL_PICTURE);
    }

    //base64字节输出流
    public String Bitmap2StrByBase64(Bitmap bit) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();//字节数组输出流
            bit.compress(Bitmap.CompressFormat.JPEG, 30, bos);//将bitmap以质量30压缩成jpg图片，并将图片存进bos流中；
            byte[] bytes = bos.toByteArray();//将bos流中的图片转换成字节数组
            return Base64.encodeToString(bytes, Base64.DEFAULT);//将字节数组转换成Base64编码
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume so the avatar matches the latest saved url; an empty value loads
        // the mrtx placeholder.
        user_img = (String) XPreferencesUtils.get("touxiang", "");
        if (user_img.equals("")) {
            Glide.with(this)
                    .load(R.drawable.mrtx)
                    .into(iv_img);
        } else {
            Glide.with(this)
                    .load(user_img)
                    .into(iv_img);
        }
        //修改手机
        if (PersonFragment.mobile.equals("")) {
            phone.setText("绑定您的手机号");
            phone.setTextColor(Color.parseColor("#999999"));
            into.setVisibility(View.VISIBLE);
            rl_phone.setClickable(true);
        } else {
            phone.setText(PersonFragment.mobile);
            phone.setTextColor(Color.parseColor("#333333"));
            into.setVisibility(View.GONE);
            rl_phone.setClickable(false);
        }
    }
}
