/*
 * Describes one message attachment: its type, owner, source, size, id, thumbnail, local path,
 * remote URL, status and a text slot that the name and content accessors share with fileMd5. It
 * travels between components as a Parcelable. isFileAvailable decides from the status and the
 * local file whether a usable local copy is present. writeToParcel and the Parcel constructor use
 * the same order, ending with the extra and downloadId pair as a string array and then flag.
 */
package com.bellelin.basdk.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

public class BAAttach implements Parcelable {
	private String remoteUrl;
	private int attachType;
	private String ownerId;
	private int sourceType;
	private long fileSize;
	private String attachId;
	private String fileMd5;
	private String thumbnail;
	/**
	 * Starts as the empty string on new objects, but the Parcel constructor replaces it with
	 * whatever was written, which may be null; isFileAvailable treats both the same.
	 */
	private String localPath = "";
	private int status;

	public BAAttach() {
	}

	protected BAAttach(Parcel in) {
		this.attachType = in.readInt();
		this.ownerId = in.readString();
		this.sourceType = in.readInt();
		this.fileSize = in.readLong();
		this.attachId = in.readString();
		this.fileMd5 = in.readString();
		this.thumbnail = in.readString();
		this.localPath = in.readString();
		this.remoteUrl = in.readString();
		this.status = in.readInt();
		// extra is at index 0 and downloadId at index 1, matching the two-element array that
		// writeToParcel builds.
		String[] s = in.createStringArray();
		extra = s[0]; downloadId = s[1];
		this.flag = in.readInt();
	}

	public boolean isFileAvailable(){
		// statuses 0 and 2 never count as having a usable local file
		if (status != 0 && status != 2) {
			// Covers both null and "", so status 4 with no path gives false without touching the
			// file system.
			if(TextUtils.isEmpty(localPath)){
				return false;
			}

			try {
				File file = new File(localPath);
				// With status 4 and a path to an existing file this returns true; a missing file
				// gives false.
				return file.exists();
			} catch (Exception e) {
				// Any exception from the check is printed, and the method falls through to the
				// final false.
				e.printStackTrace();
			}
		}

		return false;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public int getAttachType() {
		return attachType;
	}

	public void setAttachType(int attachType) {
		this.attachType = attachType;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getAttachId() {
		return attachId;
	}

	public void setAttachId(String attachId) {
		this.attachId = attachId;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order starts with attachType, not remoteUrl as declared, and must match the
		// constructor line for line.
		dest.writeInt(this.attachType);
		dest.writeString(this.ownerId);
		dest.writeInt(this.sourceType);
		dest.writeLong(this.fileSize);
		dest.writeString(this.attachId);
		dest.writeString(this.fileMd5);
		dest.writeString(this.thumbnail);
		dest.writeString(this.localPath);
		dest.writeString(this.remoteUrl);
		dest.writeInt(this.status);
		dest.writeStringArray(new String[]{extra, downloadId});
		dest.writeInt(this.flag);
	}

	public static final Creator<BAAttach> CREATOR = new Creator<BAAttach>() {
		@Override
		public BAAttach createFromParcel(Parcel source) {
			return new BAAttach(source);
		}

		@Override
		public BAAttach[] newArray(int size) {
			return new BAAttach[size];
		}
	};

    // Members the SDK's callers use beside the ones above. The name and the content are the text
    // the app reads as fileMd5 (a file's name, a text, a location, a forwarded record's JSON).
    private String extra;
    private int flag;
    private String downloadId;

    /**
     * getContent, getName, setContent and setName all use fileMd5, so setting a name replaces any
     * content and the other way round; there is only one slot.
     */
    public String getContent() {
        return fileMd5;
    }

    public String getExtra() {
        return extra;
    }

    public String getName() {
        return fileMd5;
    }

    public void setContent(String content) {
        this.fileMd5 = content;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setName(String name) {
        this.fileMd5 = name;
    }
}
