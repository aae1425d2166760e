package com.tb.conf.api.struct.video;

/** Stand-in for the native SDK's primary video record (passed through only). */
public class TBConfPrimaryVideoInfo {
}
