/*
 * Replacement of xUtils 2's com.lidroid.xutils.HttpUtils (not served): sends a request, or
 * downloads a file, over HttpURLConnection on a worker thread and answers through the
 * RequestCallBack on the main looper (an HTTP error status or a failed connection reaches
 * onFailure).
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUtils {

    private static final int TIMEOUT_MS = 15 * 1000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils #" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    public HttpUtils() {
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        return execute(new HttpHandler<T>(method, url, params, callBack, null, false, false,
                TIMEOUT_MS, TIMEOUT_MS));
    }

    /**
     * Saves the body at url to target. autoResume asks only for the missing tail of a file already
     * there; autoRename takes the file name the server gives (Content-Disposition).
     */
    public HttpHandler<java.io.File> download(String url, String target, boolean autoResume, boolean autoRename,
                                              RequestCallBack<java.io.File> callBack) {
        return execute(new HttpHandler<java.io.File>(HttpRequest.HttpMethod.GET, url, null, callBack, target,
                autoResume, autoRename, TIMEOUT_MS, TIMEOUT_MS));
    }

    private <T> HttpHandler<T> execute(HttpHandler<T> handler) {
        handler.startOn(EXECUTOR);
        return handler;
    }
}
