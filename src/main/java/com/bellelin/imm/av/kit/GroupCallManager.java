/*
 * Tracks the members of a group audio call and relays SccEngine callbacks to one
 * GroupCallListener, reporting each member by its index in the shared members list. callType
 * decides how a joining user is matched or appended. A self-reposting handler task runs about once
 * a second and drops invited members who have not joined within 15 seconds; in floating mode it
 * updates the floating window's clock instead of notifying the listener. callType and the listener
 * must be set before engine callbacks arrive, because the handlers use both without null checks;
 * reset stops the task and clears per-call state.
 */
package com.bellelin.imm.av.kit;

import android.os.Handler;

import com.bellelin.basdk.data.BAAVCmd;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.data.MeetingMember;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.util.Logger;
import com.bellelin.imm.R;
import com.bellelin.imm.application.IMApplication;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tb.sccengine.scc.ISccEngineEvHandler;
import tb.sccengine.scc.SccEngine;

public class GroupCallManager extends ISccEngineEvHandler {

    /**
     * Indices passed to the listener are positions in this list at the moment of the event, so the
     * listener must mirror the same additions and removals.
     */
    public List<MeetingMember> members = new ArrayList<>();
    /**
     * Only "CREATE", "JOIN" and "INVITED" are handled; any other value reaches no listener call,
     * and null makes the switch throw.
     */
    public String callType;
    public String roomId;
    public String callerId;
    public String creatorId;
    public String memberIds;
    public String groupId;
    public BAAVCmd currentCmd;
    public boolean isFloatingMode = false;
    /**
     * Zero means the call clock has not started, and getElapsedSeconds returns 0.
     */
    public long startTime = 0;
    public boolean isCallStarted = false;
    private static GroupCallManager instance;
    private AVGroupFloatService floatService;
    private MemberTimeoutTask timeoutTask;
    /**
     * Allows only one timeout task per call until reset sets this back to true.
     */
    private boolean canStartTimeout = true;
    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that first calls
     * getInstance.
     */
    private Handler handler = new Handler();
    public GroupCallListener listener;

    private GroupCallManager() {
    }

    /**
     * Lazily creates the single instance, with a second null check inside the lock.
     */
    public static GroupCallManager getInstance() {
        if (instance == null) {
            synchronized (GroupCallManager.class) {
                if (instance == null) {
                    instance = new GroupCallManager();
                }
            }
        }
        return instance;
    }

    public AVGroupFloatService getGroupFloatService() {
        return floatService;
    }

    public void setGroupFloatService(AVGroupFloatService groupFloatService) {
        this.floatService = groupFloatService;
    }

    @Override
    public void onJoinRoom(long joinedRoomId, int uid, int result) {
        super.onJoinRoom(joinedRoomId, uid, result);

        if (result == 0) {
            //根据房间类型处理房间
            switch (callType) {
                case "CREATE":
                    roomId = String.valueOf(joinedRoomId);
                    for (int j = 0; j < members.size(); j++) {
                        members.get(j).setInviteTime(System.currentTimeMillis());
                    }
                    listener.onJoinSuccess(joinedRoomId, uid, result);
                    break;
                case "JOIN":
                    listener.onJoinSuccess(joinedRoomId, uid, result);
                    break;
                case "INVITED":
                    listener.onJoinSuccess(joinedRoomId, uid, result);
                    break;
            }
        } else {
            ToastUtils.showToastRes(R.string.im_join_room_fail);
        }
        SccEngine.shareInstance().startAudio();
    }

    @Override
    public void onRoomReady() {
        super.onRoomReady();
        Logger.log("BAonRoomReady");
        listener.onRoomReady();
    }

    @Override
    public void onLeaveRoom(int reason) {
        super.onLeaveRoom(reason);
    }

    @Override
    public void onUserJoin(int uid, String name, String extra) {
        super.onUserJoin(uid, name, extra);
        Logger.log("有人加入房间 ID：" + uid);

        switch (callType) {
            case "CREATE":
                int k = 0;
                for (int j = 0; j < members.size(); j++) {
                    Logger.log("遍历：" + members.get(j).getUser().getID() + "    加入的用户ID：" + uid);
                    if (members.get(j).getUser().getID().equals(Integer.toString(uid))){
                        members.get(j).setJoined(true);
                        listener.onMemberJoined(uid, name, extra, j, false);
                    } else{
                        k++;
                    }
                }
                if (k == members.size()){
                    BAUser user = BADataHelper.getUserById(IMApplication.getContext(), String.valueOf(uid));
                    if (user != null) {
                        members.add(new MeetingMember(user, true));
                        listener.onMemberJoined(uid, name, extra, members.size() - 1, true);
                    }
                }
                break;
            case "JOIN":
                // For "JOIN", the user is appended without checking whether the list already holds
                // them.
                BAUser user = BADataHelper.getUserById(IMApplication.getContext(), String.valueOf(uid));
                if (user != null) {
                    members.add(new MeetingMember(user,true));
                    listener.onMemberJoined(uid, name, extra, members.size() - 1, true );
                }
                break;
            case "INVITED":
                // For "INVITED", the local user's own join event is ignored.
                if (ImConfig.getInstance().getUserId().equals(String.valueOf(uid))) {
                    return;
                }
                BAUser user1 = BADataHelper.getUserById(IMApplication.getContext(), String.valueOf(uid));
                if (user1 != null) {
                    members.add(new MeetingMember(user1, true));
                    listener.onMemberJoined(uid, name, extra, members.size() - 1, true);
                }
                break;
        }
    }

