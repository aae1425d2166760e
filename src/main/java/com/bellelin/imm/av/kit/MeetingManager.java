/*
 * Creates and joins video meetings through a signed HTTP API and the MtgUISDK meeting UI. Each
 * request signs with an MD5 of the site secret, a random nonce and the current time, and posts a
 * form through HttpClient. Results come back through the MeetingCallbacks classes on OkHttp's
 * background thread. joinMeeting initializes the SDK lazily and reopens the meeting screen if a
 * meeting is already open. Otherwise it fetches permissionsInfo and hands it to
 * MtgUISDK.joinMeeting with a MeetingEventListener installed, and that listener sets and clears
 * the static inMeeting.
 */
package com.bellelin.imm.av.kit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.bellelin.basdk.data.BAAVCmd;
import com.bellelin.imm.av.util.Md5Util;
import com.bellelin.imm.av.net.HttpClient;

import java.io.IOException;
import java.security.SecureRandom;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import tb.mtguiengine.mtgui.MtgUISDK;
import tb.mtguiengine.mtgui.activity.MtgUIMeetingActivity;

public class MeetingManager implements MeetingCallbacks {

    /**
     * Static, so every MeetingManager and MeetingEventListener share one meeting state.
     */
    public static boolean inMeeting = false;
    /**
     * Set from meetingNo before the join request is sent, and reset to 0 when SDK initialization
     * fails.
     */
    public static long meetingId = 0;
    private String siteKey;
    private String siteSecret;
    private Context context;
    /**
     * Both paths are appended to siteKey, so siteKey holds the service's base URL as well as the
     * key sent in each form.
     */
    private String joinPath = "/api/v5.0/joinMeeting";
    private String createPath = "/api/v5.0/createMeeting";
    /**
     * The permissionsInfo from the last successful join, reused when the meeting screen is
     * reopened.
     */
    private String meetingConfig;
    /**
     * Set only by initSdk on result 0 and cleared by release.
     */
    private boolean initialized = false;

    public MeetingManager(Context context, String siteKey, String secret) {
        this.context = context;
        this.siteKey = siteKey;
        this.siteSecret = secret;

    }

    //初始化SDK
    public int initSdk() {
        Log.i("kkkkkk", "init: " + siteKey);
        int ret = MtgUISDK.getInstance().initUISDK(context.getApplicationContext(), siteKey);
        Log.i("kkkkkk", "init: " + ret);
        // Runs whatever initUISDK returned.
        MtgUISDK.getInstance().setOption(0, siteKey);
        // Only 0 marks the SDK as initialized. joinMeeting also accepts 8 without setting the
        // flag, so init is tried again on the next join.
        if (ret == 0) {
            initialized = true;
        }

        return ret;//初始化完成后，请根据返回值进行相应处理
    }


    // 反初始化 SDK
    public void release() {
        MtgUISDK.getInstance().unInitUISDK();
        initialized = false;
    }


