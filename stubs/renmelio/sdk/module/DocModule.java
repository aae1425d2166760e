package renmelio.sdk.module;

import android.graphics.BitmapFactory;

import com.tb.conf.api.TBConfMgr;

/** Stand-in for the conference SDK's document and whiteboard module, over TBConfMgr. */
public class DocModule {
	private final TBConfMgr confMgr;

	public DocModule(TBConfMgr confMgr) {
		this.confMgr = confMgr;
	}

	public int getDocCount() {
		return confMgr.AntGetDocCount();
	}

	public int addWhiteboardPage() {
		return confMgr.AntAddWhiteboardPage();
	}

	/** Shares a picture file as a document; 1 when it is no picture. */
	public int sharePicture(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return 1;
		}
		return confMgr.AntShareDoc(filePath, options.outWidth, options.outHeight);
	}
}
