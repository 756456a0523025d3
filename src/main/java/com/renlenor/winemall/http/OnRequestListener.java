package com.renlenor.winemall.http;

/**
 * 用来响应请求结果的回调接口，
 * onSuccess为请求成功的回调，参数requestId是请求时的标识，
 * 参数response是响应返回的字符串
 * onError为请求失败的回调，参数requestId是请求时的标识，
 * 参数errorString是错误提示信息
 */
public interface OnRequestListener {
    /**
     * response is the raw response body as a string, not a parsed JSON object.
     */
    void onSuccess(int requestId,String response);
    void onError(int requestId, String errorString);
}