    @Override
    public void onUserLeave(int uid, int reason) {
        super.onUserLeave(uid, reason);
        for (int j = 0; j < members.size(); j++) {
            if (members.get(j).getUser().getID().equals(Integer.toString(uid))) {
                members.remove(j);
                listener.onMemberLeft(uid, reason, j);
            }
        }
    }

    @Override
    public void onUserAudioStart(int uid) {
        super.onUserAudioStart(uid);
        SccEngine.shareInstance().subscribeAudio(uid);
    }

    @Override
    public void onUserAudioStop(int uid) {
        super.onUserAudioStop(uid);
        for (int j = 0; j < members.size(); j++) {
            if (members.get(j).getUser().getID().equals(String.valueOf(uid))) {
                listener.onMemberAudioStopped(uid, j);
            }
        }
    }


    @Override
    public void onUserVideoStart(int uid, String sourceId) {
        super.onUserVideoStart(uid, sourceId);
    }

    @Override
    public void onUserVideoStop(int uid, String sourceId) {
        super.onUserVideoStop(uid, sourceId);
    }

    @Override
    public void onUserAudioVolumeIndication(int uid, int volume) {
        super.onUserAudioVolumeIndication(uid, volume);

        // Runs only outside floating mode. At or above 35 the member is marked speaking, otherwise
        // not, and the listener is called on every indication, not only on changes.
        if (!isFloatingMode) {
            for (int b = 0; b < members.size(); b++) {
                if (members.get(b).getUser().getID().equals(String.valueOf(uid))) {
                    if (volume >= 35) {
                        members.get(b).setSpeaking(true);
                        listener.onMemberSpeakingChanged(b,true);
                    } else {
                        members.get(b).setSpeaking(false);
                        listener.onMemberSpeakingChanged(b, false);
                    }
                }
            }
        }
    }

    /**
     * Example: a member invited at time t who has not joined is removed on the first tick at or
     * after t + 15000 ms. The i-- makes the loop check the element that shifted into that slot.
     */
    private class MemberTimeoutTask implements Runnable {
        @Override
        public void run() {
            if (!isFloatingMode) {
                listener.onTimerTick();
                for (int i = 0; i < members.size(); i++) {
                    if (!members.get(i).isJoined() && System.currentTimeMillis() - members.get(i).getInviteTime() >= 1000 * 15) {
                        members.remove(i);
                        listener.onMemberTimeout(i);
                        i--;
                    }
                }
            } else if (floatService != null && floatService.audioView != null) {
                // In floating mode, the clock text is updated and removals happen inside the
                // posted runnable, without telling the listener.
                floatService.audioView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (floatService == null || floatService.audioView == null) {
                            return;
                        }
                        floatService.audioView.timeText.setText(formatDuration(getElapsedSeconds()));
                        for (int i = 0; i < members.size(); i++) {
                            if (!members.get(i).isJoined() && System.currentTimeMillis() - members.get(i).getInviteTime() >= 1000 * 15) {
                                members.remove(i);
                                i--;
                            }
                        }
                    }
                });
            }
            // Reposts itself every 1000 ms until reset removes it from the handler.
            handler.postDelayed(this, 1000);
        }
    }

    public void startTimeoutTask() {
        // The first call posts the task at once; later calls do nothing until reset.
        if (canStartTimeout) {
            canStartTimeout = false;
            if (timeoutTask == null) {
                timeoutTask = new MemberTimeoutTask();
                handler.postDelayed(timeoutTask, 0);
            }
        }
    }

    public static String formatDuration(int seconds) {
        // Example: 3725 seconds gives "01:02:05", and 59 gives "00:59".
        int second = seconds % 60;
        int minute = seconds / 60 % 60;
        int hour = seconds / 3600 % 60;

        if (hour == 0) {
            return padTwoDigits(minute) + ":" + padTwoDigits(second);
        } else {
            return padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
        }
    }

    public static String padTwoDigits(int num) {
        return String.format(Locale.getDefault(), "%02d", num);
    }

    public int getElapsedSeconds() {
        // Truncates to whole seconds and returns 0 until startTime is set.
        return startTime == 0 ? 0 : (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    public List<MeetingMember> getMembers() {
        // Returns the live list, so callers see, and can affect, the same members the callbacks
        // change.
        return members;
    }

    /**
     * Each index argument refers to a position in members as it stood when the event fired.
     */
    public interface GroupCallListener {
        void onRoomReady();

        void onMemberTimeout(int position);

        void onMemberSpeakingChanged(int position, boolean isSpeaking);

        void onMemberAudioStopped(int uid, int index);

        void onMemberLeft(int uid, int reason, int index);

        void onMemberJoined(long uid, String name, String extra, int index, boolean isNewMember);

        void onJoinSuccess(long joinedRoomId, int uid, int result);

        void onTimerTick();
    }

    public void setListener(GroupCallListener listener) {
        this.listener = listener;
    }

    /**
     * Stops the timeout task and clears per-call state. callType, the id fields other than roomId
     * and groupId, and listener keep their values.
     */
    public void reset() {
        isFloatingMode = false;
        startTime = 0;
        isCallStarted = false;
        canStartTimeout = true;
        currentCmd = null;
        roomId = null;
        groupId = null;
        // The task is removed while its reference is still held, which stops the reposting loop
        // before the reference is cleared.
        handler.removeCallbacks(timeoutTask);
        timeoutTask = null;
        members.clear();
    }
}
