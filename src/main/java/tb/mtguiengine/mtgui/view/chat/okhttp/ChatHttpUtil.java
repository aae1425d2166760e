/*
 * Obtains IM login credentials from the site's REST API and hands them to the Jupiter chat client,
 * and registers IM users with the same API. Every request is signed the same way: a random nonce
 * below 10000 and the current millisecond time are sent along with siteToken, the MD5 hex of the
 * site secret resource followed by nonce and time. The two token methods send a GET built by
 * GetRequestUrlUtil. On a code-200 reply they parse the data into IMTokenResponse, start Jupiter
 * with the host and port taken from imMobileServer, store the chat identifiers and then call
 * loginJupiter on the chat module. All requests go out asynchronously through OkHttp's enqueue,
 * and failures are only logged.
 */
package tb.mtguiengine.mtgui.view.chat.okhttp;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.model.MtgUIMeetingConfig;
import tb.mtguiengine.mtgui.utils.SharedPereferencesUtils;
import tb.mtguiengine.mtgui.view.chat.IMtgMeetingChatModuleKit;
import tb.mtguiengine.mtgui.view.chat.jupiter.manager.Jupiter;

public class ChatHttpUtil {
    /**
     * Each path is appended directly to siteKey, which therefore acts as the API base URL as well
     * as being sent as a parameter.
     */
    private static final String GET_IMTOKEN_URL = "/api/v5.0/getImToken?";
    private static final String GET_IMTOKEN_BY_IMID_URL = "/api/v5.0/getImTokenByImId?";
    private static final String IMPORTS_IMUSER_URL = "/api/v5.0/importsImUser";

