/*
 * A touch handler runs a small recording state machine. A press either asks for permissions or
 * starts the AudioRecorder, moves switch the label between send and cancel, and a release or
 * system cancel ends it through stopRecord. The recorder and listener must be set before a press;
 * without a recorder a press does nothing. recording guards against double starts and stops, and
 * isCanceled decides whether the file is deleted or handed to the listener.
 */
package com.bellelin.imm.ui.widget;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.bellelin.imm.R;

/**
 * Hold-to-talk button: recording runs while it is held; releasing sends the recording, sliding
 * up before releasing cancels it. Until storage and microphone are granted a press asks the
 * listener for them instead of recording.
 */
public class BARecordButton extends AppCompatButton {

    /**
     * Callbacks to the owning screen; both are called from touch handling on the UI thread.
     */
    public interface RecordListener {
        void onRecordFinished(String filePath);

        void onRequestPermission();
    }

    /**
     * True until the permissions are known to be granted; the chat screen clears it from its
     * permission callback.
     */
    public boolean permissionPending = true;

    private AudioRecorder audioRecorder;
    private RecordListener recordListener;
    /**
     * Set only after the recorder started without an exception; MOVE handling and stopRecord act
     * only while it is true.
     */
    private boolean recording;
    /**
     * Reset at each start; stopRecord reads it to choose between deleting the file and delivering
     * it.
     */
    private boolean isCanceled;

    public BARecordButton(Context context) {
        this(context, null);
    }

    public BARecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.im_record_hold_to_talk);
    }

    public void setAudioRecord(AudioRecorder audioRecorder) {
        this.audioRecorder = audioRecorder;
    }

    public void setRecordListener(RecordListener listener) {
        this.recordListener = listener;
    }

    public void setIsCanceled(boolean canceled) {
        this.isCanceled = canceled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Once permissionPending is false, the system check is skipped on later presses.
                // Returning true still claims the gesture, so its later events reach this handler
                // but no recording is running.
                if (permissionPending && !permissionsGranted()) {
                    if (recordListener != null) {
                        recordListener.onRequestPermission();
                    }
                    return true;
                }
                permissionPending = false;
                startRecord();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    // The gesture counts as canceled when the finger is above the button's top by
                    // more than the button's height. With a height of 120 px, y = -130 cancels and
                    // y = -100 sends. Moving back down clears it again.
                    setIsCanceled(event.getY() < -getHeight());
                    setText(isCanceled ? R.string.im_record_release_to_cancel : R.string.im_record_release_to_send);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A system cancel, such as a parent taking over the gesture, always discards the
                // recording.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setIsCanceled(true);
                }
                stopRecord();
                return true;
            default:
                // The actions above skip the button's normal press handling; only other actions
                // reach it.
                return super.onTouchEvent(event);
        }
    }

    private boolean permissionsGranted() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void startRecord() {
        // A second start while a recording runs is ignored.
        if (audioRecorder == null || recording) {
            return;
        }
        isCanceled = false;
        try {
            audioRecorder.initRecorder();
            audioRecorder.startRecording();
            recording = true;
            setText(R.string.im_record_release_to_send);
        } catch (Exception e) {
            // After a failed start, recording stays false, so the later release only resets the
            // label.
            audioRecorder.stopRecording();
            e.printStackTrace();
        }
    }

    /**
     * Ends a running recording: a canceled one is deleted, any other goes to the listener.
     */
    public void stopRecord() {
        // The label resets even when nothing was recording, as after a failed start or a
        // permission request.
        setText(R.string.im_record_hold_to_talk);
        if (!recording) {
            return;
        }
        recording = false;
        audioRecorder.stopRecording();
        if (isCanceled) {
            audioRecorder.deleteFile();
        } else if (recordListener != null) {
            recordListener.onRecordFinished(audioRecorder.getFilePath());
        }
    }
}
