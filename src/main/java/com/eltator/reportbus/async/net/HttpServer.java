/*
 * Sends form-encoded POST requests with java.net and returns the response body as text. post
 * builds the body with form, writes it, accepts only status 200 and reads the whole reply. Every
 * IOException and every non-200 status is logged and returned as null, and the connection is
 * released in finally.
 */
package com.eltator.reportbus.async.net;

import com.eltator.reportbus.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单 POST，返回响应内容，失败返回 null
 */
public class HttpServer {

    public static String post(String url, Map<String, String> headers, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            // Built before connecting, so an encoding failure opens no connection.
            String body = form(params);
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each give up after 10 seconds with an IOException, which returns
            // null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (headers != null) {
                // Set after Content-Type, so a caller header with that name replaces the default.
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            try (OutputStream out = conn.getOutputStream()) {
                // try-with-resources closes the output stream, which completes the request body
                // before the status is read.
                out.write(body.getBytes("UTF-8"));
            }
            // Any other status, including other 2xx codes, returns null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.e("post " + url + " http " + conn.getResponseCode());
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Reads in 4 KB chunks until end of stream and decodes all the bytes as UTF-8 at
                // once, so a multibyte character split across chunks stays intact.
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } catch (IOException e) {
            Logger.e("post " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 表单编码 k=v&k2=v2，null 值为空
     */
    public static String form(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        // Pairs follow the map's iteration order; an empty map gives an empty string.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            String value = e.getValue() == null ? "" : e.getValue();
            // URLEncoder turns spaces into +, e.g. {a="1 2", b=null} gives a=1+2&b=.
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return body.toString();
    }
}
