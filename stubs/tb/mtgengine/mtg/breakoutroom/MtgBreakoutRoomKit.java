package tb.mtgengine.mtg.breakoutroom;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import tb.mtgengine.mtg.IMtgBreakoutRoomEvHandler;

/**
 * Stand-in for the native meeting engine's breakout-room kit. It keeps the rooms of the meeting
 * and who is assigned to each (set up through addBreakoutRoom and assignUser), lists them to the
 * handler, and issues the meeting config for joining a room (room 0: the main meeting). Results
 * reach the handler on the main thread.
 */
public class MtgBreakoutRoomKit {
    private static final MtgBreakoutRoomKit sInstance = new MtgBreakoutRoomKit();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<MtgBreakoutRoom> mRooms = new ArrayList<>();
    private final ArrayList<MtgBreakoutRoomUser> mUsers = new ArrayList<>();
    private IMtgBreakoutRoomEvHandler mHandler;
    private long mMeetingId;
    private long mServerTime;
    private String mSiteUrl;
    private boolean mCreated;

    public static MtgBreakoutRoomKit shareInstance() {
        return sInstance;
    }

    public void create() {
        mCreated = true;
    }

    /** The meeting is over: its rooms go too. */
    public void destroy() {
        mCreated = false;
        mHandler = null;
        mRooms.clear();
        mUsers.clear();
    }

    public void setEventHandler(IMtgBreakoutRoomEvHandler handler) {
        mHandler = handler;
    }

    public void setMeetingId(long meetingId) {
        mMeetingId = meetingId;
    }

    public void setServerTime(long serverTime) {
        mServerTime = serverTime;
    }

    public void setSiteUrl(String siteUrl) {
        mSiteUrl = siteUrl;
    }

    /** Adds (or renames) a room of the current meeting. */
    public void addBreakoutRoom(int roomId, String roomName) {
        for (MtgBreakoutRoom room : mRooms) {
            if (room.breakoutRoomID == roomId) {
                room.breakoutRoomName = Uri.encode(roomName);
                return;
            }
        }
        MtgBreakoutRoom room = new MtgBreakoutRoom();
        room.breakoutRoomID = roomId;
        room.breakoutRoomName = Uri.encode(roomName);
        mRooms.add(room);
    }

    /** Puts a user (by IM user id) in a room; room 0 takes them back to the main meeting. */
    public void assignUser(long imUserId, int roomId) {
        for (MtgBreakoutRoomUser user : mUsers) {
            if (user.userID == imUserId) {
                user.breakoutRoomID = roomId;
                return;
            }
        }
        MtgBreakoutRoomUser user = new MtgBreakoutRoomUser();
        user.userID = imUserId;
        user.breakoutRoomID = roomId;
        mUsers.add(user);
    }

    public void getBreakoutRoomInfo() {
        final ArrayList<MtgBreakoutRoom> rooms = new ArrayList<>(mRooms);
        final ArrayList<MtgBreakoutRoomUser> users = new ArrayList<>(mUsers);
        post(new Runnable() {
            @Override
            public void run() {
                mHandler.onGetBreakoutRoom(rooms, users);
            }
        });
    }

    /**
     * Issues the config to join roomId (0: the main meeting); error 10105 when the room does not
     * exist.
     */
    public void getBreakoutRoomMeetingToken(int roomId, int imUserId, String userName, String displayName, int uid) {
        boolean exists = roomId == 0;
        for (MtgBreakoutRoom room : mRooms) {
            exists |= room.breakoutRoomID == roomId;
        }
        if (!mCreated || !exists) {
            post(new Runnable() {
                @Override
                public void run() {
                    mHandler.onBreakoutRoomError(10105);
                }
            });
            return;
        }
        final JSONObject config = new JSONObject();
        try {
            config.put("meetingToken", "breakout:" + mMeetingId + ":" + roomId + ":" + imUserId);
            config.put("meetingId", mMeetingId);
            config.put("groupMeetingId", roomId == 0 ? 0 : mMeetingId * 1000 + roomId);
            config.put("userName", userName);
            config.put("displayName", displayName);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                mHandler.onBreakoutRoomMeetingToken(config.toString());
            }
        });
    }

    private void post(final Runnable r) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mHandler != null) {
                    r.run();
                }
            }
        });
    }
}
