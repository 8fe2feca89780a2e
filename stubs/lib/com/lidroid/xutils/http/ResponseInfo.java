/*
 * Replacement of xUtils 2's com.lidroid.xutils.http.ResponseInfo (not served): the answer handed
 * to RequestCallBack.onSuccess; result is the body as a UTF-8 String, or the downloaded File.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    /**
     * Only result; xUtils adds statusCode.
     */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