    /**
     * Requests an IM token for the current meeting participant, choosing the id it sends by
     * whether a user name is configured, and logs the chat module into Jupiter when the reply is
     * usable. Nothing is returned; the outcome arrives later in the OkHttp callback.
     */
    public static void getIMTokenRequest(final Context context, MtgUIMeetingConfig mMtgUIMeetingConfig, final IMtgMeetingChatModuleKit mMeetingChatModule, String siteKey) {
        String displayName = mMtgUIMeetingConfig.getDisplayName();
        String base64MeetingKey = mMtgUIMeetingConfig.getMeetingKey();
        // Decoding runs before the try block, so a meeting key that is not valid Base64 throws
        // straight to the caller instead of being printed; the decoded bytes are read with the
        // platform default charset.
        String meetingKey = new String(Base64.decode(base64MeetingKey.getBytes(), Base64.DEFAULT));//Base64解码并转换成字符串
        try {
            // The decoded meeting key is itself JSON; only its userId is used, and a missing
            // userId becomes 0 through optInt.
            JSONObject jsonObject = new JSONObject(meetingKey);
            String userName = mMtgUIMeetingConfig.getUserName();
            String url = siteKey + GET_IMTOKEN_URL;
            // The nonce ranges from 0 to 9999; combined with the time it makes each siteToken
            // differ between requests.
            String nonCe = String.valueOf(new SecureRandom().nextInt(10000));
            String curTime =  String.valueOf(System.currentTimeMillis());
            String siteToken = md5Decode32(context.getString(R.string.mtgui_site_secret) + nonCe + curTime);
            int site = 1;
            String meetingUserId = "" + jsonObject.optInt("userId");
            String userId = "";
            // Without a user name, a fresh id is made by appending the nonce digits to the time,
            // e.g. time 1000 and nonce 42 give 100042. With a user name, the meeting's userId is
            // sent instead.
            if (TextUtils.isEmpty(userName)) {
                userId = curTime + nonCe;
            } else {
                userId = meetingUserId;
            }

            OkHttpClient mOkHttpClient = new OkHttpClient.Builder().build();
            GetRequestUrlUtil getRequestUrlUtil = new GetRequestUrlUtil(new Builder().url(url)
                    .addParam("siteKey", siteKey)
                    .addParam("nonce", nonCe)
                    .addParam("curTime", curTime)
                    .addParam("siteToken", siteToken)
                    .addParam("id", userId)
                    .addParam("nickName", displayName)
                    .addParam("imAppId", context.getString(R.string.mtgui_im_app_id))
                    .addParam("site", site)
                    .addParam("userName", userName));
            String requestUrl = getRequestUrlUtil.buildGetRequestParam();
            //创建一个Request
            final Request request = new Request.Builder()
                    .header("content-type", "x-www-form-urlencoded")
                    .url(requestUrl)
                    .build();

            Call call = mOkHttpClient.newCall(request);
            // enqueue returns at once and the callbacks run on an OkHttp background thread; on
            // failure only a log line is written and nothing further happens.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException exception) {
                    Log.d("getIMTokenRequest", "onFailure");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() reads the whole body into memory and closes it, so the body can be
                    // consumed only this once.
                    String string = response.body().string();
                    Log.d("getIMTokenRequest", "onResponse");
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        int code = jsonObject.optInt("code");
                        // Any other code, or a reply without a code, which optInt turns into 0, is
                        // ignored without logging.
                        if (code == 200) {
                            String data = jsonObject.optString("data");
                            // data is read with optString and parsed again, which accepts it both
                            // as a nested object and as a JSON-encoded string.
                            JSONObject dataJson = new JSONObject(data);
                            IMTokenResponse mIMTokenResponse = new IMTokenResponse();
                            mIMTokenResponse = mIMTokenResponse.parseFromJSON(dataJson);

                            String[] split = mIMTokenResponse.imMobileServer.split("\\:");
                            if(split.length >= 3){
                                Jupiter.get().initJupiter((Application) context.getApplicationContext(), split[1].replaceAll("\\/",""), Integer.valueOf(split[2]), mIMTokenResponse.imMonitorServer);

                                // Each of the three chat ids defaults to -1 when its text is empty
                                // or fails to parse as a long, so setChatInfo always receives a
                                // number.
                                String mcChatIdText = mMtgUIMeetingConfig.getMcChatId();
                                Long mcChatId = -1L;
                                if(!TextUtils.isEmpty(mcChatIdText)){
                                    try {
                                        mcChatId = Long.parseLong(mcChatIdText);
                                    } catch (Exception ex) {
                                    }
                                }
                                String groupChatIdText = mMtgUIMeetingConfig.getGroupChatId();
                                Long groupChatId = -1L;
                                if(!TextUtils.isEmpty(groupChatIdText)){
                                    try {
                                        groupChatId = Long.parseLong(groupChatIdText);
                                    } catch (Exception ex) {
                                    }
                                }
                                String chatAskIdText = mMtgUIMeetingConfig.getChatAskId();
                                Long chatAskId = -1L;
                                if(!TextUtils.isEmpty(chatAskIdText)){
                                    try {
                                        chatAskId = Long.parseLong(chatAskIdText);
                                    } catch (Exception ex) {
                                    }
                                }

                                // Chat info is stored after initJupiter and before loginJupiter is
                                // called; the meeting's userId is passed here even when the
                                // generated time-and-nonce id was the one sent to the server.
                                Jupiter.get().setChatInfo( mIMTokenResponse.imUserId, mIMTokenResponse.imToken, meetingUserId, mcChatId, groupChatId, chatAskId);

                                mMeetingChatModule.loginJupiter();

                                // Only when no user name is configured is the returned imUserId
                                // persisted, keyed by siteKey.
                                if (TextUtils.isEmpty(userName)) {
                                    SharedPereferencesUtils.saveimUserId(context, siteKey, "" + mIMTokenResponse.imUserId);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON in the reply or in its data field ends handling here with
                        // a printed stack trace.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Failures while preparing the request, such as a decoded meeting key that is not
            // JSON, are printed and no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Requests an IM token for an already known imUserId rather than a user name or generated id.
     * The reply is handled like getIMTokenRequest's, except that the returned imUserId is not
     * saved.
     */
    public static void getIMTokenByImidRequest(final Context context, MtgUIMeetingConfig mMtgUIMeetingConfig, final IMtgMeetingChatModuleKit mMeetingChatModule, String siteKey ,String imUserId) {
        mMtgUIMeetingConfig.getDisplayName();
        String base64MeetingKey = mMtgUIMeetingConfig.getMeetingKey();
        String meetingKey = new String(Base64.decode(base64MeetingKey.getBytes(), Base64.DEFAULT));//Base64解码并转换成字符串
        try {
            JSONObject jsonObject = new JSONObject(meetingKey);

            // The meeting's userId is read here because setChatInfo needs it once the reply
            // arrives.
            String userId = "" + jsonObject.optInt("userId");

            String url = siteKey + GET_IMTOKEN_BY_IMID_URL;
            String nonCe = String.valueOf(new SecureRandom().nextInt(10000));
            String curTime =  String.valueOf(System.currentTimeMillis());
            String siteToken = md5Decode32(context.getString(R.string.mtgui_site_secret) + nonCe + curTime);
            int site = 1;
            OkHttpClient mOkHttpClient = new OkHttpClient.Builder().build();
            // Unlike getIMTokenRequest, no nickname, user name or id is sent; the user is
            // identified only by imUserId, alongside imAppId and the signing fields.
            GetRequestUrlUtil getRequestUrlUtil = new GetRequestUrlUtil(new Builder().url(url)
                    .addParam("imUserId", imUserId)
                    .addParam("imAppId", context.getString(R.string.mtgui_im_app_id))
                    .addParam("siteKey", siteKey)
                    .addParam("nonce", nonCe)
                    .addParam("curTime", curTime)
                    .addParam("siteToken", siteToken)
                    .addParam("site", site));
            String requestUrl = getRequestUrlUtil.buildGetRequestParam();
            //创建一个Request
            final Request request = new Request.Builder()
                    .header("content-type", "x-www-form-urlencoded")
                    .url(requestUrl)
                    .build();

            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException exception) {
                    Log.d("getIMTokenByImidRequest", "onFailure");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String string = response.body().string();
                    Log.d("getIMTokenByImidRequest", "onResponse");
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            String data = jsonObject.optString("data");
                            JSONObject dataJson = new JSONObject(data);
                            IMTokenResponse mIMTokenResponse = new IMTokenResponse();
                            mIMTokenResponse = mIMTokenResponse.parseFromJSON(dataJson);

                            // Same host and port split as in getIMTokenRequest: at least three
                            // ':'-separated parts are needed, or initialisation and login are
                            // skipped.
                            String[] split = mIMTokenResponse.imMobileServer.split("\\:");
                            if(split.length >= 3) {
                                Jupiter.get().initJupiter((Application) context.getApplicationContext(), split[1].replaceAll("\\/", ""), Integer.valueOf(split[2]), mIMTokenResponse.imMonitorServer);

                                String mcChatIdText = mMtgUIMeetingConfig.getMcChatId();
                                Long mcChatId = -1L;
                                if (!TextUtils.isEmpty(mcChatIdText)) {
                                    try {
                                        mcChatId = Long.parseLong(mcChatIdText);
                                    } catch (Exception ex) {
                                    }
                                }
                                String groupChatIdText = mMtgUIMeetingConfig.getGroupChatId();
                                Long groupChatId = -1L;
                                if (!TextUtils.isEmpty(groupChatIdText)) {
                                    try {
                                        groupChatId = Long.parseLong(groupChatIdText);
                                    } catch (Exception ex) {
                                    }
                                }
                                String chatAskIdText = mMtgUIMeetingConfig.getChatAskId();
                                Long chatAskId = -1L;
                                if (!TextUtils.isEmpty(chatAskIdText)) {
                                    try {
                                        chatAskId = Long.parseLong(chatAskIdText);
                                    } catch (Exception ex) {
                                    }
                                }

                                Jupiter.get().setChatInfo(mIMTokenResponse.imUserId, mIMTokenResponse.imToken, userId, mcChatId, groupChatId, chatAskId);


                                mMeetingChatModule.loginJupiter();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers an IM user with the server by POSTing a JSON body that carries the same signing
     * fields as the GET requests. The reply is only logged, so the caller learns nothing of the
     * outcome.
     */
    public static void importsImUser(Context context, int imUserId, String nickName, String siteKey) {
        String nonCe = String.valueOf(new SecureRandom().nextInt(10000));
        String curTime =  String.valueOf(System.currentTimeMillis());
        String siteToken = md5Decode32(context.getString(R.string.mtgui_site_secret) + nonCe + curTime);
        int site = 1;

        // imUserId and site go into the body as JSON numbers; all other fields go in as strings.
        JsonObject object = new JsonObject();
        object.addProperty("imUserId", imUserId);
        object.addProperty("nickName", nickName);
        object.addProperty("site", site);
        object.addProperty("siteKey", siteKey);
        object.addProperty("nonce", nonCe);
        object.addProperty("curTime", curTime);
        object.addProperty("siteToken", siteToken);
        String json = object.toString();


        final MediaType JSON
                = MediaType.parse("application/json; chatset=utf-8");
        RequestBody body = RequestBody.create(JSON,
                json);
        // No try block surrounds request building, so a siteKey that does not form a valid URL
        // makes Request.Builder.url throw to the caller.
        String url = siteKey + IMPORTS_IMUSER_URL ;
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        OkHttpClient mOkHttpClient = new OkHttpClient.Builder().build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                Log.d("importsImUser", "onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                // The raw response text is logged whatever its status code.
                Log.d("importsImUser", "onResponse:" + string);
            }
        });
    }


    /**
     * 计算字符串的MD5值
     * @param s 待计算的字符串
     * @return 32位小写十六进制MD5字符串
     */
    private static String md5Decode32(String s) {
        // Convert String to md5
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        }
        byte[] p_md5Data = new byte[0];
        try {
            // Encoding as UTF-8 makes the digest independent of the device's default charset.
            p_md5Data = m.digest(s.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }
        // Each of MD5's 16 digest bytes becomes two hex digits, giving a 32-character result.
        StringBuilder sbder = new StringBuilder(p_md5Data.length*2);
        for (byte byteb : p_md5Data) {
            // Masking turns the signed byte into 0..255, e.g. byte -1 becomes 255 and prints "ff"
            // rather than a negative hex value.
            int rb = byteb & 0xff;
            // Values below 16 would print as a single digit, so a leading zero is added: 10
            // becomes "0a" and the output length stays fixed.
            if(rb<16){
                sbder.append("0");
            }
            sbder.append(Integer.toHexString(rb));
        }
        return sbder.toString();

    }

}
