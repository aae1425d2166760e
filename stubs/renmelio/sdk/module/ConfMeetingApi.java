package renmelio.sdk.module;

import com.tb.conf.api.TBConfMgr;
import com.tb.conf.api.struct.CTBUserEx;

import renmelio.sdk.listener.AsModuleListener;
import renmelio.sdk.listener.AudioModuleListener;
import renmelio.sdk.listener.VideoModuleListener;

/**
 * Stand-in for the conference SDK's media module (audio, video and screen sharing; the media
 * engine, a device, cannot be had): keeps the settings handed in, turns this client's camera on and
 * off in its roster record, and tells the video listener when that changes.
 */
public class ConfMeetingApi {
	private final TBConfMgr confMgr;
	private String mediaConfig;
	private int videoWidthLevel, videoFrameLevel, videoMode;
	private VideoModuleListener videoListener;
	private AsModuleListener asListener;
	private AudioModuleListener audioListener;

	public ConfMeetingApi(TBConfMgr confMgr) {
		this.confMgr = confMgr;
	}

	public void setMediaConfig(String config) {
		this.mediaConfig = config;
	}

	public void setVideoParams(int widthLevel, int frameLevel) {
		this.videoWidthLevel = widthLevel;
		this.videoFrameLevel = frameLevel;
	}

	public void setVideoMode(int mode) {
		this.videoMode = mode;
	}

	public void setVideoListener(VideoModuleListener listener) {
		this.videoListener = listener;
	}

	public void setAsListener(AsModuleListener listener) {
		this.asListener = listener;
	}

	public void setAudioListener(AudioModuleListener listener) {
		this.audioListener = listener;
	}

	/** Turns this client's camera (its video channel 0) on or off; 1 when not in a conference. */
	public int openLocalVideo(boolean open) {
		CTBUserEx self = confMgr.ConfGetSelf();
		if (null == self) {
			return 1;
		}
		if (open != self.IsVideoEnabled(0)) {
			self.AddVideo(0, 0, open ? 0x400 : 0, null);
			if (null != videoListener) {
				videoListener.onLocalVideoStateChanged(self.uid, open);
			}
		}
		return 0;
	}
}
