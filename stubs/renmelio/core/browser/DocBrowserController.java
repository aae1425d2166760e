package renmelio.core.browser;

import android.widget.FrameLayout;

import renmelio.core.listener.DocsEventListener;
import renmelio.core.listener.ThumbnailViewHelper;

/** Stand-in for the conference SDK's document browser, shown in a host's container. */
public interface DocBrowserController {
	void setContentContainer(FrameLayout container, int columns);

	void setDocsEventListener(DocsEventListener listener);

	void setThumbnailViewHelper(ThumbnailViewHelper helper);

	void toggleDirectory();

	void toggleDeleteMode();

	void startBrowse();
}
