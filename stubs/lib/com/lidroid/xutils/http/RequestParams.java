/*
 * Replacement of xUtils 2's com.lidroid.xutils.http.RequestParams (not served): the parameters of
 * one request. Text only goes as application/x-www-form-urlencoded (UTF-8); once a file is added
 * the body is multipart/form-data with the text parameters as text parts.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RequestParams {

    /** One body parameter: a text value or a file (with its content type). */
    static final class Part {
        final String name;
        final String value;
        final File file;
        final String mimeType;

        Part(String name, String value, File file, String mimeType) {
            this.name = name;
            this.value = value;
            this.file = file;
            this.mimeType = mimeType;
        }
    }

    private final List<Part> parts = new ArrayList<Part>();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private String boundary;

    public RequestParams() {
    }

    public void addBodyParameter(String name, String value) {
        parts.add(new Part(name, value, null, null));
    }

    public void addBodyParameter(String name, File file) {
        addBodyParameter(name, file, "application/octet-stream");
    }

    public void addBodyParameter(String name, File file, String mimeType) {
        parts.add(new Part(name, null, file, mimeType));
    }

    public void addHeader(String name, String value) {
        // A header added again under the same name replaces the earlier value here, while xUtils
        // 2's addHeader keeps both and only its setHeader replaces.
        headers.put(name, value);
    }

    /** The text parameters by name (a later value of the same name wins); files are left out. */
    public Map<String, String> getStringParams() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Part p : parts) {
            if (p.file == null) {
                map.put(p.name, p.value);
            }
        }
        return map;
    }

    Map<String, String> getHeaders() {
        return headers;
    }

    boolean isMultipart() {
        for (Part p : parts) {
            if (p.file != null) {
                return true;
            }
        }
        return false;
    }

    /** The text parameters as name=value&... in UTF-8 URL encoding. */
    String formEncoded() {
        StringBuilder sb = new StringBuilder();
        for (Part p : parts) {
            if (p.file != null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(p.name)).append('=').append(encode(p.value == null ? "" : p.value));
        }
        return sb.toString();
    }

    String contentType() {
        if (isMultipart()) {
            return "multipart/form-data; boundary=" + boundary();
        }
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** Length of the body that writeBody writes. */
    long contentLength() {
        if (!isMultipart()) {
            return formEncoded().getBytes(StandardCharsets.UTF_8).length;
        }
        long length = 0;
        for (Part p : parts) {
            length += partHead(p).length;
            length += p.file != null ? p.file.length() : bytes(p.value).length;
            length += 2;
        }
        return length + closing().length;
    }

    /** Writes the body, telling progress the bytes written so far after each chunk. */
    void writeBody(OutputStream out, Progress progress) throws IOException {
        if (!isMultipart()) {
            byte[] body = formEncoded().getBytes(StandardCharsets.UTF_8);
            out.write(body);
            progress.wrote(body.length);
            return;
        }
        long written = 0;
        byte[] buffer = new byte[16 * 1024];
        for (Part p : parts) {
            byte[] head = partHead(p);
            out.write(head);
            written += head.length;
            if (p.file != null) {
                InputStream in = new FileInputStream(p.file);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        written += n;
                        progress.wrote(written);
                    }
                } finally {
                    in.close();
                }
            } else {
                byte[] value = bytes(p.value);
                out.write(value);
                written += value.length;
            }
            out.write(CRLF);
            written += 2;
            progress.wrote(written);
        }
        byte[] end = closing();
        out.write(end);
        progress.wrote(written + end.length);
    }

    interface Progress {
        void wrote(long bytes);
    }

    private static final byte[] CRLF = {'\r', '\n'};

    private String boundary() {
        if (boundary == null) {
            boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
        }
        return boundary;
    }

    private byte[] partHead(Part p) {
        StringBuilder sb = new StringBuilder();
        sb.append("--").append(boundary()).append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"").append(p.name).append('"');
        if (p.file != null) {
            sb.append("; filename=\"").append(p.file.getName()).append('"').append("\r\n");
            sb.append("Content-Type: ").append(p.mimeType).append("\r\n");
            sb.append("Content-Transfer-Encoding: binary\r\n");
        } else {
            sb.append("\r\n");
            sb.append("Content-Type: text/plain; charset=UTF-8\r\n");
        }
        sb.append("\r\n");
        return bytes(sb.toString());
    }

    private byte[] closing() {
        return bytes("--" + boundary() + "--\r\n");
    }

    private static byte[] bytes(String s) {
        return (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
