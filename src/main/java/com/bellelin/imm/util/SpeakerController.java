/*
 * raiseCallVolume turns the speakerphone off, enters communication mode, saves the music-stream
 * volume and raises it to maximum. restoreVolume puts the saved level back, and resetAudioRoute
 * returns to normal mode with the speakerphone on.
 */
package com.bellelin.imm.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * SpeakerController - 扬声器控制工具类
 */
public class SpeakerController {

    private Context context;
    /**
     * Each call to raiseCallVolume overwrites this value, so calling it twice saves the
     * already-raised maximum.
     */
    private int     savedVolume = -1;

    public SpeakerController(Context context) {
        this.context = context;
    }

    /**
     * 提高通话音量
     */
    public void raiseCallVolume() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.setSpeakerphoneOn(false);
        am.setMode(AudioManager.MODE_IN_COMMUNICATION);

        int streamType = AudioManager.STREAM_MUSIC;
        int max        = am.getStreamMaxVolume(streamType);
        savedVolume = am.getStreamVolume(streamType);
        // FLAG_REMOVE_SOUND_AND_VIBRATE keeps the volume change from playing a sound or vibrating.
        am.setStreamVolume(streamType, max, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    /**
     * 恢复之前保存的音量
     */
    public void restoreVolume() {
        // The initial -1 is not restored.
        if (savedVolume < 0) {
            return;
        }

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    /**
     * 重置音频路由到默认状态
     */
    public void resetAudioRoute() {
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.setSpeakerphoneOn(true);
            am.setMode(AudioManager.MODE_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
