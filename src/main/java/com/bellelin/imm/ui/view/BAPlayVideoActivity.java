/*
 * Plays the video whose path arrives in the PLAY_SWITCH_MOVIE extra in full screen and restarts it
 * each time it ends. Lifting a finger anywhere closes the screen. A playback error shows a dialog
 * that cannot be cancelled, and its button also closes the screen.
 */
package com.bellelin.imm.ui.view;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.bellelin.imm.R;

public class BAPlayVideoActivity extends BABaseActivity {
    /**
     * Intent extra key that playVideo reads to get the video path.
     */
    public static final String PLAY_SWITCH_MOVIE = "PLAY_SWITCH_MOVIE";
    private VideoView videoView;
    private TextView toastView;
    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_play_video);
        // Hides the status bar while the video plays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
    }

    private void initViews() {
        videoView = (VideoView) findViewById(R.id.vv_play_video);
        toastView = (TextView) findViewById(R.id.tv_video_toast);
        playVideo();
    }

    private void playVideo() {
        //播放视频
        videoPath = getIntent().getStringExtra(PLAY_SWITCH_MOVIE);
        //创建MediaController对象
        MediaController controller = new MediaController(this);
        // The controller is attached but made invisible, so the video plays with no visible
        // controls.
        controller.setVisibility(View.INVISIBLE);
        //VideoView与MediaController建立关联
        videoView.setMediaController(controller);
        videoView.setVideoPath(videoPath);
        //让VideoView获取焦点
        videoView.requestFocus();
        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The toast view is shown on the first completion and stays visible through later
                // loops, since nothing hides it again.
                toastView.setVisibility(View.VISIBLE);
                //循环播放视频
                videoView.setVideoPath(videoPath);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                showPlayErrorDialog();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and restart playback.
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every finger lift finishes the activity, and the event is still passed on to the normal
        // dispatch.
        if (ev.getAction() == MotionEvent.ACTION_UP){
            finish();
        }
        return super.dispatchTouchEvent(ev);
    }
    private void showPlayErrorDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.im_file_not_download_or_not_exist).setCancelable(false).setPositiveButton(R.string.im_text_ensure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();

            }
        }).setNegativeButton(null, null).show();
    }
}
