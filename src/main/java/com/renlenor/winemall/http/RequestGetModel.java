package com.renlenor.winemall.http;

/*
  Get请求的数据接口，需要将请求参数、接收响应的接口设置为参数，
 */
public interface RequestGetModel {
    /**
     * The implementation uses url as both the request URL and its cancel tag.
     */
    void RequestGet(int requestId,String url, OnRequestListener listener);
}
