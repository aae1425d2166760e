package com.bellelin.basdk.listener;

public interface ResponseListener2 {
}
