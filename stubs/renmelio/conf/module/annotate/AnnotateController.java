package renmelio.conf.module.annotate;

import com.tb.conf.api.struct.TBSyncInfo;
import com.tb.conf.api.struct.ant.CAntBgPicInfo;
import com.tb.conf.api.struct.ant.CAntWBBgPicInfo;
import com.tb.conf.api.struct.ant.CTBAntObj;
import com.tb.conf.api.struct.ant.CTBAntObjText;

import renmelio.core.ant.view.ConfDsBaseFrameLayout;
import renmelio.core.b.AntListener;
import renmelio.core.session.SdkConfSession;

/**
 * Stand-in for the conference SDK's annotation module: takes the sink's annotation events and
 * hands them to the shown annotation view (document and page events to the document browser), and keeps whether the host should lock its scrolling
 * while the user draws.
 */
public class AnnotateController implements AntListener {
	private ConfDsBaseFrameLayout annotateView;
	private boolean scrollLocked = false;
	private boolean penOn = false;
	private SdkConfSession browser;

	/** The document browser, which hears of documents, pages and backgrounds too. */
	public void setBrowser(SdkConfSession browser) {
		this.browser = browser;
	}

	public void setAnnotateView(ConfDsBaseFrameLayout view) {
		this.annotateView = view;
		this.penOn = false;
	}

	/** Turns pen drawing on the shown page on or off; true when it is now on. */
	public boolean togglePen() {
		penOn = !penOn && null != annotateView;
		if (null != annotateView) {
			annotateView.setThisKind(penOn ? 1 : 0);
		}
		return penOn;
	}

	public void setScrollLocked(boolean locked) {
		this.scrollLocked = locked;
	}

	public boolean isScrollLocked() {
		return scrollLocked;
	}

	public boolean onSyncInfoChanged(TBSyncInfo info) {
		return null != annotateView && annotateView.onAntSyncInfoChanged(info);
	}

	@Override
	public boolean a(int module, int docId, int pageId, CTBAntObjText obj) {
		return null != annotateView && annotateView.onAntStrokeAdd(module, docId, pageId, obj);
	}

	@Override
	public boolean a(int module, int docId, int pageId, CTBAntObj obj) {
		return null != annotateView && annotateView.onAntStrokeModify(module, docId, pageId, obj);
	}

	@Override
	public boolean b(int module, int docId, int pageId, CTBAntObj obj) {
		return null != annotateView && annotateView.onAntStrokeDel(module, docId, pageId, obj);
	}

	@Override
	public boolean c(int module, int docId, int pageId) {
		return null != annotateView && annotateView.onAntPageClearscreen(module, docId, pageId);
	}

	@Override
	public boolean a(CAntBgPicInfo info, String filePath) {
		if (null != browser) {
			browser.onBackgroundAdded(info, filePath);
		}
		return null != annotateView && annotateView.onAntBgPicAdd(info, filePath);
	}

	@Override
	public boolean a(CAntWBBgPicInfo info) {
		return null != annotateView && annotateView.onAntWbBgPicAdd(info);
	}

	@Override
	public boolean b(CAntWBBgPicInfo info) {
		return null != annotateView && annotateView.onAntWbBgPosModify(info);
	}

	@Override
	public boolean c(CAntWBBgPicInfo info) {
		return null != annotateView && annotateView.onAntWbBgPicDel(info);
	}

	@Override
	public boolean a(int module, int docId) {
		return null != browser && browser.onDocAdded(module, docId);
	}

	@Override
	public boolean b(int module, int docId) {
		return null != browser && browser.onDocRemoved(module, docId);
	}

	@Override
	public boolean a(int module, int docId, int pageId) {
		return null != browser && browser.onPageAdded(module, docId, pageId);
	}

	@Override
	public boolean b(int module, int docId, int pageId) {
		return null != browser && browser.onPageRemoved(module, docId, pageId);
	}

	@Override
	public boolean a(CAntBgPicInfo info) {
		return null != browser && browser.onBackgroundRemoved(info);
	}

	@Override
	public boolean a(boolean selfShare) {
		return false;
	}

	@Override
	public boolean a() {
		return false;
	}

	@Override
	public boolean b() {
		return false;
	}

	@Override
	public boolean c(int width, int height) {
		return false;
	}

	@Override
	public boolean c() {
		return false;
	}

	@Override
	public boolean a(short seatId, int videoIndex) {
		return false;
	}

	@Override
	public boolean b(short seatId, int videoIndex) {
		return false;
	}

	@Override
	public boolean d(int width, int height) {
		return false;
	}
}
