package renmelio.core.session;

import android.widget.FrameLayout;

import renmelio.core.browser.DocBrowserController;
import renmelio.core.listener.DocsEventListener;
import renmelio.core.listener.ThumbnailViewHelper;

/**
 * Stand-in for the conference SDK's session: holds what the host handed to the document browser
 * (its listener, item hook and container) for the browser views to use.
 */
public class SdkConfSession implements DocBrowserController {
	private DocsEventListener docsEventListener;
	private ThumbnailViewHelper thumbnailViewHelper;
	protected FrameLayout container;
	protected int columns = 3;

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

	@Override
	public void toggleDirectory() {
	}

	@Override
	public void toggleDeleteMode() {
	}

	@Override
	public void startBrowse() {
	}

	public void release() {
		if (null != container) {
			container.removeAllViews();
		}
		container = null;
		docsEventListener = null;
		thumbnailViewHelper = null;
	}
}
