/*
 * Sends a GET through BaseVolleyRequest and turns its success and error hooks into
 * OnRequestListener calls that carry the caller's requestId. On failure the real error is only
 * logged. The listener then receives the same fixed network-check message every time.
 */
package com.renlenor.winemall.http;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.renlenor.winemall.ui.App;

/**
 * C层对应的Get请求的具体实现类，
 * 该类实现了联网的GET请求，并在接收回调后返回给对应的接口。
 */
public class RequestGetModelImpl implements RequestGetModel {

    private Context context;

    public RequestGetModelImpl(){
        context= App.getContext();
    }

    @Override
    public void RequestGet(final int requestId,final String url, final OnRequestListener listener) {
        // The URL is used as the log tag, so log output is grouped per endpoint.
        Log.e(url, "GET");
        // url serves as both URL and tag, so a new GET to the same URL cancels an earlier pending
        // one.
        BaseVolleyRequest.StringRequestGet(context, url, url,
                new BaseStrVolleyInterFace(context, BaseStrVolleyInterFace.mListener,
                        BaseStrVolleyInterFace.mErrorListener) {

                    @Override
                    public void onSuccess(String response) {
                        Log.i(url, "GET请求成功-->" + response);
                        listener.onSuccess(requestId,response);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Log.i(url, "GET请求失败-->" + error.toString());
                        // The fixed text asks the user to check their network whatever the real
                        // cause was, for example also on a server error.
                        listener.onError(requestId,"请检查您的网络状况");

                    }
                });
    }
}
