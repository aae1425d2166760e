/*
 * Sends blocking HTTP requests over java.net connections, returns the response body as a String,
 * and parses an app-description XML reply into a BAApp. httpGet puts param in the URL and httpPost
 * sends it as the body, both with fixed headers. postMultipart builds a multipart/form-data body
 * by hand: text fields first, then file parts. The three request methods print exceptions instead
 * of throwing them, so an empty response and a failure both come back as an empty string.
 * buildAuthParams reads the current login from the BAIMManager singleton and returns a query
 * fragment starting with '&', to be appended after other parameters.
 */
package com.bellelin.imm.util;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAApp;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * HttpUtils - HTTP 请求工具类
 */
public class HttpUtils {

    /**
     * 发送 GET 请求
     * @param url 请求地址
     * @param param 请求参数
     * @return 响应内容
     */
    public static String httpGet(String url, String param) {
        // in stays null until the response stream is opened, so the finally block closes it only
        // when the request got that far.
        BufferedReader  in     = null;
        String          result = "";

        try {

            // The query is joined with a literal '?', so param should carry no leading '?' and
            // already be in key=value&key=value form; url /a with param x=1 requests /a?x=1.
            String urlName = url + "?" + param;
            URL    realUrl = new URL(urlName);

            // 打开和URL之间的连接
            URLConnection conn = realUrl.openConnection();

            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

            // 建立实际的连接
            conn.connect();

            // 获取所有响应头字段
            Map<String, List<String>> map = conn.getHeaderFields();

            // 遍历所有的响应头字段
            for (String key : map.keySet()) {
                // Every response header name and its list of values is written to standard output
                // before the body is read.
                System.out.println(key + "--->" + map.get(key));
            }

            // 定义 BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));

            String line;

            // Lines are joined with no separator, so line breaks in the body are lost: a body of
            // "a\nb" gives "ab".
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            // After any failure the method still returns result, which holds the empty string or
            // the lines read before the failure.
            System.out.println("发送GET请求出现异常！" + e);
            e.printStackTrace();
        }       // 使用finally块来关闭输入流
                finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }

