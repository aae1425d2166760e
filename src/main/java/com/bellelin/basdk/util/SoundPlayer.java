/*
 * Plays one short sound file from the app's assets through a SoundPool on the system stream. Each
 * constructor loads a fixed asset, with the two-argument one loading a different file from the
 * one-argument one, and keeps its sound ID. play runs the sound once and playLoop repeats it until
 * stop; both save the stream ID that stop uses. Constructor failures are only printed, leaving
 * soundId at 0.
 */
package com.bellelin.basdk.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

public class SoundPlayer {
    private SoundPool soundPool = null;
    private int soundId;
    private int streamId;

    public SoundPlayer(Context context, int raw) {
        try {
            soundPool = new SoundPool(10,                    //最多支持10个流，每个流一个id
                    AudioManager.STREAM_SYSTEM,    //流的类型（系统）
                    0);                                            //质量未设置，默认0

            AssetFileDescriptor afd = context.getAssets().openFd("audio/NewVideo.mp3");
            if (afd != null) {
                // load returns while decoding goes on in the background, so a play call made right
                // after construction may produce no sound.
                soundId = soundPool.load(afd, 1);
                afd.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 播放声音，play仅一次
    public void play() {
        try {
            // streamId is overwritten on every play or playLoop call, so stop reaches only the
            // most recently started stream.
            streamId = this.soundPool.play(soundId,    //声音ID
                    1,    //左声道音量
                    1,    //右声道音量
                    0,                //优先级（0最低）
                    0,                //循环，0表示不循环，-1表示循环
                    1);                //回放速度，0.5~2.0之间，1为正常
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 播放声音，playloop进行循环
    public void playLoop() {
        try {
            // A loop value of -1 keeps this stream repeating until stop is called with its ID.
            streamId = this.soundPool.play(soundId,    //声音ID
                    1,    //左声道音量
                    1,    //右声道音量
                    0,                //优先级（0最低）
                    -1,                //循环，0表示不循环，-1表示循环
                    1);                //回放速度，0.5~2.0之间，1为正常
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 停止正在播放的流
    public void stop() {
        try {
            // If neither play method has run, streamId is still 0, which matches no playing
            // stream.
            this.soundPool.stop(streamId);
            Log.e("xxxx", "stop ring !!!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        try {
            this.soundPool.stop(soundId);
            // Frees the pool and its loaded sound; this player cannot play again afterwards.
            this.soundPool.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SoundPlayer(Context context) {
        try {
            soundPool = new SoundPool(10,                    //最多支持10个流，每个流一个id
                    AudioManager.STREAM_SYSTEM,    //流的类型（系统）
                    0);                                            //质量未设置，默认0

            AssetFileDescriptor afd = context.getAssets().openFd("audio/NewMsg.mp3");
            if (afd != null) {
                soundId = soundPool.load(afd, 1);
                afd.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
