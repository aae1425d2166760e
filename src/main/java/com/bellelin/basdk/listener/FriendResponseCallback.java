package com.bellelin.basdk.listener;

public interface FriendResponseCallback {
}
