/*
 * Sends a form POST through BaseVolleyRequest and passes the raw response, or a fixed
 * network-check message, to an OnRequestListener with the caller's requestId. Requests are tagged
 * by URL plus the text of the parameter map. Only a repeat with equal parameters cancels a pending
 * request.
 */
package com.renlenor.winemall.http;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.renlenor.winemall.ui.App;

import java.util.Map;

/*
   C层对应的POST请求的具体的实现类
 */
public class RequestPostModelImpl implements RequestPostModel {

    private Context context;

    public RequestPostModelImpl(){
        context= App.getContext();
    }

    @Override
    public void RequestPost(final int requestId,final String url, Map<String,String> params, final OnRequestListener listener) {
        // 请求标签由地址和参数组成
        final String TAG = url + params.toString();
        // Only parameter names are logged, not their values.
        Log.e(url, "POST请求参数-->" + params.keySet());
        // params must be non-null, since the tag calls toString on it; e.g. url u with {id=5}
        // gives tag u{id=5}, while {id=6} makes a separate tag that cancels nothing.
        BaseVolleyRequest.StringRequestPost(context, url, TAG, params,
                new BaseStrVolleyInterFace(context, BaseStrVolleyInterFace.mListener,
                        BaseStrVolleyInterFace.mErrorListener) {

                    @Override
                    public void onSuccess(String response) {
                        Log.e(url, "POST请求成功-->" + response);
                        listener.onSuccess(requestId,response);

                    }

                    @Override
                    public void onError(VolleyError error) {
                        Log.e(url, "POST请求失败-->" + error.toString());
                            // As with GET, the real error goes only to the log and the caller
                            // always gets the same message.
                            listener.onError(requestId,"请检查您的网络状况");

                    }
                });

    }
}
