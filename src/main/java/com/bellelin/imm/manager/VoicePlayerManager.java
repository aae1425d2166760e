package com.bellelin.imm.manager;

import android.media.MediaPlayer;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Plays one voice message at a time; its icon blinks while it plays.
 */
public class VoicePlayerManager {

    private static VoicePlayerManager instance;

    private MediaPlayer player;
    private ImageView playingIcon;

    public static synchronized VoicePlayerManager getInstance() {
        if (instance == null) {
            instance = new VoicePlayerManager();
        }
        return instance;
    }

    /** Makes the player ready; a player left from before is kept. */
    public void init() {
        if (player == null) {
            player = new MediaPlayer();
        }
    }

    /**
     * Plays the file from the start. side tells the bubble (0 received, else sent); the icon keeps
     * the picture the bubble gave it.
     */
    public void play(final ImageView icon, String path, int side) {
        init();
        stop();
        try {
            player.reset();
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopBlinking();
                }
            });
            player.prepare();
            player.start();
            playingIcon = icon;
            Animation blink = new AlphaAnimation(1f, 0.2f);
            blink.setDuration(400);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(Animation.INFINITE);
            icon.startAnimation(blink);
        } catch (Exception e) {
            e.printStackTrace();
            stopBlinking();
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        stopBlinking();
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // not started: nothing to stop
            }
        }
        stopBlinking();
    }

    public void release() {
        stop();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void stopBlinking() {
        if (playingIcon != null) {
            playingIcon.clearAnimation();
            playingIcon = null;
        }
    }
}
