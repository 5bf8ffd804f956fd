package com.hj.ibar.utils.http;

/**
 * 请求回调，全部在主线程调用：先 onStart，再 onSuccess 或 onFailure 之一，最后 onFinish
 */
public abstract class AbStringHttpResponseListener {

    /** 请求发出之前 */
    public abstract void onStart();

    /**
     * HTTP 200 时调用
     *
     * @param statusCode HTTP 状态码
     * @param content    响应正文
     */
    public void onSuccess(int statusCode, String content) {
    }

    /**
     * 状态码不是 200，或连接、读写出错时调用
     *
     * @param statusCode HTTP 状态码，没有收到响应时为 0
     * @param content    响应正文，没有收到响应时为错误说明
     * @param error      错误
     */
    public abstract void onFailure(int statusCode, String content, Throwable error);

    /** 最后调用，不论成功失败 */
    public abstract void onFinish();
}
