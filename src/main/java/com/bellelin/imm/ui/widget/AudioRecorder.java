/*
 * Wraps one MediaRecorder that records the microphone into a timestamp-named .m4a file under
 * StoragePaths.recorderDir. initRecorder must run before startRecording, since it creates and
 * configures the recorder. stopRecording stops and releases it, and getFilePath and deleteFile use
 * the path that initRecorder chose.
 */
package com.bellelin.imm.ui.widget;

import android.media.MediaRecorder;
import android.text.format.DateFormat;

import com.bellelin.imm.util.StoragePaths;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/**
 * Recorder包
 */
public class AudioRecorder {

	private boolean recording = false;
	private MediaRecorder recorder;
	private String filePath;

	// 调用系统方法 关键参数存入变量显而易见
	public void initRecorder() {
		// Releases any earlier recorder before replacing it, so repeated calls don't keep the old
		// one held.
		if (recorder != null) {
			recorder.release();
		}
		recorder = new MediaRecorder();
		// The timestamp has one-second resolution, so two calls within the same second produce the
		// same file name.
		CharSequence timeNow = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.getDefault()));
		filePath = StoragePaths.recorderDir + timeNow.toString() + ".m4a";
		recorder.setOutputFile(filePath);
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);//MIC
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
		recorder.setAudioSamplingRate(48000);
		recorder.setAudioEncodingBitRate(384000);
	}

	public String getFilePath() {
		return filePath;
	}

	// 调用系统方法开始录音
	public synchronized void startRecording() throws Exception {
		if (!recording) {
			// prepare must come before start; if either throws, recording stays false and the
			// exception reaches the caller.
			recorder.prepare();
			recorder.start();
			recording = true;
		}
	}

	// 调用系统方法结束录制
	public synchronized void stopRecording() {
		try {
			if (recording) {
				recorder.stop();
			}
		} catch (Exception ignore) {
			// When stop fails, the partly written file is deleted; the finally block releases the
			// recorder and clears the flag whether or not stop succeeded.
			ignore.printStackTrace();
			new File(filePath).delete();
		} finally {
			if (recorder != null) {
				recorder.release();
			}
			recording = false;
		}
	}

	public void deleteFile() {
		File file = new File(filePath);
		file.delete();
	}

	public double getAmplitude() {
		// Returns 0 while not recording rather than querying the recorder.
		if(!recording)return 0;
		return recorder.getMaxAmplitude();
	}

}
