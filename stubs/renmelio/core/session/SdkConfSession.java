package renmelio.core.session;

import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tb.conf.api.TBConfMgr;
import com.tb.conf.api.struct.TBSyncInfo;
import com.tb.conf.api.struct.ant.CAntBgPicInfo;

import renmelio.core.ant.thumbnail.view.ConfDataDocsView;
import renmelio.core.ant.thumbnail.view.ConfDataPageView;
import renmelio.core.browser.DocBrowserController;
import renmelio.core.listener.DocsEventListener;
import renmelio.core.listener.ThumbnailViewHelper;
import renmelio.sdk.ConfSdk;

/**
 * Stand-in for the conference SDK's session, which is also its document browser: shows the
 * conference's documents (ConfDataDocsView) or one document's pages (ConfDataPageView) in the
 * host's container; choosing a page shows it (for the whole conference when presenting) and
 * closes the browser. Document, page and background events reach the view shown.
 */
public class SdkConfSession implements DocBrowserController, ConfDataDocsView.ThumbnailSelectedListener {
	private DocsEventListener docsEventListener;
	private ThumbnailViewHelper thumbnailViewHelper;
	private FrameLayout container;
	private int columns = 3;
	private ConfDataDocsView docsView;
	private ConfDataPageView pageView;

	@Override
	public void setContentContainer(FrameLayout container, int columns) {
		this.container = container;
		this.columns = columns;
	}

	@Override
	public void setDocsEventListener(DocsEventListener listener) {
		this.docsEventListener = listener;
	}

	@Override
	public void setThumbnailViewHelper(ThumbnailViewHelper helper) {
		this.thumbnailViewHelper = helper;
	}

	public DocsEventListener getDocsEventListener() {
		return docsEventListener;
	}

	public ThumbnailViewHelper getThumbnailViewHelper() {
		return thumbnailViewHelper;
	}

	private TBConfMgr confMgr() {
		return ConfSdk.getInstance().getConfControl().h();
	}

	/** The thumbnails load through the image loader, which the browser sets up when nothing has. */
	@Override
	public void startBrowse() {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(container.getContext()));
		}
		TBSyncInfo shown = confMgr().AntGetMySyncInfo();
		if (0 != shown.nDocId) {
			showPages(shown.nModuleType, shown.nDocId, shown.nPageId);
		} else {
			showDocs();
		}
	}

	@Override
	public void toggleDirectory() {
		if (null != pageView) {
			showDocs();
		} else {
			startBrowse();
		}
	}

	@Override
	public void toggleDeleteMode() {
		if (null != docsView) {
			docsView.toggleSelectAll();
		} else if (null != pageView) {
			pageView.toggleSelectMode();
		}
	}

	private void clear() {
		if (null != docsView) {
			docsView.release();
			docsView = null;
		}
		if (null != pageView) {
			pageView.release();
			pageView = null;
		}
		if (null != container) {
			container.removeAllViews();
		}
	}

	private String thumbnailDir() {
		return container.getContext().getCacheDir().getPath();
	}

	private void showDocs() {
		clear();
		TBSyncInfo shown = confMgr().AntGetMySyncInfo();
		docsView = new ConfDataDocsView(container.getContext(), confMgr(), thumbnailDir(), shown.nModuleType,
				shown.nDocId, columns, false);
		docsView.setConfDataThumbailSelectedListenr(this);
		container.addView(docsView);
		if (null != docsEventListener) {
			docsEventListener.onCurrentDocumentContainerChanged(0);
		}
	}

	private void showPages(byte moduleType, int docId, int pageId) {
		clear();
		pageView = new ConfDataPageView(container.getContext(), confMgr(), thumbnailDir(), moduleType, docId, pageId,
				columns, false);
		pageView.setConfDataThumbnailSelectedListener(this);
		container.addView(pageView);
		if (null != docsEventListener) {
			docsEventListener.onCurrentDocumentContainerChanged(1);
		}
	}

	@Override
	public void onThumbnailSelected(byte moduleType, int docId, int pageId) {
		showPages(moduleType, docId, pageId);
	}

	@Override
	public void onSyncInfoChanged(TBSyncInfo info) {
		TBSyncInfo shown = confMgr().AntGetMySyncInfo();
		shown.nModuleType = info.nModuleType;
		shown.nDocId = info.nDocId;
		shown.nPageId = info.nPageId;
		if (confMgr().ConfIsSelfPresenter()) {
			confMgr().ConfSetSyncInfo(shown);
		} else {
			confMgr().AntSetSyncInfo(shown);
		}
	}

	/** 1: a page was chosen, 2: nothing is left to browse; either closes the browser. */
	@Override
	public void onListStateChanged(int type) {
		if (null != docsEventListener) {
			docsEventListener.onCloseDocBrowse(type);
		}
	}

	@Override
	public void onEditModeChanged(boolean allSelected) {
	}

	public boolean onDocAdded(int moduleType, int docId) {
		return null != docsView && docsView.selectDoc(moduleType, docId);
	}

	public boolean onDocRemoved(int moduleType, int docId) {
		if (null != docsView) {
			return docsView.removeDoc(moduleType, docId);
		}
		return null != pageView && pageView.onDocumentRemoved(moduleType, docId);
	}

	public boolean onPageAdded(int moduleType, int docId, int pageId) {
		return null != pageView && pageView.onPageChanged(moduleType, docId, pageId);
	}

	public boolean onPageRemoved(int moduleType, int docId, int pageId) {
		return null != pageView && pageView.onPageDeleted(moduleType, docId, pageId);
	}

	public boolean onBackgroundAdded(CAntBgPicInfo info, String filePath) {
		if (null != docsView) {
			return docsView.onBackgroundChanged(info, filePath);
		}
		return null != pageView && pageView.onBgPicUpdated(info, filePath);
	}

	public boolean onBackgroundRemoved(CAntBgPicInfo info) {
		if (null != docsView) {
			return docsView.onBackgroundInfo(info);
		}
		return null != pageView && pageView.onBgPicUpdated(info);
	}

	public void release() {
		clear();
		container = null;
		docsEventListener = null;
		thumbnailViewHelper = null;
	}
}
