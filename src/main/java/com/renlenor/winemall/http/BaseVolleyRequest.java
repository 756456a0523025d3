/*
 * Builds Volley string requests, either a form POST or a GET, and adds them to the shared queue
 * from App.getHttpQueues(). Both methods take their listeners from the given
 * BaseStrVolleyInterFace. Each request gets the given tag, and any request still queued under that
 * tag is cancelled first.
 */
package com.renlenor.winemall.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.renlenor.winemall.ui.App;

import java.util.Map;

public class BaseVolleyRequest {
    public static void StringRequestPost(Context context, String url, String TAG,
                                         final Map<String, String> params, BaseStrVolleyInterFace baseVolleyInterFace) {
        // Cancelling by tag before adding means only the newest request per tag can still deliver
        // a result.
        App.getHttpQueues().cancelAll(TAG);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                baseVolleyInterFace.loadingListener(), baseVolleyInterFace.errorListener()) {

            //用该方法设置一系列传递的信息给后台
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes the returned map as the request body.
                return params;
            }

        };
        // Zero max retries, so any failure goes straight to the error listener and the 2.0 backoff
        // multiplier never applies.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                0, 2.0f));
        stringRequest.setTag(TAG);
        App.getHttpQueues().add(stringRequest);
    }

    public static void StringRequestGet(Context context, String url, String TAG, BaseStrVolleyInterFace baseVolleyInterFace) {
        App.getHttpQueues().cancelAll(TAG);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                baseVolleyInterFace.loadingListener(), baseVolleyInterFace.errorListener()) {
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                0, 2.0f));
        stringRequest.setTag(TAG);
        App.getHttpQueues().add(stringRequest);
    }
}
