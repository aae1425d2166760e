package com.tb.conf.api.struct.video;

/** Stand-in for the native SDK's video synchronisation record (passed through only). */
public class ScreenProperty {
}
