/*
 * Callback contract for download progress percent, success, and failure with a code.
 */
package com.bellelin.basdk.download;

import com.bellelin.basdk.data.BAAttach;

public interface DownloadListener2 {

	void onDownloading(BAAttach attach, int percent);

	void onDownloadOk(BAAttach attach);

	void onDownloadFailed(BAAttach attach, int code);

}
