/*
 * Network helpers for the SDK: a connectivity check, a form POST that returns the open connection
 * for the caller to read, and a reader that drains a stream into a UTF-8 string. UserWrapper
 * chains sendPostRequest and read2String on a background thread.
 */
package com.bp.sdkplatform.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {
    /**
     * 是否有可用网络
     */
    public static boolean checkNetWorkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network (null info) counts as offline, and so does a network that is present
        // but not connected.
        return info != null && info.isConnected();
    }

    /**
     * 以表单形式POST参数，返回连接
     * 
     * @param encoding
     *            参数编码，null为UTF-8
     */
    public static HttpURLConnection sendPostRequest(String path,
            Map<String, String> params, String encoding) throws IOException {
        // A null encoding means UTF-8 for both the URL-encoding of values and the body bytes.
        if (encoding == null) {
            encoding = "UTF-8";
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Pairs are joined as key=value with & between them, in the map's iteration order.
            // Only values are URL-encoded; keys go in as they are. For example, {phone=138 00}
            // gives phone=138+00. An empty map sends an empty body, and a null value makes
            // URLEncoder throw.
            body.append(body.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                    .append(URLEncoder.encode(entry.getValue(), encoding));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        // Connect and read each wait at most 10 seconds before throwing.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing the body sends the request. The reply is read later through the returned
        // connection, and for a status of 400 or above getInputStream throws.
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes(encoding));
        out.close();
        return conn;
    }

    public static HttpURLConnection sendPostRequestMixed(String path,
            Map<String, String> params, String encoding) throws IOException {
        return sendPostRequest(path, params, encoding);
    }

    public static String read2String(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) != -1;) {
            bytes.write(buf, 0, n);
        }
        in.close();
        // The bytes are decoded as UTF-8 whatever charset the reply declares. The stream is closed
        // after a full read, but not when read throws.
        return bytes.toString("UTF-8");
    }
}
