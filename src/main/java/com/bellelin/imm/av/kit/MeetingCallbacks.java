/*
 * Holds the result callbacks that MeetingManager reports to: join success or error, and create
 * success with meeting and room ids.
 */
package com.bellelin.imm.av.kit;

public interface MeetingCallbacks {
    abstract class JoinCallback {

        public abstract void onSuccess();

        public abstract void onError(String msg);

    }


    abstract class CreateCallback {

        public abstract void onSuccess(String meetingId, String roomId);

        public abstract void onError(String msg);

    }
}