        return result;
    }

    /**
     * 发送 POST 请求
     * @param url 请求地址
     * @param param 请求参数
     * @return 响应内容
     */
    public static String httpPost(String url, String param) {
        PrintWriter     out     = null;
        BufferedReader  in      = null;
        String          result  = "";

        try {
            // Unlike httpGet, param goes in the request body rather than in the URL.
            URL                realUrl = new URL(url);

            // 打开和URL之间的连接
            URLConnection conn = realUrl.openConnection();

            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

            // 发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            // For an HttpURLConnection, setDoOutput(true) switches the default GET to POST, and it
            // must be set before getOutputStream is called.
            conn.setDoInput(true);

            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(conn.getOutputStream());

            // 发送请求参数
            out.print(param);

            // flush输出流的缓冲
            out.flush();

            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));

            String line;

            // As in httpGet, response lines are concatenated without separators.
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            System.out.println("发送 POST 请求出现异常！" + e);
            e.printStackTrace();
        }       // 使用finally块来关闭输出流和输入流
                finally {
                    // out is closed before in; only in.close can raise the caught IOException,
                    // because PrintWriter.close does not throw one.
                    try {
                        if (out != null) {
                            out.close();
                        }

                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

        return result;
    }

    /**
     * 发送一个 multipart/form-data POST 请求
     * @param formUrl        请求地址
     * @param formParamsText 表单文本参数
     * @return 响应内容
     */
    public static String postMultipart(String formUrl, Map<String, String> formParamsText) {
        return postMultipart(formUrl, formParamsText, null);
    }

    /**
     * As above, then one file part per entry of formParamsFile (field name to local path).
     */
    public static String postMultipart(String formUrl, Map<String, String> formParamsText, Map<String, String> formParamsFile) {
        String       result     = "";
        // The same fixed boundary goes into the Content-Type header and before every part, so both
        // uses must stay identical.
        String       BOUNDARY   = "---------------------------";    // 定义数据分隔线
        DataOutputStream dos    = null;
        HttpURLConnection conn  = null;
        InputStream      is     = null;

        try {
            URL url = new URL(formUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Connecting may take up to 5 seconds and each read may wait up to 30 seconds; a
            // timeout ends in the catch block with an empty result.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            dos = new DataOutputStream(conn.getOutputStream());

            // 处理文本字段
            if (formParamsText != null) {
                // All text parts are built in one buffer and written at once. Each part is CRLF,
                // '--' plus the boundary, CRLF, a Content-Disposition header, a blank line, then
                // the raw value. For {"a":"1"} that is "\r\n--" + BOUNDARY +
                // "\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1".
                StringBuffer sb = new StringBuffer();

                for (Map.Entry<String, String> entry : formParamsText.entrySet()) {
                    String inputName  = entry.getKey();
                    String inputValue = entry.getValue();

                    // Entries with a null value are skipped entirely, so no part at all is sent
                    // for them.
                    if (inputValue == null) {
                        continue;
                    }

                    sb.append("\r\n");
                    sb.append("--");
                    sb.append(BOUNDARY);
                    sb.append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"" + inputName + "\"" + "\r\n" + "\r\n");
                    sb.append(inputValue);
                }

                // getBytes() with no argument encodes with the platform default charset.
                dos.write(sb.toString().getBytes());
            }

            if (formParamsFile != null) {
                for (Map.Entry<String, String> entry : formParamsFile.entrySet()) {
                    // Each file is read whole into memory and written after its part header. The
                    // header names the field by the map key and the file by the last segment of
                    // its path. A missing or unreadable file throws IOException, which aborts the
                    // whole request.
                    java.io.File file = new java.io.File(entry.getValue());
                    dos.write(("\r\n--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes());
                    dos.write(java.nio.file.Files.readAllBytes(file.toPath()));
                }
            }

            // 写入结束分隔线
            dos.write(("\r\n--" + BOUNDARY + "--" + "\r\n").getBytes());
            // The closing delimiter adds '--' after the boundary. The stream is flushed and closed
            // before the response is requested.
            dos.flush();

            // 关闭流
            dos.close();

            // 获取响应的输入流对象
            is = conn.getInputStream();

            // 创建一字符串保存区
            StringBuffer sb     = new StringBuffer();
            String       ss     = null;

            // 使用读取流对象读取数据
            BufferedReader bu = new BufferedReader(new InputStreamReader(is));

            // Unlike httpGet and httpPost, each line keeps a trailing newline, so a non-empty
            // result ends with '\n'.
            while ((ss = bu.readLine()) != null) {
                sb.append(ss);
                sb.append("\n");
            }

            // result is assigned only after the whole body has been read, so any exception leaves
            // it as the empty string.
            result = sb.toString();
            bu.close();
        } catch (Exception e) {
            System.out.println("发送POST请求出错。" + formUrl);
            e.printStackTrace();
        } finally {
            // 断开连接
            if (conn != null) {
                // disconnect runs on both the success and the failure path.
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * 解析服务器返回的应用信息 XML
     * @param xml XML 字符串
     * @return BAApp 应用对象，解析出错时返回 null
     */
    public static BAApp parseAppXml(String xml) {
        // app stays null until an app_data start tag is seen. The method returns the last BAApp
        // created, or null when no app_data tag appears or the parser reports an error.
        BAApp                     app    = null;
        XmlPullParserFactory      parserFactory = null;
        XmlPullParser             parser  = null;

        try {

            // 创建Pull解析工厂
            parserFactory = XmlPullParserFactory.newInstance();
            parser        = parserFactory.newPullParser();
            parser.setInput(new StringReader(xml));

            // 获得事件的类型
            int eventType = parser.getEventType();

            // app_data must open before any of the recognised child tags, because the setters are
            // called on app without a null check. A non-numeric target_type makes Integer.valueOf
            // throw NumberFormatException, which is not caught here and reaches the caller.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();

                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    // Each app_data element replaces app, so when there are several, only the last
                    // one is returned.
                    if (name.equals("app_data")) {
                        app = new BAApp();
                    } else if (name.equals("app_name")) {
                        app.setAppName(parser.nextText());
                    } else if (name.equals("app_code")) {
                        app.setCode(parser.nextText());
                    } else if (name.equals("url_mobile")) {
                        app.setDownloadUrl(parser.nextText());
                    } else if (name.equals("target_type")) {
                        app.setTargetType(Integer.valueOf(parser.nextText()));
                    } else if (name.equals("icon")) {
                        app.setIconUrl(parser.nextText());
                    } else if (name.equals("title")) {
                        // title and app_name both set the app name, so whichever appears later in
                        // the document wins.
                        app.setAppName(parser.nextText());
                    } else if (name.equals("ext")) {
                        app.setAppExtra(parser.nextText());
                    } else if (name.equals("desc")) {
                        app.setAppDesc(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                }

                // 进入下一个元素并触发相应事件
                eventType = parser.next();
            }

            return app;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 构建认证参数字符串
     * @return 认证参数字符串
     */
    public static String buildAuthParams() {
        // Values are appended exactly as the login info returns them, with no URL encoding. The
        // leading '&' means the result must follow an existing parameter, for example a query
        // ending in ?a=1.
        StringBuilder params = new StringBuilder();

        params.append("&ssid=");
        params.append(BAIMManager.getInstance().getLoginInfo().getSessionID());
        params.append("&uid=");
        params.append(BAIMManager.getInstance().getLoginInfo().getUserID());
        params.append("&uname=");
        params.append(BAIMManager.getInstance().getLoginInfo().getUserName());
        params.append("&app_id=");
        // The app id is read from a named property of the login info rather than from a dedicated
        // getter.
        params.append(BAIMManager.getInstance().getLoginInfo().getProperty("appid"));
        params.append("&authen=");
        params.append(BAIMManager.getInstance().getLoginInfo().getAuthToken());

        return params.toString();
    }
}
