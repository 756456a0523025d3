/*
 * Fills the local SQLite address table from the address.json data. onStartCommand starts a worker
 * thread that opens the database through DatabaseHelper, parses the JSON with
 * BaseActivity.parseData and inserts one row per district holding its city name, district name and
 * district id. After the last insert it stores true under the iscun preference and stops the
 * service.
 */
package com.renlenor.winemall;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.renlenor.winemall.DB.DatabaseHelper;
import com.renlenor.winemall.bean.JsonBean;
import com.renlenor.winemall.ui.base.BaseActivity;
import com.renlenor.winemall.utils.GetJsonDataUtil;
import com.youth.xframe.utils.XPreferencesUtils;

import java.util.ArrayList;

public class CityService extends Service {
    private SQLiteDatabase db;
    private DatabaseHelper helper;

    @Override
    public void onCreate() {
        super.onCreate();
        Toast.makeText(getApplicationContext(),"加载数据",Toast.LENGTH_SHORT).show();
    }

    /**
     * 在后台线程中解析地址 json 并写入数据库，完成后停止服务
     */
    @Override
    public int onStartCommand( Intent intent,  int flags,  int startId) {

        // Parsing and inserting run on a new thread because onStartCommand is called on the main
        // thread.
        new Thread( new Runnable() {
            @Override
            public void run() {
                helper = new DatabaseHelper(getApplicationContext());
                db = helper.getReadableDatabase();
                ArrayList<JsonBean> options1Items = BaseActivity.parseData(new GetJsonDataUtil().getJson(getApplicationContext(), "address.json"));
                // Walks provinces, then cities, then districts; only districts produce rows, so a
                // city with no districts adds nothing.
                for (int i = 0; i < options1Items.size(); i++){
                    //遍历市列表
                    for (int a = 0; a <options1Items.get(i).getSeconds().size() ; a++) {
                        String shi=options1Items.get(i).getSeconds().get(a).getSecondName();    //获取 市名称
                        //遍历区县列表
                        for (int b = 0; b < options1Items.get(i).getSeconds().get(a).getThirds().size(); b++) {
                            String qu=options1Items.get(i).getSeconds().get(a).getThirds().get(b).getThirdName();// 区县名称

                            // String concatenation turns the id into text for the varchar cityid
                            // column.
                            String areaid=options1Items.get(i).getSeconds().get(a).getThirds().get(b).getThirdId()+"";// 区县id
                            ContentValues values = new ContentValues();
                            values.put("qu",qu);
                                values.put("cityid",areaid);
                                values.put("shi",shi);
                                // Each insert is a separate statement; the table has no unique key
                                // besides _id, so running the service twice stores every district
                                // twice.
                                db.insert(DatabaseHelper.TABLE_NAME, null, values);
                            }
                        }
                }
                // Set only after all loops finish, so an exception during parsing or inserting
                // leaves the flag unset.
                XPreferencesUtils.put("iscun",true);
                stopSelf();
            }
        }).start();


        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
