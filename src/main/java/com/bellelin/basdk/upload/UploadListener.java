/*
 * Callbacks for one attachment upload: progress percent, failure with a code, or success.
 */
package com.bellelin.basdk.upload;

import com.bellelin.basdk.data.BAAttach;

public interface UploadListener {

	public void onUploadFailed(BAAttach attach, int code);

	public void onUploading(BAAttach attach, int percent);

	public void onUploadOk(BAAttach attach);

}
