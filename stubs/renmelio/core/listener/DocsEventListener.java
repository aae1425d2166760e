package renmelio.core.listener;

/** Stand-in for the conference SDK's document browser listener, implemented by the browser screen. */
public interface DocsEventListener {
	void onCurrentThumbnailPageTitleChange(String title);

	void onCurrentDocumentsDelPermissionChanged(boolean haveDelDocPermission, boolean switchDelDoc);

	void onCurrentDocumentContainerChanged(int docContainerType);

	void onCloseDocBrowse(int reason);
}