    public void joinMeeting(BAAVCmd cmd, String meetingNo, String meetingPwd, String userName, String userDisplayName, int permission, JoinCallback callback) {
        if (!initialized) { //未初始化时先初始化
            int ret = initSdk();
            // Results 0 and 8 are accepted as usable, and any other code ends the join. For
            // example, 3 is reported as 会议sdk初始话错误:3.
            if (ret != 0 && ret != 8) {
                callback.onError("会议sdk初始话错误:"+ret);
                meetingId = 0;
                return;
            }
        }

        // When already in a meeting, this reopens the meeting screen and returns without
        // requesting a new join.
        if (inMeeting) {
            startMeetingActivity(meetingConfig, null, null, meetingId, null, null);
            callback.onSuccess();
            return;
        }

        String url = siteKey + joinPath;
        // nonce ranges from 0 to 9999, and curTime is epoch milliseconds. siteToken is the MD5 of
        // the secret, nonce and time joined as plain text, so secret S, nonce 42 and time 123 hash
        // "S42123".
        String nonce = String.valueOf(new SecureRandom().nextInt(10000));
        String curTime = String.valueOf(System.currentTimeMillis());
        String sign = Md5Util.md5(siteSecret + nonce + curTime);
        // Long.valueOf throws NumberFormatException for a non-numeric meetingNo before any request
        // is sent. Once set, the value stays even if the join fails later.
        meetingId = Long.valueOf(meetingNo);
        HttpClient.post(url,
                new FormBody.Builder()
                        .add("siteKey", siteKey)
                        .add("nonce", nonce)
                        .add("curTime", curTime)
                        .add("siteToken", sign)
                        .add("meetingId", meetingNo)
                        .add("meetingPwd", meetingPwd)
                        .add("userName", userName)
                        .add("userDisplayName", userDisplayName)
                        .add("getPermissions", "" + permission)
                        .build(), new Callback() {
                    // OkHttp runs these callbacks on a worker thread, so a caller that touches
                    // views has to post to the main thread.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i("kkkkkk", "join onFailure: ", e);
                        callback.onError("");
                    }

                    @Override
                    public void onResponse(Call call, Response response) {

                        String result = "";
                        try {
                            result = response.body().string();
                            Log.i("kkkkkk", "_requestJoinMeetingInfo result = " + result);
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.onError("");
                            return;
                        }

                        // fastjson returns null for empty text, which leads to an error with an
                        // empty message.
                        JSONObject json = JSONObject.parseObject(result);
                        if (json == null) {
                            callback.onError("");
                            return;
                        }

                        // Code 404 is reported as the meeting having ended; any other code except
                        // 200 passes the server's msg through.
                        if (json.getInteger("code") == 404) {
                            callback.onError("会议已结束");
                            return;
                        }
                        if (json.getInteger("code") != 200) {
                            callback.onError(json.getString("msg"));
                            return;
                        }
                        // If the code is 200 but permissionsInfo is missing, onError is
                        // called.
                        if (json != null && json.containsKey("permissionsInfo")) {
                            // Only the exact text "liveBroadcast":"1" with no spaces becomes a
                            // number; "0" and spaced forms stay strings.
                            meetingConfig = json.getString("permissionsInfo");
                            //将 liveBroadcast 的字符串值改为数字
                            meetingConfig = meetingConfig.replace("\"liveBroadcast\":\"1\"", "\"liveBroadcast\":1");
                            Log.i("kkkkkkk", "onResponse: meetingConfig=" + meetingConfig);
                            // The listener is installed before joinMeeting so it receives
                            // onMeetingJoined, and it carries cmd for the share permission check.
                            MtgUISDK.getInstance().setMeetingListener(new MeetingEventListener(cmd)); //设置回调监听
                            MtgUISDK.getInstance().joinMeeting(meetingConfig, null, null, meetingId, null, null);
                            // onSuccess means the join was handed to the SDK; inMeeting turns true
                            // only when the listener's onMeetingJoined runs.
                            callback.onSuccess();

                        } else {
                            callback.onError("");
                        }
                    }
                });
    }

    /**
     * Creates a meeting over HTTP without touching the SDK, so no initSdk is needed. The caller
     * gets the meetingId and roomId back and can then join.
     */
    public void createMeeting(String userName, String userDisplayName, String meetingTopic, String meetingPwd, CreateCallback callback) {
        String url = siteKey + createPath;
        String nonce = String.valueOf(new SecureRandom().nextInt(10000));
        String curTime = String.valueOf(System.currentTimeMillis());
        String sign = Md5Util.md5(siteSecret + nonce + curTime);
        // hostPwd is a fresh random number from 0 to 999999, sent as plain decimal without
        // padding, so 42 is sent as "42". It is not passed back to the caller.
        String hostPwd = String.valueOf(new SecureRandom().nextInt(1000000));
        HttpClient.post(url,
                new FormBody.Builder()
                        .add("siteKey", siteKey)
                        .add("nonce", nonce)
                        .add("curTime", curTime)
                        .add("siteToken", sign)
                        .add("userName", userName)
                        .add("userDisplayName", userDisplayName)
                        .add("meetingTopic", meetingTopic)
                        .add("meetingPwd", meetingPwd)
                        .add("hostPwd", hostPwd)
                        .build(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i("kkkkkk", "creat onFailure: ", e);
                        callback.onError("请求异常");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A failed body read reports the same error as a failed request.
                        String result;
                        try {
                            result = response.body().string();
                        } catch (IOException e) {
                            Log.i("kkkkkk", "creat onResponse: ", e);
                            callback.onError("请求异常");
                            return;
                        }
                        Log.i("kkkkkk", "creat onResponse: " + result);
                        JSONObject json = JSONObject.parseObject(result);
                        if (json == null) {
                            callback.onError("请求异常");
                            return;
                        }
                        // On code 200, meetingId and roomId are read as strings, and fastjson
                        // gives null for a missing key.
                        if (json.getInteger("code") == 200) {
                            callback.onSuccess(json.getString("meetingId"), json.getString("roomId"));
                        } else callback.onError(json.getString("msg"));
                    }
                });


    }

    @SuppressLint("WrongConstant")
    private void startMeetingActivity(String meetingConfig, String userName, String displayName, long meetingID, String meetingPwd, String option) {
        // Reopens the SDK's meeting activity with joinConf set to true. joinMeeting passes only
        // meetingConfig and meetingID, so the other extras are null.
        Intent intent = new Intent(context, MtgUIMeetingActivity.class);
        // NEW_TASK lets context be a non-activity context. setFlags replaces any earlier flags,
        // and NEW_DOCUMENT is then added on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putBoolean("joinConf", true);
        bundle.putString("meetingConfig", meetingConfig);
        bundle.putString("userName", userName);
        bundle.putString("displayName", displayName);
        bundle.putLong("meetingID", meetingID);
        bundle.putString("meetingPwd", meetingPwd);
        bundle.putString("option", option);

        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        context.startActivity(intent);
    }

}
