/*
 * Pairs one user with the state of their part in a call: joined, invite time, and loaded, muted
 * and speaking flags. The user is fixed at construction because the class has no setter for it.
 */
package com.bellelin.basdk.data;

/**
 * A user in a call or meeting: whether they joined, when they were invited, and their state.
 */
public class MeetingMember {
    private BAUser user;
    private boolean joined;
    /**
     * Stays 0 unless the three-argument constructor or setInviteTime sets it. The two-argument
     * constructor leaves it unset.
     */
    private long inviteTime;
    private boolean loaded;
    private boolean muted;
    private boolean speaking;

    public MeetingMember(BAUser user, boolean joined) {
        this.user = user;
        this.joined = joined;
    }

    public MeetingMember(BAUser user, boolean joined, long inviteTime) {
        // Chains to the two-argument constructor so that user and joined are set in one place,
        // then adds the time.
        this(user, joined);
        this.inviteTime = inviteTime;
    }

    public BAUser getUser() {
        return user;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public long getInviteTime() {
        return inviteTime;
    }

    public void setInviteTime(long inviteTime) {
        this.inviteTime = inviteTime;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void setSpeaking(boolean speaking) {
        this.speaking = speaking;
    }
}
