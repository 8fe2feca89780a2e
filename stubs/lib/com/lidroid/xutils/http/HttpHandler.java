/*
 * Replacement of xUtils 2's com.lidroid.xutils.http.HttpHandler (not served): one running request
 * made by HttpUtils. It runs on a worker thread over HttpURLConnection and posts every callback to
 * the main looper; cancel() stops it and only onCancelled follows.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class HttpHandler<T> implements Runnable {

    private static final long PROGRESS_INTERVAL_MS = 100;

    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private final String target;
    private final boolean autoResume;
    private final boolean autoRename;
    private final int connectTimeout;
    private final int readTimeout;
    private final Handler main = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private volatile Future<?> future;
    private long lastProgressAt;
    private long lastProgressDone = -1;

    /** A request whose body is answered as a UTF-8 String, or, with target set, saved to that file. */
    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params,
                       RequestCallBack<T> callBack, String target, boolean autoResume, boolean autoRename,
                       int connectTimeout, int readTimeout) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.callBack = callBack;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }


    public void cancel() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
        Future<?> f = future;
        if (f != null) {
            f.cancel(true);
        }
        if (callBack != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onCancelled();
                }
            });
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Posts onStart, then runs the request on one of executor's threads. */
    public void startOn(ExecutorService executor) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        future = executor.submit(this);
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        try {
            final Object result = target == null ? fetchString() : fetchFile();
            post(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    callBack.onSuccess(new ResponseInfo<T>((T) result));
                }
            });
        } catch (final HttpException e) {
            fail(e, e.getMessage());
        } catch (final Exception e) {
            fail(new HttpException(e), e.getMessage());
        } finally {
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private void fail(final HttpException e, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, msg);
            }
        });
    }

    /** Posts r to the main looper; it runs only if the request was not cancelled meanwhile. */
    private void post(final Runnable r) {
        if (callBack == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    r.run();
                }
            }
        });
    }

    private void progress(final long total, final long current, final boolean uploading, boolean last) {
        long now = SystemClock.uptimeMillis();
        if (current == lastProgressDone || (!last && now - lastProgressAt < PROGRESS_INTERVAL_MS)) {
            return;
        }
        lastProgressAt = now;
        lastProgressDone = current;
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, uploading);
            }
        });
    }

    private HttpURLConnection open(String address) throws IOException {
        URL url = new URL(address);
        // setting: -Dxutils.host.<host>=<other host> sends a host the code names (a fixed address) elsewhere
        String host = System.getProperty("xutils.host." + url.getHost());
        if (host != null) {
            url = new URL(url.getProtocol(), host, url.getPort(), url.getFile());
        }
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        connection = c;
        if (cancelled) {
            throw new IOException("cancelled");
        }
        c.setConnectTimeout(connectTimeout);
        c.setReadTimeout(readTimeout);
        c.setUseCaches(false);
        if (params != null) {
            for (Map.Entry<String, String> h : params.getHeaders().entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        return c;
    }

    private String fetchString() throws IOException, HttpException {
        RequestParams p = params != null ? params : new RequestParams();
        HttpURLConnection c;
        if (method == HttpRequest.HttpMethod.GET) {
            String query = p.formEncoded();
            c = open(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query);
            c.setRequestMethod("GET");
        } else {
            c = open(url);
            c.setRequestMethod(method.name());
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", p.contentType());
            final long total = p.contentLength();
            c.setFixedLengthStreamingMode(total);
            OutputStream out = c.getOutputStream();
            try {
                p.writeBody(out, new RequestParams.Progress() {
                    @Override
                    public void wrote(long bytes) {
                        progress(total, bytes, true, bytes == total);
                    }
                });
            } finally {
                out.close();
            }
        }
        checkStatus(c);
        long total = c.getContentLengthLong();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        copy(c.getInputStream(), body, total, 0);
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    private File fetchFile() throws IOException, HttpException {
        File file = new File(target);
        long have = autoResume && file.isFile() ? file.length() : 0;
        HttpURLConnection c = open(url);
        c.setRequestMethod("GET");
        if (have > 0) {
            c.setRequestProperty("Range", "bytes=" + have + "-");
        }
        // Here a 416 answer to the Range request counts as success and hands back the file as it
        // stands, whereas xUtils 2 reports it through onFailure as an HttpException.
        if (have > 0 && c.getResponseCode() == 416) {
            // the file is already whole
            return file;
        }
        checkStatus(c);
        boolean append = have > 0 && c.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
        if (!append) {
            have = 0;
        }
        if (autoRename) {
            String name = fileNameOf(c.getHeaderField("Content-Disposition"));
            if (name != null) {
                File renamed = new File(file.getParentFile(), name);
                if (!append || renamed.equals(file)) {
                    file = renamed;
                }
            }
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        long length = c.getContentLengthLong();
        long total = length < 0 ? -1 : length + have;
        OutputStream out = new FileOutputStream(file, append);
        try {
            copy(c.getInputStream(), out, total, have);
        } finally {
            out.close();
        }
        return file;
    }

    private void checkStatus(HttpURLConnection c) throws IOException, HttpException {
        int code = c.getResponseCode();
        if (code >= 300) {
            String reason = c.getResponseMessage();
            throw new HttpException(code + (reason != null ? " " + reason : ""));
        }
    }

    private void copy(InputStream in, OutputStream out, long total, long done) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (cancelled) {
                    throw new IOException("cancelled");
                }
                out.write(buffer, 0, n);
                done += n;
                progress(total, done, false, false);
            }
        } finally {
            in.close();
        }
        progress(total, done, false, true);
    }

    private static String fileNameOf(String disposition) {
        if (disposition == null) {
            return null;
        }
        int i = disposition.indexOf("filename=");
        if (i < 0) {
            return null;
        }
        String name = disposition.substring(i + 9).trim();
        int end = name.indexOf(';');
        if (end >= 0) {
            name = name.substring(0, end).trim();
        }
        name = name.replace("\"", "");
        name = new File(name).getName();
        return name.isEmpty() ? null : name;
    }
}
