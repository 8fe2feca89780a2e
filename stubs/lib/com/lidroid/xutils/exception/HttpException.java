/*
 * Replacement of xUtils 2's com.lidroid.xutils.exception.HttpException (not served): the error
 * handed to RequestCallBack.onFailure, for an HTTP error status or a failed connection.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    /**
     * No exception code is kept, unlike xUtils.
     */
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause.toString(), cause);
    }
}
