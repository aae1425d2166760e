/*
 * Performs a blocking HTTP GET with the query string appended to the URL, reads the whole body
 * into memory and returns it decoded as UTF-8. A response whose Content-Encoding contains gzip is
 * read through a GZIP decoder. Every failure is caught and logged rather than thrown, so on error
 * the caller gets an empty string.
 */
package com.bellelin.basdk.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * 发送HTTP请求的工具类
 */
public class HttpUtils {
    public static String httpGet(String url, String params) {
        StringBuilder result = new StringBuilder();
        InputStream inStream = null;

        try {
            // params is appended exactly as given after a '?', so it must already be URL-encoded;
            // an empty params still leaves a trailing '?'.
            String urlNameString = url + "?" + params;
            Logger.debug("请求地址：" + urlNameString);
            URL realUrl = new URL(urlNameString);
            // 打开和URL之间的连接
            URLConnection connection = realUrl.openConnection();

            // 设置通用的请求属性
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // Only the connect timeout is set, so reading the body can block with no time limit.
            connection.setConnectTimeout(5000);

            // 建立实际的连接
            connection.connect();

            // 获取所有响应头字段
            Map<String, List<String>> map = connection.getHeaderFields();
            // 遍历所有的响应头字段
            for (String key : map.keySet()) {
                System.out.println(key + "--->" + map.get(key));
            }

            String contentType = connection.getContentEncoding();
            inStream = connection.getInputStream();
            if(contentType != null && contentType.contains("gzip")) {
                inStream = new GZIPInputStream(connection.getInputStream());
            }

            int len = 0;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1. An EOFException, which a gzip
            // stream throws on truncated data, is treated the same as end of stream, so the bytes
            // read so far are kept.
            while (true) {
                try {
                    len = inStream.read(buffer);
                } catch (EOFException ex) {
                    len = -1;
                }
                if (len == -1) {
                    break;
                }
                output.write(buffer, 0, len);
            }
            // result is filled only after the whole body has been read, so an exception part-way
            // through leaves the returned string empty.
            result.append(new String(output.toString("UTF-8")));
        } catch (Exception e) {
            System.out.println("发送GET请求出现异常！" + e);
            Log.e("BAHttpRequest", "发送GET请求出现异常 ", e);

            e.printStackTrace();
        }
        // 使用finally块来关闭输入流
        finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result.toString();
    }
}
