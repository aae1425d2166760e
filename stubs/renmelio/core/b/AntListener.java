package renmelio.core.b;

import com.tb.conf.api.struct.ant.CAntBgPicInfo;
import com.tb.conf.api.struct.ant.CAntWBBgPicInfo;
import com.tb.conf.api.struct.ant.CTBAntObj;
import com.tb.conf.api.struct.ant.CTBAntObjText;

/**
 * Stand-in for the conference SDK's annotation/document listener; TBConfModuleSink calls it by
 * these short names.
 */
public interface AntListener {
	/** A document was added. */
	boolean a(int module, int docId);

	/** A document was removed. */
	boolean b(int module, int docId);

	/** A page was added. */
	boolean a(int module, int docId, int pageId);

	/** A page was removed. */
	boolean b(int module, int docId, int pageId);

	/** A page was cleared. */
	boolean c(int module, int docId, int pageId);

	/** A stroke was added. */
	boolean a(int module, int docId, int pageId, CTBAntObjText obj);

	/** A stroke was changed. */
	boolean a(int module, int docId, int pageId, CTBAntObj obj);

	/** A stroke was removed. */
	boolean b(int module, int docId, int pageId, CTBAntObj obj);

	boolean a(CAntBgPicInfo info, String filePath);

	boolean a(CAntBgPicInfo info);

	boolean a(CAntWBBgPicInfo info);

	boolean b(CAntWBBgPicInfo info);

	boolean c(CAntWBBgPicInfo info);

	boolean a(boolean selfShare);

	boolean a();

	boolean b();

	boolean c(int width, int height);

	boolean c();

	boolean a(short seatId, int videoIndex);

	boolean b(short seatId, int videoIndex);

	boolean d(int width, int height);
}
