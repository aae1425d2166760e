/*
 * Carries conference-join details as an Android Parcelable, so an instance can be flattened into a
 * Parcel and rebuilt through CREATOR. writeToParcel and the Parcel constructor handle the same
 * seven strings in the same order.
 */
package renmelio.struct.confcontrl;

import android.os.Parcel;
import android.os.Parcelable;

public class TbJoinConfInfo implements Parcelable {

	public String meetingId;
	public String userSequenceId;
	public String siteName;
	public String cmdLineJson;
	public String userDisplayName;
	public String meetingPassword;
	public String userName;
	
	/**
	 * No field from here down is written to or read from a Parcel, so after a round trip these
	 * strings are null and userType is 0.
	 */
	public String meetingCreatConfDN;
	public String meetingHostPwd;
	public String meetingTopic;
	public String reserved1;
	public String reserved2;
	public int userType = 0; // 用户类型
	public String headPortait;
	public String userPwd;

	public TbJoinConfInfo() {
	}
	
	/**
	 * Reads the strings in exactly the order writeToParcel wrote them; reordering either side
	 * shifts values into the wrong fields.
	 */
	public TbJoinConfInfo(Parcel parcel) {
		meetingId = parcel.readString();
		userSequenceId = parcel.readString();
		siteName = parcel.readString();
		cmdLineJson = parcel.readString();
		userDisplayName = parcel.readString();
		meetingPassword = parcel.readString();
		userName = parcel.readString();
	}

	@Override
	public String toString() {
		return "TbJoinConfInfo [meetingId=" + meetingId
				+ ", userSequenceId=" + userSequenceId + ", siteName="
				+ siteName + ", cmdLineJson=" + cmdLineJson
				+ ", userDisplayName=" + userDisplayName
				+ ", meetingPassword=" + meetingPassword + ", userName="
				+ userName + ", meetingCreatConfDN=" + meetingCreatConfDN
				+ ", meetingHostPwd=" + meetingHostPwd + ", meetingTopic="
				+ meetingTopic + ", userType=" + userType + ", headPortait="
				+ headPortait + ", userPwd=" + userPwd + "]";
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(meetingId);
		parcel.writeString(userSequenceId);
		parcel.writeString(siteName);
		parcel.writeString(cmdLineJson);
		parcel.writeString(userDisplayName);
		parcel.writeString(meetingPassword);
		parcel.writeString(userName);
	}
	
	/**
	 * CREATOR is the static field Parcelable expects; createFromParcel hands off to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<TbJoinConfInfo> CREATOR = new Creator<TbJoinConfInfo>() {
		
		@Override
		public TbJoinConfInfo[] newArray(int size) {
			return new TbJoinConfInfo[size];
		}
		
		@Override
		public TbJoinConfInfo createFromParcel(Parcel parcel) {
			return new TbJoinConfInfo(parcel);
		}
	};

}
