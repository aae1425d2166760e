package renmelio.core.b;

import com.tb.conf.api.struct.CTBUserEx;

/** Stand-in for the conference SDK's video listener; TBConfModuleSink calls it by these short names. */
public interface VideoListener {
	boolean a(byte videoType, int videoIndex, int rejectReason);

	boolean a(CTBUserEx user, int videoId);

	boolean a(short errCode, int seatId, byte videoType, int videoId);

	boolean a(short isSend, int videoType, boolean directResponse);

	boolean a(boolean open);

	boolean a(int tag, String tagName, int bitrate);

	boolean a(int preBitrate, int curBitrate, int keyBitrate);
}
