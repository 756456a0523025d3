package com.renlenor.winemall.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a route (from the first point, if known, to the second, AMap coordinates) to a map app.
 */
public class MapUtils {

    public static void open_map(Context context, double slat, double slon, double dlat, double dlon, String address, String city) {
        Uri.Builder route = new Uri.Builder()
                .scheme("amapuri")
                .authority("route")
                .path("/plan/");
        // 0,0 is no location fix: without a start the map app starts from the user's own position
        if (slat != 0 || slon != 0) {
            route.appendQueryParameter("slat", slat + "")
                    .appendQueryParameter("slon", slon + "");
        }
        Uri uri = route
                .appendQueryParameter("dlat", dlat + "")
                .appendQueryParameter("dlon", dlon + "")
                .appendQueryParameter("dname", city + address)
                .appendQueryParameter("dev", "0")
                .appendQueryParameter("t", "0")
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            ToastUtils.showShort("请先安装地图应用");
            return;
        }
        context.startActivity(intent);
    }
}
