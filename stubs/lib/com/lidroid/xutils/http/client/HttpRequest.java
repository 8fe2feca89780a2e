/*
 * Replacement of xUtils 2's com.lidroid.xutils.http.client.HttpRequest (not served): holds the
 * request method names that HttpUtils.send takes.
 */
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        /**
         * xUtils has more methods.
         */
        GET, POST
    }
}
