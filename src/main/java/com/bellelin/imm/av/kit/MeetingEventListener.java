/*
 * Receives meeting SDK events for one meeting and keeps the app's meeting state in step. Joining
 * sets MeetingManager.inMeeting and the application's in-calling flag. Leaving or closing clears
 * both and detaches this listener from MtgUISDK, and leaving also releases the kit one second
 * later. Share notifications go back to the SDK after only the meeting's creator has been allowed
 * to open the member picker.
 */
package com.bellelin.imm.av.kit;

import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import com.bellelin.basdk.BASdkHelper;
import com.bellelin.basdk.data.BAAVCmd;
import com.bellelin.imm.R;
import com.bellelin.imm.application.IMApplication;
import com.bellelin.imm.ui.view.BAMeetingMembersActivity;
import com.bellelin.imm.util.ToastUtils;

import tb.mtguiengine.mtgui.IMtgUIMeetingListener;
import tb.mtguiengine.mtgui.MtgUISDK;
import tb.mtguiengine.mtgui.model.MtgUIShareInfo;
import tb.mtguiengine.mtgui.model.MtgUser;

public class MeetingEventListener extends IMtgUIMeetingListener {

    /**
     * The command that started this meeting; MeetingManager.joinMeeting passes it in when it
     * installs this listener.
     */
    BAAVCmd cmd;

    public MeetingEventListener(BAAVCmd cmd){
        this.cmd = cmd;
    }

    @Override
    public void onMeetingJoined(long conf, MtgUser user) {//v会议加入成功回调
        Log.i("kkkkk", "onMeetingJoined: ");
        MeetingManager.inMeeting = true;

        IMApplication.getContext().setInCalling(true);
    }

    @Override
    public void onMeetingLeft(long conf) {//主动离会回调
        Log.i("kkkkk", "onMeetingLeft: ");
        MeetingManager.inMeeting = false;
        IMApplication.getContext().setInCalling(false);
        MtgUISDK.getInstance().setMeetingListener(null);
        //1 秒后反初始化 SDK
        new CountDownTimer(1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                IMApplication.mMeetingKit.release();
            }
        }.start();
    }

    @Override
    public void onMeetingDisconnect(long conf) {
    }

    @Override
    public void onMeetingClose(long conf) {//会议已关闭回调
        Log.i("kkkkk", "onMeetingClose: ");
        MeetingManager.inMeeting = false;
        IMApplication.getContext().setInCalling(false);
        MtgUISDK.getInstance().setMeetingListener(null);
        // After clearing state and removing the listener, leaves the meeting on this side.
        MtgUISDK.getInstance().leaveMeeting();
    }

    @Override
    public void onUserJoined(MtgUser user) {//v会议中对方进入回调
    }

    @Override
    public void onUserLeft(MtgUser user) {//v会议中对方离开回调
    }

    /**
     * 通知回调处理
     * @param m 通知类型
     * @param o MtgUIShareInfo 对象
     * @return 传入的MtgUIShareInfo对象
     */
    @Override
    public Object onNotification(int m, Object o){//会议通知回调
        Log.i("kkkkkk", "onNotification: ");
        // Any payload other than MtgUIShareInfo makes the SDK receive null back.
        if (!(o instanceof MtgUIShareInfo)) {
            return null;
        }
        MtgUIShareInfo shareInfo = (MtgUIShareInfo) o;
            String avatar = BASdkHelper.getInstance().getCurrentUser().getAvatar();
            // The current user's avatar slot holds their id; the creator is the meeting's sender.
            // A null current-user avatar throws here.
            if (avatar.equals(cmd.getSenderID())) { //判断是否为创建者
                Intent intent = new Intent(shareInfo.getActivity(), BAMeetingMembersActivity.class);
                // The picker gets the meeting's receivers, and the command object itself goes
                // under the MeetingID key.
                intent.putExtra("memberIDs", cmd.getReceiver());        //群成员
                intent.putExtra("MeetingID", cmd);//会议ID


                // Request code 200 marks the member picker's result for the sharing activity.
                shareInfo.getActivity().startActivityForResult(intent, 200);
            } else {
                // Non-creators only see a no-permission toast; the share info is still returned.
                ToastUtils.showToastRes(R.string.im_no_permission);

            }

        return shareInfo;
    }
}
