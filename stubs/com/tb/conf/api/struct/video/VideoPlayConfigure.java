package com.tb.conf.api.struct.video;

/** Stand-in for the native SDK's playback settings (passed through only). */
public class VideoPlayConfigure {
}
