package com.renlenor.winemall.http;

import java.util.Map;

/*
  Post请求的数据接口，需要将请求参数、接收响应的接口设置为参数，
 */
public interface RequestPostModel {
    /**
     *
     * @param url 请求的url地址
     * @param params 请求的参数
     * @param listener 接受请求结果的接口
     */
    void RequestPost(int requestId,String url, Map<String,String> params, OnRequestListener listener);
}
